/*
 * Computes the overall upload percentage from the current file's bytes and its index among
 * fileCount files, and sets it on the bar on the UI thread.
 */
package cn.eltelio.app.view;

import android.widget.ProgressBar;

/**
 * Shows the upload's progress on the UI thread, in percent of the bar's default maximum of 100:
 * each file is worth an equal share.
 */
final class UploadProgressRunnable implements Runnable {

    final UploadCallback uploadCallback;
    /**
     * Zero-based index of the file being sent; the files before it count as fully done.
     */
    private final int fileIndex;
    private final long written;
    private final long total;
    private final int fileCount;
    private final ProgressBar progressBar;

    UploadProgressRunnable(UploadCallback uploadCallback, int fileIndex, long written, long total, int fileCount,
            ProgressBar progressBar) {
        this.uploadCallback = uploadCallback;
        this.fileIndex = fileIndex;
        this.written = written;
        this.total = total;
        this.fileCount = fileCount;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        // Example: with 3 files and the second (index 1) half sent, (50 + 100) / 3 = 50. The
        // arithmetic stays in long until the cast, so large byte counts are multiplied by 100 in
        // long range.
        progressBar.setProgress((int) ((100 * written / total + 100 * fileIndex) / fileCount));
    }
}
