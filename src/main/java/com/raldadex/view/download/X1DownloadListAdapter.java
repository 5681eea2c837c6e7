/*
 * Backs the download list: each row comes from the JSONArray given to setLstParams and is keyed by
 * its "name", with size and thumbnail path looked up by that name in the map from setgListFileExt.
 * Row status comes from the success, fail and cancel name lists plus one active name, progress and
 * speed pushed in by the activity. Every setter calls notifyDataSetChanged so the list redraws.
 */
package com.raldadex.view.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dv2.R;
import com.dv2.util.GlobalParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X1DownloadListAdapter extends BaseAdapter implements
        View.OnClickListener {
    private final String TAG = "X1DownloadListAdapter";

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holder of the row being bound; reassigned on each getView call.
     */
    private ChildViewHolder childHolder;

    /**
     * imageLoader 网络和本地图片加载类
     */
    private ImageLoader imageLoader;
    /**
     * One placeholder for loading, empty uri and failure, with corner radius 0 and memory and disk
     * caching.
     */
    private DisplayImageOptions options;
    private JSONArray lstParams;
    private Map<String, JSONObject> gListFileExt;

    /**
     * Lists hold names, not positions, so every row sharing a name shows the same status.
     */
    private List<String> lstSucc;
    private List<String> lstFail;
    private List<String> lstCancel;


    /**
     * State of the single active row as set by the activity; downloadedSpeed is the raw value from
     * the speed callback.
     */
    private String downloadedName;
    private float downloadedProgress;
    private float downloadedSpeed;

    public void setgListFileExt(Map<String, JSONObject> gListFileExt) {
        this.gListFileExt = gListFileExt;
        notifyDataSetChanged();
    }

    /**
     * 添加到成功列表
     */
    public void addListSucc(String name) {
        lstSucc.add(name);
        notifyDataSetChanged();
    }

    /**
     * 添加到失败列表
     */
    public void addListFail(String name) {
        lstFail.add(name);
        notifyDataSetChanged();
    }


    /**
     * @param lstParams the lstParams to set
     */
    public void setLstParams(JSONArray lstParams) {
        this.lstParams = lstParams;
        notifyDataSetChanged();
    }

    public X1DownloadListAdapter(Context context, JSONArray lstParams) {
        super();
        this.context = context;
        // Kept as given; getCount, getItem and getView treat null as an empty list.
        this.lstParams = lstParams;

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.x1_file_default_img)
                .showImageForEmptyUri(R.drawable.x1_file_default_img)
                .showImageOnFail(R.drawable.x1_file_default_img)

                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        lstSucc = new ArrayList<>();
        lstFail = new ArrayList<>();
        lstCancel = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return lstParams == null ? 0 : lstParams.length();
    }

    @Override
    public Object getItem(int position) {
        if (lstParams == null) {
            return null;
        }
        try {
            // JSONArray.get throws for an index outside the array, which is logged and turned into
            // null.
            return lstParams.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setDownloadedName(String downloadedName) {
        this.downloadedName = downloadedName;
        notifyDataSetChanged();
    }

    public void setDownloadedProgress(float downloadedProgress) {
        this.downloadedProgress = downloadedProgress;
        notifyDataSetChanged();
    }

    public void setDownloadedSpeed(float downloadedSpeed) {
        this.downloadedSpeed = downloadedSpeed;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        childHolder = null;
        // New rows inflate the layout and cache their child views in a holder stored as the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.layout_x1_downloadlist_item, null);
            childHolder = new ChildViewHolder();
            childHolder.item_file_name = (TextView) convertView
                    .findViewById(R.id.item_file_name);
            childHolder.item_file_size = (TextView) convertView
                    .findViewById(R.id.item_file_size);
            childHolder.item_status = (TextView) convertView
                    .findViewById(R.id.item_status);
            childHolder.item_progress = (ProgressBar) convertView
                    .findViewById(R.id.item_progress);
            childHolder.item_img = (ImageView) convertView
                    .findViewById(R.id.item_img);
            childHolder.item_videotag = (ImageView) convertView
                    .findViewById(R.id.item_videotag);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // With no rows the view is returned without binding.
        if (lstParams == null || lstParams.length() <= 0) {
            return convertView;
        }
        try {
            gTmpObj = lstParams.getJSONObject(position);
            gTmName = gTmpObj.getString("name");

            childHolder.item_file_name.setText(gTmName);

            // The name map must be set before rows are drawn; a name with no entry shows no size
            // and the placeholder image.
            gTmpObjExt = gListFileExt.get(gTmName);
            // Reset first because a recycled view keeps its last visibility; names containing MP4
            // in any case show the video tag.
            childHolder.item_videotag.setVisibility(View.GONE);
            if (gTmName.toUpperCase().contains("MP4")) {
                childHolder.item_videotag.setVisibility(View.VISIBLE);
            }
            if (gTmpObjExt != null) {
                gTmSize = gTmpObjExt.getLong("size");
                childHolder.item_file_size.setText(GlobalParams
                        .fileSizeLongToString(gTmSize));
                // 设置缩略图
                gTmpThumbUrl = gTmpObjExt.getString("thumburl");
                imageLoader.displayImage("file:///" + gTmpThumbUrl,
                        childHolder.item_img, options);
            } else {
                childHolder.item_file_size.setText("");
                // A null uri shows the empty-uri placeholder and replaces any image left on a
                // recycled view.
                imageLoader.displayImage(null, childHolder.item_img, options);
            }

            // Precedence is success, then fail, then cancel, then active, else waiting; a name in
            // two lists shows the first that matches.
            if (lstSucc.contains(gTmName)) {
                childHolder.item_progress.setProgress(100);
                childHolder.item_status.setText(context.getResources().getString(R.string.download_success));
                return convertView;
            } else if (lstFail.contains(gTmName)) {
                childHolder.item_progress.setProgress(0);
                childHolder.item_status.setText(context.getResources().getString(R.string.download_fail));
                return convertView;
            } else if (lstCancel.contains(gTmName)) {
                childHolder.item_progress.setProgress(0);
                childHolder.item_status.setText(context.getResources().getString(R.string.download_cancel));
                return convertView;
            }
            if (downloadedName == null || !downloadedName.equals(gTmName)) {
                childHolder.item_progress.setProgress(0);
                childHolder.item_status.setText(context.getResources().getString(R.string.download_waiting));
                return convertView;
            }
            // Progress is a fraction: 0.42 shows 42.
            childHolder.item_progress.setProgress((int) (downloadedProgress * 100));
            // The factors of 100 cancel, so this divides by 1048576: 1572864 gives 1.5, and
            // rounding keeps two decimals, shown as "1.5M/s".
            gTmpresult = (float) (downloadedSpeed * 100f / (1024.0 * 1024.0 * 100));
            gTmpsizeStr = Math.round(gTmpresult * 100) / 100f + "";
            childHolder.item_status.setText(gTmpsizeStr + "M/s");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Scratch values for the row being bound, overwritten on each getView call.
     */
    private JSONObject gTmpObj;
    private JSONObject gTmpObjExt;
    private String gTmName;
    private long gTmSize;
    private String gTmpThumbUrl;
    private float gTmpresult;
    private String gTmpsizeStr;

    public static class ChildViewHolder {
        private ImageView item_videotag;
        private ImageView item_img;
        private TextView item_file_name;
        private TextView item_file_size;
        private TextView item_status;
        private ProgressBar item_progress;
    }


    /**
     * 获取 下载 cancel 队列
     */
    public List<String> getLstCancel() {
        // Returns the live list, so the activity checks the same names the rows are drawn from.
        return lstCancel;
    }


    @Override
    public void onClick(View v) {
    }
}
