/*
 * Turns a Parse push payload into a system notification on the service's worker thread.
 * onHandleIntent parses the JSON under the com.parse.Data extra and may post a receipt. It drops
 * the push unless it has both alert and title and passes the optional operator and installed-app
 * filters. A push that survives becomes a notification whose tap opens app details, a URL or
 * NotificationActivity, with optional downloaded images and up to three URL buttons, and
 * iconResourceId maps icon names to bundled drawables. Any JSON or network error ends handling
 * with nothing posted.
 */
package ir.torvitra.google.search.image;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.parse.ParseAnalytics;

import ir.torvitra.google.search.image.activities.AppDetailsActivity;
import ir.torvitra.google.search.image.activities.NotificationActivity;
import ir.torvitra.google.search.image.model.AppInfo;
import ir.torvitra.google.search.image.utils.AppUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ParseAnalytics.trackEventInBackground("PushReceived");

            OkHttpClient client = new OkHttpClient();

            // The payload comes from the extras that ParsePushBroadcastReceiver copies over. Each
            // optional field below is read only when present, so absent keys give null or a
            // default instead of throwing.
            JSONObject data = new JSONObject(intent.getStringExtra("com.parse.Data"));
            // A missing flag counts as false, so a receipt is sent only when the payload asks for
            // one.
            boolean sendReceipt = data.has("sendReceivedConfirm") && data.getBoolean("sendReceivedConfirm");

            // The receipt goes out before any filtering, so a push later dropped by the operator
            // or app filter is still confirmed. The push id is sent as an empty string when it is
            // absent.
            if (sendReceipt) {
                RequestBody receiptBody = new FormBody.Builder()
                        .add("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        .add("pushId", data.has("photofinder_push_id") ? data.getString("photofinder_push_id") : "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://api.service.example/push/received")
                        .post(receiptBody)
                        .build();

                // Enqueued asynchronously, and its result has no effect on whether the
                // notification is shown.
                client.newCall(request).enqueue(new PushReceiptCallback(this));
            }

            if (data.has("alert") && data.has("title")) {

                Bundle pushData = intent.getExtras();

                String title = data.has("title") ? data.getString("title") : getString(R.string.app_name);
                String alert = data.getString("alert");
                String onNotificationClickAction = data.has("onNotificationClickAction") ? data.getString("onNotificationClickAction") : null;
                String largeIconUrl = data.has("largeIconUrl") ? data.getString("largeIconUrl") : null;
                String bigImageUrl = data.has("bigImageUrl") ? data.getString("bigImageUrl") : null;
                String subText = data.has("subText") ? data.getString("subText") : null;
                // Default ticker example: title Sale and alert Today only give "Sale: Today only".
                String tickerText = data.has("tickerText") ? data.getString("tickerText") : String.format(Locale.getDefault(), "%s: %s", title, alert);
                String contentInfo = data.has("contentInfo") ? data.getString("contentInfo") : null;
                String smallIcon = data.has("smallIcon") ? data.getString("smallIcon") : null;
                // The notification cancels on tap unless the payload sets autoCancel to false.
                boolean autoCancel = data.has("autoCancel") ? data.getBoolean("autoCancel") : true;
                // Fields of the wrong JSON type are treated as absent rather than raising an
                // error.
                JSONArray buttons = data.has("notificationButtons") && data.get("notificationButtons") instanceof JSONArray ? data.getJSONArray("notificationButtons") : null;
                JSONObject app = data.has("app") && data.get("app") instanceof JSONObject ? data.getJSONObject("app") : null;
                JSONObject filter = data.has("filter") && data.get("filter") instanceof JSONObject ? data.getJSONObject("filter") : null;

                // Both filters are optional, and an empty filter object or empty list skips its
                // check. When both lists are given, the operator check and the app check must both
                // pass.
                if (filter != null && filter.length() > 0) {

                    JSONArray operators = filter.has("operator") && filter.get("operator") instanceof JSONArray ? filter.getJSONArray("operator") : null;

                    if (operators != null && operators.length() > 0) {
                        // Each entry is read with getInt, so a non-numeric operator code throws
                        // JSONException and ends handling with no notification.
                        Integer[] operatorCodes = new Integer[operators.length()];
                        for (int i = 0; i < operators.length(); i++)
                            operatorCodes[i] = operators.getInt(i);

                        // The push is dropped unless the value from AppUtils.getOperator is among
                        // the listed codes.
                        if (!Arrays.asList(operatorCodes).contains(AppUtils.getOperator(this)))
                        {
                            Log.i("notif", "notif not for this operator");
                            return;
                        }
                    }


                    JSONArray apps = filter.has("packageName") && filter.get("packageName") instanceof JSONArray ? filter.getJSONArray("packageName") : null;

                    if (apps != null && apps.length() > 0) {

                        PackageManager manager = getPackageManager();
                        // The installed package list is fetched once and scanned again for every
                        // app entry.
                        List<PackageInfo> infos = manager.getInstalledPackages(0);

                        // App entries are ORed: the push survives if any single entry is satisfied
                        // and is dropped if none are.
                        boolean conditionMet = false;

                        for (int i = 0; i < apps.length(); i++)
                        {
                            JSONObject appFilter = apps.getJSONObject(i);

                            // Entries without a name are skipped and can never satisfy the filter.
                            if (appFilter.length() < 1 || !appFilter.has("name"))
                                continue;

                            String packageName = appFilter.getString("name");

                            // installed defaults to true, so an entry holding only a name requires
                            // that package to be present.
                            boolean installed = !appFilter.has("installed") || appFilter.getBoolean("installed");

                            JSONObject version = appFilter.has("version") && appFilter.get("version") instanceof JSONObject ? appFilter.getJSONObject("version") : null;

                            boolean appMatched = false;
                            boolean present = false;

                            for (PackageInfo info : infos)
                            {
                                // present records whether the package appears in the scanned list,
                                // for the not-installed rule below. Breaking early after a match
                                // does no harm, because present is already true by then.
                                present |= info.packageName.equals(packageName);
                                if (info.packageName.equals(packageName) && installed) // app is installed
                                {
                                    // check for version

                                    if (version != null && version.length() > 1) // version is included in request
                                    {
                                        // Reached only when the version object has at least two
                                        // keys. getInt or getString throws if code or op is
                                        // missing, which ends handling.
                                        int versionCode = version.getInt("code");
                                        int actualVersion = info.versionCode;

                                        String operate = version.getString("op"); // lessthan | greaterthan | equal | >= | <=

                                        // A code of zero or less, or an empty op, turns off the
                                        // version check. An unknown op falls through and matches.
                                        // lessthan and <= keep the push when the installed version
                                        // is at most code, and greaterthan and >= keep it when the
                                        // installed version is at least code. Example: code 50, op
                                        // lessthan, installed 42 passes because 50 < 42 is false,
                                        // while installed 60 returns.
                                        if (versionCode > 0 && !TextUtils.isEmpty(operate)) {
                                            if (operate.equalsIgnoreCase("lessthan") && versionCode < actualVersion) {
                                                Log.i("notif", "version not less than");
                                                return;
                                            } else if (operate.equalsIgnoreCase("greaterthan") && versionCode > actualVersion) {
                                                Log.i("notif", "version not greater than");
                                                return;
                                            } else if (operate.equalsIgnoreCase("equal") && versionCode != actualVersion) {
                                                Log.i("notif", "version not equal");
                                                return;
                                            } else if (operate.equalsIgnoreCase(">=") && versionCode > actualVersion) {
                                                Log.i("notif", "version not equal");
                                                return;
                                            } else if (operate.equalsIgnoreCase("<=") && versionCode < actualVersion) {
                                                Log.i("notif", "version not equal");
                                                return;
                                            }
                                        }

                                    }

                                    // A failed version check never reaches here: it returns from
                                    // the whole method, so later entries are not tried.
                                    appMatched = true;
                                    break;
                                }
                            }

                            if (appMatched) // only one condition of app filter should be met
                            {
                                conditionMet = true;
                                break;
                            }

                            // an entry that asks for the app not to be installed counts as met when it is absent
                            if (!installed && !present)
                                conditionMet = true;
                        }

                        if (!conditionMet) // if none of the conditions above were met, don't show the notification
                            return;
                    }
                }

                // One generator supplies the request codes for the content, delete and button
                // PendingIntents.
                Random random = new Random();

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setContentTitle(title);
                builder.setContentText(alert);
                builder.setTicker(tickerText);
                // iconResourceId returns 0 for null, unknown or "empty" names, and a result of 0
                // falls back to the default notification icon.
                builder.setSmallIcon(iconResourceId(smallIcon) == 0 ? iconResourceId("default_small_icon") : iconResourceId(smallIcon));

                builder.setAutoCancel(autoCancel);

                if (!TextUtils.isEmpty(contentInfo)) builder.setContentInfo(contentInfo);
                if (!TextUtils.isEmpty(subText)) builder.setSubText(subText);

                Intent startIntent;

                // Tap target precedence: a non-empty app object opens AppDetailsActivity with an
                // AppInfo built from it. Failing that, a click-action string is opened as an
                // ACTION_VIEW URI, and otherwise NotificationActivity opens.
                if (app != null && app.length() > 0) {
                    AppInfo appInfo = new AppInfo(app);

                    startIntent = new Intent(this, AppDetailsActivity.class);
                    startIntent.putExtra("item", appInfo);
                } else if (!TextUtils.isEmpty(onNotificationClickAction))
                    startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(onNotificationClickAction));
                else
                    startIntent = new Intent(this, NotificationActivity.class);

                // Separate random request codes keep each notification's PendingIntents distinct,
                // so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
                // notification's intents.
                int requestCode = random.nextInt();
                int deleteRequestCode = random.nextInt();
                String packageName = getPackageName();

                // All push extras, including com.parse.Data, travel with both the tap intent and
                // the dismissal intent.
                startIntent.putExtras(pushData);
                // setPackage limits the dismissal broadcast to this app's own package.
                Intent deleteIntent = new Intent("com.parse.push.intent.DELETE");
                deleteIntent.putExtras(pushData);
                deleteIntent.setPackage(packageName);

                PendingIntent pIntent = PendingIntent.getActivity(this, requestCode, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, deleteRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pIntent);
                builder.setDeleteIntent(deletePendingIntent);

                // use all defaults: sound, vibration and light
                builder.setDefaults(Notification.DEFAULT_ALL);

                // Downloads run synchronously on the worker thread, so an IOException here ends
                // handling and no notification is posted. With no network, nothing is downloaded
                // and the notification is shown without the image.
                if (!TextUtils.isEmpty(largeIconUrl) && AppUtils.isNetworkAvailable(this)) {

                    Request request = new Request.Builder().url(largeIconUrl).get().build();
                    Response response = client.newCall(request).execute();
                    Bitmap imgLargeIcon = BitmapFactory.decodeStream(response.body().byteStream());
                    response.close();

                    builder.setLargeIcon(imgLargeIcon);
                }

                if (!TextUtils.isEmpty(bigImageUrl) && AppUtils.isNetworkAvailable(this)) {
                    Request request = new Request.Builder().url(bigImageUrl).get().build();
                    Response response = client.newCall(request).execute();
                    Bitmap imgBigImage = BitmapFactory.decodeStream(response.body().byteStream());
                    response.close();

                    // A big picture takes precedence. Otherwise, alerts longer than 38 characters
                    // get expandable big text.
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imgBigImage));
                } else if (alert.length() > 38)
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(alert));

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (buttons != null && buttons.length() > 0) {
                    // At most three entries are read, so five entries yield the first three.
                    // Entries skipped for a missing title or action still use up one of the three
                    // slots.
                    int btnCount = buttons.length() < 4 ? buttons.length() : 3;
                    for (int i = 0; i < btnCount; i++) {
                        JSONObject buttonData = buttons.getJSONObject(i);
                        String btnIcon = buttonData.has("btnIcon") ? buttonData.getString("btnIcon") : null;
                        String btnTitle = buttonData.has("btnTitle") ? buttonData.getString("btnTitle") : null;
                        String btnAction = buttonData.has("btnAction") ? buttonData.getString("btnAction") : null;

                        if (TextUtils.isEmpty(btnTitle) || TextUtils.isEmpty(btnAction))
                            continue;

                        Intent buttonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(btnAction));
                        // Each button opens its action string as an ACTION_VIEW URI, and
                        // FLAG_ONE_SHOT lets its PendingIntent fire once. A missing or unknown
                        // btnIcon gives icon 0.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, random.nextInt(), buttonIntent, PendingIntent.FLAG_ONE_SHOT);
                        builder.addAction(iconResourceId(btnIcon), btnTitle, pendingIntent);
                    }
                }

                Notification notification = builder.build();

                // The id is the current time truncated to int, so each push normally gets its own
                // notification instead of replacing an earlier one.
                notificationManager.notify((int) System.currentTimeMillis(), notification);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed name-to-drawable table on every call and looks up the lower-cased name. It
     * returns 0 for null, for unknown names and for the "empty" entry.
     */
    private int iconResourceId(String smallIcon)
    {
        Map<String, Integer> drawableResources = new HashMap<>();
        drawableResources.put("empty", 0);
        drawableResources.put("default_small_icon", R.drawable.ic_notif);
        drawableResources.put("ic_add_box", R.drawable.ic_add_box);
        drawableResources.put("ic_airplane", R.drawable.ic_airplane);
        drawableResources.put("ic_alarm", R.drawable.ic_alarm);
        drawableResources.put("ic_announcement", R.drawable.ic_announcement);
        drawableResources.put("ic_apps", R.drawable.ic_apps);
        drawableResources.put("ic_attach_money", R.drawable.ic_attach_money);
        drawableResources.put("ic_attach", R.drawable.ic_attach);
        drawableResources.put("ic_audiotrack", R.drawable.ic_audiotrack);
        drawableResources.put("ic_build", R.drawable.ic_build);
        drawableResources.put("ic_business", R.drawable.ic_business);
        drawableResources.put("ic_call", R.drawable.ic_call);
        drawableResources.put("ic_cancel", R.drawable.ic_cancel);
        drawableResources.put("ic_card_giftcard", R.drawable.ic_card_giftcard);
        drawableResources.put("ic_chat", R.drawable.ic_chat);
        drawableResources.put("ic_check_box", R.drawable.ic_check_box);
        drawableResources.put("ic_check", R.drawable.ic_check);
        drawableResources.put("ic_close", R.drawable.ic_close);
        drawableResources.put("ic_delete", R.drawable.ic_delete);
        drawableResources.put("ic_edit", R.drawable.ic_edit);
        drawableResources.put("ic_email", R.drawable.ic_email);
        drawableResources.put("ic_empty", R.drawable.ic_empty);
        drawableResources.put("ic_event", R.drawable.ic_event);
        drawableResources.put("ic_exit_to_app", R.drawable.ic_exit_to_app);
        drawableResources.put("ic_favorite", R.drawable.ic_favorite);
        drawableResources.put("ic_file_download", R.drawable.ic_file_download);
        drawableResources.put("ic_file_upload", R.drawable.ic_file_upload);
        drawableResources.put("ic_flag", R.drawable.ic_flag);
        drawableResources.put("ic_forward", R.drawable.ic_forward);
        drawableResources.put("ic_group", R.drawable.ic_group);
        drawableResources.put("ic_help", R.drawable.ic_help);
        drawableResources.put("ic_highlight_off", R.drawable.ic_highlight_off);
        drawableResources.put("ic_history", R.drawable.ic_history);
        drawableResources.put("ic_home", R.drawable.ic_home);
        drawableResources.put("ic_image", R.drawable.ic_image);
        drawableResources.put("ic_info", R.drawable.ic_info);
        drawableResources.put("ic_language", R.drawable.ic_language);
        drawableResources.put("ic_local_cafe", R.drawable.ic_local_cafe);
        drawableResources.put("ic_local_dining", R.drawable.ic_local_dining);
        drawableResources.put("ic_local_offer", R.drawable.ic_local_offer);
        drawableResources.put("ic_loyalty", R.drawable.ic_loyalty);
        drawableResources.put("ic_map", R.drawable.ic_map);
        drawableResources.put("ic_mood_bad", R.drawable.ic_mood_bad);
        drawableResources.put("ic_mood", R.drawable.ic_mood);
        drawableResources.put("ic_notifications", R.drawable.ic_notifications);
        drawableResources.put("ic_open_in_browser", R.drawable.ic_open_in_browser);
        drawableResources.put("ic_pause_circle_filled", R.drawable.ic_pause_circle_filled);
        drawableResources.put("ic_payment", R.drawable.ic_payment);
        drawableResources.put("ic_person", R.drawable.ic_person);
        drawableResources.put("ic_phone_android", R.drawable.ic_phone_android);
        drawableResources.put("ic_photo_camera", R.drawable.ic_photo_camera);
        drawableResources.put("ic_place", R.drawable.ic_place);
        drawableResources.put("ic_poll", R.drawable.ic_poll);
        drawableResources.put("ic_reply", R.drawable.ic_reply);
        drawableResources.put("ic_save", R.drawable.ic_save);
        drawableResources.put("ic_school", R.drawable.ic_school);
        drawableResources.put("ic_search", R.drawable.ic_search);
        drawableResources.put("ic_settings", R.drawable.ic_settings);
        drawableResources.put("ic_share", R.drawable.ic_share);
        drawableResources.put("ic_shopping_basket", R.drawable.ic_shopping_basket);
        drawableResources.put("ic_shopping_cart", R.drawable.ic_shopping_cart);
        drawableResources.put("ic_sms", R.drawable.ic_sms);
        drawableResources.put("ic_star", R.drawable.ic_star);
        drawableResources.put("ic_store", R.drawable.ic_store);
        drawableResources.put("ic_sync", R.drawable.ic_sync);
        drawableResources.put("ic_thumb_down", R.drawable.ic_thumb_down);
        drawableResources.put("ic_thumb_up", R.drawable.ic_thumb_up);
        drawableResources.put("ic_view_list", R.drawable.ic_view_list);
        drawableResources.put("ic_visibility_off", R.drawable.ic_visibility_off);
        drawableResources.put("ic_visibility", R.drawable.ic_visibility);
        drawableResources.put("ic_work", R.drawable.ic_work);

        // a button without an icon gets no icon
        if (smallIcon == null)
            return 0;

        // Lower-casing makes lookups case-insensitive: IC_STAR maps to the same drawable as
        // ic_star.
        String iconIdentifier = smallIcon.toLowerCase();
        int resId = 0;

        if (drawableResources.containsKey(iconIdentifier))
            resId = drawableResources.get(iconIdentifier);

        return resId;
    }
}
