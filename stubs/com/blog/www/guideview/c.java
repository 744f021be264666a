package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the first-run guide library's component (not served): the view shown beside the
 * highlighted target. a(): where, relative to the target (2 above, 4 below); b(): horizontal fit
 * (32 = end edges aligned, 16 = start edges, else centred); c(), d(): x and y offsets in pixels;
 * a(LayoutInflater): the view.
 */
public interface c {
    int a();

    int b();

    int c();

    int d();

    View a(LayoutInflater inflater);
}
