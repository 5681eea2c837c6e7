/*
 * Backs a grid of media files described by a JSON array whose objects carry "name", "type", "url"
 * and optional thumbnail keys. Per-file extra info (a local thumbnail path and a size) arrives
 * later through addFileExt, keyed by file name. Until it arrives, getView asks
 * W18DVToolApi.getFileExtInfos for it and shows a default image. Selection holds the same
 * JSONObject instances as the file array, and a file can only be selected once its extra info
 * exists. A worker thread scans the local directory into a size-to-name map, then posts to a
 * Handler that redraws the grid so cells can show a downloaded tag.
 */
package com.raldadex.view.file;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.GlobalParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanterel.api.W18DVToolApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X1FileGridViewAdapter extends BaseAdapter {

    private final String TAG = "X1FileGridViewAdapter";
    private LayoutInflater inflater;
    private ChildViewHolder childHolder;
    private JSONArray gListFile;
    /**
     * Each value is read for "thumburl" in getView and for "size" in getView and getSelectedSize.
     */
    private Map<String, JSONObject> gListFileExt; //key=file name
    /**
     * Entries are the very objects taken from gListFile, which lets addFileSelected(int) remove
     * one by reference.
     */
    private List<JSONObject> gListFileSelected;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Context context;

    /**
     * Maps a local file length, written as a decimal string, to that file's name. Null until the
     * first scan finishes, then swapped whole by the scan thread.
     */
    private Map<String, String> mapLocalFileSizeStr2Name = null;
    private String gFileDirPath;

    private boolean isEdit = false;

    public ArrayList<String> aryDownloadErrNames;
    public ArrayList<String> aryDownloadedNames;

    /**
     * Scratch values that getView overwrites for each cell it binds, so they only describe the
     * last position drawn.
     */
    JSONObject gTmpObj;
    JSONObject gTmpObjExt;
    String gTmpType;
    String gTmpUrl;
    String gTmpThumbUrl;
    String gTmpLocalUrl;
    String gTmpName;
    String gTmpSizeStr;
    int gTmpSize;
    String gTmpVideoThumbUrl;
    String gTmpSecVideoUrl;
    File gTmpFileLocal;

    /**
     * The redraw shows or hides the selection markers on every visible cell.
     */
    public void setEdit(boolean edit) {
        this.isEdit = edit;
        this.notifyDataSetChanged();
    }

    /**
     * A null array becomes an empty one so that getCount and getView see zero items; the current
     * selection is kept.
     */
    public void setgListFile(JSONArray gListFile) {
        this.gListFile = gListFile;
        if (this.gListFile == null)
            this.gListFile = new JSONArray();

        if (gListFileSelected == null) {
            gListFileSelected = new ArrayList<JSONObject>();
        }
    }

    public void clearExtInfo() {
        if (gListFileExt != null && gListFileExt.size() > 0) {
            gListFileExt.clear();
            this.notifyDataSetChanged();
        }
    }

    public void cleargSelectedInfo() {
        if (gListFileSelected != null && gListFileSelected.size() > 0) {
            gListFileSelected.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the file at this position: it is removed if a selected entry has the same name,
     * otherwise added only when its extra info has arrived. For example, an unselected "A.mp4"
     * with no extra info is not added, and the count is unchanged. Returns the new selection size.
     */
    public int addFileSelected(int position) {
        try {
            JSONObject gTmpObj = (JSONObject) this.gListFile.get(position);

            String tmpName = gTmpObj.getString("name");
            if (isIngListFileSelected(tmpName)) {
                gListFileSelected.remove(gTmpObj);
            } else {
                if (gListFileExt != null && gListFileExt.get(tmpName) != null)
                    gListFileSelected.add(gTmpObj);
            }
            this.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gListFileSelected.size();
    }

    /**
     * Rebuilds the selection from scratch and skips files without extra info, so the result can be
     * smaller than getCount. A JSONException stops the loop and keeps what was added so far.
     */
    public int selectAll() {

        if (gListFile == null || gListFile.length() <= 0){
            return 0;
        }
        gListFileSelected.clear();
        try {
            for (int i = 0; i < this.gListFile.length(); i++) {
                JSONObject tmpObj = this.gListFile.getJSONObject(i);
                String tmpName = tmpObj.getString("name");
                if(gListFileExt != null && gListFileExt.get(tmpName) != null){
                    gListFileSelected.add(tmpObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

       this.notifyDataSetChanged();
       return gListFileSelected.size();
    }

    public int selectNone() {
        gListFileSelected.clear();
        this.notifyDataSetChanged();
        return 0;
    }

    public int getSelectedCnt() {
        if(gListFileSelected == null || gListFileSelected.size() <= 0){
            return 0;
        }
        return gListFileSelected.size();
    }

    /**
     * Adds up the extra-info "size" of each selected file, and selected files without extra info
     * add nothing. With onlyMissing, files already present in gFileDirPath under the same name are
     * skipped. For example, with 100 and 250 bytes selected and the second already on disk, the
     * result is 100, or 350 without onlyMissing.
     */
    public long getSelectedSize( boolean onlyMissing) {
        if (gListFileSelected == null || gListFileSelected.size() <= 0) {
            return 0;
        }
        long total = 0L;
        try {
            for (int i = 0; i < gListFileSelected.size(); i++) {
                String tmpstr = gListFileSelected.get(i).getString("name");
                JSONObject ext = gListFileExt.get(tmpstr);
                if (ext != null) {
                    if (onlyMissing) {
                        String fullPath = gFileDirPath + File.separator + tmpstr;
                        File file = new File(fullPath);
                        if (file.exists()) {
                            continue;
                        }
                    }
                    total += ext.getInt("size");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Matches on the "name" string rather than object identity.
     */
    public boolean isIngListFileSelected(String findTmpStr) {
        if(gListFileSelected != null && gListFileSelected.size() > 0){

            try {
                for(int i=0; i<gListFileSelected.size(); i++){
                    String tmpstr = gListFileSelected.get(i).getString("name");
                    if(tmpstr.equals(findTmpStr)){
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the first selected object with this name, or null when none matches or the selection
     * is empty.
     */
    private JSONObject getFileSelected(String findTmpStr) {
        if(gListFileSelected != null && gListFileSelected.size() > 0){

            try {
                for(int i=0; i<gListFileSelected.size(); i++){
                    JSONObject tmpobj = gListFileSelected.get(i);
                    String tmpstr = tmpobj.getString("name");
                    if(tmpstr.equals(findTmpStr)){
                        return tmpobj;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Appends the first file in gListFile with this name and returns the new count, or -1 when
     * none matches. It does not check whether that file is already selected.
     */
    private int addFileSelected(String findTmpStr) {
        if (gListFile != null && gListFile.length() > 0) {
            try {
                for (int i = 0; i < this.gListFile.length(); i++) {
                    JSONObject tmpObj = (JSONObject) this.gListFile.get(i);
                    String name = tmpObj.getString("name");
                    if (name.equals(findTmpStr)) {
                        gListFileSelected.add(tmpObj);
                        return gListFileSelected.size();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Does not redraw, so new info appears at the next notifyDataSetChanged, such as the one
     * posted after a directory scan.
     */
    public void addFileExt(String key, JSONObject extInfo) {
        if (gListFileExt == null) {
            return;
        }
        if (gListFileExt.containsKey(key)) {
            gListFileExt.remove(key);
        }
        gListFileExt.put(key, extInfo);
    }

    /**
     * Counts only a "type" equal to "photo". Other types count neither here nor in the video
     * counter.
     */
    public int getCntFileSelectedPhoto() {
        int cnt = 0;
        if (gListFileSelected != null && gListFileSelected.size() > 0) {
            try {
                for (int i = 0; i < gListFileSelected.size(); i++) {
                    if (gListFileSelected.get(i).getString("type").equals("photo")) {
                        cnt++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cnt;
    }

    public int getCntFileSelectedVideo() {
        int cnt = 0;
        if (gListFileSelected != null && gListFileSelected.size() > 0) {
            try {
                for (int i = 0; i < gListFileSelected.size(); i++) {
                    if (gListFileSelected.get(i).getString("type").equals("video")) {
                        cnt++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cnt;
    }

    /**
     * Each new path starts a fresh background scan of that directory.
     */
    public void setFileDirPath(String dirPath) {
        this.gFileDirPath = dirPath;
        refreshMapLocalFileSize2Name();
    }

    public void refreshMapLocalFileSize2Name() {
        newthread_Refresh_mapLocalFileSizeStr2Name();
    }

    /**
     * A new thread runs on every call. The loop walks the listing from last to first, so when two
     * files share a length, the one listed earlier is the one kept. A missing or unreadable
     * directory gives a null listing and therefore an empty map.
     */
    private void newthread_Refresh_mapLocalFileSizeStr2Name() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> tmpMap = new HashMap<String, String>();
                File dirFile = new File(gFileDirPath);
                File[] files = dirFile.listFiles();
                if (files != null) {
                    for (int i = files.length - 1; i >= 0; i--) {
                        File f = files[i];
                        String name = f.getName();
                        String sizeStr = f.length() + "";
                        tmpMap.put(sizeStr, name);
                    }
                }

                // The map is fully built before it is published, so readers never see it half
                // filled.
                mapLocalFileSizeStr2Name = tmpMap;
                GLog.d(TAG, "mapLocalFileSizeStr2Name:" + mapLocalFileSizeStr2Name);
                // The redraw goes through the Handler so notifyDataSetChanged runs on the
                // adapter's looper thread rather than on this worker.
                gHandler.sendEmptyMessage(MSG_NOTIFYALL);
            }
        }).start();
    }

    final private int MSG_NOTIFYALL = 0xc001;
    /**
     * With no Looper given, this Handler binds to the looper of the thread that constructs the
     * adapter.
     */
    private Handler gHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_NOTIFYALL){
                X1FileGridViewAdapter.this.notifyDataSetChanged();
            }
        }
    };


    /**
     * The display options use the default drawable while loading, for an empty URI and on failure.
     * They cache in memory and on disk, and a RoundedBitmapDisplayer radius of 0 draws square
     * corners.
     */
    public X1FileGridViewAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.x1_file_default_img)
                .showImageForEmptyUri(R.drawable.x1_file_default_img)
                .showImageOnFail(R.drawable.x1_file_default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        // The selection list is created here too, so selection calls work before setgListFile.
        gListFileExt = new HashMap<String, JSONObject>();
        if (gListFileSelected == null) {
            gListFileSelected = new ArrayList<JSONObject>();
        }

    }

    @Override
    public int getCount() {
        if (gListFile == null) return 0;
        return gListFile.length();
    }

    @Override
    public Object getItem(int position) {
        if (gListFile == null || gListFile.length() <= 0) return null;
        try {
            return this.gListFile.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * Recycled views carry their holder in the tag, and new ones are inflated and tagged. Cell
     * sizes are reapplied on every bind from GlobalParams.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        childHolder = null;
        if (convertView != null) {
            childHolder = (ChildViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_x1_filegridview_item, null);

            childHolder = new ChildViewHolder();
            childHolder.item_bg = convertView.findViewById(R.id.item_bg);
            childHolder.item_content = convertView.findViewById(R.id.item_content);

            childHolder.item_img = convertView.findViewById(R.id.item_img);
            childHolder.item_selected = convertView.findViewById(R.id.item_selected);
            childHolder.item_videotag = convertView.findViewById(R.id.item_videotag);
            childHolder.item_localtag = convertView.findViewById(R.id.item_localtag);

            childHolder.item_file_name = convertView.findViewById(R.id.item_file_name);
            childHolder.item_file_size = convertView.findViewById(R.id.item_file_size);

            convertView.setTag(childHolder);
        }

        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
                GlobalParams.ALBUM_ITEM_WIDTH, GlobalParams.ALBUM_ITEM_WIDTH);
        childHolder.item_bg.setLayoutParams(bgParams);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) childHolder.item_content.getLayoutParams();
        contentParams.width = GlobalParams.ALBUM_ITEM_CONTENT_WIDTH;
        contentParams.height = GlobalParams.ALBUM_ITEM_CONTENT_WIDTH;
        childHolder.item_content.setLayoutParams(contentParams);

        if (gListFile != null && gListFile.length() > 0) {

            try {

                gTmpObj = (JSONObject) this.gListFile.get(position);
                gTmpType = (String) gTmpObj.get("type");
                gTmpUrl = (String) gTmpObj.getString("url");

                if (gTmpType.equals("video")) {
                    childHolder.item_videotag.setVisibility(View.VISIBLE);
                } else {
                    childHolder.item_videotag.setVisibility(View.GONE);
                }

                gTmpName = (String) gTmpObj.get("name");
                childHolder.item_file_name.setText(gTmpName);

                // Clears size and image first, because a recycled view still shows the previous
                // file's values.
                gTmpSize = 0;
                gTmpSizeStr = "";
                childHolder.item_file_size.setText(gTmpSizeStr);
                childHolder.item_file_size.setVisibility(View.GONE);

                childHolder.item_img.setImageResource(R.drawable.x1_file_default_img);
                // With extra info, the cell shows its thumbnail and size. Without it, the cell
                // requests the info and keeps the default image.
                if (gListFileExt.containsKey(gTmpName)) {
                    gTmpObjExt = gListFileExt.get(gTmpName);
                    gTmpThumbUrl = gTmpObjExt.getString("thumburl");
                    // A size of 0 or less leaves the text empty, though the view is still made
                    // visible.
                    gTmpSize = (int) gTmpObjExt.get("size");

                    if (gTmpSize > 0){
                        gTmpSizeStr = GlobalParams.fileSizeLongToString(gTmpSize);
                    }

                    childHolder.item_file_size.setText(gTmpSizeStr);
                    childHolder.item_file_size.setVisibility(View.VISIBLE);

                    // thumburl is treated as a local path and turned into a file URI for the image
                    // loader.
                    imageLoader.displayImage("file:///" + gTmpThumbUrl, childHolder.item_img, options);
                } else {
                    childHolder.item_img.setBackground(context.getResources().getDrawable(R.drawable.x1_file_default_img));

                    if (gTmpObj.has("url_thumb_pic")) {
                        gTmpVideoThumbUrl = gTmpObj.getString("url_thumb_pic");
                    } else {
                        gTmpVideoThumbUrl = "";
                    }
                    if (gTmpObj.has("url_sec_video")) {
                        gTmpSecVideoUrl = gTmpObj.getString("url_sec_video");
                    } else {
                        gTmpSecVideoUrl = "";
                    }

                    // The request is repeated every time a cell without extra info is bound, until
                    // addFileExt supplies the entry.
                    W18DVToolApi.getFileExtInfos(gTmpName, gTmpUrl, gTmpVideoThumbUrl, gTmpSecVideoUrl);
                }

                childHolder.item_content.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                // Outside edit mode the marker is hidden. In edit mode a selected file also gets
                // the main color behind its content.
                if (isEdit == false) {
                    childHolder.item_selected.setVisibility(View.GONE);
                } else {
                    childHolder.item_selected.setVisibility(View.VISIBLE);
                    childHolder.item_selected.setBackgroundResource(R.drawable.x1_file_file_item_not_selected);
                    if (gListFileSelected != null && isIngListFileSelected(gTmpName)) {
                        childHolder.item_content.setBackgroundColor(context.getResources().getColor(R.color.color_main));
                        childHolder.item_selected.setBackgroundResource(R.drawable.x1_file_file_item_selected);
                    }
                }

                // a local file of the same size whose name contains this base name counts as downloaded
                childHolder.item_localtag.setVisibility(View.GONE);
                // A url inside the download directory is a local file. Otherwise the size lookup
                // applies, and gTmpSize stays 0 when there is no extra info. For example,
                // "CLIP01.MP4" with size 1048576 and a map entry "1048576" to "CLIP01_1.MP4" gives
                // the base "CLIP01", which matches, so the tag shows.
                if (gTmpUrl.contains(gFileDirPath)) {
                    childHolder.item_localtag.setVisibility(View.VISIBLE);
                } else if (mapLocalFileSizeStr2Name != null) {
                    String tmpName2 = mapLocalFileSizeStr2Name.get(gTmpSize + "");
                    if (tmpName2 != null && !"".equals(tmpName2)) {
                        String baseName = gTmpName;
                        // Only the text after the last dot is dropped, so "a.b.mp4" becomes "a.b".
                        if (baseName.contains(".")) {
                            baseName = baseName.substring(0, baseName.lastIndexOf("."));
                        }
                        if (tmpName2.contains(baseName)) {
                            childHolder.item_localtag.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                GLog.d("~~~~");
            }

        }

        return convertView;
    }


    public JSONArray getgListFile() {
        return gListFile;
    }

    /**
     * Caches the cell's child views so findViewById runs only when a view is first inflated.
     */
    public static class ChildViewHolder {
        private RelativeLayout item_bg;
        private RelativeLayout item_content;
        private ImageView item_img, item_selected, item_videotag, item_localtag;
        private TextView item_file_name, item_file_size;
    }

    /**
     * Returns the adapter's own map, so changes made by callers show in the grid at its next
     * redraw.
     */
    public Map<String, JSONObject> getgListFileExt() {
        return gListFileExt;
    }

    /**
     * Returns the adapter's own list, so callers that change it change the selection directly.
     */
    public List<JSONObject> getgListFileSelected() {
        return gListFileSelected;
    }
}
