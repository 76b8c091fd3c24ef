/*
 * Fetches one block's sections in the background through APIManager3.callApi and broadcasts the
 * outcome locally on ACTION_GET_BLOCK with result, error and sections extras. Each constructor
 * sets one filter mode: location, ordering by asc_desc on a given field or on the home "order"
 * field, or original media. doInBackground builds the request in putValuesAndCall, then reads the
 * returned map. A logout flag suppresses the broadcast, an OK map is parsed into Section objects
 * by parsePayload, and anything else copies the server's result code and error message. result
 * starts at -1003, so a missing code still reports an error.
 */
package com.soltelio.mumblexmas.Tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.soltelio.mumblexmas.CC.APIManager.AMUtils;
import com.soltelio.mumblexmas.CC.APIManager.APIManager3;
import com.soltelio.mumblexmas.CC.C_F;
import com.soltelio.mumblexmas.Data.Section;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_getBlock extends AsyncTask<Void, Void, Void> {

    private Context context;
    private int id;
    private Location location;
    private Map<String, String> field_map;
    private String asc_desc;

    /**
     * Set when the server reports a logout; onPostExecute then sends nothing.
     */
    private boolean logout;

    private boolean original_media = false;
    private boolean home = false;

    private ArrayList<Section> sections;

    private int result;
    private String error;

    private Map<String, Object> map;

    public Task_getBlock(Context context, int id) {
        this.logout = false;
        this.result = -1003; // generic error

        this.context = context;
        this.id = id;
    }

    public Task_getBlock(Context context, int id, Location location) {
        this.logout = false;
        this.result = -1003; // generic error

        this.context = context;
        this.id = id;
        this.location = location;
    }

    public Task_getBlock(Context context, int id, String asc_desc) {
        this.logout = false;
        this.result = -1003; // generic error

        this.context = context;
        this.id = id;
        this.asc_desc = asc_desc;
    }

    public Task_getBlock(Context context, int id, String asc_desc, boolean home) {
        this.logout = false;
        this.result = -1003; // generic error

        this.context = context;
        this.id = id;
        this.asc_desc = asc_desc;
        this.home = home;
    }

    /**
     * m is read only for its "field" entry, which names the field to order by.
     */
    public Task_getBlock(Context context, int id, Map<String, String> m, String asc_desc) {
        this.logout = false;
        this.result = -1003; // generic error

        this.context = context;
        this.id = id;
        this.field_map = m;
        this.asc_desc = asc_desc;
    }

    public Task_getBlock(Context context, int id, boolean original_media) {
        this.logout = false;
        this.result = -1003; // generic error

        this.context = context;
        this.id = id;
        this.original_media = original_media;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        putValuesAndCall();

        // The logout check comes first, so a logout is never handled as an ordinary error.
        if (map.containsKey("is_logout")) {

            // We have been logged out
            logout = true;
        }
        else if (AMUtils.hasMapOkResults(map, true)) {
            String payload = (String) map.get("payload");
            parsePayload(payload);
            // 200 is set even if parsePayload caught a JSON error, in which case sections may be
            // null or hold only the sections read before the error.
            result = 200;
        }
        else {

            if( map.containsKey("result") ) {
                // The cast holds because every "result" value put in APIManager3 is an int, boxed
                // as Integer.
                result = (Integer) map.get("result");
            }
            else {
                result = -1003;
            }

            if( map.containsKey("error")) {
                error = (String) map.get("error");
            }
        }

        return null;
    }


    /**
     * Uses the first mode that is set: the location becomes a coord filter, then asc_desc becomes
     * an order filter, and otherwise filters is the empty JSON array text "[]". For example,
     * asc_desc "desc" with home true sends an order filter whose field is "order" and value is
     * "desc"; without home, the field is "id".
     */
    public void putValuesAndCall() {

        ContentValues values = new ContentValues();

        // filters
        try {
            if (location != null) {
                JSONArray jArr = new JSONArray();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "coord");
                jsonObject.put("lat", location.getLatitude());
                jsonObject.put("lng", location.getLongitude());

                jArr.put(jsonObject);

                values.put("filters", jArr.toString());
            }
            else if(asc_desc != null) {
                JSONArray jArr = new JSONArray();

                if(field_map != null && !field_map.isEmpty() ) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "order");
                    jsonObject.put("field", field_map.get("field"));
                    jsonObject.put("value", asc_desc);

                    jArr.put(jsonObject);

                    // field_map is cleared after use, so a second run of putValuesAndCall on this
                    // task orders by id or order instead.
                    field_map = null;
                }
                else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "order");

                    if(home) {
                        jsonObject.put("field", "order");
                    }
                    else {
                        jsonObject.put("field", "id");
                    }

                    jsonObject.put("value", asc_desc);

                    jArr.put(jsonObject);
                }

                values.put("filters", jArr.toString());
            }
            else {
                values.put("filters", "[]");
            }

        } catch (JSONException e) {
            // A JSON error is only printed; the call still goes out, with no filters value if the
            // error came before the put.
            e.printStackTrace();
        }


        // Get the original media instead of an optimized image
        if(original_media) {
            JSONArray jArr = new JSONArray();
            jArr.put("original_media");

            values.put("options", jArr.toString());
        }

        // Sends a POST (want -1) to /blocks/<id>, e.g. /blocks/12 for id 12. It asks for the
        // payload, caches the result and never queues, so offline it answers from the cache or
        // with -1004.
        map = APIManager3.callApi(context, String.format("/blocks/%d", id), values, -1, true, true, false);
    }

    @Override
    protected void onPostExecute(Void postResult){

        // A logged-out task sends no broadcast, and a null context also skips it.
        if(context != null && !logout) {
            Intent i = new Intent("com.soltelio.mumblexmas.ACTION_GET_BLOCK");
            i.putExtra("result", result);
            i.putExtra("error", error);
            i.putExtra("sections", sections);

            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    /**
     * Expects the payload from APIManager3.parseResponse, which is the server's "response" object,
     * and reads body.sections. Each section needs an int id and an elements value, which is kept
     * as text. A JSON error stops the loop and leaves sections with the entries read so far.
     */
    public void parsePayload(String sPayload) {
        JSONObject jResponse = null;
        try {
            jResponse = new JSONObject(sPayload);

            JSONArray jSections = jResponse.getJSONObject("body").getJSONArray("sections");
            sections = new ArrayList<>();

            for(int i = 0; i < jSections.length(); i++) {
                JSONObject jSection = jSections.getJSONObject(i);

                int id = jSection.getInt("id");
                String jElements = jSection.getString("elements");
                // -1 marks a section whose available_at C_F.isJSONOk does not accept.
                long available_at = -1;

                if(C_F.isJSONOk(jSection, "available_at")) {
                    available_at = jSection.getLong("available_at");
                }

                sections.add(new Section(id, jElements, available_at));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
