/*
 * A centered dialog that lists eight modes in two groups of four rows and reports which entry the
 * user taps. setMode shows one group, hides the other and highlights the label of the current
 * mode. onClick turns a tapped row or button into an index from 0 to 7 and hands it to the
 * callback given to setModeSelectCallback. Both sides use the same numbering, so the value
 * reported for a tap is the value setMode expects in order to highlight that entry.
 */
package com.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dv2.R;

public class ModeSelectDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private Button
        btn_r_normal,btn_r_slow,btn_r_loop,btn_r_fast,
        btn_c_normal,btn_c_auto,btn_c_triple,btn_c_timer;
    private LinearLayout
        ll_r_normal,ll_r_slow,ll_r_loop,ll_r_fast,
        ll_c_normal,ll_c_auto,ll_c_triple,ll_c_timer;
    private TextView
        tv_r_normal,tv_r_slow,tv_r_loop,tv_r_fast,
        tv_c_normal,tv_c_auto,tv_c_triple,tv_c_timer;
    /**
     * Optional listener for taps. It stays null until setModeSelectCallback is called, and taps
     * made before then are dropped.
     */
    private ModeSelectCallback callback;
    public ModeSelectDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.initView();
    }

    /** Rows and their buttons, in mode order 0x00 to 0x07. */
    private static final int[] ROWS = {R.id.ll_r_normal, R.id.ll_r_slow, R.id.ll_r_loop, R.id.ll_r_fast,
            R.id.ll_c_normal, R.id.ll_c_auto, R.id.ll_c_triple, R.id.ll_c_timer};
    /**
     * Parallel to ROWS: index i in both arrays is the same mode, which lets onClick map either
     * kind of view back to one index.
     */
    private static final int[] BUTTONS = {R.id.btn_r_normal, R.id.btn_r_slow, R.id.btn_r_loop, R.id.btn_r_fast,
            R.id.btn_c_normal, R.id.btn_c_auto, R.id.btn_c_triple, R.id.btn_c_timer};

    private void initView() {
        this.setContentView(R.layout.layout_modeselectdialog);
        ll_r_normal = findViewById(R.id.ll_r_normal);
        ll_r_slow = findViewById(R.id.ll_r_slow);
        ll_r_loop = findViewById(R.id.ll_r_loop);
        ll_r_fast = findViewById(R.id.ll_r_fast);
        ll_c_normal = findViewById(R.id.ll_c_normal);
        ll_c_auto = findViewById(R.id.ll_c_auto);
        ll_c_triple = findViewById(R.id.ll_c_triple);
        ll_c_timer = findViewById(R.id.ll_c_timer);
        tv_r_normal = findViewById(R.id.tv_r_normal);
        tv_r_slow = findViewById(R.id.tv_r_slow);
        tv_r_loop = findViewById(R.id.tv_r_loop);
        tv_r_fast = findViewById(R.id.tv_r_fast);
        tv_c_normal = findViewById(R.id.tv_c_normal);
        tv_c_auto = findViewById(R.id.tv_c_auto);
        tv_c_triple = findViewById(R.id.tv_c_triple);
        tv_c_timer = findViewById(R.id.tv_c_timer);
        // Both the whole row and the button inside it report to onClick, so a tap anywhere on an
        // entry selects it.
        for (View row : new View[]{ll_r_normal, ll_r_slow, ll_r_loop, ll_r_fast,
                ll_c_normal, ll_c_auto, ll_c_triple, ll_c_timer}) {
            row.setOnClickListener(this);
        }
        for (int button : BUTTONS) {
            findViewById(button).setOnClickListener(this);
        }


        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);
    }

    /**
     * Can be called again before each showing. curMode is compared against 0x00 to 0x07, and a
     * value outside that range leaves every label black.
     */
    public void setMode(boolean isRecordMode,int curMode) {
        // isRecordMode shows the four r_ rows and hides the four c_ rows; false does the reverse.
        ll_r_normal.setVisibility(isRecordMode? View.VISIBLE: View.GONE);
        ll_r_slow.setVisibility(isRecordMode? View.VISIBLE: View.GONE);
        ll_r_loop.setVisibility(isRecordMode? View.VISIBLE: View.GONE);
        ll_r_fast.setVisibility(isRecordMode? View.VISIBLE: View.GONE);
        ll_c_normal.setVisibility(!isRecordMode? View.VISIBLE: View.GONE);
        ll_c_auto.setVisibility(!isRecordMode? View.VISIBLE: View.GONE);
        ll_c_triple.setVisibility(!isRecordMode? View.VISIBLE: View.GONE);
        ll_c_timer.setVisibility(isRecordMode? View.GONE: View.VISIBLE);

        // Each label is reset to black before its test, so a highlight left by an earlier call is
        // cleared. The highlight does not depend on isRecordMode: setMode(true, 5) highlights
        // tv_c_auto, which is hidden, so no visible row stands out.
        tv_r_normal.setTextColor(context.getResources().getColor(R.color.black));
        if(curMode == 0x00) {
            tv_r_normal.setTextColor(context.getResources().getColor(R.color.color_main));
        }
        tv_r_slow.setTextColor(context.getResources().getColor(R.color.black));
        if(curMode == 0x01) {
            tv_r_slow.setTextColor(context.getResources().getColor(R.color.color_main));
        }
        tv_r_loop.setTextColor(context.getResources().getColor(R.color.black));
        if(curMode == 0x02) {
            tv_r_loop.setTextColor(context.getResources().getColor(R.color.color_main));
        }
        tv_r_fast.setTextColor(context.getResources().getColor(R.color.black));
        if(curMode == 0x03) {
            tv_r_fast.setTextColor(context.getResources().getColor(R.color.color_main));
        }
        tv_c_normal.setTextColor(context.getResources().getColor(R.color.black));
        if(curMode == 0x04) {
            tv_c_normal.setTextColor(context.getResources().getColor(R.color.color_main));
        }
        tv_c_auto.setTextColor(context.getResources().getColor(R.color.black));
        if(curMode == 0x05) {
            tv_c_auto.setTextColor(context.getResources().getColor(R.color.color_main));
        }
        tv_c_triple.setTextColor(context.getResources().getColor(R.color.black));
        if(curMode == 0x06) {
            tv_c_triple.setTextColor(context.getResources().getColor(R.color.color_main));
        }
        tv_c_timer.setTextColor(context.getResources().getColor(R.color.black));
        if(curMode == 0x07) {
            tv_c_timer.setTextColor(context.getResources().getColor(R.color.color_main));
        }

    }

    private void respCallback(int index) {
        if(callback!=null) {
            callback.respSelectMode(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Example: a tap on btn_c_auto matches BUTTONS[5], so respSelectMode(5) is called, and
        // passing 5 to setMode later highlights tv_c_auto. The loop does not stop at a match, but
        // all sixteen ids are distinct resource ids, so at most one index is reported per tap.
        for (int i = 0; i < ROWS.length; i++) {
            if (v.getId() == ROWS[i] || v.getId() == BUTTONS[i]) {
                respCallback(i);
            }
        }
    }

    /**
     * Receives the index of the tapped entry, in the same 0 to 7 numbering that setMode uses.
     */
    public interface ModeSelectCallback {
        void respSelectMode(int modeIndex);
    }

    public void setModeSelectCallback(ModeSelectCallback callback) {
        this.callback = callback;
    }
}
