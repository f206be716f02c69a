// Stand-in for Google Play services' location settings check. The answer comes from the platform
// LocationManager: with a GPS or network provider on the settings are met (status 0); with none,
// a resolution is needed (status 6), as the real service answers.
package b.c.b.a.g.e;

import android.content.Context;
import android.location.LocationManager;

import b.c.b.a.d.m.e;
import b.c.b.a.d.m.k;
import b.c.b.a.h.b_2;
import b.c.b.a.h.d;

public class t {
    public final e client;
    public final b_2 request;

    public t(e client, b_2 request) {
        this.client = client;
        this.request = request;
    }

    /** Checks the settings and hands the result to the callback. */
    public void a(k<d> callback) {
        LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        callback.a(new d(on ? d.SUCCESS : d.RESOLUTION_REQUIRED));
    }
}
