package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the first-run guide library's component (not served): the view shown beside the
 * highlighted target. getAnchor(): where, relative to the target (2 above, 4 below);
 * getFitPosition(): horizontal fit (32 = end edges aligned, 16 = start edges, else centred);
 * getXOffset(), getYOffset(): x and y offsets in pixels; getView(LayoutInflater): the view.
 */
public interface Component {
    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();

    View getView(LayoutInflater inflater);
}
