/*
 * Sizes a camera preview surface so that it keeps the aspect ratio of a fixed preview resolution,
 * chosen from the screen's shape and orientation. The screen size is read once, at construction.
 * onMeasure derives the measured size and publishes it in two static fields that other code reads
 * when picking camera sizes. Those values mean something only after a measure pass has run, and
 * they follow whichever instance was measured last.
 */
package com.rallarex.idverification.hz.activity.camera;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

public class AspectRatioSurfaceView extends SurfaceView {

    private final boolean portrait;
    Context context;
    private Point screenSize;

    public AspectRatioSurfaceView(Context context, boolean portrait) {
        super(context);
        this.context = context;
        this.portrait = portrait;
        // Captured once, so a later rotation or display change is not picked up by this instance.
        screenSize = getScreenResolution(context);
    }

    public Point getScreenResolution(Context context) {
        Point result = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // The real size on API 17+ includes areas used by system bars, so it can be larger than
        // the window the view sits in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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

    // Last measured size; CameraController reads it to pick camera sizes
    public static int measuredHeight;
    public static int measuredWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        int screenWidth = screenSize.x;
        int originalHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int screenHeight = screenSize.y;


        int previewWidth;
        int previewHeight;
        // A 4:3 screen picks a 4:3 preview and any other shape picks 16:9; in portrait the preview
        // is taller than it is wide.
        if (portrait) {
            float screenRatio = (float)screenWidth / (float)screenHeight;
            if (screenRatio == 0.75) {
                previewWidth = 960;
                previewHeight = 1280;
            } else {
                previewWidth = 720;
                previewHeight = 1280;
            }
        } else {
            float screenRatio = (float)screenHeight / (float)screenWidth;
            if (screenRatio == 0.75) {
                previewWidth = 1280;
                previewHeight = 960;
            } else {
                previewWidth = 1280;
                previewHeight = 720;
            }
        }
        float ratio = (float) previewWidth / (float) previewHeight;


        // EXACTLY takes the full screen size here, not the size carried in the spec.
        if (originalWidthMode == MeasureSpec.EXACTLY) {
            measuredWidth = screenWidth;
        } else if (originalWidthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(previewWidth, screenWidth);
        } else {
            measuredWidth = previewWidth;
        }

        if (originalHeightMode == MeasureSpec.EXACTLY) {
            measuredHeight = screenHeight;
        } else if (originalHeightMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(previewHeight, screenHeight);
        } else {
            measuredHeight = previewHeight;
        }

        // One side is enlarged to reach the preview ratio and never shrunk. Example: a portrait
        // 1080x2340 screen with both specs EXACTLY and a 720x1280 preview (ratio 0.5625);
        // 1080/2340 is about 0.46, so width becomes (int)(2340*0.5625) = 1316, wider than the
        // screen.
        float originalRatio = (float) measuredWidth / (float) measuredHeight;
        if (originalRatio > ratio) {
            measuredHeight = (int) (measuredWidth / ratio);
        } else {
            measuredWidth = (int) (measuredHeight * ratio);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
