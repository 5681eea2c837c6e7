/*
 * Makes a cached JPEG thumbnail for one image or MP4 file, local or over http, and measures the
 * file's size. The work runs in run, which first asks the tool manager for an existing record,
 * then checks its inputs and picks the video or image route. The helpers download, decode, grab
 * frames and save, and the outcome reaches the listener through the onReplace, onCancel or
 * onSuccess callbacks. toJson and toRecordString export the result, and the five-argument
 * constructor reads a record line back.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import com.lanterel.api.W18Global;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailTask implements Runnable {
	private String name = null;// 文件名
	private String url = null;// 下载地址
	/**
	 * Stays -1 until getFileSize runs; 0 after measuring means an http response carried no
	 * Content-Length.
	 */
	private long size = -1;// 文件大小
	private String cacheDir = null;// 缓存目录
	/**
	 * Empty until a bitmap is saved, then cacheDir/name+WxH; toJson and toRecordString report it
	 * as it stands at that moment.
	 */
	private String cachePath = "";// 生成的缩略图路径
	/**
	 * Width and height become part of both the temp and cache file names, so two sizes of the same
	 * file get separate files.
	 */
	private int width = 200;// 宽
	private int height = 200;// 高
	/**
	 * For a video, an image downloaded before any frame grab; for a picture, the address
	 * downloaded in place of url.
	 */
	private String thumbUrl = null;//视频截图
	/**
	 * A second video source for frame grabbing, tried only after the thumbUrl image fails.
	 */
	private String lowResUrl = null;//视频小分辨率url
	/**
	 * Only run uses it, for the cache lookup; the record constructor leaves it null.
	 */
	private ExtToolManager toolManager = null;
	private TaskListener listener = null;
	private boolean sizeOnly = false;

	/**
	 * Size stays -1 and the thumbnail is 200 by 200 unless setSize or setSizeOnly is called before
	 * run.
	 */
	public ThumbnailTask(ExtToolManager toolManager, String name, String url, String cacheDir, String thumbUrl, String lowResUrl) {
		this.toolManager = toolManager;
		this.name = name;
		this.url = url;
		this.cacheDir = cacheDir;
		this.thumbUrl = thumbUrl;
		this.lowResUrl = lowResUrl;
	}

	/**
	 * Builds a task back from one record line; the argument order matches toRecordString, so the
	 * two must change together. Parsing throws NumberFormatException on non-numeric fields; size
	 * is read as long, like the field.
	 */
	public ThumbnailTask(String name,String width,String height,String size,String cachePath){
		this.name = name;
		this.size = Long.parseLong(size);
		this.cachePath = cachePath;
		this.width = Integer.parseInt(width);
		this.height = Integer.parseInt(height);
	}
	
	@Override
	public void run() {
		// The lookup comes before any check or network use, so a recorded thumbnail is handed to
		// onReplace together with the record found.
		ThumbnailTask extInfo = toolManager.findCached(this);
			
			if (extInfo!=null) {
				Logger.log("XFExtRunnable", name+" extinfos exit in records");
				onReplace(this,extInfo);
				return;
			}
		
		
		// 判空
		if (name == null || "".equals(name)) {
			// The name is used in every temp and cache file name and in the video test, so an
			// empty one cancels.
			Logger.log("XFExtRunnable", "name is null");
			onCancel(this);
			return;
		}
		if (url == null || "".equals(url)) {
			Logger.log("XFExtRunnable", "url is null");
			onCancel(this);
			return;
		}

		if (cacheDir == null || "".equals(cacheDir)) {
			Logger.log("XFExtRunnable", "path_dir_cache is null");
			onCancel(this);
			return;
		}

		// The check is a case-insensitive substring match, so "clip.mp4" and "CLIP.MP4.bak" both
		// take the video route and every other name is handled as a picture.
		boolean isVideoFile = name.toUpperCase().contains(".MP4");
		
		if (sizeOnly) {
			//只需要文件的大小,不需要生成缩略图
			size = getFileSize();
			// cachePath is still empty here, so toJson reports an empty thumburl for a size-only
			// task.
			onSuccess(this);
			return;
		}
		
		if (isVideoFile) {//视频
			Logger.log("XFExtRunnable", "rptest --- get video size start:"+name);
			size = getFileSize();
			Logger.log("XFExtRunnable", "rptest --- get size end:"+name);
			// getFileSize returns -1 when the video cannot be reached, so an unreachable video is
			// cancelled before any frame grab. An unknown size (0) still tries the sources.
			if (size < 0) {
				Log.e("XFExtRunnable", "thumbtest - 直接失败size小于等于0"+name);
				Logger.log("XFExtRunnable", "size <= 0");
				onCancel(this);
				return;
			}
			// Sources are tried in order: thumbUrl image, then a lowResUrl frame, then a url
			// frame, and each flag stops the later ones once a thumbnail is saved.
			boolean getbythumb = false;
			boolean getbysecsmall = false;
			if ( (thumbUrl!=null && !"".equals(thumbUrl))||(lowResUrl!=null && !"".equals(lowResUrl))) {//如果存在第二小的分辨率或者thumb url 可以去缩略图 
				if (thumbUrl!=null && !"".equals(thumbUrl)) {
					Log.e("XFExtRunnable", "thumbtest - 从缩略图获取缩略图开始"+name+" thumbUrl:"+thumbUrl);
					// With cacheDir "/c", name "a.mp4" and 200x200, the temp file is
					// "/c/a.mp4_tmbtmp_200x200".
					String thumbtmp_path = cacheDir + File.separator + name+ "_tmbtmp_" + width + "x" + height;
					File thumbtmp_file = new File(thumbtmp_path);
					File thumbtmp_dir = thumbtmp_file.getParentFile();
					if (!thumbtmp_dir.exists()) {
						thumbtmp_dir.mkdirs();
					}
					// 下载文件
					InputStream in = null;
					HttpURLConnection hutc = null;
					FileOutputStream fos = null;
					try {
						// The stream opens in append mode, so the file is deleted and recreated
						// empty first; a leftover temp file would otherwise have the new bytes
						// added after its old ones.
						if(thumbtmp_file.exists()){
							thumbtmp_file.delete();
						}
						thumbtmp_file.createNewFile();
						Logger.log("XFExtRunnable", "rptest --- get video thumburl start:"+name);
						hutc = (HttpURLConnection) new URL(thumbUrl).openConnection();
						fos = new FileOutputStream(thumbtmp_path, true);
						// 设置连接参数
						String userAgent = "NetFox";
						hutc.setRequestProperty("User-Agent", userAgent);
						// A range starting at byte 0 asks for the whole resource.
						hutc.setRequestProperty("RANGE", "bytes=" + 0 + "-");
						// A timeout is an IOException, caught below, which leads on to the
						// lowResUrl source and does not cancel.
						hutc.setConnectTimeout(5 * 1000);
						hutc.setReadTimeout(5 * 1000);
						in = hutc.getInputStream();

						int length = 0;
						byte[] buffers = new byte[1024 * 4];
						Logger.log("XFExtRunnable", "rptest --- get video thumburl start:"+name+" 111111111");
						while ((length = in.read(buffers)) != -1) {
							fos.write(buffers, 0, length);
						}
						Logger.log("XFExtRunnable", "rptest --- get video thumburl start:"+name+" 2222222");
						// A null bitmap only logs, which leaves getbythumb false so the next
						// source is tried.
						Bitmap cutBitmap = decodeThumbBitmapForFile(thumbtmp_path, width, height);
						if (cutBitmap == null) {
							Logger.log("XFExtRunnable", "cutBitmap == null name:"+name);
							Log.e("XFExtRunnable", "thumbtest -  从缩略图失败-转换缩略图失败"+name);
						}else{
							// 保存图片
							cachePath = cacheDir + File.separator + name+ "+" + width + "x" + height;
							// A failed save cancels at once, with no fallback to other sources.
							if (!saveMyBitmap(cutBitmap, cachePath, false)) {
								onCancel(this);
								return;
							}
							// 删除临时文件
							thumbtmp_file.delete();
							cutBitmap.recycle();
							getbythumb = true;
							Logger.log("XFExtRunnable","rptest --- get video thumburl end:"+name);
							onSuccess(this);
							Log.e("XFExtRunnable", "thumbtest -  从缩略图成功"+name);
						}
						
					} catch (IOException e) {
						// A download or decode failure is only logged, and the lowResUrl and url
						// sources are still tried.
						e.printStackTrace();
						Log.e("XFExtRunnable", "thumbtest -  从缩略图失败-exception"+name);
					} finally {
						// Runs on success, failure and the early return after a failed save, so
						// the connection and both streams are always released.
						if (hutc!=null) {
							Log.e("XFExtRunnable", "run finally? --- "+name);
							hutc.disconnect();
						}
						if (in != null)
							try {
								in.close();
							} catch (IOException e) {
							}
						if (fos != null)
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
							}
					}
						
				}
				
				if (!getbythumb&&lowResUrl!=null && !"".equals(lowResUrl)) {
					Log.e("XFExtRunnable", "thumbtest -  从小分辨率视频获取开始."+name);
					// A null frame from lowResUrl only logs, and the full url is tried next.
					Bitmap bitmap = createVideoThumbnail(lowResUrl, width, height);
					if (bitmap == null) {
						Log.e("XFExtRunnable", "thumbtest -  从小分辨率失败--createvideothumbail nill!"+name);
						Logger.log("XFExtRunnable", "createVideoThumbnail by secvideourl cutBitmap == null");
					} else {
						cachePath = cacheDir + File.separator + name+ "+" + width + "x" + height;
						Logger.log("XFExtRunnable", "path_cache:"+cachePath);
						if (!saveMyBitmap(bitmap,cachePath, false)) {
							onCancel(this);
							return;
						}
						bitmap.recycle();
						getbysecsmall = true;
						Logger.log("XFExtRunnable", "success!");
						onSuccess(this);
						Logger.log("XFExtRunnable","rptest --- get video thumb by sec video end name:"+name);
						Log.e("XFExtRunnable", "thumbtest -  从小分辨率成功"+name);
					}
				}
				
				// The full url is the last resort, so only here does a failed frame grab cancel
				// the task.
				if (!getbythumb&&!getbysecsmall) {
					Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有！！！ "+name);
					Bitmap bitmap = createVideoThumbnail(url, width, height);
					if (bitmap == null) {
						Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有！！！ error cutbitmapnulll"+name);
						Logger.log("XFExtRunnable", "cutBitmap == null");
						onCancel(this);
						return;
					} else {
						cachePath = cacheDir + File.separator + name+ "+" + width + "x" + height;
						Logger.log("XFExtRunnable", "path_cache:"+cachePath);
						if (!saveMyBitmap(bitmap,cachePath, false)) {
							onCancel(this);
							return;
						}
						bitmap.recycle();
						Logger.log("XFExtRunnable", "success!");
						onSuccess(this);
						Logger.log("XFExtRunnable","rptest --- get video thumb end name:"+name);
						Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有 - 最后也成功了！！！"+name);
					}
				}
				
			}else{
				//真的没有还是得靠自己截图啊
				Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有！！！ "+name);
				// With neither thumbUrl nor lowResUrl, the full video is the only source.
				Bitmap bitmap = createVideoThumbnail(url, width, height);
				if (bitmap == null) {
					Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有！！！ error cutbitmapnulll"+name);
					Logger.log("XFExtRunnable", "cutBitmap == null");
					onCancel(this);
					return;
				} else {
					cachePath = cacheDir + File.separator + name+ "+" + width + "x" + height;
					Logger.log("XFExtRunnable", "path_cache:"+cachePath);
					if (!saveMyBitmap(bitmap,cachePath, false)) {
						onCancel(this);
						return;
					}
					bitmap.recycle();
					Logger.log("XFExtRunnable", "success!");
					onSuccess(this);
					Logger.log("XFExtRunnable","rptest --- get video thumb end name:"+name);
					Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有 - 最后也成功了！！！"+name);
				}
			}
			
			
		} else {
			// 图片
			if (!isVideoFile && url.contains("http")) {
				
				// 临时路径
				String tmp_path = cacheDir + File.separator + name
						+ "_tmbtmp_" + width + "x" + height;
				// Any url containing "http" anywhere is downloaded to a temp file named like the
				// video one, e.g. "/c/a.jpg_tmbtmp_200x200".
				File tmp_file = new File(tmp_path);
				File tmp_dir = tmp_file.getParentFile();
				if (!tmp_dir.exists()) {
					tmp_dir.mkdirs();
				}
				try {
					if (tmp_file.exists()) {
						tmp_file.delete();
					}
					tmp_file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					onCancel(this);
					return;
				}
				// 下载文件
				InputStream in1 = null;
				HttpURLConnection hutc = null;
				FileOutputStream fos = null;
				// The size is measured before the download, and a -1 here does not stop the
				// picture route.
				size = getFileSize();

				try {
					Logger.log("XFExtRunnable","rptest --- get picture thumb start:"+name);
					URL picturetUrl;
					// A null or empty thumbUrl selects url.
					if (thumbUrl == null || "".equals(thumbUrl)) {
						picturetUrl = new URL(url);
						Logger.log("XFExtRunnable","rptest --- get picture thumb start:"+name+" use url:"+url);
					}else{
						picturetUrl = new URL(thumbUrl);
						Logger.log("XFExtRunnable","rptest --- get picture thumb start:"+name+" use thumburl:"+thumbUrl);
					}
					
					hutc = (HttpURLConnection) picturetUrl.openConnection();
					// Append mode is harmless because the temp file was just recreated empty.
					fos = new FileOutputStream(tmp_path, true);
					// 设置连接参数
					String userAgent = "NetFox";
					hutc.setRequestProperty("User-Agent", userAgent);
					hutc.setRequestProperty("RANGE", "bytes=" + 0 + "-");
					hutc.setConnectTimeout(5 * 1000);
					hutc.setReadTimeout(5 * 1000);
					in1 = hutc.getInputStream();

					int length = 0;
					byte[] buffers = new byte[1024 * 4];
					while ((length = in1.read(buffers)) != -1) {
						fos.write(buffers, 0, length);
					}

					// Unlike the video route, a picture has one source, so a failed decode cancels
					// the task.
					Bitmap cutBitmap = decodeThumbBitmapForFile(
							tmp_path, width, height);
					if (cutBitmap == null) {
						Logger.log("XFExtRunnable", "cutBitmap == null");
						onCancel(this);
						return;
					}
					// 保存图片
					cachePath = cacheDir + File.separator + name + "+"
							+ width + "x" + height;
					if (!saveMyBitmap(cutBitmap, cachePath, false)) {
						onCancel(this);
						return;
					}
					// 删除临时文件
					tmp_file.delete();
					// The bitmap is recycled only after it has been written to disk.
					cutBitmap.recycle();
					Logger.log("XFExtRunnable","rptest --- get picture thumb end:"+name);

				} catch (MalformedURLException e2) {
					// Every failure in the picture download cancels the task, and the finally
					// block still disconnects and closes the streams.
					e2.printStackTrace();
					onCancel(this);
					return;
				} catch (SocketTimeoutException e3){
		        	// Timeouts are logged on their own before cancelling.
		        	Logger.log("XFExtRunnable","rptest --- time our exception:"+name);
		        	e3.printStackTrace();
		        	onCancel(this);
		        	return;
		        } catch (IOException e1) {
					e1.printStackTrace();
					onCancel(this);
					return;
				} finally {
					if (hutc!=null) {
						Log.e("XFExtRunnable", "run finally? --- "+name);
						hutc.disconnect();
					}
					if (in1 != null)
						try {
							in1.close();
						} catch (IOException e) {
						}
					if (fos != null)
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
						}
				}
			} else if (!isVideoFile && !url.contains("http")) {
				// A local picture is decoded straight from url with no temp file, and its size
				// comes from File.length.
				Logger.log("XFExtRunnable", "local jpg --- url:"+url);
				//本地的
				size = getFileSize();
				Bitmap cutBitmap = decodeThumbBitmapForFile(url, width, height);
				if (cutBitmap == null) {
					Logger.log("XFExtRunnable", "cutBitmap == null");
					onCancel(this);
					return;
				}
				// 保存图片
				cachePath = cacheDir + File.separator + name + "+"
						+ width + "x" + height;
				if (!saveMyBitmap(cutBitmap, cachePath, false)) {
					onCancel(this);
					return;
				}
				cutBitmap.recycle();
			}
			// Only reached after either picture branch succeeds, because every failure returns
			// earlier.
			onSuccess(this);
		}

	}

	@Override
	public String toString() {
		// thumbUrl, lowResUrl and sizeOnly are left out of the text.
		return "XFExtRunnable{" +
				"name='" + name + '\'' +
				", url='" + url + '\'' +
				", size=" + size +
				", path_dir_cache='" + cacheDir + '\'' +
				", path_cache='" + cachePath + '\'' +
				", width=" + width +
				", height=" + height +
				'}';
	}

	/**
	 * Sets the thumbnail dimensions, not a file size; it must come before run because run reads
	 * them into file names and decode targets.
	 */
	public void setSize(int _width, int _height) {
		width = _width;
		height = _height;

	}
	
	private long getFileSize() {
		HttpURLConnection hutc = null;
		long fileSize = -1;

		// Any url without "http" in it is treated as a local file path.
		if (!url.contains("http")) {
			File file = new File(url);
			fileSize = file.length();
		} else {
			try {
				// A separate connection to url is opened here, apart from any later thumbnail
				// download.
				hutc = (HttpURLConnection) new URL(url).openConnection();
				// getResponseCode throws when the file cannot be reached, which gives -1. The
				// length header is read as a long, so sizes above 2 GB are kept; without it the
				// size is 0, unknown. For a local path, File.length returns 0 when the file is
				// missing.
				hutc.getResponseCode();
				String length = hutc.getHeaderField("Content-Length");
				fileSize = length == null ? 0 : Long.parseLong(length.trim());
			} catch (MalformedURLException e1) {
				fileSize = -1;
				e1.printStackTrace();
			} catch (IOException | NumberFormatException e1) {
				fileSize = -1;
				e1.printStackTrace();
			} finally {
				if(hutc!=null){
					Log.e("XFExtRunnable", "run finally file size? --- "+name);
					hutc.disconnect();
				}
			}
		}
		
		Logger.log("XFExtRunnable", "name: "+name +" size:"+fileSize);
		
		return fileSize;
	}
	
	/**
	 * 将本地的文件处理，剪切成正确的尺寸
	 * 
	 * @param path
	 * @param thumbWidth
	 *            期望的宽
	 * @param thumbHeight
	 *            期望的高
	 */
	private Bitmap decodeThumbBitmapForFile(String path, int thumbWidth,
			int thumbHeight) {
		// The first pass reads only the dimensions without decoding the pixels, so the sample size
		// can be chosen before the full decode.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		opts.inJustDecodeBounds = false;
		int actualWidth = opts.outWidth;
		int actualHeight = opts.outHeight;
		// The scale we're looking for
		int desiredScale = Math.min(actualWidth / thumbWidth, actualHeight
				/ thumbHeight);
		// A source smaller than the target gives 0 from integer division, so the scale is raised
		// to 1 and the image is decoded at full size.
		if (desiredScale <= 0) {
			desiredScale = 1;
		}
		
		opts.inSampleSize = desiredScale;

		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

		// Crop to the exact size
		Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(bitmap,
				thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return extractedBitmap;
	}

	/**
	 * 创建指定大小的视频缩略图
	 * 
	 * @param vidioPath
	 *            视频的路径
	 * @param width
	 *            指定输出视频缩略图的宽度
	 * @param height
	 *            指定输出视频缩略图的高度度
	 * @return 指定大小的视频缩略图
	 */
	private Bitmap createVideoThumbnail(String vidioPath, int width,
			int height) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			if (vidioPath.contains("http")) {
				// Remote sources use the overload that takes request headers, with none given;
				// local ones use the absolute file path.
				retriever.setDataSource(vidioPath, new HashMap<String, String>());
			} else {
				retriever.setDataSource(new File(vidioPath).getAbsolutePath());
			}
			// No time is given, so the retriever chooses the frame.
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
		} finally {
			try {
				// Release is in its own try, so a failure there cannot escape; a RuntimeException
				// from the data source or frame grab leaves bitmap null.
				retriever.release();
			} catch (Exception ex) {
			}
		}
		// Like the picture route, the full frame is centre-cropped to the exact size and then
		// recycled.
		if (bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
	
	/**
	 * Any existing file at the path is replaced, and the output is always written at quality 100.
	 * Returns false, writing nothing, when the file cannot be opened.
	 */
	private boolean saveMyBitmap(Bitmap mBitmap, String path, boolean isPng) {
		
		File f = new File(path);
		// 创建此抽象路径名表示的目录
		File dir = f.getParentFile();
		// Missing parent directories are created first, so the cache directory need not exist
		// beforehand.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Every call here passes false, so thumbnails are JPEG files even though nothing in the
		// path says so.
		if (isPng) {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} else {

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		}

		// Flush and close failures are only printed; the method still returns true once the stream
		// has opened.
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * With no listener set, a cancelled outcome is not reported anywhere.
	 */
	private void onCancel(ThumbnailTask exeTask) {
		if(listener!=null){
			listener.onCancel(exeTask);
		}
		
	}
	/**
	 * Passes this task along with the cached record that replaces it.
	 */
	private void onReplace(ThumbnailTask exeTask,ThumbnailTask thing) {
		
		if(listener!=null){
			listener.onReplace(exeTask,thing);
		}
		
	}

	/**
	 * With no listener set, a successful outcome is not reported either.
	 */
	private void onSuccess(ThumbnailTask t) {
		if (listener != null) {
			listener.onSuccess(t);
		}
		
	}

	public void setListener(TaskListener listener){
		this.listener = listener;
	}
	
	/**
	 * Whatever value is passed, width and height become -1, and these reach toRecordString and the
	 * getters; a later setSize sets them again.
	 */
	public void setSizeOnly(boolean sizeOnly){
		//width和height无效了,沿用之前的成员变量,但是内部不使用
		this.sizeOnly = sizeOnly;
		this.width = -1;
		this.height = -1;
	}
	
	public int getHeight(){
		return height;
	}
	public String getName(){
		return name;
	}

	public int getWidth() {
		return width;
	}
	
	/**
	 * thumburl carries the local cache path, not a network address, and a JSONException is
	 * printed, after which the JSON built so far is returned.
	 */
	public String toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("type", W18Global.W18_TYPE_REFRESH_FILE_THUMB);
			json.put("name", name);
			json.put("size", size);
			json.put("thumburl", cachePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public String toRecordString(){//用于保存本地列表的一行
		// A saved 200x200 thumbnail of a 5120-byte "a.jpg" gives
		// "a.jpg;;200;;200;;5120;;/c/a.jpg+200x200", which matches the record constructor's
		// argument order.
		String pre = ";;";
		StringBuilder builder = new StringBuilder();
		builder.append(name).append(pre)
		.append(width).append(pre)
		.append(height).append(pre)
		.append(size).append(pre)
		.append(cachePath);
		String key = builder.toString();
		Logger.log("XFExtRunnable", "toRecordStr:"+key);
		return key;
		
	}
}
