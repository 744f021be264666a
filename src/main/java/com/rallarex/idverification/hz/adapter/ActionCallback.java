package com.rallarex.idverification.hz.adapter;

/**
 * A view holder that shows it is picked up for dragging (onConfirm) and dropped (onCancel).
 */
public interface ActionCallback {
    void onConfirm();

    void onCancel();
}
