/*
 * Builds one zoomable page per entry of gListFile for a ViewPager. Photo entries load their url
 * straight into the page. Other entries show the thumbnail stored by addFileExt under their name,
 * or else a spinner and a request to W18DVToolApi.getFileExtInfos for a 640x360 thumbnail.
 * addFileExt notifies the pager, and because getItemPosition reports every page as changed, live
 * pages are rebuilt and pick up the new thumbnail. Taps on a page and presses of the play button
 * on a video thumbnail are passed to the ShowPhotoAdapterListener.
 */
package com.raldadex.view.file;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dv2.R;
import com.dv2.util.GLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanterel.api.W18DVToolApi;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X1ShowPhotoAdapter extends PagerAdapter {
    private String TAG = "X1ShowPhotoAdapter";
    private Activity mContext;
    private String gPathDirLocal = "";

    private ShowPhotoAdapterListener gShowPhotoAdapterListener = null;

    private JSONArray gListFile;
    /**
     * Thumbnail info received for videos, keyed by file name; a later entry for the same name
     * replaces the earlier one.
     */
    private Map<String, JSONObject> gListFileExt;

    /**
     * Stores the info and notifies the pager, which then rebuilds its pages through
     * getItemPosition.
     */
    public void addFileExt(String fileName, JSONObject fileExtInfos) {
        if (gListFileExt == null) {
            return;
        }
        if (gListFileExt.containsKey(fileName)) {
            gListFileExt.remove(fileName);
        }
        gListFileExt.put(fileName, fileExtInfos);
        notifyDataSetChanged();
    }

    private LayoutInflater inflater;

    public X1ShowPhotoAdapter(Activity context) {
        this.mContext = context;
        inflater = context.getLayoutInflater();
        gListFileExt = new HashMap<>();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // With no list yet, the pager has no pages.
        if (gListFile == null) {
            return 0;
        }
        return gListFile.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a view matches only its own
        // key.
        return view.equals(object);
    }


    /**
     * Scratch values for the entry being built. Each instantiateItem call overwrites them, and
     * none of the loading callbacks read them.
     */
    JSONObject gTmpObj;
    JSONObject gTmpObjExt;
    String gTmpType;
    String gTmpName;
    String gTmpUrl;
    String gTmpLocalUrl;
    File gTmpFileLocal;
    String gTmpThumbUrl;
    String gTmpVideoThumbUrl;
    String gTmpSecVideoUrl;

    private ImageLoader imageLoader;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        GLog.d(TAG, "instantiateItem - position:" + position);
        // Inflated without attaching, then added to the pager once at the end of this method.
        final View imageLayout = inflater.inflate(R.layout.layout_x1_photo_item, container, false);
        final PhotoView photoView = imageLayout.findViewById(R.id.image);
        final ProgressBar spinner = imageLayout.findViewById(R.id.loading);
        spinner.setTag(position);

        //如果是照片，图标不显示但是是gone状态
        final Button btn_icon = imageLayout.findViewById(R.id.video_tag);
        btn_icon.setTag(position);
        btn_icon.setVisibility(View.GONE);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                if (gShowPhotoAdapterListener != null) {
                    gShowPhotoAdapterListener.onTapScreen();
                }
            }
        });
        if (gListFile != null && gListFile.length() > 0) {
            try {
                gTmpObj = (JSONObject) gListFile.get(position);
                // Any type other than photo takes the video path.
                gTmpType = (String) gTmpObj.get("type");
                gTmpName = (String) gTmpObj.get("name");
                gTmpUrl = (String) gTmpObj.get("url");

                //btn_icon默认隐藏显示
                btn_icon.setVisibility(View.GONE);

                if (gTmpType.equals("photo")) {
                    gTmpThumbUrl = gTmpUrl;
                    if (!gTmpThumbUrl.contains("http") && !gTmpThumbUrl.contains("file://")) {
                        gTmpThumbUrl = "file://" + gTmpThumbUrl;
                    }
                } else {
                    //视频且列表没有，不重复发
                    if (gListFileExt != null && gListFileExt.containsKey(gTmpName)) {
                        gTmpObjExt = gListFileExt.get(gTmpName);
                        gTmpThumbUrl = "file://" + gTmpObjExt.getString("thumburl");
                    } else {
                        // Until info for this name arrives, the spinner shows and the thumbnail
                        // stays empty, so no image load starts, and the request is sent again each
                        // time the page is built. The optional keys url_thumb_pic and
                        // url_sec_video are sent as empty strings when absent.
                        spinner.setVisibility(View.VISIBLE);
                        gTmpThumbUrl = "";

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
                        W18DVToolApi.getFileExtInfos(640, 360, gTmpName, gTmpUrl, gTmpVideoThumbUrl, gTmpSecVideoUrl);
                    }

                }

                // The loader shows the spinner while loading and hides it when the load completes
                // or fails.
                if (!gTmpThumbUrl.equals("")) {
                    GLog.d(TAG, "position:" + position + " gTmpThumbUrl:" + gTmpThumbUrl);
                    imageLoader.displayImage(gTmpThumbUrl, photoView, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            GLog.d(TAG, "onLoadingStarted s:" + s);
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            String message = null;
                            FailReason.FailType type = failReason.getType();
                            // The message goes only to the log, and the user sees one generic
                            // toast. Any fail type not listed leaves it null.
                            switch (type) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;

                            }
                            GLog.d(TAG, "onLoadingFailed() MSG:" + message);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.load_err), Toast.LENGTH_SHORT).show();

                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            GLog.d(TAG, "onLoadingComplete() s:" + s);
                            spinner.setVisibility(View.GONE);
                            // The play button appears, and is wired, only when the loaded URI
                            // contains .MP4 once upper-cased.
                            if (s.toUpperCase().contains(".MP4")) {
                                btn_icon.setVisibility(View.VISIBLE);
                                btn_icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (gShowPhotoAdapterListener != null) {
                                            gShowPhotoAdapterListener.onClickVideoBtn();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ((ViewPager) container).addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as changed makes notifyDataSetChanged destroy and rebuild all live
        // pages, which is how new thumbnails reach pages already on screen.
        return POSITION_NONE;
    }

    public void setgListFile(JSONArray gListFile) {
        // Keeps the caller's array rather than a copy, so pages reflect its current content.
        this.gListFile = gListFile;
    }

    public void setgPathDirLocal(String gPathDirLocal) {
        this.gPathDirLocal = gPathDirLocal;
    }

    /**
     * Callbacks from pages to the host: a tap anywhere on a page, and a press of the play button
     * on a video thumbnail.
     */
    public interface ShowPhotoAdapterListener {
        public void onTapScreen();

        public void onClickVideoBtn();
    }

    public void setgShowPhotoAdapterListener(ShowPhotoAdapterListener gShowPhotoAdapterListener) {
        this.gShowPhotoAdapterListener = gShowPhotoAdapterListener;
    }
}
