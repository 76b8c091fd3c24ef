/*
 * Robolectric tests of APIManager3, Task_getBlock and parseResponse, most against the local
 * ApiServer. They check that a call's values arrive and change the server's answer, that an
 * offline call is queued as a row in AMDb_helper's requests table with result -2000, that an error
 * status without a body maps to -1003, that order filters and server errors come back through the
 * ACTION_GET_BLOCK broadcast, and how parseResponse maps status_code values. Task results are
 * collected by a local receiver into received and polled for.
 */
package com.soltelio.mumblexmas;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.soltelio.mumblexmas.CC.APIManager.AMActivityUtils;
import com.soltelio.mumblexmas.CC.APIManager.AMDb_helper;
import com.soltelio.mumblexmas.CC.APIManager.APIManager3;
import com.soltelio.mumblexmas.Data.Section;
import com.soltelio.mumblexmas.Tasks.Task_getBlock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Other calls of APIManager3, Task_getBlock's order filter, and parseResponse's rules. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /**
     * The application context under which the AMDb_helper database is opened and the local
     * broadcasts are registered.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in the order-filter test; run clears it before each task.
     */
    private final List<Intent> received = new ArrayList<>();

    private static ContentValues orderBy(String field, String value) {
        ContentValues values = new ContentValues();
        // Example: orderBy("id", "desc") puts
        // filters=[{"type":"order","field":"id","value":"desc"}] as the only value.
        values.put("filters", "[{\"type\":\"order\",\"field\":\"" + field + "\",\"value\":\"" + value + "\"}]");
        return values;
    }

    @Test
    public void getSendsItsValuesInTheUrl() throws Exception {
        ApiServer.start();
        // With want -2 the descending filter must take effect, so the first section has id 3 and
        // the third id 1.
        Map<String, Object> map = APIManager3.callApi(context, "/blocks/279", orderBy("id", "desc"), -2, true, false, false);
        assertEquals(200, map.get("result"));
        JSONArray sections = new JSONObject((String) map.get("payload")).getJSONObject("body").getJSONArray("sections");
        assertEquals(3, sections.getJSONObject(0).getInt("id"));
        assertEquals(1, sections.getJSONObject(2).getInt("id"));
    }

    @Test
    public void offlineCallIsQueued() {
        BlockTest.goOffline();
        // Offline, this call must not reach the server; it answers -2000 and leaves exactly one
        // queued row.
        Map<String, Object> map = APIManager3.callApi(context, "/blocks/279", orderBy("id", "asc"), -1, true, false, true);
        assertEquals(-2000, map.get("result"));
        Cursor c = new AMDb_helper(context).getReadableDatabase().rawQuery("SELECT api, params, want FROM requests", null);
        assertTrue(c.moveToFirst());
        assertEquals("/blocks/279", c.getString(0));
        // The params column holds the URL-encoded form body from AMUtils.getQuery, so [ { and "
        // appear as %5B, %7B and %22.
        assertTrue(c.getString(1).startsWith("filters=%5B%7B%22type%22"));
        assertEquals(-1, c.getInt(2));
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void errorStatusWithoutBody() throws Exception {
        ApiServer.start();
        // A path the server answers with an error status and no body must map to -1003.
        assertEquals(-1003, APIManager3.callApi(context, "/nothing", new ContentValues(), -1, true, false, false).get("result"));
    }

    /**
     * Starts the task, then waits through BlockTest.waitFor until the receiver has recorded an
     * intent, and returns the first one.
     */
    private Intent run(Task_getBlock task) throws InterruptedException {
        received.clear();
        task.execute();
        BlockTest.waitFor(new BlockTest.Check() {
            @Override
            public boolean ok() {
                return !received.isEmpty();
            }
        });
        return received.get(0);
    }

    private List<Integer> sectionIds(Task_getBlock task) throws InterruptedException {
        List<Integer> ids = new ArrayList<>();
        // The task's intent carries the sections as a serializable list of Section objects.
        for (Object section : (ArrayList<?>) run(task).getSerializableExtra("sections")) {
            ids.add(((Section) section).getId());
        }
        return ids;
    }

    @Test
    public void orderFilterComesBackInOrder_serverErrorKeepsItsCode() throws Exception {
        ApiServer.start();
        AMActivityUtils.initializeReceiverForApiManager(context, new AMActivityUtils.ApiResultListener() {
            @Override
            public void onApiResult(Intent data) {
                received.add(data);
            }
        }, new String[]{"com.soltelio.mumblexmas.ACTION_GET_BLOCK"});
        assertEquals(Arrays.asList(3, 2, 1), sectionIds(new Task_getBlock(context, 279, "desc")));
        // The ascending call expects 2, 1, 3 rather than ids in rising order, so this pins the
        // server's exact order for that call.
        assertEquals(Arrays.asList(2, 1, 3), sectionIds(new Task_getBlock(context, 279, "asc", true)));
        Intent error = run(new Task_getBlock(context, 999, true));
        // For a missing block the server's own status code 10 and its message come through
        // unchanged in the result and error extras.
        assertEquals(10, error.getIntExtra("result", 0));
        assertEquals("Block 999 does not exist.", error.getStringExtra("error"));
    }

    private Map<String, Object> parse(String response) throws Exception {
        // A connection that always reports 200 and never touches the network; parseResponse reads
        // the body from the StringBuilder given to it.
        HttpURLConnection conn = new HttpURLConnection(new URL("https://localhost/")) {
            @Override
            public int getResponseCode() {
                return 200;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        return APIManager3.parseResponse(context, conn, new StringBuilder(response), true);
    }

    @Test
    public void parseResponse_statusCodes() throws Exception {
        Map<String, Object> ok = parse("{\"response\":{\"status_code\":0,\"body\":{\"sections\":[]}}}");
        assertEquals(200, ok.get("result"));
        // status_code 0 becomes result 200, and the payload is the inner response object
        // serialized back to text.
        assertEquals("{\"status_code\":0,\"body\":{\"sections\":[]}}", ok.get("payload"));

        Map<String, Object> logout = parse("{\"response\":{\"status_code\":55,\"message_localized\":\"Signed out\"}}");
        assertEquals(55, logout.get("result"));
        // status_code 55 is kept as the result and also sets is_logout to true.
        assertEquals(true, logout.get("is_logout"));

        Map<String, Object> error = parse("{\"response\":{\"status_code\":7,\"message_localized\":\"No such thing\"}}");
        assertEquals(7, error.get("result"));
        // Any other status_code is kept as the result, with message_localized returned as the
        // error text.
        assertEquals("No such thing", error.get("error"));
    }
}
