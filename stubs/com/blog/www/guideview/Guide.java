package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the first-run guide library's guide (not served), built by GuideBuilder.
 * show(Activity) lays a dimmed overlay over the whole activity (on its decor view) with the
 * target's rectangle left clear, shows the component's view beside the target and tells the
 * listener onShown(); a tap dismisses it and tells the listener onDismiss().
 * setShouldCheckLocInWindow(boolean): whether the target's place is taken in window (true) or
 * screen (false) coordinates.
 */
public class Guide {
    private final GuideBuilder spec;
    private boolean locInWindow = true;

    Guide(GuideBuilder spec) {
        this.spec = spec;
    }

    public void setShouldCheckLocInWindow(boolean locInWindow) {
        this.locInWindow = locInWindow;
    }

    public void show(Activity activity) {
        Overlay overlay = new Overlay(activity);
        if (spec.component != null) {
            overlay.addView(spec.component.getView(activity.getLayoutInflater()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (spec.listener != null) {
            spec.listener.onShown();
        }
    }

    private class Overlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();
        private boolean dismissed;

        Overlay(Context context) {
            super(context);
            paint.setColor(Color.argb(spec.alpha, 0, 0, 0));
        }

        /** The target's rectangle in this view, grown by the padding; empty without a laid-out target. */
        private void findHole() {
            hole.setEmpty();
            if (spec.target == null || spec.target.getWidth() == 0) {
                return;
            }
            int[] t = new int[2], o = new int[2];
            if (locInWindow) {
                spec.target.getLocationInWindow(t);
                getLocationInWindow(o);
            } else {
                spec.target.getLocationOnScreen(t);
                getLocationOnScreen(o);
            }
            hole.set(t[0] - o[0], t[1] - o[1], t[0] - o[0] + spec.target.getWidth(), t[1] - o[1] + spec.target.getHeight());
            hole.inset(-spec.padding, -spec.padding);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            findHole();
            if (getChildCount() == 0) {
                return;
            }
            View view = getChildAt(0);
            int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
            float anchorX = hole.isEmpty() ? getWidth() / 2f : hole.centerX();
            int x = spec.component.getFitPosition() == 32 ? (int) hole.right - w
                    : spec.component.getFitPosition() == 16 ? (int) hole.left : (int) (anchorX - w / 2f);
            int y = spec.component.getAnchor() == 2 ? (int) hole.top - h : (int) hole.bottom;
            x = Math.max(0, Math.min(x + spec.component.getXOffset(), getWidth() - w));
            y = Math.max(0, Math.min(y + spec.component.getYOffset(), getHeight() - h));
            view.layout(x, y, x + w, y + h);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            Path dim = new Path();
            dim.setFillType(Path.FillType.EVEN_ODD);
            dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!spec.overlayTarget && !hole.isEmpty()) {
                dim.addRoundRect(hole, spec.corner, spec.corner, Path.Direction.CW);
            }
            canvas.drawPath(dim, paint);
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && spec.outsideTouchable) {
                dismiss();
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }

        /** Removed after the touch that dismisses it has been dispatched. */
        private void dismiss() {
            final ViewGroup parent = (ViewGroup) getParent();
            if (parent == null || dismissed) {
                return;
            }
            dismissed = true;
            parent.post(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(Overlay.this);
                    if (spec.listener != null) {
                        spec.listener.onDismiss();
                    }
                }
            });
        }
    }
}
