/*
 * Sends JSON POSTs and query-string GETs and always returns a JSONObject instead of throwing. A
 * 200 reply's body is parsed as JSON and gets status_code and status_msg added. Any other status
 * gives an object with status_code, status_msg, code 0 and the raw error body as message. An
 * exception gives the same keys, with status_msg prefixed "exception-->". The two HTTPS methods
 * install a new process-wide default SSLContext and set the https.protocols system property before
 * connecting.
 */
package com.quaririo.thaistartaxi.utility;

import android.content.ContentValues;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient2 {

    /**
     * Authenticated POST; the URL is cast only to HttpURLConnection, so http and https both work,
     * and the SSL defaults are left alone.
     */
    public static JSONObject post(String URL, String USERNAME, String PASSWORD, JSONObject params) {
        URL url = null;
        HttpURLConnection urlConnection = null;
        JSONObject result = new JSONObject();
        // Stays 0 until getResponseCode returns, so a bad URL or a refused connection is reported
        // with status_code 0.
        int status_code = 0;
        try {
            url = new URL(URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");

            String userAgent = "Mozilla/5.0";
            urlConnection.setRequestProperty("User-Agent", userAgent);

            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Accept", "application/json");

            // Must be set before getOutputStream so the request can carry a body.
            urlConnection.setDoOutput(true);

            // We need to pass basic authentication details for our request
            String userCredentials = USERNAME + ":" + PASSWORD;
            // NO_WRAP keeps the encoded value on one line: a header value may not end in a line
            // break.
            String basicAuth = "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", basicAuth);

            // Send post request
            byte[] jsonBytes = params.toString().getBytes("utf-8");
            // The length counts UTF-8 bytes, not characters: {"n":"é"} is 9 characters but 10
            // bytes.
            urlConnection.setRequestProperty("Content-Length", String.valueOf(jsonBytes.length));

            OutputStream wr = urlConnection.getOutputStream();
            wr.write(jsonBytes);
            wr.flush();
            // Closing the stream ends the body; getResponseCode then waits for the reply.
            wr.close();

            status_code = urlConnection.getResponseCode();
            String status_msg = urlConnection.getResponseMessage();
            // Only exactly 200 counts as success; 201 or 204 take the error branch and read
            // getErrorStream.
            if (status_code == 200){   //Success
                InputStream in = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String inputLine;
                StringBuffer StrBuffJsonContent = new StringBuffer();
                // readLine drops line breaks, so the lines are joined with nothing between them;
                // this is harmless for JSON, where a raw break can only be whitespace.
                while ((inputLine = br.readLine()) != null) {
                    StrBuffJsonContent.append(inputLine);
                }
                br.close();
                // A body that is not a JSON object throws JSONException here; the catch then
                // reports status_code 200 on the still-empty object from the start.
                result = new JSONObject(StrBuffJsonContent.toString());
                // These keys overwrite any server fields with the same names.
                result.put("status_code",status_code);
                result.put("status_msg", status_msg);
            }
            else { //Fail
                InputStream err = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(err));
                String inputLine;
                StringBuffer StrBuffJsonContent = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    StrBuffJsonContent.append(inputLine);
                }
                br.close();

                result = new JSONObject();
                result.put("status_code",status_code);
                result.put("status_msg", status_msg);
                // code is 0 on this branch and in the catch, so it is 0 on every failure path.
                result.put("code", 0);
                // The error body is stored unparsed, so a JSON error reply arrives as text, not as
                // a nested object.
                result.put("message", StrBuffJsonContent);
            }

        } catch (Exception e) {
            // A null exception message gives "exception-->null".
            String exception = "exception" + "-->" + e.getMessage();

            try {
                result.put("status_code",status_code);
                result.put("status_msg", exception);
                result.put("code", 0);
                // If getMessage is null, put with a null value removes the key, so message is
                // absent.
                result.put("message", e.getMessage());

            } catch (JSONException e2) {
                e2.printStackTrace();
            }

        } finally {
            // Runs on every path, including after exceptions, whenever a connection object was
            // created.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return result;
    }

    /**
     * Unauthenticated HTTPS POST. An http URL fails the HttpsURLConnection cast, and the catch
     * reports it with status_code 0.
     */
    public static JSONObject post(String URL, JSONObject params) {
        URL url = null;
        HttpsURLConnection urlConnection = null;
        JSONObject result = new JSONObject();
        int status_code = 0;
        try {

            //Update to support TLS v1.2
            SSLContext sc = SSLContext.getInstance("TLS");
            // The empty KeyManager array sends no client certificate, and null trust managers use
            // the platform's default trust store.
            sc.init(new KeyManager[0], null, new SecureRandom());
            // Each call builds a new context and replaces the default for the whole process, not
            // just this request.
            SSLContext.setDefault(sc);
            // The system property stays set for later connections anywhere in the process.
            System.setProperty("https.protocols", "TLSv1.2");

            url = new URL(URL);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");

            String userAgent = "Mozilla/5.0";
            urlConnection.setRequestProperty("User-Agent", userAgent);

            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Accept", "application/json");

            urlConnection.setDoOutput(true);

            // Send post request
            byte[] jsonBytes = params.toString().getBytes("utf-8");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(jsonBytes.length));

            OutputStream wr = urlConnection.getOutputStream();
            wr.write(jsonBytes);
            wr.flush();
            wr.close();

            status_code = urlConnection.getResponseCode();
            String status_msg = urlConnection.getResponseMessage();
            // Response and error handling match the authenticated post method, key for key.
            if (status_code == 200){   //Success
                InputStream in = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String inputLine;
                StringBuffer StrBuffJsonContent = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    StrBuffJsonContent.append(inputLine);
                }
                br.close();
                result = new JSONObject(StrBuffJsonContent.toString());
                result.put("status_code",status_code);
                result.put("status_msg", status_msg);
            }
            else { //Fail
                InputStream err = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(err));
                String inputLine;
                StringBuffer StrBuffJsonContent = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    StrBuffJsonContent.append(inputLine);
                }
                br.close();

                result = new JSONObject();
                result.put("status_code",status_code);
                result.put("status_msg", status_msg);
                result.put("code", 0);
                // As above, the error body is kept as raw text under message.
                result.put("message", StrBuffJsonContent);
            }

        } catch (Exception e) {
            String exception = "exception" + "-->" + e.getMessage();

            try {
                result.put("status_code",status_code);
                result.put("status_msg", exception);
                result.put("code", 0);
                result.put("message", e.getMessage());

            } catch (JSONException e2) {
                e2.printStackTrace();
            }

        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return result;
    }

    /**
     * Authenticated HTTPS GET whose params become the query string; no request body is sent.
     */
    public static JSONObject get(String URL, String USERNAME, String PASSWORD, ContentValues params) {
        URL url = null;
        HttpsURLConnection urlConnection = null;
        JSONObject result = new JSONObject();
        int status_code = 0;
        try {
            //Build required url construction (if there is any parameters)
            String nvps = "";
            for (Map.Entry<String, Object> entry: params.valueSet()) {
                // Keys and values are URL-encoded as UTF-8, and a null value throws a
                // NullPointerException, which is reported through the catch block.
                nvps += String.format("&%s=%s", URLEncoder.encode(entry.getKey(), "UTF-8"), URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }

            // Each pair starts with "&", so {a=1, b="x y"} gives URL + "?&a=1&b=x+y" (pair order
            // follows the ContentValues iteration), and empty params give URL + "?".
            String URLFull = URL + "?" + nvps;

            //Update to support TLS v1.2
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(new KeyManager[0], null, new SecureRandom());
            // Same process-wide SSL changes as in the unauthenticated post.
            SSLContext.setDefault(sc);
            System.setProperty("https.protocols", "TLSv1.2");

            //Request using GET method
            url = new URL(URLFull);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            // We need to pass basic authentication details for our request
            String userCredentials = USERNAME + ":" + PASSWORD;
            // NO_WRAP keeps the header on one line; getBytes uses the platform default charset.
            String basicAuth = "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", basicAuth);

            // With no output stream opened, this call is what connects and sends the GET.
            status_code = urlConnection.getResponseCode();
            String status_msg = urlConnection.getResponseMessage();
            if (status_code == 200){   //Success
                InputStream in = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String inputLine;
                StringBuffer StrBuffJsonContent = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    StrBuffJsonContent.append(inputLine);
                }
                br.close();
                // A non-JSON 200 body throws here and is reported by the catch with status_code
                // 200.
                result = new JSONObject(StrBuffJsonContent.toString());
                result.put("status_code",status_code);
                result.put("status_msg", status_msg);
            }
            else { //Fail
                InputStream err = urlConnection.getErrorStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(err));
                String inputLine;
                StringBuffer StrBuffJsonContent = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    StrBuffJsonContent.append(inputLine);
                }
                br.close();

                result = new JSONObject();
                result.put("status_code",status_code);
                result.put("status_msg", status_msg);
                result.put("code", 0);
                // code 0 and the raw error text mark the failure, as in both post methods.
                result.put("message", StrBuffJsonContent);
            }

        } catch (Exception e) {
            String exception = "exception" + "-->" + e.getMessage();

            try {
                result.put("status_code",status_code);
                result.put("status_msg", exception);
                result.put("code", 0);
                result.put("message", e.getMessage());

            } catch (JSONException e2) {
                e2.printStackTrace();
            }

        } finally {
            // Disconnect runs on success, on failure and after exceptions.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return result;
    }
}
