/*
 * Works like ParamSelectDialog, with its own layout and adapter, but it also carries a caller-set
 * tag string that is passed back along with the tapped position. The tag lets one callback serve
 * several settings. The caller sets the tag, fills the list with setLstParams, marks the current
 * value with setIndexSelected and shows the dialog. The callback then learns both which setting
 * and which entry were chosen.
 */
package com.dv2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dv2.R;

import org.json.JSONArray;

public class SetPageParamSelectDialog extends Dialog {
    private Context context;
    private ListView lst_params;
    private TextView tv_title;
    private SetPageParamSelectListAdapter adapter;
    public SetPageParamSelectDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.initView();
    }

    public void setLstParams(JSONArray lstParams) {
        if(adapter!=null) {
            adapter.setLstParams(lstParams);
        }
    }


    /**
     * Highlights index in the adapter and scrolls the list to it. The index is not checked against
     * the list length.
     */
    public void setIndexSelected(int index) {
        if(adapter!=null) {
            adapter.setIndexSelected(index);
            lst_params.smoothScrollToPosition(index);
        }

    }

    public void setTitleText(String txt) {
        tv_title.setText(txt);
    }

    private void initView() {
        this.setContentView(R.layout.layout_setpageparamselectdialog);
        lst_params = findViewById(R.id.lst_params);
        tv_title = findViewById(R.id.tv_title);
        adapter = new SetPageParamSelectListAdapter(this.context,null);
        lst_params.setAdapter(adapter);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);


        lst_params.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(callback!=null) {
                    // tag is read at tap time, so the value from the latest setTag call is sent.
                    // It is null if setTag was never called. Taps made before a callback is set
                    // are ignored.
                    callback.respSelectedIndex(tag,position);
                }
            }
        });
    }
    public interface SetPageParamSelectCallback {
        void respSelectedIndex(String tag, int index);
    }
    private SetPageParamSelectCallback callback;

    public void setSetPageParamSelectCallback(SetPageParamSelectCallback callback) {
        this.callback = callback;
    }

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }
}
