/*
 * Binds the flattened setting entries to list rows, each showing an entry's name and its current
 * value as read from the device when the row is bound. Entries are JSON objects with "name",
 * "type", "tag" and "values", and the tag and type decide how the value text is built. Because
 * values are read during binding, a call to notifyDataSetChanged is enough to show fresh device
 * state.
 */
package com.raldadex.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dv2.R;
import com.dv2.util.GlobalParams;
import com.lanterel.api.W18DVToolApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X1SettingListAdapter extends BaseAdapter {

    private final String TAG = X1SettingListAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;

    /**
     * When null or empty the list shows no rows and getItem returns null.
     */
    private JSONArray lstParams = null;

    /**
     * Replaces the entries and rebinds the list at once.
     */
    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    public X1SettingListAdapter(Context context, JSONArray lstParams) {
        this.context = context;
        this.lstParams = lstParams;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        int size = 0;
        if (lstParams != null && lstParams.length() > 0) {
            size = lstParams.length();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        Object lst = null;
        if (lstParams != null && lstParams.length() > 0) {
            try {
                lst = lstParams.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used by the activity, which looks entries up by position, so every row
        // returns 0.
        return 0;
    }

    /**
     * Scratch fields overwritten on each getView call; they hold only the last bound row's values
     * and are not valid between calls.
     */
    private JSONObject mTmpObj;
    private String mTmpName;
    private int mTmpType;
    private JSONArray mTmparyValues;
    private String mTmpValuesIndexStr;
    private int mTmpValuesIndex;
    private String mTmpTag;
    private long mSizeLeft;
    private long mSizeTotal;

    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder = null;
        // A new row gets its views looked up once and stored as the tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_x1_settinglist_item, null);
            childHolder = new ChildViewHolder();

            childHolder.item_txt = convertView.findViewById(R.id.item_txt);
            childHolder.item_param = convertView.findViewById(R.id.item_param);
            childHolder.item_divider = convertView.findViewById(R.id.item_divider);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        if (lstParams != null && lstParams.length() > 0) {
            try {

                mTmpObj = lstParams.getJSONObject(position);
                mTmpName = mTmpObj.getString("name");
                mTmpType = mTmpObj.getInt("type");
                mTmpTag = mTmpObj.getString("tag");
                mTmparyValues = mTmpObj.getJSONArray("values");

                childHolder.item_txt.setText(mTmpName);
                // The color is reset on every bind because a recycled row may have been grayed out
                // for an unsupported setting.
                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.black));

                // Card rows show space left over total space instead of a setting value.
                if (mTmpTag.equals("tfcard_info")||mTmpTag.equals("ml_device_deviceinfo_sd")) {
                    mSizeLeft = W18DVToolApi.getDVCtrl().getTFCardSizeLeft();
                    mSizeTotal = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
                    // A total of zero or less, for example when no card is reported, shows "0G/0G"
                    // instead of formatting the sizes.
                    if (mSizeTotal <= 0) {
                        childHolder.item_param.setText("0G/0G");
                    } else {
                        childHolder.item_param.setText(GlobalParams.fileSizeLongToString(mSizeLeft)
                                + "/" + GlobalParams.fileSizeLongToString(mSizeTotal));
                    }

                } else {
                    // Type 2 entries carry no value to show.
                    if (mTmpType == 2) {
                        childHolder.item_param.setText("");
                    } else {
                        mTmpValuesIndex = W18DVToolApi.getDVCtrl().getSetValue(mTmpTag);
                        if (mTmpType == 1) {
                            // Only index 1 shows "On"; any other result, including a negative one,
                            // shows "Off".
                            if (mTmpValuesIndex == 1) {
                                childHolder.item_param.setText("On");
                            } else {
                                childHolder.item_param.setText("Off");
                            }
                        } else {
                            // Other types show the values entry at the device's index, so index 2
                            // shows values[2]; a negative index means unsupported, which grays the
                            // title and leaves the value blank.
                            if (mTmpValuesIndex >= 0) {
                                mTmpValuesIndexStr = mTmparyValues.getString(mTmpValuesIndex);
                                childHolder.item_param.setText(mTmpValuesIndexStr);
                            } else {
                                childHolder.item_txt.setTextColor(context.getResources().getColor(R.color.color_gray));
                                childHolder.item_param.setText("");
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    public static class ChildViewHolder {
        private TextView item_txt;//标题
        private TextView item_param;
        private View item_divider;
    }
}
