/*
 * Shows a dialog whose layout, view binding and window placement all come from chained setters.
 * The fragment inflates the layout in onCreateView and hands it to the listener, then in onStart
 * applies cancelling, dim, gravity, size, offsets and animation to the dialog window. The setters
 * only store fields; the values are read when the view is created and when the dialog starts.
 */
package com.rallarex.idverification.hz.view.nicedialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A DialogFragment that shows a layout and lets a ViewConvertListener bind it. Sizes, margin and
 * offsets are in pixels; a width of 0 fills the screen less the margin on each side, a height of 0
 * wraps the content.
 */
public class NiceDialogFragment extends DialogFragment {
    /**
     * Must be set to a real layout; 0 makes inflate throw.
     */
    private int layoutId;
    private ViewConvertListener convertListener;
    private int margin;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    /**
     * Ranges from 0 (no dimming) to 1 (fully dark); the default dims by half.
     */
    private float dimAmount = 0.5f;
    /**
     * 0 keeps the window's default gravity.
     */
    private int gravity;
    /**
     * Passed to setCancelable, which covers the back key as well as touches outside the dialog.
     */
    private boolean outCancel = true;
    private int animStyle;

    public NiceDialogFragment setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialogFragment setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public NiceDialogFragment setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public NiceDialogFragment setWidth(int width) {
        this.width = width;
        return this;
    }

    public NiceDialogFragment setHeight(int height) {
        this.height = height;
        return this;
    }

    public NiceDialogFragment setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public NiceDialogFragment setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public NiceDialogFragment setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public NiceDialogFragment setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public NiceDialogFragment setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public NiceDialogFragment setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public NiceDialogFragment show(FragmentManager manager) {
        // The tag is the current time, so dialogs shown in different milliseconds get distinct
        // tags.
        super.show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created; if no style of that name exists,
        // the id is 0 and the default dialog theme is used.
        setStyle(DialogFragment.STYLE_NO_TITLE, getResources().getIdentifier("NiceDialog", "style",
                getActivity().getPackageName()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        if (convertListener != null) {
            // Binds the views before they are returned, and passes the fragment so the listener
            // can dismiss it.
            convertListener.convertView(new DialogViewHolder(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so a changed outCancel takes effect the next time the dialog
        // starts.
        setCancelable(outCancel);
        Window window = getDialog().getWindow();
        if (window == null) {
            // Without a window, none of the layout settings below are applied.
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = dimAmount;
        if (gravity != 0) {
            lp.gravity = gravity;
        }
        // For example, a 1080-pixel-wide screen with a margin of 40 gives a width of 1000 pixels.
        lp.width = width == 0 ? getResources().getDisplayMetrics().widthPixels - 2 * margin : width;
        lp.height = height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height;
        // The offsets move the window from the position its gravity gives.
        lp.x = offsetX;
        lp.y = offsetY;
        if (animStyle != 0) {
            window.setWindowAnimations(animStyle);
        }
        // The modified attributes must be written back for the changes to apply.
        window.setAttributes(lp);
    }
}
