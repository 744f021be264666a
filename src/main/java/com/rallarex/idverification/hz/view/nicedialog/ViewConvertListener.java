package com.rallarex.idverification.hz.view.nicedialog;

/**
 * Binds a NiceDialog's views once its layout is inflated.
 */
public abstract class ViewConvertListener {
    protected abstract void convertView(DialogViewHolder holder, NiceDialogFragment dialog);
}
