/*
 * Pushes go in as the receive broadcast aimed at this package. push() delivers it, builds the
 * service the receiver started and runs onHandleIntent directly, then returns the first posted
 * notification, or null when none was posted. The tests then check required fields, the operator
 * and package filters, icons, buttons, the style chosen by alert length, the tap target and the
 * delivery receipt.
 */
package ir.torvitra.google.search.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import ir.torvitra.google.search.image.activities.AppDetailsActivity;
import ir.torvitra.google.search.image.activities.NotificationActivity;
import ir.torvitra.google.search.image.model.AppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The minimum a push needs to produce a notification: title and alert.
     */
    static final String MSG = "'title':'T','alert':'A'";

    /** Parse's push service delivers the broadcast; the host runs the service the receiver starts. */
    static Notification push(String data) {
        Application a = TestSupport.app();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the list read afterwards holds only this push's result.
        nm.cancelAll();
        a.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(a.getPackageName())
                .putExtra("com.parse.Data", "{" + data + "}"));
        // Idling delivers the broadcast; the receiver then has to have started
        // NotificationService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedService();
        assertEquals(NotificationService.class.getName(), i.getComponent().getClassName());
        // onHandleIntent runs synchronously on the test thread, so the notification exists when it
        // returns.
        Robolectric.buildIntentService(NotificationService.class, i).create().get().onHandleIntent(i);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushBroadcastPostsTheNotification() {
        String data = "'title':'Sale','alert':'Everything in the store is half price today only','smallIcon':'ic_star',"
                + "'subText':'S','notificationButtons':[{'btnTitle':'Open','btnAction':'http://a.example/1'}]";
        // The ticker is "title: alert" and the notification auto-cancels. An alert this long
        // selects BigTextStyle, the button becomes a VIEW action, and a tap opens
        // NotificationActivity with the raw JSON unchanged.
        Notification n = push(data);
        assertEquals("Sale", text(n, Notification.EXTRA_TITLE));
        assertEquals("Everything in the store is half price today only", text(n, Notification.EXTRA_TEXT));
        assertEquals("Sale: Everything in the store is half price today only", n.tickerText.toString());
        assertEquals(R.drawable.ic_star, n.icon);
        assertEquals("S", text(n, Notification.EXTRA_SUB_TEXT));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Open", n.actions[0].title.toString());
        assertEquals("http://a.example/1", shadowOf(n.actions[0].actionIntent).getSavedIntent().getDataString());
        assertEquals(NotificationActivity.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("{" + data + "}", tap(n).getStringExtra("com.parse.Data"));
    }

    @Test
    public void receiptSentOnlyWhenAsked() throws Exception {
        // A nanoTime-based id keeps receipts left by earlier runs from matching.
        String id = "p" + System.nanoTime();
        push(MSG + ",'sendReceivedConfirm':false,'photofinder_push_id':'" + id + "-no'");
        push(MSG + ",'sendReceivedConfirm':true,'photofinder_push_id':'" + id + "'");
        // The receipt is sent in the background, so the backend's list is polled until it holds
        // the id, with connection errors counted as not yet.
        TestSupport.waitFor("receipt", () -> {
            try {
                return TestSupport.backendGet("http://api.service.example/push/received").contains("\"" + id + "\"");
            } catch (Exception e) {
                return false;
            }
        });
        String got = TestSupport.backendGet("http://api.service.example/push/received");
        // A receipt is one record of device_id and pushId; the push with sendReceivedConfirm false
        // must leave none.
        assertTrue(got.contains("{\"device_id\":\"host-device-1\",\"pushId\":\"" + id + "\"}"));
        assertFalse(got.contains(id + "-no"));
        // Asking for a receipt without a push id still posts the notification.
        assertNotNull(push(MSG + ",'sendReceivedConfirm':true")); // asked without a push id
    }

    @Test
    public void operatorFilter() {
        shadowOf((TelephonyManager) TestSupport.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("43235");
        // The operator filter passes only when its list contains the SIM's operator code.
        assertNull(push(MSG + ",'filter':{'operator':[43211]}"));
        assertNotNull(push(MSG + ",'filter':{'operator':[43211,43235]}"));
    }

    @Test
    public void packageFilter() {
        // Installs com.example.maps at versionCode 10 for the package rules to check.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.maps";
        p.versionCode = 10;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(p);
        String f = MSG + ",'filter':{'packageName':[";
        // A name alone requires the package installed; installed:false requires it absent; with
        // several entries, one matching entry is enough.
        assertNotNull(push(f + "{'name':'com.example.maps'}]}"));
        assertNull(push(f + "{'name':'com.example.none'}]}"));
        assertNotNull(push(f + "{'name':'com.example.none','installed':false}]}"));
        assertNull(push(f + "{'name':'com.example.maps','installed':false}]}"));
        assertNotNull(push(f + "{'name':'com.example.none'},{'name':'com.example.maps'}]}"));
        // Each row is an op, a code that must let the push through against the installed version
        // 10, and one that must block it.
        String[][] ops = {{"lessthan", "10", "9"}, {"greaterthan", "10", "11"}, {"equal", "10", "11"},
                {">=", "10", "11"}, {"<=", "10", "9"}};
        for (String[] op : ops) {
            String v = f + "{'name':'com.example.maps','version':{'op':'" + op[0] + "','code':";
            assertNotNull(op[0] + " " + op[1], push(v + op[1] + "}}]}"));
            assertNull(op[0] + " " + op[2], push(v + op[2] + "}}]}"));
        }
    }

    @Test
    public void titleAndAlertRequired() {
        // A push missing either title or alert posts nothing.
        assertNull(push("'alert':'A'"));
        assertNull(push("'title':'T'"));
    }

    @Test
    public void smallIconByNameWithDefault() {
        assertEquals(R.drawable.ic_notif, push(MSG).icon);
        // smallIcon names a drawable case-insensitively; a missing or unknown name falls back to
        // ic_notif.
        assertEquals(R.drawable.ic_home, push(MSG + ",'smallIcon':'IC_HOME'").icon);
        assertEquals(R.drawable.ic_notif, push(MSG + ",'smallIcon':'ic_unknown'").icon);
    }

    @Test
    public void atMostThreeButtonsWithTitleAndAction() {
        // Only buttons with both btnTitle and btnAction count, so the first list yields one
        // action; the second has four complete buttons, capped at three, and btnIcon sets the
        // action's icon.
        Notification n = push(MSG + ",'notificationButtons':[{'btnTitle':'1','btnAction':'http://a.example/1'},"
                + "{'btnTitle':'2'},{'btnAction':'http://a.example/3'},{'btnTitle':'4','btnAction':'http://a.example/4'}]");
        assertEquals(1, n.actions.length);
        n = push(MSG + ",'notificationButtons':[{'btnTitle':'1','btnAction':'a:1'},{'btnTitle':'2','btnAction':'a:2',"
                + "'btnIcon':'ic_share'},{'btnTitle':'3','btnAction':'a:3'},{'btnTitle':'4','btnAction':'a:4'}]");
        assertEquals(3, n.actions.length);
        assertEquals("3", n.actions[2].title.toString());
        assertEquals(R.drawable.ic_share, n.actions[1].getIcon().getResId());
    }

    @Test
    public void bigTextOverThirtyEightCharactersElseBigPicture() {
        // The sample alert is exactly 38 characters and gets no style; one more character switches
        // to BigTextStyle, and adding bigImageUrl switches to BigPictureStyle with the picture and
        // large icon downloaded.
        String a38 = "12345678901234567890123456789012345678";
        assertNull(push("'title':'T','alert':'" + a38 + "'").extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigTextStyle.class.getName(),
                push("'title':'T','alert':'" + a38 + "9'").extras.getString(Notification.EXTRA_TEMPLATE));
        Notification n = push("'title':'T','alert':'" + a38 + "9','bigImageUrl':'http://api.app.example/files/slide1.png',"
                + "'largeIconUrl':'http://api.app.example/files/icon1.png'");
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNotNull(n.getLargeIcon());
    }

    @Test
    public void tapOpensAppDetailsOrTheLink() {
        // When an app object is present, the tap opens AppDetailsActivity with it as the "item"
        // extra even though a link is given; without one, the tap opens the link.
        Intent i = tap(push(MSG + ",'app':{'id':7,'name':'Maps'},'onNotificationClickAction':'http://a.example/x'"));
        assertEquals(AppDetailsActivity.class.getName(), i.getComponent().getClassName());
        // Sets the class loader needed to unparcel the AppInfo extra.
        i.setExtrasClassLoader(AppInfo.class.getClassLoader());
        assertEquals("Maps", ((AppInfo) i.getParcelableExtra("item")).getName());
        i = tap(push(MSG + ",'onNotificationClickAction':'http://a.example/x'"));
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://a.example/x", i.getDataString());
    }
}
