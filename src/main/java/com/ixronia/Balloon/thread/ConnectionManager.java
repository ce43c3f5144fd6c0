/*
 * Hands HTTP GET, POST, RSA POST, download and upload requests to pooled worker objects, with one
 * static list per kind. Every request takes the first object in its list whose isRunning is false,
 * or else builds a new one and appends it, so a list never shrinks and each new object brings its
 * own polling thread. GET requests also require the idle object to have last served the same host,
 * compared without case. Encoded GETs live in their own list and hold URLs passed through
 * encodeUrlParams, which is why cancellation encodes the URL before searching that list.
 */
package com.ixronia.Balloon.thread;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ConnectionManager {

    /**
     * The single instance; the pools below are static, so all callers share them whichever
     * reference they use.
     */
    private final static ConnectionManager manager = new ConnectionManager();
    /**
     * Pool for GET requests whose URL is stored exactly as passed.
     */
    private static ArrayList<StringConnection> slistConnection = new ArrayList<StringConnection>();
    /**
     * Pool for GET requests whose query values were encoded by encodeUrlParams; its objects hold
     * the encoded URL.
     */
    private static ArrayList<StringConnection> sEncodelistConnection = new ArrayList<StringConnection>();
    private static ArrayList<DownloadConnection> slistDownConnection = new ArrayList<DownloadConnection>();
    private static ArrayList<UploadConnection> sUploadConnection = new ArrayList<UploadConnection>();
    private static ArrayList<StringPostConnection> sStringPostConnection = new ArrayList<StringPostConnection>();
    private static ArrayList<StringPostRSAConnection> sStringPostRSAConnection = new ArrayList<StringPostRSAConnection>();

    private ConnectionManager() {

    }

    public static ConnectionManager instance() {
        return manager;
    }

    /**
     * Matches against each object's pending URL, which the worker clears once its request returns,
     * so only requests still queued or in flight are found; a match cancels the HTTP client and
     * blanks the callback name.
     */
    public void CancelConnection(String urlString) {
        for (StringConnection conn : slistConnection) {
            if (conn.murlString.equals(urlString)) {
                conn.CancelConnect();
            }
        }

        // The encoded list holds URLs that went through encodeUrlParams, so the URL is encoded the same way.
        String strurl = encodeUrlParams(urlString);
        for (StringConnection conn : sEncodelistConnection) {
            if (conn.murlString.equals(strurl)) {
                conn.CancelConnect();
            }
        }
    }

    /**
     * Reuses the first idle uploader or creates one; unlike GET requests, no host check applies.
     */
    public void UploadConnection(String urlString, String pathString,
            String keyString, String onFinished, String onFailed) {
        boolean bFind = false;
        for (UploadConnection conn : sUploadConnection) {

            // isRunning turns false only when the worker's completion callback has run on the
            // handler thread, so an object whose upload finished but whose callback is still
            // queued counts as busy.
            if (!conn.isRunning()) {
                bFind = true;
                conn.UploadConnect(urlString, pathString, keyString, onFinished,
                        onFailed);
                break;
            }

        }
        if (!bFind) {
            UploadConnection conn = new UploadConnection();
            sUploadConnection.add(conn);
            conn.UploadConnect(urlString, pathString, keyString, onFinished,
                    onFailed);
        }
    }

    /**
     * Reads the Bundle keys url, json, func and key; a missing key yields null from getString, and
     * that null is passed on as is.
     */
    public void stringFromUrlConnectionByPostRSA(Message msg) {
        boolean bFind = false;
        Bundle bundle = msg.getData();
        for (StringPostRSAConnection conn : sStringPostRSAConnection) {
            if (!conn.isRunning()) {
                bFind = true;
                conn.PostRSA(bundle.getString("url"),
                        bundle.getString("json"), bundle.getString("func"),
                        bundle.getString("key"));
                break;
            }

        }
        if (!bFind) {
            StringPostRSAConnection conn = new StringPostRSAConnection();
            sStringPostRSAConnection.add(conn);
            conn.PostRSA(bundle.getString("url"),
                    bundle.getString("json"), bundle.getString("func"),
                    bundle.getString("key"));
        }
    }

    /**
     * Reads urlString, postdata, callFunc and callKey as strings and timeout and retry as doubles;
     * a missing double key reads as 0.0.
     */
    public void stringFromUrlConnectionByPost(Message msg) {
        boolean bFind = false;
        Bundle bundle = msg.getData();
        for (StringPostConnection conn : sStringPostConnection) {
            if (!conn.isRunning()) {
                bFind = true;
                conn.Post(bundle.getString("urlString"),
                        bundle.getString("postdata"),
                        bundle.getDouble("timeout"),
                        bundle.getString("callFunc"),
                        bundle.getString("callKey"),
                        bundle.getDouble("retry"));
                break;
            }

        }
        if (!bFind) {
            StringPostConnection conn = new StringPostConnection();
            sStringPostConnection.add(conn);
            conn.Post(bundle.getString("urlString"),
                    bundle.getString("postdata"),
                    bundle.getDouble("timeout"),
                    bundle.getString("callFunc"),
                    bundle.getString("callKey"),
                    bundle.getDouble("retry"));
        }
    }

    /**
     * Same reuse-or-create rule as uploads, with no host check.
     */
    public void DownloadConnection(String urlString, String pathString,
            String onFinished, String onFailed) {
        boolean bFind = false;
        for (DownloadConnection down : slistDownConnection) {

            if (!down.isRunning()) {
                bFind = true;
                down.DownloadConnect(urlString, pathString, onFinished,
                        onFailed);
                break;
            }

        }
        if (!bFind) {
            DownloadConnection conn = new DownloadConnection();
            slistDownConnection.add(conn);
            conn.DownloadConnect(urlString, pathString, onFinished, onFailed);
        }
    }

    /**
     * Differs from AddConnection only in encoding the query values and using the encoded pool.
     */
    public void AddEncodeConnection(String urlString, int timeout,
            String threadName, String funcName, String funcKey,
            String funcKey2, int retryTimes, int KeepAlive, String xorKey) {
        boolean bFind = false;

        // If the URL is malformed the host stays empty, so only idle objects whose own stored host
        // is empty can be reused.
        String sHost = "";
        try {
            URL url = new URL(urlString);
            sHost = url.getHost();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        urlString = encodeUrlParams(urlString);

        // reuse an idle connection to the same host
        for (StringConnection conn : sEncodelistConnection) {

            // An object is reused only if it is idle and its last host equals this one ignoring
            // case; otherwise the search goes on to the next entry.
            if (!conn.isRunning() && sHost.equalsIgnoreCase(conn.getHost())) {
                bFind = true;
                conn.Connect(urlString, timeout, threadName, funcName, funcKey,
                        funcKey2, retryTimes, KeepAlive, xorKey);
                break;
            }
        }
        if (!bFind) {
            StringConnection conn = new StringConnection();
            // Added before Connect is called; the new object's constructor has already started its
            // worker thread.
            sEncodelistConnection.add(conn);

            conn.Connect(urlString, timeout, threadName, funcName, funcKey,
                    funcKey2, retryTimes, KeepAlive, xorKey);
        }
    }

    /**
     * Queues a GET in the plain pool; the URL is stored, and later cancelled, exactly as passed.
     */
    public void AddConnection(String urlString, int timeout,
            String threadName, String funcName, String funcKey,
            String funcKey2, int retryTimes, int KeepAlive, String xorKey) {
        boolean bFind = false;

        String sHost = "";
        try {
            URL url = new URL(urlString);
            sHost = url.getHost();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        // reuse an idle connection to the same host
        for (StringConnection conn : slistConnection) {

            if (!conn.isRunning() && sHost.equalsIgnoreCase(conn.getHost())) {
                bFind = true;
                conn.Connect(urlString, timeout, threadName, funcName, funcKey,
                        funcKey2, retryTimes, KeepAlive, xorKey);
                break;
            }
        }
        if (!bFind) {
            StringConnection conn = new StringConnection();
            slistConnection.add(conn);

            conn.Connect(urlString, timeout, threadName, funcName, funcKey,
                    funcKey2, retryTimes, KeepAlive, xorKey);
        }
    }

    // URL-encodes the value of each "&"-separated key=value pair; returns the input unchanged on failure
    public static String encodeUrlParams(String urlString) {
        try {
            String result = "";
            String[] paramStrings = urlString.split("&");
            for (String s : paramStrings) {
                String val = "";
                if (result.length() > 0) {
                    val += "&";
                }
                val += s.split("=")[0];
                val += "=";
                // Only the first '=' splits, so a value may hold more. A piece without '=' makes
                // index 1 throw, and the catch returns the input unchanged; so does a null input.
                val += URLEncoder.encode(s.split("=", 2)[1]);
                result += val;
            }
            // Logs each encoded URL at debug level under the tag lua_test.
            Log.d("lua_test", result);
            return result;
        } catch (Exception e) {
        }
        // Reached only when encoding threw.
        return urlString;
    }
}
