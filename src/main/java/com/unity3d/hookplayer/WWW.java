/*
 * Downloads a URL on a new thread, either appending it to a local file with resume or collecting
 * the body into a byte array, and reports the outcome through callbacks. Start first asks for the
 * size with a separate request, then sends a Range request that begins after the bytes already in
 * the local file. IProgress receives the total size, running byte counts and a finish flag.
 * IResult receives the whole content, including bytes read back from the file. Callbacks run on
 * the download thread, not on the UI thread.
 */
package com.unity3d.hookplayer;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class WWW {
    private String urlPath;
    private String localPath;
    private IProgress progress;
    public interface IProgress{
        void OnFinish(boolean success);
        void OnProgress(long total, long now);
    }

    private IResult result;
    public interface IResult{
        void OnFinish(boolean success, byte[] databuff);
    }

    public WWW(String path, String lpath, IProgress p, IResult r) {
        urlPath = path;
        localPath = lpath;
        progress = p;
        result = r;
    }

    public void Start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d ("WWW", "start download>" + urlPath);

                    // The size comes from a separate connection and is -1 when unknown or when
                    // that request fails.
                    int totalSize = getURLFileSize(urlPath);
                    Log.d("WWW", "size got>" + totalSize);
                    if (progress != null)
                        progress.OnProgress(totalSize, 0);

                    long total = 0;
                    RandomAccessFile outputStream = null;
                    // The existing file length becomes the start offset. Example: 3,000,000 bytes
                    // on disk with a size of 10,000,000 sends "bytes=3000000-10000000". Mode "rwd"
                    // writes each block through to storage.
                    if (localPath != null && !localPath.isEmpty()){
                        File ff = new File(localPath);
                        total = ff.length();
                        outputStream = new RandomAccessFile(ff, "rwd");
                        outputStream.seek(total);
                    }

                    URL url = new URL(urlPath);
                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setDoOutput(false);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setAllowUserInteraction(true);
                    // Asking for identity encoding keeps the reported length equal to the raw
                    // bytes written.
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    urlConnection.setRequestProperty("Range", "bytes=" + total + "-" + (totalSize < 0 ? "" : totalSize));
                    urlConnection.connect();
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    byte[] buffer = null;
                    // The buffer is sized to the larger of the expected size and the bytes on
                    // disk; with size -1 and no file it starts empty and grows.
                    if (result != null)
                        buffer = new byte[Math.max(totalSize, (int)total)];
                    // A resumed download returns the bytes already in the file too.
                    if (buffer != null && outputStream != null) {
                        outputStream.seek(0);
                        outputStream.readFully(buffer, 0, (int)total);
                    }

                    byte[] data = new byte[1024 * 1024];
                    int read;
                    while ((read = inputStream.read(data)) != -1) {
                        if (outputStream != null)
                            outputStream.write(data, 0, read);

                        if (buffer != null) {
                            // With no size from the server (-1), the buffer grows as data comes.
                            if (total + read > buffer.length)
                                buffer = Arrays.copyOf(buffer, (int)total + read);
                            System.arraycopy(data, 0, buffer, (int)total, read);
                        }

                        // total counts bytes from the start of the file, so progress includes
                        // resumed data.
                        total += read;
                        if (progress != null)
                            progress.OnProgress(totalSize, total);
                    }

                    if (outputStream != null){
                        outputStream.close();
                    }
                    inputStream.close();

                    if (progress != null)
                        progress.OnFinish(true);

                    if (result != null)
                        result.OnFinish(true, buffer);

                } catch (Exception e) {
                    e.printStackTrace();

                    if (progress != null)
                        progress.OnFinish(false);

                    if (result != null)
                        result.OnFinish(false, null);
                }
            }
        }).start();
    }

    /**
     * Returns the Content-Length as an int; it is -1 when the header is absent or the request
     * throws.
     */
    private static int getURLFileSize(String downloadUrl) {
        int size = -1;
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            size = conn.getContentLength();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
