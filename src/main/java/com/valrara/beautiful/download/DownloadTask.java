/*
 * Downloads one url to filePath on a background thread. The byte range is split into pieces, each
 * on its own thread, each writing through a RandomAccessFile at its own offset of the shared file.
 * start launches a coordinator thread that sizes the file, builds the pieces, waits for all of
 * them and then reports completion or an error. stop only sets a flag, which the piece loops and
 * the coordinator check. Bytes written are summed into completeSize under the task's lock.
 */
package com.valrara.beautiful.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.RequestQueueManager;
import com.valrara.beautiful.common2.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件下载任务：按线程数把文件分成几段（{@link PieceInfo}）分别下载到同一个文件，
 * 通过 {@link DownloadProgressListener} 报告进度，通过 {@link DownloadStateListener} 报告状态。
 * 状态：3 下载中，2 出错，4 已停止，5 已完成
 */
public class DownloadTask {

    private final Context context;
    private final String url;
    private final String filePath;
    /**
     * Clamped to at least 1; a value of 1 skips the size query and downloads as one piece.
     */
    private final int threadCount;
    /**
     * Bytes before this offset are treated as already on disk and counted as done.
     */
    private final long startPos;
    private final DownloadProgressListener progressListener;
    private DownloadStateListener stateListener;
    private Object tag;

    /**
     * Volatile because stop, getState and the download threads touch these fields from different
     * threads.
     */
    private volatile int state;
    private volatile boolean stopped;
    /**
     * Stays -1 until the size is known, either from the HEAD request or from a single piece's own
     * response.
     */
    private volatile long length = -1;
    /**
     * Updated by several piece threads, so writes happen only inside synchronized (this).
     */
    private long completeSize;
    private final List<PieceInfo> pieces = new ArrayList<PieceInfo>();

    /**
     * @param threadCount 下载线程数
     * @param startPos    从文件的这个位置开始下载，0 为从头下载
     */
    public DownloadTask(Context context, String url, String filePath, int threadCount, int startPos, DownloadProgressListener listener) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.threadCount = Math.max(1, threadCount);
        this.startPos = Math.max(0, startPos);
        this.progressListener = listener;
    }

    public void setListener(DownloadStateListener listener) {
        this.stateListener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    /**
     * 下载百分比，文件大小未知时为 0
     */
    public int getProgress() {
        if (length <= 0) {
            return 0;
        }
        // Example: 2500000 of 10000000 bytes gives 25; multiplying before dividing keeps integer
        // precision.
        return (int) (completeSize * 100 / length);
    }

    public void start() {
        // Resets stopped, so a task stopped earlier can be started again.
        stopped = false;
        state = 3;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "DownloadTask").start();
    }

    /**
     * 停止下载，不再回调状态
     */
    public void stop() {
        // Takes effect at the next buffer read in each piece; a read already in progress may still
        // finish.
        stopped = true;
        state = 4;
    }

    /**
     * 下载出错：删除未下载完的文件，恢复下载状态，提示用户并报告任务已停止
     */
    public void handleError() {
        stopped = true;
        state = 2;
        new File(filePath).delete();
        SharedPrefs.putIntValue(context, "pref_download_apk_state", 1);
        // Toasts need a looper thread, so posting to the main looper lets this method be called
        // from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(context, "下载失败，请稍后重试");
            }
        });
        if (stateListener != null) {
            stateListener.onStateChanged(url, 4, null);
        }
    }

    private void download() {
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Only multi-threaded downloads ask for the size up front; a single thread learns it
            // from its own response.
            if (threadCount > 1) {
                length = queryLength();
            }
            // Also taken when the HEAD reply gives no length. In that case one piece downloads
            // everything, even if several threads were requested.
            if (length <= 0) {
                // 单线程或大小未知：一段下载到底，大小从下载的响应中得到
                pieces.add(new PieceInfo(0, startPos, -1, 0, filePath));
            } else {
                // Example: length 1000, startPos 100 and 3 threads give block 300 and the pieces
                // 100-399, 400-699 and 700-999. The last piece always ends at length-1, so the
                // remainder of the division is not lost.
                long block = (length - startPos) / threadCount;
                for (int i = 0; i < threadCount; i++) {
                    long begin = startPos + i * block;
                    long end = i == threadCount - 1 ? length - 1 : begin + block - 1;
                    pieces.add(new PieceInfo(i, begin, end, 0, filePath));
                }
            }
            // Progress starts from startPos, so the first callback already includes the bytes that
            // were skipped.
            completeSize = startPos;
            List<Thread> threads = new ArrayList<Thread>();
            // Shared by the piece threads, hence the synchronized add.
            final List<IOException> errors = new ArrayList<IOException>();
            for (final PieceInfo piece : pieces) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadPiece(piece);
                        } catch (IOException e) {
                            synchronized (errors) {
                                errors.add(e);
                            }
                        }
                    }
                }, "DownloadPiece-" + piece.threadId);
                threads.add(thread);
                thread.start();
            }
            // Waits for every piece, including any that failed early, before deciding the outcome.
            for (Thread thread : threads) {
                thread.join();
            }
            // A stop during the download returns here without any state callback.
            if (stopped) {
                return;
            }
            if (!errors.isEmpty()) {
                // Only the first recorded error is rethrown; the catch below then reports state 2.
                throw errors.get(0);
            }
            state = 5;
            if (stateListener != null) {
                stateListener.onStateChanged(url, 5, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors that happen after a stop are logged but not reported.
            if (!stopped) {
                state = 2;
                if (stateListener != null) {
                    stateListener.onStateChanged(url, 2, null);
                }
            }
        }
    }

    private long queryLength() throws IOException {
        HttpURLConnection connection = open();
        try {
            // HEAD fetches headers only; any status other than 200 aborts the whole download as an
            // error.
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the header is absent, which sends download to the
            // single-piece path.
            return connection.getContentLength();
        } finally {
            connection.disconnect();
        }
    }

    private void downloadPiece(PieceInfo piece) throws IOException {
        HttpURLConnection connection = open();
        RandomAccessFile out = null;
        InputStream in = null;
        try {
            // Resumes after the bytes this piece has already written; completeSize starts at 0 for
            // each new piece.
            long from = piece.startPos + piece.completeSize;
            if (from > 0 || piece.endPos >= 0) {
                // A piece with no end sends an open range such as bytes=100-, and a fresh
                // single-piece download from 0 sends no Range header at all.
                connection.setRequestProperty("Range", "bytes=" + from + "-" + (piece.endPos >= 0 ? piece.endPos : ""));
            }
            int code = connection.getResponseCode();
            // Both 200 and 206 are accepted, since a server may ignore the Range header.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (piece.endPos < 0 && connection.getContentLength() > 0) {
                // For 206 the body covers only the part from the offset onward, so the total is
                // from plus the body length; for example, from 100 with 900 body bytes gives 1000.
                length = code == HttpURLConnection.HTTP_PARTIAL ? from + connection.getContentLength() : connection.getContentLength();
            }
            if (code == HttpURLConnection.HTTP_OK && from > 0) {
                // 服务器不支持分段时跳过已有的部分
                in = connection.getInputStream();
                skipFully(in, from);
            } else {
                in = connection.getInputStream();
            }
            out = new RandomAccessFile(piece.path, "rw");
            // Each piece writes at its own offset, so pieces sharing one file do not overwrite
            // each other.
            out.seek(from);
            byte[] buffer = new byte[8192];
            int n;
            // Bytes left in this piece; for example, from 400 with endPos 699 gives 300. A piece
            // with no end reads until the end of the stream.
            long limit = piece.endPos >= 0 ? piece.endPos - from + 1 : Long.MAX_VALUE;
            // Each read is capped at the remaining limit, so a 200 response that ignored the range
            // cannot write past the end of the piece.
            while (!stopped && limit > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, limit))) > 0) {
                out.write(buffer, 0, n);
                limit -= n;
                piece.completeSize += n;
                long done;
                // The shared total is updated under the lock and copied out, so the listener gets
                // a consistent value; the callback runs on the piece thread.
                synchronized (this) {
                    completeSize += n;
                    done = completeSize;
                }
                if (progressListener != null) {
                    progressListener.onProgress(url, done, length, null);
                }
            }
        } finally {
            // The streams and the connection are released whether the piece completes, stops or
            // fails.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            // skip may return 0 before the stream ends; a 0 here is treated as a failure so the
            // loop cannot spin forever.
            if (skipped <= 0) {
                throw new IOException("skip failed");
            }
            count -= skipped;
        }
    }

    private HttpURLConnection open() throws IOException {
        // The url is passed through RequestQueueManager.rewriteUrl before every connection, and
        // both timeouts are 15 seconds.
        HttpURLConnection connection = (HttpURLConnection) new URL(RequestQueueManager.rewriteUrl(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }
}
