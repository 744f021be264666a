/*
 * Runs ID-card detection and recognition on camera preview frames. onPreviewFrame passes a frame
 * to a pool task only while no recognition is running and no frame is in progress. processFrame
 * binds the recognition service on first use, loads the frame, reads the card's four side lines
 * and scales them to screen coordinates; once a side line is confirmed it picks output paths and
 * calls recognize. recognize sends the NV21 frame to the service, fills the static recogResult for
 * the card side found and notifies resultHandler, while failures go through resetState. A handler
 * loop redraws the viewfinder, and in detect mode with recognition turned off a still frame is
 * saved as the face image instead.
 */
package com.rallarex.idverification.hz.activity.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceView;

import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.model.CameraRecogResult;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;

import java.io.File;

import kernal.idcard.android.Frame;
import kernal.idcard.android.IDCardAPI;
import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

/**
 * Camera preview callback that finds the card edges on each frame through the recognition service
 * and draws them on the viewfinder. Once edges are confirmed, it runs a full recognition into the
 * shared result recogResult. Binder, flags and recogResult are static, so they outlive this instance and are shared
 * by all instances.
 */
public class IdCardPreviewCallback implements Camera.PreviewCallback {

    /**
     * Shared engine handle; its only use here is the mode call made when the service connects.
     */
    private static IDCardAPI idCardApi = new IDCardAPI();
    /**
     * Set when the service connects and cleared on disconnect or unbind. processFrame tests it for
     * null before any service call, so frames that arrive before binding completes do nothing, and
     * the only call to recognize shown comes from inside that non-null branch.
     */
    public static RecogService.recogBinder mbinder;
    /**
     * True from the moment recognition starts until resetState clears it. While it is true,
     * onPreviewFrame sends no frames to the pool.
     */
    public static boolean mIsRecog = false;
    /**
     * frameTask raises and lowers this around processFrame. onPreviewFrame hands off a frame only
     * while it reads zero, so frames that arrive during processing are dropped rather than queued.
     */
    public static int processingCount = 0;
    /**
     * When set and a binder exists, processFrame stops video-stream work and marks recognition as
     * running. onPreviewFrame may then take a still picture, and recognize asks for cropping.
     * resetState clears it.
     */
    public static boolean mbDetectFlag = false;
    /**
     * Holds both card sides' field names, values and crop paths, plus the face image path.
     * recognize and pictureCallback fill it.
     */
    public static CameraRecogResult recogResult = new CameraRecogResult();
    /**
     * Static, so one binding is shared. processFrame binds it on an instance's first frame, and
     * unbindRecogService releases it.
     */
    public static ServiceConnection recogConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mbinder = (RecogService.recogBinder) service;
            idCardApi.SetParameter(1, 2);// 设置接口使用模式
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mbinder = null;
        }
    };
    private Context context;
    private ViewfinderView mViewfinderView;
    private byte[] data;
    /**
     * Multiplier from preview pixels to surface pixels. processFrame sets it at first bind, and
     * the side-line corners are multiplied by it before drawing.
     */
    private float previewScale;
    /**
     * Sentinel start value. Recognition starts only once a load returns 0, so any other value
     * blocks it.
     */
    private int loadRet = -100;
    /**
     * Sentinel start value. The handler compares this against -139 and -145 to choose a hint, and
     * recognition needs a positive value.
     */
    private int sideLineRet = -101;
    /**
     * Reused for every frame. GetFourSideLines fills it, the coordinates are scaled in place, and
     * the handler and finishRunnable draw it.
     */
    private Frame mFrame = new Frame();
    private String saveBinFilePath = ""; // 保存文件路径
    private String fileName = ""; // 当前图像文件名
    /**
     * Replaced with a fresh name before each recognize call and stored in recogResult on success.
     */
    private String cutSavePath = ""; // 裁切纠偏图像文件名
    /**
     * Replaced with a fresh name before each recognize call. It is passed to the service as the
     * head image path and can become recogResult's face image path.
     */
    private String headerSavePath = ""; // 头像图像文件名
    /**
     * Read only when pictureCallback turns the preview frame into a JPEG.
     */
    private boolean rotateClockwise = true;
    /**
     * Self-rescheduling UI loop, started by the message the constructor posts. Each tick redraws
     * the frame and queues the next tick 600 ms later: 100 after a red hint, 101 after green. It
     * stops on a success (finishRunnable), when CameraController's next preview replaces this
     * callback, and when the camera screen is destroyed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The last recognition code is checked first, so a -6 outranks the side-line codes.
            // All three red branches reschedule with 100.
            if (rMessage != null && rMessage.ReturnRecogIDCard == -6) {
                ViewfinderView.frameColor = Color.rgb(238, 65, 86);
                // If all eight corner values are zero, either no side lines have been stored or
                // all came back zero. The frame is then drawn with no hint text.
                if (mFrame.ltStartX == 0 && mFrame.ltStartY == 0
                        && mFrame.rtStartX == 0 && mFrame.rtStartY == 0
                        && mFrame.lbStartX == 0 && mFrame.lbStartY == 0
                        && mFrame.rbStartX == 0 && mFrame.rbStartY == 0) {
                    mViewfinderView.updateFrame(mFrame, "");
                } else {
                    // In add mode the hint follows mMainId: 2 shows please_place_header and 3
                    // shows please_place_national. Any other id skips the redraw for this tick.
                    // Hint ids are looked up by name at run time, and a name that does not exist
                    // gives id 0, for which getString throws.
                    if (mIsAddMode) {
                        if (mMainId == 2) {
                            mViewfinderView.updateFrame(mFrame, context.getString(context
                                    .getResources().getIdentifier(
                                            "please_place_header", "string",
                                            context.getPackageName())));
                        } else if (mMainId == 3) {
                            mViewfinderView.updateFrame(mFrame, context.getString(context
                                    .getResources().getIdentifier(
                                            "please_place_national", "string",
                                            context.getPackageName())));
                        }
                    } else {
                        mViewfinderView.updateFrame(mFrame, context.getString(context
                                .getResources().getIdentifier("please_place",
                                        "string", context.getPackageName())));
                    }
                }
                handler.sendEmptyMessageDelayed(100, 600);
            } else if (sideLineRet == -139) {
                ViewfinderView.frameColor = Color.rgb(238, 65, 86);
                if (mFrame.ltStartX == 0 && mFrame.ltStartY == 0
                        && mFrame.rtStartX == 0 && mFrame.rtStartY == 0
                        && mFrame.lbStartX == 0 && mFrame.lbStartY == 0
                        && mFrame.rbStartX == 0 && mFrame.rbStartY == 0) {
                    mViewfinderView.updateFrame(mFrame, "");
                } else {
                    if (mIsAddMode) {
                        if (mMainId == 2) {
                            mViewfinderView.updateFrame(mFrame, context.getString(context
                                    .getResources().getIdentifier(
                                            "please_place_header", "string",
                                            context.getPackageName())));
                        } else if (mMainId == 3) {
                            mViewfinderView.updateFrame(mFrame, context.getString(context
                                    .getResources().getIdentifier(
                                            "please_place_national", "string",
                                            context.getPackageName())));
                        }
                    } else {
                        mViewfinderView.updateFrame(mFrame, context.getString(context
                                .getResources().getIdentifier("please_place",
                                        "string", context.getPackageName())));
                    }
                }
                handler.sendEmptyMessageDelayed(100, 600);
            } else if (sideLineRet == -145) {
                ViewfinderView.frameColor = Color.rgb(238, 65, 86);
                if (mFrame.ltStartX == 0 && mFrame.ltStartY == 0
                        && mFrame.rtStartX == 0 && mFrame.rtStartY == 0
                        && mFrame.lbStartX == 0 && mFrame.lbStartY == 0
                        && mFrame.rbStartX == 0 && mFrame.rbStartY == 0) {
                    mViewfinderView.updateFrame(mFrame, "");
                } else {
                    mViewfinderView.updateFrame(mFrame, context.getString(context
                            .getResources().getIdentifier("too_far_away",
                                    "string", context.getPackageName())));
                }
                handler.sendEmptyMessageDelayed(100, 600);
            } else {
                // Every other state draws green with no hint and reschedules as 101. This includes
                // the -100/-101 start sentinels and the -1 that resetState writes.
                ViewfinderView.frameColor = Color.rgb(77, 223, 68);
                mViewfinderView.updateFrame(mFrame, "");
                handler.sendEmptyMessageDelayed(101, 600);
            }

            // On a 100 tick a negative recognition code is overwritten with -1. A -6 result
            // therefore keeps the red hint until a 100 tick has drawn it, and later ticks follow
            // sideLineRet. For example, a -6 seen during a 101 cycle draws red twice: first on the
            // 101 tick, then on the 100 tick that it schedules.
            if (rMessage != null && msg.what == 100) {
                if (rMessage != null && rMessage.ReturnRecogIDCard < 0) {
                    rMessage.ReturnRecogIDCard = -1;
                }
            }
        }
    };
    /**
     * Runs on the UI thread. It removes every pending message from handler, which ends the redraw
     * loop, and leaves a green frame with no hint.
     */
    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            ViewfinderView.frameColor = Color.rgb(77, 223, 68);
            handler.removeCallbacksAndMessages(null);
            mViewfinderView.updateFrame(mFrame, "");
        }
    };
    /**
     * Latest result returned by the service. recognize writes it on the pool thread, and the
     * handler and finally block read it.
     */
    private ResultMessage rMessage;
    private SurfaceView surfaceView;
    private Point screenResolution;
    private Camera.Size previewSize;
    private Handler focusHandler;
    /**
     * Card type sent as nMainID. In add mode it comes from the intent extra, default 2, and it
     * also picks the detect type in processFrame.
     */
    private int mMainId = 2;
    private boolean mIsAddMode = false;

    /**
     * context must be a CameraActivity, because the constructor and recognize cast it to read
     * intent extras. The takePictureType extra "add" or "addFace" turns on add mode.
     */
    IdCardPreviewCallback(Context context, SurfaceView surfaceView,
            Point screenResolution, Camera.Size previewSize,
            ViewfinderView mViewfinderView, Handler focusHandler,
            CameraController controller,
            Handler resultHandler) {
        this.context = context;
        this.mViewfinderView = mViewfinderView;
        this.surfaceView = surfaceView;
        this.screenResolution = screenResolution;
        this.previewSize = previewSize;
        this.focusHandler = focusHandler;
        this.controller = controller;
        this.resultHandler = resultHandler;
        // Starts the redraw loop. This first message has what 0, so its tick never runs the reset
        // step for 100.
        handler.sendMessage(new Message());

        if ("add".equals(
                ((CameraActivity) context).getIntent().getStringExtra("takePictureType"))
                || "addFace".equals(((CameraActivity) context).getIntent().getStringExtra("takePictureType"))) {
            mMainId = ((CameraActivity) context).getIntent().getIntExtra("takePictureMainId", 2);
            mIsAddMode = true;
        } else {
            mMainId = 2;
            mIsAddMode = false;
        }
    }

    /**
     * Unbinds only while a binder is held, and clears it here because a normal unbind does not
     * call onServiceDisconnected. A later instance binds again, since mNeedBind belongs to each
     * instance.
     */
    public static void unbindRecogService(Context context) {
        if (mbinder != null) {
            context.unbindService(recogConnection);
            mbinder = null;
        }
    }

    /**
     * Builds the parameters and calls the service synchronously on the pool thread running
     * processFrame. Result codes are checked in order: authority, init, image load, then
     * recognition. Only when the first three are 0 and the recognition code is positive does it
     * store results and notify resultHandler.
     */
    public void recognize() {
        RecogParameterMessage rpm = new RecogParameterMessage();
        rpm.nTypeLoadImageToMemory = 0;
        // Card type chosen in the constructor: 2 unless add mode supplies another.
        rpm.nMainID = mMainId;
        rpm.nSubID[0] = 0;

        rpm.GetSubID = true;
        rpm.GetVersionInfo = true;

        // 授权所需相关参数。logo:授权客户logo；userdata：客户信息；sn：序列号；authfile：授权文件
        rpm.logo = "";
        rpm.userdata = "";
        rpm.sn = "";
        rpm.authfile = "";

        rpm.isSaveCut = true; // 是否保存裁切图像
        rpm.triggertype = 0;
        rpm.devcode = ConstantHolder.defaultValue; // 开发者自定义标识
        rpm.isOnlyClassIDCard = true;
        rpm.Scale = 1; // 缩放比例
        rpm.isOpenGetThaiFeatureFuction = true;
        // 开启自动图像分类功能
        rpm.isAutoClassify = true;

        // 设置预览帧数据（NV21）到识别接口
        rpm.nv21bytes = data;
        // The NV21 buffer is described by previewSize, so these must match the dimensions of the
        // frame kept in data.
        rpm.nv21_width = previewSize.width;
        rpm.nv21_height = previewSize.height;

        // A head image path is sent outside add mode and in "addFace" mode. In plain "add" mode
        // the head path is left empty.
        if (!mIsAddMode || "addFace".equals(((CameraActivity) context).getIntent().getStringExtra("takePictureType"))) {
            rpm.lpHeadFileName = headerSavePath;
        }
        rpm.lpFileName = fileName;
        rpm.cutSavePath = cutSavePath;

        // 检测模式下启用裁切
        if (mbDetectFlag) {
            // Cropping with process type 7 is requested only while detect mode is set.
            rpm.isCut = true;
            rpm.nProcessType = 7;
            rpm.nSetType=1;
        } else {
            rpm.isCut = false;
        }

        try {
            rMessage = mbinder.getRecogResult(rpm);
            if (rMessage.ReturnAuthority == 0) {
                if (rMessage.ReturnInitIDCard == 0) {
                    if (rMessage.ReturnLoadImageToMemory == 0) {
                        // Only a positive recognition code counts as success; it closes the
                        // camera, vibrates and updates recogResult.
                        if (rMessage.ReturnRecogIDCard > 0) {

                            ((Activity) context).runOnUiThread(finishRunnable);
                            // Field names and values arrive as two arrays that are matched by
                            // position.
                            String[] fieldname = rMessage
                                    .GetFieldName;
                            String[] result = rMessage
                                    .GetRecogResult;

                            // Pending 100 messages on focusHandler are dropped here; resetState is
                            // what posts a new one.
                            focusHandler.removeMessages(100);
                            controller.closeCamera();

                            // 识别成功后振动提示
                            Vibrator vibrator = (Vibrator) context
                                    .getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(200);

                            // 给本次扫描得到的结果赋值
                            ((Activity) context).runOnUiThread(finishRunnable);

                            // Code 2 fills the header slots and code 3 the national slots. Any
                            // other positive code notifies success without storing fields.
                            if (rMessage.ReturnRecogIDCard == 2) {
                                // The first success sets the face path. After that it is replaced,
                                // and the old file deleted, only when CameraFragment.selectedIndex
                                // is 2; otherwise the earlier face image stays. A path that is
                                // non-null but empty matches neither branch and is never replaced.
                                if (recogResult.getFacepicPath() == null) {
                                    recogResult.setFacepicPath(headerSavePath);
                                } else if ((recogResult.getFacepicPath() != null && !"".equals(recogResult
                                        .getFacepicPath()))
                                        && CameraFragment.selectedIndex == 2) {
                                    if (recogResult.getFacepicPath() != null
                                            && !"".equals(recogResult.getFacepicPath())) {
                                        File file = new File(recogResult.getFacepicPath());
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    recogResult.setFacepicPath(headerSavePath);
                                }

                                // The first front result is stored directly. Later ones overwrite
                                // it only while CameraFragment.selectedIndex is 0, so a second
                                // front scan with index 1 leaves recogResult's front data
                                // unchanged.
                                if (recogResult.getIdcardHeaderPath() == null) {
                                    // 身份证正面
                                    recogResult.setIdcardHeaderGetFieldName(fieldname);
                                    recogResult.setIdcardHeaderGetRecogResult(result);

                                    // If the back side has no data yet, empty results and labels
                                    // are filled in so recogResult holds both sides after any success. The
                                    // three entries line up, with a blank first label.
                                    if (recogResult.getIdcardNationalGetFieldName() == null) {
                                        String[] nationalResult = {"", ""
                                                , ""};

                                        recogResult.setIdcardNationalGetRecogResult(nationalResult);
                                        recogResult.setIdcardNationalGetFieldName(
                                                new String[]{
                                                        "",
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("issuing_organization")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("expiration_date"))
                                                }
                                        );
                                    }
                                    // The crop path is recorded last, after the field arrays, so a
                                    // non-null path means the front fields are set.
                                    recogResult.setIdcardHeaderPath(cutSavePath);

                                } else if ((recogResult.getIdcardHeaderPath() != null && !"".equals(recogResult
                                        .getIdcardHeaderPath()))
                                        && CameraFragment.selectedIndex == 0) {
                                    if (recogResult.getIdcardHeaderPath() != null
                                            && !"".equals(recogResult.getIdcardHeaderPath())) {
                                        File file = new File(recogResult.getIdcardHeaderPath());
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    recogResult.setIdcardHeaderGetFieldName(fieldname);
                                    recogResult.setIdcardHeaderGetRecogResult(result);
                                    recogResult.setIdcardHeaderPath(cutSavePath);

                                    if (recogResult.getIdcardNationalGetFieldName() == null) {
                                        String[] nationalResult = {"", ""
                                                , ""};

                                        recogResult.setIdcardNationalGetRecogResult(nationalResult);
                                        recogResult.setIdcardNationalGetFieldName(
                                                new String[]{
                                                        "",
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("issuing_organization")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("expiration_date"))
                                                }
                                        );
                                    }
                                }
                            } else if (rMessage.ReturnRecogIDCard == 3) {
                                // The back side follows the same rule as the front, keyed on the
                                // national path and CameraFragment.selectedIndex 1.
                                if (recogResult.getIdcardNationalPath() == null) {
                                    // 身份证反面
                                    recogResult.setIdcardNationalGetFieldName(fieldname);
                                    recogResult.setIdcardNationalGetRecogResult(result);
                                    recogResult.setIdcardNationalPath(cutSavePath);

                                    if (recogResult.getIdcardHeaderGetFieldName() == null) {
                                        // Seven empty values line up with the seven labels below,
                                        // the first being blank, so the front side is present even
                                        // when only the back was read.
                                        String[] faceResult = {"", ""
                                                , "", "", "", "", ""};

                                        recogResult.setIdcardHeaderGetRecogResult(faceResult);
                                        recogResult.setIdcardHeaderGetFieldName(
                                                new String[]{
                                                        "",
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("peopleName")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("peopleSex")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("national")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("birth")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("address")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("peopleNumber"))
                                                }
                                        );
                                    }
                                } else if ((recogResult.getIdcardNationalPath() != null && !""
                                        .equals(recogResult.getIdcardNationalPath()))
                                        && CameraFragment.selectedIndex == 1) {
                                    if (recogResult.getIdcardNationalPath() != null
                                            && !"".equals(recogResult.getIdcardNationalPath())) {
                                        File file = new File(recogResult.getIdcardNationalPath());
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    recogResult.setIdcardNationalGetFieldName(fieldname);
                                    recogResult.setIdcardNationalGetRecogResult(result);
                                    recogResult.setIdcardNationalPath(cutSavePath);

                                    if (recogResult.getIdcardHeaderGetFieldName() == null) {
                                        String[] faceResult = {"", ""
                                                , "", "", "", "", ""};

                                        recogResult.setIdcardHeaderGetRecogResult(faceResult);
                                        recogResult.setIdcardHeaderGetFieldName(
                                                new String[]{
                                                        "",
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("peopleName")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("peopleSex")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("national")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("birth")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("address")),
                                                        context.getString(ResourceHelper.getInstance(context).getStringResId("peopleNumber"))
                                                }
                                        );
                                    }
                                }
                            }
                            // Success is reported with Constants.recogResultMessage as the
                            // message value, the same as the still-capture path.
                            Message msg = new Message();
                            msg.what = Constants
                                    .recogResultMessage;
                            // Sent from the pool thread and delivered on resultHandler's own
                            // looper. resultHandler is messaged only on this success path;
                            // failures send nothing.
                            resultHandler.sendMessage(msg);
                        } else {
                            // On this failed-recognition path the only actions are string lookups;
                            // whether scanning resumes is decided in the finally block.
                            if (rMessage.ReturnRecogIDCard == -6) {
                                String rstr = context.getString(ResourceHelper
                                        .getInstance(context).getStringResId("exception9"));
                                if (mbDetectFlag) {

                                }
                            } else {
                                String rstr = context.getString(ResourceHelper
                                        .getInstance(context).getStringResId("exception6"));
                                String str = rstr
                                        + rMessage.ReturnRecogIDCard;
                            }
                        }
                    } else {
                        if (rMessage.ReturnLoadImageToMemory == 3) {
                            String rstr = context.getString(ResourceHelper
                                    .getInstance(context).getStringResId("exception3"));
                            String str = rstr
                                    + rMessage.ReturnLoadImageToMemory;

                        } else if (rMessage.ReturnLoadImageToMemory == 1) {
                            String rstr = context.getString(ResourceHelper
                                    .getInstance(context).getStringResId("exception4"));
                            String str = rstr
                                    + rMessage.ReturnLoadImageToMemory;

                        } else {
                            String rstr = context.getString(ResourceHelper
                                    .getInstance(context).getStringResId("exception5"));
                            String str = rstr
                                    + rMessage.ReturnLoadImageToMemory;

                        }
                    }
                } else {
                    String rstr = context.getString(ResourceHelper
                            .getInstance(context).getStringResId("exception2"));
                    String str = rstr + rMessage.ReturnInitIDCard;

                }
            } else {
                if (rMessage.ReturnAuthority == -100000) {

                } else {
                    String rstr = context.getString(ResourceHelper
                            .getInstance(context).getStringResId("exception1"));
                    String str = rstr + rMessage.ReturnAuthority;

                }
            }
        } catch (Exception e) {

            // The exception is only printed; the finally block still runs.
            e.printStackTrace();
        } finally {
            // A -6 result (no card), any other failed recognition code, or an exception (rMessage
            // then still holds null or the last attempt's failed result) clears the recognising
            // state, so scanning goes on. A success, or a call that stopped before recognising
            // (code 0, e.g. a refused licence), leaves mIsRecog true.
            if (rMessage == null || rMessage.ReturnRecogIDCard < 0) {
                resetState();
            }
        }
    }

    /**
     * processFrame overwrites this on its first bind. A value set before the first frame is lost,
     * and one set later is kept.
     */
    public void setPreviewScale(float scale) {
        this.previewScale = scale;
    }

    /**
     * Used only by pictureCallback when it rotates the saved face JPEG.
     */
    public void setRotateClockwise(boolean rotateClockwise) {
        this.rotateClockwise = rotateClockwise;
    }

    /**
     * 处理一帧预览图像数据
     */
    public synchronized void processFrame(byte[] data) {
        // Synchronized on this instance, so overlapping frame tasks run one at a time.
        if (!mIsRecog) {
            // Runs once per instance. Binding is asynchronous, so mbinder stays null and later
            // frames skip both branches until onServiceConnected runs.
            if (mNeedBind) {
                mNeedBind = false;
                // These static RecogService settings are set before binding, so they are in place
                // when the service starts.
                RecogService.nMainID = 2;
                RecogService.isRecogByPath = false;
                Intent recogIntent = new Intent(context, RecogService.class);
                context.bindService(recogIntent, recogConnection,
                        Context.BIND_AUTO_CREATE);

                // Example: surface width 1080 and preview height 720 give 1.5, so a preview
                // coordinate of 100 maps to 150 before any offset is added.
                previewScale = (float) surfaceView.getWidth()
                        / previewSize.height; // 根据预览图像大小和SurfaceView大小计算出一个系数，用于修正框在SurfaceView上的偏差。
                // Centring offsets of the surface inside the screen. Example: a 1080x1920 screen
                // with a 1080x1800 surface gives offsetX 0 and offsetY 60.
                mViewfinderView.offsetX = (int) ((screenResolution.x - surfaceView
                        .getWidth()) * 0.5);
                mViewfinderView.offsetY = (int) ((screenResolution.y - surfaceView
                        .getHeight()) * 0.5);
            }

            // 检测模式下暂停视频流识别
            if (mbDetectFlag && mbinder != null) {
                // Marking recognition as running makes onPreviewFrame stop dispatching frames, so
                // the next step comes from its still-picture path.
                RecogService.isRecogByPath = true;

                mIsRecog = true;
                focusHandler.removeMessages(100);
            }

            // 视频流识别
            else if (mbinder != null && !mbDetectFlag) {
                // Rotation, crop type and detect settings are sent to the service again on every
                // frame before the buffer is loaded.
                mbinder.SetRotateType(0);

                mbinder.SetVideoStreamCropTypeEx(1);
                loadRet = mbinder.LoadBufferImageEx(data, previewSize.width,
                        previewSize.height, 24, 0);

                // In add mode, mMainId 2 sets detect type 1 and mMainId 3 sets type 2; any other
                // id keeps the previous setting. Outside add mode the type is 0.
                if (mIsAddMode) {
                    mbinder.SetConfirmSideMethod(0);
                    if (mMainId == 2) {
                        mbinder.SetDetectIDCardType(1);
                    } else if (mMainId == 3) {
                        mbinder.SetDetectIDCardType(2);
                    }
                } else {
                    mbinder.SetConfirmSideMethod(0);
                    mbinder.SetDetectIDCardType(0);
                }

                mbinder.SetPixClearEx(40);

                // If the load fails, sideLineRet and mFrame keep their previous values, and the
                // redraw below shows the old lines.
                if (loadRet == 0) {
                    sideLineRet = mbinder.ConfirmSideLineEx(0);
                    // Corners come back in preview pixels and are scaled in place. X gets half the
                    // height gap and Y gets the full width gap. Example: scale 1.5, screen
                    // 1080x1920, surface 1080x1800, corner (100, 200) becomes (150+60, 300+0) =
                    // (210, 300).
                    mbinder.GetFourSideLines(mFrame);
                    // 需要将读取出来的四条线的坐标进行缩放处理,这样方便实时显示
                    mFrame.ltStartX = (int) (mFrame.ltStartX * previewScale)
                            + (int) ((screenResolution.y - surfaceView
                                    .getHeight()) * 0.5);
                    mFrame.ltStartY = (int) (mFrame.ltStartY * previewScale)
                            + (screenResolution.x - surfaceView.getWidth());

                    mFrame.lbStartX = (int) (mFrame.lbStartX * previewScale)
                            + (int) ((screenResolution.y - surfaceView
                                    .getHeight()) * 0.5);
                    mFrame.lbStartY = (int) (mFrame.lbStartY * previewScale)
                            + (screenResolution.x - surfaceView.getWidth());

                    mFrame.rtStartX = (int) (mFrame.rtStartX * previewScale)
                            + (int) ((screenResolution.y - surfaceView
                                    .getHeight()) * 0.5);
                    mFrame.rtStartY = (int) (mFrame.rtStartY * previewScale)
                            + (screenResolution.x - surfaceView.getWidth());

                    mFrame.rbStartX = (int) (mFrame.rbStartX * previewScale)
                            + (int) ((screenResolution.y - surfaceView
                                    .getHeight()) * 0.5);
                    mFrame.rbStartY = (int) (mFrame.rbStartY * previewScale)
                            + (screenResolution.x - surfaceView.getWidth());
                }

                // A null hint is passed on every frame; the handler loop supplies the hint text on
                // its own ticks.
                mViewfinderView.updateFrame(mFrame, null);

                // 找到证件边线后开始识别
                if (loadRet == 0 && sideLineRet > 0) {
                    // Resetting to the sentinels means the next attempt needs a fresh load and a
                    // fresh side-line confirmation.
                    loadRet = -100;
                    sideLineRet = -101;

                    // Set before recognize so that frames arriving during the service call are
                    // dropped.
                    mIsRecog = true;
                    focusHandler.removeMessages(100);

                    RecogService.isRecogByPath = false;
                    // Timestamp plus Math.random keeps names distinct between attempts within the
                    // same timestamp. These paths must be set before recognize, which passes them
                    // to the service and stores cutSavePath in recogResult.
                    cutSavePath = Constants.appFilesDir + "WintoneIdcard_"
                            + ApiUtils.getInstance(context).getCurrentTimeString()
                            + "_" + Math.random() + ".jpg";
                    // The head image name gets its own timestamp and random suffix, so it never
                    // matches the crop name.
                    headerSavePath = Constants.appFilesDir + "HeaderIdcard_"
                            + ApiUtils.getInstance(context).getCurrentTimeString()
                            + "_" + Math.random() + ".jpg";

                    // Runs synchronously inside this frame task, so processingCount stays above
                    // zero until recognition returns.
                    recognize();
                }
            }
        }
    }

    /**
     * The -1 codes, like the -100 and -101 sentinels, fail the start test in processFrame. The 100
     * message reaches focusHandler with no delay.
     */
    public void resetState() {
        sideLineRet = -1;
        loadRet = -1;
        // Lets onPreviewFrame dispatch frames again.
        mIsRecog = false;
        // Detect mode is cleared as well, so after a failure the next frames go back to
        // video-stream detection.
        mbDetectFlag = false;
        focusHandler.sendEmptyMessageDelayed(100, 0);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // While recognition runs, frames are ignored except on the detect-mode path below.
        if (mIsRecog) {
            // The isIdcardRecog preference defaults to true; only when it is false does detect
            // mode take a still picture. The flag is cleared first so later frames cannot start a
            // second capture.
            if (mbDetectFlag && !PreferenceStore.getBoolean(
                    context, "isIdcardRecog", true)) {
                mbDetectFlag = false;
                // The stored frame, not the picture's JPEG bytes, is what pictureCallback saves as
                // the face image.
                this.data = data;
                loadRet = -100;
                sideLineRet = -101;
                camera.takePicture(shutterCallback, null, pictureCallback);
            }
        } else {

            // A new frame replaces data only while no task is running.
            if (processingCount == 0) {
                this.data = data;
                ThreadPoolUtil.getInstance().execute(frameTask);
            }
        }
    }

    /**
     * The counter brackets the whole processFrame call, including any recognize it triggers.
     */
    Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            // 记录正在执行的任务数量
            processingCount++;
            processFrame(data);
            processingCount--;
        }
    };

    private CameraController controller;
    private Handler resultHandler;
    /**
     * Created on the first shutter and released in onPictureTaken, so each capture makes a new
     * one.
     */
    private ToneGenerator toneGenerator;
    /**
     * Created on the shutter, released once the picture is taken (this callback then gets no more
     * frames; the next preview builds a new one).
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(
                        AudioManager.STREAM_SYSTEM, 0);
            }
            toneGenerator
                    .startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    };

    /**
     * Per-instance flag, so each new callback binds the service again on its first frame.
     */
    private boolean mNeedBind = true;
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] pictureData, Camera camera) {
            // The preview callback is removed and the preview stopped first, so no further frames
            // reach this object.
            controller.camera.setPreviewCallback(null);
            controller.camera.stopPreview();
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            String facepicPath = Constants.appFilesDir + "face_"
                    + ApiUtils.getInstance(context).getCurrentTimeString() + ".jpg";
            // The JPEG is built from the NV21 preview frame in data, using previewSize and
            // rotateClockwise.
            AppUtils.getInstance(context).saveYuvAsJpeg(data,
                    facepicPath, previewSize, rotateClockwise);

            // The previous face file is deleted before the new path replaces it; an empty path is
            // skipped.
            if (recogResult.getFacepicPath() != null && !"".equals(recogResult.getFacepicPath())) {
                File file = new File(recogResult.getFacepicPath());
                if (file.exists()) {
                    file.delete();
                }
            }

            // Value arrays are sized to match the seven front labels and three back labels. Their
            // entries stay null, whereas recognize's placeholders use empty strings.
            String[] facefieldname = new String[7];
            String[] faceresult = new String[7];

            String[] nationalFaceresult = new String[3];
            String[] nationalFacefieldname = new String[3];

            // Placeholders are written only for a side that was never filled, so earlier
            // recognition results survive a face capture.
            if (recogResult.getIdcardHeaderGetFieldName() == null) {
                facefieldname[0] = "";
                facefieldname[1] = context.getString(ResourceHelper
                        .getInstance(context).getStringResId("peopleName"));
                facefieldname[2] = context.getString(ResourceHelper
                        .getInstance(context).getStringResId("peopleSex"));
                facefieldname[3] = context.getString(ResourceHelper
                        .getInstance(context).getStringResId("national"));
                facefieldname[4] = context.getString(ResourceHelper
                        .getInstance(context).getStringResId("birth"));
                facefieldname[5] = context.getString(ResourceHelper
                        .getInstance(context).getStringResId("address"));
                facefieldname[6] = context.getString(ResourceHelper
                        .getInstance(context).getStringResId("peopleNumber"));
                recogResult.setIdcardHeaderGetFieldName(facefieldname);
                recogResult.setIdcardHeaderGetRecogResult(faceresult);
            }

            if (recogResult.getIdcardNationalGetFieldName() == null) {
                nationalFacefieldname[0] = "";
                nationalFacefieldname[1] = context.getString(ResourceHelper
                        .getInstance(context).getStringResId("issuing_organization"));
                nationalFacefieldname[2] = context.getString(ResourceHelper
                        .getInstance(context).getStringResId("expiration_date"));

                recogResult.setIdcardNationalGetRecogResult(nationalFaceresult);
                recogResult.setIdcardNationalGetFieldName(nationalFacefieldname);
            }
            recogResult.setFacepicPath(facepicPath);

            // Success uses the same message value as the recognition path, so resultHandler cannot
            // tell which path produced it.
            Message msg = new Message();
            msg.what = Constants.recogResultMessage;
            resultHandler.sendMessage(msg);
        }
    };
}
