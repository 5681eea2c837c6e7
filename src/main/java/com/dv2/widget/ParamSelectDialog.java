/*
 * A centered dialog that shows a list of strings from a JSONArray through ParamSelectListAdapter,
 * highlights one entry and reports the tapped position to a callback. The adapter is created empty
 * in initView. The caller fills it with setLstParams and marks the current entry with
 * setIndexSelected, either before or after showing the dialog.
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

public class ParamSelectDialog extends Dialog {
    private Context context;
    private ListView lst_params;
    private TextView tv_title;
    private ParamSelectListAdapter adapter;
    public ParamSelectDialog(Context context, int theme) {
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
     * Highlights index through the adapter and scrolls the list until that row is in view. The
     * index is not checked against the list length.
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
        this.setContentView(R.layout.layout_paramselectdialog);
        lst_params = findViewById(R.id.lst_params);
        tv_title = findViewById(R.id.tv_title);
        adapter = new ParamSelectListAdapter(this.context,null);
        lst_params.setAdapter(adapter);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);


        // position is the row index, which equals the index in the JSONArray passed to
        // setLstParams. Taps made before a callback is set do nothing.
        lst_params.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(callback!=null) {
                    callback.respSelectedIndex(position);
                }
            }
        });
    }
    public interface ParamSelectCallback {
        void respSelectedIndex(int index);
    }
    private ParamSelectCallback callback;

    public void setParamSelectCallback(ParamSelectCallback callback) {
        this.callback = callback;
    }
}
