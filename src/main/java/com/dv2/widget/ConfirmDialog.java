/*
 * A centered dialog with a title, a message and confirm and cancel buttons, whose texts and click
 * listeners the caller sets after construction.
 */
package com.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dv2.R;

public class ConfirmDialog extends Dialog {

    private Context context;
    private TextView
            tv_title,
            tv_content;

    private Button
            btn_confirm,
            btn_cancel;
    /**
     * Inflates the layout and looks up its views right away, so every setter below can be called
     * as soon as the object exists. The theme goes straight to Dialog.
     */
    public ConfirmDialog(Context context, int theme) {
        super(context,theme);
        this.context = context;
        this.initView();
    }

    private void initView() {

        this.setContentView(R.layout.layout_confirmdialog);
        this.tv_title = findViewById(R.id.tv_title);
        this.tv_content = findViewById(R.id.tv_content);

        this.btn_confirm = findViewById(R.id.btn_confirm);
        this.btn_cancel = findViewById(R.id.btn_cancel);

        // Gravity is set on the window, and the current attributes are then passed to
        // onWindowAttributesChanged so the window re-applies them with the centered placement.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);
    }

    public void setContentTxt(String txt) {

        tv_content.setText(txt);
    }

    public void setTitleTxt(String txt) {

        tv_title.setText(txt);
    }

    public void setConfirmText(String txt) {

        this.btn_confirm.setText(txt);
    }
    public void setCancelText(String txt) {

        this.btn_cancel.setText(txt);
    }
    /**
     * The listener replaces any earlier one. Nothing here dismisses the dialog on a tap, so the
     * listener has to do that if the dialog should close.
     */
    public void cancelOnClickListener(View.OnClickListener listener) {

        this.btn_cancel.setOnClickListener(listener);
    }

    public void confirmOnClickListener(View.OnClickListener listener) {

        this.btn_confirm.setOnClickListener(listener);
    }
}
