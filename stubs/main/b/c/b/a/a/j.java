// Stand-in for the Mobile Ads interstitial (Google Play services), under the name the app imports.
// No ad service is reached: an ad never loads, so isLoaded (a()) is always false.
package b.c.b.a.a;

import android.content.Context;

public class j {
    public final Context context;
    public String unitId;
    public b_2 listener;
    public d lastRequest;

    public j(Context context) {
        this.context = context;
    }

    /** Sets the ad unit id. */
    public void a(String unitId) {
        this.unitId = unitId;
    }

    /** Sets the ad listener. */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad; the stand-in keeps the request and loads nothing. */
    public void a(d request) {
        lastRequest = request;
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad; with none loaded nothing shows. */
    public void b() {
    }
}
