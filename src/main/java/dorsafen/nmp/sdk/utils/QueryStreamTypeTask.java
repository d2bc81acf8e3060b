/*
 * Runs a stream-type query off the caller's thread: execute starts a daemon worker that calls
 * query, then wraps the path and its result in a StreamTypeData for the listener. query picks a
 * branch by URI scheme. A missing scheme or "file" goes to queryFile, and "http" or "https" goes
 * to queryHttp. Any other scheme gives STREAM_TYPE_UNKNOWN, and so does an IO or runtime failure,
 * after it is logged. Both branches end in readHead, which caps the sniffed bytes at HEAD_BYTES
 * before ContentTypeHelper's detectors run. No state is shared between queries except the
 * listener.
 */
package dorsafen.nmp.sdk.utils;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dorsafen.nmp.sdk.NMPLog;

/**
 * Finds the stream type of a source whose path has no telling extension, on a worker thread: a
 * local file by its first bytes, an HTTP(S) source by its Content-Type and, failing that, the
 * first bytes of its body. The result (STREAM_TYPE_UNKNOWN when none is found) goes to the
 * listener on that worker thread.
 */
public class QueryStreamTypeTask {
    private static final String TAG = "QueryStreamTypeTask";
    /**
     * Connect and read timeouts are in milliseconds, as HttpURLConnection takes them.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * Sets both the size of the Range request and the read buffer, so the two stay matched.
     */
    private static final int HEAD_BYTES = 512;

    private final OnStreamTypeReportedListener mListener;

    public interface OnStreamTypeReportedListener {
        void onStreamTypeReported(StreamTypeData streamTypeData);
    }

    /**
     * The source path and its stream type.
     */
    public static class StreamTypeData {
        private final String mPath;
        private final int mStreamType;

        public StreamTypeData(String path, int streamType) {
            mPath = path;
            mStreamType = streamType;
        }

        public String getPath() {
            return mPath;
        }

        /** A ContentTypeHelper stream type; -1 when it could not be determined. */
        public int getStreamType() {
            return mStreamType;
        }
    }

    public QueryStreamTypeTask(OnStreamTypeReportedListener listener) {
        mListener = listener;
    }

    /** Starts the query; returns at once. */
    public void execute(final String path) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // query catches IO and runtime failures, so the listener still hears -1 when the
                // source cannot be read.
                int type = query(path);
                NMPLog.i(TAG, "stream type of " + path + ": " + type);
                if (mListener != null) {
                    mListener.onStreamTypeReported(new StreamTypeData(path, type));
                }
            }
        }, "QueryStreamTypeTask");
        // A daemon thread does not hold the process open while a slow query is pending.
        worker.setDaemon(true);
        worker.start();
    }

    /** Does the query on the calling thread. */
    static int query(String path) {
        if (path == null) {
            return ContentTypeHelper.STREAM_TYPE_UNKNOWN;
        }
        try {
            Uri uri = Uri.parse(path);
            String scheme = uri.getScheme();
            if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                String filePath = scheme == null ? path : uri.getPath();
                return queryFile(new File(filePath));
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return queryHttp(path);
            }
        } catch (IOException | RuntimeException e) {
            NMPLog.w(TAG, "stream type query failed: " + e);
        }
        return ContentTypeHelper.STREAM_TYPE_UNKNOWN;
    }

    private static int queryFile(File file) throws IOException {
        // A directory or missing file gives unknown without being opened.
        if (!file.isFile()) {
            return ContentTypeHelper.STREAM_TYPE_UNKNOWN;
        }
        try (InputStream in = new FileInputStream(file)) {
            return ContentTypeHelper.getContentTypeFromContent(readHead(in));
        }
    }

    private static int queryHttp(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Asks for "bytes=0-511" only. A server that ignores Range answers 200 with the full
            // body, which is why both 200 and 206 are accepted below.
            connection.setRequestProperty("Range", "bytes=0-" + (HEAD_BYTES - 1));
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                NMPLog.w(TAG, "HTTP " + code + " for " + path);
                return ContentTypeHelper.STREAM_TYPE_UNKNOWN;
            }
            // The Content-Type header is checked first, so the body is read only when neither the
            // header nor the final URL's extension tells the type.
            int type = ContentTypeHelper.getContentTypeFromMimeType(connection.getContentType());
            if (type == ContentTypeHelper.STREAM_TYPE_UNKNOWN) {
                // The URL after redirects may carry the extension.
                type = ContentTypeHelper.getContentType(connection.getURL().getPath());
            }
            if (type == ContentTypeHelper.STREAM_TYPE_UNKNOWN) {
                try (InputStream in = connection.getInputStream()) {
                    type = ContentTypeHelper.getContentTypeFromContent(readHead(in));
                }
            }
            return type;
        } finally {
            // Runs on every return path, including the early return on an HTTP error code.
            connection.disconnect();
        }
    }

    private static String readHead(InputStream in) throws IOException {
        byte[] buffer = new byte[HEAD_BYTES];
        int total = 0;
        int n;
        // read may return fewer bytes than asked for, so the loop keeps reading until the buffer
        // is full or read returns -1 or 0. An empty stream leaves total at 0, which gives "" and
        // an unknown type.
        while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
            total += n;
        }
        return new String(buffer, 0, total, StandardCharsets.UTF_8);
    }
}
