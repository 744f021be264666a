/*
 * Feeds a RecyclerView grid from whichever of three lists is set, checked in the order items,
 * groups, idcards. getItemCount and onBindViewHolder use the same order, so the first non-null
 * list alone decides what is shown. Each cell gets a name, a time, a thumbnail loaded through the
 * universal image loader and, in select mode, a check mark taken from the entry's own flag. Taps
 * and long taps are forwarded with the cell's current position. The setters and selectMode change
 * state without refreshing, so callers must notify the adapter themselves.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.listener.ItemLongClickCallback;
import com.rallarex.idverification.hz.model.FirstPageItem;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.List;

/**
 * Grid of the main screen and the move screen: shows one list at a time, idcards and groups as
 * FirstPageItems, or Groups, or the Idcards of a group (the move screen nulls the other two). In
 * select mode each cell shows its check mark. Cells use the project_item layout.
 */
public class GroupListAdapter extends RecyclerView.Adapter {

	public interface OnItemClickListener extends com.rallarex.idverification.hz.listener.OnItemClickListener {
	}

	public interface OnItemLongClickListener extends ItemLongClickCallback {
	}

	private List<FirstPageItem> items;
	private List<Group> groups;
	private List<Idcard> idcards;
	private Context context;
	/** The screen's handler, handed in by the main screen; the adapter posts nothing to it. */
	private Handler handler;
	private OnItemClickListener clickListener;
	private OnItemLongClickListener longClickListener;
	/**
	 * Read on each bind, so flipping it has no effect on cells until they are bound again.
	 */
	public boolean selectMode = false;

	public GroupListAdapter(List<FirstPageItem> items, List<Group> groups, Context context, Handler handler) {
		this.items = items;
		this.groups = groups;
		this.context = context;
		this.handler = handler;
	}

	public void setClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	public void setLongClickListener(OnItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	public void setItems(List<FirstPageItem> items) {
		this.items = items;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	public void setIdcards(List<Idcard> idcards) {
		this.idcards = idcards;
	}

	public List<Group> getGroups() {
		return groups;
	}

	@Override
	public int getItemCount() {
		// A non-null list wins even when it is empty: an empty items list gives 0 cells, even if
		// groups holds entries.
		if (items != null) {
			return items.size();
		} else if (groups != null) {
			return groups.size();
		} else if (idcards != null) {
			return idcards.size();
		}
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				ResourceHelper.getInstance(context).getLayoutResId("project_item"), parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final ItemViewHolder holder = (ItemViewHolder) viewHolder;
		String thumbnail;
		String name;
		String time;
		boolean checked;
		if (items != null) {
			FirstPageItem item = items.get(position);
			thumbnail = item.getThumbnailPath();
			name = item.getName();
			time = item.getCreateTime();
			checked = item.groupIsCheck;
		} else if (groups != null) {
			Group group = groups.get(position);
			// For groups, the thumbnail comes from description and the time text from remark.
			thumbnail = group.getDescription();
			name = group.getName();
			time = group.getRemark();
			checked = group.checked;
		} else {
			Idcard idcard = idcards.get(position);
			thumbnail = idcard.getThumbnailPath();
			name = idcard.getName();
			time = idcard.getCreateTime();
			checked = idcard.selected;
		}
		holder.nameText.setText(name);
		holder.timeText.setText(time);
		String imgUri = "";
		if (thumbnail != null && !"".equals(thumbnail)) {
			// assets:// images go to the loader as they are, files get the "file:/" prefix.
			if (thumbnail.equals(Constants.folderBackgroundUri) || thumbnail.equals(Constants.noPictureUri)) {
				imgUri = thumbnail;
			} else {
				imgUri = "file:/" + thumbnail;
			}
		}
		ImageLoader.getInstance().displayImage(imgUri, holder.icon);
		if (selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setImageResource(ResourceHelper.getInstance(context)
					.getDrawableId(checked ? "main_manyselect" : "main_manyunselect"));
		} else {
			// The box must be hidden explicitly because holders are recycled from cells bound in
			// select mode.
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// getLayoutPosition is read at click time, so the listener gets the cell's
					// current position, not the one it was bound at.
					clickListener.onItemClick(v, holder.getLayoutPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					longClickListener.onItemLongClick(v, holder.getLayoutPosition());
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	static class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView timeText;
		ImageView checkBox;

		/**
		 * Each child view is looked up once per holder, by its id name through ResourceHelper.
		 */
		ItemViewHolder(View view) {
			super(view);
			ResourceHelper resources = ResourceHelper.getInstance(view.getContext());
			icon = (ImageView) view.findViewById(resources.getIdResId("icon"));
			nameText = (TextView) view.findViewById(resources.getIdResId("tv_show_name"));
			timeText = (TextView) view.findViewById(resources.getIdResId("tv_show_time"));
			checkBox = (ImageView) view.findViewById(resources.getIdResId("photo_checkbox_id"));
		}
	}
}
