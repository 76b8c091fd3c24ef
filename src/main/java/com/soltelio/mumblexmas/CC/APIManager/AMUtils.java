package com.soltelio.mumblexmas.CC.APIManager;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Map;
import java.util.TreeSet;

public class AMUtils {

    public static boolean hasMapOkResults(Map<String, Object> map, boolean withPayload) {
        return Integer.valueOf(200).equals(map.get("result")) && (!withPayload || map.get("payload") != null);
    }

    /** The values as a URL-encoded form body, keys sorted; a null value is sent empty. */
    public static String getQuery(ContentValues values) {
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<>(values.keySet())) {
            Object value = values.get(key);
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(key)).append('=').append(value == null ? "" : Uri.encode(value.toString()));
        }
        return sb.toString();
    }

    public static String getGETQuery(ContentValues values) {
        return values.size() == 0 ? "" : "?" + getQuery(values);
    }

    /** The cache key of a call: the api and its values in a stable order. */
    public static String createApiValuesString(String api, ContentValues values) {
        return api + getGETQuery(values);
    }

    public static AMResult createResultObject(String api, ContentValues values, int want, String payload) {
        return new AMResult(createApiValuesString(api, values), want, payload);
    }

    public static AMRequest createRequestObject(String api, ContentValues values, int want) {
        return new AMRequest(api, getQuery(values), want);
    }
}
