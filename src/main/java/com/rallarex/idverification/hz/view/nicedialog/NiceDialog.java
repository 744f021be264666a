package com.rallarex.idverification.hz.view.nicedialog;

/**
 * Entry point of the dialog builder: NiceDialog.init().setLayoutId(..).setConvertListener(..)...show(..).
 */
public class NiceDialog extends NiceDialogFragment {

    public static NiceDialog init() {
        return new NiceDialog();
    }
}
