/*
 * Places a GLSurfaceView, sized to a chosen aspect ratio, inside a RelativeLayout and renders it
 * continuously through the inner FrameRenderer. UI-side calls (startCapture, stopCapture,
 * requestShotcut) only set volatile flags on the renderer, and the GL thread reads those flags on
 * every frame in onDrawFrame. While frames are not blank, the renderer calls into v. A pending
 * shot request is served on the GL thread by saveShotcut, which reads the frame, writes a small
 * PNG under saveDir and broadcasts its path as JSON through the DeviceManager.
 */
package app.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.control.AppLog;
import app.control.DeviceManager;

import com.lanterel.api.W18Global;
import com.lanterel.api.v;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewHelper {
    private GLSurfaceView glView;
    private Context context;
    private RelativeLayout parentLayout;
    private int parentWidth;
    private int parentHeight;
    /**
     * The default ratio is 16:9. The view height is parentWidth * ratioHeight / ratioWidth, so
     * ratioWidth must not be zero.
     */
    private int ratioWidth = 16;
    private int ratioHeight = 9;
    private final String subDirName = "shotcut";
    private FrameRenderer renderer;
    private DeviceManager sender;
    private String saveDir;
    /**
     * Only setCapturing and stopCapture write this flag. startCapture leaves it unchanged, so
     * isCapturing reports what the caller last set.
     */
    private boolean capturing = false;
    /**
     * Thumbnail size in pixels. It also appears in the saved file name, as in <millis>_160x90.png.
     */
    private int thumbWidth = 160;
    private int thumbHeight = 90;
    /**
     * Clear color for blank frames. It is written on the caller's thread and read on the GL thread
     * without a lock.
     */
    private float clearRed = 0.0f;
    private float clearGreen = 0.0f;
    private float clearBlue = 0.0f;
    private float clearAlpha = 1.0f;

    public VideoViewHelper(Context context, DeviceManager sender, String saveDir, RelativeLayout parentLayout, int parentWidth, int parentHeight) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.sender = sender;
        // Screenshots go into a "shotcut" subfolder of the given directory, which is created here
        // if absent.
        this.saveDir = saveDir + File.separator + subDirName;
        File dir = new File(this.saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        setupView();
    }

    public VideoViewHelper(Context context, DeviceManager sender, String saveDir, RelativeLayout parentLayout, int parentWidth, int parentHeight, int ratioWidth, int ratioHeight) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.sender = sender;
        this.saveDir = saveDir + File.separator + subDirName ;
        File dir = new File(this.saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        setupView();
    }

    private void setupView(){
        glView = new GLSurfaceView(context);
        parentLayout.addView(glView);

        int renderViewWidth = parentWidth;
        // The width fills the parent and the height follows the ratio with integer division: 1080
        // wide at 16:9 gives 1080*9/16 = 607. parentHeight is only logged, so the view can end up
        // taller than the parent.
        int renderViewHeight = renderViewWidth * ratioHeight / ratioWidth;
        AppLog.log("XFVideoViewHelper", "parentViewWidth:" + parentWidth + " parentViewHeight:" + parentHeight);
        AppLog.log("XFVideoViewHelper", "renderViewWidth:" + renderViewWidth + " renderViewHeight:" + renderViewHeight);
        // The cast holds because addView into a RelativeLayout gives the child
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) glView.getLayoutParams();
        layoutParams.width = renderViewWidth;
        layoutParams.height = renderViewHeight;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        glView.setLayoutParams(layoutParams);
        glView.setZOrderOnTop(false);

        glView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                AppLog.log("XFVideoViewHelper", "Video display surface created");
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                AppLog.log("XFVideoViewHelper", " Video display surface is being changed. width " + width + "height " + height);
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                AppLog.log("XFVideoViewHelper", "Video display surface destroyed");
            }
        });

        // The renderer must be set before the render mode. Continuous mode runs onDrawFrame every
        // frame, so flag changes are picked up without requestRender.
        renderer = new FrameRenderer();
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * The shot is taken on a later frame, and only while recording and not blank. Until then the
     * request stays pending.
     */
    public void requestShotcut() {
        renderer.requestShot(true);
    }

    /**
     * Only the height is recomputed from the current parent width. The new surface size then
     * reaches the renderer through onSurfaceChanged.
     */
    public void setAspectRatio(int ratioWidth, int ratioHeight) {
        if (glView == null) {
            return;
        }
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;

        ViewGroup.LayoutParams layoutParams = glView.getLayoutParams();
        layoutParams.width = parentWidth;
        layoutParams.height = parentWidth * this.ratioHeight / this.ratioWidth;
        glView.setLayoutParams(layoutParams);
    }

    /**
     * Replaces any file at bitPath. If the stream cannot be opened, nothing is written. A failed
     * flush still lets close run.
     */
    private void saveBitmap(Bitmap bitmap, String bitPath, boolean png) {
        File fileImage = new File(bitPath);
        File folder = fileImage.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (fileImage.exists()) {
            fileImage.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Nothing is written when the file cannot be opened.
            return;
        }
        bitmap.compress(png?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the GL thread from onDrawFrame, so the current frame can still be read from the
     * framebuffer.
     */
    private void saveShotcut(GL10 gl) {
        AppLog.log("XFVideoViewHelper", "saveShotcut");
        int h =  renderer.getViewHeight();
        int w =  renderer.getViewWidth();
        int x = 0, y = 0;
        AppLog.log("XFVideoViewHelper", "x = " + x + ";y = " + y +";h = " + h + "; w = " + w);
        int b[] = new int[w * h];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        // OpenGL reads from a bottom-left origin, so row 0 of b is the bottom row of the image.
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        // swap red and blue channels and flip rows vertically
        for (int i = 0, k = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Bits 16-23 and 0-7 trade places while bits 24-31 and 8-15 stay put. For example,
                // 0xFF0000FF becomes 0xFFFF0000.
                int pix = b[i * w + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // Row i is written to row h-1-i, since k always equals i. This turns the bottom-up
                // read into the top-down order that Bitmap.createBitmap expects.
                bt[(h - k - 1) * w + j] = pix1;
            }
            k++;
        }

        Bitmap modBitmap = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        // Scales and center-crops the frame to thumbWidth x thumbHeight. OPTIONS_RECYCLE_INPUT
        // recycles modBitmap, so it must not be used after this call.
        Bitmap extractBitmap = ThumbnailUtils.extractThumbnail(modBitmap, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        String subPath = File.separator + System.currentTimeMillis() + "_" + thumbWidth + "x" + thumbHeight + ".png";
        String shotcutPath = saveDir + subPath;
        saveBitmap(extractBitmap, shotcutPath, true);
        JSONObject jResponse = new JSONObject();

        try {
            jResponse.put("type", W18Global.W18_TYPE_SHOTCUT);
            jResponse.put("shotcut_path", shotcutPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is broadcast even if a put failed, carrying whichever fields were set.
        sender.broadcastJsonObject(jResponse);
    }

    /**
     * Runs on the GL thread. The volatile flags make UI-thread setters visible to the next frame.
     */
    private class FrameRenderer implements GLSurfaceView.Renderer {
        private int viewWidth;
        private int viewHeight;
        private volatile boolean recording = false;
        /**
         * Frames start blank, so nothing calls into v until startCapture. recording gates the
         * per-frame call, and recording together with shotRequested gates the screenshot.
         */
        private volatile boolean blankFrame = true;
        private volatile boolean resizePending = false;
        private volatile boolean shotRequested = false;

        public FrameRenderer() {
            AppLog.log("XFVideoViewHelper","Renderer Create");
        }

        public int getViewHeight() {
            return viewHeight;
        }

        public void setBlank(boolean blankFrame) {
            this.blankFrame = blankFrame;
        }

        public int getViewWidth() {
            return viewWidth;
        }

        public void setResizePending(boolean resizePending) {
            this.resizePending = resizePending;
        }

        public void requestShot(boolean shotRequested) {
            this.shotRequested = shotRequested;
        }

        public void setRecording(boolean recording) {
            this.recording = recording;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            AppLog.log("XFVideoViewHelper", "onSurfaceCreated");
            // This gray stays the clear color until the first blank frame replaces it with the
            // values from setClearColor.
            gl.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            AppLog.log("XFVideoViewHelper", "onSurfaceChanged width " + width + "height " + height);
            viewWidth = width;
            viewHeight = height;
            // Marks the new size to be passed on at the next non-blank frame.
            setResizePending(true);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The setters do not take this lock, so a flag may change between the checks below.
            synchronized (this) {
                if(blankFrame){
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                    // The color is set after the clear, so a new value from setClearColor shows
                    // from the following frame onward.
                    gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
                } else {
                    // The flag is cleared before the call, so each size change is passed once.
                    // While frames are blank, the change waits until capture resumes.
                    if(resizePending){
                        resizePending = false;
                        v.svi(viewWidth, viewHeight);
                    }

                    if(recording){
                        v.svr();
                    }

                    // The flag is cleared first, so an exception in saveShotcut does not make
                    // every later frame retry the save.
                    if(recording && shotRequested){
                        shotRequested = false;
                        saveShotcut(gl);
                    }
                }
            }
        }
    }

    public void onPause() {

    }

    /**
     * Sets resizePending so the current size is passed again when drawing resumes after a blank
     * period.
     */
    public void startCapture() {
        renderer.setResizePending(true);
        renderer.setRecording(true);
        renderer.setBlank(false);
    }

    /**
     * Returns to blank frames. A pending shot request survives and is served once capture starts
     * again.
     */
    public void stopCapture() {
        renderer.setRecording(false);
        renderer.setBlank(true);
        capturing = false;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public void setThumbSize(int width, int height) {
        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    /**
     * Always returns 0. The new color takes effect at the next blank frame.
     */
    public int setClearColor(float red, float green, float blue, float alpha) {
        clearRed = red;
        clearGreen = green;
        clearBlue = blue;
        clearAlpha = alpha;
        return 0;
    }
}
