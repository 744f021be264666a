/*
 * Binds Idcard or Group entities to rows that show a thumbnail, name, time or remark, and a padded
 * order number, plus a count of idcards for group rows. Rows can be clicked or long-clicked
 * through callbacks and renamed through a dialog. ItemDragCallback reorders the same lists in
 * place and then calls sortItems, which renumbers the entries and saves them through the DAO
 * helpers. The static resources field is set in the constructor and read by FileViewHolder, so an
 * adapter must be built before any holder is created.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rallarex.idverification.hz.activity.MoveFileActivity;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.listener.OnItemClickListener;
import com.rallarex.idverification.hz.listener.ItemLongClickCallback;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialogFragment;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialog;
import com.rallarex.idverification.hz.view.nicedialog.DialogViewHolder;
import com.rallarex.idverification.hz.view.nicedialog.ViewConvertListener;

import java.util.List;

/**
 * Shows either Idcard rows or Group rows. Every method checks idcards first, so
 * a non-empty idcards list hides groups. Mode 0 is normal mode; any other value shows checkboxes
 * for multi-select.
 */
public class FileListAdapter extends RecyclerView.Adapter {

	private List<Idcard> idcards;
	private List<Group> groups;
	private OnItemClickListener itemClickListener;
	private ItemLongClickCallback itemLongClickListener;
	private int mode; //0:正常模式，1：多重选择模式
	public Context context;
	/**
	 * Loaded once in the constructor; its id narrows the group lookup in sortItems.
	 */
	private Account currentAccount;
	/**
	 * Static, so it is shared by every instance and holds the ResourceHelper of the most recently
	 * built adapter.
	 */
	public static ResourceHelper resources;
	
	public FileListAdapter(List<Idcard> idcards, List<Group> groups,
			Context context) {
		this.context = context;
		this.idcards = idcards;
		this.groups = groups;
		this.currentAccount = MoveFileActivity.loadAccount(context);
		resources = ResourceHelper.getInstance(context);
	}

	public FileViewHolder createHolder(ViewGroup parent, int viewType){
		View layoutItemView = LayoutInflater.from(parent.getContext()).inflate(
				ResourceHelper.getInstance(context).getLayoutResId("project_item"), parent, false);
		return new FileViewHolder(layoutItemView);
	}
	
	/**
	 * Renumbers the current list after a reorder and writes the numbers to the database. Idcards
	 * store the number in orderIdcard and Groups in sortOrder. Ascending gives index i the number
	 * i+1, so 3 items become 1,2,3. Descending gives index pos the number size-pos, so 3 items
	 * become 3,2,1.
	 */
	public void sortItems() { // File orders refreshing
		// If the preference was never set, the order is ascending.
		boolean sortByIncrease = PreferenceStore.getBoolean(context, "sortByIncrease", true);
		if(!sortByIncrease){
			if (idcards != null&&idcards.size()>0) {
				for (int pos = idcards.size() - 1; pos >= 0; pos--) {
					idcards.get(pos).setOrderIdcard(idcards.size() - pos);
				}
				// The owning group's description follows the first card's thumbnailPath, so the group's
				// image (Group rows show their description as the icon) tracks the new first item.
				// This expects queryGroups to return at least one group, because get(0) throws on
				// an empty result.
				Group group = GroupDaoHelper.queryGroups(0, String.valueOf(idcards.get(0).getGroupId()), String
						.valueOf(currentAccount.getId())).get(0);
				if (!group.getDescription().equals(idcards.get(0).getThumbnailPath())) {
					group.setDescription(idcards.get(0).getThumbnailPath());
				}
				// The group is saved even when its description did not change.
				GroupDaoHelper.updateGroup(group);
				IdcardDaoHelper.updateIdcards(idcards);
			} else if (groups != null&&groups.size()>0) {
				for (int pos = groups.size() - 1; pos >= 0; pos--) {
					groups.get(pos).setSortOrder(groups.size() - pos);
				}
				// Groups have no parent entity to update, so only their sortOrder values are
				// saved.
				GroupDaoHelper.updateGroups(groups);
			}
		} else {
			if (idcards != null&&idcards.size()>0) {
				for (int pos = 0; pos < idcards.size(); pos++) {
					idcards.get(pos).setOrderIdcard(pos + 1);
				}
				Group group = GroupDaoHelper.queryGroups(0, String.valueOf(idcards.get(0).getGroupId()), String.valueOf(currentAccount.getId()))
						.get(0);
				if (!group.getDescription().equals(idcards.get(0).getThumbnailPath())) {
					group.setDescription(idcards.get(0).getThumbnailPath());
				}
				GroupDaoHelper.updateGroup(group);
				IdcardDaoHelper.updateIdcards(idcards);
			} else if (groups != null&&groups.size()>0) {
				for (int pos = 0; pos < groups.size(); pos++) {
					groups.get(pos).setSortOrder(pos + 1);
				}
				GroupDaoHelper.updateGroups(groups);
			}
		}
		// Rebinds every row so the new order numbers appear.
		notifyDataSetChanged();
	}

	public void setMode(int mode){
		this.mode = mode;
	}
	
	/**
	 * Rebinds only positions 0 to count-1, so pass the item count to update the checkbox of every
	 * row.
	 */
	public void setModeAndRefresh(int mode,int count) {
		this.mode = mode;
		notifyItemRangeChanged(0, count); 
	}
	
	public void bindHolder(final FileViewHolder holder, final int position){
		// In normal mode the checkbox is hidden and the verify icon is shown only for a verified
		// idcard; group rows never show it.
		if (this.mode == 0) {
			holder.checkBox.setVisibility(View.GONE);
			boolean verifyed = false;
			if (idcards!= null&&idcards.size() > 0) {
				verifyed = idcards.get(position).verified;
				if(verifyed){
					holder.verifyIcon.setVisibility(View.VISIBLE);
				}else{
					holder.verifyIcon.setVisibility(View.GONE);
				}
			}else{
				holder.verifyIcon.setVisibility(View.GONE);
			}  
		} else {
			// In multi-select mode the checkbox is always shown and the verify icon is hidden.
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.verifyIcon.setVisibility(View.GONE);
		}
		// Stays empty when the entity has no thumbnailPath or description.
		String imgUri = "";
		if (idcards != null&&idcards.size() > 0) {
			// The checkbox image reflects the entity's selection flag: selected for idcards,
			// checked for groups.
			if (idcards.get(position).selected) {
				holder.checkBox.setImageResource(ResourceHelper.getInstance(context).getDrawableId("main_manyselect"));
			} else {
				holder.checkBox.setImageResource(ResourceHelper.getInstance(context).getDrawableId("main_manyunselect"));
			}
			if (idcards.get(position).getThumbnailPath() != null&&!idcards.get(position).getThumbnailPath().equals("")) {
				// These two constant values are passed to the loader unchanged; any other path
				// gets the "file:/" prefix.
				if(idcards.get(position).getThumbnailPath().equals(Constants.folderBackgroundUri) || idcards.get(position).getThumbnailPath().equals(Constants.noPictureUri)){
					imgUri =idcards.get(position).getThumbnailPath();
				}else {
					imgUri = "file:/" + idcards.get(position).getThumbnailPath();
				}
			} 
		} else if (groups != null&&groups.size() > 0) {
			if (groups.get(position).checked) {
				holder.checkBox.setImageResource(ResourceHelper.getInstance(context).getDrawableId("main_manyselect"));
			} else {
				holder.checkBox.setImageResource(ResourceHelper.getInstance(context).getDrawableId("main_manyunselect"));
			}
			if (groups.get(position).getDescription() != null&&!groups.get(position).getDescription().equals("")) {
				if(groups.get(position).getDescription().equals(Constants.folderBackgroundUri) || groups.get(position).getDescription().equals(Constants.noPictureUri)){
					imgUri =groups.get(position).getDescription();
				}else {
					imgUri = "file:/" + groups.get(position).getDescription();
				}
			}
		}
		// While the image loads, the progress layout replaces the content layout; the content
		// comes back on success or failure.
		ImageLoader.getInstance().displayImage(imgUri, holder.icon,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressLayout.setVisibility(View.VISIBLE);
						holder.contentLayout.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.progressLayout.setVisibility(View.GONE);
						holder.contentLayout.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.progressLayout.setVisibility(View.GONE);
						holder.contentLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		// Idcard rows hide the count and details icon, because a recycled view may still show them
		// from a group row.
		if(idcards != null && idcards.size() > 0){
			holder.countText.setVisibility(View.GONE);
			holder.detailsIcon.setVisibility(View.GONE);
			// A null or empty name leaves the text view unchanged.
			if(idcards.get(position).getName()!=null&&!"".equals(idcards.get(position).getName())){
				holder.nameText.setText(idcards.get(position).getName());
			}
			if(idcards.get(position).getCreateTime()!=null&&!"".equals(idcards.get(position).getCreateTime())){
				holder.timeText.setText(idcards.get(position).getCreateTime());
			}
			// Numbers under 10 get a leading zero, so 7 shows "07". From 100 up the size is x3,
			// otherwise x4, so 42 shows "42" at x4 and 123 shows "123" at x3.
			if (idcards.get(position).getOrderIdcard() < 10) {
				holder.orderText.setTextSize((int) resources.getDimension("x4"));
				holder.orderText.setText("0" + idcards.get(position).getOrderIdcard());
			} else {
				if (idcards.get(position).getOrderIdcard() >= 100) {
					holder.orderText.setTextSize((int) resources.getDimension("x3"));
				} else {
					holder.orderText.setTextSize((int) resources.getDimension("x4"));
				}
				holder.orderText.setText(String.valueOf(idcards.get(position).getOrderIdcard()));
			}
		}else if(groups !=null && groups.size() > 0){
			if(groups.get(position).getName()!=null&&!"".equals(groups.get(position).getName())){
				holder.nameText.setText(groups.get(position).getName());
			}
			if(groups.get(position).getRemark()!=null&&!"".equals(groups.get(position).getRemark())){
				holder.timeText.setText(groups.get(position).getRemark());
			} 
			if (groups.get(position).getSortOrder() < 10) {
				holder.orderText.setTextSize(resources.getDimension("x4"));
				holder.orderText.setText("0" + groups.get(position).getSortOrder());
			} else {
				if (groups.get(position).getSortOrder() >= 100) {
					holder.orderText.setTextSize(resources.getDimension("x3"));
				} else {
					holder.orderText.setTextSize(resources.getDimension("x4"));
				}
				holder.orderText.setText(String.valueOf(groups.get(position).getSortOrder()));
			}
			// Only group rows show the count, which is the size of the group's idcard list.
			holder.countText.setVisibility(View.VISIBLE);
			holder.detailsIcon.setVisibility(View.VISIBLE);
			holder.countText.setText(String.valueOf(groups.get(position).getIdcards().size()));
		}
		if(itemClickListener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(v, holder.getLayoutPosition());
				}
			});
		}
		if(itemLongClickListener !=null){
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					itemLongClickListener.onItemLongClick(v, holder.getLayoutPosition());
					// Returning true consumes the long press.
					return true;
				}
			});
		}
		// The rename dialog opens only in normal mode. It uses the position captured when the row
		// was bound.
		holder.clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FileListAdapter.this.mode == 0){
					showRenameDialog(position);
				}
			}
		});
	}
	
	public void setItemClickListener(OnItemClickListener listener){
		this.itemClickListener = listener;
	}
	
	public void setItemLongClickListener(ItemLongClickCallback listener){
		this.itemLongClickListener = listener;
	}

	/**
	 * onConfirm and onCancel are called by ItemDragCallback to show and hide the background while
	 * a row is being dragged.
	 */
	public static class FileViewHolder extends RecyclerView.ViewHolder implements ActionCallback {
		ImageView icon;
		ImageView background;
		TextView nameText;
		TextView timeText;
		ProgressBar progressBar;
		LinearLayout contentLayout;
		LinearLayout progressLayout;
		ImageView checkBox;
		TextView orderText;
		LinearLayout clickLayout;
		ImageView detailsIcon;
		TextView countText;
		ImageView verifyIcon;

		public FileViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(resources.getIdResId("icon"));
			background = (ImageView) view.findViewById(resources.getIdResId("backgroud"));
			nameText = (TextView) view.findViewById(resources.getIdResId("tv_show_name"));
			timeText = (TextView) view.findViewById(resources.getIdResId("tv_show_time"));
			progressBar = (ProgressBar) view.findViewById(resources.getIdResId("progressbar"));
			contentLayout = (LinearLayout) view.findViewById(resources.getIdResId("linear_tv_show"));
			progressLayout = (LinearLayout) view.findViewById(resources.getIdResId("linear_progress"));
			checkBox = (ImageView) view.findViewById(resources.getIdResId("photo_checkbox_id"));
			orderText = (TextView) view.findViewById(resources.getIdResId("tv_show_order"));
			// Looked up by the same id as contentLayout, so both fields point at the same layout.
			clickLayout = (LinearLayout) view.findViewById(resources.getIdResId("linear_tv_show"));
			detailsIcon = (ImageView) view.findViewById(resources.getIdResId("numAll_details"));
			countText = (TextView) view.findViewById(resources.getIdResId("numAllShow1_details"));
			verifyIcon = (ImageView) view.findViewById(resources.getIdResId("iv_idverification"));
		}
		@Override
		public void onConfirm() {
			background.setVisibility(View.VISIBLE);
		}
		@Override
		public void onCancel() {
			background.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// Uses the same idcards-first choice as bindHolder, so the count matches the rows that get
		// bound.
		if(idcards !=null&&idcards.size()>0){
			return idcards.size();
		}else if(groups!=null&&groups.size()>0){
			return groups.size();
		}else {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((FileViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	/**
	 * Does not notify the adapter; the caller must refresh the rows.
	 */
	public void setIdcards(List<Idcard> idcards) {
		this.idcards = idcards;
	}
	
	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
	
	/**
	 * Opens a dialog with a text field. OK renames the idcard or group at the given position,
	 * saves it, and rebinds only that row. Empty input shows a toast and keeps the dialog open.
	 * Cancel closes the dialog without changes.
	 */
	public void showRenameDialog(final int position){
		NiceDialog.init().setLayoutId(ResourceHelper.getInstance(context).getLayoutResId("dialog_add_folder"))
				.setConvertListener(new ViewConvertListener() {
					@Override
					protected void convertView(final DialogViewHolder holder,
							final NiceDialogFragment dialog) {
						holder.setOnClickListener(ResourceHelper.getInstance(context).getIdResId("ok_add_folder"),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										EditText editText = (EditText) holder
												.getView(ResourceHelper.getInstance(context).getIdResId("et_add_folder_message"));
										// The same idcards-first choice as bindHolder decides
										// which entity is renamed.
										if (idcards != null&&idcards.size()>0) {
											if (editText.getText()
													.toString() == null
													|| "".equals(editText
															.getText()
															.toString())) {
												Toast.makeText(
														context,
														context.getString(resources.getStringResId("please_input_content")),
														Toast.LENGTH_SHORT)
														.show();
											} else { // Rename file
												idcards.get(position)
														.setName(editText.getText().toString());
												IdcardDaoHelper.updateIdcard(idcards.get(position));
												notifyItemChanged(position);
												dialog.dismiss();
											}
										} else if (groups != null&&groups.size()>0) {
											if (editText.getText().toString() == null
													|| "".equals(editText
															.getText().toString())) {
												Toast.makeText(
														context,
														context.getString(resources.getStringResId("please_input_content")),
														Toast.LENGTH_SHORT)
														.show();
											} else { // Rename file
												groups.get(position).setName(
														editText.getText()
																.toString());
												GroupDaoHelper.updateGroup(groups.get(position));
												notifyItemChanged(position);
												dialog.dismiss();
											}
										}
									}
								});
						// Sets the dialog title to the "rename" string.
						holder.setText(ResourceHelper.getInstance(context).getIdResId("et_add_folder_title"), context.getString(ResourceHelper.getInstance(context).getStringResId("rename")));
						holder.setOnClickListener(ResourceHelper.getInstance(context).getIdResId("cancel_add_folder"),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
					}
				})
				.setMargin((int) context.getResources().getDimension(
						ResourceHelper.getInstance(context).getDimenResId("x40"))).setOutCancel(false)
				.show(((FragmentActivity) context).getSupportFragmentManager());
	}
}
