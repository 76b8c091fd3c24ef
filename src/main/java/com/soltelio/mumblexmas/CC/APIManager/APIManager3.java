/*
 * Sends form-encoded requests to the server over HTTPS and turns each answer into a map whose
 * "result" key holds a status code, with "payload", "error" or "is_logout" added when they apply.
 * callApi is the entry point: online it goes through callForData, which opens a DELETE, GET or
 * POST connection by the want code, reads the body and hands it to parseResponse; offline it
 * answers from the result cache or queues the request in AMDb_helper. The connection builders add
 * device fields to the caller's ContentValues before sending, so a caller that keeps its values
 * must copy them first. Timeouts, I/O errors and JSON errors are caught in callForData and turned
 * into result codes instead of being thrown.
 */
package com.soltelio.mumblexmas.CC.APIManager;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.soltelio.mumblexmas.CC.C_F;
import com.soltelio.mumblexmas.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class APIManager3 {

    /**
     * Picks a path by network state. Online it calls the server and, for a cached call that asked
     * for the payload and got an OK map, stores that payload. Offline, a cached call returns the
     * stored payload with result 200, or -1004 when there is none. An uncached offline call is
     * queued with result -2000 when shouldBeQueued is set, and otherwise returns -1004. want
     * selects the HTTP method, as in callForData.
     */
    public static Map<String, Object> callApi(Context context, String api, ContentValues basic_cv, int want, boolean returnPayload,
                                              boolean shouldBeCached, boolean shouldBeQueued) {

        Map<String, Object> map = new HashMap<>();

        AMDb_helper amDb_helper = new AMDb_helper(context);
        if(C_F.isNetworkAvailable(context)) {

            // Copy of the parameters before the connection adds the device fields
            ContentValues cv = new ContentValues(basic_cv);

            // basic_cv goes to the server and gains device_id, os, locale, version and api_key
            // there, while cv keeps only the caller's own fields; the cache entry below is built
            // from cv, so it carries the same kind of parameters the offline branch looks up with.
            map = callForData(context, api, basic_cv, want, returnPayload);

            if( map != null ) {
                if(shouldBeCached) {

                    // Put the result on the database
                    // Only if it is a cached request
                    if(returnPayload) {

                        // Only maps that AMUtils.hasMapOkResults accepts are stored, so error
                        // answers add no cache entry.
                        if (AMUtils.hasMapOkResults(map, true)) {

                            String payload = (String) map.get("payload");
                            AMResult amResult = AMUtils.createResultObject(api, cv, want, payload);
                            amDb_helper.addResult(amResult);

                        }
                    }
                }
            }
            else {

                if(!C_F.isNetworkAvailable(context)) {

                    if (shouldBeQueued) {
                        // There isn't internet, so queue it
                        AMRequest amRequest = AMUtils.createRequestObject(api, basic_cv, want);
                        amDb_helper.addRequest(amRequest);

                        map.put("result", -2000);
                    } else {
                        // does not queue and gives error that there is no connection
                        map.put("result", -1003);
                    }
                }
                else {
                    map.put("result", -1003);
                }
            }
        }
        else {
            // No network

            if(shouldBeCached) {
                // this request should be cached

                // check if there is cached result
                String api_params = AMUtils.createApiValuesString(api, basic_cv);
                if(amDb_helper.hasAResult(api_params)) {

                    AMResult res = amDb_helper.getResultFromApiParams(api_params);
                    // hasAResult can be true while the fetch still returns null; that case is also
                    // reported as -1004.
                    if(res != null) {
                        // We have the result, so return it
                        map.put("result", 200);
                        map.put("payload", res.getPayload());
                    }
                    else {
                        // Not Cached Result
                        map.put("result", -1004);
                    }
                }
                else {
                    // Not Cached Result
                    map.put("result", -1004);
                }
            }
            else {
                // The data are not set to be cached

                // Queue this
                if(shouldBeQueued) {
                    // The queued request holds the api, parameters and want; the caller gets -2000
                    // and no payload.
                    AMRequest amRequest = AMUtils.createRequestObject(api, basic_cv, want);
                    amDb_helper.addRequest(amRequest);

                    map.put("result", -2000);
                }
                else {
                    // does not queue and gives error that there is no connection
                    map.put("result", -1004);

                }
            }
        }

        return map;
    }

    /**
     * Opens the connection chosen by want (-3 DELETE, -2 GET, -1 POST), reads the whole body and
     * lets parseResponse build the map. Opening the input stream sends the request, and an HTTP
     * error status makes it throw IOException. The handler below logs the error body and turns the
     * failure into 401 for an unauthorized status or -1003 otherwise. A socket timeout gives -1001
     * and a JSON error gives -1003.
     */
    private static Map<String, Object> callForData(Context context, String api, ContentValues cvParams, int want, boolean returnPayload) {

        HttpURLConnection conn = null;
        StringBuilder response = new StringBuilder();

        Map<String, Object> map = new HashMap<>();

        try {
            switch (want) {
                case -3 :
                    conn = initializePostDeleteConnection(context, api, cvParams, "DELETE");
                    break;

                case -2 :
                    conn = initializeGetConnection(context, api, cvParams);
                    break;

                case -1 :
                    conn = initializePostDeleteConnection(context, api, cvParams, "POST");
                    break;

                default:
                    break;
            }

            InputStream is = conn.getInputStream();

            // Load the results into a StringBuilder
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = rd.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back; parseResponse
                // trims the text before parsing.
                response.append(line).append('\n');
            }
            rd.close();

            map = parseResponse(context, conn, response, returnPayload);


        } catch (SocketTimeoutException ste) {
            map.put("result", -1001);

            C_F.doLogging(context.getString(R.string.app_name) + " " + ste.getStackTrace().toString());
            ste.printStackTrace();
        } catch (IOException e) {

            try {
                if(conn != null) {

                    int iResponse = conn.getResponseCode();

                    // An error status with no body has no error stream: read it as empty
                    InputStream error = conn.getErrorStream() != null ? conn.getErrorStream() : new ByteArrayInputStream(new byte[0]);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(error));
                    String line;
                    StringBuilder r = new StringBuilder();

                    while ((line = rd.readLine()) != null) {
                        r.append(line).append('\n');
                    }
                    rd.close();

                    map = new HashMap<>();

                    C_F.doLogging(context.getString(R.string.app_name) +" ERROR" + r);

                    map.put("error", r.toString() );
                    map.put("result", 200);

                    // Only HTTP 401 gets its own code; every other error status becomes -1003, and
                    // the error body stays under "error".
                    if(iResponse == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // Not authenticated error
                        map.put("result", 401);
                    }
                    else {
                        map.put("result", -1003);

                        C_F.doLogging(context.getString(R.string.app_name) + " " + e.getStackTrace().toString());
                        e.printStackTrace();
                    }

                }
                else {
                    map.put("result", -1003);

                    C_F.doLogging(context.getString(R.string.app_name) + " " + e.getStackTrace().toString());
                    e.printStackTrace();
                }
            } catch (IOException e1) {
                // A failure while reading the status or error body still yields -1003.
                map.put("result", -1003);
                e1.printStackTrace();
            }
         } catch (JSONException e) {
            map.put("result", -1003);

            C_F.doLogging(context.getString(R.string.app_name) + " " + e.getStackTrace().toString());
            e.printStackTrace();

        } catch (PackageManager.NameNotFoundException e) {
            // This exception leaves the map with no "result" key; Task_getBlock reads a missing
            // key as -1003.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Works in two layers. C_F.controlResponse checks the HTTP status, and if it rejects the
     * status, the raw status becomes the result. Otherwise the body must be a JSON object holding
     * a "response" object, whose status_code 0 means success. For example, status_code 0 with
     * returnPayload gives result 200 and a payload. Status 55 gives result 55 with is_logout, and
     * status 7 gives result 7 with message_localized as the error. A missing message_localized on
     * a non-zero status throws, and callForData reports that as -1003.
     */
    public static Map<String, Object> parseResponse(Context context, HttpURLConnection conn, StringBuilder response, boolean returnPayload) throws IOException, JSONException {
        Map<String, Object> map = new HashMap<>();

        int iResponse = conn.getResponseCode();

        C_F.doLogging("RESPONSE " + iResponse);
        C_F.doLogging("RESPONSE " + response);


        if(C_F.controlResponse(iResponse)) {

            JSONTokener tokener = new JSONTokener(response.toString().trim());
            JSONObject jObj = new JSONObject(tokener);

            JSONObject jResponse = jObj.getJSONObject("response");
            int status_code = jResponse.getInt("status_code");

            if(status_code == 0 ) {

            map.put("result", 200);

                if(returnPayload) {
                    // The payload is the "response" object serialized again, so readers such as
                    // Task_getBlock find "body" at its top level.
                    String payload = jResponse.toString();
                    map.put("payload", payload);
                }
            }
            else {
                // Try to get an error from the server
                String error = jResponse.getString("message_localized");

                if(status_code == 55) {

                    // We are no longer logged in.
                    map.put("result", status_code);
                    map.put("is_logout", true);
                }
                else {
                    map.put("result", status_code);
                    map.put("error", error);
                }
        }


        }
        else {
            map.put("result", iResponse);
        }
        return map;
    }

    /**
     * Adds device_id, os, locale, version and api_key to cvParams, changing the caller's object,
     * then writes all fields as a form-encoded body. The fields must be added before
     * AMUtils.getQuery runs, or they would not be sent. The body is written and closed here; the
     * caller gets the response by reading the returned connection's input stream.
     */
    public static HttpsURLConnection initializePostDeleteConnection(Context context, String api, ContentValues cvParams, String method) throws IOException, PackageManager.NameNotFoundException {

        URL url = new URL(AMCONF.endpoint + api);

        String android_id = Settings.Secure.getString( context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        cvParams.put("device_id", android_id);
        cvParams.put("os", "android");
        cvParams.put("locale", Locale.getDefault().getLanguage());
        cvParams.put("version", "1");
        cvParams.put("api_key", "YOUR_API_KEY");


        // The verifier ignores the host name it is given and checks the session against
        // AMCONF.SERVER_HOSTNAME with the platform's default verifier, so the result depends on
        // that constant rather than on the URL's host.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(AMCONF.SERVER_HOSTNAME, session);
            }
        };

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setHostnameVerifier(hostnameVerifier);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setDoInput(true);
        // getOutputStream below needs doOutput set to true; without it that call throws.
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();

        DataOutputStream writer = new DataOutputStream(os);
        writer.writeBytes(AMUtils.getQuery(cvParams));
        writer.flush();
        writer.close();

        os.close();

        return conn;
    }

    /**
     * Adds the same device fields as the POST builder, but here they go into the URL query from
     * AMUtils.getGETQuery, so they must be put before the URL is formed. Nothing is written here,
     * and the request is sent when the caller reads the response.
     */
    public static HttpsURLConnection initializeGetConnection(Context context, String api, ContentValues cvParams) throws IOException, PackageManager.NameNotFoundException {
        String android_id = Settings.Secure.getString( context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        cvParams.put("device_id", android_id);
        cvParams.put("os", "android");
        cvParams.put("locale", Locale.getDefault().getLanguage());
        cvParams.put("version", "1");
        cvParams.put("api_key", "YOUR_API_KEY");

        URL url = new URL(AMCONF.endpoint + api +  AMUtils.getGETQuery(cvParams));

        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();

                return hv.verify(AMCONF.SERVER_HOSTNAME, session);
            }
        };

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setHostnameVerifier(hostnameVerifier);
        conn.setDoInput(true);
        conn.setDoOutput(false);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        return conn;
    }
}
