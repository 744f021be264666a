/*
 * Shows a list of albums in a white drop-down popup under an anchor view and reports the tapped
 * album to a listener. The constructor inflates the layout, sizes and configures the window, then
 * calls setupList to bind an AlbumAdapter over the given list. toggleDropDown opens or closes the
 * popup, and setListener may be called at any time because the click handler reads the field only
 * when a row is tapped.
 */
package com.rallarex.idverification.hz.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.rallarex.idverification.hz.adapter.AlbumAdapter;
import com.rallarex.idverification.hz.listener.OnItemClickListener;
import com.rallarex.idverification.hz.model.AlbumModel;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumPopupWindow extends PopupWindow {

    /**
     * Read at click time; while it is null, taps on rows do nothing.
     */
    private OnAlbumSelectedListener listener;
    private View contentView;
    private Context context;

    private XRecyclerView recyclerView;
    /**
     * The constructor replaces this with the caller's list, so the caller, the adapter and the
     * click handler all use one list object.
     */
    private List<AlbumModel> albums = new ArrayList<>();

    private AlbumAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    public AlbumPopupWindow(final Context context, final List<AlbumModel> albums) {

        this.context = context;
        this.albums = albums;

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is looked up by resource name at run time, and its root must contain the list
        // view that setupList searches for.
        contentView = inflater.inflate(ResourceHelper.getInstance(context).getLayoutResId("dialog_title"), null);

        //设置弹出窗体的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth((int) context.getResources().getDimension(ResourceHelper.getInstance(context).getDimenResId("x320")));
        //设置弹出窗体的高
        this.setHeight((int) context.getResources().getDimension(ResourceHelper.getInstance(context).getDimenResId("y324")));
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //刷新状态
        this.update();
        //实例化一个白色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        this.setBackgroundDrawable(dw);

        // Must run after contentView is inflated and set, since setupList finds the list inside
        // that view.
        setupList();
    }

    private void setupList() {
        // The cast requires the view with this id to be an XRecyclerView; any other type throws
        // ClassCastException.
        recyclerView = (XRecyclerView) contentView.findViewById(ResourceHelper.getInstance(context).getIdResId("dialog_list_info"));

        adapter = new AlbumAdapter(albums, context);
        layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    // The adapter's position indexes the same albums list; for example, tapping
                    // the third row passes albums.get(2).
                    listener.onAlbumSelected(albums.get(position));
                }
            }
        });
    }

    /**
     * If the popup is hidden, it is shown directly below anchorView with zero x and y offsets; if
     * it is already showing, the same call dismisses it.
     */
    public void toggleDropDown(View anchorView) {

        if (!isShowing()) {
            showAsDropDown(anchorView, 0, 0);
        } else {
            dismiss();
        }
    }

    public void setListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumSelectedListener {

        void onAlbumSelected(AlbumModel album);
    }
}
