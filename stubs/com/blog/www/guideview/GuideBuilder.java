package com.blog.www.guideview;

import android.view.View;

/**
 * Stand-in for the first-run guide library's builder (not served). setTargetView: the target to
 * highlight; setAlpha: the dimming alpha (0-255); setHighTargetPadding: padding around the
 * target's hole; setHighTargetCorner: the hole's corner radius; setOverlayTarget: true covers the
 * target too (no hole); setOutsideTouchable: true lets the dismissing tap reach the views below;
 * setOnVisibilityChangedListener: shown/dismissed listener; addComponent: the component shown
 * beside the target; createGuide: the Guide.
 */
public class GuideBuilder {
    /** Told when the guide is shown (onShown) and dismissed (onDismiss). */
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View target;
    int alpha = 150, padding, corner;
    boolean overlayTarget, outsideTouchable;
    OnVisibilityChangedListener listener;
    Component component;

    public GuideBuilder setTargetView(View target) {
        this.target = target;
        return this;
    }

    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        this.component = component;
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
