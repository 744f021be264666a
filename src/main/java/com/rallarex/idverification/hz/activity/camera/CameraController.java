/*
 * Drives the legacy Android camera for an ID-capture preview. It opens a front or back camera,
 * chooses picture and preview sizes against the sizes AspectRatioSurfaceView last measured, writes
 * flash, focus and JPEG settings, and installs a fresh IdCardPreviewCallback each time the preview
 * starts. The camera and its Parameters sit in fields that every method shares, and torchOn is
 * static, so the flash choice outlives any one controller. openCamera is expected before
 * startPreview, which otherwise opens the default camera itself. resetPreview closes, reopens and
 * restarts in that order, and closeCamera releases the device and clears the field so the next
 * open starts fresh.
 */
package com.rallarex.idverification.hz.activity.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
final public class CameraController {

    private final Context context;
    public IdCardPreviewCallback previewCallback;
    private ViewfinderView viewfinder;
    private Display display;
    private SurfaceView surfaceView;
    private boolean rotateClockwise = true;
    private Handler focusHandler;
    private Handler resultHandler;
    private Camera.Parameters parameters;
    /**
     * Read by startPreview to restore the torch and by toggleFlash to decide the new mode; no
     * method here changes it.
     */
    public static boolean torchOn = false;
    public Camera camera;
    /**
     * Surface width over the preview's height, recomputed on every startPreview and passed to the
     * callback.
     */
    private float previewScale;

    public CameraController(Context context, Display display, SurfaceView surfaceView, ViewfinderView viewfinder, Handler focusHandler, Handler resultHandler) {
        this.context = context;
        this.viewfinder = viewfinder;
        this.display = display;
        this.surfaceView = surfaceView;
        this.focusHandler = focusHandler;
        this.resultHandler = resultHandler;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    private List<Camera.Size> previewSizes;

    /**
     * Prefers exactly 3264x1836 when the camera lists it. With no list at all it returns the
     * current picture size, swapped to height-by-width in portrait; otherwise it falls back to
     * choosePictureSize.
     */
    private Point choosePictureSizeFixed(boolean isPortrait, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        if (sizes != null) {
            for (final Camera.Size size : sizes) {
                if (size.width == 3264 && size.height == 1836) {
                    return new Point(3264, 1836);
                }
            }
        } else {
            Camera.Size size = parameters.getPictureSize();
            return isPortrait ? new Point(size.height, size.width) : new Point(size.width, size.height);
        }
        return choosePictureSize(isPortrait, parameters);
    }

    protected Point choosePictureSize(boolean isPortrait, Camera.Parameters parameters) {
        int targetWidth = 0;
        int targetHeight = 0;
        // Targets come from the static sizes of the last measured AspectRatioSurfaceView, so
        // onMeasure must have run first; before that both are 0. Portrait swaps them, so the
        // target width is the long side when the view is taller than it is wide.
        if (isPortrait) {
            targetWidth = AspectRatioSurfaceView.measuredHeight;
            targetHeight = AspectRatioSurfaceView.measuredWidth;
        } else {
            targetWidth = AspectRatioSurfaceView.measuredWidth;
            targetHeight = AspectRatioSurfaceView.measuredHeight;
        }
        float targetRatio = ((float) targetWidth) / targetHeight;
        float bestRatio = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Camera.Size best = null;
        for (final Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            // Only sizes between 3,145,728 and 31,457,280 pixels are considered: 1920x1080
            // (2,073,600) is skipped and 3264x1836 (5,992,704) is kept.
            if (pixels < (3 * 1024 * 1024) || pixels > (30 * 1024 * 1024)) {
                continue;
            }
            if (size.width == targetWidth && size.height == targetHeight) {
                return new Point(size.width, size.height);
            }
            float ratio = size.width / (float) size.height;
            float deltaRatio = Math.abs(targetRatio - ratio);
            // The strict comparison keeps the first of equally close sizes, in list order.
            if (deltaRatio < bestRatio) {
                best = size;
                bestRatio = deltaRatio;
            }
        }
        // When no size falls in the window, the current picture size is used, not swapped for
        // portrait.
        if (best == null) {
            best = parameters.getPictureSize();
        }
        return new Point(best.width, best.height);
    }

    protected Point choosePreviewSize(boolean isPortrait, Camera.Parameters parameters) {
        int targetWidth = 0;
        int targetHeight = 0;
        if (isPortrait) {
            targetWidth = AspectRatioSurfaceView.measuredHeight;
            targetHeight = AspectRatioSurfaceView.measuredWidth;
        } else {
            targetWidth = AspectRatioSurfaceView.measuredWidth;
            targetHeight = AspectRatioSurfaceView.measuredHeight;
        }

        float targetRatio = ((float) targetWidth) / targetHeight;
        float bestRatio = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        for (final Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            // The window is 921,600 to 9,216,000 pixels inclusive, so 1280x720 (exactly 921,600)
            // qualifies while 640x480 does not; the rest mirrors choosePictureSize.
            if (pixels < (800 * 1152) || pixels > (3600 * 2560)) {
                continue;
            }
            if (size.width == targetWidth && size.height == targetHeight) {
                return new Point(size.width, size.height);
            }
            float ratio = size.width / (float) size.height;
            float deltaRatio = Math.abs(targetRatio - ratio);
            if (deltaRatio < bestRatio) {
                best = size;
                bestRatio = deltaRatio;

            }
        }

        if (best == null) {
            best = parameters.getPreviewSize();
        }
        return new Point(best.width, best.height);
    }

    /**
     * Returns width x height only if the camera lists that size. A null list gives the current
     * preview size, swapped in portrait; otherwise the closest-ratio search of choosePreviewSize
     * runs.
     */
    private Point choosePreviewSizeExact(boolean isPortrait, Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        if (sizes != null) {
            for (final Camera.Size size : sizes) {
                if (size.width == width && size.height == height) {
                    return new Point(width, height);
                }
            }
        } else {
            Camera.Size size = parameters.getPreviewSize();
            return isPortrait ? new Point(size.height, size.width) : new Point(size.width, size.height);
        }
        return choosePreviewSize(isPortrait, parameters);
    }

    /**
     * Same lookup as AspectRatioSurfaceView's; startPreview passes the result to the preview
     * callback.
     */
    public Point getScreenResolution(Context context) {
        Point result = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // getRealSize exists for API level 17+, getSize for 13+, getWidth/getHeight for older.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point realSize = new Point();
                display.getRealSize(realSize);
                result.x = realSize.x;
                result.y = realSize.y;
            } else {
                Point size = new Point();
                display.getSize(size);
                result.x = size.x;
                result.y = size.y;
            }
        } else {
            result.x = display.getWidth();
            result.y = display.getHeight();
        }

        return result;
    }

    public void openCamera(boolean useFrontCamera){
        try {
            // A camera that is already open is kept and only its parameters are reread, so
            // switching cameras needs closeCamera first.
            if (camera == null ) {
                if(useFrontCamera){
                    if (hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    } else {
                        // With no front camera, the back one is opened and a toast says so.
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                        Toast.makeText(context, ResourceHelper.getInstance(context).getStringResId("noFrontCamera"), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                }
            } else {
                System.out.println("相机不为空");
            }
        }catch(Exception e){
            try {
                e.printStackTrace();
                Toast.makeText(context, context.getString(ResourceHelper.getInstance(context).getStringResId("openCameraPermission")), Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            parameters = camera.getParameters();
            previewSizes = parameters.getSupportedPreviewSizes();
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    public void startPreview(SurfaceHolder holder) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            // Orientation comes from the display passed to the constructor, not from the view.
            boolean isPortrait = display.getWidth() < display.getHeight();

            /* 预览大小设置 */
            Point pictureSize = choosePictureSizeFixed(isPortrait, camera.getParameters());
            // The picture size only steers the preview choice and is never written to parameters.
            // Example: 3264x1836 gives 1836/3264 = 0.5625, so 1280x720 is requested; a 4:3 size
            // such as 4000x3000 gives 0.75 and 1280x960.
            float cameraRatio = (float) pictureSize.y / pictureSize.x;

            Point previewSize;

            if (cameraRatio == 0.75) {
                previewSize = choosePreviewSizeExact(isPortrait, camera.getParameters(), 1280, 960);
            } else {
                previewSize = choosePreviewSizeExact(isPortrait, camera.getParameters(), 1280, 720);
            }
            // Parameters are read fresh here, after the size choices, and this object is what
            // setParameters applies below.
            parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setExposureCompensation(0);
            parameters.setPreviewSize(previewSize.x, previewSize.y);
            try {
                // A surface failure is printed and the rest of the setup still runs.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            List<String> flashModes = parameters.getSupportedFlashModes();
            // The torch is reapplied from the static flag, so a restart or camera switch keeps the
            // light on; this is skipped when the camera lists no flash modes.
            if (torchOn && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }

            /* 相机对焦方式 自动对焦 */
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            parameters.setJpegQuality(80);

            parameters.setPictureFormat(ImageFormat.JPEG);
            Point screenResolution = getScreenResolution(context);
            // The callback is built from the preview size already placed in parameters. A new one
            // replaces the old on every start; the old one's 600 ms loop is stopped first (the new
            // one starts its own).
            if (previewCallback != null) {
                previewCallback.handler.removeCallbacksAndMessages(null);
            }
            previewCallback = new IdCardPreviewCallback(context, surfaceView, screenResolution, parameters.getPreviewSize(), viewfinder, focusHandler, this, resultHandler);
            previewCallback.setRotateClockwise(rotateClockwise);
            camera.setPreviewCallback(previewCallback);

            // Applied after the callback is installed and before startPreview, so the preview
            // starts with these settings.
            camera.setParameters(parameters);
            // The Nexus 5X uses a different display orientation
            if ("Nexus 5X".equals(android.os.Build.MODEL)) {
                camera.setDisplayOrientation(270);
            } else {
                camera.setDisplayOrientation(90);
            }

            camera.startPreview();
            // Read back from the camera after start. With the display rotated a quarter turn, the
            // preview's height runs across the screen, so a 1080-wide surface and a 1280x720
            // preview give 1.5.
            previewScale = (float) surfaceView.getWidth() / camera.getParameters().getPreviewSize().height;
            previewCallback.setPreviewScale(previewScale);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect only on the next startPreview, which builds a new callback.
     */
    public void setRotateClockwise(boolean rotateClockwise) {
        this.rotateClockwise = rotateClockwise;
    }

    private static boolean hasCameraFacing(int facing) {
        // Camera.getNumberOfCameras and CameraInfo exist from API 9, so older systems report no
        // camera of either facing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
            return false;
        }

        int numberOfCameras = Camera.getNumberOfCameras();
        // One CameraInfo is reused and refilled for each index; the scan stops at the first camera
        // with the requested facing.
        Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (facing == cameraInfo.facing)
                return true;

        }

        return false;
    }

    /**
     * Message 100 is cleared first so a queued restart cannot run against the camera being
     * replaced. When useFrontCamera is true the front camera is wanted, falling back to the back one with
     * a toast.
     */
    public void resetPreview(boolean useFrontCamera, SurfaceHolder holder){
        // message 100 is handled by focusHandler, which requests autofocus
    	focusHandler.removeMessages(100);
        // Each branch closes before opening, because openCamera keeps any camera still held. This
        // branch checks for a front camera itself and calls openCamera(false) when none exists, so
        // only one toast is shown.
        if (useFrontCamera){
            if (hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                closeCamera();
                openCamera(useFrontCamera);
                startPreview(holder);
            } else {
                closeCamera();
                openCamera(false);
                startPreview(holder);
                Toast.makeText(context, ResourceHelper.getInstance(context).getStringResId("noFrontCamera"), Toast.LENGTH_SHORT).show();
            }

        } else{
            closeCamera();
            openCamera(useFrontCamera);
            startPreview(holder);
            // Only the back-camera path reposts message 100, with no delay; the front-camera paths
            // leave focus requests stopped.
            focusHandler.sendEmptyMessageDelayed(100, 0);
        }

    }

    public void toggleFlash(){
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            // On a device whose model string matches, the preview is stopped around the parameter
            // change and restarted afterwards.
            boolean isMx4 = "MX4".equals(Build.MODEL);
            parameters = camera.getParameters();

            if(isMx4) {
                camera.stopPreview();
            }

            // The torch is touched only when both torch and off are supported; otherwise a toast
            // reports that flash is unsupported and nothing changes.
            if(parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)
                    && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {

                // The mode follows torchOn as it stands, and this method does not update the flag.
                // Both branches also reapply focus, JPEG quality, format and exposure, matching
                // startPreview.
                if(!torchOn) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    parameters.setJpegQuality(80);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setExposureCompensation(0);
                    camera.setParameters(parameters);
                } else{
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    parameters.setJpegQuality(80);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setExposureCompensation(0);
                    camera.setParameters(parameters);
                }
            }
            else {
                Toast.makeText(context, context.getString(ResourceHelper.getInstance(context).getStringResId("unsupportflash")), Toast.LENGTH_SHORT).show();
            }

            if(isMx4) {
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeCamera(){
        // Synchronized on the controller, so two concurrent closes cannot release the same camera
        // twice.
        synchronized (this) {
            try {
                if (camera != null) {
                    // The callback is detached before stopping so no further frames reach it; the
                    // field is nulled so the next openCamera opens the camera anew.
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                Log.i("TAG", e.getMessage());
            }
        }
    }

}
