/*
 * Runs downloads on a scheduled pool with two core threads and keeps each submitted task in a
 * synchronized list until it ends. downloadFile checks that list, adds the task and submits it,
 * building the pool again if release() has dropped it. On success, cancel or fail, currentTask is
 * cleared and the task is removed under the list lock before the listener is called. Start,
 * progress and speed events leave the list untouched.
 */
package app.download;

import com.lanterel.api.W18DLToolCallbackListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives task events from DownloadTask through onResult() and forwards them to the listener; a
 * second record with the same name is dropped while the first is still in the list.
 */
public class DownloadManager implements ResultCallback {
	private static String TAG = "XFDLTool";
	private final int maxThreads = 2;

	/**
	 * Last task that reported start; with two threads, another task may be running that this does
	 * not track.
	 */
	private DownloadTask currentTask;
	private List taskList;
	private boolean started = false;
	/**
	 * Null after release() until the next downloadFile.
	 */
	private ExecutorService executor; 
	
	/**
	 * Cancels only the task currently reported as started; shutdownNow interrupts the others, and
	 * downloadFile creates a new pool on the next request.
	 */
	public void release() {
		DebugLog.log(TAG, "exitDownload()");
		if (currentTask != null) {
			currentTask.cancel();
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
	
	private void handleStart(DownloadTask task) {
		DebugLog.log(TAG, "callbackDLStart() DL_NAME = "
				+ task.getRecord().getName());
		currentTask = task;
		if (this.listener != null) {
			this.listener.downloadStartRtn(task.getRecord().getName());
		}
 	}
	
	/**
	 * The listener receives the record's tag as its filePath argument.
	 */
	private void handleSuccess(DownloadTask task) {
		DebugLog.log(TAG, "callbackDLSuccess() DL_NAME = "
				+ task.getRecord().getName());
		currentTask = null;
		// 移除task，不然该任务会一直残留在队列中
		synchronized (taskList) {
			taskList.remove(task);

			// Called while holding taskList's lock, so other threads entering downloadFile wait
			// until the callback returns.
			if (this.listener != null) {
				this.listener.downloadSuccessRtn(task.getRecord().getName(),
						task.getRecord().getTag());
			}
		}
	}

	/**
	 * Matches on the name alone, so the same name with a different url or path counts as
	 * already queued.
	 */
	private boolean isTaskQueued(DownloadRecord dlFile) {
		synchronized (taskList) {
		int taskListSize = taskList.size();
		if (taskListSize <= 0)
			return false;

		for (int i = 0; i < taskListSize; i++) {
			DownloadTask task = (DownloadTask) taskList.get(i);
			String taskDLName = task.getRecord().getName();
			String dlFileDLName = dlFile.getName();
			if (dlFileDLName.equals(taskDLName)) {
				return true;
			}
		}

		return false;
		}
	}

	private void handleProgress(DownloadTask task) {
		DebugLog.log(TAG, "callbackDLProgress() DL_NAME = "
				+ task.getRecord().getName() + " progress = "
				+ task.getRecord().getProgress());

		if (this.listener != null) {
			this.listener.downloadProgressRtn(task.getRecord().getName(),
					task.getRecord().getProgress());
		}
	}

	/**
	 * The value reported as speed is the record's getDownloadedBytes().
	 */
	private void handleSpeed(DownloadTask task) {
		DebugLog.log(TAG, "callbackDLSpeed() DL_NAME = "
				+ task.getRecord().getName() + " speed = "
				+ task.getRecord().getDownloadedBytes());

		if (this.listener != null) {
			this.listener.downloadSpeedRtn(task.getRecord().getName(), task.getRecord().getDownloadedBytes());
		}
	}

	private void handleCancel(DownloadTask task) {
		DebugLog.log(TAG, "callbackDLCancel() DL_NAME = "
				+ task.getRecord().getName());
		currentTask = null;
		synchronized (taskList) {
			taskList.remove(task);
			if (this.listener != null) {
				this.listener.downloadCancelRtn(task.getRecord().getName());
			}
		}
	}

	private void handleFail(DownloadTask task) {
		DebugLog.log(TAG,
				"callbackDLFail() DL_NAME = " + task.getRecord().getName());
		currentTask = null;
		synchronized (taskList) {
			taskList.remove(task);
			if (this.listener != null) {
				this.listener.downloadFailRtn(task.getRecord().getName());
			}
		}
	}

	/**
	 * Codes outside 100 to 105 are ignored.
	 */
	@Override
	public void onResult(int flag, DownloadTask task) {
		switch (flag) {
		case 100: // 成功
			handleSuccess(task);
			break;
		case 101: // 取消
			handleCancel(task);
			break;
		case 102: // 失败
			handleFail(task);
			break;
		case 103: // 开始
			handleStart(task);
			break;
		case 104: // 进度
			handleProgress(task);
			break;
		case 105: // 速度
			handleSpeed(task);
			break;
		default:
			break;
		}
	}

	public DownloadManager() {
		started = false;
		taskList = Collections.synchronizedList(new LinkedList());
		executor = Executors.newScheduledThreadPool(maxThreads);
	}

	/**
	 * The task is added to the list before submission, so a repeat request with the same name is
	 * refused while it runs. The task leaves the list only through the success, cancel or fail
	 * handlers.
	 */
	public void downloadFile(DownloadRecord dlFile) {
		DebugLog.log(TAG, "downloadFile() dlFile.DL_NAME = "
				+ dlFile.getName());
		started = false;
		if (!isTaskQueued(dlFile)) {
			DownloadTask task = new DownloadTask(dlFile, this);//下载对象
			synchronized (taskList) {
				taskList.add(task);//下载任务队列
				// release() leaves executor null, so a new two-thread pool is made on demand.
				if (executor == null) {
					executor = Executors.newScheduledThreadPool(maxThreads);
				}
				executor.submit(task);
			}
		} else {
			DebugLog.log(TAG, "downloadFile() dlFile.DL_NAME = "
					+ dlFile.getName() + " EXIST!");
		}
	}

	//应用用
	public void addDownload(String name, String url, String path) {
		// Goes through the same name check as downloadFile.
		downloadFile(new DownloadRecord(name, url, path));

	}


	/**
	 * One listener only. setListener replaces any previous one, and null turns off all callbacks.
	 */
	private W18DLToolCallbackListener listener;
	
	public void setListener(W18DLToolCallbackListener listener) {
		this.listener = listener;
	}
}
