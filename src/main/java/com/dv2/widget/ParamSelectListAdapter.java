/*
 * A list adapter that turns each entry of a JSONArray into one text row, white except for the
 * selected row, which takes the main color. Setting the array or the selected index calls
 * notifyDataSetChanged so the ListView redraws its rows. Rows are reused through a view holder
 * stored in each row's tag.
 */
package com.dv2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dv2.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ParamSelectListAdapter extends BaseAdapter {

    private final String TAG = "ParamSelectListAdapter";
    private Context context;
    private LayoutInflater inflater;
    private JSONArray lstParams;
    /**
     * Starts at 0, so the first row is highlighted until setIndexSelected is called.
     */
    private int indexSelected = 0;
    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
        notifyDataSetChanged();
    }

    public ParamSelectListAdapter(Context context, JSONArray lstParams) {
        this.context = context;
        this.lstParams = lstParams;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null array, which is what ParamSelectDialog passes at construction, gives an empty
        // list.
        if(lstParams == null) return 0;
        return lstParams.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private ChildViewHolder childHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row gets a fresh holder saved in its tag, while a recycled row returns the holder
        // it was created with, so the views are looked up only once per row.
        childHolder = null;


        if(convertView == null) {

            convertView = inflater.inflate(R.layout.layout_paramselect_item,null);
            childHolder = new ChildViewHolder();
            childHolder.item_txt = convertView.findViewById(R.id.item_txt);
            childHolder.item_divider = convertView.findViewById(R.id.item_divider);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        if(lstParams!=null && lstParams.length()>0) {
            String txt = "";
            try {
                txt = lstParams.getString(position);
                childHolder.item_txt.setText(txt);
                // White is set first and only then replaced for the selected row, so a recycled
                // row that was once selected does not keep the main color. If getString throws,
                // the exception is printed and the row keeps its old text and color.
                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.white));
                if(position == indexSelected) {
                    childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.color_main));
                }
                childHolder.item_divider.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        return convertView;
    }

    public static class ChildViewHolder {
        private TextView item_txt;
        private View item_divider;
    }
}
