/*
 * Hands each incoming Parse push to NotificationService with all its extras, without calling the
 * superclass handler.
 */
package ir.torvitra.google.search.image;

import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends com.parse.ParsePushBroadcastReceiver {
    @Override protected void onPushReceive(Context context, Intent intent) {

        Intent i = new Intent(context, NotificationService.class);
        i.putExtras(intent.getExtras());
        context.startService(i);
    }
}
