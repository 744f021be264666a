package com.rallarex.idverification.hz.listener;

import android.view.View;

/**
 * A long press on the list item at position.
 */
public interface ItemLongClickCallback {
    void onItemLongClick(View view, int position);
}
