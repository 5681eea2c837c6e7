/*
 * Callbacks a ThumbnailTask uses to report success, replacement or cancellation.
 */
package app.task;

public interface TaskListener {
    void onSuccess(ThumbnailTask task);

    void onReplace(ThumbnailTask oldTask, ThumbnailTask newTask);

    void onCancel(ThumbnailTask task);
}
