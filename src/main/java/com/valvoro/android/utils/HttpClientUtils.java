/*
 * Sends form-encoded HTTP POST requests and returns the response body as a string, or null on
 * failure. doPost and doPostString each build a fresh commons HttpClient per call, return null for
 * any status other than 200, and URL-decode the reply as UTF-8. doUrlPost goes through the JDK
 * URLConnection and returns the body without decoding. No state is shared between calls apart from
 * the log tag, and exceptions are logged, not thrown.
 */
package com.valvoro.android.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpClientUtils {

    private static String TAG = "HttpClientUtils";

    /**
     * Each map entry becomes one form field, in the map's iteration order, and an empty map sends
     * an empty body; encode only sets the charset named in the Content-Type header.
     */
    public String doPost(String url, Map<String, String> param, String encode) {

        BufferedReader br = null;
        try {
            HttpClient httpClient = new HttpClient();
            // Thirty seconds, given in milliseconds.
            httpClient.setTimeout(30000);
            PostMethod post = new PostMethod(url);
            // Sized from the map so the running index i fills every slot exactly once.
            NameValuePair[] data = new NameValuePair[param.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : param.entrySet()) {
                data[i++] = new NameValuePair(entry.getKey(), entry.getValue());
            }
            post.setRequestBody(data);
            post.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
            int state = httpClient.executeMethod(post);
            if (state == HttpStatus.SC_OK) {
                StringBuilder sb = new StringBuilder();
                String str;
                br = new BufferedReader(new InputStreamReader(post.getResponseBodyAsStream()));
                // readLine drops line terminators, so a multi-line body is joined into one line.
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                // Decoding turns '+' into a space and each %XX into a character, so a body of
                // a%20b+c comes back as "a b c".
                return URLDecoder.decode(sb.toString(), "utf-8");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e2) {
                    Log.e(TAG, e2.getMessage());
                }
            }
        }
        // Reached after a non-200 status or a caught exception.
        return null;
    }

    /**
     * param is sent as the raw body, so the caller must already form-encode it, for example
     * a=1&b=2.
     */
    public String doPostString(String url, String param) {
        try {
            HttpClient httpClient = new HttpClient();
            httpClient.setTimeout(30000);
            PostMethod post = new PostMethod(url);
            post.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            post.setRequestBody(param);
            int state = httpClient.executeMethod(post);
            if (state == HttpStatus.SC_OK) {
                // The whole body is read as bytes and turned into a string with the platform
                // default charset before decoding; unlike doPost, line breaks are kept.
                return URLDecoder.decode(new String(post.getResponseBody()), "utf-8");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    public String doUrlPost(String urlPath, String param) {
        DataOutputStream urlIn = null;
        BufferedReader br = null;
        try {
            URL urlObj = new URL(urlPath);
            URLConnection urlConnection = urlObj.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // Fifteen seconds each for connecting and for reading, in milliseconds.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=" + "UTF-8");

            urlIn = new DataOutputStream(urlConnection.getOutputStream());

            // writeBytes writes only the low byte of each char, so param should hold only ASCII,
            // such as an already URL-encoded form body.
            urlIn.writeBytes(param);
            urlIn.flush();

            StringBuilder sb = new StringBuilder();
            String str;

            // For an HTTP URL, getInputStream throws on an error status, which ends in the catch
            // and a null result.
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            // Returned without URL-decoding, with line breaks removed.
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                if (urlIn != null) {
                    urlIn.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e2) {
                Log.e(TAG, e2.getMessage());
            }
        }
        return null;
    }

}
