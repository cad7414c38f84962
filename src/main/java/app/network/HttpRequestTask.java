/*
 * Sends one HTTP request per instance on a background thread and reports the outcome to a
 * RequestListener on the main thread. postRequest records the URL, body and id, then hands the
 * task to the RequestQueue singleton, which executes it. onPreExecute reports onStart and
 * doInBackground runs executeRequest. onPostExecute sorts the returned text into onError or
 * onSuccess, then tells the queue the task is done so another can start.
 */
package app.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask extends AsyncTask<Void, Void, String> {
    /**
     * May be null; every callback is then skipped, but the queue is still told when the task
     * finishes.
     */
    private RequestListener listener;
    private String url = "";
    private String body = "";
    private int requestId = 0;
    /**
     * 0 means GET and 1 means POST; postRequest always stores 1, and any other value leaves the
     * connection's default method in place.
     */
    private int method = 0;
    /**
     * These header values are static, so one set is shared by all instances and is read when
     * executeRequest runs, not when the task is created; a later setHeaders call changes them for
     * every task still waiting in the queue.
     */
    private static String clientId = "";
    private static String requestTime = "";
    private static String signature = "";
    private static String languageCode = "";
    private static String accessToken = "";

    private String contentType;

    public HttpRequestTask(RequestListener listener) {
        this.listener = listener;
        contentType = "application/json";
    }

    /**
     * Joins the response lines with a '\r' after each, so lines "a" and "b" become "a\rb\r";
     * returns "" on any exception, including every status other than 200 and 401.
     */
    private String executeRequest() {
        HttpURLConnection conn = null;

        try {
            URL object = new URL(url);
            conn = (HttpURLConnection) object.openConnection();

            if (method == 0) {
                conn.setRequestMethod("GET");
            } else if (method == 1) {
                conn.setRequestMethod("POST");
            }

            conn.setRequestProperty("clientid", clientId);
            conn.setRequestProperty("time", requestTime);
            conn.setRequestProperty("signature", signature);
            conn.setRequestProperty("language", languageCode);
            // The accesstoken header is sent only for a non-empty token, so a null or "" token
            // from setHeaders leaves it out.
            if(accessToken != null && accessToken.length() > 0) {
                conn.setRequestProperty("accesstoken", accessToken);
            }

            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Content-Language", "en-US");

            // setDoOutput must be set before getOutputStream below; a null or empty body sends no
            // body and no Content-Length.
            if (body != null && body.length() > 0) {
                conn.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes().length));
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }

            conn.setUseCaches(false);
            // Both limits are in milliseconds, so 60 seconds each for connecting and for reading.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            if(body != null && body.length() > 0) {
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(body.getBytes("UTF-8"));
                wr.flush();
                wr.close();
            }

            // getResponseCode sends the request if needed and reads the status line; network
            // failures here throw into the catch below.
            int httpStatus = conn.getResponseCode();
            switch (httpStatus) {
                case 200: {
                    // get data
                    InputStream input = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(input));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append('\r');
                    }
                    br.close();
                    return sb.toString();
                }
                // A 401 body is read from the error stream and returned just like a success body,
                // leaving onPostExecute to judge it by its text.
                case 401: {
                    // get data
                    InputStream input = conn.getErrorStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(input));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append('\r');
                    }
                    br.close();
                    return sb.toString();
                }
                default:
                    // Every other status, such as 404 or 500, ends as an exception and so as an
                    // empty result.
                    throw new Exception("Api_StatusCode: " + httpStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after either return above as well, so the connection is released on success and
            // failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

    /**
     * Fields are set before queueing because the queue may execute the task at once and
     * doInBackground reads them; an AsyncTask runs only once, so a second call on one instance
     * throws when the queue executes it.
     */
    private void enqueue(int rType, String rUrl, String rBody, int rId) {
        this.url = rUrl;
        this.body = rBody;
        this.method = rType;
        this.requestId = rId;

        RequestQueue.getInstance().enqueue(this);
    }

    @Override
    protected String doInBackground(Void... unused) {
        return executeRequest();
    }

    /**
     * The argument order differs from enqueue: the id comes first here, the method type first
     * there.
     */
    public void postRequest(int rId, String rUrl, String rBody) {
        enqueue(1, rUrl, rBody, rId);
    }

    public void setHeaders(String cid, String rtime, String sign, String lang, String token) {
        clientId = cid;
        requestTime = rtime;
        signature = sign;
        languageCode = lang;
        accessToken = token;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart(requestId);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty result, which is what executeRequest gives on any failure, becomes one
        // fixed connection message.
        if (listener == null || result == null || !(result != null && result.length() > 0)) {
            if (listener != null) {
                listener.onError(requestId, "Can not connect to server, please check internet on your device.");
            }
        } else {
            // Matched against the response text itself: a body "REQUEST_ERRORbad id" reaches
            // onError as "bad id". The cancel marker is the whole body, less the '\r' that
            // executeRequest appends.
            if (result.trim().equals("REQUEST_CANCEL")) {
                listener.onError(requestId, "Request cancel");
            } else if (result.startsWith("REQUEST_ERROR")) {
                // replace drops every occurrence of the marker, so "REQUEST_ERRORaREQUEST_ERRORb"
                // yields "ab".
                listener.onError(requestId, result.replace("REQUEST_ERROR", ""));
            } else {
                // The success text keeps the '\r' line endings that executeRequest added.
                listener.onSuccess(requestId, result);
            }
        }

        // Must run for every outcome, errors included, so the queue removes this task from its
        // active list and starts the next pending one.
        RequestQueue.getInstance().onTaskFinished(this);
        super.onPostExecute(result);
    }
}
