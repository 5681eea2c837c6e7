/*
 * A centered dialog that shows a fixed loading layout and adds no methods beyond those of Dialog,
 * so callers only show and dismiss it.
 */
package com.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dv2.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.initView();
    }

    private void initView() {
        this.setContentView(R.layout.layout_loadingdialog);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);
    }



}
