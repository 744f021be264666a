/*
 * Shows the ID-card records of one group, or the groups of one folder, in a three-column grid;
 * from a folder the user can open a group to see its cards, select items, and import, recognize,
 * delete, move, share, export, email or verify them. refreshList rebuilds idcardList or groupList,
 * the FileListAdapter and the ItemDragCallback from the intent extras and the database, and the
 * click handlers then swap those lists in place. Slow work runs on ThreadPoolUtil and reports back
 * to messageHandler by message code, which drives progressDialog and reloads the lists on the main
 * thread. Imported photos are recognized through the RecogService binder, which initViews binds
 * and onDestroy releases. Selection marks live on the entities (Idcard.selected, Group.checked),
 * and collectSelected gathers them into selectedIdcards before share, export, delete or
 * verification act on them.
 */
package com.rallarex.idverification.hz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.RecycleApplication;
import com.rallarex.idverification.hz.activity.camera.CameraActivity;
import com.rallarex.idverification.hz.activity.camera.ConstantHolder;
import com.rallarex.idverification.hz.adapter.FileListAdapter;
import com.rallarex.idverification.hz.adapter.ItemDragCallback;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Folder;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.query.FolderDaoHelper;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.listener.ItemLongClickCallback;
import com.rallarex.idverification.hz.listener.OnItemClickListener;
import com.rallarex.idverification.hz.model.CameraRecogResult;
import com.rallarex.idverification.hz.model.DataParamsPosition;
import com.rallarex.idverification.hz.model.FirstPageItem;
import com.rallarex.idverification.hz.model.IdcardsParams;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.model.JsonIdVeriResult;
import com.rallarex.idverification.hz.model.JsonIdVerificationNum;
import com.rallarex.idverification.hz.model.JsonOrderPriceList;
import com.rallarex.idverification.hz.pay.PaymentProcessor;
import com.rallarex.idverification.hz.utils.ApiRepository;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.IdCardExporter;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.ModelTypeDialog;
import com.rallarex.idverification.hz.view.PercentProgressDialog;
import com.rallarex.idverification.hz.view.XRecyclerView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.rallarex.idverification.hz.view.nicedialog.DialogViewHolder;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialog;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialogFragment;
import com.rallarex.idverification.hz.view.nicedialog.ViewConvertListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

/**
 * @Comments (展示详细图片,可进行创建文件夹、移动、分享、删除、导出、身份校验操作)
 */
@Route(path = "/hz/activity/ShowDetailsPictureActivity")
public class ShowDetailsPictureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One dialog field serves import, delete, export, PDF and verification progress. Each
     * operation puts a new dialog here before it starts work, and messageHandler cases 3, 5 and 8
     * update and dismiss whichever dialog the field holds at that moment. Cases 11 and 12 only
     * dismiss it.
     */
    private PercentProgressDialog progressDialog;
    /**
     * Describes the container on screen. A getGroupId() above 0 means a single group; a
     * getFoldId() above 0 means a folder. Within a folder, getSelectedGroupPosition() of 0 or more
     * means one of its groups is open, and -1 means the folder's groups are listed.
     */
    public FirstPageItem firstPageItem = new FirstPageItem();
    private XRecyclerView recyclerView;
    /**
     * Groups of the current folder, ordered by the sortByIncrease preference. It is only filled
     * when a folder is shown, and the adapter and touchCallback hold this same list.
     */
    private List<Group> groupList;
    /**
     * Cards on screen, ordered by the sortByIncrease preference. The back handlers set it to null
     * when they return from an opened group to the folder's group list.
     */
    private List<Idcard> idcardList;
    private FileListAdapter adapter;
    private ItemDragCallback touchCallback;
    private ItemTouchHelper itemTouchHelper;
    private GridLayoutManager layoutManager;
    /**
     * Passed to adapter.setMode each time refreshList builds a new adapter. Nothing in this class
     * assigns it another value.
     */
    private int adapterMode = 0;
    private Button backButton, sortButton, moveFileButton;
    private TextView selectAllText, cancelText;        //全选键、取消键
    private LinearLayout bottomLayout;          //底部布局
    /**
     * Header and footer views for the two screen states; switchViewGroups shows one list and hides
     * the other when selection mode begins or ends.
     */
    private List<View> selectionModeViews, normalModeViews;
    /**
     * True when the adapter shows idcardList and false when it shows groupList. Clicks, selectAll
     * and cancelSelection use it to choose which list a position refers to.
     */
    private boolean showingIdcards = true;
    /**
     * Static, so the value outlives this instance. It is set to 0 before leaving for the camera or
     * photo import and to 1 before opening a card's result page.
     */
    public static int sourceFlag = 0;         //页面来源标志
    /**
     * Decides whether an item tap toggles a mark or opens the item. A long-click sets it to true;
     * cancel, back and the finished actions set it to false.
     */
    private boolean selectionMode = false;      //是否处于编辑状态
    private Account currentAccount;
    /**
     * Filled only by collectSelected, which clears it first. Share, export, delete and
     * verification tasks read this same list later on worker threads, so collectSelected has to
     * run before those tasks are started.
     */
    private List<Idcard> selectedIdcards = new ArrayList<Idcard>();  //被选中的身份证
    private ImageView shareButton, deleteButton, idVerificationButton, downloadButton, emailButton, actionButtonIcon;
    /**
     * Per-photo paths set by the import loop and read by recogAndSave, which takes them from these
     * fields and not from parameters. The loop therefore assigns all three before each
     * recogAndSave call.
     */
    private String cutSavePath, headerImagePath, idcardImagePath;       //图片裁边路径
    /**
     * Read once in initViews with "" as the default. A blank name or password sends verification,
     * share, export and email down their not-logged-in branches.
     */
    private String accountName, accountPassword;
    private IdCardExporter shareHelper = new IdCardExporter(this);
    private boolean shareStarted = false;
    private ModelTypeDialog shareDialog;
    private FloatingActionButton actionButton;
    private FloatingActionMenu actionMenu;
    /**
     * Created in the payment dialog for the single selected card. onStart hands it messageHandler
     * when a payment is still pending.
     */
    private PaymentProcessor payHelper;
    /**
     * 5 selects the WeChat call and 2 selects the Alipay call in messageHandler case 19. The
     * payment dialog sets it from whichever checkbox is ticked.
     */
    private int payType = 5;
    /**
     * Filled by fetchPriceTask on a worker thread and read by messageHandler case 19. Case 19
     * reads the price of its first entry.
     */
    private JsonOrderPriceList priceList;
    private FloatingActionButton.LayoutParams actionButtonParams;
    /**
     * Positions carried between screens in the "DataParamsPosition" extra. refreshList replaces
     * this value from the intent each time the activity starts.
     */
    private DataParamsPosition dataParamsPosition = new DataParamsPosition();

    @Override
    public void initViews() {
        // The base class has to run first; it presumably inflates getLayoutId(), and the
        // findViewById calls below depend on that layout.
        super.initViews();
        setNavBarColor(getColorResId("black"));
        accountName = PreferenceStore.getString(getApplicationContext(), "account", "");
        accountPassword = PreferenceStore.getString(getApplicationContext(), "accountPassword", "");
        // These static RecogService settings are written before binding, so the service sees them
        // when it handles recognition requests.
        RecogService.nMainID = 2;
        RecogService.isRecogByPath = true;
        // The bind is asynchronous. recogBinder stays null until onServiceConnected runs, and
        // until then recogAndSave does nothing.
        bindService(new Intent(ShowDetailsPictureActivity.this, RecogService.class), recogServiceConnection, Context.BIND_AUTO_CREATE);
        selectionModeViews = new ArrayList<View>();
        normalModeViews = new ArrayList<View>();

        recyclerView = (XRecyclerView) findViewById(getIdResId("recycle"));
        shareButton = (ImageView) findViewById(getIdResId("ItemLong_shareBtn"));
        deleteButton = (ImageView) findViewById(getIdResId("ItemLong_deleteBtn"));
        emailButton = (ImageView) findViewById(getIdResId("ItemLong_emailBtn"));
        downloadButton = (ImageView) findViewById(getIdResId("ItemLong_downLoadBtn"));
        idVerificationButton = (ImageView) findViewById(getIdResId("ItemLong_idverification"));
        backButton = (Button) findViewById(getIdResId("btn_show_details_back"));
        moveFileButton = (Button) findViewById(getIdResId("btnMoveFile_details"));
        selectAllText = (TextView) findViewById(getIdResId("selectAllText"));
        cancelText = (TextView) findViewById(getIdResId("cancelText"));
        sortButton = (Button) findViewById(getIdResId("btn_show_details_sort"));
        bottomLayout = (LinearLayout) findViewById(getIdResId("linearLayout3"));
        // The bottom action bar (share, delete, email, export, verify) is hidden until a
        // long-click enters selection mode.
        bottomLayout.setVisibility(View.GONE);
        shareButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        idVerificationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moveFileButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // initActionButton creates actionButton, so it has to run before actionButton is added to
        // normalModeViews below; otherwise a null would be stored there.
        initActionButton();
        // Views shown only in selection mode: select-all, cancel, the bottom bar and the move
        // button.
        selectionModeViews.add(selectAllText);
        selectionModeViews.add(cancelText);
        selectionModeViews.add(bottomLayout);
        selectionModeViews.add(moveFileButton);

        // Views shown only in normal mode: back, sort and the floating action button.
        normalModeViews.add(backButton);
        normalModeViews.add(sortButton);
        normalModeViews.add(actionButton);
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_show_details");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt on every start, so changes made by other screens appear here.
        // onStart runs before onResume, so the adapter exists when onResume calls cancelSelection.
        refreshList();
        // If a payment flow set the pending flag and a payment helper exists, the result is
        // checked again and reported through messageHandler.
        if (Constants.checkPayPending && null != payHelper)
            payHelper.verifyWithHandler(messageHandler);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Result of the photo picker. The picked items come from the static
        // SystemPhotosActivity.selectedPhotos list, and messageHandler case 8 clears that list
        // once the import reaches 100 percent.
        if (requestCode == Constants.importPhotosRequestCode && resultCode == Activity.RESULT_OK) {
            final List<Idcard> photos = SystemPhotosActivity.selectedPhotos;
            if (photos.size() > 0) {
                Runnable saveTask = new Runnable() {
                    @Override
                    public void run() {
                        // Works out the target group. If idcardList is set (cards on screen), it
                        // reloads the group of the first card, or the group from firstPageItem's
                        // group id or its selected position. Otherwise, in folder view, it
                        // prepares a new unsaved group.
                        Group group = new Group();
                        if (null != idcardList && idcardList.size() >= 0) {
                            if (idcardList.size() > 0)
                                group = GroupDaoHelper.queryGroups(0, String.valueOf(idcardList.get(0).getGroupId()), String.valueOf(currentAccount.getId())).get(0);
                            else {
                                if (firstPageItem.getGroupId() > 0)
                                    group = GroupDaoHelper.queryGroups(0, String.valueOf(firstPageItem.getGroupId()), String.valueOf(currentAccount.getId())).get(0);
                                else
                                    group = GroupDaoHelper.queryGroups(0, String.valueOf(groupList.get(firstPageItem.getSelectedGroupPosition()).getId()), String.valueOf(currentAccount.getId())).get(0);
                            }
                        } else if (null != groupList && groupList.size() >= 0) {
                            // The new group's sortOrder goes one past the end of the current
                            // order. Ascending with sortOrders 1, 2, 3 reads the last group and
                            // gives 4; descending reads the first group; an empty folder gives 1.
                            if (groupList.size() > 0) {
                                if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                                    group.setSortOrder(groupList.get(0).getSortOrder() + 1);
                                else
                                    group.setSortOrder(groupList.get(groupList.size() - 1).getSortOrder() + 1);
                            } else
                                group.setSortOrder(1);
                            // endTime stores the folder id and startTime the account id.
                            // deleteSelected later reads getEndTime() above 0 to decide whether
                            // remaining folder groups must be renumbered.
                            group.setEndTime(firstPageItem.getFoldId());
                            group.setStartTime(currentAccount.getId());
                            group.setName(getString(getStringResId("addFolder")));
                            group.setRemark(AppUtils.getInstance(ShowDetailsPictureActivity.this).getCurrentDate());
                        }
                        // The group's existing cards fix where new order numbers start. For
                        // example, with 3 cards already in the group, two imports get orders 4 and
                        // 5.
                        List<Idcard> list = IdcardDaoHelper.queryIdcards(20, String.valueOf(group.getId()));
                        for (int i = 0; i < photos.size(); i++) {
                            // The timestamp plus Math.random() keeps file names distinct when
                            // several photos are processed within the same time string.
                            cutSavePath = Constants.appFilesDir + "/" + "WintoneIdcard_" + ApiUtils.getInstance(ShowDetailsPictureActivity.this).getCurrentTimeString() + "_" + Math.random() + ".jpg";
                            headerImagePath = Constants.appFilesDir + "/" + "HeaderIdcard_" + ApiUtils.getInstance(ShowDetailsPictureActivity.this).getCurrentTimeString() + "_" + Math.random() + ".jpg";
                            idcardImagePath = photos.get(i).getThumbnailPath();
                            // Group bookkeeping happens once, on the first photo. A new group is
                            // inserted with this crop as its cover, which gives it the id used by
                            // the lines below.
                            if (i == 0) {
                                if ((null != groupList && groupList.size() >= 0) && firstPageItem.getSelectedGroupPosition() < 0) {
                                    group.setDescription(cutSavePath);
                                    GroupDaoHelper.insertGroup(group);
                                } else if (null != idcardList && idcardList.size() >= 0) {
                                    // For an existing group, descending order always makes the
                                    // newest import the cover. Ascending order sets the cover only
                                    // when the group had no cards yet.
                                    if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                                        group.setDescription(cutSavePath);
                                    else if (group.getIdcards().size() <= 0)
                                        group.setDescription(cutSavePath);
                                    GroupDaoHelper.updateGroup(group);
                                }
                            }
                            // The group id is read after insertGroup, so new groups pass their
                            // generated id to the cards.
                            photos.get(i).setGroupId(group.getId());
                            if (null != list && list.size() > 0)
                                recogAndSave(photos.get(i), list.size() + i + 1);
                            else
                                recogAndSave(photos.get(i), i + 1);
                            // Code 8 carries done and total counts. For example, 2 of 4 shows 50
                            // percent, and at 4 of 4 the handler reloads the list and dismisses
                            // the dialog. This message is sent even when recognition stored
                            // nothing for the photo.
                            Message message = new Message();
                            message.arg1 = i + 1;
                            message.arg2 = photos.size();
                            message.what = 8;
                            messageHandler.sendMessage(message);
                        }
                    }
                };
                // The dialog is created before the task is queued, so the first progress message
                // already finds it in progressDialog.
                progressDialog = new PercentProgressDialog(this, getString(getStringResId("distinguish")));
                progressDialog.show();
                ThreadPoolUtil.getInstance().execute(saveTask);
            }
        } else if (requestCode == Constants.importFaceRequestCode && resultCode == Activity.RESULT_OK) {
            if (SystemPhotosActivity.selectedPhotos.size() > 0) {
                Runnable saveTask = new Runnable() {
                    @Override
                    public void run() {
                        Group group = new Group();
                        if (null != idcardList && idcardList.size() >= 0) {
                            if (idcardList.size() > 0)
                                group = GroupDaoHelper.queryGroups(0, String.valueOf(idcardList.get(0).getGroupId()), String.valueOf(currentAccount.getId())).get(0);
                            else {
                                if (firstPageItem.getGroupId() > 0)
                                    group = GroupDaoHelper.queryGroups(0, String.valueOf(firstPageItem.getGroupId()), String.valueOf(currentAccount.getId())).get(0);
                                else
                                    group = GroupDaoHelper.queryGroups(0, String.valueOf(groupList.get(firstPageItem.getSelectedGroupPosition()).getId()), String.valueOf(currentAccount.getId())).get(0);
                            }
                        } else if (null != groupList && groupList.size() >= 0) {
                            if (groupList.size() > 0) {
                                if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                                    group.setSortOrder(groupList.get(0).getSortOrder() + 1);
                                else
                                    group.setSortOrder(groupList.get(groupList.size() - 1).getSortOrder() + 1);
                            } else
                                group.setSortOrder(1);
                            group.setEndTime(firstPageItem.getFoldId());
                            group.setStartTime(currentAccount.getId());
                            group.setName(getString(getStringResId("addFolder")));
                            group.setRemark(AppUtils.getInstance(ShowDetailsPictureActivity.this).getCurrentDate());
                        }
                        List<Idcard> list = IdcardDaoHelper.queryIdcards(20, String.valueOf(group.getId()));
                        for (int i = 0; i < SystemPhotosActivity.selectedPhotos.size(); i++) {
                            // The loop index is part of the name, together with the time string
                            // and Math.random(), so every copy gets its own file.
                            headerImagePath = Constants.appFilesDir + "/" + "HeaderIdcard_" + ApiUtils.getInstance(ShowDetailsPictureActivity.this).getCurrentTimeString() + "_" + i + "_" + Math.random() + ".jpg";
                            idcardImagePath = SystemPhotosActivity.selectedPhotos.get(i).getThumbnailPath();
                            AppUtils.getInstance(ShowDetailsPictureActivity.this).copyFile(idcardImagePath, headerImagePath);
                            if (i == 0) {
                                if ((null != groupList && groupList.size() >= 0) && firstPageItem.getSelectedGroupPosition() < 0) {
                                    // The copied face image becomes the group cover under the same
                                    // rules as the photo import above.
                                    group.setDescription(headerImagePath);
                                    GroupDaoHelper.insertGroup(group);
                                } else if (null != idcardList && idcardList.size() >= 0) {
                                    if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                                        group.setDescription(headerImagePath);
                                    else if (group.getIdcards().size() <= 0)
                                        group.setDescription(headerImagePath);
                                    GroupDaoHelper.updateGroup(group);
                                }
                            }
                            // All text fields are set to empty strings rather than left unset, and
                            // the name is the same default string the photo import uses for
                            // unnamed cards.
                            Idcard idCardEntity = new Idcard();
                            idCardEntity.setThumbnailPath(headerImagePath);
                            idCardEntity.setOriginalHeadFace("");
                            idCardEntity.setOriginalHeader(headerImagePath);
                            idCardEntity.setOriginalNationalFace("");
                            idCardEntity.setName(getString(getStringResId("addFolder")));
                            idCardEntity.setPersonName("");
                            idCardEntity.setPersonSex("");
                            idCardEntity.setPersonEthnicity("");
                            idCardEntity.setPersonBirth("");
                            idCardEntity.setPersonAddress("");
                            idCardEntity.setPersonNumber("");
                            idCardEntity.setIssuingAuthority("");
                            idCardEntity.setLimitsTime("");
                            idCardEntity.setCreateTime(AppUtils.getInstance(ShowDetailsPictureActivity.this).getCurrentDate());
                            // Order numbers continue after the group's existing cards, as in the
                            // photo import above.
                            if (null != list && list.size() > 0)
                                idCardEntity.setOrderIdcard(list.size() + i + 1);
                            else
                                idCardEntity.setOrderIdcard(i + 1);
                            idCardEntity.setGroupId(group.getId());
                            IdcardDaoHelper.insertIdcard(idCardEntity);
                            // Uses the same code 8 progress path as the photo import, so the
                            // handler clears the static selection and reloads at 100 percent.
                            Message message = new Message();
                            message.arg1 = i + 1;
                            message.arg2 = SystemPhotosActivity.selectedPhotos.size();
                            message.what = 8;
                            messageHandler.sendMessage(message);
                        }
                    }
                };
                progressDialog = new PercentProgressDialog(this, getString(getStringResId("distinguish")));
                progressDialog.show();
                ThreadPoolUtil.getInstance().execute(saveTask);
            }
        }
    }

    /**
     * Passes the mode to the adapter together with the item count: 1 when entering selection
     * display, 0 when leaving it.
     */
    private void setBottomBarState(int length, int state) {
        adapter.setModeAndRefresh(state, length);
    }

    //切换视图组

    private void switchViewGroups(List<View> shownViews, List<View> hiddenViews) {
        // Rotation calls are started for both groups with angle ranges -90→0 and 0→90 and 500 as
        // the last argument. Visibility is switched right after, without waiting for them to
        // finish.
        rotateViews(shownViews, -90, 0, 500);
        rotateViews(hiddenViews, 0, 90, 500);
        for (int i = 0; i < shownViews.size(); i++) {
            shownViews.get(i).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < hiddenViews.size(); i++) {
            hiddenViews.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * @Title shareSelected
     * @Description 分享所选项
     * @param isPDF
     * @param isQQ
     * @param exportType
     */

    private void shareSelected(boolean isPDF, boolean isQQ, final int exportType) {
        // Called from a worker thread in showShareDialog, so every toast goes through
        // runOnUiThread. It expects collectSelected to have filled selectedIdcards already.
        shareStarted = true;
        List<Group> checkedGroups = new ArrayList<Group>();
        if (null != groupList && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++)
                if (groupList.get(i).checked == true)
                    checkedGroups.add(groupList.get(i));
        }
        // Checked groups that hold no cards give a noshareContent toast; nothing selected at all
        // gives please_select. Only actual cards lead to a share.
        if (!(selectedIdcards.size() > 0) && checkedGroups.size() > 0)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShowDetailsPictureActivity.this, getString(getStringResId("noshareContent")), Toast.LENGTH_LONG).show();
                }
            });
        else if (!(checkedGroups.size() > 0) && !(selectedIdcards.size() > 0))
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShowDetailsPictureActivity.this, getString(getStringResId("please_select")), Toast.LENGTH_LONG).show();
                }
            });
        else if (selectedIdcards.size() > 0) {
            // Code 25 opens the "Generating_pdf" progress dialog on the main thread before the
            // exporter starts, and the exporter then receives messageHandler for its progress.
            messageHandler.sendEmptyMessage(25);
            if (isPDF)
                shareHelper.shareViaApp(selectedIdcards, isQQ, exportType, messageHandler);
            else
                shareHelper.shareViaApp(selectedIdcards, isQQ, exportType, messageHandler);
        }
        // Called on the main thread from the export dialog. It gathers the selection itself and
        // applies the same rules as sharing: groups with no cards give noGroupContent, and nothing
        // selected gives please_select.
        checkedGroups.clear();
    }

    /**
     * @Title exportSelected
     * @Description 导出选中项
     * @param flags
     */

    private void exportSelected(final int[] flags) {
        collectSelected();
        List<Group> checkedGroups = new ArrayList<Group>();
        if (null != groupList && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++)
                if (groupList.get(i).checked == true)
                    checkedGroups.add(groupList.get(i));
        }
        if (!(selectedIdcards.size() > 0) && checkedGroups.size() > 0)
            Toast.makeText(this, getStringResId("noGroupContent"), Toast.LENGTH_LONG).show();
        else if (!(checkedGroups.size() > 0) && !(selectedIdcards.size() > 0))
            Toast.makeText(this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
        else if (selectedIdcards.size() > 0) {
            // Export runs on the pool. The dialog is shown first, and exportRecords gets the card
            // count and messageHandler to report progress into it.
            progressDialog = new PercentProgressDialog(this, getString(ResourceHelper.getInstance(this).getStringResId("export")));
            progressDialog.show();
            Runnable exportTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // flags has three 0/1 slots filled by the export dialog: picture, XML and
                        // Excel, in that order. Exceptions are only printed, so a failed export
                        // leaves the dialog to whatever messages were already sent.
                        shareHelper.exportRecords(selectedIdcards, messageHandler, selectedIdcards.size(), flags);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ThreadPoolUtil.getInstance().execute(exportTask);
        }
        checkedGroups.clear();
    }

    /**
     * @Title selectAll
     * @Description 全选
     */

    private void selectAll() {
        if (null != adapter) {
            if (showingIdcards) {
                for (int i = 0; i < idcardList.size(); i++) {
                    idcardList.get(i).selected = true;
                }
                adapter.notifyItemRangeChanged(0, idcardList.size());
            } else {
                for (int i = 0; i < groupList.size(); i++) {
                    groupList.get(i).checked = true;
                }
                adapter.notifyItemRangeChanged(0, groupList.size());
            }
        }
    }

    /**
     * @Title cancelSelection
     * @Description 取消选择
     */

    private void cancelSelection() {
        if (null != adapter) {
            if (actionMenu.isOpen())
                actionMenu.close(true);
            if (showingIdcards) {
                for (int i = 0; i < idcardList.size(); i++) {
                    idcardList.get(i).selected = false;
                }
                setBottomBarState(idcardList.size(), 0);
            } else {
                for (int i = 0; i < groupList.size(); i++) {
                    groupList.get(i).checked = false;
                }
                setBottomBarState(groupList.size(), 0);
            }
            switchViewGroups(normalModeViews, selectionModeViews);
        }
    }

    /**
     * @Title deleteSelected
     * @Description 删除选中项
     */

    private void deleteSelected() {
        // The dialog is only shown when cards are selected. Deleting checked groups alone sends no
        // code 3 messages, and code 7 reloads the list without touching a dialog.
        if (selectedIdcards.size() > 0) {
            progressDialog = new PercentProgressDialog(this, getString(getStringResId("deleteing")));
            progressDialog.show();
        }
        // Each selected card's three image files are deleted when the path is not empty and the
        // file exists. The media scanner is told about each deleted path so galleries drop it.
        Runnable deleteTask = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < selectedIdcards.size(); i++) {
                    String faceImagePath = selectedIdcards.get(i).getOriginalHeader();
                    String frontImagePath = selectedIdcards.get(i).getOriginalHeadFace();
                    String backImagePath = selectedIdcards.get(i).getOriginalNationalFace();
                    File faceFile = new File(faceImagePath);
                    if (!(null == faceImagePath || "".equals(faceImagePath)) && faceFile.isFile() && faceFile.exists()) {
                        faceFile.delete();
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + faceImagePath)));
                    }
                    File frontFile = new File(frontImagePath);
                    if (!(null == frontImagePath || "".equals(frontImagePath)) && frontFile.isFile() && frontFile.exists()) {
                        frontFile.delete();
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + frontImagePath)));
                    }
                    File backFile = new File(backImagePath);
                    if (!(null == backImagePath || "".equals(backImagePath)) && backFile.isFile() && backFile.exists()) {
                        backFile.delete();
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + backImagePath)));
                    }

                    // The group is loaded before the card is deleted, so the group record and its
                    // cover path are still available below.
                    Group group = GroupDaoHelper.queryGroups(0, String.valueOf(selectedIdcards.get(i).getGroupId()), String.valueOf(currentAccount.getId())).get(0);
                    IdcardDaoHelper.deleteIdcard(selectedIdcards.get(i).getId());
                    // The remaining cards are renumbered 1..n. For example, deleting order 2 of 1,
                    // 2, 3 leaves orders 1 and 2.
                    List<Idcard> list = IdcardDaoHelper.queryIdcards(20, String.valueOf(selectedIdcards.get(i).getGroupId()));
                    for (int j = 0; j < list.size(); j++) {
                        list.get(j).setOrderIdcard(j + 1);
                    }
                    IdcardDaoHelper.updateIdcards(list);

                    // If the deleted card was the group cover, the new cover comes from the
                    // renumbered list: its last card when sortByIncrease is false, its first card
                    // otherwise, and Constants.noPictureUri when the group is now empty.
                    if (null != group && group.getDescription().equals(selectedIdcards.get(i).getThumbnailPath())) {
                        if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true) && list.size() > 0)
                            group.setDescription(list.get(list.size() - 1).getThumbnailPath());
                        else if (list.size() > 0)
                            group.setDescription(list.get(0).getThumbnailPath());
                        else
                            group.setDescription(Constants.noPictureUri);
                        GroupDaoHelper.updateGroup(group);
                    }
                    // Code 3 reports progress per card and dismisses the dialog after the last
                    // one.
                    Message message = new Message();
                    message.arg1 = i + 1;
                    message.arg2 = selectedIdcards.size();
                    message.what = 3;
                    messageHandler.sendMessage(message);
                }
                // Checked groups are only deleted in folder view (no group opened). When a deleted
                // group belongs to a folder (endTime above 0), the folder's remaining groups get
                // sortOrder 1..n again.
                if ((null != groupList && groupList.size() > 0) && firstPageItem.getSelectedGroupPosition() < 0) {
                    for (int i = 0; i < groupList.size(); i++) {
                        if (groupList.get(i).checked) {
                            if (groupList.get(i).getEndTime() > 0) {
                                GroupDaoHelper.deleteGroup(groupList.get(i).getId());
                                List<Group> folderGroups = GroupDaoHelper.queryGroups(5, String.valueOf(groupList.get(i).getEndTime()), String.valueOf(currentAccount.getId()));
                                for (int k = 0; k < folderGroups.size(); k++) {
                                    folderGroups.get(k).setSortOrder(k + 1);
                                }
                                GroupDaoHelper.updateGroups(folderGroups);
                            } else
                                GroupDaoHelper.deleteGroup(groupList.get(i).getId());
                        }
                    }
                }
                // Code 7 reloads whichever list is on screen from the database on the main thread.
                messageHandler.sendEmptyMessage(7);
            }
        };
        ThreadPoolUtil.getInstance().execute(deleteTask);
    }

    /**
     * Picks query 21 when sortByIncrease is false and query 20 otherwise. The other list loads in
     * this class use the same rule inline.
     */
    public List<Idcard> loadIdcards(long groupId) {
        List<Idcard> idCardsList = null;
        if (!PreferenceStore.getBoolean(this, "sortByIncrease", true)) {
            idCardsList = IdcardDaoHelper.queryIdcards(21, String.valueOf(groupId));
        } else {
            idCardsList = IdcardDaoHelper.queryIdcards(20, String.valueOf(groupId));
        }
        return idCardsList;
    }

    /**
     * Builds the floating add button in the bottom-right corner and three sub-buttons (camera,
     * photo import, face import). They fan out over the 180–270 degree arc with the dimension
     * "red_action_menu_radius".
     */
    public void initActionButton() {
        int actionButtonSize = getResources().getDimensionPixelSize(getDimenResId("red_action_button_size"));
        int actionButtonMargin = getResources().getDimensionPixelOffset(getDimenResId("action_button_margin"));
        int actionButtonContentSize = getResources().getDimensionPixelSize(getDimenResId("red_action_button_content_size"));
        int actionButtonContentMargin = getResources().getDimensionPixelSize(getDimenResId("red_action_button_content_margin"));
        int actionMenuRadius = getResources().getDimensionPixelSize(getDimenResId("red_action_menu_radius"));
        int blueSubActionButtonSize = getResources().getDimensionPixelSize(getDimenResId("blue_sub_action_button_size1"));
        int blueSubActionButtonContentMargin = getResources().getDimensionPixelSize(getDimenResId("blue_sub_action_button_content_margin"));
        actionButtonIcon = new ImageView(this);
        actionButtonIcon.setImageDrawable(getResources().getDrawable(getMipmapResId("ic_action_new_light")));
        actionButtonParams = new FloatingActionButton.LayoutParams(actionButtonSize, actionButtonSize);
        actionButtonParams.setMargins(actionButtonMargin, actionButtonMargin, actionButtonMargin, actionButtonMargin);
        actionButtonIcon.setLayoutParams(actionButtonParams);
        FloatingActionButton.LayoutParams actionButtonContentParams = new FloatingActionButton.LayoutParams(actionButtonContentSize, actionButtonContentSize);
        actionButtonContentParams.setMargins(actionButtonContentMargin, actionButtonContentMargin, actionButtonContentMargin, actionButtonContentMargin);

        actionButton = new FloatingActionButton.Builder(this).setContentView(actionButtonIcon, actionButtonContentParams).setBackgroundDrawable(getDrawableId("button_action_red_selector")).setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT).setLayoutParams(actionButtonParams).build();

        SubActionButton.Builder subActionButtonBuilder = new SubActionButton.Builder(this);
        subActionButtonBuilder.setBackgroundDrawable(getResources().getDrawable(getDrawableId("button_action_white_selector")));
        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(blueSubActionButtonContentMargin, blueSubActionButtonContentMargin, blueSubActionButtonContentMargin, blueSubActionButtonContentMargin);
        subActionButtonBuilder.setLayoutParams(blueContentParams);

        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(blueSubActionButtonSize, blueSubActionButtonSize);
        subActionButtonBuilder.setLayoutParams(blueParams);

        ImageView cameraIcon = new ImageView(this);
        ImageView pictureIcon = new ImageView(this);
        ImageView faceIcon = new ImageView(this);

        cameraIcon.setImageResource(getMipmapResId("ic_action_camera_light"));
        pictureIcon.setImageResource(getMipmapResId("ic_action_picture_light"));
        faceIcon.setImageResource(getMipmapResId("ic_action_video_light"));

        actionMenu = new FloatingActionMenu.Builder(this).addSubActionView(subActionButtonBuilder.setContentView(cameraIcon, blueContentParams).build()).addSubActionView(subActionButtonBuilder.setContentView(pictureIcon, blueContentParams).build()).addSubActionView(subActionButtonBuilder.setContentView(faceIcon, blueContentParams).build()).setRadius(actionMenuRadius).setStartAngle(180).setEndAngle(270).attachTo(actionButton).build();

        // If the button moves while the menu is open, the sub-buttons are placed again so they
        // follow it.
        actionButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (actionMenu.isOpen()) {
                    actionMenu.updateItemPositions();
                }
            }
        });

        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera route takes dataParamsPosition so the camera screen can return to the
                // same folder, group and card. This activity finishes and is rebuilt from those
                // extras later.
                sourceFlag = 0;
                navigateWithFlagAndPosition("/hz/activity/CameraActivity", "ShowDetailsPictureActivity",
                        dataParamsPosition);
                finish();
                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            }
        });

        pictureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceFlag = 0;
                // Uses importPhotosRequestCode, so the result goes to the recognizing branch of
                // onActivityResult.
                navigateForResult("/hz/activity/SystemPhotosActivity",
                        Constants.importPhotosRequestCode, "ShowDetailsPictureActivity", "");
            }
        });
        faceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sourceFlag = 0;
                // The "import_face" argument together with importFaceRequestCode routes the result
                // to the copy-only face branch of onActivityResult.
                navigateForResult("/hz/activity/SystemPhotosActivity",
                        Constants.importFaceRequestCode, "ShowDetailsPictureActivity", "import_face");
            }
        });
    }

    public void refreshList() {
        // Resolves what to show from the intent. A "DataParamsPosition" with a page position uses
        // the folder page items; otherwise "showIdcardParentId" or "foldersId" names a group or
        // folder directly.
        currentAccount = MoveFileActivity.loadAccount(getApplicationContext());
        dataParamsPosition = (DataParamsPosition) getIntent().getSerializableExtra("DataParamsPosition");
        long showIdcardParentId = getIntent().getLongExtra("showIdcardParentId", -1);
        long foldersId = getIntent().getLongExtra("foldersId", -1);
        // With no position object, a new one is made whose page index is looked up from the given
        // ids. An object whose page position is -1 is kept as it is, and firstPageItem is filled
        // from the database either way.
        if (dataParamsPosition == null || dataParamsPosition.getFirstPageItemPosition() == -1) {
            if (dataParamsPosition == null) {
                dataParamsPosition = new DataParamsPosition();
                dataParamsPosition.setFirstPageItemPosition(AppUtils.getInstance(getApplicationContext()).indexOfFile(currentAccount, showIdcardParentId, foldersId));
            }
            if (showIdcardParentId > 0) {
                Group group = GroupDaoHelper.queryGroups(0, String.valueOf(showIdcardParentId), String.valueOf(currentAccount.getId())).get(0);
                firstPageItem.setThumbnailPath(group.getDescription());
                firstPageItem.setName(group.getName());
                firstPageItem.setCreateTime(group.getRemark());
                firstPageItem.setIdcards(group.getIdcards());
                firstPageItem.setGroupIsCheck(group.checked);
                firstPageItem.setGroupId(group.getId());
            } else if (foldersId > 0) {
                Folder folder = FolderDaoHelper.findFolders(String.valueOf(currentAccount.getId()), String.valueOf(foldersId)).get(0);
                firstPageItem.setFoldId(folder.getId());
                firstPageItem.setGroups(folder.getGroups());
                firstPageItem.setThumbnailPath(Constants.folderBackgroundUri);
                firstPageItem.setName(folder.getName());
                firstPageItem.setCreateTime(folder.getRemark());
                firstPageItem.setGroupIsCheck(folder.checked);
            }
        } else {
            // With a known page position, firstPageItem comes from the account's page items at
            // that index, and the group opened earlier is restored from selectedGroupPosition.
            firstPageItem = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount).get(dataParamsPosition.getFirstPageItemPosition());
            firstPageItem.setSelectedGroupPosition(dataParamsPosition.getSelectedGroupPosition());
        }
        // A single group lists its cards. A folder lists its groups, or the cards of one group
        // when a group position is stored. The adapter and ItemDragCallback always receive the
        // same list objects, so a drag reorders what the adapter shows.
        if (firstPageItem.getGroupId() > 0) {
            showingIdcards = true;
            if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                idcardList = IdcardDaoHelper.queryIdcards(21, String.valueOf(firstPageItem.getGroupId()));
            else
                idcardList = IdcardDaoHelper.queryIdcards(20, String.valueOf(firstPageItem.getGroupId()));
            adapter = new FileListAdapter(idcardList, null, ShowDetailsPictureActivity.this);
            touchCallback = new ItemDragCallback(adapter, idcardList, null);
        } else if (firstPageItem.getFoldId() > 0) {
            if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                groupList = GroupDaoHelper.queryGroups(6, String.valueOf(firstPageItem.getFoldId()), String.valueOf(currentAccount.getId()));
            else
                groupList = GroupDaoHelper.queryGroups(5, String.valueOf(firstPageItem.getFoldId()), String.valueOf(currentAccount.getId()));
            if (firstPageItem.getSelectedGroupPosition() >= 0) {
                if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                    idcardList = IdcardDaoHelper.queryIdcards(21, String.valueOf(groupList.get(firstPageItem.getSelectedGroupPosition()).getId()));
                else
                    idcardList = IdcardDaoHelper.queryIdcards(20, String.valueOf(groupList.get(firstPageItem.getSelectedGroupPosition()).getId()));
                adapter = new FileListAdapter(idcardList, null, ShowDetailsPictureActivity.this);
                touchCallback = new ItemDragCallback(adapter, idcardList, null);
                showingIdcards = true;
            } else {
                adapter = new FileListAdapter(null, groupList, ShowDetailsPictureActivity.this);
                touchCallback = new ItemDragCallback(adapter, null, groupList);
                showingIdcards = false;
            }

        }
        // A new adapter, ItemTouchHelper and three-column vertical grid are built and attached on
        // every refresh. The listeners below are therefore registered again on each new adapter.
        adapter.setMode(adapterMode);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        layoutManager = new GridLayoutManager(ShowDetailsPictureActivity.this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 列表item单击事件监听
        adapter.setItemClickListener(new OnItemClickListener() {

            // In selection mode a tap toggles the mark of the item at that position in the visible
            // list and redraws only that item.
            @Override
            public void onItemClick(View view, int position) {
                if (selectionMode) {
                    if (showingIdcards) {
                        idcardList.get(position).selected = !idcardList.get(position).selected;
                    } else {
                        groupList.get(position).checked = !groupList.get(position).checked;
                    }
                    adapter.notifyItemChanged(position);
                } else {
                    if (showingIdcards) {
                        // Opening a card packs its fields into arrays for the result page. Index 0
                        // is left empty: the header arrays use indexes 1–6 (name, sex, ethnicity,
                        // birth, address, number), and the national-side arrays use 1–2 (issuing
                        // authority, validity).
                        sourceFlag = 1;
                        firstPageItem.setSelectedIdcardPosition(position);
                        dataParamsPosition.setSelectedIdcardPosition(position);
                        String[] headerFieldNames = new String[7];
                        String[] headerValues = new String[7];
                        headerFieldNames[1] = getString(getStringResId("peopleName"));
                        headerFieldNames[2] = getString(getStringResId("peopleSex"));
                        headerFieldNames[3] = getString(getStringResId("national"));
                        headerFieldNames[4] = getString(getStringResId("birth"));
                        headerFieldNames[5] = getString(getStringResId("address"));
                        headerFieldNames[6] = getString(getStringResId("peopleNumber"));
                        headerValues[1] = idcardList.get(position).getPersonName();
                        headerValues[2] = idcardList.get(position).getPersonSex();
                        headerValues[3] = idcardList.get(position).getPersonEthnicity();
                        headerValues[4] = idcardList.get(position).getPersonBirth();
                        headerValues[5] = idcardList.get(position).getPersonAddress();
                        headerValues[6] = idcardList.get(position).getPersonNumber();
                        String[] nationalFieldNames = new String[3];
                        String[] nationalValues = new String[3];
                        nationalFieldNames[1] = getString(getStringResId("issuing_organization"));
                        nationalFieldNames[2] = getString(getStringResId("expiration_date"));
                        nationalValues[1] = idcardList.get(position).getIssuingAuthority();
                        nationalValues[2] = idcardList.get(position).getLimitsTime();
                        CameraRecogResult cameraRecogResult = new CameraRecogResult();
                        cameraRecogResult.setFacepicPath(idcardList.get(position).getOriginalHeader());
                        cameraRecogResult.setIdcardNationalPath(idcardList.get(position).getOriginalNationalFace());
                        cameraRecogResult.setIdcardHeaderPath(idcardList.get(position).getOriginalHeadFace());
                        cameraRecogResult.setIdcardNationalGetRecogResult(nationalValues);
                        cameraRecogResult.setIdcardNationalGetFieldName(nationalFieldNames);
                        cameraRecogResult.setIdcardHeaderGetFieldName(headerFieldNames);
                        cameraRecogResult.setIdcardHeaderGetRecogResult(headerValues);
                        cameraRecogResult.setIdVerificationResult(idcardList.get(position).getIdVerificationContent());
                        cameraRecogResult.setCheckSuccess(idcardList.get(position).isVerified());

                        navigateWithCameraResultPosition("/hz/activity/ResultShowActivity", cameraRecogResult,
                                "ShowDetailsPictureActivity", dataParamsPosition);

                        // This activity finishes after starting the result page, and
                        // dataParamsPosition, which now includes the card position, is how that
                        // page returns here.
                        finish();
                        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                    } else {
                        // A tapped group is opened in place, with no new screen. Its cards replace
                        // the groups in both the adapter and the drag callback, and the position
                        // is recorded so refreshList can restore this view later.
                        showingIdcards = true;
                        if (firstPageItem.getSelectedGroupPosition() < 0) {
                            firstPageItem.setSelectedGroupPosition(position);
                            dataParamsPosition.setSelectedGroupPosition(position);
                            idcardList = loadIdcards(groupList.get(position).getId());
                        } else {
                            idcardList = loadIdcards(groupList.get(firstPageItem.getSelectedGroupPosition()).getId());
                            firstPageItem.setSelectedIdcardPosition(position);
                            dataParamsPosition.setSelectedIdcardPosition(position);
                        }
                        adapter.setIdcards(idcardList);
                        adapter.setGroups(null);
                        touchCallback.setIdcards(idcardList);
                        touchCallback.setGroups(null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        adapter.setItemLongClickListener(new ItemLongClickCallback() {
            @Override
            public void onItemLongClick(View view, int position) {
                // The first long-click enters selection mode, marks the pressed item, switches the
                // adapter to mode 1 and swaps the header views. Later long-clicks do nothing until
                // selection mode ends.
                if (!selectionMode) {
                    selectionMode = true;
                    if (showingIdcards) {
                        idcardList.get(position).selected = !idcardList.get(position).selected;
                        setBottomBarState(idcardList.size(), 1);
                    } else {
                        groupList.get(position).checked = !groupList.get(position).checked;
                        setBottomBarState(groupList.size(), 1);
                    }
                    switchViewGroups(selectionModeViews, normalModeViews);
                }
            }
        });
    }

    /**
     * Synchronized so recognitions run one at a time. It reads the input, head and crop paths from
     * the fields that the import loop sets just before calling it. Without a connected binder it
     * returns without storing a record.
     */
    public synchronized void recogAndSave(Idcard idCardEntity, long orderIdcard) {
        RecogParameterMessage recogParameterMessage;
        if (null != recogBinder) {
            recogParameterMessage = new RecogParameterMessage();
            recogParameterMessage.nTypeLoadImageToMemory = 0;
            // Recognition is configured to load the image from lpFileName and classify it
            // automatically. With isSaveCut it writes the cropped card to cutSavePath and the head
            // crop to lpHeadFileName.
            recogParameterMessage.nMainID = PreferenceStore.getInt(getApplicationContext(), "", 2);
            recogParameterMessage.nSubID[0] = PreferenceStore.getInt(getApplicationContext(), "", 0);
            recogParameterMessage.GetSubID = true;
            recogParameterMessage.GetVersionInfo = true;
            recogParameterMessage.logo = "";
            recogParameterMessage.userdata = "";
            recogParameterMessage.sn = "";
            recogParameterMessage.authfile = "";
            recogParameterMessage.isCut = true;
            recogParameterMessage.triggertype = 0;
            recogParameterMessage.devcode = ConstantHolder.defaultValue;
            recogParameterMessage.nProcessType = 7;
            recogParameterMessage.nSetType = 1;
            recogParameterMessage.lpFileName = idcardImagePath;
            recogParameterMessage.lpHeadFileName = headerImagePath;
            recogParameterMessage.isSaveCut = true;
            recogParameterMessage.cutSavePath = cutSavePath;
            recogParameterMessage.isAutoClassify = true;
            recogParameterMessage.isOnlyClassIDCard = true;
            try {
                ResultMessage resultMessage = recogBinder.getRecogResult(recogParameterMessage);
                // Success needs authority, engine initialization and image loading to return 0 and
                // the recognition result to be above 0. Otherwise the branches below only build
                // messages, except for -6.
                if ((resultMessage.ReturnAuthority == 0) && (resultMessage.ReturnInitIDCard == 0) && (resultMessage.ReturnLoadImageToMemory == 0) && (resultMessage.ReturnRecogIDCard > 0)) { // success

                    String[] fieldsResult = resultMessage.GetRecogResult;
                    // A result of 2 stores the person fields from GetRecogResult indexes 1–6. The
                    // crop becomes both thumbnail and front image, and a blank name falls back to
                    // the default name string.
                    if (resultMessage.ReturnRecogIDCard == 2) {
                        idCardEntity.setThumbnailPath(cutSavePath);
                        idCardEntity.setOriginalHeadFace(cutSavePath);
                        idCardEntity.setOriginalHeader(headerImagePath);
                        idCardEntity.setOriginalNationalFace("");
                        if ("".equals(fieldsResult[1])) {
                            idCardEntity.setName(getString(getStringResId("addFolder")));
                        } else {
                            idCardEntity.setName(fieldsResult[1]);
                        }
                        idCardEntity.setPersonName(fieldsResult[1]);
                        idCardEntity.setPersonSex(fieldsResult[2]);
                        idCardEntity.setPersonEthnicity(fieldsResult[3]);
                        idCardEntity.setPersonBirth(fieldsResult[4]);
                        idCardEntity.setPersonAddress(fieldsResult[5]);
                        idCardEntity.setPersonNumber(fieldsResult[6]);
                        idCardEntity.setIssuingAuthority("");
                        idCardEntity.setLimitsTime("");
                    } else if (resultMessage.ReturnRecogIDCard == 3) {
                        idCardEntity.setThumbnailPath(cutSavePath);
                        idCardEntity.setOriginalNationalFace(cutSavePath);
                        idCardEntity.setOriginalHeadFace("");
                        idCardEntity.setOriginalHeader("");
                        idCardEntity.setName(getString(getStringResId("addFolder")));//has no name info
                        idCardEntity.setPersonName("");
                        idCardEntity.setPersonSex("");
                        idCardEntity.setPersonEthnicity("");
                        idCardEntity.setPersonBirth("");
                        idCardEntity.setPersonAddress("");
                        idCardEntity.setPersonNumber("");
                        idCardEntity.setIssuingAuthority(fieldsResult[1]);
                        idCardEntity.setLimitsTime(fieldsResult[2]);
                    }
                    // Any positive result is inserted, even one outside 2 and 3, in which case
                    // only the date, the order number and verified=false are set here.
                    idCardEntity.setCreateTime(AppUtils.getInstance(ShowDetailsPictureActivity.this).getCurrentDate());
                    idCardEntity.setOrderIdcard(orderIdcard);
                    idCardEntity.setVerified(false);
                    IdcardDaoHelper.insertIdcard(idCardEntity);
                } else if (resultMessage.ReturnAuthority == -100000) {
                    String error = getString(getStringResId("exception")) + resultMessage.ReturnAuthority;
                } else if (resultMessage.ReturnAuthority != 0) {
                    String error = getString(getStringResId("exception1")) + resultMessage.ReturnAuthority;
                } else if (resultMessage.ReturnInitIDCard != 0) {
                    String error = getString(getStringResId("exception2")) + resultMessage.ReturnInitIDCard;
                } else if (resultMessage.ReturnLoadImageToMemory != 0) {
                    if (resultMessage.ReturnLoadImageToMemory == 3) {
                        String error = getString(getStringResId("exception3")) + resultMessage.ReturnLoadImageToMemory;
                    } else if (resultMessage.ReturnLoadImageToMemory == 1) {
                        String error = getString(getStringResId("exception4")) + resultMessage.ReturnLoadImageToMemory;
                    } else {
                        String error = getString(getStringResId("exception5")) + resultMessage.ReturnLoadImageToMemory;
                    }
                } else if (resultMessage.ReturnRecogIDCard <= 0) {
                    // A result of -6 still saves the photo. The original is copied to cutSavePath
                    // and stored as an unrecognized front image with empty fields. Other
                    // non-positive results store nothing.
                    if (resultMessage.ReturnRecogIDCard == -6) {
                        getString(getStringResId("exception9"));
                        AppUtils.getInstance(ShowDetailsPictureActivity.this).copyFile(idcardImagePath, cutSavePath);

                        idCardEntity.setThumbnailPath(cutSavePath);
                        idCardEntity.setOriginalNationalFace("");
                        idCardEntity.setOriginalHeadFace(cutSavePath);
                        idCardEntity.setOriginalHeader("");
                        idCardEntity.setName(getString(getStringResId("addFolder")));
                        idCardEntity.setPersonName("");
                        idCardEntity.setPersonSex("");
                        idCardEntity.setPersonEthnicity("");
                        idCardEntity.setPersonBirth("");
                        idCardEntity.setPersonAddress("");
                        idCardEntity.setPersonNumber("");
                        idCardEntity.setIssuingAuthority("");
                        idCardEntity.setLimitsTime("");
                        idCardEntity.setCreateTime(AppUtils.getInstance(ShowDetailsPictureActivity.this).getCurrentDate());
                        idCardEntity.setOrderIdcard(orderIdcard);
                        idCardEntity.setVerified(false);
                        IdcardDaoHelper.insertIdcard(idCardEntity);
                    } else {
                        String error = getString(getStringResId("exception6")) + resultMessage.ReturnRecogIDCard;
                    }
                }
            } catch (Exception e) {
                // Exceptions from the service call are only printed, so that photo adds no record
                // while the caller's progress keeps counting it.
                e.printStackTrace();
            }
        }
    }

    /**
     * Email path. It gathers the selection and applies the same empty checks as exportSelected,
     * then makes a PDF of the selected cards on the pool. exportType 0 or 1 comes from the two
     * ModelTypeDialog choices.
     */
    public void exportSelectedGroups(final int exportType) {
        collectSelected();
        List<Group> checkedGroups = new ArrayList<Group>();
        if (null != groupList && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++)
                if (groupList.get(i).checked == true) {
                    checkedGroups.add(groupList.get(i));
                }
        }
        if (!(selectedIdcards.size() > 0) && checkedGroups.size() > 0)
            Toast.makeText(this, getStringResId("noGroupContent"), Toast.LENGTH_LONG).show();
        else if (!(checkedGroups.size() > 0) && !(selectedIdcards.size() > 0))
            Toast.makeText(this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
        else if (selectedIdcards.size() > 0) {
            Runnable exportTask = new Runnable() {
                @Override
                public void run() {
                    // Sent from the worker thread, so code 25 opens the PDF dialog on the main
                    // thread before sharePdf starts reporting to it.
                    messageHandler.sendEmptyMessage(25);
                    shareHelper.sharePdf(selectedIdcards, exportType, messageHandler);
                }
            };
            ThreadPoolUtil.getInstance().execute(exportTask);
        }
        checkedGroups.clear();
        // Selection mode is cleared even when a toast rejected the request. The handler callers
        // also call cancelSelection after this.
        selectionMode = false;
    }

    /**
     * @Title showShareDialog
     * @Description 分享对话框
     * @param shareType
     */

    public void showShareDialog(final int shareType) {
        // Bottom sheet with QQ and WeChat targets. Each collects the selection on the main thread
        // before queuing shareSelected, so the worker reads a filled selectedIdcards. outCancel is
        // false, so an outside tap does not close it.
        NiceDialog.init().setLayoutId(getLayoutResId("share_select_layout")).setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                holder.setOnClickListener(getIdResId("layout_share_qq"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectSelected();
                        dialog.dismiss();
                        Runnable shareTask = new Runnable() {
                            @Override
                            public void run() {
                                shareSelected(false, true, shareType);
                            }
                        };
                        ThreadPoolUtil.getInstance().execute(shareTask);
                    }
                });
                holder.setOnClickListener(getIdResId("layout_share_wechat"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectSelected();
                        dialog.dismiss();
                        Runnable shareTask = new Runnable() {
                            @Override
                            public void run() {
                                shareSelected(false, false, shareType);
                            }
                        };
                        ThreadPoolUtil.getInstance().execute(shareTask);
                    }
                });
                holder.setOnClickListener(getIdResId("btn_shareModel_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel also leaves selection mode, so closing the share sheet returns
                        // the screen to its normal state.
                        cancelSelection();
                        selectionMode = false;
                        dialog.dismiss();
                    }
                });
            }
        }).setMargin(0).setGravity(Gravity.BOTTOM).setAnimStyle(ResourceHelper.getInstance(this).getStyleId("DefaultAnimation")).setOutCancel(false).show(getSupportFragmentManager());
    }

    /**
     * @Title showExportDialog
     * @Description 导出对话框
     */

    public void showExportDialog() {
        // Effectively final, so the click listeners can write the three 0/1 export choices
        // (picture, XML, Excel). All start at 0, and OK passes whatever was toggled.
        final int[] flags = new int[3];
        NiceDialog.init().setLayoutId(getLayoutResId("layout_export_type")).setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                holder.setOnClickListener(getIdResId("layout_export_picture"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere in the row toggles its checkbox and keeps the flag equal
                        // to the checkbox state.
                        CheckBox checkBox = (CheckBox) v.findViewById(getIdResId("cb_export_picture"));
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            flags[0] = 0;
                        } else {
                            checkBox.setChecked(true);
                            flags[0] = 1;
                        }
                    }
                });
                holder.setOnClickListener(getIdResId("layout_export_xml"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v.findViewById(getIdResId("cb_export_Xml"));
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            flags[1] = 0;
                        } else {
                            checkBox.setChecked(true);
                            flags[1] = 1;
                        }
                    }
                });
                holder.setOnClickListener(getIdResId("layout_export_excel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v.findViewById(getIdResId("cb_export_Excel"));
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            flags[2] = 0;
                        } else {
                            checkBox.setChecked(true);
                            flags[2] = 1;
                        }
                    }
                });
                holder.setOnClickListener(getIdResId("btn_export_ok"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The export is started and selectionMode cleared before the sheet closes.
                        // The item marks stay until another path calls cancelSelection.
                        exportSelected(flags);
                        selectionMode = false;
                        dialog.dismiss();
                    }
                });
            }
        }).setMargin(0).setGravity(Gravity.BOTTOM).setAnimStyle(ResourceHelper.getInstance(this).getStyleId("DefaultAnimation")).setOutCancel(true).show(getSupportFragmentManager());
    }

    /**
     * @Title showPayDialog
     * @Description 支付类型选择界面
     */

    public void showPayDialog() {
        NiceDialog.init().setLayoutId(getLayoutResId("layout_pay_order")).setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                final CheckBox wechatBox = (CheckBox) holder.getView(getIdResId("cb_wechat"));
                final CheckBox alipayBox = (CheckBox) holder.getView(getIdResId("cb_zhifubao"));
                // Each listener sets the other box to the opposite state, so unticking one ticks
                // the other. This does not loop, because setChecked only calls the listener when
                // the state actually changes.
                wechatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked)
                            alipayBox.setChecked(false);
                        else
                            alipayBox.setChecked(true);
                    }
                });
                alipayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked)
                            wechatBox.setChecked(false);
                        else
                            wechatBox.setChecked(true);
                    }
                });
                holder.setOnClickListener(getIdResId("linearLayout_zhifubao"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wechatBox.setChecked(false);
                        alipayBox.setChecked(true);
                    }
                });
                holder.setOnClickListener(getIdResId("linearLayout_wechat"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wechatBox.setChecked(true);
                        alipayBox.setChecked(false);
                    }
                });
                holder.setOnClickListener(getIdResId("btn_idVerification_now"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Payment needs a network. The helper is built for the first selected
                        // card, which onClick only allows when exactly one card is selected, and
                        // the price is fetched on the pool; case 19 then starts the chosen
                        // payment.
                        if (NetworkUtils.isNetworkAvailable(ShowDetailsPictureActivity.this)) {
                            if (wechatBox.isChecked()) {
                                payType = 5;
                                payHelper = new PaymentProcessor(ShowDetailsPictureActivity.this, selectedIdcards.get(0));
                                ThreadPoolUtil.getInstance().execute(fetchPriceTask);
                            } else if (alipayBox.isChecked()) {
                                payType = 2;
                                payHelper = new PaymentProcessor(ShowDetailsPictureActivity.this, selectedIdcards.get(0));
                                ThreadPoolUtil.getInstance().execute(fetchPriceTask);
                            } else if (!(wechatBox.isChecked()) && !(alipayBox.isChecked()))
                                Toast.makeText(ShowDetailsPictureActivity.this, getString(getStringResId("please_choice_pay_type")), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(ShowDetailsPictureActivity.this, getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT).show();
                        // The dialog closes and selection is reset as soon as the button is
                        // pressed, whichever branch ran. Payment completes through payHelper and,
                        // for Alipay, messageHandler.
                        dialog.dismiss();
                        selectionMode = false;
                        cancelSelection();//恢复初始状态
                        adapter.setMode(0);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).setMargin(0).setGravity(Gravity.BOTTOM).setAnimStyle(ResourceHelper.getInstance(this).getStyleId("DefaultAnimation")).setOutCancel(true).show(getSupportFragmentManager());
    }

    /**
     * @Title collectSelected
     * @Description 收集被选中项
     */

    public void collectSelected() {
        // Starts empty each time, so the result reflects only the current marks.
        selectedIdcards.clear();
        if (firstPageItem.getFoldId() > 0) {
            // Inside an opened group with cards, the selection is the marked cards. In folder view
            // it is every card of each checked group plus any marked cards inside unchecked
            // groups.
            if ((null != idcardList && idcardList.size() > 0) && firstPageItem.getSelectedGroupPosition() >= 0) {
                for (int j = 0; j < idcardList.size(); j++) {
                    if (idcardList.get(j).selected)
                        selectedIdcards.add(idcardList.get(j));
                }
            } else if (null != groupList && groupList.size() > 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).checked) {
                        for (int j = 0; j < groupList.get(i).getIdcards().size(); j++)
                            selectedIdcards.add(groupList.get(i).getIdcards().get(j));
                    } else {
                        for (int j = 0; j < groupList.get(i).getIdcards().size(); j++)
                            if (groupList.get(i).getIdcards().get(j).selected)
                                selectedIdcards.add(groupList.get(i).getIdcards().get(j));
                    }
                }
            }
        } else if (firstPageItem.getGroupId() > 0) {
            if (null != idcardList && idcardList.size() > 0) {
                for (int j = 0; j < idcardList.size(); j++) {
                    if (idcardList.get(j).selected) {
                        selectedIdcards.add(idcardList.get(j));
                    }
                }
            }
        }

    }

    /**
     * Returns 0 when something is marked and 2 otherwise. With a group opened it checks the cards;
     * in folder view it checks the groups, and it only looks at idcardList when groupList is null.
     */
    public int getSelectionState() {
        if (firstPageItem.getSelectedGroupPosition() >= 0) {
            if (null != idcardList && idcardList.size() >= 0) {
                for (int i = 0; i < idcardList.size(); i++) {
                    if (idcardList.get(i).selected)
                        return 0;
                }
            }
        } else {
            if (null != groupList && groupList.size() >= 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).checked)
                        return 0;
                }
                return 2;
            } else if (null != idcardList && idcardList.size() >= 0) {
                for (int i = 0; i < idcardList.size(); i++) {
                    if (idcardList.get(i).selected)
                        return 0;
                }
            }
        }
        return 2;
    }

    /**
     * Set and cleared by recogServiceConnection. recogAndSave and onDestroy check it for null
     * first.
     */
    public RecogService.recogBinder recogBinder;
    public ServiceConnection recogServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once connected, recognition calls go straight to this binder.
            recogBinder = (RecogService.recogBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so recogAndSave stops calling a service that is gone.
            recogBinder = null;
        }
    };

    @Override
    public void onClick(View view) {
        // Not logged in: verification is only offered as a paid check, for exactly one card.
        // Logged in: any number of selected cards go to idVerificationTask, which reports through
        // codes 3, 11, 12 and 13.
        if (view.getId() == getIdResId("ItemLong_idverification")) { //所选图片进行身份校验
            collectSelected();
            if ("".equals(accountName) || "".equals(accountPassword)) {
                if (selectedIdcards.size() == 0)
                    Toast.makeText(ShowDetailsPictureActivity.this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
                else if (selectedIdcards.size() == 1) {
                    showPayDialog(); //支付对话框
                } else if (selectedIdcards.size() > 1)
                    Toast.makeText(ShowDetailsPictureActivity.this, getStringResId("noSupport_idVerification"), Toast.LENGTH_SHORT).show();
            } else {
                if (selectedIdcards.size() > 0) {
                    progressDialog = new PercentProgressDialog(ShowDetailsPictureActivity.this, getString(getStringResId("idVerificationing")));
                    progressDialog.show();
                    ThreadPoolUtil.getInstance().execute(idVerificationTask);
                }
            }
        } else if (view.getId() == getIdResId("ItemLong_downLoadBtn")) { //所选图片导出
            // Export needs a network and a login. The worker logs in again, and a user type of 1
            // gets the VIP toast (code 16) while type 2 gets the export dialog (code 18). A failed
            // login shows nothing.
            if (NetworkUtils.isNetworkAvailable(ShowDetailsPictureActivity.this)) {
                if ("".equals(accountName) || "".equals(accountPassword)) {
                    Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_export_function")), Toast.LENGTH_SHORT).show();
                } else {
                    Runnable downloadTask = new Runnable() {
                        @Override
                        public void run() {
                            JsonAccount account = ApiRepository.getInstance(ShowDetailsPictureActivity.this).login(accountName, accountPassword);
                            if (null != account && account.getData().getMobileUserType() == 1)
                                messageHandler.sendEmptyMessage(16);
                            else if (null != account && account.getData().getMobileUserType() == 2)
                                messageHandler.sendEmptyMessage(18);
                        }
                    };
                    ThreadPoolUtil.getInstance().execute(downloadTask);
                }
            } else
                Toast.makeText(ShowDetailsPictureActivity.this, getStringResId("networkunused"), Toast.LENGTH_SHORT).show();
        } else if (view.getId() == getIdResId("ItemLong_emailBtn")) { //所选图片以邮箱分享
            // Email needs a network. Without a login it goes straight to the VIP toast (code 21);
            // otherwise a worker login picks code 21 for user type 1 or the PDF model dialog (code
            // 22) for type 2.
            if (NetworkUtils.isNetworkAvailable(ShowDetailsPictureActivity.this)) {
                Runnable emailTask = new Runnable() {
                    @Override
                    public void run() {
                        JsonAccount account = ApiRepository.getInstance(ShowDetailsPictureActivity.this).login(accountName, accountPassword);
                        if (null != account && account.getData().getMobileUserType() == 1)
                            messageHandler.sendEmptyMessage(21);
                        else if (null != account && account.getData().getMobileUserType() == 2)
                            messageHandler.sendEmptyMessage(22);
                    }
                };
                if ("".equals(accountName) || "".equals(accountPassword)) {
                    messageHandler.sendEmptyMessage(21);
                } else
                    ThreadPoolUtil.getInstance().execute(emailTask);
            } else
                Toast.makeText(ShowDetailsPictureActivity.this, getStringResId("networkunused"), Toast.LENGTH_SHORT).show();
        } else if (view.getId() == getIdResId("ItemLong_deleteBtn")) { //所选图片进行删除
            // The selection is gathered before the confirm dialog, so deleteSelected works on what
            // was marked when delete was pressed. Checked groups alone are enough to open the
            // dialog.
            collectSelected();
            List<Group> checkedGroups = new ArrayList<Group>();
            if (null != groupList && groupList.size() > 0) {
                for (int i = 0; i < groupList.size(); i++)
                    if (groupList.get(i).checked == true)
                        checkedGroups.add(groupList.get(i));
            }
            if (selectedIdcards.size() > 0 || checkedGroups.size() > 0) {
                NiceDialog.init().setLayoutId(getLayoutResId("confirm_layout")).setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        holder.setOnClickListener(getIdResId("ok"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteSelected();
                                dialog.dismiss();
                            }
                        });
                        holder.setOnClickListener(getIdResId("cancel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                        .setMargin((int) getResources().getDimension(getDimenResId("x40")))
                        .setOutCancel(false)
                        .show(getSupportFragmentManager());
            } else
                Toast.makeText(ShowDetailsPictureActivity.this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
        } else if (view.getId() == getIdResId("takePicBtn")) {
            // Opens the camera with a plain Intent carrying the same "fromFlag" and position
            // extras as the routed camera button, then finishes this screen.
            sourceFlag = 0;
            Intent intent = new Intent(ShowDetailsPictureActivity.this, CameraActivity.class);
            intent.putExtra("fromFlag", "ShowDetailsPictureActivity");
            intent.putExtra("DataParamsPosition", dataParamsPosition);
            startActivity(intent);
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        } else if (view.getId() == getIdResId("btn_show_details_back")) {   //点击back键时，显示SinosecuMainActivity界面
            // Back works in three stages: first it leaves selection mode, then it closes an opened
            // group and returns to the folder's groups, and finally it goes to the main screen.
            if (selectionMode) {
                selectionMode = false;
                cancelSelection();//恢复初始状态
                adapter.setMode(0);
                adapter.notifyDataSetChanged();
            } else if (firstPageItem.getSelectedGroupPosition() >= 0) {
                showingIdcards = false;
                idcardList = null;
                firstPageItem.setSelectedGroupPosition(-1);
                dataParamsPosition.setSelectedGroupPosition(-1);
                // The groups' in-memory sortOrder values are renumbered and their marks cleared
                // without saving. For example, descending with 3 groups gives index 2 order 1 and
                // index 0 order 3, while ascending gives index i order i+1.
                if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true)) {
                    if (null != groupList && groupList.size() > 0) {
                        for (int i = groupList.size() - 1; i >= 0; i--) {
                            groupList.get(i).setSortOrder(groupList.size() - i);
                            groupList.get(i).checked = false;
                        }
                    }
                } else {
                    if (null != groupList && groupList.size() > 0) {
                        for (int i = 0; i < groupList.size(); i++) {
                            groupList.get(i).setSortOrder(i + 1);
                            groupList.get(i).checked = false;
                        }
                    }
                }
                // Both adapter and drag callback switch back to groupList, and the card list is
                // removed from both, so taps and drags act on groups again.
                adapter.setGroups(groupList);
                touchCallback.setGroups(groupList);
                adapter.setIdcards(null);
                touchCallback.setIdcards(null);
                adapter.notifyDataSetChanged();
            } else {
                navigateTo("/hz/activity/RallarexMainActivity");
                finish();
                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            }
        } else if (view.getId() == getIdResId("selectAllText")) { // 全选所有图片
            selectAll();
        } else if (view.getId() == getIdResId("cancelText")) {    // 取消选择
            selectionMode = false;
            cancelSelection();
        } else if (view.getId() == getIdResId("btnMoveFile_details")) { // 移动图片或文件夹到某一文件夹中
            // Only state 0 (something marked) moves anything; state 2 shows please_select. The
            // chosen ids go to MoveFileActivity and this screen finishes.
            int state = getSelectionState();
            if (state == 0) {
                if (firstPageItem.getFoldId() > 0) {
                    if (firstPageItem.getSelectedGroupPosition() >= 0) {
                        List<Long> idcardsIdList = new ArrayList<Long>();
                        // Card ids are collected from the end of the list when sortByIncrease is
                        // false and from the start otherwise, so the order sent depends on how the
                        // list was loaded.
                        if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true)) {
                            for (int i = idcardList.size() - 1; i >= 0; i--) {
                                if (idcardList.get(i).selected)
                                    idcardsIdList.add(idcardList.get(i).getId());
                            }
                        } else {
                            for (int i = 0; i < idcardList.size(); i++) {
                                if (idcardList.get(i).selected)
                                    idcardsIdList.add(idcardList.get(i).getId());
                            }
                        }
                        if (idcardsIdList.size() > 0) {
                            IdcardsParams idcards = new IdcardsParams();
                            idcards.setIdcards_id(idcardsIdList);
                            idcards.setAccountId(currentAccount.getId());
                            idcards.setFoldId(firstPageItem.getFoldId());
                            idcards.setSelectedGroupPosition(firstPageItem.getSelectedGroupPosition());
                            navigateWithIdcardsParams("/hz/activity/MoveFileActivity", idcards, "ShowDetailsPictureActivity");
                            finish();
                            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                        } else
                            Toast.makeText(getApplicationContext(), getString(getStringResId("please_select")), Toast.LENGTH_SHORT).show();
                    } else {
                        // In folder view the checked group ids are moved. This list is not empty
                        // here because getSelectionState returned 0 only after finding a checked
                        // group.
                        List<Long> groupIdsList = new ArrayList<Long>();
                        for (int i = 0; i < groupList.size(); i++) {
                            if (groupList.get(i).checked)
                                groupIdsList.add(groupList.get(i).getId());
                        }
                        IdcardsParams idcards = new IdcardsParams();
                        idcards.setAccountId(currentAccount.getId());
                        idcards.setFoldId(firstPageItem.getFoldId());
                        idcards.setGroupsId(groupIdsList);
                        navigateWithIdcardsParams("/hz/activity/MoveFileActivity", idcards, "ShowDetailsPictureActivity");
                        finish();
                        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                    }
                } else if (firstPageItem.getGroupId() > 0) {
                    List<Long> idcardsIdList = new ArrayList<Long>();
                    if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true)) {
                        for (int i = idcardList.size() - 1; i >= 0; i--) {
                            if (idcardList.get(i).selected)
                                idcardsIdList.add(idcardList.get(i).getId());
                        }
                    } else {
                        for (int i = 0; i < idcardList.size(); i++) {
                            if (idcardList.get(i).selected)
                                idcardsIdList.add(idcardList.get(i).getId());
                        }
                    }
                    if (idcardsIdList.size() > 0) {
                        IdcardsParams idcards = new IdcardsParams();
                        // For a single-group screen the group id identifies the source, while the
                        // folder-opened case passes the folder id and group position instead.
                        idcards.setGroupId(firstPageItem.getGroupId());
                        idcards.setIdcards_id(idcardsIdList);
                        idcards.setAccountId(currentAccount.getId());
                        navigateWithIdcardsParams("/hz/activity/MoveFileActivity", idcards, "ShowDetailsPictureActivity");
                        finish();
                        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                    } else
                        Toast.makeText(getApplicationContext(), getString(getStringResId("please_select")), Toast.LENGTH_SHORT).show();
                }
            } else if (state == 1)
                Toast.makeText(getApplicationContext(), getString(getStringResId("FolderNoMove")), Toast.LENGTH_SHORT).show();
            else if (state == 2)
                Toast.makeText(getApplicationContext(), getString(getStringResId("please_select")), Toast.LENGTH_SHORT).show();
        } else if (view.getId() == getIdResId("ItemLong_shareBtn")) {
            // Sharing needs a network and a login. A worker login gives the VIP toast (code 15)
            // for user type 1 or the share model dialog (code 17) for type 2.
            if (NetworkUtils.isNetworkAvailable(ShowDetailsPictureActivity.this)) {
                if ("".equals(accountName) || "".equals(accountPassword)) {
                    Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_share_function")), Toast.LENGTH_SHORT).show();
                } else {
                    Runnable shareTask = new Runnable() {
                        @Override
                        public void run() {
                            JsonAccount account = ApiRepository.getInstance(ShowDetailsPictureActivity.this).login(accountName, accountPassword);
                            if (null != account && account.getData().getMobileUserType() == 1)
                                messageHandler.sendEmptyMessage(15);
                            else if (null != account && account.getData().getMobileUserType() == 2)
                                messageHandler.sendEmptyMessage(17);
                        }
                    };
                    ThreadPoolUtil.getInstance().execute(shareTask);
                }
            } else
                Toast.makeText(ShowDetailsPictureActivity.this, getStringResId("networkunused"), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(ShowDetailsPictureActivity.this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Queued by the payment button. Code 19 is only sent when the price list arrives with code 0;
     * otherwise nothing happens and no payment starts.
     */
    private Runnable fetchPriceTask = new Runnable() {
        @Override
        public void run() {
            priceList = ApiRepository.getInstance(ShowDetailsPictureActivity.this).getOrderPriceList();
            if (priceList != null && priceList.getCode() == 0)
                messageHandler.sendEmptyMessage(19);
        }
    };

    /**
     * Runs on the pool. It logs in, reads the remaining verification count, and proceeds only if
     * that count covers every selected card. For example, with 5 left and 3 selected it runs and
     * stores 2; with 2 left it sends code 11.
     */
    public Runnable idVerificationTask = new Runnable() {
        @Override
        public void run() {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                String accountName = PreferenceStore.getString(getApplicationContext(), "account", "");
                String accountPassword = PreferenceStore.getString(getApplicationContext(), "accountPassword", "");
                if (!("".equals(accountName) || "".equals(accountPassword))) {
                    JsonAccount account = ApiRepository.getInstance(ShowDetailsPictureActivity.this).login(accountName, accountPassword);
                    JsonIdVerificationNum verificationNum = null;
                    if (null != account)
                        verificationNum = ApiRepository.getInstance(ShowDetailsPictureActivity.this).queryIdVerificationNum(String.valueOf(account.getData().getUid()));
                    if (null != verificationNum && verificationNum.getData()[0].getAmountLeft() >= selectedIdcards.size()) {
                        for (int i = 0; i < selectedIdcards.size(); i++) {
                            String filePath = null;
                            String productId = "";
                            JsonIdVeriResult veriResult = null;
                            // The front card image is preferred and sent with the card product id;
                            // otherwise the face photo is sent with the face product id. A card
                            // with neither gets the prompt1 message and no request.
                            if (null != selectedIdcards.get(i).getOriginalHeadFace() && !"".equals(selectedIdcards.get(i).getOriginalHeadFace())) {
                                filePath = selectedIdcards.get(i).getOriginalHeadFace();//read Image file
                                productId = Constants.cardImageProductId;
                                veriResult = ApiRepository.getInstance(ShowDetailsPictureActivity.this).verifyIdentity(account.getData().getOcrKey(), account.getData().ocrSecret, selectedIdcards.get(i).getPersonName(), selectedIdcards.get(i).getPersonNumber(), ApiUtils.getInstance(ShowDetailsPictureActivity.this).encodeFileToBase64(filePath), productId, "1", "");
                                // Status 0 marks the card verified and stores verification items 1
                                // and 3 joined by '#'. Any other response stores the server's
                                // message text, and a null response changes nothing.
                                if (veriResult != null && veriResult.getMessage().getStatus() == 0) {
                                    selectedIdcards.get(i).setVerified(true);
                                    String veriSourceStr = veriResult.getTnidInfo()[0].getVeritem()[1].getContent() + "#" + veriResult.getTnidInfo()[0].getVeritem()[3].getContent();
                                    selectedIdcards.get(i).setIdVerificationContent(veriSourceStr);
                                } else if (null != veriResult)
                                    selectedIdcards.get(i).setIdVerificationContent(veriResult.getMessage().getValue());
                            } else if (null != selectedIdcards.get(i).getOriginalHeader() && !"".equals(selectedIdcards.get(i).getOriginalHeader())) {
                                filePath = selectedIdcards.get(i).getOriginalHeader();//read Image file
                                productId = Constants.facePhotoProductId;
                                veriResult = ApiRepository.getInstance(ShowDetailsPictureActivity.this).verifyIdentity(account.getData().getOcrKey(), account.getData().ocrSecret, selectedIdcards.get(i).getPersonName(), selectedIdcards.get(i).getPersonNumber(), ApiUtils.getInstance(ShowDetailsPictureActivity.this).encodeFileToBase64(filePath), productId, "1", "");
                                if (veriResult != null && veriResult.getMessage().getStatus() == 0) {
                                    selectedIdcards.get(i).setVerified(true);
                                    String veriSourceStr = veriResult.getTnidInfo()[0].getVeritem()[1].getContent() + "#" + veriResult.getTnidInfo()[0].getVeritem()[3].getContent();
                                    selectedIdcards.get(i).setIdVerificationContent(veriSourceStr);
                                } else if (null != veriResult)
                                    selectedIdcards.get(i).setIdVerificationContent(veriResult.getMessage().getValue());
                            } else
                                selectedIdcards.get(i).setIdVerificationContent(getString(getStringResId("prompt1")));
                            // Code 3 advances the verification progress per card and dismisses the
                            // dialog after the last one.
                            Message message = new Message();
                            message.arg1 = i + 1;
                            message.arg2 = selectedIdcards.size();
                            message.what = 3;
                            messageHandler.sendMessage(message);
                        }
                        // The results are persisted for all cards at once, and the local account
                        // count is set to the remaining amount minus the cards processed. Code 13
                        // then resets selection and rebuilds the list.
                        IdcardDaoHelper.updateIdcards(selectedIdcards);
                        Account currentAccount = AccountDaoHelper.queryAccounts(1, new String[]{}).get(0);
                        currentAccount.setCount(verificationNum.getData()[0].getAmountLeft() - selectedIdcards.size());
                        AccountDaoHelper.updateAccount(currentAccount);
                        messageHandler.sendEmptyMessage(13);
                    } else
                        messageHandler.sendEmptyMessage(11);
                }
            } else
                messageHandler.sendEmptyMessage(12);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. Workers communicate only through these codes, and every
            // screen change they cause happens here.
            switch (msg.what) {
                case 3:
                    // Progress is arg1 * 100 / arg2 in float, then cast. For example, 2 of 3 gives
                    // 66 and 3 of 3 gives exactly 100, so the dialog is dismissed only on the last
                    // item.
                    progressDialog.setProgress((int) ((msg.arg1 * 100f) / msg.arg2));
                    if ((int) ((msg.arg1 * 100f) / msg.arg2) == 100) {
                        if (actionMenu.isOpen())
                            actionMenu.close(true);
                        progressDialog.dismiss();
                    }
                    break;
                case 5:
                    progressDialog.setProgress((int) ((msg.arg1 * 100f) / msg.arg2));
                    if ((int) ((msg.arg1 * 100f) / msg.arg2) == 100) {
                        // Same progress rule as code 3. At 100 percent selection is reset and the
                        // toast names the DCIM/Camera folder under externalStorageDir as the save
                        // location.
                        cancelSelection();
                        progressDialog.dismiss();
                        Toast.makeText(ShowDetailsPictureActivity.this,
                                getString(getStringResId("saveTo")) + Constants.externalStorageDir + "/DCIM/Camera/", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    ((RecycleApplication) getApplication()).initImageLoader();
                    // Code 7, sent after a delete, reloads whichever list is shown from the
                    // database. It uses the same group or folder rules as refreshList but keeps
                    // the existing adapter and only swaps its lists.
                    if (firstPageItem.getGroupId() > 0) {
                        showingIdcards = true;
                        if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                            idcardList = IdcardDaoHelper.queryIdcards(21, String.valueOf(firstPageItem.getGroupId()));
                        else
                            idcardList = IdcardDaoHelper.queryIdcards(20, String.valueOf(firstPageItem.getGroupId()));
                        adapter.setIdcards(idcardList);
                        touchCallback.setIdcards(idcardList);
                        adapter.notifyDataSetChanged();
                    } else if (firstPageItem.getFoldId() > 0) {
                        if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                            groupList = GroupDaoHelper.queryGroups(6, String.valueOf(firstPageItem.getFoldId()), String.valueOf(currentAccount.getId()));
                        else
                            groupList = GroupDaoHelper.queryGroups(5, String.valueOf(firstPageItem.getFoldId()), String.valueOf(currentAccount.getId()));
                        if (firstPageItem.getSelectedGroupPosition() >= 0) {
                            if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                                idcardList = IdcardDaoHelper.queryIdcards(21, String.valueOf(groupList.get(firstPageItem.getSelectedGroupPosition()).getId()));
                            else
                                idcardList = IdcardDaoHelper.queryIdcards(20, String.valueOf(groupList.get(firstPageItem.getSelectedGroupPosition()).getId()));
                            adapter.setIdcards(idcardList);
                            touchCallback.setIdcards(idcardList);
                            adapter.notifyDataSetChanged();
                            showingIdcards = true;
                        } else {
                            showingIdcards = false;
                            adapter.setGroups(groupList);
                            touchCallback.setGroups(groupList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 8:
                    progressDialog.setProgress((int) ((msg.arg1 * 100f) / msg.arg2));
                    if ((int) ((msg.arg1 * 100f) / msg.arg2) == 100) {
                        // When the import finishes, the static picked-photo list is cleared so the
                        // next import starts empty, and the same reload as code 7 follows.
                        if (null != SystemPhotosActivity.selectedPhotos)
                            SystemPhotosActivity.selectedPhotos.clear();
                        ((RecycleApplication) getApplication()).initImageLoader();
                        if (firstPageItem.getGroupId() > 0) {
                            showingIdcards = true;
                            if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                                idcardList = IdcardDaoHelper.queryIdcards(21, String.valueOf(firstPageItem.getGroupId()));
                            else
                                idcardList = IdcardDaoHelper.queryIdcards(20, String.valueOf(firstPageItem.getGroupId()));
                            adapter.setIdcards(idcardList);
                            touchCallback.setIdcards(idcardList);
                            adapter.notifyDataSetChanged();
                        } else if (firstPageItem.getFoldId() > 0) {
                            if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                                groupList = GroupDaoHelper.queryGroups(6, String.valueOf(firstPageItem.getFoldId()), String.valueOf(currentAccount.getId()));
                            else
                                groupList = GroupDaoHelper.queryGroups(5, String.valueOf(firstPageItem.getFoldId()), String.valueOf(currentAccount.getId()));
                            if (firstPageItem.getSelectedGroupPosition() >= 0) {
                                if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true))
                                    idcardList = IdcardDaoHelper.queryIdcards(21, String.valueOf(groupList.get(firstPageItem.getSelectedGroupPosition()).getId()));
                                else
                                    idcardList = IdcardDaoHelper.queryIdcards(20, String.valueOf(groupList.get(firstPageItem.getSelectedGroupPosition()).getId()));
                                adapter.setIdcards(idcardList);
                                touchCallback.setIdcards(idcardList);
                                adapter.notifyDataSetChanged();
                                showingIdcards = true;
                            } else {
                                showingIdcards = false;
                                adapter.setGroups(groupList);
                                touchCallback.setGroups(groupList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        progressDialog.dismiss();
                        if (actionMenu.isOpen())
                            actionMenu.close(true);
                    }
                    break;
                case 11:
                    // Code 11 means the login, the count query or the remaining amount did not
                    // allow verification.
                    progressDialog.dismiss();
                    Toast.makeText(ShowDetailsPictureActivity.this,
                            getString(getStringResId("prompt")), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                            getString(getResources().getIdentifier("networkunused", "string", getPackageName())),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    // Code 13 follows a completed verification. refreshList rebuilds the adapter
                    // so the new verified state and content are shown.
                    selectionMode = false;
                    cancelSelection();//恢复初始状态
                    refreshList();
                    break;
                case 14:
                    refreshList();
                    break;
                case 15:
                    Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_share_function")), Toast.LENGTH_SHORT).show();
                    break;
                case 16:
                    Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_export_function")), Toast.LENGTH_SHORT).show();
                    break;
                case 17:
                    // Code 17 offers the two share models. Each choice opens the share sheet with
                    // type 0 or 1.
                    shareDialog = new ModelTypeDialog(ShowDetailsPictureActivity.this);
                    shareDialog.show();
                    shareDialog.getCopyModelLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareDialog(0);
                            shareDialog.dismiss();
                        }
                    });
                    shareDialog.getWholePageModeLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareDialog(1);
                            shareDialog.dismiss();
                        }
                    });
                    break;
                case 18:
                    showExportDialog();
                    break;
                case 19:
                    // Code 19 starts payment with the first price entry. Alipay also gets
                    // messageHandler as its result handler; WeChat is started without it.
                    if (payType == 5)
                        payHelper.payWeChat(String.valueOf(priceList.getData()[0].getPrice()));
                    else if (payType == 2) {
                        payHelper.setResultHandler(messageHandler);
                        payHelper.payAlipay(String.valueOf(priceList.getData()[0].getPrice()));
                    }
                    break;
                case 21:
                    Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_email_function")), Toast.LENGTH_SHORT).show();
                    break;
                case 22:
                    // Code 22 offers the same two models for email, but each choice runs
                    // exportSelectedGroups (PDF) and then clears the selection.
                    shareDialog = new ModelTypeDialog(ShowDetailsPictureActivity.this);
                    shareDialog.show();
                    shareDialog.getCopyModelLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDialog.dismiss();
                            exportSelectedGroups(0);
                            cancelSelection();
                        }
                    });
                    shareDialog.getWholePageModeLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDialog.dismiss();
                            exportSelectedGroups(1);
                            cancelSelection();
                        }
                    });
                    break;
                case 25:
                    // Code 25 replaces progressDialog with a PDF dialog. Posting it from worker
                    // threads is what lets the dialog be created on the main thread.
                    progressDialog = new PercentProgressDialog(ShowDetailsPictureActivity.this, getString(ResourceHelper.getInstance(ShowDetailsPictureActivity.this).getStringResId("Generating_pdf")));
                    progressDialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending-payment flag is reset so a later onStart does not check payment again for
        // this screen.
        Constants.checkPayPending = false;
        if (null != groupList)
            groupList.clear();
        ((RecycleApplication) getApplication()).initImageLoader();
        if (null != idcardList)
            idcardList.clear();
        // Unbinds only when the binder is connected, and clears it so no further recognition is
        // attempted.
        if (null != recogBinder) {
            unbindService(recogServiceConnection);
            recogBinder = null;
        }
        selectedIdcards.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key with the same three stages as the on-screen back button.
        // The method returns true for every key, so no key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {     //该事件防止长按返回键时多次捕捉
            if (selectionMode) {
                selectionMode = false;
                cancelSelection();//恢复初始状态
                adapter.setMode(0);
                adapter.notifyDataSetChanged();
            } else if (firstPageItem.getSelectedGroupPosition() >= 0) {
                showingIdcards = false;
                idcardList = null;
                firstPageItem.setSelectedGroupPosition(-1);
                dataParamsPosition.setSelectedGroupPosition(-1);
                // Same in-memory sortOrder renumbering as the back button. For example, ascending
                // with 4 groups gives orders 1–4 in list order.
                if (!PreferenceStore.getBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true)) {
                    if (null != groupList && groupList.size() > 0) {
                        for (int i = groupList.size() - 1; i >= 0; i--) {
                            groupList.get(i).setSortOrder(groupList.size() - i);
                            groupList.get(i).checked = false;
                        }
                    }
                } else {
                    if (null != groupList && groupList.size() > 0) {
                        for (int i = 0; i < groupList.size(); i++) {
                            groupList.get(i).setSortOrder(i + 1);
                            groupList.get(i).checked = false;
                        }
                    }
                }
                adapter.setGroups(groupList);
                touchCallback.setGroups(groupList);
                adapter.setIdcards(null);
                touchCallback.setIdcards(null);
                adapter.notifyDataSetChanged();
            } else {
                navigateTo("/hz/activity/RallarexMainActivity");
                finish();
                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts outside selection mode. The adapter exists by now because onStart
        // ran refreshList first.
        selectionMode = false;
        cancelSelection();
    }

    public void onShowDetailsBackClickListener(View v) {
        // Goes straight to the main screen, skipping the staged back behavior of the back button
        // and the back key.
        navigateTo("/hz/activity/RallarexMainActivity");
        finish();
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
    }

    public void onShowDetailsSortClickListener(View v) {
        // A small undimmed menu at the top right with ascending and descending choices. The choice
        // is saved in sortByIncrease, which every later list load reads.
        NiceDialog.init().setLayoutId(getLayoutResId("dialog_show_details_sort"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        holder.setOnClickListener(getIdResId("linear_shengxu"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When cards are shown, they are reloaded for the group of the
                                // first card and re-sorted in the adapter. When groups are shown,
                                // the folder's groups are reloaded in the new order. An empty list
                                // keeps its contents, and only the preference changes.
                                PreferenceStore.putBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", true);
                                if (null != idcardList && idcardList.size() > 0) {
                                    idcardList = IdcardDaoHelper.queryIdcards(20, String.valueOf(idcardList.get(0).getGroupId()));
                                    adapter.setIdcards(idcardList);
                                    touchCallback.setIdcards(idcardList);
                                    adapter.sortItems();
                                } else if (null != groupList && groupList.size() > 0) {
                                    groupList = GroupDaoHelper.queryGroups(5, String.valueOf(firstPageItem.getFoldId()), String.valueOf(currentAccount.getId()));
                                    adapter.setGroups(groupList);
                                    touchCallback.setGroups(groupList);
                                }
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                        holder.setOnClickListener(getIdResId("linear_jiangxu"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The descending choice mirrors the ascending one, with query 21
                                // for cards and query 6 for groups.
                                PreferenceStore.putBoolean(ShowDetailsPictureActivity.this, "sortByIncrease", false);
                                if (null != idcardList && idcardList.size() > 0) {
                                    idcardList = IdcardDaoHelper.queryIdcards(21, String.valueOf(idcardList.get(0).getGroupId()));
                                    adapter.setIdcards(idcardList);
                                    touchCallback.setIdcards(idcardList);
                                    adapter.sortItems();
                                } else if (null != groupList && groupList.size() > 0) {
                                    groupList = GroupDaoHelper.queryGroups(6, String.valueOf(firstPageItem.getFoldId()), String.valueOf(currentAccount.getId()));
                                    adapter.setGroups(groupList);
                                    touchCallback.setGroups(groupList);
                                }
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setWidth((int) getDimenFloat("x110"))
                .setHeight((int) getDimenFloat("y80"))
                .setGravity(Gravity.RIGHT | Gravity.TOP)
                .setOffsetX((int) getDimenFloat("x15"))
                .setOffsetY((int) getDimenFloat("y48"))
                .setDimAmount(0.0f)
                .show(getSupportFragmentManager());
    }
}
