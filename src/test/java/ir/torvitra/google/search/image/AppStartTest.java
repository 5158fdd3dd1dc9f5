/*
 * Robolectric tests for the info sync that App runs at start. synced waits for the cached apps
 * list. answer builds an OkHttp response by hand and passes it straight to
 * ServerInfoCallback.onResponse, with no network involved. One test checks what the start-up sync
 * stored. The other checks that a good answer replaces the slider, notice and apps caches, while
 * error codes and malformed bodies leave every stored preference as it was.
 */
package ir.torvitra.google.search.image;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static SharedPreferences synced() {
        SharedPreferences p = App.getPrefs();
        // Waits through TestSupport.waitFor until app_list_json is present, so each test reads the
        // preferences only after the start-up sync has written the apps list.
        TestSupport.waitFor("info sync", () -> p.contains("app_list_json"));
        return p;
    }

    static void answer(int code, String body) throws Exception {
        // The Call argument is null, so this relies on onResponse not reading it. The request is
        // there only because Response.Builder requires one.
        new ServerInfoCallback((App) TestSupport.app()).onResponse(null, new Response.Builder()
                .request(new Request.Builder().url("http://api.service.example/info").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("-")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build());
    }

    @Test
    public void startSyncCachesSliderNoticeAndApps() throws Exception {
        SharedPreferences p = synced();
        JSONArray slider = new JSONArray(p.getString("slider_json", null));
        assertEquals(4, slider.length());
        assertEquals("http://api.app.example/files/slide1.png", slider.getJSONObject(0).getString("remoteImageUrl"));
        // App.getSlider must hold the same array that the preferences hold.
        assertEquals(slider.toString(), App.getSlider().toString());
        assertEquals(3, new JSONObject(p.getString("notif_json", null)).getInt("id"));
        assertEquals(1, new JSONObject(p.getString("app_list_json", null)).getJSONArray("apps").getJSONObject(0).getInt("id"));
    }

    @Test
    public void infoAnswerCachedAndBadAnswerLeavesTheCache() throws Exception {
        SharedPreferences p = synced();
        // The lenient org.json parser accepts single-quoted keys and strings.
        answer(200, "{'slider':[{'title':'x'}],'notification':{'id':9},'apps':{'apps':[]}}");
        // Takes a string snapshot of every preference after the good answer, to compare against
        // after the bad answers.
        String cached = "" + p.getAll();
        assertEquals("[{\"title\":\"x\"}]", App.getSlider().toString());
        assertEquals("[{\"title\":\"x\"}]", p.getString("slider_json", null));
        assertEquals("{\"id\":9}", p.getString("notif_json", null));
        assertEquals("{\"apps\":[]}", p.getString("app_list_json", null));
        // Three bad answers follow in turn: a 500 status, a body cut off mid-object, and one with
        // no slider and wrong-typed notification and apps. None of them may change the cache or
        // App's slider.
        answer(500, "{'slider':[],'notification':{'id':1},'apps':{}}");
        answer(200, "{'slider':[],'notification':");
        answer(200, "{'notification':'none','apps':[]}");
        assertEquals(cached, "" + p.getAll());
        assertEquals("[{\"title\":\"x\"}]", App.getSlider().toString());
    }
}
