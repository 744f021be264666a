/*
 * Shows a list of AlbumModel entries in a RecyclerView: each row shows the album's name and loads
 * its recent image into a thumbnail with Universal Image Loader. The layout and view ids are
 * looked up by name through ResourceHelper. A click listener, if one is set, reports the clicked
 * row's position.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallarex.idverification.hz.listener.OnItemClickListener;
import com.rallarex.idverification.hz.model.AlbumModel;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter{
	
	private List<AlbumModel> albums;
	private Context context;
	private OnItemClickListener itemClickListener;
	

	/**
	 * The list is held by reference, so later changes to it appear only after the caller notifies
	 * the adapter.
	 */
	public AlbumAdapter(List<AlbumModel> albums, Context context) {
		this.albums = albums;
		this.context = context;
	}

	public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
		final View layoutItemView = LayoutInflater.from(parent.getContext()).inflate(
				ResourceHelper.getInstance(context).getLayoutResId("item_dialog_info"), parent, false);
		return new AlbumViewHolder(layoutItemView,context);

	}

	public void bindHolder(final AlbumViewHolder holder, int position) {
		ImageLoader.getInstance().displayImage("file:/"+albums.get(position).getRecent(),holder.thumbnail);
		holder.nameView.setText(albums.get(position).getName());
		// A listener set after a row is bound reaches that row only when it is bound again.
		if(itemClickListener!=null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the click happens, so it is still right after rows
					// move.
					itemClickListener.onItemClick(v,holder.getLayoutPosition());
				}
			});
		}
	}
	
	public void setItemClickListener(OnItemClickListener listener
	){
		this.itemClickListener = listener;
	}

	public static class AlbumViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView nameView;

		public AlbumViewHolder(View view,Context context) {
			super(view);
			nameView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getIdResId("item_dialog_tv"));
			thumbnail = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getIdResId("item_dialog_im"));
		}
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows instead of throwing.
		return albums==null ? 0 : albums.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((AlbumViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

}
