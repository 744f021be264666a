package com.rallarex.idverification.hz.activity.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import kernal.idcard.android.Frame;

/**
 * Screen-sized layer over the camera preview. In ID card mode it draws the card's four edges that
 * IdCardPreviewCallback found (already scaled to the screen, in the preview's landscape axes) in
 * frameColor, and shows the hint in the reject-recognition TextView (drawn here when there is none).
 * updateFrame may be called from any thread.
 */
public class ViewfinderView extends View {
    public static int frameColor = Color.rgb(77, 223, 68);
    public boolean idcardRecogMode = true;
    /** The preview's offset on the screen, set by IdCardPreviewCallback; its corners include it already. */
    public int offsetX, offsetY;
    private int direction;
    private TextView tvRejectRecog;
    private final int[] corners = new int[8];
    private String hint = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDirecttion(int displayRotation) {
        direction = displayRotation;
    }

    public void setTvRejectRecog(TextView textView) {
        tvRejectRecog = textView;
    }

    /** A null hint keeps the current one; "" clears it. */
    public void updateFrame(Frame frame, final String newHint) {
        synchronized (corners) {
            int[] c = {frame.ltStartX, frame.ltStartY, frame.rtStartX, frame.rtStartY,
                    frame.rbStartX, frame.rbStartY, frame.lbStartX, frame.lbStartY};
            System.arraycopy(c, 0, corners, 0, 8);
        }
        if (newHint != null) {
            hint = newHint;
            if (tvRejectRecog != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tvRejectRecog.setText(newHint);
                    }
                });
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!idcardRecogMode) {
            return;
        }
        paint.setColor(frameColor);
        if (tvRejectRecog == null && hint.length() > 0) {
            canvas.drawText(hint, getWidth() / 2f, getHeight() / 2f, paint);
        }
        float[] p = new float[8];
        boolean none = true;
        // The preview is shown turned a quarter clockwise in portrait: its y runs right to left.
        boolean portrait = direction == Surface.ROTATION_0 || direction == Surface.ROTATION_180;
        synchronized (corners) {
            for (int i = 0; i < 8; i += 2) {
                none &= corners[i] == 0 && corners[i + 1] == 0;
                p[i] = portrait ? getWidth() - corners[i + 1] : corners[i];
                p[i + 1] = portrait ? corners[i] : corners[i + 1];
            }
        }
        if (none) {
            return;
        }
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
        }
    }
}
