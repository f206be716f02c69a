// Stand-in for the Mobile Ads initialiser (Google Play services): b() gives the one instance,
// a(Context, String, c) initialises nothing, since no ad service is reached.
package b.c.b.a.g.a;

import android.content.Context;

import b.c.b.a.a.u.c;

public class se2 {
    public static final se2 instance = new se2();
    public boolean initialised;

    public static se2 b() {
        return instance;
    }

    public void a(Context context, String appId, c listener) {
        initialised = true;
    }
}
