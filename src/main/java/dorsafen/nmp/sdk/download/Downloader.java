/*
 * Downloads HTTP resources on one background worker thread, and also offers a blocking call that
 * returns the data directly. Callers of start queue DownloadTask entries under the worker's
 * monitor and notify it. The worker takes tasks one at a time and either issues a GET, optionally
 * with a byte Range, or, for tasks flagged by the constructor, a HEAD that reports only the
 * content length. Both paths fill in the task's response code, replace its url after a redirect,
 * and call the task's listener from a finally block, so the listener hears about failures too.
 * stop interrupts the worker and drops pending tasks; after that, start refuses new tasks.
 */
package dorsafen.nmp.sdk.download;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

import dorsafen.nmp.sdk.NMPLog;

public class Downloader {
    public final static String TAG = "Downloader";

    /**
     * Timeouts in milliseconds, shared by GET and HEAD requests.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 60000;
    /**
     * Pseudo response codes reported in place of an HTTP status when a request fails; both lie
     * below the 100-599 range of real HTTP statuses, so listeners can tell them apart.
     */
    public static final int RESPONSE_TOO_MANY_DIRECTION = 5;
    public static final int RESPONSE_ENETUNREACH = 6;

    //To store the download task waiting to be executed.
    private Queue<DownloadTask> mDownloadQueue = new LinkedList<DownloadTask>();
    /**
     * Worker that drains the queue; stop sets it to null, and start checks for that before
     * queueing.
     */
    private DownloadThread mDownloadThread = null;

    /**
     * The worker starts at construction, so each Downloader owns one live thread until stop is
     * called.
     */
    public Downloader() {
        mDownloadThread = new DownloadThread();
        mDownloadThread.start();
    }

    /**
     * Result of startSync: the HTTP status or pseudo code, the body bytes with their count, and
     * the url after any redirect.
     */
    public static class DownloadResponse {
        int mResponseCode;
        byte[] mData;
        int mSize;
        String mUrl;

        DownloadResponse(int responseCode, byte[] data, int size, String urlpath) {
            mResponseCode = responseCode;
            mData = data;
            mSize = size;
            mUrl = urlpath;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public byte[] getData() {
            return mData;
        }

        public int getSize() {
            return mSize;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Performs a GET for the task and delivers the body either as a return value or through the
     * task's listener. A 200 or 206 status makes it read the body in 1024-byte chunks, and any
     * other status leaves the body empty. With returnResponse true it returns null when no bytes
     * arrived, whatever the code; with false it always calls the listener and returns null.
     */
    private static DownloadResponse doDownloadingAndNotify(DownloadTask task,
            boolean returnResponse) {
        NMPLog.d(TAG, "Enter");
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DownloadResponse response = null;
        int size = 0;
        try {
            URL url = new URL(task.mUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // A positive length asks for an inclusive byte range: offset 100 and length 50 give
            // "bytes=100-149". A length of 0 requests the whole resource.
            if (task.mLength > 0) {
                long rangeEnd = task.mOffset + task.mLength - 1;
                String rangevalue = "bytes=" + task.mOffset + "-" + rangeEnd;
                conn.setRequestProperty("Range", rangevalue);
            }
            // getResponseCode sends the request; if it throws, mResponseCode stays at 0 unless a
            // catch below sets a pseudo code.
            task.mResponseCode = conn.getResponseCode();
            NMPLog.d(TAG, "getResponseCode..." + task.mResponseCode);

            if (task.mResponseCode == HttpURLConnection.HTTP_OK
                    || task.mResponseCode == HttpURLConnection.HTTP_PARTIAL) {
                //If the url has redirected, store the new url
                if (!url.equals(conn.getURL())) {
                    // From here on, the listener and DownloadResponse see the final location
                    // rather than the requested one.
                    task.mUrl = conn.getURL().toString();
                }
                is = conn.getInputStream();
                byte[] buf = new byte[1024];
                // read returns -1 at end of stream, which ends the loop.
                while ((size = is.read(buf, 0, 1024)) > 0) {
                    os.write(buf, 0, size);
                }
            }

        } catch (MalformedURLException e) {
            NMPLog.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            NMPLog.e(TAG, "getMessage: " + e.getMessage());
            if (e.getMessage().contains("Too many redirects")) {
                task.mResponseCode = RESPONSE_TOO_MANY_DIRECTION;
            }
        } catch (SocketTimeoutException e) {
            NMPLog.e(TAG, "SocketTimeoutException: " + e.getMessage());
            task.mResponseCode = RESPONSE_ENETUNREACH;
        } catch (FileNotFoundException e) {
            NMPLog.e(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException: " + e.getMessage());
            // An IOException without a message leaves the response code as it was.
            if (e.getMessage() != null) {
                task.mResponseCode = RESPONSE_ENETUNREACH;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ie) {
                    NMPLog.e(TAG, "IOException :" + ie.getMessage());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

            //The listener is notified even if the download failed unexpectedly
            size = os.size();
            if (returnResponse) {
                if (size > 0) {
                    response = new DownloadResponse(task.mResponseCode, os.toByteArray(), size,
                            task.mUrl);
                }
            } else {
                // The listener runs on the worker thread while that thread holds its own monitor,
                // so start and stop calls from other threads wait until it returns.
                task.mListener.onDownLoadComplete(task.mResponseCode, os.toByteArray(), size,
                        task.mUrl, task.mUserData);
            }
            NMPLog.i(TAG, "size: " + size);
        }

        NMPLog.d(TAG, "Leave");
        return response;
    }

    //Download file synchronously, and return the downloaded data immediately.
    public DownloadResponse startSync(String url) {
        // The task has no listener and a zero length, so the constructor may flag it for a HEAD
        // query, but this path always performs the GET directly.
        return doDownloadingAndNotify(new DownloadTask(url, null, null, 0, 0), true);
    }

    //Download file asynchronously. Notify the listener when download complete.
    public boolean start(String url, OnDownLoadCompleteListener listener, Object userData) {
        return start(url, listener, userData, 0, 0);
    }

    /**
     * Queues a task and wakes the worker. It returns false for a null url or listener, a negative
     * offset or length, or a stopped or dead worker. A true result only means the task was queued,
     * not that it succeeded.
     */
    public boolean start(String url, OnDownLoadCompleteListener listener, Object userData,
            long offset, long length) {
        NMPLog.d(TAG, "Enter with offset = " + offset + " and length = " + length);
        if (url == null || listener == null) {
            NMPLog.e(TAG, "xUrl or XListener is null");
            return false;
        }
        if (offset < 0 || length < 0) {
            NMPLog.e(TAG, "offset or length is invalid");
            return false;
        }

        // The local copy keeps the lock object fixed even if stop nulls the field meanwhile; the
        // field is checked again inside the lock.
        DownloadThread thread = mDownloadThread;
        if (thread == null) {
            NMPLog.e(TAG, "Download thread is not alive now");
            return false;
        }
        synchronized (thread) {
            if (mDownloadThread == null || !mDownloadThread.isAlive()) {
                NMPLog.e(TAG, "Download thread is not alive now");
                return false;
            }
            DownloadTask task = new DownloadTask(url, listener, userData, offset, length);
            mDownloadQueue.add(task);
            // Wakes the worker if it is waiting on an empty queue; if it is busy, the task is
            // picked up on its next loop, because run checks the queue before waiting.
            mDownloadThread.notify();
            NMPLog.i(TAG, "DownloadThread notify");
        }
        NMPLog.d(TAG, "Leave");
        return true;
    }

    /**
     * Returns false when the worker is already stopped or dead. Otherwise it interrupts the
     * worker, which leaves its loop once wait throws InterruptedException, and it clears pending
     * tasks under the same lock.
     */
    public boolean stop() {
        if (mDownloadThread == null || !mDownloadThread.isAlive()) {
            return false;
        }
        synchronized (mDownloadThread) {
            mDownloadThread.notify();
            mDownloadThread.interrupt();
            mDownloadThread = null;
            mDownloadQueue.clear();
            return true;
        }
    }

    /**
     * Mutable per-request state; the download and HEAD paths write the response code and any
     * redirected url into it before the listener reads them.
     */
    private class DownloadTask {
        String mUrl = null;
        OnDownLoadCompleteListener mListener = null;
        Object mUserData = null;
        int mResponseCode = 0;
        long mOffset = 0;
        long mLength = 0;
        boolean mMP4Query = false;

        DownloadTask(String url, OnDownLoadCompleteListener listener, Object userData, long offset,
                long length) {
            mUrl = url;
            mListener = listener;
            mUserData = userData;
            mOffset = offset;
            mLength = length;

            // Whole-resource requests whose url Parser.isMp4Url accepts are marked for a HEAD
            // query instead of a download.
            if ((mLength == 0) && Parser.isMp4Url(mUrl)) {
                mMP4Query = true;
            }
        }
    }

    /**
     * Called once per queued task on the worker thread; data is null for HEAD queries, and length
     * then carries the content length.
     */
    public interface OnDownLoadCompleteListener {
        void onDownLoadComplete(int httpRespCode, byte[] data, int length, String url,
                Object userData);
    }

    private class DownloadThread extends Thread {
        private DownloadTask mCurTask = null;

        @Override
        public void run() {
            // Runs until interrupted; the queue is read only while holding this thread's monitor,
            // the same lock that start and stop take.
            while (true) {
                synchronized (this) {
                    try {
                        if (mDownloadQueue.isEmpty()) {
                            NMPLog.d(TAG, "DownloadThread wait task here");
                            // A notify from start or an interrupt from stop ends the wait; an
                            // interrupt that arrived while a task was running raises
                            // InterruptedException here on the next wait.
                            wait();
                            NMPLog.d(TAG, "DownloadThread notified");
                        } else {
                            NMPLog.d(TAG, "mDownloadQueue has task, download directly.");
                        }
                        // Checked again after waking, because the notify from stop arrives with an
                        // empty queue.
                        if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
                            mCurTask = mDownloadQueue.remove();

                            if (mCurTask != null) {
                                if (mCurTask.mMP4Query) {
                                    //only need to send HEAD request for MP4 segment
                                    doGetSizeAndNotify();
                                } else {
                                    doDownloadingAndNotify(mCurTask, false);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        NMPLog.e(TAG, "download error:" + e.getMessage());
                        return;
                    }
                }
            }
        }

        /**
         * Sends a HEAD request for the current task and reports Content-Length through its
         * listener with null data. getContentLength gives -1 when the header is absent. size stays
         * 0 when the status is not 200 or 206, or when the request fails.
         */
        private void doGetSizeAndNotify() {
            NMPLog.d(TAG, "Enter");
            HttpURLConnection conn = null;
            int size = 0;
            try {
                URL url = new URL(mCurTask.mUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod("HEAD");
                // getContentType connects and sends the request, so the HEAD method has to be set
                // before this call; setting it afterwards would fail.
                NMPLog.i(TAG, "ContentType: " + conn.getContentType());
                mCurTask.mResponseCode = conn.getResponseCode();
                NMPLog.d(TAG, "getResponseCode..." + mCurTask.mResponseCode);

                if (mCurTask.mResponseCode == HttpURLConnection.HTTP_OK
                        || mCurTask.mResponseCode == HttpURLConnection.HTTP_PARTIAL) {
                    //If the url has redirected, store the new url
                    if (!url.equals(conn.getURL())) {
                        mCurTask.mUrl = conn.getURL().toString();
                    }
                    size = conn.getContentLength();
                    NMPLog.i(TAG, "ContentLength: " + size);
                }
            } catch (MalformedURLException e) {
                NMPLog.e(TAG, "MalformedURLException: " + e.getMessage());
            } catch (ProtocolException e) {
                NMPLog.e(TAG, "getMessage: " + e.getMessage());
                if (e.getMessage().contains("Too many redirects")) {
                    mCurTask.mResponseCode = RESPONSE_TOO_MANY_DIRECTION;
                }
            } catch (SocketTimeoutException e) {
                NMPLog.e(TAG, "SocketTimeoutException: " + e.getMessage());
                mCurTask.mResponseCode = RESPONSE_ENETUNREACH;
            } catch (FileNotFoundException e) {
                NMPLog.e(TAG, "FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException: " + e.getMessage());
                if (e.getMessage() != null) {
                    mCurTask.mResponseCode = RESPONSE_ENETUNREACH;
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }

                //No expected downloaded data, just the content length
                mCurTask.mListener.onDownLoadComplete(mCurTask.mResponseCode, null, size,
                        mCurTask.mUrl, mCurTask.mUserData);
                NMPLog.d(TAG, "Leave");
            }
        }
    }
}
