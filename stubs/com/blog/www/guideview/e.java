package com.blog.www.guideview;

import android.view.View;

/**
 * Stand-in for the first-run guide library's builder (not served). a(View): the target to
 * highlight; a(int): the dimming alpha (0-255); b(int): padding around the target's hole;
 * c(int): the hole's corner radius; a(boolean): true covers the target too (no hole);
 * b(boolean): true lets the dismissing tap reach the views below; a(a_2): shown/dismissed
 * listener; a(c): the component shown beside the target; a(): the guide, d.
 */
public class e {
    /** Told when the guide is shown (a) and dismissed (b). */
    public interface a_2 {
        void a();

        void b();
    }

    View target;
    int alpha = 150, padding, corner;
    boolean overlayTarget, outsideTouchable;
    a_2 listener;
    c component;

    public e a(View target) {
        this.target = target;
        return this;
    }

    public e a(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public e b(int padding) {
        this.padding = padding;
        return this;
    }

    public e c(int corner) {
        this.corner = corner;
        return this;
    }

    public e a(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public e b(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public e a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public e a(c component) {
        this.component = component;
        return this;
    }

    public d a() {
        return new d(this);
    }
}
