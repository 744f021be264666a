/*
 * Runs the main screen: a three-column grid of the current account's folders and groups of ID card
 * records, with search, multi-select and batch actions on the cards behind the checked items. A
 * long-press or the add popup puts the adapter in select mode and swaps the toolViews set for the
 * actionViews set; collapseActionMenu swaps them back and clears the checks. Batch work
 * (recognition on import, remote identity checks, delete, share, export) runs on ThreadPoolUtil
 * threads. That work reports back through messageHandler codes, which drive the shared
 * progressDialog and rebuild the grid on the main thread. The lists displayedItems, allItems and
 * selectedCards are shared state, and collectSelectedCards must run before any action that reads
 * selectedCards.
 */
package com.rallarex.idverification.hz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.activity.camera.ConstantHolder;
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
import com.rallarex.idverification.hz.guide.BottomPromptComponent;
import com.rallarex.idverification.hz.guide.TopPromptComponent;
import com.rallarex.idverification.hz.model.DataParamsPosition;
import com.rallarex.idverification.hz.model.FirstPageItem;
import com.rallarex.idverification.hz.model.GroupsParams;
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
import com.rallarex.idverification.hz.utils.PermissionChecker;
import com.rallarex.idverification.hz.utils.PermissionsActivity;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.ModelTypeDialog;
import com.rallarex.idverification.hz.view.MyRecyclerView;
import com.rallarex.idverification.hz.view.PercentProgressDialog;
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
import java.util.Timer;
import java.util.TimerTask;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

/**
 * 主界面
 */
@Route(path = "/hz/activity/RallarexMainActivity")
public class RallarexMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Item taps raise and lower this count, selectAll sets it to the item count and clearSelection
     * zeroes it. The delete, share, email and export-confirm handlers test it for zero instead of
     * scanning the list again.
     */
    private int selectedCount = 0; // 选择项数量
    private boolean busy = false;
    private GridLayoutManager layoutManager;
    private TextView mainPageLabel, meLabel;
    private ImageView mainPageIcon, meIcon;
    private LinearLayout meLayout, mainPageLayout;
    private EditText searchEdit; // 搜索输入框
    private LinearLayout selectionBar;
    private LinearLayout bottomBar;
    private TextView selectAllLabel;
    private TextView cancelLabel;
    private Button addFolderButton, moveFileButton;
    private LinearLayout titleLayout;
    private GroupListAdapter adapter;
    private MyRecyclerView recyclerView;
    private InputMethodManager inputMethodManager;
    /**
     * The adapter is built on this list. Taps, long-presses and deletion index into it by adapter
     * position, and filterItems replaces its contents with the matches.
     */
    private List<FirstPageItem> displayedItems = new ArrayList<>(); // 显示列表
    /**
     * Unfiltered source for search, and filteredPositions hold indices into it. It is reloaded
     * after import, delete, folder creation and handler code 26, so a later search sees current
     * data.
     */
    private List<FirstPageItem> allItems = new ArrayList<>();
    /**
     * collectSelectedCards rebuilds it from scratch. Every batch action that reads it must call
     * that first, or it still holds whatever the last collection left.
     */
    private List<Idcard> selectedCards = new ArrayList<>(); // 选中身份证列表
    /**
     * Handler code 4 clears it once that message's arg1 reaches 100.
     */
    private List<Idcard> pendingCards = new ArrayList<>();
    /**
     * toolViews show in normal mode: selection bar, floating button, add-folder button, search box
     * and both tabs. actionViews show in select mode: bottom bar, select all, cancel and move.
     * Entering or leaving select mode swaps the two sets together.
     */
    private List<View> toolViews, actionViews;
    private ImageView deleteButton, shareButton, emailButton, downloadButton, verificationIcon; // 删除、分享、邮件、下载
    private FloatingActionButton actionButton;
    private FloatingActionButton.LayoutParams actionButtonParams;
    private FloatingActionMenu actionMenu;
    private ImageView actionButtonIcon;
    /* 再按一次退出程序的定时器 */
    private boolean exitPending = false;
    /**
     * Runs the task that clears exitPending 2000 ms after the first back press; that task runs on
     * the timer's own thread, not on the main thread.
     */
    private Timer exitTimer = new Timer();
    /**
     * One shared dialog: each batch action creates a new one before starting its worker. Handler
     * codes 3, 5, 8, 11, 12 and 25 act on whichever instance is current when they arrive.
     */
    private PercentProgressDialog progressDialog;
    /**
     * loadData and both import tasks replace it. Every list reload and new-folder parent id read
     * it.
     */
    private Account currentAccount = new Account();
    /**
     * payTask writes it on a pool thread, and handler code 19 reads it; code 19 only runs after
     * payTask has posted it.
     */
    private JsonOrderPriceList priceList;
    /**
     * Read once in initViews from saved preferences. If either is empty the click handlers treat
     * the user as having no saved login: verification goes to payment, and share and export show
     * their toasts.
     */
    private String account, accountPassword;
    /**
     * Either 5 or 2, set by the pay sheet from whichever box is checked. Code 19 picks the payment
     * call by it and does nothing for any other value.
     */
    private int payType = 5;
    private PaymentProcessor payHelper;
    /**
     * Runs on a pool thread because it makes a network call. A null response or a code other than
     * 0 ends it with no message and no toast.
     */
    private Runnable payTask = new Runnable() {
        @Override
        public void run() {
            priceList = ApiRepository.getInstance(RallarexMainActivity.this).getOrderPriceList();
            if (priceList != null) {
                if (priceList.getCode() == 0) {
                    messageHandler.sendEmptyMessage(19);
                }
            }
        }
    };
    /**
     * Maps each shown position to its index in allItems. It is null until the first search, and
     * empty after an empty query or a query with no match; the item click handler uses the raw
     * position when it is null or empty.
     */
    private List<Integer> filteredPositions; // 搜索位置集合
    private PermissionChecker permissionChecker;
    /**
     * Per-photo paths shared with recogAndSave. The import loop in onActivityResult sets all three
     * right before each call, and recogAndSave hands them to the engine as source image, cropped
     * card output and portrait output.
     */
    private String cutSavePath;
    private String imagePath;
    private String headerPath;
    /**
     * Holds the guide shown most recently; each guide in the chain overwrites it.
     */
    com.blog.www.guideview.Guide guideView;

    /**
     * The only instance used. showPersonalCenter adds it and hidePersonalCenter removes it, each
     * guarded by isAdded, so repeated taps never add it twice.
     */
    private PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();

    /**
     * recogConnection sets it when the service connects and nulls it on disconnect. While it is
     * null, recogAndSave skips recognition and onDestroy skips unbinding.
     */
    public RecogService.recogBinder recogService;
    // 服务连接对象
    public ServiceConnection recogConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recogService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to RecogService.recogBinder gives recogAndSave access to getRecogResult.
            recogService = (RecogService.recogBinder) service;
        }
    };
    /**
     * Runs on the main thread and is where worker results reach the views: pool tasks post codes
     * here, and the same handler is passed to the adapter, the exporter and the permission
     * activity. Each code rebuilds the grid, advances or dismisses progressDialog, or opens a
     * dialog or toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast toast;
            switch (msg.what) {
                // 刷新
                case 1:
                    setupAdapter();
                    break;
                // 刷新
                case 2:
                    collapseActionMenu();
                    setupAdapter();
                    break;
                //处理进度数字显示逻辑
                case 3:
                    // The percent is arg1 of arg2 steps: 3 of 4 gives 75, and only the last step,
                    // 4 of 4, reaches 100 and dismisses the dialog. verifyTask and deleteSelected
                    // both send one step per card.
                    progressDialog.setProgress((int) (msg.arg1 * 100.0f / msg.arg2));
                    if ((int) (msg.arg1 * 100.0f / msg.arg2) == 100) {
                        progressDialog.dismiss();
                    }
                    break;
                case 4:
                    // Skipped when arg2 is zero. When arg1 itself equals 100, the pending list is
                    // cleared and the grid is refreshed.
                    if (msg.arg2 != 0) {
                        progressDialog.setProgress((int) (msg.arg1 * 100.0f / msg.arg2));
                        if (msg.arg1 == 100) {
                            if (pendingCards != null) {
                                pendingCards.clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 5:
                    // Same percent rule. At 100 it also leaves select mode and toasts the
                    // DCIM/Camera folder under Constants.externalStorageDir.
                    progressDialog.setProgress((int) (msg.arg1 * 100.0f / msg.arg2));
                    if ((int) (msg.arg1 * 100.0f / msg.arg2) == 100) {
                        collapseActionMenu();
                        progressDialog.dismiss();
                        Toast.makeText(RallarexMainActivity.this, getString(getStringResId("saveTo")) + Constants.externalStorageDir + "/DCIM/Camera/", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    // The same three steps initViews uses when permissions are already granted:
                    // set the static options, then bind. onServiceConnected sets recogService
                    // later.
                    RecogService.nMainID = 2;
                    RecogService.isRecogByPath = true;
                    Intent intent = new Intent(RallarexMainActivity.this, RecogService.class);
                    RallarexMainActivity.this.bindService(intent, recogConnection, Context.BIND_AUTO_CREATE);
                    break;
                case 7:
                    setupAdapter();
                    break;
                case 8:
                    // Sent once per imported photo from onActivityResult. At 100 the static photo
                    // list is emptied and both item lists are reloaded with separate calls, so the
                    // new group shows in the grid and in search.
                    progressDialog.setProgress((int) (msg.arg1 * 100.0f / msg.arg2));
                    if ((int) (msg.arg1 * 100.0f / msg.arg2) == 100) {
                        if (SystemPhotosActivity.selectedPhotos != null) {
                            SystemPhotosActivity.selectedPhotos.clear();
                        }
                        displayedItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount);
                        allItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount);
                        setupAdapter();
                        if (actionMenu.isOpen()) {
                            actionMenu.close(true);
                        }
                        progressDialog.dismiss();
                    }
                    break;
                case 11:
                    if (progressDialog != null) { // 未选中身份证时没有显示进度框
                        progressDialog.dismiss();
                    }
                    toast = Toast.makeText(RallarexMainActivity.this, getString(getStringResId("prompt")), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 12:
                    if (progressDialog != null) { // 未选中身份证时没有显示进度框
                        progressDialog.dismiss();
                    }
                    toast = Toast.makeText(getApplicationContext(), getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 13:
                    collapseActionMenu();
                    break;
                case 15:
                    // Codes 15, 16 and 21 are sent when login reports mobile user type 1, from the
                    // share, download and email buttons respectively.
                    toast = Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_share_function")), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 16:
                    toast = Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_export_function")), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 17:
                    // Mode picker before sharing: copy mode passes 0 and whole-page mode passes 1
                    // to showShareDialog, and the picker closes once the share sheet is open.
                    choiceDialog = new ModelTypeDialog(RallarexMainActivity.this);
                    choiceDialog.show();
                    choiceDialog.getCopyModelLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareDialog(0);
                            choiceDialog.dismiss();
                        }
                    });
                    choiceDialog.getWholePageModeLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareDialog(1);
                            choiceDialog.dismiss();
                        }
                    });
                    break;
                case 18:
                    showExportTypeDialog();
                    break;
                case 19:
                    // Network is checked again because the price request ran in between. Only the
                    // first price entry in the list is charged.
                    if (NetworkUtils.isNetworkAvailable(RallarexMainActivity.this)) {
                        if (payType == 5) {
                            payHelper.payWeChat(String.valueOf(priceList.getData()[0].getPrice()));
                        } else if (payType == 2) {
                            payHelper.payAlipay(String.valueOf(priceList.getData()[0].getPrice()));
                        }
                    }
                    break;
                case 21:
                    toast = Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_email_function")), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 22:
                    // Same picker as code 17, but reached from the email button: each choice runs
                    // exportCards with its mode and then ends select mode.
                    choiceDialog = new ModelTypeDialog(RallarexMainActivity.this);
                    choiceDialog.show();
                    choiceDialog.getCopyModelLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choiceDialog.dismiss();
                            exportCards(0);
                            collapseActionMenu();
                        }
                    });
                    choiceDialog.getWholePageModeLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choiceDialog.dismiss();
                            exportCards(1);
                            collapseActionMenu();
                        }
                    });
                    break;
                case 25:
                    // Builds the dialog on the main thread for share and PDF work that runs on
                    // pool threads; later progress codes update this same instance.
                    progressDialog = new PercentProgressDialog(RallarexMainActivity.this, getString(ResourceHelper.getInstance(RallarexMainActivity.this).getStringResId("Generating_pdf")));
                    progressDialog.show();
                    break;
                case 26:
                    // Refreshes only the search source and leaves the shown list untouched.
                    allItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount);
                    break;
                case 27:
                    Toast.makeText(RallarexMainActivity.this, getString(getStringResId("noshareContent")), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

        }
    };
    private ModelTypeDialog choiceDialog;
    private IdCardExporter exportHelper = new IdCardExporter(this);
    /**
     * Checks every selected card with the remote service on a pool thread. It logs in with the
     * saved credentials, reads the remaining quota, and goes on only if that covers all cards. It
     * writes the results to the cards, saves them in one batch and lowers the local account count.
     * Progress is sent as code 3, and failure as 11 or 12.
     */
    public Runnable verifyTask = new Runnable() {
        @Override
        public void run() {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // With either credential empty the task returns without posting anything; onClick
                // only starts it when both are set.
                if (!"".equals(account) && !"".equals(accountPassword)) {
                    JsonAccount jsonAccount = ApiRepository.getInstance(RallarexMainActivity.this).login(account, accountPassword);
                    JsonIdVerificationNum jsonIdVerificationNum = null;
                    if (jsonAccount != null) {
                        // A null login leaves jsonIdVerificationNum null, and that takes the code
                        // 11 branch below.
                        jsonIdVerificationNum = ApiRepository.getInstance(RallarexMainActivity.this).queryIdVerificationNum(String.valueOf(jsonAccount.getData().getUid()));
                    }
                    // With 5 left and 2 cards it proceeds; with 1 left and 2 cards it posts 11.
                    // With no cards the loop is skipped, the count is written back unchanged, and
                    // code 13 ends select mode.
                    if (jsonIdVerificationNum != null && (jsonIdVerificationNum.getData()[0].getAmountLeft() >= selectedCards.size())) {
                        for (int i = 0; i < selectedCards.size(); i = i + 1) {
                            // Prefers the cropped card image with cardImageProductId. If that is
                            // absent it uses the portrait with facePhotoProductId. With neither,
                            // no request is made and the card only gets the prompt1 text.
                            if (selectedCards.get(i).getOriginalHeadFace() != null && !"".equals(selectedCards.get(i).getOriginalHeadFace())) {
                                String imagePath = selectedCards.get(i).getOriginalHeadFace();
                                String productId = Constants.cardImageProductId;
                                // encodeFileToBase64 turns the image file into the string sent
                                // along with the card's name and number.
                                JsonIdVeriResult jsonIdVeriResult = ApiRepository.getInstance(RallarexMainActivity.this).verifyIdentity(jsonAccount.getData().getOcrKey(), jsonAccount.getData().ocrSecret, selectedCards.get(i).getPersonName(), selectedCards.get(i).getPersonNumber(), ApiUtils.getInstance(RallarexMainActivity.this).encodeFileToBase64(imagePath), productId, "1", "");
                                if (jsonIdVeriResult != null && jsonIdVeriResult.getMessage().getStatus() == 0) { // 请求失败或返回错误时不标记为已核验
                                    selectedCards.get(i).setVerified(true);
                                    // On status 0 the stored content is veritem entry 1 and entry
                                    // 3 joined by #. A non-zero status stores the message value
                                    // instead and leaves the card unverified.
                                    selectedCards.get(i).setIdVerificationContent(jsonIdVeriResult.getTnidInfo()[0].getVeritem()[1].getContent() + "#" + jsonIdVeriResult.getTnidInfo()[0].getVeritem()[3].getContent());
                                } else if (jsonIdVeriResult != null) {
                                    selectedCards.get(i).setIdVerificationContent(jsonIdVeriResult.getMessage().getValue());
                                }
                            } else {
                                if (selectedCards.get(i).getOriginalHeader() != null && !"".equals(selectedCards.get(i).getOriginalHeader())) {
                                    String imagePath = selectedCards.get(i).getOriginalHeader();
                                    String productId = Constants.facePhotoProductId;
                                    JsonIdVeriResult jsonIdVeriResult = ApiRepository.getInstance(RallarexMainActivity.this).verifyIdentity(jsonAccount.getData().getOcrKey(), jsonAccount.getData().ocrSecret, selectedCards.get(i).getPersonName(), selectedCards.get(i).getPersonNumber(), ApiUtils.getInstance(RallarexMainActivity.this).encodeFileToBase64(imagePath), productId, "1", "");
                                    if (jsonIdVeriResult != null && jsonIdVeriResult.getMessage().getStatus() == 0) { // 请求失败或返回错误时不标记为已核验
                                        selectedCards.get(i).setVerified(true);
                                        selectedCards.get(i).setIdVerificationContent(jsonIdVeriResult.getTnidInfo()[0].getVeritem()[1].getContent() + "#" + jsonIdVeriResult.getTnidInfo()[0].getVeritem()[3].getContent());
                                    } else if (jsonIdVeriResult != null) {
                                        selectedCards.get(i).setIdVerificationContent(jsonIdVeriResult.getMessage().getValue());
                                    }
                                } else {
                                    // A card with no usable image still counts as one progress
                                    // step and is saved with the prompt1 text.
                                    selectedCards.get(i).setIdVerificationContent(getString(getStringResId("prompt1")));
                                }
                            }
                            // One step per card, whether or not a request was made, so the
                            // progress dialog reaches 100 and closes on the last card.
                            Message message = new Message();
                            message.arg1 = i + 1;
                            message.arg2 = selectedCards.size();
                            message.what = 3;
                            messageHandler.sendMessage(message);
                        }
                        // Saves all card results at once, then stores the quota minus the card
                        // count on the first local account: 5 left and 2 cards stores 3.
                        IdcardDaoHelper.updateIdcards(selectedCards);
                        // Only the first row returned by queryAccounts(1, ...) is updated.
                        List<Account> accounts = AccountDaoHelper.queryAccounts(1, new String[]{});
                        Account account = accounts.get(0);
                        account.setCount(jsonIdVerificationNum.getData()[0].getAmountLeft() - selectedCards.size());
                        AccountDaoHelper.updateAccount(account);
                        messageHandler.sendEmptyMessage(13);
                    } else {
                        // Quota too low, or the login or quota query failed: code 11 dismisses the
                        // dialog and shows the prompt toast.
                        messageHandler.sendEmptyMessage(11);
                    }
                }
            } else {
                // No network: code 12 dismisses the dialog and shows the network message.
                messageHandler.sendEmptyMessage(12);
            }
        }
    };

    /**
     * 分享选中的身份证
     *
     * @param type 0代表复印件模式，1代表全页模式
     */
    private void shareSelected(boolean isPDF, boolean isQQ, int type) {
        // Called on a pool thread after the share sheet's click handler ran collectSelectedCards,
        // so selectedCards is current. Checked grid entries are counted separately, which tells an
        // empty selection apart from a selection whose groups hold no cards.
        busy = true;
        List<FirstPageItem> checkedItems = new ArrayList<>();
        for (int i = 0; i < displayedItems.size(); i = i + 1) {
            if (displayedItems.get(i).groupIsCheck) {
                checkedItems.add(displayedItems.get(i));
            }
        }
        // Items are checked but hold no cards: code 27 shows a toast on the main thread.
        if (selectedCards.size() <= 0 && checkedItems.size() > 0) {
            RallarexMainActivity.this.messageHandler.sendEmptyMessage(27);
        } else if (checkedItems.size() <= 0) {
            // Nothing checked: the toast must be made on the main thread, hence runOnUiThread from
            // this worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RallarexMainActivity.this, "", Toast.LENGTH_LONG).show();
                }
            });
        } else if (selectedCards.size() > 0 && checkedItems.size() > 0) {
            // Code 25 queues the dialog creation before the exporter starts. The exporter gets the
            // same handler, so its progress messages are handled after the dialog exists.
            messageHandler.sendEmptyMessage(25);
            if (isPDF) {
                exportHelper.shareViaApp(selectedCards, isQQ, type, messageHandler);
            } else {
                exportHelper.shareViaApp(selectedCards, isQQ, type, messageHandler);
            }
        }
    }

    /**
     * 导出选中的身份证
     *
     * @param flag flag[0]图片、flag[1] XML文件、flag[2] Excel文件，1为选中
     */
    private void exportSelected(int[] flag) {
        // Called from the export dialog on the main thread, so it collects the cards itself and
        // can show the dialog directly; only the export runs on a pool thread. The messages for
        // empty selections are the same ones exportCards uses.
        collectSelectedCards();
        List<FirstPageItem> checkedItems = new ArrayList<>();
        for (int i = 0; i < displayedItems.size(); i = i + 1) {
            if (displayedItems.get(i).groupIsCheck) {
                checkedItems.add(displayedItems.get(i));
            }
        }
        if (selectedCards.size() <= 0 && checkedItems.size() > 0) {
            Toast.makeText(this, getStringResId("noGroupContent"), Toast.LENGTH_LONG).show();
        } else if (checkedItems.size() <= 0) {
            Toast.makeText(this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
        } else if (selectedCards.size() > 0 && checkedItems.size() > 0) {
            progressDialog = new PercentProgressDialog(this, this.getString(ResourceHelper.getInstance(this).getStringResId("export")));
            progressDialog.show();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The exporter reads flag as given: {1,0,1} asks for images and Excel but
                        // no XML. Exceptions are only printed.
                        exportHelper.exportRecords(selectedCards, messageHandler, selectedCards.size(), flag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The export runs on the shared pool so that the main thread stays free to draw the
            // progress dialog.
            ThreadPoolUtil.getInstance().execute(task);
        }
    }

    /**
     * 按查询内容过滤显示列表
     *
     * @param newText 查询内容
     */
    private void filterItems(String newText) {
        // Rebuilds displayedItems and filteredPositions for the query. An allItems entry is kept
        // if its name or creation time contains the text, or else if a card below it matches on
        // number, name, verify result, ethnicity, address or birth; folders also match on a
        // group's remark or description. With allItems [A, B, C] and B and C matching, the result
        // is displayed [B, C] and positions [1, 2].
        displayedItems.clear();
        filteredPositions = new ArrayList<>();
        // An empty query reloads the full list and leaves filteredPositions empty, so taps use
        // positions unchanged.
        if (newText == null || "".equals(newText)) {
            displayedItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount);
        } else {
            for (int count = 0; count < allItems.size(); count++) {
                if (allItems.get(count).getName().contains(newText) || allItems.get(count).getCreateTime().contains(newText)) {
                    // The contains checks keep each item to one entry even when several of its
                    // cards match. As a result, displayedItems and filteredPositions stay the same
                    // length and in step.
                    if (!displayedItems.contains(allItems.get(count))) {
                        displayedItems.add(allItems.get(count));
                        filteredPositions.add(count);
                    }
                } else {
                    // A folder id of zero or less marks a plain group, matched on its own cards. A
                    // positive folder id marks a folder, matched group by group.
                    if (allItems.get(count).getFoldId() <= 0) {
                        if (!displayedItems.contains(allItems.get(count))) {
                            for (int i = 0; i < allItems.get(count).getIdcards().size(); i = i + 1) {
                                // A card matches when any listed field contains the text. The
                                // empty branch is the no-match case, and the else branch adds the
                                // item once.
                                if (!allItems.get(count).getIdcards().get(i).getPersonNumber().contains(newText) && !allItems.get(count).getIdcards().get(i).getPersonName().contains(newText) &&
                                        !allItems.get(count).getIdcards().get(i).getPersonName().contains(newText) && !allItems.get(count).getIdcards().get(i).getVerifyResult().contains(newText) &&
                                        !allItems.get(count).getIdcards().get(i).getPersonEthnicity().contains(newText) && !allItems.get(count).getIdcards().get(i).getPersonAddress().contains(newText) &&
                                        !allItems.get(count).getIdcards().get(i).getPersonNumber().contains(newText) && !allItems.get(count).getIdcards().get(i).getPersonBirth().contains(newText)) {
                                } else {
                                    if (!displayedItems.contains(allItems.get(count))) {
                                        displayedItems.add(allItems.get(count));
                                        filteredPositions.add(count);
                                    }
                                }
                            }
                        }
                    } else {
                        if (!displayedItems.contains(allItems.get(count))) {
                            for (int i = 0; i < allItems.get(count).getGroups().size(); i = i + 1) {
                                if ((allItems.get(count).getGroups().get(i).getRemark().contains(newText) || allItems.get(count).getGroups().get(i).getDescription().contains(newText)) && !displayedItems.contains(allItems.get(count))) {
                                    displayedItems.add(allItems.get(count));
                                    filteredPositions.add(count);
                                } else {
                                    // When the group's remark and description do not match, each
                                    // of its cards is tried on the same fields used for plain
                                    // groups.
                                    for (int j = 0; j < allItems.get(count).getGroups().get(i).getIdcards().size(); j = j + 1) {
                                        if ((allItems.get(count).getGroups().get(i).getIdcards().get(j).getPersonNumber().contains(newText) || allItems.get(count).getGroups().get(i).getIdcards().get(j).getPersonName().contains(newText) ||
                                                allItems.get(count).getGroups().get(i).getIdcards().get(j).getPersonName().contains(newText) || allItems.get(count).getGroups().get(i).getIdcards().get(j).getVerifyResult().contains(newText) ||
                                                allItems.get(count).getGroups().get(i).getIdcards().get(j).getPersonEthnicity().contains(newText) || allItems.get(count).getGroups().get(i).getIdcards().get(j).getPersonAddress().contains(newText) ||
                                                allItems.get(count).getGroups().get(i).getIdcards().get(j).getPersonNumber().contains(newText) || allItems.get(count).getGroups().get(i).getIdcards().get(j).getPersonBirth().contains(newText))
                                                && !displayedItems.contains(allItems.get(count))) {
                                            displayedItems.add(allItems.get(count));
                                            filteredPositions.add(count);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Posts code 7 instead of rebuilding here; the handler then builds a new adapter from
        // displayedItems.
        Message message = new Message();
        message.what = 7;
        messageHandler.sendMessage(message);
    }

    /**
     * 申请系统权限
     */
    private void requestPermissions() {
        // initViews and onStart call this when any permission in Constants.permissions is missing.
        // It passes request code 0 together with messageHandler.
        PermissionsActivity.startForResult(this, 0, messageHandler, Constants.permissions);
    }

    private void clearSelection() {
        // With no adapter the grid has not been built, so there is nothing to clear. selectedCards
        // is left as it is.
        if (adapter != null) {
            int size = displayedItems.size();
            for (int i = 0; i < size; i = i + 1) {
                displayedItems.get(i).groupIsCheck = false;
            }
            selectedCount = 0;
            adapter.notifyDataSetChanged();
        }
    }

    private void loadData() {
        // Reads the account and both item lists off the main thread, then posts code 1 so the
        // adapter is built on the main thread. displayedItems and allItems come from separate
        // calls.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The account loaded here decides which items the grid shows. Later reloads and
                // new folders read currentAccount.
                currentAccount = MoveFileActivity.loadAccount(getApplicationContext());
                displayedItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount);
                allItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount);
                messageHandler.sendEmptyMessage(1);
            }
        };
        ThreadPoolUtil.getInstance().execute(task);
    }

    private void setupAdapter() {
        // Each call makes a new adapter and a new 3-column vertical grid, so a change to
        // displayedItems reaches the screen only through this method.
        adapter = new GroupListAdapter(displayedItems, null, this, messageHandler);
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setClickListener(new GroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While the floating menu is open, a tap only closes it.
                if (!actionMenu.isOpen()) {
                    // Outside select mode a tap opens the detail screen. The shown position goes
                    // through filteredPositions when a search is active: shown 0 with positions
                    // [1, 2] passes 1. This activity then finishes with a slide transition.
                    if (!adapter.selectMode) {
                        DataParamsPosition dataParamsPosition = new DataParamsPosition();

                        // 搜索结果中的位置映射回完整列表中的位置
                        if (filteredPositions != null && filteredPositions.size() > 0) {
                            dataParamsPosition.setFirstPageItemPosition(filteredPositions.get(position));
                        } else {
                            dataParamsPosition.setFirstPageItemPosition(position);
                        }

                        navigateWithPosition("/hz/activity/ShowDetailsPictureActivity", dataParamsPosition);
                        finish();
                        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                    } else {
                        // In select mode the tap toggles the item, and the counter never drops
                        // below zero.
                        if (!displayedItems.get(position).groupIsCheck) {
                            selectedCount = selectedCount + 1;
                            displayedItems.get(position).groupIsCheck = true;
                        } else {
                            if (selectedCount != 0) {
                                selectedCount = selectedCount - 1;
                            }
                            displayedItems.get(position).groupIsCheck = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    actionMenu.close(true);
                }
            }
        });

        adapter.setLongClickListener(new GroupListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (!actionMenu.isOpen()) {
                    // A long-press outside select mode enters it, checks the pressed item as the
                    // first selection, then swaps the view sets.
                    if (!adapter.selectMode) {
                        if (displayedItems.size() > 0) {
                            adapter.selectMode = true;
                            displayedItems.get(position).groupIsCheck = true;
                            selectedCount = selectedCount + 1;
                            adapter.notifyDataSetChanged();
                            // The rotation swap runs whenever Build.MODEL is not empty, and the
                            // hide-and-fade swap only when it is empty. Either way actionViews
                            // come in and toolViews go out.
                            if (!"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                                    !"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                                    !"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                                    !"".equals(Build.MODEL)) {
                                rotateViews(actionViews, -90.0f, 0.0f, 500);
                                rotateViews(toolViews, 0.0f, 90.0f, 500);
                            } else {
                                hideViews(toolViews);
                                showViews(actionViews);
                                fadeViews(actionViews, 0, 1, 800);
                                fadeViews(toolViews, 1, 0, 800);
                            }
                        }
                    }
                } else {
                    actionMenu.close(true);
                }
            }
        });
    }

    /**
     * 所有选中身份证数据
     */
    private void collectSelectedCards() {
        // Clears selectedCards, then refills it from the checked shown items. A folder (positive
        // folder id) adds every card of every group, any other item adds its own cards, and null
        // lists add nothing. A checked folder with groups of 3 and 1 cards plus a checked group of
        // 2 gives 6 cards.
        selectedCards.clear();
        for (int i = 0; i < displayedItems.size(); i = i + 1) {
            if (displayedItems.get(i).groupIsCheck) {
                // Folder items carry groups, while plain group items carry their cards directly.
                if (displayedItems.get(i).getFoldId() > 0) {
                    if (displayedItems.get(i).getGroups() != null) {
                        for (int j = 0; j < displayedItems.get(i).getGroups().size(); j = j + 1) {
                            for (int k = 0; k < displayedItems.get(i).getGroups().get(j).getIdcards().size(); k = k + 1) {
                                selectedCards.add(displayedItems.get(i).getGroups().get(j).getIdcards().get(k));
                            }
                        }
                    }
                } else {
                    if (displayedItems.get(i).getIdcards() != null) {
                        for (int j = 0; j < displayedItems.get(i).getIdcards().size(); j = j + 1) {
                            selectedCards.add(displayedItems.get(i).getIdcards().get(j));
                        }
                    }
                }
            }
        }
    }

    /**
     * 全选选中所有的选择项
     */
    private void selectAll() {
        // Checks every shown item, so after a search only the matches are selected; the counter
        // becomes the shown count.
        if (adapter != null) {
            int size = displayedItems.size();
            for (int i = 0; i < size; i = i + 1) {
                displayedItems.get(i).groupIsCheck = true;
            }
            selectedCount = displayedItems.size();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除所有选中的选择项
     */
    private void deleteSelected() {

        // Deletes the files and rows behind the checked items on a pool thread, sending code 3
        // once per card. It then removes the items from the grid and leaves select mode.
        collectSelectedCards();
        List<FirstPageItem> remove = new ArrayList<>(); // 删除 事项集合
        remove.clear();
        // With no cards, no dialog is made and no code 3 is sent, but the task still deletes
        // checked empty groups and folders.
        if (selectedCards.size() > 0) {
            progressDialog = new PercentProgressDialog(this, getString(getStringResId("deleteing")));
            progressDialog.show();
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Each card can own three images. Every one that exists is deleted, and a
                // media-scanner broadcast for its path tells the media store the file is gone.
                for (int i = 0; i < selectedCards.size(); i = i + 1) {
                    String imagePath = selectedCards.get(i).getOriginalNationalFace();
                    String cutSavePath = selectedCards.get(i).getOriginalHeadFace();
                    String headerPath = selectedCards.get(i).getOriginalHeader();
                    if (imagePath != null && !imagePath.equals("")) {
                        File file = new File(imagePath);
                        if (file.isFile() && file.exists()) {
                            file.delete();
                            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri fileContentUri = Uri.parse("file://" + imagePath);
                            mediaScannerIntent.setData(fileContentUri);
                            sendBroadcast(mediaScannerIntent);
                        }
                    }
                    if (cutSavePath != null && !cutSavePath.equals("")) {
                        File file = new File(cutSavePath);
                        if (file.isFile() && file.exists()) {
                            file.delete();
                            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri fileContentUri = Uri.parse("file://" + cutSavePath);
                            mediaScannerIntent.setData(fileContentUri);
                            sendBroadcast(mediaScannerIntent);
                        }
                    }
                    if (headerPath != null && !headerPath.equals("")) {
                        File file = new File(headerPath);
                        if (file.isFile() && file.exists()) {
                            file.delete();
                            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri fileContentUri = Uri.parse("file://" + headerPath);
                            mediaScannerIntent.setData(fileContentUri);
                            sendBroadcast(mediaScannerIntent);
                        }
                    }
                    // One progress step per card; the last one reaches 100 and closes the dialog.
                    Message message = new Message();
                    message.arg1 = i + 1;
                    message.arg2 = selectedCards.size();
                    message.what = 3;
                    messageHandler.sendMessage(message);
                }
                // Card rows are removed first, then for each checked item its groups and folder
                // row, or just its group row.
                if (selectedCards.size() > 0) {
                    IdcardDaoHelper.deleteIdcards(selectedCards);
                }
                for (int i = 0; i < displayedItems.size(); i = i + 1) {
                    if (displayedItems.get(i).groupIsCheck) {
                        // A folder removes all its groups and then the folder row; a plain group
                        // is removed by its id. Each checked item is queued in remove so the main
                        // thread can take it off the list.
                        if (displayedItems.get(i).getFoldId() > 0) {
                            GroupDaoHelper.deleteGroups(displayedItems.get(i).getGroups());
                            FolderDaoHelper.deleteFolder(displayedItems.get(i).getFoldId());
                        } else {
                            GroupDaoHelper.deleteGroup(displayedItems.get(i).getGroupId());
                        }
                        remove.add(displayedItems.get(i));
                    }
                }
                runOnUiThread(new Runnable() { // 适配器显示的列表只在主线程改动
                    @Override
                    public void run() {
                        displayedItems.removeAll(remove);
                        remove.clear();
                    }
                });
                allItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount); // 执行删除操作后，针对该账户，重新构建卡片
                // The removal runnable above was queued on the main thread first, so code 2
                // rebuilds the grid without the deleted items. Its collapse also clears any
                // remaining checks.
                messageHandler.sendEmptyMessage(2);
            }
        };
        ThreadPoolUtil.getInstance().execute(task);
    }

    /**
     * 判断已保存的账户是否与本地账户匹配
     */
    private boolean isLoggedIn() {
        // Returns true only if a local Account row matches both the saved name and the saved
        // password. An empty saved name returns false without a lookup.
        String accountName = PreferenceStore.getString(this, "account", "");
        String password = PreferenceStore.getString(this, "accountPassword", "");
        if (accountName.equals("") || accountName.equals("")) {
            return false;
        } else {
            List<Account> accountList = AccountDaoHelper.loadAllAccounts();
            for (int i = 0; i < accountList.size(); i = i + 1) {
                if (accountList.get(i).getAccountName().equals(accountName) && accountList.get(i).getPassword().equals(password)) {
                    return true;
                } else {
                    continue;
                }
            }
            return false;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Empty strings when nothing is saved, which the click handlers treat as no login.
        account = PreferenceStore.getString(getApplicationContext(), "account", "");
        accountPassword = PreferenceStore.getString(getApplicationContext(), "accountPassword", "");
        permissionChecker = new PermissionChecker(this);
        // On API 23 and up, missing permissions start the permission flow instead of binding.
        // Otherwise, and on older versions, the recognition service is bound now, with its static
        // options set before bindService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionChecker.lacksAnyPermission(Constants.permissions)) {
                requestPermissions();
            } else {
                // nMainID and isRecogByPath are static fields on RecogService and are set again
                // before each bind.
                RecogService.nMainID = 2;
                RecogService.isRecogByPath = true;
                Intent intent = new Intent(RallarexMainActivity.this, RecogService.class);
                RallarexMainActivity.this.bindService(intent, recogConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            RecogService.nMainID = 2;
            RecogService.isRecogByPath = true;
            Intent intent = new Intent(RallarexMainActivity.this, RecogService.class);
            RallarexMainActivity.this.bindService(intent, recogConnection, Context.BIND_AUTO_CREATE);
        }
        setNavBarColor(getColorResId("black"));
        // Must run before toolViews is filled below, because it creates actionButton.
        initActionMenu();
        searchEdit = (EditText) findViewById(getIdResId("edit_of_search")); // 搜索
        recyclerView = (MyRecyclerView) findViewById(getIdResId("recycle")); // 卡片显示区

        Point point = AppUtils.getInstance(getApplicationContext()).getScreenSize(getApplicationContext());
        // Full screen width and 0.8375 of the screen height, placed below the title: a 1920 px
        // tall screen gives 1608 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(point.x, (int) (point.y * 0.8375));
        layoutParams.addRule(RelativeLayout.BELOW, getIdResId("topMainTitle"));
        recyclerView.setLayoutParams(layoutParams);

        deleteButton = (ImageView) findViewById(getIdResId("deleteBtn")); // 删除
        shareButton = (ImageView) findViewById(getIdResId("shareBtn")); // 分享
        emailButton = (ImageView) findViewById(getIdResId("emailBtn")); // 邮箱
        downloadButton = (ImageView) findViewById(getIdResId("downLoadBtn")); // 下载

        selectionBar = (LinearLayout) findViewById(getIdResId("linearLayout1"));
        bottomBar = (LinearLayout) findViewById(getIdResId("linearLayout2"));

        selectAllLabel = (TextView) findViewById(getIdResId("selectAllText"));
        cancelLabel = (TextView) findViewById(getIdResId("cancelText"));

        addFolderButton = (Button) findViewById(getIdResId("btn_add_folder"));
        moveFileButton = (Button) findViewById(getIdResId("btnMoveFile"));

        mainPageLabel = (TextView) findViewById(getIdResId("tv_mainPage"));
        meLabel = (TextView) findViewById(getIdResId("tv_me"));
        mainPageIcon = (ImageView) findViewById(getIdResId("iv_mainPage"));
        meIcon = (ImageView) findViewById(getIdResId("iv_me"));
        meLayout = (LinearLayout) findViewById(getIdResId("linearLayout_me"));
        mainPageLayout = (LinearLayout) findViewById(getIdResId("linearLayout_mainPage"));
        titleLayout = (LinearLayout) findViewById(getIdResId("topMainTitle"));

        verificationIcon = (ImageView) findViewById(getIdResId("iv_idverification"));
        // The activity is the click listener for these views, and onClick tells them apart by
        // resource id.
        moveFileButton.setOnClickListener(this);
        verificationIcon.setOnClickListener(this);
        meLayout.setOnClickListener(this);
        mainPageLayout.setOnClickListener(this);

        toolViews = new ArrayList<>();
        actionViews = new ArrayList<>();
        toolViews.add(selectionBar);
        toolViews.add(actionButton);
        toolViews.add(addFolderButton);
        toolViews.add(searchEdit);
        toolViews.add(meLayout);
        toolViews.add(mainPageLayout);
        actionViews.add(bottomBar);
        actionViews.add(selectAllLabel);
        actionViews.add(cancelLabel);
        actionViews.add(moveFileButton);
        // setCompoundDrawables draws with the drawable's own bounds, so they are first set to an
        // x15 square.
        Drawable drawable = getResources().getDrawable(getMipmapResId("search"));
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(getDimenResId("x15")), getResources().getDimensionPixelSize(getDimenResId("x15")));
        searchEdit.setCompoundDrawables(drawable, null, null, null);

        // Same Build.MODEL test as in the long-press handler. actionViews start turned 90 degrees
        // with no animation, or hidden in the other branch.
        if (!"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                !"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                !"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                !"".equals(Build.MODEL)) {
            rotateViews(actionViews, 0.0f, 90.0f, 0);
        } else {
            hideViews(actionViews);
        }

        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        selectAllLabel.setOnClickListener(this);
        cancelLabel.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int count, int after) {
                runOnUiThread(new Runnable() { // 在主线程过滤：适配器显示的列表只在主线程改动
                    @Override
                    public void run() {
                        filterItems(s.toString());
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Base folder in internal storage for the paths built during import; it is created on the
        // first start.
        Constants.appFilesDir = getFilesDir().getPath() + "/IdVerification/";
        File file = new File(Constants.appFilesDir);
        if (!file.exists()) {
            file.mkdirs();

        }

        // Arriving from these screens opens the personal center tab. Its icon and label are
        // highlighted unless the floating menu is open, in which case the menu is only closed.
        if ("SetActivity".equals(getIntent().getStringExtra("fromFlag")) || "MyOrderActivity".equals(getIntent().getStringExtra("fromFlag"))
                || "InformationActivity".equals(getIntent().getStringExtra("fromFlag"))) {
            if (!actionMenu.isOpen()) {
                mainPageIcon.setBackgroundResource(getMipmapResId("btn_main_page_formal"));
                meIcon.setBackgroundResource(getMipmapResId("btn_me_pressed"));
                mainPageLabel.setTextColor(Color.argb(255, 255, 255, 255));
                meLabel.setTextColor(Color.argb(255, 219, 68, 45));
            } else {
                actionMenu.close(true);
            }
            showPersonalCenter();
        }
        // First run only: the flag is cleared before the guide chain starts (search, add folder,
        // floating button, personal center). post waits until searchEdit is laid out, so the guide
        // can locate it.
        if (PreferenceStore.getBoolean(getApplicationContext(), "isFirstRallarexMainGuide", true)) {
            searchEdit.post(new Runnable() {
                @Override
                public void run() {
                    PreferenceStore.putBoolean(getApplicationContext(), "isFirstRallarexMainGuide", false);
                    showSearchGuide();
                }
            });
        }
    }

    /**
     * Recognizes one image through the bound service and inserts the resulting card; it does
     * nothing while recogService is null. It reads the shared imagePath, headerPath and
     * cutSavePath fields, so the caller sets them first. synchronized keeps two callers from
     * running it on this activity at once.
     */
    public synchronized void recogAndSave(Idcard idCardInfo, long orderIdcard) {
        if (recogService != null) {
            //service中定义的参数进行初始化并调用service中函数
            RecogParameterMessage para = new RecogParameterMessage();
            // nMainID and nSubID[0] are read from preferences, with defaults 2 and 0.
            para.nTypeLoadImageToMemory = 0;
            para.nMainID = PreferenceStore.getInt(getApplicationContext(), "", 2);
            para.nSubID[0] = PreferenceStore.getInt(getApplicationContext(), "", 0);
            para.GetSubID = true; //获取子id
            para.GetVersionInfo = true; //获取版本号
            para.logo = "";
            para.userdata = "";
            para.sn = "";
            para.authfile = "";
            para.isCut = true;//设置是否自动剪裁身份证图像
            para.triggertype = 0;
            para.devcode = ConstantHolder.defaultValue;
            para.nProcessType = 7;
            para.nSetType = 1;
            /*进行识别图像路径赋值*/
            para.lpFileName = imagePath;
            para.lpHeadFileName = headerPath;
            para.isSaveCut = true;    // 需要裁剪身份证时
            para.cutSavePath = cutSavePath;
            para.isAutoClassify = true;//自动分类
            para.isOnlyClassIDCard = true;//仅识别身份证
            try {
                ResultMessage result = recogService.getRecogResult(para);
                // Success needs the authority, init and image-load codes all zero and a positive
                // recognition code. Codes 2 and 3 fill different card sides. Any other positive
                // code inserts the card with only the caller's fields plus date, order and the
                // unverified flag.
                if (result.ReturnAuthority == 0 && result.ReturnInitIDCard == 0 && result.ReturnLoadImageToMemory == 0
                        && result.ReturnRecogIDCard > 0) {
                    String[] strResult = result.GetRecogResult;
                    // Code 2: strResult 1 to 6 are name, sex, ethnicity, birth, address and
                    // number. The cropped image serves as thumbnail and OriginalHeadFace, and the
                    // display name falls back to the addFolder text when the name is empty.
                    if (result.ReturnRecogIDCard == 2) {
                        idCardInfo.setThumbnailPath(cutSavePath);
                        idCardInfo.setOriginalHeadFace(cutSavePath);
                        idCardInfo.setOriginalHeader(headerPath);
                        idCardInfo.setOriginalNationalFace("");
                        if ("".equals(strResult[1])) {
                            idCardInfo.setName(getString(getStringResId("addFolder")));
                        } else {
                            idCardInfo.setName(strResult[1]);
                        }
                        idCardInfo.setPersonName(strResult[1]);
                        idCardInfo.setPersonSex(strResult[2]);
                        idCardInfo.setPersonEthnicity(strResult[3]);
                        idCardInfo.setPersonBirth(strResult[4]);
                        idCardInfo.setPersonAddress(strResult[5]);
                        idCardInfo.setPersonNumber(strResult[6]);
                        idCardInfo.setIssuingAuthority("");
                        idCardInfo.setLimitsTime("");
                    } else if (result.ReturnRecogIDCard == 3) {
                        idCardInfo.setThumbnailPath(cutSavePath);
                        idCardInfo.setOriginalNationalFace(cutSavePath);
                        idCardInfo.setOriginalHeadFace("");
                        idCardInfo.setOriginalHeader("");
                        idCardInfo.setName(getString(getStringResId("addFolder")));
                        idCardInfo.setPersonName("");
                        idCardInfo.setPersonSex("");
                        idCardInfo.setPersonEthnicity("");
                        idCardInfo.setPersonBirth("");
                        idCardInfo.setPersonAddress("");
                        idCardInfo.setPersonNumber("");
                        idCardInfo.setIssuingAuthority(strResult[1]);
                        idCardInfo.setLimitsTime(strResult[2]);
                    }
                    idCardInfo.setVerified(false); // 标记是否验证过该卡
                    idCardInfo.setCreateTime(AppUtils.getInstance(this).getCurrentDate());
                    idCardInfo.setOrderIdcard(orderIdcard);
                    IdcardDaoHelper.insertIdcard(idCardInfo);
                } else {
                    // 识别失败时的返回值信息
                    String strMsg = "";
                    // Picks the failure message for the first stage that failed, checked in this
                    // order: authority (with its own text for -100000), init, image load (3, 1 or
                    // other), then recognition.
                    if (result.ReturnAuthority == -100000) {
                        strMsg = getString(getStringResId("exception")) + result.ReturnAuthority;
                    } else if (result.ReturnAuthority != 0) {
                        strMsg = getString(getStringResId("exception1")) + result.ReturnAuthority;
                    } else if (result.ReturnInitIDCard != 0) {
                        strMsg = getString(getStringResId("exception2")) + result.ReturnInitIDCard;
                    } else if (result.ReturnLoadImageToMemory != 0) {
                        if (result.ReturnLoadImageToMemory == 3) {
                            strMsg = getString(getStringResId("exception3")) + result.ReturnLoadImageToMemory;
                        } else if (result.ReturnLoadImageToMemory == 1) {
                            strMsg = getString(getStringResId("exception4")) + result.ReturnLoadImageToMemory;
                        } else {
                            strMsg = getString(getStringResId("exception5")) + result.ReturnLoadImageToMemory;
                        }
                    } else if (result.ReturnRecogIDCard <= 0) {
                        // For -6 the source image is copied to cutSavePath and a blank card is
                        // still inserted, so the picture is kept even though nothing was read.
                        // Other failures insert nothing.
                        if (result.ReturnRecogIDCard == -6) {
                            strMsg = getString(getStringResId("exception9"));

                            AppUtils.getInstance(this).copyFile(imagePath, cutSavePath);
                            idCardInfo.setThumbnailPath(cutSavePath);
                            idCardInfo.setOriginalNationalFace("");
                            idCardInfo.setOriginalHeadFace(cutSavePath);
                            idCardInfo.setOriginalHeader("");
                            idCardInfo.setName(getString(getStringResId("addFolder")));
                            idCardInfo.setPersonName("");
                            idCardInfo.setPersonSex("");
                            idCardInfo.setPersonEthnicity("");
                            idCardInfo.setPersonBirth("");
                            idCardInfo.setPersonAddress("");
                            idCardInfo.setPersonNumber("");
                            idCardInfo.setIssuingAuthority("");
                            idCardInfo.setLimitsTime("");
                            idCardInfo.setCreateTime(AppUtils.getInstance(this).getCurrentDate());
                            idCardInfo.setOrderIdcard(orderIdcard);
                            idCardInfo.setVerified(false); // 标记是否验证过该卡
                            IdcardDaoHelper.insertIdcard(idCardInfo);
                        } else {
                            strMsg = getString(getStringResId("exception6")) + result.ReturnRecogIDCard;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the call without inserting a card.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_rallarex_main");
    }

    /**
     * 检查移动文件夹或组模式
     *
     * @param items 显示内容集合
     * @return 0 仅选中组，1 选中了文件夹，2 未选中
     */
    public int checkMoveState(List<FirstPageItem> items) {
        // A checked folder returns 1 at once. Otherwise any checked item with a positive group id
        // gives 0, and none gives 2. A checked group with id 4 and a checked folder with id 2 give
        // 1, in either list order.
        boolean isGroup = false;
        for (int i = 0; i < items.size(); i = i + 1) {
            if (items.get(i).groupIsCheck) {
                if (items.get(i).getGroupId() > 0) {
                    isGroup = true;
                }
            }
            if (items.get(i).groupIsCheck) {
                if (items.get(i).getFoldId() > 0) {
                    return 1;
                }
            }
        }
        return isGroup ? 0 : 2;
    }

    /**
     * 生成并分享选中项
     *
     * @param type 全页模式：类型为1，复印件模式：类型为0
     */
    public void exportCards(int type) {
        // Same checks and messages as exportSelected. The worker first posts 25, so the dialog is
        // queued before sharePdf reports through the same handler; type 0 is copy mode and type 1
        // is whole page.
        collectSelectedCards();
        List<FirstPageItem> checkedItems = new ArrayList<>(); // 选中的组、文件夹
        for (int i = 0; i < displayedItems.size(); i = i + 1) {
            if (displayedItems.get(i).groupIsCheck) {
                checkedItems.add(displayedItems.get(i));
            }
        }
        if (selectedCards.size() <= 0 && checkedItems.size() > 0) {
            Toast.makeText(this, getStringResId("noGroupContent"), Toast.LENGTH_LONG).show();
        } else if (checkedItems.size() <= 0) {
            Toast.makeText(this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
        } else if (selectedCards.size() > 0 && checkedItems.size() > 0) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(25);
                    exportHelper.sharePdf(selectedCards, type, messageHandler);
                }
            };
            ThreadPoolUtil.getInstance().execute(task);
        }
    }

    public void collapseActionMenu() {
        // Acts only in select mode: it turns the mode off, swaps the view sets back (same
        // Build.MODEL test) and unchecks everything. onResume, the cancel label, the back key and
        // finished batch actions all leave select mode through here.
        if (adapter != null) {
            if (adapter.selectMode) {
                adapter.selectMode = false;
                if (!"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                        !"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                        !"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                        !"".equals(Build.MODEL)) {
                    rotateViews(actionViews, 0.0f, 90.0f, 500);
                    rotateViews(toolViews, -90.0f, 0.0f, 500);
                } else {
                    hideViews(actionViews);
                    showViews(toolViews);
                    fadeViews(actionViews, 1, 0, 800);
                    fadeViews(toolViews, 0, 1, 800);
                }
                // Clearing after the swap resets the checks and selectedCount; selectedCards keeps
                // its last contents.
                clearSelection();
            }
        }
    }

    /**
     * 分享方式
     *
     * @param type 全页模式：类型为1，复印件模式：类型为0
     */
    public void showShareDialog(int type) {
        // A bottom sheet that a tap outside cannot dismiss. Both share targets collect
        // selectedCards on the main thread, close the sheet, then run shareSelected on a pool
        // thread with the given mode; the second argument is true only for the first target.
        // Cancel also leaves select mode.
        NiceDialog.init()
                .setLayoutId(getLayoutResId("share_select_layout"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        holder.setOnClickListener(getIdResId("layout_share_qq"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Collected here on the main thread, before the sheet is dismissed
                                // and the worker starts.
                                collectSelectedCards();
                                dialog.dismiss();
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        shareSelected(false, true, type);
                                    }
                                };
                                ThreadPoolUtil.getInstance().execute(task);
                            }
                        });
                        holder.setOnClickListener(getIdResId("layout_share_wechat"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                collectSelectedCards();
                                dialog.dismiss();
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        shareSelected(false, false, type);
                                    }
                                };
                                ThreadPoolUtil.getInstance().execute(task);
                            }
                        });
                        holder.setOnClickListener(getIdResId("btn_shareModel_cancel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collapseActionMenu();
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMargin(0)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(ResourceHelper.getInstance(this).getAnimId("DefaultAnimation"))
                .setOutCancel(false)
                .show(getSupportFragmentManager());
    }

    public void showPersonalCenter() {
        // Hides the grid and the title, and adds the fragment into fg_personal_center unless it is
        // already added.
        recyclerView.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.INVISIBLE);
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        if (!personalCenterFragment.isAdded()) {
            fragTransaction.add(getIdResId("fg_personal_center"), personalCenterFragment);
            fragTransaction.commit();
        }
    }

    public void hidePersonalCenter() {
        // Shows the grid and the title again and removes the fragment if present; the
        // floating-menu buttons call this before leaving the screen.
        recyclerView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        if (personalCenterFragment.isAdded()) {
            fragTransaction.remove(personalCenterFragment);
            fragTransaction.commit();
        }
    }

    /**
     * 支付下单
     */
    public void showPayDialog() {
        // Payment sheet for one card when no login is saved. onClick opens it only when exactly
        // one card is selected, and selectedCards.get(0) below depends on that. A tap outside
        // closes it.
        NiceDialog.init()
                .setLayoutId(getLayoutResId("layout_pay_order"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        final CheckBox cb_wechatPay = (CheckBox) holder.getView(getIdResId("cb_wechat"));
                        final CheckBox cb_zhifubaoPay = (CheckBox) holder.getView(getIdResId("cb_zhifubao"));
                        // The two boxes stay opposite: checking one unchecks the other, and
                        // unchecking one checks the other again. The cascade stops because
                        // setChecked notifies only on a real change. Tapping either row sets both
                        // boxes directly.
                        cb_wechatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    cb_zhifubaoPay.setChecked(false);
                                } else {
                                    cb_zhifubaoPay.setChecked(true);
                                }
                            }
                        });
                        cb_zhifubaoPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    cb_wechatPay.setChecked(false);
                                } else {
                                    cb_wechatPay.setChecked(true);
                                }
                            }
                        });
                        holder.setOnClickListener(getIdResId("linearLayout_zhifubao"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cb_wechatPay.setChecked(false);
                                cb_zhifubaoPay.setChecked(true);
                            }
                        });
                        holder.setOnClickListener(getIdResId("linearLayout_wechat"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cb_wechatPay.setChecked(true);
                                cb_zhifubaoPay.setChecked(false);
                            }
                        });
                        holder.setOnClickListener(getIdResId("btn_idVerification_now"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first box sets payType 5 and the second sets 2, each with a
                                // new PaymentProcessor for the single card; payTask then fetches
                                // the price and posts 19. Without network only a toast shows. In
                                // every case the sheet closes and select mode ends.
                                if (NetworkUtils.isNetworkAvailable(RallarexMainActivity.this)) {
                                    if (cb_wechatPay.isChecked()) {
                                        payType = 5;
                                        payHelper = new PaymentProcessor(RallarexMainActivity.this, selectedCards.get(0));
                                        ThreadPoolUtil.getInstance().execute(payTask);
                                    } else if (cb_zhifubaoPay.isChecked()) {
                                        payType = 2;
                                        payHelper = new PaymentProcessor(RallarexMainActivity.this, selectedCards.get(0));
                                        ThreadPoolUtil.getInstance().execute(payTask);
                                    } else if (!cb_wechatPay.isChecked() && !cb_zhifubaoPay.isChecked()) {
                                        Toast.makeText(RallarexMainActivity.this, getString(getStringResId("please_choice_pay_type")), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RallarexMainActivity.this, getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                                collapseActionMenu();
                            }
                        });
                    }
                })
                .setMargin(0)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(ResourceHelper.getInstance(this).getAnimId("DefaultAnimation"))
                .setOutCancel(true)
                .show(getSupportFragmentManager());
    }

    public void showExportTypeDialog() {
        // Three slots for picture, XML and Excel, all 0 at first. Each row tap flips its box and
        // its slot, so tapping the picture and Excel rows gives {1,0,1}. The listeners share this
        // array and hand it to exportSelected on OK.
        final int[] flag = new int[3];
        NiceDialog.init()
                .setLayoutId(getLayoutResId("layout_export_type"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        holder.setOnClickListener(getIdResId("layout_export_picture"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The box is looked up inside the tapped row, so it must be a
                                // child of that row.
                                CheckBox checkBox = (CheckBox) v.findViewById(getIdResId("cb_export_picture"));
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                    flag[0] = 0;
                                } else {
                                    checkBox.setChecked(true);
                                    flag[0] = 1;
                                }
                            }
                        });
                        holder.setOnClickListener(getIdResId("layout_export_xml"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox checkBox = (CheckBox) v.findViewById(getIdResId("cb_export_Xml"));
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                    flag[1] = 0;
                                } else {
                                    checkBox.setChecked(true);
                                    flag[1] = 1;
                                }
                            }
                        });
                        holder.setOnClickListener(getIdResId("layout_export_excel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox checkBox = (CheckBox) v.findViewById(getIdResId("cb_export_Excel"));
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                    flag[2] = 0;
                                } else {
                                    checkBox.setChecked(true);
                                    flag[2] = 1;
                                }
                            }
                        });
                        holder.setOnClickListener(getIdResId("btn_export_ok"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The guard here is selectedCount, not selectedCards, which
                                // exportSelected rebuilds itself.
                                if (selectedCount != 0) {
                                    exportSelected(flag);
                                } else {
                                    Toast.makeText(RallarexMainActivity.this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMargin(0)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(ResourceHelper.getInstance(this).getAnimId("DefaultAnimation"))
                .setOutCancel(true)
                .show(getSupportFragmentManager());
    }

    public void initActionMenu() {
        // Builds the floating button at bottom center and its three sub buttons, spread on an arc
        // from 210 to 330 degrees at redActionMenuRadius. The toolViews swap, the guides and every
        // tap handler that closes the menu use actionButton and actionMenu afterwards.
        final int actionButtonSize = getResources().getDimensionPixelSize(getDimenResId("red_action_button_size"));
        final int actionButtonMargin = getResources().getDimensionPixelOffset(getDimenResId("action_button_margin"));
        final int actionButtonContentSize = getResources().getDimensionPixelSize(getDimenResId("red_action_button_content_size"));
        final int actionButtonContentMargin = getResources().getDimensionPixelSize(getDimenResId("red_action_button_content_margin"));
        final int redActionMenuRadius = getResources().getDimensionPixelSize(getDimenResId("red_action_menu_radius"));
        final int blueSubActionButtonSize = getResources().getDimensionPixelSize(getDimenResId("blue_sub_action_button_size"));
        final int blueSubActionButtonContentMargin = getResources().getDimensionPixelSize(getDimenResId("blue_sub_action_button_content_margin"));

        actionButtonIcon = new ImageView(this);
        actionButtonIcon.setImageDrawable(getResources().getDrawable(getMipmapResId("ic_action_new_light")));
        actionButtonParams = new FloatingActionButton.LayoutParams(actionButtonSize, actionButtonSize);
        actionButtonParams.setMargins(actionButtonMargin, actionButtonMargin, actionButtonMargin, actionButtonMargin);
        actionButtonIcon.setLayoutParams(actionButtonParams);

        FloatingActionButton.LayoutParams actionButtonContentParams = new FloatingActionButton.LayoutParams(actionButtonContentSize, actionButtonContentSize);
        actionButtonContentParams.setMargins(actionButtonContentMargin, actionButtonContentMargin, actionButtonContentMargin, actionButtonContentMargin);

        actionButton = new FloatingActionButton.Builder(this)
                .setContentView(actionButtonIcon, actionButtonContentParams)
                .setBackgroundDrawable(getDrawableId("button_action_red_selector"))
                .setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER)
                .setLayoutParams(actionButtonParams)
                .build();
        SubActionButton.Builder blueSubActionMenuBuilder = new SubActionButton.Builder(this);

        blueSubActionMenuBuilder.setBackgroundDrawable(getResources().getDrawable(getDrawableId("button_action_white_selector")));
        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(blueSubActionButtonContentMargin, blueSubActionButtonContentMargin, blueSubActionButtonContentMargin, blueSubActionButtonContentMargin);
        blueSubActionMenuBuilder.setLayoutParams(blueContentParams);
        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(blueSubActionButtonSize, blueSubActionButtonSize);
        blueSubActionMenuBuilder.setLayoutParams(blueParams);

        ImageView cameraIcon = new ImageView(this);
        ImageView pictureIcon = new ImageView(this);
        ImageView faceIcon = new ImageView(this);
        cameraIcon.setImageResource(getMipmapResId("ic_action_camera_light"));
        pictureIcon.setImageResource(getMipmapResId("ic_action_picture_light"));
        faceIcon.setImageResource(getMipmapResId("ic_action_video_light"));

        actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(blueSubActionMenuBuilder.setContentView(cameraIcon, blueContentParams).build())
                .addSubActionView(blueSubActionMenuBuilder.setContentView(pictureIcon, blueContentParams).build())
                .addSubActionView(blueSubActionMenuBuilder.setContentView(faceIcon, blueContentParams).build())
                .setRadius(redActionMenuRadius)
                .setStartAngle(210)
                .setEndAngle(330)
                .attachTo(actionButton)
                .build();
        // If the button moves while the menu is open, the sub buttons are repositioned to follow
        // it.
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
                // The camera button opens CameraActivity and finishes this screen. The two import
                // buttons open SystemPhotosActivity for a result instead, so this activity stays
                // and onActivityResult receives the photos.
                hidePersonalCenter();
                ShowDetailsPictureActivity.sourceFlag = 0;
                navigateWithFromFlag("/hz/activity/CameraActivity", "fromRallarexMainActivity");
                finish();
            }
        });

        pictureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePersonalCenter();
                ShowDetailsPictureActivity.sourceFlag = 0;
                // importPhotosRequestCode selects the recognition branch in onActivityResult.
                navigateForResult("/hz/activity/SystemPhotosActivity", Constants.importPhotosRequestCode, "fromRallarexMainActivity", "");

            }
        });

        faceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePersonalCenter();
                ShowDetailsPictureActivity.sourceFlag = 0;
                // importFaceRequestCode selects the plain portrait branch, and import_face is
                // passed to the photo screen.
                navigateForResult("/hz/activity/SystemPhotosActivity", Constants.importFaceRequestCode, "fromRallarexMainActivity", "import_face");
            }
        });
    }

    public void showAddFolderDialog() {
        NiceDialog.init()
                .setLayoutId(getLayoutResId("dialog_add_folder"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        holder.setOnClickListener(getIdResId("ok_add_folder"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A non-empty name creates a Folder under the current account with
                                // today's date as remark, then reloads both lists and rebuilds the
                                // grid. An empty name only shows a toast and keeps the dialog
                                // open. The database write runs on the main thread.
                                EditText et_add_folder = (EditText) holder.getView(ResourceHelper.getInstance(RallarexMainActivity.this).getIdResId("et_add_folder_message"));
                                if (!"".equals(et_add_folder.getText().toString())) {
                                    Folder folder = new Folder();
                                    folder.setName(et_add_folder.getText().toString());
                                    folder.setRemark(AppUtils.getInstance(RallarexMainActivity.this).getCurrentDate());
                                    folder.setParentId(currentAccount.getId());
                                    FolderDaoHelper.insertFolder(folder);
                                    displayedItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount);
                                    allItems = AppUtils.getInstance(getApplicationContext()).getFolderPageItems(currentAccount);
                                    setupAdapter();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(getStringResId("please_input_content")), Toast.LENGTH_SHORT).show();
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
                .setMargin((int) (getResources().getDimension(getDimenResId("x40"))))
                .setOutCancel(false)
                .show(getSupportFragmentManager());
    }

    public void showAddHeaderGuide() {
        // Third guide: it highlights the floating button and opens the personal center guide when
        // dismissed.
        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(actionButton)
                .setAlpha(150)
                .setHighTargetPadding(getDimenPixelSize("x4"))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showPersonalCenterGuide();
            }
        });
        builder.addComponent(new TopPromptComponent(this, getString(getStringResId("addHeaderAndIdcard"))));
        guideView = builder.createGuide();
        guideView.setShouldCheckLocInWindow(false);
        guideView.show(this);
    }

    public void showSearchGuide() {
        // First guide in the chain started from initViews; dismissing it opens the add-folder
        // guide.
        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(searchEdit)
                .setAlpha(150)
                .setHighTargetPadding(getDimenPixelSize("x4"))
                .setHighTargetCorner(10)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showAddFolderGuide();
            }
        });
        builder.addComponent(new BottomPromptComponent(this, getString(getStringResId("search_content"))));
        guideView = builder.createGuide();
        guideView.setShouldCheckLocInWindow(false);
        guideView.show(this);
    }

    public void showAddFolderGuide() {
        // Second guide; dismissing it opens the floating-button guide.
        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(addFolderButton)
                .setAlpha(150)
                .setHighTargetPadding(getDimenPixelSize("x4"))
                .setHighTargetCorner(10)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showAddHeaderGuide();
            }
        });
        builder.addComponent(new BottomPromptComponent(this, getString(getStringResId("add_folder"))));
        guideView = builder.createGuide();
        guideView.setShouldCheckLocInWindow(false);
        guideView.show(this);
    }

    public void showPersonalCenterGuide() {
        // Last guide; its dismiss listener does nothing, so the chain ends here.
        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(meLayout)
                .setAlpha(150)
                .setHighTargetPadding(getDimenPixelSize("x4"))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        builder.addComponent(new TopPromptComponent(this, getString(getStringResId("personalCenter"))));
        guideView = builder.createGuide();
        guideView.setShouldCheckLocInWindow(false);
        guideView.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recognition import: one new group is made for all the picked photos, and each photo is
        // recognized into it on a pool thread. The progress dialog is created before the task
        // starts, so every code 8 it posts finds that dialog.
        if (requestCode == Constants.importPhotosRequestCode && resultCode == Activity.RESULT_OK) {
            if (SystemPhotosActivity.selectedPhotos.size() > 0) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        Group group = new Group();
                        /*获取当前正在使用的账户信息*/
                        currentAccount = MoveFileActivity.loadAccount(getApplicationContext());
                        // The new group sorts after the last existing one: a last sortOrder of 4
                        // gives 5, and with no groups it gets 1.
                        List<Group> groupList = GroupDaoHelper.queryGroups(9, null, String.valueOf(currentAccount.getId()));
                        if (groupList.size() > 0) {
                            Group lastGroup = groupList.get(groupList.size() - 1);
                            group.setSortOrder(lastGroup.getSortOrder() + 1);
                        } else {
                            group.setSortOrder(1);
                        }
                        // Groups made by import carry the account id in startTime and 0 in
                        // endTime.
                        group.setEndTime(0L);
                        group.setStartTime(currentAccount.getId());
                        group.setName(getString(getStringResId("addFolder")));
                        group.setRemark(AppUtils.getInstance(RallarexMainActivity.this).getCurrentDate());
                        List<Idcard> currentGroup = IdcardDaoHelper.queryIdcards(20, String.valueOf(group.getId()));
                        for (int i = 0; i < SystemPhotosActivity.selectedPhotos.size(); i = i + 1) {
                            // The random suffix keeps paths apart when two photos share a time
                            // string. recogAndSave reads these fields on its next call.
                            cutSavePath = Constants.appFilesDir + "/WintoneIdcard_" + ApiUtils.getInstance(RallarexMainActivity.this).getCurrentTimeString() + "_" + Math.random() + ".jpg";
                            headerPath = Constants.appFilesDir + "/HeaderIdcard_" + ApiUtils.getInstance(RallarexMainActivity.this).getCurrentTimeString() + "_" + Math.random() + ".jpg";
                            // Each selected photo is an Idcard whose thumbnail path is the source
                            // image.
                            imagePath = SystemPhotosActivity.selectedPhotos.get(i).getThumbnailPath();
                            // The group is inserted on the first pass only, with the first photo's
                            // cropped path as its description, before any photo reads
                            // group.getId().
                            if (i == 0) {
                                group.setDescription(cutSavePath);
                                GroupDaoHelper.insertGroup(group);
                            }
                            // The photo entity itself becomes the card: it is tagged with the
                            // group id and passed to recogAndSave.
                            SystemPhotosActivity.selectedPhotos.get(i).setGroupId(group.getId());
                            // Card order continues after the cards already found: 3 existing and i
                            // = 0 gives 4. Otherwise it starts at 1.
                            if (currentGroup != null && currentGroup.size() > 0) {
                                recogAndSave(SystemPhotosActivity.selectedPhotos.get(i), currentGroup.size() + i + 1); // 组内添加
                            } else {
                                recogAndSave(SystemPhotosActivity.selectedPhotos.get(i), i + 1); // 组内添加
                            }
                            // One code 8 step per photo; at 100 the handler clears the photo list
                            // and refreshes the grid.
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
                ThreadPoolUtil.getInstance().execute(task);
            }
        } else if (requestCode == Constants.importFaceRequestCode && resultCode == Activity.RESULT_OK
                && SystemPhotosActivity.selectedPhotos.size() > 0) {
            // Portrait import: the same group setup, but each photo is only copied to a new
            // HeaderIdcard path. It is stored as a blank card with that image as thumbnail and
            // OriginalHeader, and no recognition runs.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Group group = new Group();
                    /*获取当前正在使用的账户信息*/
                    currentAccount = MoveFileActivity.loadAccount(getApplicationContext());
                    List<Group> groupList = GroupDaoHelper.queryGroups(9, null, String.valueOf(currentAccount.getId()));
                    if (groupList.size() > 0) {
                        Group lastGroup = groupList.get(groupList.size() - 1);
                        group.setSortOrder(lastGroup.getSortOrder() + 1);
                    } else {
                        group.setSortOrder(1);
                    }
                    group.setEndTime(0L);
                    group.setStartTime(currentAccount.getId());
                    group.setName(getString(getStringResId("addFolder")));
                    group.setRemark(AppUtils.getInstance(RallarexMainActivity.this).getCurrentDate());
                    List<Idcard> currentGroup = IdcardDaoHelper.queryIdcards(20, String.valueOf(group.getId()));
                    for (int i = 0; i < SystemPhotosActivity.selectedPhotos.size(); i = i + 1) {
                        headerPath = Constants.appFilesDir + "/HeaderIdcard_" + ApiUtils.getInstance(RallarexMainActivity.this).getCurrentTimeString() + "_" + Math.random() + ".jpg";
                        imagePath = SystemPhotosActivity.selectedPhotos.get(i).getThumbnailPath();
                        AppUtils.getInstance(RallarexMainActivity.this).copyFile(imagePath, headerPath);
                        if (i == 0) {
                            group.setDescription(headerPath);
                            GroupDaoHelper.insertGroup(group);
                        }
                        Idcard idCardInfo = new Idcard();
                        idCardInfo.setThumbnailPath(headerPath);
                        idCardInfo.setOriginalHeadFace("");
                        idCardInfo.setOriginalHeader(headerPath);
                        idCardInfo.setOriginalNationalFace("");
                        idCardInfo.setName(getString(getStringResId("addFolder")));
                        idCardInfo.setPersonName("");
                        idCardInfo.setPersonSex("");
                        idCardInfo.setPersonEthnicity("");
                        idCardInfo.setPersonBirth("");
                        idCardInfo.setPersonAddress("");
                        idCardInfo.setPersonNumber("");
                        idCardInfo.setIssuingAuthority("");
                        idCardInfo.setLimitsTime("");
                        idCardInfo.setCreateTime(AppUtils.getInstance(RallarexMainActivity.this).getCurrentDate());
                        if (currentGroup != null && currentGroup.size() > 0) {
                            idCardInfo.setOrderIdcard(currentGroup.size() + i + 1);
                        } else {
                            idCardInfo.setOrderIdcard(i + 1);
                        }
                        idCardInfo.setGroupId(group.getId());
                        IdcardDaoHelper.insertIdcard(idCardInfo);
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
            ThreadPoolUtil.getInstance().execute(task);
        }
    }

    /**
     * 处理点击“加号”的事件：进入选择模式或添加文件夹
     */
    public void onAddFolderOrChoicePicClickListener(View view) {
        // Closes the floating menu, then shows a small popup at the top right. The picture choice
        // enters select mode without checking any item, so selectedCount stays 0 until items are
        // tapped; the other choice opens the add-folder dialog.
        if (actionMenu.isOpen()) {
            actionMenu.close(true);
        }
        NiceDialog.init()
                .setLayoutId(getLayoutResId("main_add_item"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        holder.setOnClickListener(getIdResId("linear_choice_photo"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If select mode is already on, this only closes the popup.
                                if (!adapter.selectMode) {
                                    adapter.selectMode = true;
                                    adapter.notifyDataSetChanged();
                                    if (!"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                                            !"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                                            !"".equals(Build.MODEL) && !"".equals(Build.MODEL) &&
                                            !"".equals(Build.MODEL)) {
                                        rotateViews(actionViews, -90.0f, 0.0f, 500);
                                        rotateViews(toolViews, 0.0f, 90.0f, 500);
                                    } else {
                                        hideViews(toolViews);
                                        showViews(actionViews);
                                        fadeViews(actionViews, 0, 1, 800);
                                        fadeViews(toolViews, 1, 0, 800);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        holder.setOnClickListener(getIdResId("linear_add_folder"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAddFolderDialog();
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setWidth((int) (getDimenFloat("x110")))
                .setHeight((int) (getDimenFloat("y80")))
                .setGravity(Gravity.RIGHT | Gravity.TOP)
                .setOffsetX((int) (getDimenFloat("x15")))
                .setOffsetY((int) (getDimenFloat("y48")))
                .setDimAmount(0f)
                .show(getSupportFragmentManager());
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // Verification: without a saved login, one selected card goes to the pay sheet and more
        // than one is refused. With a login, the progress dialog is shown only when there are
        // cards, and verifyTask runs on a pool thread.
        if (v.getId() == getIdResId("iv_idverification")) {
            collectSelectedCards();
            if ("".equals(account) || "".equals(accountPassword)) {
                if (selectedCards.size() == 0) {
                    Toast.makeText(RallarexMainActivity.this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
                } else if (selectedCards.size() == 1) {
                    showPayDialog();
                } else if (selectedCards.size() > 1) {
                    Toast.makeText(RallarexMainActivity.this, getStringResId("noSupport_idVerification"), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (selectedCards.size() > 0) {
                    progressDialog = new PercentProgressDialog(RallarexMainActivity.this, getString(getStringResId("idVerificationing")));
                    progressDialog.show();
                }
                ThreadPoolUtil.getInstance().execute(verifyTask);
            }
        } else if (v.getId() == getIdResId("deleteBtn")) {
            // Delete asks for confirmation first; only OK runs deleteSelected.
            if (selectedCount != 0) {
                NiceDialog.init()
                        .setLayoutId(getLayoutResId("confirm_layout"))
                        .setConvertListener(new ViewConvertListener() {
                            @Override
                            protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                                holder.setOnClickListener(getIdResId("ok"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        deleteSelected();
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
                        .setMargin((int) (getResources().getDimension(getDimenResId("x40"))))
                        .setOutCancel(false)
                        .show(getSupportFragmentManager());
            } else {
                Toast.makeText(RallarexMainActivity.this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == getIdResId("shareBtn")) {
            // Share needs a selection, network and a saved login. The login on a pool thread then
            // decides by mobile user type: 1 gives a toast (15) and 2 the mode picker (17). Other
            // types or a failed login show nothing.
            if (selectedCount == 0) {
                Toast.makeText(RallarexMainActivity.this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.isNetworkAvailable(RallarexMainActivity.this)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        JsonAccount jsonAccount = ApiRepository.getInstance(RallarexMainActivity.this).login(account, accountPassword);
                        if (jsonAccount != null) {
                            if (jsonAccount.getData().getMobileUserType() == 1) {
                                messageHandler.sendEmptyMessage(15);
                            } else if (jsonAccount.getData().getMobileUserType() == 2) {
                                messageHandler.sendEmptyMessage(17);
                            }
                        }
                    }
                };
                if ("".equals(account) || "".equals(accountPassword)) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_share_function")), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    ThreadPoolUtil.getInstance().execute(task);
                }
            } else {
                Toast.makeText(RallarexMainActivity.this, getStringResId("networkunused"), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == getIdResId("emailBtn")) {
            // Email follows the share pattern, but without a saved login it posts 21 directly.
            // Type 2 leads through code 22 to exportCards.
            if (selectedCount != 0) {
                if (NetworkUtils.isNetworkAvailable(RallarexMainActivity.this)) {

                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            JsonAccount jsonAccount = ApiRepository.getInstance(RallarexMainActivity.this).login(account, accountPassword);
                            if (jsonAccount == null) {
                                return;
                            }
                            if (jsonAccount.getData().getMobileUserType() == 1) {
                                messageHandler.sendEmptyMessage(21);
                            } else if (jsonAccount.getData().getMobileUserType() == 2) {
                                messageHandler.sendEmptyMessage(22);
                            }
                        }
                    };
                    if ("".equals(account) || "".equals(accountPassword)) {
                        messageHandler.sendEmptyMessage(21);
                    } else {
                        ThreadPoolUtil.getInstance().execute(task);
                    }
                } else {
                    Toast.makeText(RallarexMainActivity.this, getStringResId("networkunused"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RallarexMainActivity.this, getStringResId("please_select"), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == getIdResId("downLoadBtn")) {
            // Download checks network and login but not the selection; the export dialog's OK
            // checks that instead. Type 1 gives code 16 and type 2 the export type dialog (18).
            if (NetworkUtils.isNetworkAvailable(RallarexMainActivity.this)) {
                if ("".equals(account) || "".equals(accountPassword)) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(getStringResId("VIP_export_function")), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            JsonAccount jsonAccount = ApiRepository.getInstance(RallarexMainActivity.this).login(account, accountPassword);
                            if (jsonAccount == null) {
                                return;
                            }
                            if (jsonAccount.getData().getMobileUserType() == 1) {
                                messageHandler.sendEmptyMessage(16);
                            } else if (jsonAccount.getData().getMobileUserType() == 2) {
                                messageHandler.sendEmptyMessage(18);
                            }
                        }
                    };
                    ThreadPoolUtil.getInstance().execute(task);
                }
            } else {
                Toast.makeText(RallarexMainActivity.this, getStringResId("networkunused"), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == getIdResId("selectAllText")) {
            selectAll();
        } else if (v.getId() == getIdResId("cancelText")) {
            collapseActionMenu();
        } else if (v.getId() == getIdResId("linearLayout_mainPage")) {
            // Main tab: highlights its own icon and label and hides the personal center.
            mainPageIcon.setBackgroundResource(getMipmapResId("btn_main_page_pressed"));
            meIcon.setBackgroundResource(getMipmapResId("btn_me_formal"));
            mainPageLabel.setTextColor(Color.argb(255, 219, 68, 45));
            meLabel.setTextColor(Color.argb(255, 255, 255, 255));
            hidePersonalCenter();
        } else if (v.getId() == getIdResId("linearLayout_me")) {
            if (!actionMenu.isOpen()) {
                mainPageIcon.setBackgroundResource(getMipmapResId("btn_main_page_formal"));
                meIcon.setBackgroundResource(getMipmapResId("btn_me_pressed"));
                mainPageLabel.setTextColor(Color.argb(255, 255, 255, 255));
                meLabel.setTextColor(Color.argb(255, 219, 68, 45));
            } else {
                actionMenu.close(true);
            }
            showPersonalCenter();
        } else if (v.getId() == getIdResId("btnMoveFile")) {
            // Moving is allowed only when groups and no folders are checked. The checked group ids
            // go to MoveFileActivity, and this screen finishes.
            int moveState = checkMoveState(displayedItems);
            if (moveState == 0) {
                List<Long> selectedGroupIds = new ArrayList<>();
                for (int i = 0; i < displayedItems.size(); i = i + 1) {
                    if (displayedItems.get(i).groupIsCheck) {
                        selectedGroupIds.add(displayedItems.get(i).getGroupId());
                    }
                }
                GroupsParams params = new GroupsParams();
                params.setGroups_id(selectedGroupIds);
                navigateWithGroupsParams("/hz/activity/MoveFileActivity", params, "fromRallarexMainActivity");
                finish();
                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            } else if (moveState == 1) {
                Toast.makeText(getApplicationContext(), getString(getStringResId("FolderNoMove")), Toast.LENGTH_SHORT).show();
            } else if (moveState == 2) {
                Toast.makeText(getApplicationContext(), getString(getStringResId("please_select")), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static pay flag, empties the shared lists, and unbinds only if the service is
        // still connected.
        Constants.checkPayPending = false;
        displayedItems.clear();
        selectedCards.clear();
        allItems.clear();
        if (recogService != null) {
            unbindService(recogConnection);
            recogService = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without repeat: select mode closes first. When logged in, a second press within
        // 2000 ms ends the process; otherwise LoginActivity opens.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            if (adapter != null && adapter.selectMode) {
                collapseActionMenu();
            } else if (isLoggedIn()) {
                if (exitPending == false) {
                    exitPending = true;   //准备退出
                    Toast.makeText(getBaseContext(), getString(getResources().getIdentifier("again_exit", "string", getPackageName())), Toast.LENGTH_SHORT).show();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            exitPending = false; //取消退出
                        }
                    };
                    // The timer clears exitPending after 2000 ms, which closes the window for the
                    // second press.
                    exitTimer.schedule(task, 2000);
                } else {
                    // finish followed by System.exit(0) ends the whole process, not just this
                    // activity.
                    finish();
                    System.exit(0);
                }
            } else {
                navigateTo("/hz/activity/LoginActivity");
                finish();
                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            }
        }
        // Every back event, repeats included, returns true, so the default back action never runs;
        // other keys go to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any select mode left over is ended each time the screen comes back.
        collapseActionMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checks permissions again on each start. If any are missing it asks again and loads
        // nothing. Otherwise it reloads the grid, and when Constants.checkPayPending is set and
        // network is available it calls payHelper.verifyWithHandler(null); payHelper exists only
        // if the pay sheet was used in this instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请权限
            permissionChecker = new PermissionChecker(this);
            if (permissionChecker.lacksAnyPermission(Constants.permissions)) {
                requestPermissions();
            } else {
                // loadData runs on every start, so returning from other screens shows fresh data.
                loadData();
                if (NetworkUtils.isNetworkAvailable(this) && Constants.checkPayPending) {
                    if (payHelper != null) {
                        payHelper.verifyWithHandler(null);
                    }
                }
            }
        } else {
            loadData();
            if (NetworkUtils.isNetworkAvailable(this) && Constants.checkPayPending) {
                if (payHelper != null) {
                    payHelper.verifyWithHandler(null);
                }
            }
        }
    }

}
