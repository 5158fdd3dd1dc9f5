/*
 * Opens NotificationActivity with push JSON in the com.parse.Data extra and checks its title,
 * message, link buttons and the VIEW intent a button starts, and that it finishes when the extra
 * is missing.
 */
package ir.torvitra.google.search.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.torvitra.google.search.image.activities.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * The JSON uses single quotes, which org.json's parser accepts.
     */
    static NotificationActivity open(String data) {
        Intent i = new Intent(TestSupport.app(), NotificationActivity.class).putExtra("com.parse.Data", data);
        return Robolectric.buildActivity(NotificationActivity.class, i).setup().get();
    }

    @Test
    public void showsTheMessageAndAButtonOpensItsLink() {
        NotificationActivity a = open("{'title':'News','alert':'Version 2 is out','notificationButtons':"
                + "[{'btnTitle':'Get it','btnAction':'http://a.example/get'}]}");
        assertEquals("News", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Version 2 is out", ((TextView) a.findViewById(R.id.tvMessage)).getText().toString());
        Button b = a.findViewById(R.id.btnLink1);
        assertEquals("Get it", b.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnLink2).getVisibility());
        b.performClick();
        Intent next = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://a.example/get", next.getDataString());
    }

    @Test
    public void atMostThreeButtonsAndIncompleteOnesHidden() {
        // The second button has no action and is hidden, but the third keeps its own slot; the
        // fourth entry gets no slot.
        NotificationActivity a = open("{'title':'T','alert':'A','notificationButtons':[{'btnTitle':'1','btnAction':'a:1'},"
                + "{'btnTitle':'2'},{'btnTitle':'3','btnAction':'a:3'},{'btnTitle':'4','btnAction':'a:4'}]}");
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnLink1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnLink2).getVisibility());
        assertEquals("3", ((Button) a.findViewById(R.id.btnLink3)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnLink3).getVisibility());
    }

    @Test
    public void withoutTheMessageItCloses() {
        Intent i = new Intent(TestSupport.app(), NotificationActivity.class);
        // With no data extra the screen closes during setup.
        assertTrue(Robolectric.buildActivity(NotificationActivity.class, i).setup().get().isFinishing());
    }
}
