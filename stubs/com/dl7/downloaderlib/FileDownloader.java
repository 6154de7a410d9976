// Stand-in for dl7 downloaderlib's FileDownloader (com.dl7.downloaderlib), written from the app's calls.
package com.dl7.downloaderlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dl7.downloaderlib.entity.FileInfo;
import com.dl7.downloaderlib.listener.DownloadListener;
import com.dl7.downloaderlib.model.DownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads files over HTTP into the directory given to init, one after another. */
public final class FileDownloader {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Map<String, FileInfo> TASKS = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;
    private static String downloadDir;

    private FileDownloader() {
    }

    public static void init(Context context, String dir) {
        downloadDir = dir != null ? dir : context.getFilesDir().getAbsolutePath();
        client = new OkHttpClient();
    }

    public static String getDownloadDir() {
        return downloadDir;
    }

    /** Queues url for download as dir/name; the listener hears start, progress, completion or error. */
    public static void start(String url, String name, final DownloadListener listener) {
        if (downloadDir == null) {
            throw new IllegalStateException("FileDownloader.init has not been called");
        }
        final FileInfo info = new FileInfo(url, name, new File(downloadDir, name).getAbsolutePath());
        info.setStatus(DownloadStatus.WAIT);
        TASKS.put(url, info);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(info, listener);
            }
        });
    }

    /** The task for url while it is queued or running, else null. */
    public static FileInfo getFileInfo(String url) {
        return TASKS.get(url);
    }

    private static void download(final FileInfo info, final DownloadListener listener) {
        info.setStatus(DownloadStatus.START);
        post(listener, info, null);
        File target = new File(info.getPath());
        File temp = new File(info.getPath() + ".tmp");
        Request request = new Request.Builder().url(info.getUrl()).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            info.setTotalBytes(body.contentLength());
            info.setStatus(DownloadStatus.DOWNLOADING);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long loaded = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    loaded += read;
                    info.setLoadBytes(loaded);
                    post(listener, info, null);
                }
            }
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            info.setStatus(DownloadStatus.COMPLETE);
            post(listener, info, null);
        } catch (IOException e) {
            temp.delete();
            info.setStatus(DownloadStatus.ERROR);
            post(listener, info, e.getMessage());
        } finally {
            TASKS.remove(info.getUrl());
        }
    }

    private static void post(final DownloadListener listener, final FileInfo info, final String error) {
        final int status = info.getStatus();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                switch (status) {
                    case DownloadStatus.START:
                        listener.onStart(info);
                        break;
                    case DownloadStatus.DOWNLOADING:
                        listener.onUpdate(info);
                        break;
                    case DownloadStatus.COMPLETE:
                        listener.onComplete(info);
                        break;
                    default:
                        listener.onError(info, error);
                        break;
                }
            }
        });
    }
}
