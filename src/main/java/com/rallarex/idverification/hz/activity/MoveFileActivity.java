/*
 * Lets the user choose where selected groups or selected ID cards should go, then saves the move
 * and leaves the screen. onStart reads the intent (fromFlag plus IdcardsParams or GroupsParams)
 * and builds shared lists: pageItems holds every entry of the starting view, folderItems holds the
 * entries the grid shows, and selectedItems or selectedIdcards hold what is being moved. The
 * screen shows either a folder grid (showFolderList) or a group grid (showGroupList). Tapping a
 * folder or group goes down one level and records the destination in selectedPosition, foldId or
 * targetGroupId. Back and cancel go up a level or leave the screen, and the move button writes new
 * parent ids, order numbers and thumbnails through the DAO helpers before navigating away.
 */
package com.rallarex.idverification.hz.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.RecycleApplication;
import com.rallarex.idverification.hz.adapter.GroupListAdapter;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Folder;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.query.FolderDaoHelper;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.model.FirstPageItem;
import com.rallarex.idverification.hz.model.GroupsParams;
import com.rallarex.idverification.hz.model.IdcardsParams;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.view.MyRecyclerView;
import com.rallarex.idverification.hz.view.nicedialog.DialogViewHolder;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialog;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialogFragment;
import com.rallarex.idverification.hz.view.nicedialog.ViewConvertListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ARouter path that other screens use with navigateTo to open this activity.
 */
@Route(path = "/hz/activity/MoveFileActivity")
public class MoveFileActivity extends BaseActivity implements View.OnClickListener{
	private MyRecyclerView recyclerView;
	private GroupListAdapter adapter;
	private GridLayoutManager layoutManager;
	private TextView moveView,cancelView;
	/**
	 * Intent payloads, read again in every onStart; either one may be null depending on which
	 * screen opened this one.
	 */
	private IdcardsParams idcardsParams;
	private GroupsParams groupsParams;
	/**
	 * Chooses the setup branch in onStart and the screen that back returns to.
	 */
	private String fromFlag;
	private Button addFolderButton;
	/**
	 * folderItems is the same list object the folder adapter holds, so it is changed in place and
	 * then refreshed with notifyDataSetChanged; selectedItems are the group entries being moved.
	 */
	private List<FirstPageItem> folderItems,selectedItems;
	/**
	 * Full set of entries for the starting view, folders and groups together; it is used to
	 * rebuild folderItems when going back up to the top level.
	 */
	private List<FirstPageItem> pageItems = new ArrayList<>();
	/**
	 * Set only when a group is tapped in the group grid; a non-null value tells back, cancel and
	 * move that the screen is in ID-card mode and not folder mode.
	 */
	private List<Idcard> idcardList;
	private List<Group> groupList;
	private boolean atTopLevel = true;
	/**
	 * -1 means no destination has been entered yet; the move button then moves groups out to the
	 * top level or creates a new group.
	 */
	private int selectedPosition = -1;
	/**
	 * Destination ids recorded on a tap: foldId for folder mode, targetGroupId for ID-card mode.
	 */
	private long foldId,targetGroupId;
	private Account account;
	private List<Idcard> selectedIdcards = new ArrayList<>();

	/**
	 * Looks up the signed-in account from the saved name and password. If either saved value is
	 * empty, it returns a new Account with id 0. If the query finds no match, it returns the new
	 * Account without setting an id. Other methods read account.getId() as the owner id in their
	 * queries.
	 */
	public static Account loadAccount(Context context) {
		Account account = new Account();
		String strAccount = PreferenceStore.getString(context, "account", "");
		String strAccountPass = PreferenceStore.getString(context, "accountPassword", "");
		if("".equals(strAccount) || "".equals(strAccountPass)) {
			account.setId(0L);
		} else {
			List<Account> accounts = AccountDaoHelper.queryAccounts(3,new String[]{strAccount, strAccountPass});
			if(accounts != null && accounts.size() > 0) {
				account = accounts.get(0);
			}
		}
		return account;
	}

	@Override
	protected int getLayoutId() {
		return getLayoutResId("activity_move_file");
	}

	@Override
	public void initViews() {
		super.initViews();
		setNavBarColor(getColorResId("black"));
		recyclerView = (MyRecyclerView) findViewById(getIdResId("moveFileRecycle"));
		moveView = (TextView)findViewById(getIdResId("tv_moveFile_move"));
		cancelView = (TextView)findViewById(getIdResId("tv_moveFile_cancel"));
		addFolderButton = (Button)findViewById(getIdResId("btn_move_file_addfolder"));
		cancelView.setOnClickListener(this);
		moveView.setOnClickListener(this);
		addFolderButton.setOnClickListener(this);
		// The move label starts in the darker grey; going back to the top level switches it to the
		// lighter grey (170,170,170).
		moveView.setTextColor(Color.rgb(96, 96, 96));
	}

	/**
	 * Shows folderItems in a three-column grid. Tapping a folder entry replaces the contents of
	 * folderItems with that folder's groups, so the same adapter then shows one level deeper.
	 */
	public void showFolderList() {
		adapter = new GroupListAdapter(folderItems, null, this, null);
		layoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		adapter.setClickListener(new GroupListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Only folder entries (foldId > 0) can be opened; taps on plain group entries do
				// nothing.
				if(folderItems.get(position).getFoldId()>0) {
					selectedPosition = position;
					atTopLevel = false;
					// The folder's groups and id are read before folderItems is cleared, because
					// after the clear selectedPosition no longer points at that folder.
					List<Group> groups = folderItems.get(selectedPosition).getGroups();
					foldId = folderItems.get(selectedPosition).getFoldId();
					folderItems.clear();
					for(int i = 0;i<groups.size();i++) {
						FirstPageItem firstPageItem = new FirstPageItem();
						firstPageItem.setThumbnailPath(groups.get(i).getDescription());
						firstPageItem.setName(groups.get(i).getName());
						firstPageItem.setCreateTime(groups.get(i).getRemark());
						// Each group's ID cards are fetched again by group id instead of being
						// taken from the Group object.
						firstPageItem.setIdcards(IdcardDaoHelper.queryIdcards(20, String.valueOf(groups.get(i).getId())));
						firstPageItem.setGroupIsCheck(groups.get(i).checked);
						firstPageItem.setGroupId(groups.get(i).getId());
						folderItems.add(firstPageItem);
					}
					adapter.setItems(folderItems);
					adapter.notifyDataSetChanged();
					moveView.setTextColor(Color.rgb(96, 96, 96));
				}
			}
		});
	}

	/**
	 * Shows groupList in a three-column grid. Tapping a group switches the same adapter to that
	 * group's ID cards and records the group as the move target.
	 */
	public void showGroupList() {
		adapter = new GroupListAdapter(null, groupList, this, null);
		layoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		adapter.setClickListener(new GroupListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// This check passes whenever the adapter's group list is non-null.
				if(adapter.getGroups() != null && adapter.getGroups().size() >= 0) {
					atTopLevel = false;
					selectedPosition = position;
					idcardList = adapter.getGroups().get(selectedPosition).getIdcards();
					targetGroupId = adapter.getGroups().get(selectedPosition).getId();
					adapter.setIdcards(idcardList);
					// Groups and items are set to null so that the adapter draws only the ID
					// cards.
					adapter.setGroups(null);
					adapter.setItems(null);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void onAddFolderMoveFileClickListener(View view) {
	}

	/**
	 * Opens a name-entry dialog. If groups are being moved (selectedItems is not empty), it
	 * creates a folder. Otherwise, if ID cards are being moved, it creates a group. The dialog
	 * title and hint follow the same choice.
	 */
	public void showAddFolderDialog(){
		NiceDialog.init()
				.setLayoutId(getLayoutResId("dialog_add_folder"))
				.setConvertListener(new ViewConvertListener() {
					@Override
					protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
						final EditText input = (EditText) holder.getView(getIdResId("et_add_folder_message"));
						if(selectedItems != null && selectedItems.size() > 0){
							holder.setText(getIdResId("et_add_folder_title"),getString(getStringResId("addFolder")));
							input.setHint(getString(getStringResId("input_folder_name")));
						}else if(selectedIdcards != null && selectedIdcards.size() > 0){
							holder.setText(getIdResId("et_add_folder_title"),getString(getStringResId("addGroup")));
							input.setHint(getString(getStringResId("input_group_name")));
						}
						holder.setOnClickListener(getIdResId("ok_add_folder"), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Empty input shows a toast and leaves the dialog open; the dialog
								// closes only after valid text is entered.
								if (input.getText().toString() != null && !"".equals(input.getText().toString())){
									if(selectedItems != null && selectedItems.size() > 0){
										Folder folder = new Folder();
										folder.setName(input.getText().toString());
										folder.setRemark(AppUtils.getInstance(MoveFileActivity.this).getCurrentDate());
										// The new folder belongs to the current account through
										// parentId.
										folder.setParentId(account.getId());
										FolderDaoHelper.insertFolder(folder);
										FirstPageItem firstPageItem = new FirstPageItem();
										firstPageItem.setFoldId(folder.getId());
										firstPageItem.setGroups(folder.getGroups());
										firstPageItem.setThumbnailPath(Constants.folderBackgroundUri);
										firstPageItem.setName(folder.getName());
										firstPageItem.setCreateTime(folder.getRemark());
										firstPageItem.setGroupIsCheck(folder.checked);
										// The entry is added to both lists, so it is still there
										// when folderItems is rebuilt from pageItems after going
										// back.
										folderItems.add(firstPageItem);
										pageItems.add(firstPageItem);
										adapter.notifyDataSetChanged();
									}else if(selectedIdcards != null && selectedIdcards.size() > 0){
										Group group = new Group();
										// An end time of 0 puts the group at the top level; the
										// move code uses endTime to hold the id of the folder that
										// contains a group.
										group.setEndTime(0L);
										// The new group is placed after the groups returned for
										// this account; if the query returns 4, the new group gets
										// sort order 5.
										group.setSortOrder(GroupDaoHelper.queryGroups(5,"0",String.valueOf(account.getId())).size()+1);
										// startTime holds the owning account id here.
										group.setStartTime(account.getId());
										group.setName(input.getText().toString());
										group.setRemark(AppUtils.getInstance(MoveFileActivity.this).getCurrentDate());
										group.setDescription(Constants.defaultPhotoPath);
										GroupDaoHelper.insertGroup(group);
										// The adapter shows groupList, so adding to that list and
										// notifying is enough to display the new group.
										groupList.add(group);
										adapter.notifyDataSetChanged();
									}
									dialog.dismiss();
								}else{
									Toast.makeText(MoveFileActivity.this,getString(getStringResId("please_input_content")),Toast.LENGTH_SHORT).show();
								}
							}
						});
						holder.setOnClickListener(getIdResId("cancel_add_folder"), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				})
				.setWidth((int) getResources().getDimension(getDimenResId("x240")))
				.setOutCancel(false)
				.show(getSupportFragmentManager());
	}

	/**
	 * At the top level, it opens the screen that started this one and finishes with a slide
	 * animation. For the details screen, a folder id takes priority over a group id. Deeper in, it
	 * goes up one level: in ID-card mode it shows groupList again, otherwise it rebuilds
	 * folderItems from the folder entries in pageItems. onClick (cancel) and onKeyDown repeat this
	 * same logic.
	 */
	public void onMoveFileBackClickListener(View view) {
		if (atTopLevel) {
			if ("fromRallarexMainActivity".equals(fromFlag)) {
				navigateTo("/hz/activity/RallarexMainActivity");
			}else if("ShowDetailsPictureActivity".equals(fromFlag)){
				if(idcardsParams != null){
					if (idcardsParams.getFoldId() > 0){
						navigateWithFolderId("/hz/activity/ShowDetailsPictureActivity", idcardsParams.getFoldId());
					}else if (idcardsParams.getGroupId() > 0){
						navigateWithId("/hz/activity/ShowDetailsPictureActivity", idcardsParams.getGroupId());
					}
				}else if(groupsParams != null){
					if (groupsParams.getFoldId() > 0){
						navigateWithFolderId("/hz/activity/ShowDetailsPictureActivity", groupsParams.getFoldId());
					}
				}
			}
			// The activity finishes even when no navigation target matched, for example when both
			// params are null.
			finish();
			overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
		}else{
			if(idcardList != null && idcardList.size() >= 0) {
				adapter.setGroups(groupList);
				adapter.setIdcards(null);
				adapter.setItems(null);
			}else {
				folderItems.clear();
				for (int i = 0; i < pageItems.size(); i++) {
					if (pageItems.get(i).getFoldId() > 0) {
						folderItems.add(pageItems.get(i));
					}
				}
			}
			// Clearing selectedPosition makes a later move act as "no destination chosen".
			selectedPosition = -1;
			atTopLevel = true;
			adapter.notifyDataSetChanged();
			moveView.setTextColor(Color.rgb(170, 170, 170));
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == getIdResId("btn_move_file_addfolder")) {
			showAddFolderDialog();
		}else if (v.getId() == getIdResId("tv_moveFile_cancel")) {
			// Unlike back, cancel at the top level always returns to the main screen, whatever
			// fromFlag holds.
			if (atTopLevel) {
				navigateTo("/hz/activity/RallarexMainActivity");
				finish();
				overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
			}else{
				if(idcardList != null && idcardList.size() >= 0) {
					adapter.setGroups(groupList);
					adapter.setIdcards(null);
					adapter.setItems(null);
				}else {
					folderItems.clear();
					for (int i = 0; i < pageItems.size(); i++) {
						if (pageItems.get(i).getFoldId() > 0) {
							folderItems.add(pageItems.get(i));
						}
					}
				}
				selectedPosition = -1;
				atTopLevel = true;
				adapter.notifyDataSetChanged();
				moveView.setTextColor(Color.rgb(170, 170, 170));
			}
		}else if(v.getId() == getIdResId("tv_moveFile_move")){
			// The move button has four cases: move cards into a tapped group, move groups into a
			// tapped folder, move groups out to the top level, or put cards into a new group.
			if(selectedPosition >= 0) {
				if(idcardList != null && idcardList.size() >= 0) {
					// All selected cards were collected from a single group in onStart, so the
					// first card's group is the source group.
					Group selectedGroup = GroupDaoHelper.queryGroups(0,String.valueOf(selectedIdcards.get(0).getGroupId()),String.valueOf(account.getId())).get(0);
					Group group = GroupDaoHelper.queryGroups(0,String.valueOf(targetGroupId),String.valueOf(account.getId())).get(0);
					List<Idcard> idcards = IdcardDaoHelper.queryIdcards(20, String.valueOf(targetGroupId));
					for(int i = 0;i<selectedIdcards.size();i++){
						if(idcards.size()>0){
							// Moved cards are added after the target's last card. If that card has
							// order 7 and three cards move, they get 8, 9 and 10; an empty target
							// gives 1, 2, 3.
							selectedIdcards.get(i).setOrderIdcard(idcards.get(idcards.size()-1).getOrderIdcard()+i+1L);
						}else{
							selectedIdcards.get(i).setOrderIdcard(i+1);
						}
						selectedIdcards.get(i).setGroupId(targetGroupId);
						selectedIdcards.get(i).selected = false;
					}

					// When sortByIncrease is off, the last moved card becomes the target's
					// thumbnail. Otherwise the target's first existing card is kept, or the first
					// moved card is used when the target was empty.
					if(!PreferenceStore.getBoolean(this,"sortByIncrease",true)){
						group.setDescription(selectedIdcards.get(selectedIdcards.size()-1).getThumbnailPath());
					}else {
						if(idcards.size() > 0) {
							group.setDescription(idcards.get(0).getThumbnailPath());
						}else{
							group.setDescription(selectedIdcards.get(0).getThumbnailPath());
						}
					}
					GroupDaoHelper.updateGroup(group);
					IdcardDaoHelper.updateIdcards(selectedIdcards);

					// The source group's cards are read only after the moved cards have been saved
					// under targetGroupId. The cards that are returned are then renumbered 1..n
					// with no gaps.
					List<Idcard> selectedGroupIdcards = IdcardDaoHelper.queryIdcards(20, String.valueOf(selectedGroup.getId()));
					for(int i = 0;i<selectedGroupIdcards.size();i++){
						selectedGroupIdcards.get(i).setOrderIdcard(i+1);
					}
					// The source group's thumbnail uses the same first-or-last rule, and falls
					// back to the default photo when no cards are left.
					if(!PreferenceStore.getBoolean(this,"sortByIncrease",true)){
						if(selectedGroupIdcards.size()>0){
							selectedGroup.setDescription(selectedGroupIdcards.get(selectedGroupIdcards.size()-1).getThumbnailPath());
						}else{
							selectedGroup.setDescription(Constants.defaultPhotoPath);
						}
					}else {
						if(selectedGroupIdcards.size() > 0) {
							selectedGroup.setDescription(selectedGroupIdcards.get(0).getThumbnailPath());
						}else{
							selectedGroup.setDescription(Constants.defaultPhotoPath);
						}
					}
					GroupDaoHelper.updateGroup(selectedGroup);
					IdcardDaoHelper.updateIdcards(selectedGroupIdcards);

					navigateWithId("/hz/activity/ShowDetailsPictureActivity", targetGroupId);
					finish();
					overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
				}else {
					// A group's endTime holds the id of the folder containing it, so the first
					// selected group's endTime gives the source folder.
					long sourceFoldId = GroupDaoHelper.queryGroups(0, String.valueOf(selectedItems.get(0).getGroupId()), String.valueOf(account.getId())).get(0).getEndTime();
					List<Long> foldIds = new ArrayList<>();
					for (int i = 0; i < selectedItems.size(); i++) {
						Group group = GroupDaoHelper.queryGroups(0, String.valueOf(selectedItems.get(i).getGroupId()), String.valueOf(account.getId())).get(0);
						group.setEndTime(foldId);
						// folderItems now holds the opened folder's groups, so the moved groups
						// are placed after them. With 4 groups already there, two moved groups get
						// 5 and 6.
						group.setSortOrder(folderItems.size() + 1 + i);
						group.checked = false;
						GroupDaoHelper.updateGroup(group);
					}
					// The groups left in the source folder are renumbered 1..n so that no gaps
					// remain.
					List<Group> groups = GroupDaoHelper.queryGroups(5, String.valueOf(sourceFoldId), String.valueOf(account.getId()));
					for (int i = 0; i < groups.size(); i++) {
						groups.get(i).setSortOrder(i + 1);
					}
					GroupDaoHelper.updateGroups(groups);

					// The folder ids are rebuilt from pageItems in the same order folderItems had
					// at the top level, so selectedPosition still picks the folder that was
					// tapped.
					folderItems.clear();
					for (int i = 0; i < pageItems.size(); i++) {
						if (pageItems.get(i).getFoldId() > 0) {
							foldIds.add(pageItems.get(i).getFoldId());
						}
					}
					navigateWithFolderId("/hz/activity/ShowDetailsPictureActivity", foldIds.get(selectedPosition));
					finish();
					overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
				}
			}else if(pageItems != null && pageItems.size()>0){
				// With no destination chosen, the selected groups are taken out of their folder to
				// the top level (endTime 0).
				long sourceFoldId = GroupDaoHelper.queryGroups(0,String.valueOf(selectedItems.get(0).getGroupId()),String.valueOf(account.getId())).get(0).getEndTime();
				for (int i = 0; i < selectedItems.size(); i++) {
					Group group = GroupDaoHelper.queryGroups(0, String.valueOf(selectedItems.get(i).getGroupId()), String.valueOf(account.getId())).get(0);
					group.setEndTime(0L);
					// The count is queried again for each group, after the previous group has been
					// updated.
					group.setSortOrder(GroupDaoHelper.queryGroups(4, String.valueOf(account.getId()), String.valueOf(account.getId())).size() + 1);
					group.checked = false;
					GroupDaoHelper.updateGroup(group);
				}
				List<Group> groups = GroupDaoHelper.queryGroups(5, String.valueOf(sourceFoldId), String.valueOf(account.getId()));
				for (int i = 0; i < groups.size(); i++) {
					groups.get(i).setSortOrder(i + 1);
				}
				GroupDaoHelper.updateGroups(groups);
				navigateTo("/hz/activity/RallarexMainActivity");
				finish();
				overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
			}else if(selectedIdcards != null && selectedIdcards.size()>0) {
				createSortedFolder();
				navigateTo("/hz/activity/RallarexMainActivity");
				finish();
				overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
			}
		}
	}

	/**
	 * Empties the shared lists in place when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(folderItems != null) {
			folderItems.clear();
		}
		if(selectedItems != null) {
			selectedItems.clear();
		}
		if(pageItems != null) {
			pageItems.clear();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					if (atTopLevel) {
						if ("fromRallarexMainActivity".equals(fromFlag)) {
							navigateTo("/hz/activity/RallarexMainActivity");
						}else if("ShowDetailsPictureActivity".equals(fromFlag)){

							if(idcardsParams != null){
								if (idcardsParams.getFoldId() > 0){
									navigateWithFolderId("/hz/activity/ShowDetailsPictureActivity", idcardsParams.getFoldId());
								}else if (idcardsParams.getGroupId() > 0){
									navigateWithId("/hz/activity/ShowDetailsPictureActivity", idcardsParams.getGroupId());
								}
							}else if(groupsParams != null){
								if (groupsParams.getFoldId() > 0){
									navigateWithFolderId("/hz/activity/ShowDetailsPictureActivity", groupsParams.getFoldId());
								}
							}
						}
						finish();
						overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
					} else {
						if(idcardList != null && idcardList.size() >= 0) {
							adapter.setGroups(groupList);
							adapter.setIdcards(null);
							adapter.setItems(null);
						}else {
							folderItems.clear();
							for (int i = 0; i < pageItems.size(); i++) {
								if (pageItems.get(i).getFoldId() > 0) {
									folderItems.add(pageItems.get(i));
								}
							}
						}
						selectedPosition = -1;
						atTopLevel = true;
						adapter.notifyDataSetChanged();
						moveView.setTextColor(Color.rgb(170, 170, 170));
					}
				}
				break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		pageItems.clear();
		selectedIdcards.clear();
		idcardsParams = (IdcardsParams)getIntent().getSerializableExtra("IdcardsParams");
		groupsParams = (GroupsParams)getIntent().getSerializableExtra("GroupsParams");
		fromFlag= getIntent().getStringExtra("fromFlag");
		account = loadAccount(this.getApplicationContext());

		// From the main screen, pageItems holds all top-level entries. The grid shows only the
		// folders, and the groups named in groupsParams are collected as selectedItems.
		if("fromRallarexMainActivity".equals(fromFlag)){
			pageItems = AppUtils.getInstance(this.getApplicationContext()).getFolderPageItems(account);
			folderItems = new ArrayList<>();
			selectedItems = new ArrayList<>();
			for(int i = 0;i<pageItems.size();i++) {
				if(pageItems.get(i).getFoldId()>0) {
					folderItems.add(pageItems.get(i));
				}
			}

			for(int i = 0;i<groupsParams.getGroups_id().size();i++){
				for(int j = 0;j<pageItems.size();j++){
					if(pageItems.get(j).getGroupId() == groupsParams.getGroups_id().get(i)){
						selectedItems.add(pageItems.get(j));
						// Only the first entry that matches each id is taken.
						break;
					}
				}
			}
			moveView.setText(getString(getStringResId("move"))+"("+selectedItems.size()+")");
			showFolderList();
		}else if("ShowDetailsPictureActivity".equals(fromFlag) && idcardsParams != null){
			folderItems = new ArrayList<>();
			selectedItems = new ArrayList<>();
			// A positive group id means the cards come from one group. pageItems stays empty, so
			// the group grid is shown below.
			if(idcardsParams.getGroupId() > 0){
				List<Idcard> idcards = GroupDaoHelper.queryGroups(0,String.valueOf(idcardsParams.getGroupId()),String.valueOf(account.getId())).get(0).getIdcards();
				for(int i = 0;i<idcardsParams.getIdcards_id().size();i++){
					for(int j = 0;j<idcards.size();j++){
						if(idcards.get(j).getId().equals(idcardsParams.getIdcards_id().get(i))){
							selectedIdcards.add(idcards.get(j));
							break;
						}
					}
				}
			}else if(idcardsParams.getFoldId() > 0){
				List<Group> groups;
				// The query depends on sortByIncrease, and selectedGroupPosition is used as an
				// index into the list it returns.
				if(!PreferenceStore.getBoolean(this,"sortByIncrease",true)){
					groups = GroupDaoHelper.queryGroups(6,String.valueOf(idcardsParams.getFoldId()),String.valueOf(account.getId()));
				}else {
					groups = GroupDaoHelper.queryGroups(5, String.valueOf(idcardsParams.getFoldId()), String.valueOf(account.getId()));
				}
				if(idcardsParams.getSelectedGroupPosition() >= 0){
					List<Idcard> idcards = groups.get(idcardsParams.getSelectedGroupPosition()).getIdcards();
					for(int i = 0;i<idcardsParams.getIdcards_id().size();i++){
						for(int j = 0;j<idcards.size();j++){
							if(idcards.get(j).getId().equals(idcardsParams.getIdcards_id().get(i))){
								selectedIdcards.add(idcards.get(j));
								break;
							}
						}
					}
				}else {
					// Without a selected group position, the folder's own groups become pageItems
					// and the chosen ones are matched from groupsId. The other folders are then
					// added as destinations.
					for (int i = 0; i < groups.size(); i++) {
						FirstPageItem firstPageItem = new FirstPageItem();
						firstPageItem.setThumbnailPath(groups.get(i).getDescription());
						firstPageItem.setName(groups.get(i).getName());
						firstPageItem.setCreateTime(groups.get(i).getRemark());
						firstPageItem.setIdcards(groups.get(i).getIdcards());
						firstPageItem.setGroupIsCheck(groups.get(i).checked);
						firstPageItem.setGroupId(groups.get(i).getId());
						pageItems.add(firstPageItem);
					}

					if(idcardsParams.getGroupsId() != null && idcardsParams.getGroupsId().size() >= 0) {
						for (int i = 0; i < idcardsParams.getGroupsId().size(); i++) {
							for (int j = 0; j < pageItems.size(); j++) {
								if (pageItems.get(j).getGroupId() == idcardsParams.getGroupsId().get(i)) {
									selectedItems.add(pageItems.get(j));
									break;
								}
							}
						}
					}
					pageItems.addAll(AppUtils.getInstance(this.getApplicationContext()).getFoldersExcluding(idcardsParams.getFoldId()));
				}
			}

			// If pageItems has entries, the folder grid is shown. If it is empty and cards are
			// selected, the group grid is shown with the groups queried for the source group. If
			// neither holds, nothing is shown.
			if(pageItems != null && pageItems.size() > 0){
				for(int i = 0;i<pageItems.size();i++) {
					if(pageItems.get(i).getFoldId()>0) {
						folderItems.add(pageItems.get(i));
					}
				}
				moveView.setText(getString(getStringResId("move"))+"("+selectedItems.size()+")");
				showFolderList();
			}else if(selectedIdcards != null && selectedIdcards.size() >0){
				groupList = GroupDaoHelper.queryGroups(7,String.valueOf(selectedIdcards.get(0).getGroupId()),String.valueOf(account.getId()));
				showGroupList();
				moveView.setText(getString(getStringResId("move"))+"("+selectedIdcards.size()+")");
			}
		}
	}

	/**
	 * Creates a top-level group, moves every selected card into it, then renumbers the source
	 * group and updates its thumbnail. selectedIdcards must not be empty.
	 */
	public void createSortedFolder(){
		long oldGroupId = selectedIdcards.get(0).getGroupId();
		Group group = new Group();
		group.setEndTime(0L);
		List<Group> groups = GroupDaoHelper.queryGroups(4, String.valueOf(account.getId()), String.valueOf(account.getId()));
		// The new group goes after the last returned group; a last sort order of 6 gives 7, and an
		// empty result gives 1.
		group.setSortOrder(groups.size() > 0 ? groups.get(groups.size()-1).getSortOrder()+1 : 1);
		group.setStartTime(account.getId());
		group.setName(getString(getStringResId("addFolder")));
		group.setRemark(AppUtils.getInstance(this).getCurrentDate());
		if (!PreferenceStore.getBoolean(this,"sortByIncrease",true)) {
			group.setDescription(selectedIdcards.get(selectedIdcards.size()-1).getThumbnailPath());
		}else {
			group.setDescription(selectedIdcards.get(0).getThumbnailPath());
		}
		GroupDaoHelper.insertGroup(group);

		// The id of the last group in this query's result is used as the new group's id.
		List<Group> list = GroupDaoHelper.queryGroups(10, String.valueOf(account.getId()), String.valueOf(account.getId()));
		if (!PreferenceStore.getBoolean(this,"sortByIncrease",true)) {
			// Both loops give the card at index k the order k+1; only the direction of the loop
			// differs. Three cards get 1, 2 and 3 either way.
			for(int i = selectedIdcards.size();i>0;i--) {
				selectedIdcards.get(i - 1).setGroupId(list.get(list.size()-1).getId());
				selectedIdcards.get(i - 1).setOrderIdcard(i);
			}
		}else {
			for(int i = 0;i<selectedIdcards.size();i++) {
				selectedIdcards.get(i).setGroupId(list.get(list.size()-1).getId());
				selectedIdcards.get(i).setOrderIdcard(i+1);
			}
		}
		IdcardDaoHelper.updateIdcards(selectedIdcards);

		// The source group's cards are renumbered 1..n and its thumbnail follows sortByIncrease.
		// If no cards remain, the thumbnail falls back to the default photo.
		List<Idcard> idcards = IdcardDaoHelper.queryIdcards(20, String.valueOf(oldGroupId));
		if(idcards.size()>0){
			for(int i = 0;i<idcards.size();i++){
				idcards.get(i).setOrderIdcard(i+1);
			}
			IdcardDaoHelper.updateIdcards(idcards);
			Group oldGroup = GroupDaoHelper.queryGroups(0,String.valueOf(oldGroupId),String.valueOf(account.getId())).get(0);
			if (!PreferenceStore.getBoolean(this,"sortByIncrease",true)) {
				oldGroup.setDescription(idcards.get(idcards.size()-1).getThumbnailPath());
			}else {
				oldGroup.setDescription(idcards.get(0).getThumbnailPath());
			}
			GroupDaoHelper.updateGroup(oldGroup);
		}else{
			Group oldGroup = GroupDaoHelper.queryGroups(0,String.valueOf(oldGroupId),String.valueOf(account.getId())).get(0);
			oldGroup.setDescription(Constants.defaultPhotoPath);
			GroupDaoHelper.updateGroup(oldGroup);
			// Clears the greenDAO session's cached entities after the source group is emptied.
			RecycleApplication.daoSession.clear();
		}
		idcards.clear();
	}
}
