// Stand-in for the Adad ad service, which no registry serves: it loads and shows no ads.
package ir.adad.client;

import android.app.Activity;
import android.content.Context;

public class Adad {
    public static void initialize(Context context) {
    }

    public static void prepareInterstitialAd() {
    }

    public static void showInterstitialAd(Activity activity) {
    }
}
