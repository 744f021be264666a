/*
 * Shows a list of Idcard thumbnails, each with a check icon that reflects the item's selected
 * flag. Images load through Universal Image Loader, and row clicks go to an OnItemClickListener.
 * The layout, view ids and icons are looked up by name through ResourceHelper.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallarex.idverification.hz.listener.OnItemClickListener;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class SysPhotoAdapter extends RecyclerView.Adapter<SysPhotoAdapter.SysPhotoViewHolder> {

    /**
     * The constructor replaces this with its argument, which may be null; getItemCount then
     * reports zero.
     */
    private List<Idcard> photos = new ArrayList<>();
    private OnItemClickListener listener;
    private Context context;

    public SysPhotoAdapter(List<Idcard> photos,Context context) {
        this.photos = photos;
        this.context=context;
    }

    @Override
    public SysPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(ResourceHelper.getInstance(this.context).getLayoutResId("sysphoto_item"), parent, false);
        return new SysPhotoViewHolder(v, context);
    }

    /**
     * Returns the list the adapter displays, not a copy.
     */
    public List<Idcard> getPhotos() {
        return photos;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public void onBindViewHolder(final SysPhotoViewHolder holder, int position) {
        // The image view's tag holds the path it last loaded. When a recycled holder already shows
        // this path, the load is skipped to avoid reloading the same image.
        if(!photos.get(position).getThumbnailPath().equals(holder.imageView.getTag())) {
            holder.imageView.setTag(photos.get(position).getThumbnailPath());
            // The "file:/" prefix turns the plain path into a file URI for the image loader.
            ImageLoader.getInstance().displayImage("file:/" + photos.get(position).getThumbnailPath(), holder.imageView);
        }
        if(photos.get(position).selected) {
            holder.checkView.setImageResource(ResourceHelper.getInstance(this.context).getMipmapResId("main_manyselect"));
        }else {
            holder.checkView.setImageResource(ResourceHelper.getInstance(this.context).getMipmapResId("main_manyunselect"));
        }
        // The click handler is attached only if a listener was set before binding; a listener set
        // later affects only rows bound after that.
        if (listener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported index follows the
                    // row's current place rather than where it was when bound.
                    listener.onItemClick(v, holder.getLayoutPosition());
                }
            });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * Finds both image views once per holder, so binding does no view lookups.
     */
    public static class SysPhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView checkView;
        public SysPhotoViewHolder(View view,Context context) {
            super(view);
            imageView = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getIdResId("sysphoto_imview"));
            checkView = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getIdResId("sysphoto_check"));
        }
    }
}
