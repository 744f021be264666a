package com.rallarex.idverification.hz.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallarex.idverification.hz.activity.ResultShowActivity;

/**
 * One card of CardUI: an ID-card side shown from an image file, or a placeholder image (an assets://
 * URI). Tapping a card hands its path to ResultShowActivity.showPickDialogForPath, which offers to scan
 * or import the missing side when the path is a placeholder, as the face photo's tap does.
 */
public class CardImage {
    private String path;
    private boolean isDefault;

    public CardImage(String filePath) {
        this(filePath, false);
    }

    public CardImage(String path, boolean isDefault) {
        this.path = path;
        this.isDefault = isDefault;
    }

    /**
     * The card's view for CardUI.
     */
    public View getView(final Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(isDefault ? path : "file:/" + path, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ResultShowActivity) {
                    ((ResultShowActivity) context).showPickDialogForPath(path);
                }
            }
        });
        return imageView;
    }
}
