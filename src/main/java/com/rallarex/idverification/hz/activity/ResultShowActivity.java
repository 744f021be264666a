/*
 * Shows the result of an ID-card capture and lets the user save, verify, share, retake or
 * re-import it. The front and back card images sit in a card stack that cannot be swiped, the face
 * photo sits beside a list of recognized fields, and the verification result is the last row of
 * that list. initViews must run first, because it fills recogResult, firstPageItem, groupId,
 * foldId and the adapter that every later action reads. Work on ThreadPoolUtil reports back only
 * through uiHandler message codes. The recognition service is bound only for a single gallery
 * import and is unbound in the same callback.
 */
package com.rallarex.idverification.hz.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallarex.idverification.hz.activity.camera.ConstantHolder;
import com.rallarex.idverification.hz.adapter.InfoFieldAdapter;
import com.rallarex.idverification.hz.card.CardImage;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.model.CameraRecogResult;
import com.rallarex.idverification.hz.model.DataParamsPosition;
import com.rallarex.idverification.hz.model.FirstPageItem;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.model.JsonIdVeriResult;
import com.rallarex.idverification.hz.model.JsonIdVerificationNum;
import com.rallarex.idverification.hz.model.JsonOrderPriceList;
import com.rallarex.idverification.hz.pay.PaymentProcessor;
import com.rallarex.idverification.hz.utils.ApiRepository;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.IdCardExporter;
import com.rallarex.idverification.hz.utils.IdCardValidator;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PermissionChecker;
import com.rallarex.idverification.hz.utils.PermissionsActivity;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.cardui.views.CardUI;
import com.rallarex.idverification.hz.view.ModelTypeDialog;
import com.rallarex.idverification.hz.view.PercentProgressDialog;
import com.rallarex.idverification.hz.view.RetakeTypeDialog;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialogFragment;
import com.rallarex.idverification.hz.view.nicedialog.DialogViewHolder;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialog;
import com.rallarex.idverification.hz.view.nicedialog.ViewConvertListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

/**
 * 识别结果展示界面
 */
@Route(path = "/hz/activity/ResultShowActivity")
public class ResultShowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stack of card images filled by refreshIdcardImages; after a gallery import it is cleared and
     * filled again, so the cards are never appended twice.
     */
    private CardUI cardUI;
    private Button backButton,saveButton,idVerificationButton,setButton;
    /**
     * Card for the front side; it holds either the captured image path or the default front
     * placeholder built with the true flag.
     */
    private CardImage idcardHeaderImage;
    private CardImage idcardNationalImage;
    /**
     * Set in refreshIdcardImages to the captured face path or Constants.defaultFaceUri; onClick
     * passes it to showPickDialogForPath, which only acts when it equals one of the placeholder
     * URIs.
     */
    private String facePicPath;  //对比照片路径
    private RecyclerView infoRecyclerview;
    private ImageView facePicImageView;
    /**
     * Container whose size and top margin initViews sets in code, overriding whatever the layout
     * declares.
     */
    private ScrollView infoScrollView;

    /**
     * Shared by showPickDialog and uiHandler cases 17 and 22; each of them creates a new dialog
     * and overwrites this field, so click listeners always dismiss the latest instance.
     */
    private ModelTypeDialog photoDialog;  //两项选择对话框

    /**
     * Sum of the negated dy values from the list's scroll events, used as the face picture's top
     * margin. Example: scrolling the list down by 30 px and then 10 px gives -40, so the picture
     * moves up 40 px with the rows.
     */
    private int scrollOffset=0;  //列表累计滚动距离
    /**
     * Folder page entry picked by the position in dataParams; it stays null when no position is
     * passed, and then groupId and foldId stay 0.
     */
    private FirstPageItem firstPageItem;
    /**
     * Replaced in initViews by the intent extra, which can be null; it is passed unchanged to
     * every route that returns to the details or camera screen.
     */
    private DataParamsPosition dataParams=new DataParamsPosition();

    /**
     * Filesystem path resolved from the picked gallery URI; the recognizer reads its input image
     * from it through lpFileName.
     */
    private String pictureFilePath="";  //从相册导入的图片路径
    /**
     * Set on the pool thread just before the service is bound; the recognizer saves its cropped
     * card image here, and on success it becomes the matching side's path in recogResult.
     */
    private String recogImagePath;  //相册图片导入后，所截取的图片
    /**
     * Shared result object that recognition, verification and face import all change in place;
     * retake and back routes pass the same object on to CameraActivity.
     */
    private CameraRecogResult recogResult; //从相册或拍照导入的所有文本、图片信息

    /**
     * Non-null only between onServiceConnected and the finally block that unbinds; onDestroy
     * unbinds only while it is still set.
     */
    public RecogService.recogBinder recogService; //识别所需服务
    /**
     * Created by showLoadingDialog before a gallery image is recognized; the service callback and
     * onDestroy dismiss it.
     */
    private NiceDialog loadingDialog;  //显示进度的圆形进度对话框
    /**
     * Created when the pay button in showPayDialog is pressed; onStart uses it later to check a
     * pending payment.
     */
    private PaymentProcessor payHelper;  //支付处理
    /**
     * Filled by priceRunnable; uiHandler case 19 reads the price of its first entry.
     */
    private JsonOrderPriceList priceList;  //订单价格列表

    /**
     * Values in the order refreshInfoList builds them: front recognizer slots 1, 6, 2, 3, 4, 5,
     * then back slots 1 and 2, then the verification result. saveNewRecord maps indexes 0 to 7
     * onto name, number, sex, ethnicity, birth, address, issuing authority and limits time.
     */
    private List<String> idcardInfoValues=new ArrayList<>();  //身份证信息值
    private List<String> idcardInfoLabels=new  ArrayList<>();  //身份证信息名称
    /**
     * Gets both lists at construction; updateRecord and the verification code read the values back
     * through infoAdapter.getValues().
     */
    private InfoFieldAdapter infoAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Origin extra compared against "ShowDetailsPictureActivity" and "ResultShowActivity";
     * together with ShowDetailsPictureActivity.sourceFlag it decides the save target, the settings
     * dialog and where back navigation goes.
     */
    private String fromFlag; //来源界面标识

    /**
     * Loaded through MoveFileActivity.loadAccount; its id limits every group query in this class
     * to the current account.
     */
    private Account defaultAccount; //默认账户
    /**
     * Read once in initViews; empty values mean no login and decide the share and email checks,
     * while verifyIdcard reads the preferences again.
     */
    private String accountName;  //账号名称
    private String accountPassword; //账号密码

    /**
     * Pixel sizes resolved once from dimension resources and reused to rebuild the face picture's
     * layout params on every scroll event.
     */
    private int facePicWidth,facePicHeight;  //对比照片大小
    private int facePicLeftMargin;  //对比照片边距

    /**
     * A value above 0 means the record belongs to an existing group; saveNewRecord can set it
     * after choosing the selected group inside a folder.
     */
    private long groupId;  //群组Id
    /**
     * A value above 0 means the target is inside a parent group; new groups then store it through
     * setEndTime and continue that parent's sort order.
     */
    private long foldId;  //父群组Id
    /**
     * Only the latest message sent to scrollHandler; a new one is created for every scroll event.
     */
    private Message scrollMessage;


    /**
     * Set by showPickDialogForPath before an import starts; onActivityResult and
     * onServiceConnected read it to decide which side the imported image fills.
     */
    private int cardSide=0;  //0 身份证正面 1 身份证反面 2 人脸照片
    //定义通知处理者类对象
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6) {
                openGallery();
            }else {
                // New params are built each time so that only topMargin follows the list while the
                // size and left margin stay fixed. Example: an offset of -120 places the picture
                // 120 px above its resting position.
                facePicLayoutParams = new RelativeLayout.LayoutParams(
                        facePicWidth, facePicHeight);
                facePicLayoutParams.leftMargin = facePicLeftMargin;
                facePicLayoutParams.topMargin = msg.what;
                facePicImageView.setLayoutParams(facePicLayoutParams);
            }
        }
    };
    /**
     * Assigned only inside scrollHandler; it is declared after the handler because the anonymous
     * class reads the field lazily.
     */
    private RelativeLayout.LayoutParams facePicLayoutParams;


    //初始化界面
    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));

        // Cached for the share and email checks in showFunctionDialog; an empty string is the
        // stored default when no login exists.
        accountName =PreferenceStore.getString(getApplicationContext(), "account", "");
        accountPassword =PreferenceStore.getString(getApplicationContext(), "accountPassword", "");

        // The account must be loaded before getFolderPageItems, which takes it to build the folder
        // pages.
        defaultAccount= MoveFileActivity.loadAccount(getApplicationContext());
        // Extras from the launching screen: the recognition result, the origin flag and the list
        // positions; any of them can be absent.
        recogResult=(CameraRecogResult)getIntent().getSerializableExtra("cameraRecogResult");
        fromFlag=getIntent().getStringExtra("fromFlag");
        dataParams=(DataParamsPosition)getIntent().getSerializableExtra("DataParamsPosition");

        // A first-page position of -1 means no folder entry; firstPageItem then stays null and
        // saveNewRecord creates a new top-level group.
        if(dataParams!=null && dataParams.getFirstPageItemPosition()!=-1){
            // Copying the selected group and card positions onto the item lets updateRecord and
            // buildRecord find the same stored card again.
            firstPageItem=AppUtils.getInstance(getApplicationContext()).getFolderPageItems(defaultAccount).get(dataParams.getFirstPageItemPosition());
            firstPageItem.setSelectedGroupPosition(dataParams.getSelectedGroupPosition());
            firstPageItem.setSelectedIdcardPosition(dataParams.getSelectedIdcardPosition());
        }
        if (firstPageItem!=null){
            groupId=firstPageItem.getGroupId();
            foldId=firstPageItem.getFoldId();
        }

        // Views are found by resource name through getIdResId rather than generated R ids.
        cardUI=(CardUI)findViewById(getIdResId("cardsview"));
        saveButton=(Button)findViewById(getIdResId("btn_result_show_save"));
        backButton=(Button)findViewById(getIdResId("btn_result_show_back"));
        setButton=(Button)findViewById(getIdResId("btn_result_show_set"));
        infoScrollView = (ScrollView) findViewById(getIdResId("scrollView_show_idcardinfos"));
        setButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        idVerificationButton=(Button)findViewById(getIdResId("btn_show_result_idVerification"));
        idVerificationButton.setOnClickListener(this);
        infoRecyclerview=(RecyclerView)findViewById(getIdResId("recyclerview_show_idcardinfos"));
        facePicImageView=(ImageView)findViewById(getIdResId("show_result_facePic"));
        facePicImageView.setOnClickListener(this);

        //不能侧滑切换卡片
        cardUI.setSwipeable(false);
        // Must run before the click listener can act, because it sets facePicPath, which onClick
        // passes to showPickDialogForPath.
        refreshIdcardImages();
        // Width, height and left margin of the face picture in pixels, read from named dimension
        // resources.
        facePicWidth=getResources().getDimensionPixelSize(ResourceHelper.getInstance(this).getDimenResId("x70"));
        facePicHeight=getResources().getDimensionPixelSize(ResourceHelper.getInstance(this).getDimenResId("y86"));
        facePicLeftMargin=getResources().getDimensionPixelSize(ResourceHelper.getInstance(this).getDimenResId("x236"));

       // The lists are filled before the adapter is built, so the first layout already shows every
       // field.
       refreshInfoList();
       cardUI.refresh();

        // Both lists are handed to the adapter; refreshInfoList later clears and refills them in
        // place before notifyDataSetChanged is called.
        infoAdapter=new InfoFieldAdapter(ResultShowActivity.this,idcardInfoValues,idcardInfoLabels);
        // A grid with one column and vertical orientation, which lays the fields out as a
        // single-column list.
        layoutManager=new GridLayoutManager(ResultShowActivity.this,1,GridLayoutManager.VERTICAL,false);
        infoRecyclerview.setAdapter(infoAdapter);
        infoRecyclerview.setLayoutManager(layoutManager);
        //当列表滑动时，监听所滑动的高度
        infoRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView reports a positive dy when the content moves up, so subtracting
                // keeps the offset negative while scrolling down, which moves the picture up with
                // the rows.
                scrollOffset -= dy; //滚动距离
                // A fresh Message is needed for each event, since a message that is still queued
                // cannot be sent again.
                scrollMessage=new Message();
                scrollMessage.what=scrollOffset;
                scrollHandler.sendMessage(scrollMessage);
            }
        });

       // Opened from an existing record's details screen with sourceFlag 1: the verification
       // button is hidden. Both branches then apply the same list and scroll view sizes.
       if("ShowDetailsPictureActivity".equals(fromFlag) && ShowDetailsPictureActivity.sourceFlag==1 ){
           idVerificationButton.setVisibility(View.GONE);
           // The list is 300 by 326 dimension units and centered; the scroll view is slightly
           // wider and starts 40 units down.
           RelativeLayout.LayoutParams infofieldsParams=new RelativeLayout.LayoutParams(getDimenPixelSize("x300"),getDimenPixelSize("y326"));
           infofieldsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
           infoRecyclerview.setLayoutParams(infofieldsParams);
           RelativeLayout.LayoutParams scrollviewParams=new RelativeLayout.LayoutParams(getDimenPixelSize("x320"),getDimenPixelSize("y326"));
           scrollviewParams.topMargin=getDimenPixelSize("y40");
           scrollviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
           infoScrollView.setLayoutParams(scrollviewParams);
       }else{
           RelativeLayout.LayoutParams infofieldsParams=new RelativeLayout.LayoutParams(getDimenPixelSize("x300"),getDimenPixelSize("y326"));
           infofieldsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
           infoRecyclerview.setLayoutParams(infofieldsParams);
           RelativeLayout.LayoutParams scrollviewParams=new RelativeLayout.LayoutParams(getDimenPixelSize("x320"),getDimenPixelSize("y326"));
           scrollviewParams.topMargin=getDimenPixelSize("y40");
           scrollviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
           infoScrollView.setLayoutParams(scrollviewParams);
       }
    }


    //保存用户输入的信息,保存
    public void saveNewRecord(Account account) {
        // Builds a new Idcard from recogResult and idcardInfoValues, finds or creates its group,
        // inserts the card, refreshes the group's cover path, then navigates and finishes. When
        // groupId is 0, a Group is prepared in every case but is inserted only when no folder
        // group is selected.
        List<Group> groupSelected,groupList;
        Group recordGroup = new Group();
        Idcard eachRecord = new Idcard();
        // An existing group is looked up by id with query type 0; get(0) needs that group to exist
        // for this account.
        if(groupId>0){
            groupSelected=GroupDaoHelper.queryGroups(0,String.valueOf(groupId),String.valueOf(defaultAccount.getId()));
            eachRecord.setGroupId(groupSelected.get(0).getId());
        } else {
            // Inside a parent folder the new group links to the parent through endTime and
            // continues the siblings' order. Example: if the last sibling has sort order 4, the
            // new group gets 5; with no siblings it gets 1.
            if(foldId>0){
                groupList = GroupDaoHelper.queryGroups(5, String.valueOf(foldId), String.valueOf(defaultAccount.getId()));
                recordGroup.setEndTime(foldId);
                if (groupList.size() > 0) {
                    recordGroup.setSortOrder(groupList.get(groupList.size() - 1).getSortOrder() + 1);
                } else {
                    recordGroup.setSortOrder(1);
                }
            }else {
                // Query type 4 lists top-level groups; an endTime of 0 marks a group that has no
                // parent.
                groupList=GroupDaoHelper.queryGroups(4,null,String.valueOf(defaultAccount.getId()));
                if (groupList.size() > 0) {
                    recordGroup.setSortOrder(groupList.get(groupList.size() - 1).getSortOrder() + 1);
                } else {
                    recordGroup.setSortOrder(1);
                }
                recordGroup.setEndTime(0L);
            }
            // startTime stores the owning account's id, the same id used to scope the group
            // queries.
            recordGroup.setStartTime(account.getId());
            // A new group gets the default folder name and today's date as its remark.
            recordGroup.setName(getString(getStringResId("addFolder")));
            recordGroup.setRemark(AppUtils.getInstance(ResultShowActivity.this).getCurrentDate());
            // The cover path is the first image that exists, in the order front, back, face, else
            // the no-picture URI.
            if(recogResult!=null && !"".equals(recogResult.getIdcardHeaderPath()) && recogResult.getIdcardHeaderPath()!=null){  //此字段里面要装个大图的文件路径
                recordGroup.setDescription(recogResult.getIdcardHeaderPath());
            } else if(recogResult!=null && !"".equals(recogResult.getIdcardNationalPath()) && recogResult.getIdcardNationalPath()!=null){  //此字段里面要装个大图的文件路径
                recordGroup.setDescription(recogResult.getIdcardNationalPath());
            } else if (recogResult!=null && !"".equals(recogResult.getFacepicPath()) && recogResult.getFacepicPath()!=null) {  //此字段里面要装个大图的文件路径
                recordGroup.setDescription(recogResult.getFacepicPath());
            } else {
                recordGroup.setDescription(Constants.noPictureUri);  //此字段里面要装个大图的文件路径
            }
            // When the folder page has a selected group, the card joins that group and the
            // prepared Group is never inserted.
            if(firstPageItem!=null && firstPageItem.getSelectedGroupPosition()>=0){  //如果在添加记录时，有群组选中
                if(foldId>0){
                    // The same sort preference that orders the folder list chooses query 5
                    // (ascending) or 6 (descending), so the selected position points at the group
                    // the user saw.
                    if(PreferenceStore.getBoolean(this,"sortByIncrease",true)){
                        groupList = GroupDaoHelper.queryGroups(5, String.valueOf(firstPageItem.getFoldId()), String.valueOf(defaultAccount.getId()));  //日期从小到大排列
                    }else {
                        groupList = GroupDaoHelper.queryGroups(6, String.valueOf(firstPageItem.getFoldId()), String.valueOf(defaultAccount.getId()));  //日期从大到小
                    }
                    Group  groupSelect=groupList.get(firstPageItem.getSelectedGroupPosition());
                    eachRecord.setGroupId(groupSelect.getId());
                    // Setting groupId here makes the order count below use the card count of the
                    // chosen group.
                    groupId=groupSelect.getId();
                }else if(groupId>0){
                    eachRecord.setGroupId(groupId);
                }
            } else {  //在添加记录时，没有群组选中
                // The group's id is read back right after insertion, so insertGroup must fill it
                // in on recordGroup.
                GroupDaoHelper.insertGroup(recordGroup); //新增群组或群组嵌套
                eachRecord.setGroupId(recordGroup.getId());
            }
        }

        // The new card goes last in its group: query type 20 counts the group's cards and 1 is
        // added. Example: 3 stored cards give order 4. A group inserted just above keeps groupId
        // at 0 and gets order 1.
        if(groupId>0){
            eachRecord.setOrderIdcard(IdcardDaoHelper.queryIdcards(20,String.valueOf(groupId)).size()+1);
        }else {
            eachRecord.setOrderIdcard(1L);
        }
        // With a front image, indexes 0 to 5 come from the front fields; indexes 6 and 7 are read
        // only when a back image also exists, otherwise the back fields are stored empty.
        if (recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
            eachRecord.setThumbnailPath(recogResult.getIdcardHeaderPath());
            if(recogResult.getIdcardNationalPath()!=null && !"".equals(recogResult.getIdcardNationalPath())){
                eachRecord.setName(idcardInfoValues.get(0));
                eachRecord.setPersonName(idcardInfoValues.get(0));
                eachRecord.setPersonSex(idcardInfoValues.get(2));
                eachRecord.setPersonEthnicity(idcardInfoValues.get(3));
                eachRecord.setPersonBirth(idcardInfoValues.get(4));
                eachRecord.setPersonAddress(idcardInfoValues.get(5));
                eachRecord.setPersonNumber(idcardInfoValues.get(1));
                eachRecord.setIssuingAuthority(idcardInfoValues.get(6)); //有效起始日期
                eachRecord.setLimitsTime(idcardInfoValues.get(7)); //有效终止日期
                eachRecord.setOriginalHeadFace(recogResult.getIdcardHeaderPath());  //该字段用于存储身份证正面所截取的图片
                eachRecord.setOriginalNationalFace(recogResult.getIdcardNationalPath());  //该字段用于存储身份证反面所截取的图片
            }else {
                // Front only: the back fields and the back image path are written as empty
                // strings.
                eachRecord.setName(idcardInfoValues.get(0));
                eachRecord.setPersonName(idcardInfoValues.get(0));
                eachRecord.setPersonSex(idcardInfoValues.get(2));
                eachRecord.setPersonEthnicity(idcardInfoValues.get(3));
                eachRecord.setPersonBirth(idcardInfoValues.get(4));
                eachRecord.setPersonAddress(idcardInfoValues.get(5));
                eachRecord.setPersonNumber(idcardInfoValues.get(1));
                eachRecord.setIssuingAuthority("");
                eachRecord.setLimitsTime("");
                eachRecord.setOriginalHeadFace(recogResult.getIdcardHeaderPath());  //该字段用于存储身份证正面所截取的图片
                eachRecord.setOriginalNationalFace("");  //该字段用于存储身份证反面所截取的图片
            }
        }else {
            // Without a front image, the card gets the default name and empty person fields; only
            // the back-side fields and the back thumbnail can be filled.
            eachRecord.setName(getString(getStringResId("addFolder")));
            eachRecord.setPersonName("");
            eachRecord.setPersonSex("");
            eachRecord.setPersonEthnicity("");
            eachRecord.setPersonBirth("");
            eachRecord.setPersonAddress("");
            eachRecord.setPersonNumber("");
            if(recogResult.getIdcardNationalPath()!=null && !"".equals(recogResult.getIdcardNationalPath())){
                eachRecord.setIssuingAuthority(idcardInfoValues.get(6)); //有效起始日期
                eachRecord.setLimitsTime(idcardInfoValues.get(7)); //有效终止日期
                eachRecord.setOriginalHeadFace("");  //该字段用于存储身份证正面所截取的图片
                eachRecord.setOriginalNationalFace(recogResult.getIdcardNationalPath());  //该字段用于存储身份证反面所截取的图片
                eachRecord.setThumbnailPath(recogResult.getIdcardNationalPath());
            }else {
                eachRecord.setIssuingAuthority("");
                eachRecord.setLimitsTime("");
                eachRecord.setOriginalHeadFace("");  //该字段用于存储身份证正面所截取的图片
                eachRecord.setOriginalNationalFace("");  //该字段用于存储身份证反面所截取的图片
            }
        }

        // The face image is always stored when present, but it becomes the thumbnail only if
        // neither card side set one.
        if(recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
            eachRecord.setOriginalHeader(recogResult.getFacepicPath());
            if (eachRecord.getThumbnailPath()==null || "".equals(eachRecord.getThumbnailPath())) {
                eachRecord.setThumbnailPath(recogResult.getFacepicPath());
            }
        }else {
            eachRecord.setOriginalHeader("");
        }
        // The creation date and the verification flag and text are taken from recogResult as they
        // are at save time.
        eachRecord.setCreateTime(AppUtils.getInstance(ResultShowActivity.this).getCurrentDate()); //拍摄时间
        eachRecord.setVerified(recogResult.isCheckSuccess());  //是否验证成功
        if(recogResult!=null){
            eachRecord.setIdVerificationContent(recogResult.getIdVerificationResult());  //设置具体不成功的结果
        }
        // The card is inserted before its group is read again below, so the count in the ascending
        // check includes the new card.
        IdcardDaoHelper.insertIdcard(eachRecord);

        //*增加群组的当前封面描述*//
        Group group=GroupDaoHelper.queryGroups(0,String.valueOf(eachRecord.getGroupId()),String.valueOf(defaultAccount.getId())).get(0);
        // The cover priority is front, back, face, else placeholder, this time read from the saved
        // card.
        if(eachRecord!=null && !"".equals(eachRecord.getOriginalHeadFace()) && eachRecord.getOriginalHeadFace()!=null) {
            group.setDescription(eachRecord.getOriginalHeadFace());
        }else if(eachRecord!=null && !"".equals(eachRecord.getOriginalNationalFace()) && eachRecord.getOriginalNationalFace()!=null) {
            group.setDescription(eachRecord.getOriginalNationalFace());
        }else if(eachRecord!=null && !"".equals(eachRecord.getOriginalHeader()) && eachRecord.getOriginalHeader()!=null) {
            group.setDescription(eachRecord.getOriginalHeader());
        }else {
            group.setDescription(Constants.noPictureUri);  //此字段里面要装个大图的文件路径
        }

        // In descending order the newest card comes first, so the cover is always replaced; in
        // ascending order it is replaced only while this card is the group's only one. Example:
        // adding a third card in ascending mode leaves the cover unchanged.
        if(!PreferenceStore.getBoolean(ResultShowActivity.this,"sortByIncrease",true)){  //日期从大到小
              GroupDaoHelper.updateGroup(group);
        }else {  //此处为升序，应该只显示第一幅图片
            // A count of at most 1 means the card just inserted is the first one in the group.
            if(IdcardDaoHelper.queryIdcards(20,String.valueOf(group.getId())).size()<=1){
                GroupDaoHelper.updateGroup(group);
            }
        }

        // Opened from the details screen, the card is added to firstPageItem's in-memory list,
        // which is created if it is null, before returning with the same positions.
        if("ShowDetailsPictureActivity".equals(fromFlag)){
            if(firstPageItem.getIdcards()!=null){
                firstPageItem.getIdcards().add(eachRecord);
            }else {
                List<Idcard> idcards=new ArrayList<>();
                idcards.add(eachRecord);
                firstPageItem.setIdcards(idcards);
            }
            // firstPageItem is dereferenced here, so this path needs a non-null item.
            navigateWithPosition("/hz/activity/ShowDetailsPictureActivity",dataParams);
        }else {
            navigateTo("/hz/activity/RallarexMainActivity");
        }
        // finish comes before overridePendingTransition so that the animation applies to leaving
        // this screen.
        finish();
        overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
    }

    //使用微信或支付宝支付
    public void showPayDialog(final Idcard idcard){
        // One-element arrays let the anonymous listeners below reach views that are only found
        // later in convertView, since captured locals must be final.
        final CheckBox[] wechatCheckBox = new CheckBox[1];  //微信
        final CheckBox[] alipayCheckBox = new CheckBox[1];

        NiceDialog.init().setLayoutId(getLayoutResId("layout_pay_order")).setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(final DialogViewHolder holder, final NiceDialogFragment dialog) {
                // Dialog views exist only once convertView runs, so they are looked up here and
                // not when the dialog is built.
                wechatCheckBox[0] =(CheckBox) holder.getView(getIdResId("cb_wechat"));
                alipayCheckBox[0]=(CheckBox) holder.getView(getIdResId("cb_zhifubao"));
                // Each box keeps the other at the opposite state. Example: checking the first box
                // unchecks the second; the second box's listener then sets the first to true,
                // which it already is, so CompoundButton fires no further change.
                wechatCheckBox[0].setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if(checked) {
                            alipayCheckBox[0].setChecked(false);
                        }else {
                            alipayCheckBox[0].setChecked(true);
                        }
                    }
                });

                alipayCheckBox[0].setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if(checked) {
                            wechatCheckBox[0] .setChecked(false);
                        }else {
                            wechatCheckBox[0] .setChecked(true);
                        }
                    }
                });

                // Tapping a row checks its box and unchecks the other without relying on the
                // listeners above.
                holder.setOnClickListener(getIdResId("linearLayout_zhifubao"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wechatCheckBox[0].setChecked(false);
                        alipayCheckBox[0].setChecked(true);
                    }
                });

                holder.setOnClickListener(getIdResId("linearLayout_wechat"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wechatCheckBox[0].setChecked(true);
                        alipayCheckBox[0].setChecked(false);
                    }
                });

                // The pay button needs a network connection. payType records which pay call case
                // 19 makes (5 for payWeChat, 2 for payAlipay), a PaymentProcessor is built for
                // this card, and the price fetch goes to the pool.
                holder.setOnClickListener(getIdResId("btn_idVerification_now"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(NetworkUtils.isNetworkAvailable(ResultShowActivity.this)){
                            if(wechatCheckBox[0].isChecked()){  //微信支付
                                // Set before the price fetch starts, because uiHandler case 19
                                // reads payType when the price arrives.
                                payType=5;
                                payHelper=new PaymentProcessor(ResultShowActivity.this,idcard,uiHandler);
                               ThreadPoolUtil.getInstance().execute(priceRunnable);
                            }else if(alipayCheckBox[0].isChecked()){  //支付宝支付
                                payType=2;
                                payHelper=new PaymentProcessor(ResultShowActivity.this,idcard,uiHandler);
                                ThreadPoolUtil.getInstance().execute(priceRunnable);
                            }else if(!wechatCheckBox[0].isChecked() && !alipayCheckBox[0].isChecked()) {
                                Toast.makeText(ResultShowActivity.this,getString(getStringResId("please_choice_pay_type")),Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(ResultShowActivity.this,getString(getResources().getIdentifier("networkunused","string",getPackageName())),Toast.LENGTH_SHORT).show();
                        }
                        // The dialog closes whichever branch ran, including the no-network branch.
                        dialog.dismiss();
                    }
                });
            }
        }).setMargin(0).setGravity(Gravity.BOTTOM)
                .setAnimStyle(ResourceHelper.getInstance(ResultShowActivity.this).getStyleId("DefaultAnimation"))
                .setOutCancel(true)
                .show(ResultShowActivity.this.getSupportFragmentManager());

    }

    //身份证实名认证
    public void verifyIdcard(String facePath,int picID) {
        // With no stored credentials a minimal card holding name, number and one image path is
        // offered for payment; otherwise a loading dialog is shown and idVerificationRunnable runs
        // on the pool.
        String account =PreferenceStore.getString(getApplicationContext(), "account", "");
        String accountPassword =PreferenceStore.getString(getApplicationContext(), "accountPassword", "");
        // Either value being empty counts as not logged in.
        if("".equals(account) || "".equals(accountPassword)){
            // Only name, number and one image path are set; picID 0 stores the path as the front
            // image, 1 as the face image, and any other value leaves both unset.
            Idcard idcard=new Idcard();
            idcard.setPersonName(idcardInfoValues.get(0));  //此字段中保存姓名
            idcard.setPersonNumber(idcardInfoValues.get(1));
            if(picID == 0) { //身份证照片
                idcard.setOriginalHeadFace(facePath);
            }else if(picID == 1) { //人脸照片
                idcard.setOriginalHeader(facePath);
            }

            showPayDialog(idcard);
        }else{
            // The loading dialog opened here is dismissed by uiHandler in cases 11, 12 and 13.
            ApiUtils.getInstance(ResultShowActivity.this).showLoadingDialog(ResultShowActivity.this, getString(getResources().getIdentifier("checking","string",getPackageName())));
            ThreadPoolUtil.getInstance().execute(idVerificationRunnable);
        }
    }

    //实名认证
    public Runnable idVerificationRunnable=new Runnable() {
        // Logs in, checks the remaining verification count, and sends one image as Base64 with
        // name and number to verifyIdentity. The outcome is written into recogResult, the local
        // count is reduced by one, and message 13 is posted; a missing or zero count posts 11, and
        // no network posts 12.
        @Override
        public void run() {
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                String account =PreferenceStore.getString(getApplicationContext(), "account", "");
                String accountPassword =PreferenceStore.getString(getApplicationContext(), "accountPassword", "");
                // The preferences are read again here; verifyIdcard only queues this runnable when
                // both values are non-empty.
                if(!"".equals(account) && !"".equals(accountPassword)){
                    JsonAccount jsonAccount=ApiRepository.getInstance(ResultShowActivity.this).login(account,accountPassword);
                    JsonIdVerificationNum jsonIdVerificationNum=null;
                    if(jsonAccount!=null) {
                        // The login's uid selects the count to look up; a failed login leaves the
                        // count null, which leads to message 11.
                        jsonIdVerificationNum=ApiRepository.getInstance(ResultShowActivity.this).queryIdVerificationNum(String.valueOf(jsonAccount.getData().getUid()));
                    }
                    // The first entry's amountLeft must be above 0. Example: with 1 left,
                    // verification proceeds and the local account is then set to 0.
                    if(jsonIdVerificationNum!=null && jsonIdVerificationNum.getData()[0].getAmountLeft()>0){
                        // The front image is sent when present, otherwise the face image; each has
                        // its own product id constant.
                        if(recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
                            String recogHeaderPath=recogResult.getIdcardHeaderPath();
                            String productId=Constants.cardImageProductId;
                            // Arguments in order: key and secret from the login data, name (index
                            // 0), number (index 1), the Base64 image, the product id, then the
                            // literals "1" and "".
                            JsonIdVeriResult jsonIdVeriResult=ApiRepository.getInstance(ResultShowActivity.this).verifyIdentity(jsonAccount.getData().getOcrKey(),jsonAccount.getData().ocrSecret,idcardInfoValues.get(0),idcardInfoValues.get(1),ApiUtils.getInstance(ResultShowActivity.this).encodeFileToBase64(recogHeaderPath),productId,"1","");
                            // Status 0 counts as success: checkSuccess is set and the stored text
                            // joins the content of veritem 1 and 3 with '#'. Any other status
                            // keeps checkSuccess and stores the message value.
                            if(jsonIdVeriResult!=null && jsonIdVeriResult.getMessage().getStatus()==0){
                                recogResult.setCheckSuccess(true);
                                recogResult.setIdVerificationResult(jsonIdVeriResult.getTnidInfo()[0].getVeritem()[1].getContent()+"#"+jsonIdVeriResult.getTnidInfo()[0].getVeritem()[3].getContent());
                            }else if(jsonIdVeriResult!=null) {
                                recogResult.setIdVerificationResult(jsonIdVeriResult.getMessage().getValue());
                            }
                        } else if(recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
                            // Face branch: the same request is sent with the face photo and the
                            // face product id.
                            String recogFacePicPath=recogResult.getFacepicPath();
                            String productId=Constants.facePhotoProductId;
                            JsonIdVeriResult jsonIdVeriResult=ApiRepository.getInstance(ResultShowActivity.this).verifyIdentity(jsonAccount.getData().getOcrKey(),jsonAccount.getData().ocrSecret,idcardInfoValues.get(0), idcardInfoValues.get(1), ApiUtils.getInstance(ResultShowActivity.this).encodeFileToBase64(recogFacePicPath), productId,"1","");
                            if(jsonIdVeriResult!=null && jsonIdVeriResult.getMessage().getStatus()==0){
                                recogResult.setCheckSuccess(true);
                                recogResult.setIdVerificationResult(jsonIdVeriResult.getTnidInfo()[0].getVeritem()[1].getContent()+"#"+jsonIdVeriResult.getTnidInfo()[0].getVeritem()[3].getContent());
                            }else if(jsonIdVeriResult!=null) {
                                recogResult.setIdVerificationResult(jsonIdVeriResult.getMessage().getValue());
                            }
                        }else {
                            // With no image to send, the result text becomes the prompt1 string
                            // and no request is made.
                            recogResult.setIdVerificationResult(getString(getStringResId("prompt1")));
                        }
                        // The edited values are written back into the recognizer's slot layout so
                        // refreshInfoList rebuilds them in the same order: slot 1 gets index 0,
                        // slot 6 index 1, slots 2 to 5 indexes 2 to 5, and back slots 1 and 2 get
                        // indexes 6 and 7. Slot 0 stays null.
                        String[] idcardHeaderInfo=new String[8];
                        String[] idcardNationalInfo=new String[3];
                        // get(7) below needs at least eight values, which holds when both sides
                        // were recognized.
                        idcardHeaderInfo[1]=infoAdapter.getValues().get(0);
                        idcardHeaderInfo[2]=infoAdapter.getValues().get(2);
                        idcardHeaderInfo[3]=infoAdapter.getValues().get(3);
                        idcardHeaderInfo[4]=infoAdapter.getValues().get(4);
                        idcardHeaderInfo[5]=infoAdapter.getValues().get(5);
                        idcardHeaderInfo[6]=infoAdapter.getValues().get(1);
                        idcardNationalInfo[1]=infoAdapter.getValues().get(6);
                        idcardNationalInfo[2]=infoAdapter.getValues().get(7);
                        recogResult.setIdcardHeaderGetRecogResult(idcardHeaderInfo);
                        recogResult.setIdcardNationalGetRecogResult(idcardNationalInfo);
                        // Query type 1 with no arguments gives the account list; the first entry's
                        // count becomes the remote amount minus one. Example: 5 remaining are
                        // stored as 4.
                        Account accountUpdate=AccountDaoHelper.queryAccounts(1,new String[]{}).get(0);
                        accountUpdate.setCount(jsonIdVerificationNum.getData()[0].getAmountLeft()-1);
                        AccountDaoHelper.updateAccount(accountUpdate);
                        // Message 13 lets the UI thread rebuild the list; this runnable does not
                        // touch the adapter's display.
                        uiHandler.sendEmptyMessage(13);
                    }else {
                        // Reached when the login failed or no verifications remain.
                        uiHandler.sendEmptyMessage(11);
                    }
                }
            }else {
                // With no network nothing is sent and message 12 closes the loading dialog.
                uiHandler.sendEmptyMessage(12);
            }
        }
    };


    //刷新scrollView里面的信息
    public void refreshInfoList(){
        // Rebuilds both parallel lists from recogResult: six front values, then back values whose
        // labels are non-empty, then the verification result. The result label is always added,
        // including when recogResult is null.
        idcardInfoValues.clear();
        idcardInfoLabels.clear();
        //身份证正面信息
        if(recogResult!=null && recogResult.getIdcardHeaderGetFieldName()!=null &&  recogResult.getIdcardHeaderGetFieldName().length > 0){
            // Slot 6 is placed second, which makes it index 1 (the number) in every later lookup.
            idcardInfoValues.add(recogResult.getIdcardHeaderGetRecogResult()[1]);
            idcardInfoLabels.add(recogResult.getIdcardHeaderGetFieldName()[1]);
            idcardInfoValues.add(recogResult.getIdcardHeaderGetRecogResult()[6]);
            idcardInfoLabels.add(recogResult.getIdcardHeaderGetFieldName()[6]);
            idcardInfoValues.add(recogResult.getIdcardHeaderGetRecogResult()[2]);
            idcardInfoLabels.add(recogResult.getIdcardHeaderGetFieldName()[2]);
            idcardInfoValues.add(recogResult.getIdcardHeaderGetRecogResult()[3]);
            idcardInfoLabels.add(recogResult.getIdcardHeaderGetFieldName()[3]);
            idcardInfoValues.add(recogResult.getIdcardHeaderGetRecogResult()[4]);
            idcardInfoLabels.add(recogResult.getIdcardHeaderGetFieldName()[4]);
            idcardInfoValues.add(recogResult.getIdcardHeaderGetRecogResult()[5]);
            idcardInfoLabels.add(recogResult.getIdcardHeaderGetFieldName()[5]);
        }

        if(recogResult!=null && recogResult.getIdcardNationalGetFieldName()!=null){
            // Starts at slot 1 and accepts only slots below 3, so at most two back fields are
            // added. Example: names {"", "a", "", "c"} add only "a".
            for(int i=1;i<recogResult.getIdcardNationalGetFieldName().length;i++){
                if(recogResult.getIdcardNationalGetFieldName()[i]!=null && !"".equals(recogResult.getIdcardNationalGetFieldName()[i]) && i<3){
                    idcardInfoValues.add(recogResult.getIdcardNationalGetRecogResult()[i]);
                    idcardInfoLabels.add(recogResult.getIdcardNationalGetFieldName()[i]);
                }
            }
        }

        //认证结果
        if(recogResult!=null){
            // The result value can be null before any verification has run.
            idcardInfoValues.add(recogResult.getIdVerificationResult());
        }
        idcardInfoLabels.add(getString(getStringResId("idVerification_result")));
    }



    /**
     * Progress dialog driven by uiHandler case 3.
     */
    private PercentProgressDialog uploadProgressDialog;  //显示上传进度的对话框

    /**
     * Starts at 5 and is changed by the pay button; uiHandler case 19 reads it.
     */
    private int payType=5;


    public void saveResult(){
       // sourceFlag 1 means an existing record is being edited, so it is updated; any other value
       // inserts a new record with the account loaded here.
       final Account account=MoveFileActivity.loadAccount(getApplicationContext());
       if(ShowDetailsPictureActivity.sourceFlag==1){
           updateRecord();
       }else {
           saveNewRecord(account);
       }
    }

    //更新表信息
    public void updateRecord(){
            // Finds the stored card at the selected positions with the same sort-order queries as
            // the lists (21 descending, 20 ascending). It overwrites the fields from the adapter
            // values, replaces an image only when a new path exists, refreshes the group cover
            // when the card is first in its group, then saves and navigates.
            Idcard idcard;
            Group group;
            List<Group> groupSelected,folderGroups;
            // With a group id the group is fetched directly; otherwise it is taken from the
            // folder's group list at the selected group position.
            if(groupId>0){
                groupSelected=GroupDaoHelper.queryGroups(0,String.valueOf(groupId),String.valueOf(defaultAccount.getId()));
                group=groupSelected.get(0);
                if(!PreferenceStore.getBoolean(this,"sortByIncrease",true)){
                    // The card position is an index into the group's cards in the current sort
                    // order, so the query must match how the list was shown.
                    idcard=IdcardDaoHelper.queryIdcards(21,String.valueOf(group.getId())).get(firstPageItem.getSelectedIdcardPosition());
                }else {
                    idcard=IdcardDaoHelper.queryIdcards(20,String.valueOf(group.getId())).get(firstPageItem.getSelectedIdcardPosition());
                }
            }else {
                //更新前先找出需要更新的Group Id
                if(!PreferenceStore.getBoolean(this,"sortByIncrease",true)){  //日期从大到小
                    folderGroups=GroupDaoHelper.queryGroups(6,String.valueOf(foldId),String.valueOf(defaultAccount.getId()));
                    idcard=IdcardDaoHelper.queryIdcards(21,String.valueOf(folderGroups.get(firstPageItem.getSelectedGroupPosition()).getId())).get(firstPageItem.getSelectedIdcardPosition());
                }else {  //升序模式
                    folderGroups=GroupDaoHelper.queryGroups(5,String.valueOf(foldId),String.valueOf(defaultAccount.getId()));
                    idcard=IdcardDaoHelper.queryIdcards(20,String.valueOf(folderGroups.get(firstPageItem.getSelectedGroupPosition()).getId())).get(firstPageItem.getSelectedIdcardPosition());
                }
                // folderGroups comes from whichever branch ran above, so the group and the card
                // come from the same ordered list.
                group=folderGroups.get(firstPageItem.getSelectedGroupPosition());
            }

            // An empty name falls back to the default name for the card title, while personName
            // keeps the empty value.
            if("".equals(infoAdapter.getValues().get(0))){
                idcard.setName(getString(getStringResId("addFolder")));
            }else {
                idcard.setName(infoAdapter.getValues().get(0));
            }
            // Indexes 0 to 7 must all exist, so the list needs values from both card sides.
            idcard.setPersonName(infoAdapter.getValues().get(0));
            idcard.setPersonSex(infoAdapter.getValues().get(2));
            idcard.setPersonEthnicity(infoAdapter.getValues().get(3));
            idcard.setPersonBirth(infoAdapter.getValues().get(4));
            idcard.setPersonAddress(infoAdapter.getValues().get(5));
            idcard.setPersonNumber(infoAdapter.getValues().get(1));
            idcard.setIssuingAuthority(infoAdapter.getValues().get(6)); //有效起始日期
            idcard.setLimitsTime(infoAdapter.getValues().get(7)); //有效终止日期
            // An image path is written only when a new one exists; otherwise the stored image
            // stays.
            if(recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
                idcard.setOriginalHeadFace(recogResult.getIdcardHeaderPath());  //该字段用于存储身份证正面所截取的图片
            }

            if(recogResult.getIdcardNationalPath()!=null && !"".equals(recogResult.getIdcardNationalPath())){
                idcard.setOriginalNationalFace(recogResult.getIdcardNationalPath());  //该字段用于存储身份证反面所截取的图片
            }

            if(recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
                idcard.setOriginalHeader(recogResult.getFacepicPath());
            }

            // The thumbnail follows front, then back. When neither side exists the face path is
            // written to OriginalHeader and the thumbnail is left as it was.
            if(recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
                idcard.setThumbnailPath(recogResult.getIdcardHeaderPath());
            }else if(recogResult.getIdcardNationalPath()!=null && !"".equals(recogResult.getIdcardNationalPath())){
                idcard.setThumbnailPath(recogResult.getIdcardNationalPath());
            }else if(recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
                idcard.setOriginalHeader(recogResult.getFacepicPath());
            }

            // The verification flag and text always come from recogResult, whatever was stored
            // before.
            idcard.setVerified(recogResult.isCheckSuccess());  //是否验证成功
            if(recogResult!=null){
                idcard.setIdVerificationContent(recogResult.getIdVerificationResult());  //设置具体不成功的结果
            }

            //*保存群组的封面描述*//
            if(idcard.getOrderIdcard()==1){
               // Only the card with order 1 controls its group's cover; the group is written even
               // when no new path was found, which keeps its old description.
               if(recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())) {
                 group.setDescription(recogResult.getIdcardHeaderPath());
                }else if(recogResult.getIdcardNationalPath()!=null && !"".equals(recogResult.getIdcardNationalPath())){
                 group.setDescription(recogResult.getIdcardNationalPath());
                }else if(recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())) {
                 group.setDescription(recogResult.getFacepicPath());
                }
               GroupDaoHelper.updateGroup(group);
            }
            // The card is saved after the group, and both are saved before navigating.
            IdcardDaoHelper.updateIdcard(idcard);

            // Both positions negative means the edit did not start from a selected card, so the
            // main screen is shown; otherwise the details screen opens with the same positions.
            if(firstPageItem.getSelectedGroupPosition()<0 && firstPageItem.getSelectedIdcardPosition()<0){
                navigateTo("/hz/activity/RallarexMainActivity");
            }else {
                navigateWithPosition("/hz/activity/ShowDetailsPictureActivity",dataParams);
            }

            finish();
            overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
    }

    //打开设置对话框
    public void showSettingsDialog(){
        // When opened from either detail-type screen while editing (sourceFlag 1), the full
        // function menu is shown; every other case offers only retaking.
        if("ResultShowActivity".equals(fromFlag) || "ShowDetailsPictureActivity".equals(fromFlag)){
            if(ShowDetailsPictureActivity.sourceFlag==1){
                showFunctionDialog(); //分享、发送邮箱、重新识别、实名认证
            }else {
                showRetakeDialog();
            }
        }else {
            showRetakeDialog();  //重新识别
        }
    }

    public void showFunctionDialog(){
        // Small popup anchored at the top right with no dimming. It has four rows: share, email,
        // retake and verify.
        NiceDialog.init()
                .setLayoutId(getLayoutResId("dialog_function_dialog"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(final DialogViewHolder holder, final NiceDialogFragment dialog) {
                        // Share needs a network connection and stored credentials. The login on
                        // the pool posts 15 for mobileUserType 1 and 17 for type 2; any other type
                        // or a failed login posts nothing.
                        holder.setOnClickListener(getIdResId("linear_share_function"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(NetworkUtils.isNetworkAvailable(ResultShowActivity.this)){
                                    // The return skips the dismiss below, so the menu stays open
                                    // after this toast.
                                    if("".equals(accountName) || "".equals(accountPassword)){
                                        Toast.makeText(getApplicationContext(),getString(getStringResId("VIP_share_function")),Toast.LENGTH_SHORT).show();
                                        return;
                                    }else {
                                        Runnable shareCheckRunnable=new Runnable() {
                                            @Override
                                            public void run() {
                                                JsonAccount jsonAccount= ApiRepository.getInstance(ResultShowActivity.this).login(accountName,accountPassword);
                                                // getData() is read without a null check, so a login
                                                // result must carry data here.
                                                if(jsonAccount!=null && jsonAccount.getData().getMobileUserType()==1){
                                                    uiHandler.sendEmptyMessage(15);
                                                }else if(jsonAccount!=null && jsonAccount.getData().getMobileUserType()==2){
                                                    uiHandler.sendEmptyMessage(17);
                                                }
                                            }
                                        };
                                        ThreadPoolUtil.getInstance().execute(shareCheckRunnable);
                                    }
                                }else {
                                    // This overload of makeText takes a string resource id rather
                                    // than a string.
                                    Toast.makeText(ResultShowActivity.this,getStringResId("networkunused"),Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });

                        holder.setOnClickListener(getIdResId("linear_email_function"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(NetworkUtils.isNetworkAvailable(ResultShowActivity.this)){
                                    // Email does its credential check inside the runnable: missing
                                    // credentials and mobileUserType 1 both post 21, type 2 posts
                                    // 22.
                                    Runnable emailCheckRunnable=new Runnable() {
                                        @Override
                                        public void run() {
                                            if("".equals(accountName) || "".equals(accountPassword)){
                                                uiHandler.sendEmptyMessage(21);
                                            }else{
                                                JsonAccount jsonAccount= ApiRepository.getInstance(ResultShowActivity.this).login(accountName,accountPassword);
                                                if(jsonAccount!=null && jsonAccount.getData()!=null && jsonAccount.getData().getMobileUserType()==1){
                                                    uiHandler.sendEmptyMessage(21);
                                                }else if(jsonAccount!=null && jsonAccount.getData()!=null && jsonAccount.getData().getMobileUserType()==2){
                                                    uiHandler.sendEmptyMessage(22);
                                                }
                                            }
                                        }
                                    };
                                    ThreadPoolUtil.getInstance().execute(emailCheckRunnable);
                                }else {
                                    Toast.makeText(ResultShowActivity.this,getStringResId("networkunused"),Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });

                        // Retake opens RetakeTypeDialog and closes this menu.
                        holder.setOnClickListener(getIdResId("linear_retake_function"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRetakeChoice();
                                dialog.dismiss();
                            }
                        });

                        // Same checks as the verification button in onClick: more than four
                        // values, non-empty name and number, a name of at least two characters, a
                        // number that passes IdCardValidator, then front image before face image.
                        holder.setOnClickListener(getIdResId("linear_idVerification_function"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Example: with only back-side values the list has three entries
                                // (two fields and the result), so the size check fails.
                                if(idcardInfoValues.size() > 4) {
                                    if(idcardInfoValues!=null && idcardInfoValues.get(0)!=null && !"".equals(idcardInfoValues.get(0)) && idcardInfoValues.get(1)!=null && !"".equals(idcardInfoValues.get(1))){
                                        if(ApiUtils.getInstance(ResultShowActivity.this).isAtLeastTwoChars(idcardInfoValues.get(0))){
                                            if(IdCardValidator.isValidIdNumber(idcardInfoValues.get(1))){
                                                // The front image is checked first; the face image
                                                // is used only when no front image exists.
                                                if(recogResult!=null && recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
                                                    verifyIdcard(recogResult.getIdcardHeaderPath(),0);
                                                }else if(recogResult!=null && recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
                                                    verifyIdcard(recogResult.getFacepicPath(),1);
                                                }else {
                                                    Toast.makeText(ResultShowActivity.this,getString(getStringResId("prompt1")),Toast.LENGTH_LONG).show();
                                                }
                                            }else {
                                                Toast.makeText(ResultShowActivity.this,getString(getStringResId("phoneNumber_format_error")),Toast.LENGTH_LONG).show();
                                            }
                                        }else {
                                            Toast.makeText(ResultShowActivity.this,getString(getStringResId("name_format_error")),Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        Toast.makeText(ResultShowActivity.this,getString(getStringResId("name_number_notnull")),Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    Toast.makeText(ResultShowActivity.this,getString(getStringResId("notNull_peopleNumber")),Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setWidth((int) getDimenFloat("x140"))
                .setHeight((int) getDimenFloat("y192"))
                .setGravity(Gravity.TOP|Gravity.RIGHT)
                .setOffsetX((int) getDimenFloat("x4"))
                .setOffsetY((int)getDimenFloat("y96"))
                .setDimAmount(0.0F)
                .show(getSupportFragmentManager());
    }

    public Idcard buildRecord(){
        // Fetches the stored card at the selected positions without changing it, using the same
        // lookup as updateRecord; sharing and email use it. firstPageItem must be non-null.
        List<Group> groupSelected,folderGroups;
        Idcard idcard;
        // With a group id the card comes from that group; otherwise the group is first picked from
        // the folder in the current sort order.
        if(groupId>0){
            groupSelected=GroupDaoHelper.queryGroups(0,String.valueOf(groupId),String.valueOf(defaultAccount.getId()));
            Group group=groupSelected.get(0);
            if(!PreferenceStore.getBoolean(this,"sortByIncrease",true)){
                idcard=IdcardDaoHelper.queryIdcards(21,String.valueOf(group.getId())).get(firstPageItem.getSelectedIdcardPosition());
            }else {
                idcard=IdcardDaoHelper.queryIdcards(20,String.valueOf(group.getId())).get(firstPageItem.getSelectedIdcardPosition());
            }
        }else {
            if(!PreferenceStore.getBoolean(this,"sortByIncrease", true)){  //日期从大到小
                folderGroups=GroupDaoHelper.queryGroups(6,String.valueOf(foldId),String.valueOf(defaultAccount.getId()));
                idcard=IdcardDaoHelper.queryIdcards(21,String.valueOf(folderGroups.get(firstPageItem.getSelectedGroupPosition()).getId())).get(firstPageItem.getSelectedIdcardPosition());
            }else {  //升序模式
                folderGroups=GroupDaoHelper.queryGroups(5,String.valueOf(foldId),String.valueOf(defaultAccount.getId()));
                idcard=IdcardDaoHelper.queryIdcards(20,String.valueOf(folderGroups.get(firstPageItem.getSelectedGroupPosition()).getId())).get(firstPageItem.getSelectedIdcardPosition());
            }
        }
        return idcard;
    }

    /**
     *  分享到QQ或微信好友
     * @param sendByQQ  true 表示通过QQ发送记录，false表示通过微信发送记录
     * @param type  所选的分享模式
     */
    private void shareRecord(boolean sendByQQ, int type){
        // Wraps the one stored card in a list for the exporter; sendByQQ picks the target app and
        // type picks the share mode from ModelTypeDialog.
        List<Idcard> records = new ArrayList<>();
        Idcard idcard= buildRecord();
        records.add(idcard);
        // The last argument is passed as null.
        idCardExporter.shareViaApp(records, sendByQQ, type,null);
        records.clear();
    }


    public void emailRecord(int type) {
        // Same wrapping as shareRecord, but the card is exported with sharePdf for email.
        List<Idcard> records = new ArrayList<>();
        Idcard idcard= buildRecord();
        records.add(idcard);
        idCardExporter.sharePdf(records, type,null);
        records.clear();
    }


    public void showRetakeChoice() {  //显示重新识别界面
        // Each row returns to CameraActivity with recogResult, a mode string, a number, dataParams
        // and "ResultShowActivity" as origin. The header row passes "addFace" with 2, the front
        // row "add" with 2, and the back row "add" with 3.
        final RetakeTypeDialog retakeDialog=new RetakeTypeDialog(ResultShowActivity.this);
        retakeDialog.show();
        retakeDialog.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateWithCameraResultAndPosition("/hz/activity/CameraActivity",recogResult,"addFace",2,dataParams,"ResultShowActivity");
                // Finishing removes this screen from the back stack, so the camera screen becomes
                // the place the result returns to.
                finish();
                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
                retakeDialog.dismiss();
            }
        });

        retakeDialog.getIdCardHeaderLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Front-side retake: "add" with 2.
                navigateWithCameraResultAndPosition("/hz/activity/CameraActivity",recogResult,"add",2,dataParams,"ResultShowActivity");
                finish();
                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
                retakeDialog.dismiss();
            }
        });
        retakeDialog.getNationalHeaderLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back-side retake: "add" with 3.
                navigateWithCameraResultAndPosition("/hz/activity/CameraActivity",recogResult,"add",3,dataParams,"ResultShowActivity");
                finish();
                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
                retakeDialog.dismiss();
            }
        });

    }

    public void showRetakeDialog(){
       // Retake popup for every case except editing. It uses the same three mode and number pairs
       // as showRetakeChoice, and passes fromFlag on only when it is "ShowDetailsPictureActivity",
       // otherwise null.
       NiceDialog.init()
                .setLayoutId(getLayoutResId("activity_result_retake"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(final DialogViewHolder holder, final NiceDialogFragment dialog) {
                        holder.setOnClickListener(getIdResId("linear_retake_idcardHeader"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The conditional keeps the details-screen origin and drops any
                                // other origin.
                                navigateWithTakePictureAndPosition("/hz/activity/CameraActivity",recogResult,"add",2,"ShowDetailsPictureActivity".equals(fromFlag)?fromFlag:null,dataParams);
                                finish();
                                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
                                dialog.dismiss();
                            }
                        });

                        holder.setOnClickListener(getIdResId("linear_retake_idcardNational"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                navigateWithTakePictureAndPosition("/hz/activity/CameraActivity",recogResult,"add",3,"ShowDetailsPictureActivity".equals(fromFlag)?fromFlag:null,dataParams);
                                finish();
                                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
                                dialog.dismiss();
                            }
                        });

                        holder.setOnClickListener(getIdResId("linear_retake_face"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                navigateWithTakePictureAndPosition("/hz/activity/CameraActivity",recogResult,"addFace",2,"ShowDetailsPictureActivity".equals(fromFlag)?fromFlag:null,dataParams);
                                finish();
                                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
                                dialog.dismiss();
                            }
                        });

                    }
                })
                .setWidth((int) getDimenFloat("x140"))
                .setHeight((int) getDimenFloat("y144"))
                .setGravity(Gravity.TOP|Gravity.RIGHT)
                .setOffsetX((int) getDimenFloat("x4"))
                .setOffsetY((int)getDimenFloat("y96"))
                .setDimAmount(0.0F)
                .show(getSupportFragmentManager());
    }

    //打开相册
    public void openGallery() {
        // Asks for an image from external media inside a chooser; the result comes back to
        // onActivityResult under pickPictureRequestCode.
        Intent pickIntent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // Called directly from showPickDialog or through scrollHandler message 6.
            startActivityForResult(Intent.createChooser(pickIntent, getString(getStringResId("choose_picture"))), Constants.pickPictureRequestCode);
        }catch (Exception e){
            // Any exception from starting the chooser is shown as a toast instead of crashing.
            Toast.makeText(ResultShowActivity.this, getString(getStringResId("install_fillManager")), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread;
     * every pool runnable reports through it.
     */
    private Handler uiHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3:
                    // Float math keeps the fraction before the cast. Example: arg1 512 and arg2
                    // 2048 give 25. With arg2 0 the division gives infinity or NaN, which the int
                    // cast turns into Integer.MAX_VALUE or 0.
                    int progress=(int)(100.0F*msg.arg1/msg.arg2);
                    uploadProgressDialog.setProgress(progress);
                    // The dialog closes only when the value is exactly 100.
                    if(progress==100){
                        uploadProgressDialog.dismiss();
                    }
                    break;
                // Posted by idVerificationRunnable when the count lookup failed or no
                // verifications remain.
                case 11:
                    ApiUtils.getInstance(ResultShowActivity.this).dismissLoadingDialog();
                    Toast.makeText(ResultShowActivity.this, getString(getStringResId("prompt")), Toast.LENGTH_SHORT).show();
                    break;
                // Posted when no network was available at the start of verification.
                case 12:
                    ApiUtils.getInstance(ResultShowActivity.this).dismissLoadingDialog();
                    Toast.makeText(getApplicationContext(),getString(getResources().getIdentifier("networkunused","string",getPackageName())), Toast.LENGTH_SHORT).show();
                    break;
                // Reads a JsonIdVeriResult from the message bundle. When one is present, both
                // status branches set checkSuccess; status 0 stores the joined veritem text and
                // any other status stores the message value. The slots and the list are then
                // rebuilt and the loading dialog closes.
                case 13:
                    Bundle bundle=msg.getData();
                    JsonIdVeriResult jsonIdVeriResult=(JsonIdVeriResult)bundle.getSerializable("jsonIdVeriResult");
                    if(jsonIdVeriResult!=null && jsonIdVeriResult.getMessage().getStatus()==0){
                        recogResult.setIdVerificationResult(jsonIdVeriResult.getTnidInfo()[0].getVeritem()[1].getContent()+"#"+jsonIdVeriResult.getTnidInfo()[0].getVeritem()[3].getContent());
                        recogResult.setCheckSuccess(true);
                    }else if(jsonIdVeriResult!=null && jsonIdVeriResult.getMessage().getStatus()!=0){
                        recogResult.setIdVerificationResult(jsonIdVeriResult.getMessage().getValue());
                        recogResult.setCheckSuccess(true);
                    }

                    // Same slot rebuild as in idVerificationRunnable, so refreshInfoList keeps the
                    // edited values in order.
                    String[] idcardHeaderInfo=new String[8];
                    String[] idcardNationalInfo=new String[3];
                    idcardHeaderInfo[1]=infoAdapter.getValues().get(0);
                    idcardHeaderInfo[2]=infoAdapter.getValues().get(2);
                    idcardHeaderInfo[3]=infoAdapter.getValues().get(3);
                    idcardHeaderInfo[4]=infoAdapter.getValues().get(4);
                    idcardHeaderInfo[5]=infoAdapter.getValues().get(5);
                    idcardHeaderInfo[6]=infoAdapter.getValues().get(1);
                    idcardNationalInfo[1]=infoAdapter.getValues().get(6);
                    idcardNationalInfo[2]=infoAdapter.getValues().get(7);
                    recogResult.setIdcardHeaderGetRecogResult(idcardHeaderInfo);
                    recogResult.setIdcardNationalGetRecogResult(idcardNationalInfo);
                    // The lists are refilled in place and the adapter is then notified, so the new
                    // result row is drawn.
                    refreshInfoList();
                    infoAdapter.notifyDataSetChanged();
                    ApiUtils.getInstance(ResultShowActivity.this).dismissLoadingDialog();
                    break;
                // Posted for mobileUserType 1 when sharing is tried.
                case 15:
                    Toast.makeText(getApplicationContext(),getString(getStringResId("VIP_share_function")),Toast.LENGTH_SHORT).show();
                    break;
                // Type 2 users pick a share mode: the first row shares with mode 0, the second
                // with mode 1.
                case 17:
                    photoDialog = new ModelTypeDialog(ResultShowActivity.this);
                    photoDialog.show();
                    photoDialog.getCopyModelLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareDialog(0);
                            photoDialog.dismiss();
                        }
                    });
                    photoDialog.getWholePageModeLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareDialog(1);
                            photoDialog.dismiss();
                        }
                    });
                    break;
                // Posted once a price list with code 0 arrives; the first entry's price is passed
                // as a string to the pay call that payType selects.
                case 19:
                    // Values other than 5 and 2 start no payment.
                    if(payType==5){  //微信
                        payHelper.payWeChat(String.valueOf(priceList.getData()[0].getPrice()));
                    }else if(payType==2) { //支付宝
                        payHelper.payAlipay(String.valueOf(priceList.getData()[0].getPrice()));
                    }
                    break;
                // Posted for missing credentials or mobileUserType 1 when email is tried.
                case 21:
                    Toast.makeText(getApplicationContext(),getString(getStringResId("VIP_email_function")),Toast.LENGTH_SHORT).show();
                    break;
                // Same mode choice as case 17, but the record is exported by emailRecord, and the
                // dialog is dismissed before the export.
                case 22:
                    photoDialog = new ModelTypeDialog(ResultShowActivity.this);
                    photoDialog.show();
                    photoDialog.getCopyModelLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photoDialog.dismiss();
                            emailRecord( 0);
                        }
                    });
                    photoDialog.getWholePageModeLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photoDialog.dismiss();
                            emailRecord( 1);
                        }
                    });
                    break;
            }
        }
    };


    /**
     * Fetches the price list on the pool; only a non-null list with code 0 posts 19, and any other
     * outcome posts nothing.
     */
    private Runnable priceRunnable=new Runnable() {
        @Override
        public void run() {
            // The result is stored in a field so that case 19 on the UI thread can read the price.
            priceList=ApiRepository.getInstance(ResultShowActivity.this).getOrderPriceList();
            if(priceList!=null && priceList.getCode()==0) {
                uiHandler.sendEmptyMessage(19);
            }
        }
    };

    /**
     * Built when the activity is constructed, with this activity as its context.
     */
    private IdCardExporter idCardExporter = new IdCardExporter(ResultShowActivity.this);


    //分享记录的对话框
    public void showShareDialog(final  int type){
        // Bottom sheet that touches outside do not close; each share row dismisses the sheet
        // before calling shareRecord with its target flag and the mode chosen earlier.
        NiceDialog.init()
                .setLayoutId(getLayoutResId("share_select_layout"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {
                        // This row passes sendByQQ as true.
                        holder.setOnClickListener(getIdResId("layout_share_qq"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                shareRecord(true,type);
                            }
                        });
                        holder.setOnClickListener(getIdResId("layout_share_wechat"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                shareRecord( false,type);
                            }
                        });
                        // Cancel only closes the sheet.
                        holder.setOnClickListener(getIdResId("btn_shareModel_cancel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMargin(0)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(ResourceHelper.getInstance(ResultShowActivity.this).getStyleId("DefaultAnimation"))
                .setOutCancel(false)
                .show(ResultShowActivity.this.getSupportFragmentManager());
    }

    public void showPickDialog(final int pickType){
        // Reuses ModelTypeDialog as a two-way choice: the first row opens the camera for the
        // chosen side, the second imports from the gallery. pickType 0, 1 and 2 relabel the rows;
        // any other value keeps the dialog's own labels.
        photoDialog = new ModelTypeDialog(ResultShowActivity.this);
        photoDialog.show();
        if(pickType==0){
            // This setText overload takes a string resource id.
            photoDialog.getCopyModelText().setText(getStringResId("scan_idcardHeader"));  //此处重新拍摄信息框被重用
            photoDialog.getWholePageModeText().setText(getStringResId("import_idcardHeader"));
        }else if(pickType==1){
            photoDialog.getCopyModelText().setText(getStringResId("scan_idcardNational"));
            photoDialog.getWholePageModeText().setText(getStringResId("import_idcardNational"));
        }else if(pickType==2){
            photoDialog.getCopyModelText().setText(getStringResId("scan_face"));
            photoDialog.getWholePageModeText().setText(getStringResId("import_face"));
        }

        photoDialog.getCopyModelLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                // From the details screen the camera route carries the origin and positions;
                // otherwise only the result and the side go along. pickType 0 maps to "add" with
                // 2, 1 to "add" with 3, 2 to "addFace" with 2.
                if("ShowDetailsPictureActivity".equals(fromFlag)){
                    if(pickType==0){
                        navigateWithTakePictureAndPosition("/hz/activity/CameraActivity",recogResult,"add",2,fromFlag,dataParams);
                    }else if(pickType==1){
                        navigateWithTakePictureAndPosition("/hz/activity/CameraActivity",recogResult,"add",3,fromFlag,dataParams);
                    }else if(pickType==2){
                        navigateWithTakePictureAndPosition("/hz/activity/CameraActivity",recogResult,"addFace",2,fromFlag,dataParams);
                    }
                }else {
                    if(pickType==0){
                        navigateWithTakePictureId("/hz/activity/CameraActivity",recogResult,"add",2);
                    }else if(pickType==1){
                        navigateWithTakePictureId("/hz/activity/CameraActivity",recogResult,"add",3);
                    }else if(pickType==2){
                        navigateWithTakePictureId("/hz/activity/CameraActivity",recogResult,"addFace",2);
                    }
                }
                // This screen finishes after any camera route, including when pickType matched no
                // branch.
                finish();
                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
            }
        });



        photoDialog.getWholePageModeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                // Below Android 6.0 permissions are granted at install, so the gallery opens at
                // once.
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {   //低于6.0时无需动态申请权限
                    openGallery();
                } else {  //当系统版本大于等于6.0时，判断权限
                    PermissionChecker checker=new PermissionChecker(ResultShowActivity.this);
                    // When any permission in Constants.permissions is missing, PermissionsActivity
                    // is started with request code 0 and scrollHandler, whose message 6 branch
                    // opens the gallery.
                    if(checker.lacksAnyPermission(Constants.permissions)){ //缺少所需权限时先申请权限
                        PermissionsActivity.startForResult(ResultShowActivity.this, 0,scrollHandler,Constants.permissions);
                    }else {
                        openGallery();
                    }
                }
            }
        });
    }

    //根据所选的证件面识别相册导入的图片
    public ServiceConnection recogConnection = new ServiceConnection() {
        // Called once bindService connects. It builds a request that recognizes the file at
        // pictureFilePath, crops it to recogImagePath and classifies only ID cards, then runs the
        // call right here on the main thread. Matching results go to the side chosen by cardSide;
        // the service is unbound in the finally block.
        @Override
        public void onServiceConnected( ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder class, so only an in-process
            // RecogService is expected.
            recogService =(RecogService.recogBinder) service;
                if(recogService!=null){
                    RecogParameterMessage parameterMessage = new RecogParameterMessage();
                    parameterMessage.nTypeLoadImageToMemory = 0;
                    parameterMessage.nMainID=PreferenceStore.getInt(getApplicationContext(),"",2);
                    parameterMessage.nSubID[0]=PreferenceStore.getInt(getApplicationContext(),"",0);
                    parameterMessage.GetSubID=true;
                    parameterMessage.GetVersionInfo=true;
                    parameterMessage.logo="";
                    parameterMessage.userdata="";
                    parameterMessage.sn="";
                    parameterMessage.authfile="";
                    // With isCut and isSaveCut set, the cropped card image is written to
                    // cutSavePath, which on success becomes the side's image path.
                    parameterMessage.isCut=true;
                    parameterMessage.triggertype=0;
                    parameterMessage.devcode=ConstantHolder.defaultValue;

                    parameterMessage.nProcessType = 7;
                    parameterMessage.nSetType = 1;
                    // Input file chosen in the gallery and resolved in onActivityResult.
                    parameterMessage.lpFileName = pictureFilePath;
                    parameterMessage.isSaveCut=true;
                    parameterMessage.cutSavePath=recogImagePath;

                    // Auto-classification lets the returned ReturnRecogIDCard value say which side
                    // was found, which the cardSide check below compares against.
                    parameterMessage.isAutoClassify=true;
                    parameterMessage.isOnlyClassIDCard=true;

                    try{
                        // A blocking call made from onServiceConnected, which Android delivers on
                        // the main thread.
                        ResultMessage resultMessage=recogService.getRecogResult(parameterMessage);
                        // The loading dialog closes as soon as a result returns, before success or
                        // error is handled.
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                        }
                        // Success needs the authority, init and image-load codes all at 0 and a
                        // recognition code above 0.
                        if (resultMessage.ReturnAuthority == 0 && resultMessage.ReturnInitIDCard == 0 && resultMessage.ReturnLoadImageToMemory == 0 && resultMessage.ReturnRecogIDCard > 0) {
                            String[] fieldNames = resultMessage.GetFieldName;
                            String[] fieldValues = resultMessage.GetRecogResult;
                            // The found side must match the requested one: code 2 for cardSide 0,
                            // code 3 for cardSide 1. A mismatch only shows a toast and stores
                            // nothing. cardSide 2 never gets here, because face imports skip the
                            // service.
                            if(cardSide==0){
                               if(resultMessage.ReturnRecogIDCard == 2){  //身份证正面
                                   recogResult.setIdcardHeaderGetFieldName(fieldNames);
                                   recogResult.setIdcardHeaderGetRecogResult(fieldValues);
                                   recogResult.setIdcardHeaderPath(recogImagePath);
                                   // The cards are cleared before refilling, since
                                   // refreshIdcardImages appends; the list is rebuilt and the
                                   // adapter notified in the same pass.
                                   cardUI.clearCards();
                                   refreshIdcardImages();
                                   cardUI.refresh();
                                   refreshInfoList();
                                   infoAdapter.notifyDataSetChanged();
                               }else {
                                   Toast.makeText(ResultShowActivity.this, getString(getStringResId("please_import_idcardHeader")), Toast.LENGTH_SHORT).show();
                               }
                            }else if(cardSide==1){
                                // Back side accepted: its field names, values and cropped path
                                // replace the earlier ones in recogResult.
                                if(resultMessage.ReturnRecogIDCard == 3){  //身份证反面
                                    recogResult.setIdcardNationalGetFieldName(fieldNames);
                                    recogResult.setIdcardNationalGetRecogResult(fieldValues);
                                    recogResult.setIdcardNationalPath(recogImagePath);
                                    cardUI.clearCards();
                                    refreshIdcardImages();
                                    cardUI.refresh();
                                    refreshInfoList();
                                    infoAdapter.notifyDataSetChanged();
                                }else {
                                    Toast.makeText(ResultShowActivity.this, getString(getStringResId("please_import_idcardNational")), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else{
                            // The error text comes from the first failing stage, checked in order:
                            // authority, init, image load, recognition. Each text is a string
                            // resource followed by the raw code, except recognition code -6, which
                            // has its own text without the code.
                            String error = "";
                                // -100000 gets its own message ahead of the general non-zero
                                // authority case.
                                if (resultMessage.ReturnAuthority == -100000) {
                                    error = getString(getStringResId("exception")) + resultMessage.ReturnAuthority;
                                }else if(resultMessage.ReturnAuthority != 0) {
                                    error = getString(getStringResId("exception1")) + resultMessage.ReturnAuthority;
                                }else if (resultMessage.ReturnInitIDCard != 0) {
                                error = getString(getStringResId("exception2")) + resultMessage.ReturnInitIDCard;
                            }else if (resultMessage.ReturnLoadImageToMemory != 0) {
                                // Image-load codes 3 and 1 have their own messages; any other
                                // non-zero code uses exception5.
                                if (resultMessage.ReturnLoadImageToMemory == 3) {
                                    error =  getString(getStringResId("exception3")) + resultMessage.ReturnLoadImageToMemory;
                                }else if (resultMessage.ReturnLoadImageToMemory == 1) {
                                    error = getString(getStringResId("exception4")) + resultMessage.ReturnLoadImageToMemory;
                                }else {
                                    error =getString(getStringResId("exception5"))  + resultMessage.ReturnLoadImageToMemory;
                                }
                            }else if (resultMessage.ReturnRecogIDCard <= 0) {
                                if(resultMessage.ReturnRecogIDCard == -6){
                                    error = getString(getStringResId("exception9"));
                                }else {
                                    error =  getString(getStringResId("exception6")) + resultMessage.ReturnRecogIDCard;
                                }
                            }
                            // The toast shows whichever message was chosen, or an empty string if
                            // no branch matched.
                            Toast.makeText(ResultShowActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception e){
                        // Exceptions are printed and swallowed; the finally block still unbinds.
                        e.printStackTrace();
                    }finally{  //finally中要解绑service
                        // Unbinding here means every gallery import binds a new connection, and
                        // the null reference keeps onDestroy from unbinding a second time.
                        if (recogService != null) {
                            unbindService(recogConnection);
                            recogService = null;
                        }
                    }
                }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference keeps onDestroy from unbinding a connection that is already
            // gone.
            recogService = null;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the gallery request with RESULT_OK is handled; super.onActivityResult is called
        // only on the accepted JPEG path.
        if (requestCode == Constants.pickPictureRequestCode && resultCode== Activity.RESULT_OK) {  //确保请求码和返回码无误
            Uri uri = intent.getData();
            // The content URI is turned into a filesystem path, because both the copy and the
            // recognizer work on paths.
            pictureFilePath=ApiUtils.getInstance(ResultShowActivity.this).getRealPathFromUri(getApplicationContext(),uri);
            //此处需要判断是否是jpeg格式的
            String imageFormat=AppUtils.getInstance(ResultShowActivity.this).getImageFormat(pictureFilePath);
            // Anything getImageFormat does not report as "jpeg" is rejected with a toast naming
            // the detected format.
            if(!"jpeg".equals(imageFormat)){
                Toast.makeText(ResultShowActivity.this,imageFormat+"  "+getString(getStringResId("noSupport_pictureFormat")),Toast.LENGTH_SHORT).show();
            }else {
                // A face import needs no recognition: the picture is copied to a new file in the
                // app folder, the old face file is deleted, and the copy is shown at once.
                if(cardSide==2){
                    // The time string plus Math.random keeps names from colliding when two imports
                    // share the same time string.
                    String copiedFacePath = Constants.appFilesDir+ "/face_"+ ApiUtils.getInstance(ResultShowActivity.this).getCurrentTimeString() + Math.random() + ".jpg";
                    // The previous face file is deleted before the copy, so a failed copy can
                    // leave recogResult pointing at a deleted file until the path is reset just
                    // below.
                    AppUtils.deleteFile(recogResult.getFacepicPath());
                    AppUtils.getInstance(ResultShowActivity.this).copyFile(pictureFilePath,copiedFacePath);
                    recogResult.setFacepicPath(copiedFacePath);
                    // ImageLoader needs the "file:/" scheme prefix to load a local path.
                    ImageLoader.getInstance().displayImage("file:/" + copiedFacePath, facePicImageView);
                }else if(cardSide==0 || cardSide==1){
                    // For card sides the pool sets static RecogService flags, builds a
                    // side-specific crop path and binds the service; recognition continues in
                    // recogConnection.
                    Runnable recogRunnable=new Runnable() {
                        @Override
                        public void run() {
                            // These static fields are set before binding so the service sees
                            // path-based recognition when it starts.
                            RecogService.nMainID=2;
                            RecogService.isRecogByPath=true; //从文件路径里识别图片
                            // Each side uses its own file prefix, so the front and back crops
                            // never share a name.
                            if(cardSide==0){
                                recogImagePath=Constants.appFilesDir+"/WintoneIdcard_"+ApiUtils.getInstance(ResultShowActivity.this).getCurrentTimeString()+"_"+Math.random()+".jpg";
                            }else if(cardSide==1){
                                recogImagePath=Constants.appFilesDir+"/HeaderIdcard_"+ApiUtils.getInstance(ResultShowActivity.this).getCurrentTimeString()+"_"+Math.random()+".jpg";
                            }
                            Intent recogIntent = new Intent(ResultShowActivity.this,RecogService.class);
                            // BIND_AUTO_CREATE starts the service if it is not running;
                            // onServiceConnected fires once it is bound.
                            bindService(recogIntent,recogConnection,BIND_AUTO_CREATE);  //绑定识别服务
                        }
                    };
                    // The loading dialog is shown on the UI thread before the pool task is queued,
                    // so it is already visible when the service result arrives.
                    showLoadingDialog();
                    ThreadPoolUtil.getInstance().execute(recogRunnable);
                }
                // Called only for accepted JPEG imports; rejected formats and other request codes
                // skip it.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A face picture that still shows a placeholder opens the import choice; a real image path
        // does nothing.
        if(v.getId()== getIdResId("show_result_facePic")){
            showPickDialogForPath(facePicPath);
        }else if(v.getId()==getIdResId("btn_result_show_back")) {
            goBack(); //返回并删除本次拍摄的图片
        }else if(v.getId()==getIdResId("btn_result_show_save")){
            saveResult();
        }else if(v.getId()==getIdResId("btn_result_show_set")){
            showSettingsDialog();
        }else if(v.getId()==getIdResId("btn_show_result_idVerification")){
            // Verification button: a chain of checks where each failure shows its own toast and
            // the first passing path calls verifyIdcard.
            if(idcardInfoValues.size() > 4) {
                if(idcardInfoValues!=null && idcardInfoValues.get(0)!=null && !"".equals(idcardInfoValues.get(0)) && idcardInfoValues.get(1)!=null && !"".equals(idcardInfoValues.get(1))){
                    if(ApiUtils.getInstance(ResultShowActivity.this).isAtLeastTwoChars(idcardInfoValues.get(0))){
                        // A number that fails IdCardValidator shows the phoneNumber_format_error
                        // string.
                        if(IdCardValidator.isValidIdNumber(idcardInfoValues.get(1))){
                            if(recogResult!=null && recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
                                verifyIdcard(recogResult.getIdcardHeaderPath(),0); //第一个参数是图片路径,第二个参数是是图片类型，0，身份证图片，1，人脸图片
                            }else if(recogResult!=null && recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
                                verifyIdcard(recogResult.getFacepicPath(),1);
                            }else {
                                Toast.makeText(ResultShowActivity.this,getString(getStringResId("prompt1")),Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(ResultShowActivity.this,getString(getStringResId("phoneNumber_format_error")),Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(ResultShowActivity.this,getString(getStringResId("name_format_error")),Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(ResultShowActivity.this,getString(getStringResId("name_number_notnull")),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(ResultShowActivity.this,getString(getStringResId("notNull_peopleNumber")),Toast.LENGTH_SHORT).show();
            }
       }
    }


    //返回
    public void goBack(){
        // When editing (sourceFlag 1) the user goes back to the details screen and no files are
        // touched. Every other case deletes this capture's face, back and front files and returns
        // to the camera with the same result, origin and positions.
        if("ResultShowActivity".equals(fromFlag) || "ShowDetailsPictureActivity".equals(fromFlag)){
            // Editing mode keeps the stored images, since they belong to a saved record.
            if(ShowDetailsPictureActivity.sourceFlag==1){
                navigateWithPosition("/hz/activity/ShowDetailsPictureActivity",dataParams);
                finish();
                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
            }else {
                if(recogResult!=null){
                    if(recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
                        // Only files that exist are deleted, and the result of delete is ignored.
                        File file=new File(recogResult.getFacepicPath());
                        if(file.exists()){
                            file.delete();
                        }
                    }

                    if(recogResult.getIdcardNationalPath()!=null && !"".equals(recogResult.getIdcardNationalPath())){
                        File file=new File(recogResult.getIdcardNationalPath());
                        if(file.exists()){
                            file.delete();
                        }
                    }

                    if(recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
                        File file=new File(recogResult.getIdcardHeaderPath());
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }

                navigateWithCameraResultPosition("/hz/activity/CameraActivity",recogResult,fromFlag,dataParams);
                finish();
                overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
            }
        }else {
            // Same deletion as the branch above, for screens opened from anywhere else.
            if(recogResult!=null){
                if(recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
                    File file=new File(recogResult.getFacepicPath());
                    if(file.exists()){
                        file.delete();
                    }
                }

                if(recogResult.getIdcardNationalPath()!=null && !"".equals(recogResult.getIdcardNationalPath())){
                    File file=new File(recogResult.getIdcardNationalPath());
                    if(file.exists()){
                        file.delete();
                    }
                }

                if(recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
                    File file=new File(recogResult.getIdcardHeaderPath());
                    if(file.exists()){
                        file.delete();
                    }
                }
            }

            // recogResult is passed on after its files were deleted, with the same origin and
            // positions.
            navigateWithCameraResultPosition("/hz/activity/CameraActivity",recogResult,fromFlag,dataParams);
            finish();
            overridePendingTransition(getAnimResId("in_from_right"),getAnimResId("out_to_left"));
        }
    }


    @Override
    protected void onDestroy() {
        // The service is unbound only if a recognition is still connected. The loading dialog is
        // dismissed, and scrollHandler's queue is cleared so no queued margin change or gallery
        // opening runs after destruction.
        super.onDestroy();
        if(recogService!=null){
            unbindService(recogConnection);
            recogService=null;
        }

        if (null!=loadingDialog){
            loadingDialog.dismiss();
        }
        // removeCallbacksAndMessages(null) drops every pending message and callback on this
        // handler.
        if(scrollHandler!=null){
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name through getLayoutResId.
        return getLayoutResId("activity_result_show");
    }

    //点击默认图片时选择拍摄或导入
    public void showPickDialogForPath(String facePath){
        // Maps a placeholder URI to cardSide 0, 1 or 2 and opens the matching choice dialog; a
        // path equal to none of them leaves cardSide unchanged and opens nothing.
        if(Constants.defaultHeaderUri.equals(facePath)){
            cardSide=0;
            showPickDialog(0);
        }else if(Constants.defaultNationalUri.equals(facePath)){
            cardSide=1;
            showPickDialog(1);
        }else if(Constants.defaultFaceUri.equals(facePath)){
            cardSide=2;
            showPickDialog(2);
        }
    }


    public void showLoadingDialog(){
        // Kept in loadingDialog so recogConnection and onDestroy can dismiss it. Touches outside
        // do not close it, and convertView is empty because the layout needs no binding.
        loadingDialog=NiceDialog.init();
        // Width and height come from named dimension resources; the dialog is centered.
        loadingDialog.setLayoutId(getLayoutResId("dialog_ios_roundprogress"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(final DialogViewHolder holder, final NiceDialogFragment dialog) {
                    }
                })
                .setWidth((int) getDimenFloat("x100"))
                .setHeight((int) getDimenFloat("y100"))
                .setGravity(Gravity.CENTER)
                .setOutCancel(false)
                .show(ResultShowActivity.this.getSupportFragmentManager());
    }


    //显示身份证正反面及人脸图片
    public void refreshIdcardImages(){
        // Always adds exactly two cards, a real image or a placeholder for each side, and sets
        // facePicPath; it does nothing when recogResult is null. Because cards are appended,
        // callers that refresh must clear the stack first.
        if(recogResult!=null){
            // A null or empty path falls back to the placeholder built with the true flag.
            if(recogResult.getIdcardHeaderPath()!=null && !"".equals(recogResult.getIdcardHeaderPath())){
                idcardHeaderImage=new CardImage(recogResult.getIdcardHeaderPath());
                cardUI.addCard(idcardHeaderImage);
            }else {
                // The placeholder URI is also what showPickDialogForPath compares against.
                idcardHeaderImage=new CardImage(Constants.defaultHeaderUri,true);
                cardUI.addCard(idcardHeaderImage);
            }


            if(recogResult.getIdcardNationalPath()!=null && !"".equals(recogResult.getIdcardNationalPath())){
                idcardNationalImage=new CardImage(recogResult.getIdcardNationalPath());
                cardUI.addCard(idcardNationalImage);
            }else {
                idcardNationalImage=new CardImage(Constants.defaultNationalUri,true);
                cardUI.addCard(idcardNationalImage);
            }

            // A real face path is shown with the "file:/" scheme, while the default URI is passed
            // to ImageLoader as it is.
            if(recogResult.getFacepicPath()!=null && !"".equals(recogResult.getFacepicPath())){
                 facePicPath=recogResult.getFacepicPath();
                // facePicPath is updated before display, so the next click on the picture reads
                // the current path.
                ImageLoader.getInstance().displayImage("file:/" + facePicPath, facePicImageView);
            }else {
                facePicPath=Constants.defaultFaceUri;
                ImageLoader.getInstance().displayImage(facePicPath, facePicImageView);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //当点击返回键时，执行的逻辑
        // Only the first back event counts; held-down repeats are ignored so goBack runs once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
        }
        // Returning true for every key code marks each key event as handled, so the default back
        // handling never runs.
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // When the app comes back to the foreground with Constants.checkPayPending set and a
        // payment was started here, the outcome is checked and reported through uiHandler.
        if(Constants.checkPayPending && payHelper!=null){
            payHelper.verifyWithHandler(uiHandler);
        }
    }
}
