/*
 * Runs an ID-card and face capture screen: a full-screen camera preview under an overlay built in
 * code, with mode buttons, capture, flash, camera switch, three thumbnails and next/finish
 * actions. State is shared through static fields of IdCardPreviewCallback and CameraController, so
 * the result handler, the click handlers and onDestroy's reset all work on one recognition result.
 * onCreate must read the display and intent extras before onCreateView builds the layout and the
 * controller. onResume registers the surface, and its creation opens the camera chosen by the
 * persisted "isIdcardRecog" preference. Results arrive on resultHandler, which either merges one
 * image into the passed-in result or steps through face, header and national captures.
 */
package com.rallarex.idverification.hz.activity.camera;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarex.idverification.hz.activity.ResultShowActivity;
import com.rallarex.idverification.hz.activity.ShowDetailsPictureActivity;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.model.CameraRecogResult;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.view.CircleImageView;

public class CameraFragment extends Fragment implements SurfaceHolder.Callback
{
	/**
	 * Static index of the thumbnail picked for a retake: 0 header, 1 national, 2 face. It is set
	 * by the thumbnail clicks only when all three images exist, and onDestroy puts it back to 0.
	 */
	public static int selectedIndex = 0;

	/**
	 * Read from the intent in onCreate with default 0. resultHandler merges the header part when
	 * it is 2, or the face part when it is 2 with "addFace", and the national part when it is 3,
	 * so 0 merges nothing.
	 */
	public int takePictureMainId;

	/**
	 * Intent extra read in onCreate. "add" and "addFace" switch result handling and back
	 * navigation to the single-image merge path, and "add" also locks the screen into ID-card
	 * mode.
	 */
	public String takePictureType;

	public String imageDir = Environment.getExternalStorageDirectory().toString() + "/wtimage/";

	/**
	 * Created at the end of createLayout and nulled in onDestroy. requestAutoFocus and
	 * surfaceDestroyed test it for null, while the other surface callback and the click handlers
	 * use it directly.
	 */
	public CameraController controller;
	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	private ImageButton flashButton;

	private ImageButton backButton;

	private Button idcardButton;

	private Display display;

	private ImageButton captureButton;

	private ImageButton switchCameraButton;

	private TextView rejectRecogTextView;

	private TextView tipText;

	private Button faceButton;
	private ViewfinderView viewfinder;
	/**
	 * Read by requestAutoFocus: while it is true, the focus loop neither calls autoFocus nor posts
	 * the next message, so the loop ends.
	 */
	private boolean autoFocusPending = false;
	/**
	 * Recycled and nulled in onDestroy if it is still set and not yet recycled.
	 */
	private Bitmap cachedBitmap;

	private int[] intBuffer;

	/**
	 * Camera choice toggled by the switch button. The face button forces it back to true before
	 * restarting the preview.
	 */
	public boolean useFrontCamera = true;
	/**
	 * Created lazily by shutterCallback and released in onDestroy.
	 */
	private ToneGenerator toneGenerator;
	private int retryCount = 0;

	private CircleImageView headerImage;
	private CircleImageView nationalImage;
	private CircleImageView facePicImage;

	private Button nextButton;
	private Button finishButton;

	/**
	 * Drives the auto-focus loop. Message 100 calls requestAutoFocus, which posts 100 again, so
	 * removing message 100 is how the loop is stopped.
	 */
	private Handler focusHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 100) {
					requestAutoFocus();
				}
			}
		};

	/**
	 * Result passed in through the intent; it may be null when the extra is absent. In
	 * "add"/"addFace" sessions resultHandler overwrites one part of it and forwards it, and back
	 * navigation forwards it as received.
	 */
	private CameraRecogResult recogResult;

	/**
	 * 识别结果的Handler类
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message message)
		{
			// Recognition messages are ignored while the shared result is null. onDestroy replaces
			// that result with a new instance rather than leaving it null.
			if (message.what == Constants.recogResultMessage) {
				if (IdCardPreviewCallback.recogResult != null) {
					// Single-image session: the new capture replaces one part of the intent
					// result, the old file for that part is deleted first, and the merged result
					// goes to ResultShowActivity before this screen finishes. The mode buttons are
					// re-enabled because an "add" session disabled them in createLayout.
					if ((null != takePictureType && "add".equals(takePictureType))
							|| (null != takePictureType && "addFace".equals(takePictureType))) {
						idcardButton.setEnabled(true);
						faceButton.setEnabled(true);
						nextButton.setVisibility(View.GONE);
						finishButton.setVisibility(View.GONE);
						flashButton.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.VISIBLE);
						// With takePictureMainId 2 and no "addFace", the header path, field names
						// and recognition values are all taken from the new capture, while the
						// national and face parts stay as received.
						if (null != recogResult && takePictureMainId == 2
								&& !"addFace".equals(takePictureType)) { //身份证类型

							// 删除本地图片
							AppUtils.deleteFile(recogResult.getIdcardHeaderPath());
							recogResult.setIdcardHeaderPath(IdCardPreviewCallback.recogResult
									.getIdcardHeaderPath());
							recogResult.setIdcardHeaderGetFieldName(IdCardPreviewCallback.recogResult
									.getIdcardHeaderGetFieldName());
							recogResult.setIdcardHeaderGetRecogResult(IdCardPreviewCallback.recogResult
									.getIdcardHeaderGetRecogResult());

						}
						else if (null != recogResult && takePictureMainId == 3) { //国徽类型
							// National side: only that side's path, recognition values and field
							// names are replaced, and the header and face parts are kept.
							AppUtils.deleteFile(recogResult.getIdcardNationalPath());
							recogResult.setIdcardNationalPath(IdCardPreviewCallback.recogResult
									.getIdcardNationalPath());
							recogResult
									.setIdcardNationalGetRecogResult(IdCardPreviewCallback.recogResult
											.getIdcardNationalGetRecogResult());
							recogResult.setIdcardNationalGetFieldName(IdCardPreviewCallback.recogResult
									.getIdcardNationalGetFieldName());
						}
						else if (null != recogResult && takePictureMainId == 2
								&& "addFace".equals(takePictureType)) { // 人脸类型
							// 删除本地图片
							AppUtils.deleteFile(IdCardPreviewCallback.recogResult
									.getIdcardHeaderPath());
							// Face retake: the header image held by the shared result is deleted
							// just above, then the previous face file, and only the face path is
							// taken over.
							AppUtils.deleteFile(recogResult.getFacepicPath());
							recogResult.setFacepicPath(IdCardPreviewCallback.recogResult
									.getFacepicPath());
						}

						// The caller's "fromFlag" and "DataParamsPosition" extras are passed on
						// unchanged, and finishing removes this camera screen from the back stack.
						Intent intent = new Intent(getActivity(), ResultShowActivity.class);
						intent.putExtra("cameraRecogResult", recogResult);
						intent.putExtra("fromFlag",
								getActivity().getIntent().getStringExtra("fromFlag"));
						intent.putExtra("DataParamsPosition", getActivity().getIntent()
								.getSerializableExtra("DataParamsPosition"));
						getActivity().startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(
								ResourceHelper.getInstance(getContext()).getAnimId("in_from_right"),
								ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
					} else {
						// Multi-step session: each non-empty path is decoded into its thumbnail,
						// so parts captured earlier stay visible after every new capture. An empty
						// string counts as missing, the same as null.
						if (IdCardPreviewCallback.recogResult.getIdcardHeaderPath() != null
								&& !"".equals(IdCardPreviewCallback.recogResult
										.getIdcardHeaderPath())) {
							headerImage.setImageBitmap(BitmapFactory
									.decodeFile(IdCardPreviewCallback.recogResult
											.getIdcardHeaderPath()));
						}
						if (IdCardPreviewCallback.recogResult.getIdcardNationalPath() != null
								&& !"".equals(IdCardPreviewCallback.recogResult
										.getIdcardNationalPath())) {
							nationalImage.setImageBitmap(BitmapFactory
									.decodeFile(IdCardPreviewCallback.recogResult
											.getIdcardNationalPath()));
						}
						if (IdCardPreviewCallback.recogResult.getFacepicPath() != null
								&& !"".equals(IdCardPreviewCallback.recogResult.getFacepicPath())) {
							facePicImage.setImageBitmap(BitmapFactory
									.decodeFile(IdCardPreviewCallback.recogResult.getFacepicPath()));
						}
						// Step 0 means all three images exist, so only finish is offered;
						// otherwise next continues to the missing part. During this review, flash
						// and back are hidden and the mode buttons disabled until next, finish or
						// a thumbnail tap restores them.
						if (getCurrentStep() == 0) {
							nextButton.setVisibility(View.GONE);
						}
						else {
							nextButton.setVisibility(View.VISIBLE);
						}
						finishButton.setVisibility(View.VISIBLE);
						flashButton.setVisibility(View.GONE);
						backButton.setVisibility(View.GONE);

						idcardButton.setEnabled(false);
						faceButton.setEnabled(false);
					}
				}
			}
			// 提示当前需要拍摄的内容，2秒后清除
			else if (message.what == Constants.showTipMessage) {
				// The tip follows getCurrentStep: 1 asks for the face, 2 for the card header and 3
				// for the national side, while step 0 sets no text. The clear message is posted in
				// every case, so the tip is wiped 2000 ms later.
				if (getCurrentStep() == 1) {
					tipText.setText(ResourceHelper.getInstance(getActivity()).getStringResId(
							"please_take_face"));
				}
				else if (getCurrentStep() == 2) {
					tipText.setText(ResourceHelper.getInstance(getActivity()).getStringResId(
							"please_take_idcard_header"));
				}
				else if (getCurrentStep() == 3) {
					tipText.setText(ResourceHelper.getInstance(getActivity()).getStringResId(
							"please_take_idcard_national"));
				}
				resultHandler.sendEmptyMessageDelayed(Constants.clearTipMessage, 2000);
			}
			else if (message.what == Constants.clearTipMessage) {
				tipText.setText("");
			}

		}
	};

	/** 快门的回调接口类 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
		{

			@Override
			public void onShutter()
			{
				// A beep plays on each shutter. The generator is created on first use and kept
				// until onDestroy releases it.
				if (toneGenerator == null) {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
				}
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
			}
		};

	/**
	 * Builds the screen in code: the preview SurfaceView at the bottom of a FrameLayout, with a
	 * RelativeLayout overlay whose sizes are fractions of the display. It wires every click
	 * handler and applies the persisted mode. The CameraController is created last because it
	 * takes the surface view and the viewfinder.
	 */
	private View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Portrait when width is less than height; for example, 1080x1920 gives true, which is
		// passed to AspectRatioSurfaceView.
		Boolean isPortrait = display.getWidth() < display.getHeight();
		surfaceView = new AspectRatioSurfaceView(getActivity(), isPortrait);
		FrameLayout frameLayout = new FrameLayout(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(layoutParams);

		RelativeLayout layout = new RelativeLayout(getActivity());

		flashButton = new ImageButton(getActivity());
		// On a 1080x1920 display the flash button is 76x76 (1920*0.04), 961 from the left
		// (1080*0.89) and 96 from the top.
		RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams((int) (display.getHeight()*0.04), (int) (display.getHeight()*0.04));
		flashParams.leftMargin = (int) (display.getWidth() * 0.89);
		flashParams.topMargin = (int) (display.getHeight() * 0.05);
		flashButton.setLayoutParams(flashParams);

		flashButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// toggleFlash runs before the static flag is flipped here. The icon then
					// follows the flipped value with the same mapping onResume uses: torch on
					// shows "flash_off".
					controller.toggleFlash();
					if (CameraController.torchOn) {
						CameraController.torchOn = false;
						flashButton.setBackgroundResource(ResourceHelper.getInstance(getActivity())
								.getDrawableId("flash_on"));
					}
					else {
						CameraController.torchOn = true;
						flashButton.setBackgroundResource(ResourceHelper.getInstance(getActivity())
								.getDrawableId("flash_off"));
					}
				}
			});

		layout.addView(flashButton);


		backButton = new ImageButton(getActivity());
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((int) (display.getHeight()*0.04), (int) (display.getHeight()*0.04));
		backParams.leftMargin = (int) (display.getWidth() * 0.02);
		backParams.topMargin = (int) (display.getHeight() * 0.05);
		backButton.setLayoutParams(backParams);
		backButton.setBackgroundResource(ResourceHelper.getInstance(getActivity()).getDrawableId(
				"camera_back"));
		backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Back resets the shared preview-callback state and stops the focus loop
					// before leaving. The branches below repeat those in handleKeyDown for the
					// hardware key, so a change to one must be mirrored in the other.
					IdCardPreviewCallback.mIsRecog = true;
					IdCardPreviewCallback.processingCount = 0;
					focusHandler.removeMessages(100);
					// Entry from the main screen returns through CameraActivity.jumpToMain, then
					// finishes with the slide animation.
					if ("fromRallarexMainActivity".equals(getActivity().getIntent()
							.getStringExtra("fromFlag"))) {
						((CameraActivity) getActivity()).jumpToMain();
						getActivity().finish();
						getActivity().overridePendingTransition(ResourceHelper.getInstance(
								getContext()).getAnimId("in_from_right"),
								ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
					}
					else if ("ShowDetailsPictureActivity".equals(getActivity().getIntent()
							.getStringExtra("fromFlag"))) {
						// From the picture-details screen, a single-image session returns to
						// ResultShowActivity with the intent result as received. Other sessions go
						// back to ShowDetailsPictureActivity with only the position extra.
						if (("add".equals(takePictureType))
								|| ("addFace".equals(takePictureType))) {
							Intent intent = new Intent(getActivity(), ResultShowActivity.class);
							intent.putExtra("DataParamsPosition", getActivity().getIntent()
									.getSerializableExtra("DataParamsPosition"));
							intent.putExtra("cameraRecogResult", recogResult);
							intent.putExtra("fromFlag",
									getActivity().getIntent().getStringExtra("fromFlag"));
							startActivity(intent);
							getActivity().finish();
							getActivity().overridePendingTransition(ResourceHelper.getInstance(
									getContext()).getAnimId("in_from_right"),
									ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
						}
						else { // 跳转到ShowDetailsPictureActivity界面
							Intent intent = new Intent(getActivity(), ShowDetailsPictureActivity.class);
							intent.putExtra("DataParamsPosition", getActivity().getIntent()
									.getSerializableExtra("DataParamsPosition"));
							startActivity(intent);
							getActivity().finish();
							getActivity().overridePendingTransition(ResourceHelper.getInstance(
									getContext()).getAnimId("in_from_right"),
									ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
						}
					}
					else if ("ResultShowActivity".equals(getActivity().getIntent()
							.getStringExtra("fromFlag"))) {
						// From ResultShowActivity the new intent carries the flag
						// "ShowDetailsPictureActivity" instead of the incoming one.
						Intent intent = new Intent(getActivity(), ResultShowActivity.class);
						intent.putExtra("DataParamsPosition", getActivity().getIntent()
								.getSerializableExtra("DataParamsPosition"));
						intent.putExtra("cameraRecogResult", recogResult);
						intent.putExtra("fromFlag", "ShowDetailsPictureActivity");
						startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(ResourceHelper.getInstance(
								getContext()).getAnimId("in_from_right"),
								ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
					}
					else {
						// With any other or missing flag, single-image sessions go to
						// ResultShowActivity, and other sessions call jumpToMain without finishing
						// here.
						if (("add".equals(takePictureType))
								|| ("addFace".equals(takePictureType))) {
							Intent intent = new Intent(getActivity(), ResultShowActivity.class);
							intent.putExtra("DataParamsPosition", getActivity().getIntent()
									.getSerializableExtra("DataParamsPosition"));
							intent.putExtra("cameraRecogResult", recogResult);
							intent.putExtra("fromFlag",
									getActivity().getIntent().getStringExtra("fromFlag"));
							startActivity(intent);
							getActivity().finish();
							getActivity().overridePendingTransition(ResourceHelper.getInstance(
									getContext()).getAnimId("in_from_right"),
									ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
						}
						else {
							((CameraActivity) getActivity()).jumpToMain();
						}
					}
				}
			});

		layout.addView(backButton);

		captureButton = new ImageButton(getActivity());
		// screen comes from AppUtils.getDisplaySize. The first branch below places the capture
		// button by it, and the second by display.getHeight().
		Point screen = AppUtils.getInstance(getActivity()).getDisplaySize(display);
		// This is integer division: 1080x2160 and 1080x2400 both give 2 and take the first branch,
		// so only a height of at least three times the width reaches the else branch. At 1080x1920
		// the button is 153x153 with a top margin of 1689.
		if (screen.y / screen.x <= 2) {
			RelativeLayout.LayoutParams captureParams = new RelativeLayout.LayoutParams((int) (display.getHeight()*0.08), (int) (display.getHeight()*0.08));
			captureParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			captureParams.topMargin = (int) (screen.y * 0.88);
			captureButton.setLayoutParams(captureParams);
		}
		else {
			RelativeLayout.LayoutParams captureParams = new RelativeLayout.LayoutParams((int) (display.getHeight()*0.08), (int) (display.getHeight()*0.08));
			captureParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			captureParams.topMargin = (int) (display.getHeight() * 0.88);
			captureButton.setLayoutParams(captureParams);
		}
		captureButton.setBackgroundResource(ResourceHelper.getInstance(getActivity()).getDrawableId(
				"tack_pic_btn"));
		captureButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Capture only sets the two static flags; no camera call is made here.
					IdCardPreviewCallback.mbDetectFlag = true;
					IdCardPreviewCallback.mIsRecog = true;
				}
			});

		layout.addView(captureButton);

		switchCameraButton = new ImageButton(getActivity());
		// The switch button is 5% of display height, 80% across and 90% down; at 1080x1920 that is
		// 96x96 at left 864 and top 1728.
		if (screen.y / screen.x <= 2) {
			RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams((int) (display.getHeight()*0.05), (int) (display.getHeight()*0.05));
			switchParams.leftMargin = (int) (screen.x * 0.8);
			switchParams.topMargin = (int) (screen.y * 0.9);
			switchCameraButton.setLayoutParams(switchParams);
		}
		else {
			RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams((int) (display.getHeight()*0.05), (int) (display.getHeight()*0.05));
			switchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			switchParams.leftMargin = (int) (display.getWidth() * 0.8);
			switchParams.topMargin = (int) (display.getHeight() * 0.9);
			switchCameraButton.setLayoutParams(switchParams);
		}
		switchCameraButton.setBackgroundResource(ResourceHelper.getInstance(getActivity())
				.getDrawableId("ic_switch_camera"));
		switchCameraButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					IdCardPreviewCallback.mIsRecog = true;
					// The face photo is turned clockwise only while the front camera is selected.
					useFrontCamera = !useFrontCamera;
					controller.setRotateClockwise(useFrontCamera);
					// The toggled flag goes to both setRotateClockwise and resetPreview, so
					// rotation and the restarted preview always use the same value.
					controller.resetPreview(useFrontCamera, surfaceHolder);
				}
			});

		layout.addView(switchCameraButton);

		// The viewfinder is given the current display rotation and covers the full screen size.
		viewfinder = new ViewfinderView(getActivity().getApplicationContext(),null);
		viewfinder.setDirecttion(getActivity().getWindowManager().getDefaultDisplay()
				.getRotation());
		RelativeLayout.LayoutParams viewfinderParams = new RelativeLayout.LayoutParams(screen.x, screen.y);
		viewfinder.setLayoutParams(viewfinderParams);
		layout.addView(viewfinder);

		// The reject text and the tip text below are both centred in the parent and red, so they
		// share the same spot.
		rejectRecogTextView = new TextView(getActivity());
		RelativeLayout.LayoutParams rejectRecogParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rejectRecogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rejectRecogTextView.setLayoutParams(rejectRecogParams);
		rejectRecogTextView.setTextColor(Color.RED);
		layout.addView(rejectRecogTextView);

		tipText = new TextView(getActivity());
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tipText.setLayoutParams(tipParams);
		tipText.setTextColor(Color.RED);
		tipText.setTextSize(18);
		layout.addView(tipText);

		idcardButton = new Button(getActivity());
		if (screen.y / screen.x <= 2) {
			// The two mode buttons are each 30% wide and sit side by side: at 1080 wide the
			// ID-card button spans 216 to 540 and the face button 540 to 864. Their height is
			// 5.85% of the height.
			RelativeLayout.LayoutParams idcardParams = new RelativeLayout.LayoutParams((int) (screen.x * 0.3), (int) (screen.y * 0.0585));
			idcardParams.leftMargin = (int) (screen.x * 0.2);
			idcardParams.topMargin = (int) (screen.y * 0.8);
			idcardButton.setLayoutParams(idcardParams);
		}else {
			RelativeLayout.LayoutParams idcardParams = new RelativeLayout.LayoutParams((int) (screen.x * 0.3), (int) (display.getHeight()*0.0585));
			idcardParams.leftMargin = (int) (screen.x * 0.2);
			idcardParams.topMargin = (int) (display.getHeight() * 0.8);
			idcardButton.setLayoutParams(idcardParams);
		}
		idcardButton.setText(ResourceHelper.getInstance(getActivity()).getStringResId("idcard"));
        // The text size uses dimension "x3" when the screen height is 2560 or more, and "x4"
        // otherwise.
        if(screen.y>=2560) {
			idcardButton.setTextSize(ResourceHelper.getInstance(getActivity()).getDimension("x3"));
		}else {
			idcardButton.setTextSize(ResourceHelper.getInstance(getActivity()).getDimension("x4"));
		}
		idcardButton.setGravity(Gravity.CENTER);
		idcardButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// switchRecogMode persists ID-card mode, and resetPreview gets false, the same
					// value surfaceCreated passes to openCamera in that mode.
					switchRecogMode(true);
					controller.resetPreview(false, surfaceHolder);
				}
			});
		layout.addView(idcardButton);

		faceButton = new Button(getActivity());
		if (screen.y / screen.x <= 2) {
			RelativeLayout.LayoutParams faceParams = new RelativeLayout.LayoutParams((int) (screen.x * 0.3), (int) (screen.y * 0.0585));
			faceParams.leftMargin = (int) (screen.x * 0.5);
			faceParams.topMargin = (int) (screen.y * 0.8);
			faceButton.setLayoutParams(faceParams);
		}
		else {
			RelativeLayout.LayoutParams faceParams = new RelativeLayout.LayoutParams((int) (screen.x * 0.3), (int) (display.getHeight()*0.0585));
			faceParams.leftMargin = (int) (screen.x * 0.5);
			faceParams.topMargin = (int) (display.getHeight() * 0.8);
			faceButton.setLayoutParams(faceParams);
		}
		faceButton.setText(ResourceHelper.getInstance(getActivity()).getStringResId("face"));
        if(screen.y>=2560) {
			faceButton.setTextSize(ResourceHelper.getInstance(getActivity()).getDimension("x3"));
		}else {
			faceButton.setTextSize(ResourceHelper.getInstance(getActivity()).getDimension("x4"));
		}
		faceButton.setGravity(Gravity.CENTER);
		faceButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Face mode always resets useFrontCamera to true, which undoes an earlier
					// switch-camera toggle.
					useFrontCamera = true;
					switchRecogMode(false);
					controller.resetPreview(true, surfaceHolder);
				}
			});
		layout.addView(faceButton);

		// An "add" session is forced into ID-card mode, and its mode buttons are disabled.
		// "addFace" gets no such lock and keeps whatever mode was persisted.
		if (null != takePictureType && "add".equals(takePictureType)) {
			PreferenceStore.putBoolean(getActivity(), "isIdcardRecog", true);
			idcardButton.setEnabled(false);
			faceButton.setEnabled(false);
		}
		// Applies the persisted mode, defaulting to ID-card when nothing is stored. It touches the
		// viewfinder, capture, switch and mode buttons, so all of them must be created before this
		// call.
		switchRecogMode(PreferenceStore.getBoolean(getActivity(), "isIdcardRecog", true));

		headerImage = new CircleImageView(getActivity());
		// Thumbnails are squares 15% of display width (162 px at 1080 wide), placed 15%, 42% and
		// 70% across and 7% down.
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams((int) (display.getWidth()*0.15), (int) (display.getWidth()*0.15));
		headerParams.leftMargin = (int) (display.getWidth() * 0.15);
		headerParams.topMargin = (int) (display.getHeight() * 0.07);
		headerImage.setLayoutParams(headerParams);
		headerImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A thumbnail tap only acts once all three images exist. It marks the header
					// (selectedIndex 0) with the red border, and if the review controls are
					// showing it returns to capture mode.
					if (getCurrentStep() == 0) {
						selectedIndex = 0;
						headerImage.setBorderColor(Color.argb(255, 219, 68, 45));
						nationalImage.setBorderColor(Color.WHITE);
						facePicImage.setBorderColor(Color.WHITE);
						// 显示是否允许修改
						if (finishButton.getVisibility() == View.VISIBLE) {
							nextButton.setVisibility(View.GONE);
							finishButton.setVisibility(View.GONE);
							flashButton.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
							idcardButton.setEnabled(true);
							faceButton.setEnabled(true);
							// Leaving review restores the capture controls, resets the preview
							// callback and restarts the preview on the camera that matches the
							// persisted mode. The ternary is just the negated preference.
							controller.previewCallback.resetState();
							controller.resetPreview(
									PreferenceStore.getBoolean(getActivity(), "isIdcardRecog",
											true) ? false : true, surfaceHolder);
						}
					}
				}
			});

		layout.addView(headerImage);

		nationalImage = new CircleImageView(getActivity());
		RelativeLayout.LayoutParams nationalParams = new RelativeLayout.LayoutParams((int) (display.getWidth()*0.15), (int) (display.getWidth()*0.15));
		nationalParams.leftMargin = (int) (display.getWidth() * 0.42);
		nationalParams.topMargin = (int) (display.getHeight() * 0.07);
		nationalImage.setLayoutParams(nationalParams);
		nationalImage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 获取当前处于界面的哪一步
					if (getCurrentStep() == 0) {
						// The same selection logic for the national side, which uses selectedIndex
						// 1.
						selectedIndex = 1;
						nationalImage.setBorderColor(Color.argb(255, 219, 68, 45));
						headerImage.setBorderColor(Color.WHITE);
						facePicImage.setBorderColor(Color.WHITE);
						// 显示是否允许修改
						if (finishButton.getVisibility() == View.VISIBLE) {
							nextButton.setVisibility(View.GONE);
							finishButton.setVisibility(View.GONE);
							flashButton.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
							idcardButton.setEnabled(true);
							faceButton.setEnabled(true);
							controller.previewCallback.resetState();
							controller.resetPreview(
									PreferenceStore.getBoolean(getActivity(), "isIdcardRecog",
											true) ? false : true, surfaceHolder);
						}
					}
				}
			});

		layout.addView(nationalImage);

		facePicImage = new CircleImageView(getActivity());
		RelativeLayout.LayoutParams facePicParams = new RelativeLayout.LayoutParams((int) (display.getWidth()*0.15), (int) (display.getWidth()*0.15));
		facePicParams.leftMargin = (int) (display.getWidth() * 0.7);
		facePicParams.topMargin = (int) (display.getHeight() * 0.07);
		facePicImage.setLayoutParams(facePicParams);
		facePicImage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 获取当前处于界面的哪一步
					if (getCurrentStep() == 0) {
						// The same selection logic for the face picture, which uses selectedIndex
						// 2.
						selectedIndex = 2;
						facePicImage.setBorderColor(Color.argb(255, 219, 68, 45));
						headerImage.setBorderColor(Color.WHITE);
						nationalImage.setBorderColor(Color.WHITE);
						// 显示是否允许修改
						if (finishButton.getVisibility() == View.VISIBLE) {
							nextButton.setVisibility(View.GONE);
							finishButton.setVisibility(View.GONE);
							flashButton.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
							idcardButton.setEnabled(true);
							faceButton.setEnabled(true);
							controller.previewCallback.resetState();
							controller.resetPreview(
									PreferenceStore.getBoolean(getActivity(), "isIdcardRecog",
											true) ? false : true, surfaceHolder);
						}
					}
				}
			});
		layout.addView(facePicImage);

		nextButton = new Button(getActivity());
		// Next sits top-left and finish top-right, both 15% wide and transparent, and hidden until
		// resultHandler shows them after a multi-step capture.
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams((int) (display.getWidth()*0.15),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nextParams.leftMargin = (int) (display.getWidth() * 0.01);
		nextParams.topMargin = (int) (display.getHeight() * 0.01);
		nextButton.setLayoutParams(nextParams);
		nextButton.setTextColor(Color.WHITE);
		nextButton.setText(ResourceHelper.getInstance(getActivity()).getStringResId("nextOpera"));
		nextButton.setBackgroundColor(Color.TRANSPARENT);
		nextButton.setTextSize(14);
		nextButton.setVisibility(View.GONE);
		nextButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Leaving review for the next missing part restores the controls and shows the
					// tip for the new step through showTipMessage. It clears every border, then
					// resets the callback and restarts the preview in the persisted mode.
					nextButton.setVisibility(View.GONE);
					finishButton.setVisibility(View.GONE);
					flashButton.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					idcardButton.setEnabled(true);
					faceButton.setEnabled(true);
					Message message=new Message();
					message.what=Constants.showTipMessage;
					resultHandler.sendMessage(message);
					facePicImage.setBorderColor(Color.WHITE);
					headerImage.setBorderColor(Color.WHITE);
					nationalImage.setBorderColor(Color.WHITE);

					controller.previewCallback.resetState();
					controller.resetPreview(PreferenceStore.getBoolean(getActivity(),
							"isIdcardRecog", true) ? false : true, surfaceHolder);
				}
			});

		layout.addView(nextButton);

		finishButton = new Button(getActivity());
		RelativeLayout.LayoutParams overParams = new RelativeLayout.LayoutParams((int) (display.getWidth()*0.15),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		overParams.leftMargin = (int) (display.getWidth() * 0.85);
		overParams.topMargin = (int) (display.getHeight() * 0.01);
		finishButton.setLayoutParams(overParams);
		finishButton.setText(ResourceHelper.getInstance(getActivity()).getStringResId("overOpera"));
		finishButton.setBackgroundColor(Color.TRANSPARENT);

		finishButton.setTextSize(14);
		finishButton.setTextColor(Color.WHITE);
		finishButton.setVisibility(View.GONE);
		finishButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Finish copies the three paths and the header and national recognition data
					// from the shared result into a new object. The local recogResult shadows the
					// field, so the intent-supplied result is not used here.
					idcardButton.setEnabled(true);
					faceButton.setEnabled(true);
					nextButton.setVisibility(View.GONE);
					finishButton.setVisibility(View.GONE);
					flashButton.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					// 跳转到结果显示的Activity
					CameraRecogResult recogResult = new CameraRecogResult();
					// 设置图片路径到result对象中
					recogResult.setFacepicPath(IdCardPreviewCallback.recogResult.getFacepicPath());
					recogResult.setIdcardNationalPath(IdCardPreviewCallback.recogResult
							.getIdcardNationalPath());
					recogResult.setIdcardHeaderPath(IdCardPreviewCallback.recogResult
							.getIdcardHeaderPath());

					// 设置字段结果到result里面
					recogResult
							.setIdcardNationalGetRecogResult(IdCardPreviewCallback.recogResult
									.getIdcardNationalGetRecogResult());

					recogResult
							.setIdcardNationalGetFieldName(IdCardPreviewCallback.recogResult
									.getIdcardNationalGetFieldName());
					recogResult.setIdcardHeaderGetFieldName(IdCardPreviewCallback.recogResult
							.getIdcardHeaderGetFieldName());
					recogResult.setIdcardHeaderGetRecogResult(IdCardPreviewCallback.recogResult
							.getIdcardHeaderGetRecogResult());
					// Navigation by "fromFlag": the main entry goes through
					// CameraActivity.jumpToResult. The details or result screens open
					// ResultShowActivity with the flag "ShowDetailsPictureActivity" and the
					// position extra, and any other flag opens it with only the result.
					if ("fromRallarexMainActivity".equals(getActivity().getIntent().getStringExtra(
							"fromFlag"))) {
						((CameraActivity) getActivity()).jumpToResult(recogResult,
								"fromRallarexMainActivity");
					}
					else if ("ShowDetailsPictureActivity".equals(getActivity().getIntent()
							.getStringExtra("fromFlag"))) {
						Intent intent = new Intent(getActivity(), ResultShowActivity.class);
						intent.putExtra("cameraRecogResult", recogResult);
						intent.putExtra("fromFlag",
								"ShowDetailsPictureActivity");
						intent.putExtra("DataParamsPosition", getActivity().getIntent()
								.getSerializableExtra("DataParamsPosition"));
						getActivity().startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(ResourceHelper.getInstance(
								getContext()).getAnimId("in_from_right"),
								ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
					}
					else if ("ResultShowActivity".equals(getActivity().getIntent()
							.getStringExtra("fromFlag"))) {
						Intent intent = new Intent(getActivity(), ResultShowActivity.class);
						intent.putExtra("cameraRecogResult", recogResult);
						intent.putExtra("fromFlag",
								"ShowDetailsPictureActivity");
						intent.putExtra("DataParamsPosition", getActivity().getIntent()
								.getSerializableExtra("DataParamsPosition"));
						getActivity().startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(ResourceHelper.getInstance(
								getContext()).getAnimId("in_from_right"),
								ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
					}
					else {
						Intent intent = new Intent(getActivity(), ResultShowActivity.class);
						intent.putExtra("cameraRecogResult", recogResult);
						getActivity().startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(ResourceHelper.getInstance(
								getContext()).getAnimId("in_from_right"),
								ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
					}
				}
			});

		layout.addView(finishButton);

		// The surface view is added first, so the overlay layout draws on top of the preview.
		frameLayout.addView(surfaceView,layoutParams);
		frameLayout.addView(layout);
		// The viewfinder gets the red reject text view, which it is responsible for updating.
		viewfinder.setTvRejectRecog(rejectRecogTextView);
		// The controller receives focusHandler and resultHandler, the two handlers this fragment
		// listens on.
		controller = new CameraController(getActivity(), display, surfaceView, viewfinder,
				focusHandler, resultHandler);
		return frameLayout;
	}

	/**
	 * Reports which image is still missing, checked in the order face, national, header. It
	 * returns 1 when the face is missing, 3 when the face exists but the national side is missing,
	 * 2 when only the header is missing, and 0 when all three exist. For example, header and face
	 * present with national missing gives 3. Because the first test returns 0 for the all-present
	 * case, the results are 0, 1, 2 or 3. The shared result must not be null.
	 */
	public int getCurrentStep()
	{
		if (IdCardPreviewCallback.recogResult.getFacepicPath() != null
				&& !"".equals(IdCardPreviewCallback.recogResult.getFacepicPath())
				&& IdCardPreviewCallback.recogResult.getIdcardNationalPath() != null
				&& !"".equals(IdCardPreviewCallback.recogResult.getIdcardNationalPath())
				&& IdCardPreviewCallback.recogResult.getIdcardHeaderPath() != null
				&& !"".equals(IdCardPreviewCallback.recogResult.getIdcardHeaderPath())) {
			return 0;
		}
		if (IdCardPreviewCallback.recogResult.getFacepicPath() != null
				&& !"".equals(IdCardPreviewCallback.recogResult.getFacepicPath())) {
			if (IdCardPreviewCallback.recogResult.getIdcardNationalPath() != null
					&& !"".equals(IdCardPreviewCallback.recogResult.getIdcardNationalPath())) {
				if (IdCardPreviewCallback.recogResult.getIdcardHeaderPath() != null
						&& !"".equals(IdCardPreviewCallback.recogResult.getIdcardHeaderPath())) {
					return -1;
				}
				return 2;
			}

			return 3;
		}
		else {
			return 1;
		}
	}

	/**
	 * Below KitKat nothing happens. The non-sticky immersive flag lets a swipe bring the bars
	 * back; onCreate applies it once to the decor view.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void hideSystemUi(View rootView)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 全屏沉浸模式，隐藏状态栏和导航栏
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			rootView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * ID-card mode clears mIsRecog, marks the viewfinder and hides capture and switch. Face mode
	 * sets mIsRecog and shows them. The choice is persisted to "isIdcardRecog", which
	 * surfaceCreated and the review-exit handlers read. The camera itself is not touched, so
	 * callers restart the preview afterwards.
	 */
	public void switchRecogMode(boolean isIdcardRecog)
	{
		if (isIdcardRecog) {
			IdCardPreviewCallback.mIsRecog = false;
			viewfinder.idcardRecogMode = true;
			captureButton.setVisibility(View.GONE);
			switchCameraButton.setVisibility(View.GONE);
			idcardButton.setBackgroundResource(ResourceHelper.getInstance(getActivity())
					.getDrawableId("btn_idcard_recog_selected"));
			idcardButton.setTextColor(Color.WHITE);
			faceButton.setBackgroundResource(ResourceHelper.getInstance(getActivity())
					.getDrawableId("btn_face_recog_unselected"));
			faceButton.setTextColor(Color.argb(255, 219, 68, 45));
			PreferenceStore.putBoolean(getActivity(), "isIdcardRecog", true);
		}
		else {
			IdCardPreviewCallback.mIsRecog = true;
			viewfinder.idcardRecogMode = false;
			captureButton.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
			idcardButton.setBackgroundResource(ResourceHelper.getInstance(getActivity())
					.getDrawableId("btn_idcard_recog_unselected"));
			idcardButton.setTextColor(Color.argb(255, 219, 68, 45));
			faceButton.setBackgroundResource(ResourceHelper.getInstance(getActivity())
					.getDrawableId("btn_face_recog_selected"));
			faceButton.setTextColor(Color.WHITE);
			PreferenceStore.putBoolean(getActivity(), "isIdcardRecog", false);
		}
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event acts; repeats from a held key are ignored. The branches mirror
		// the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			IdCardPreviewCallback.mIsRecog = true;
			IdCardPreviewCallback.processingCount = 0;
			focusHandler.removeMessages(100);
			if ("fromRallarexMainActivity".equals(getActivity().getIntent().getStringExtra(
					"fromFlag"))) {
				((CameraActivity) getActivity()).jumpToMain();
				getActivity().finish();
				getActivity().overridePendingTransition(
						ResourceHelper.getInstance(getContext()).getAnimId("in_from_right"),
						ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
			}
			else if ("ShowDetailsPictureActivity".equals(getActivity().getIntent()
					.getStringExtra("fromFlag"))) {
				if (("add".equals(takePictureType)) || ("addFace".equals(takePictureType))) {
					Intent intent = new Intent(getActivity(), ResultShowActivity.class);
					intent.putExtra("DataParamsPosition", getActivity().getIntent()
							.getSerializableExtra("DataParamsPosition"));
					intent.putExtra("cameraRecogResult", recogResult);
					intent.putExtra("fromFlag", getActivity().getIntent().getStringExtra("fromFlag"));
					startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(ResourceHelper.getInstance(getContext()).getAnimId("in_from_right"),
							ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
				}
				else { // 跳转到ShowDetailsPictureActivity界面
					Intent intent = new Intent(getActivity(), ShowDetailsPictureActivity.class);
					intent.putExtra("DataParamsPosition", getActivity().getIntent()
							.getSerializableExtra("DataParamsPosition"));
					startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(
							ResourceHelper.getInstance(getContext()).getAnimId("in_from_right"),
							ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
				}
			}
			else if ("ResultShowActivity".equals(getActivity().getIntent().getStringExtra(
					"fromFlag"))) {
				Intent intent = new Intent(getActivity(), ResultShowActivity.class);
				intent.putExtra("DataParamsPosition", getActivity().getIntent()
						.getSerializableExtra("DataParamsPosition"));
				intent.putExtra("cameraRecogResult", recogResult);
				intent.putExtra("fromFlag", "ShowDetailsPictureActivity");
				startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(ResourceHelper.getInstance(getContext()).getAnimId("in_from_right"),
						ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
			}
			else {
				if (("add".equals(takePictureType)) || ("addFace".equals(takePictureType))) {
					Intent intent = new Intent(getActivity(), ResultShowActivity.class);
					intent.putExtra("DataParamsPosition", getActivity().getIntent()
							.getSerializableExtra("DataParamsPosition"));
					intent.putExtra("cameraRecogResult", recogResult);
					intent.putExtra("fromFlag", getActivity().getIntent().getStringExtra("fromFlag"));
					startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(ResourceHelper.getInstance(getContext()).getAnimId("in_from_right"),
							ResourceHelper.getInstance(getContext()).getAnimId("out_to_left"));
				}
				else {
					((CameraActivity) getActivity()).jumpToMain();
				}
			}
		}

		// True is returned for every key code, including non-back keys and repeated back events.
		return true;
	}

	/**
	 * Forms a loop with focusHandler. Each call that finds auto focus supported re-posts message
	 * 100 after 2500 ms. The loop stops when message 100 is removed (back button, back key,
	 * onDestroy) or when the camera or, after onDestroy, the controller is null (a recognition
	 * that ends after the screen closed still posts 100 through resetState). It also stops when
	 * auto focus is unsupported, which shows a toast instead of rescheduling. autoFocus gets no
	 * callback, so focus completion is not observed. Camera exceptions are printed and swallowed.
	 */
	public synchronized void requestAutoFocus()
	{
		if (controller != null && controller.camera != null) {
			try {
				if (controller.camera.getParameters().getSupportedFocusModes() != null
						&& controller.camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

					// Each pass requests focus once, then schedules the next pass 2500 ms later.
					if (!autoFocusPending) {
						try {
							controller.camera.autoFocus(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						focusHandler.sendEmptyMessageDelayed(100, 2500);
					}
				}
				else {
					// Nothing is rescheduled after this toast, so it appears once each time the
					// loop is started.
					Toast.makeText(
							getContext(),
							getString(ResourceHelper.getInstance(getActivity()).getStringResId(
									"unsupport_auto_focus")), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs before onCreateView, which sizes every control from display. The extras read here
	 * decide how results and back navigation are handled.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		hideSystemUi(getActivity().getWindow().getDecorView());

		display = getActivity().getWindowManager().getDefaultDisplay();
		takePictureType = getActivity().getIntent().getStringExtra("takePictureType");
		// A missing extra gives 0, which matches none of the merge branches in resultHandler.
		takePictureMainId = getActivity().getIntent().getIntExtra("takePictureMainId", 0);
		recogResult = (CameraRecogResult) getActivity().getIntent().getSerializableExtra(
				"cameraRecogResult");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState){
		// The layout, including the controller, exists before onResume attaches the surface
		// callback that opens the camera.
		View view = createLayout(inflater,container,savedInstanceState);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		return view;
	}

	/**
	 * Resets the static shared state so the next camera screen starts empty. recogResult becomes a
	 * fresh instance because getCurrentStep dereferences it. The service is unbound only while a
	 * binder is held. Preview callback messages are dropped before the camera closes. controller is
	 * then nulled, which surfaceDestroyed checks.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		selectedIndex = 0;
		IdCardPreviewCallback.recogResult = null;
		IdCardPreviewCallback.recogResult = new CameraRecogResult();
		IdCardPreviewCallback.mbDetectFlag = false;
		// 设置为false
		IdCardPreviewCallback.mIsRecog = false;
		IdCardPreviewCallback.processingCount = 0;
		IdCardPreviewCallback.mbDetectFlag = false;
		if (IdCardPreviewCallback.mbinder != null) {
			getActivity().unbindService(IdCardPreviewCallback.recogConnection);
			IdCardPreviewCallback.mbinder = null;
		}

		intBuffer = null;
		focusHandler.removeMessages(100);
		if (toneGenerator != null) {
			// The tone generator is released so the next shutter creates a new one.
			toneGenerator.release();
			toneGenerator = null;
		}
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		if (null != controller) {
			if (controller.previewCallback != null) {
				controller.previewCallback.handler.removeCallbacksAndMessages(null);
			}
			controller.closeCamera();
			controller = null;
		}

	}

	/**
	 * Runs before onDestroy in the fragment lifecycle. It unbinds the recognition service through
	 * IdCardPreviewCallback's helper and clears mIsRecog. onDestroy unbinds again only when
	 * mbinder is still non-null.
	 */
	@Override
	public void onDestroyView() {
		IdCardPreviewCallback.unbindRecogService(getContext());
		IdCardPreviewCallback.mIsRecog=false;
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{

		super.onResume();

		// The surface callback is registered on every resume, and surfaceCreated then opens the
		// camera. The push-buffers type is deprecated and ignored on newer platforms.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The icon is refreshed from the static torch flag, which may have changed while paused,
		// using the same mapping as the flash click.
		if (CameraController.torchOn) {
			flashButton.setBackgroundResource(ResourceHelper.getInstance(getActivity()).getDrawableId("flash_off"));
		}
		else {
			flashButton.setBackgroundResource(ResourceHelper.getInstance(getActivity()).getDrawableId("flash_on"));
		}

	}

	/**
	 * Size or format changes do nothing; the preview is started only in surfaceCreated.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// ID-card mode opens with false and posts 100 with no delay, so the focus loop starts at
		// once. Face mode opens with true and runs no focus loop.
		if (PreferenceStore.getBoolean(getActivity(), "isIdcardRecog", true)) {
			controller.openCamera(false);
			controller.startPreview(surfaceHolder);
			focusHandler.sendEmptyMessageDelayed(100, 0);
		}
		else {
			controller.openCamera(true);
			controller.startPreview(surfaceHolder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// After onDestroy the controller is null, and the camera was already closed there.
		if (null != controller) {
			controller.closeCamera();
		}
	}


}
