// Stand-in for the Google Play services API client and its builder. No Play services run here:
// connecting (a()) calls the connection callbacks at once, and a queued call (a(t)) is handed back
// to be answered by the call itself.
package b.c.b.a.d.m;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class e {
    /** Connection callbacks: a(Bundle) when connected. */
    public interface b_3 {
        void a(Bundle connectionHint);
    }

    /** Connection failure listener: a(int) with the error code. */
    public interface c_3 {
        void a(int errorCode);
    }

    public final Context context;
    public final Map<b.c.b.a.d.m.a_2, Object> apis;
    public final ArrayList<b_3> callbacks;
    public final ArrayList<c_3> failureListeners;
    public boolean connected;

    public e(a_2 builder) {
        context = builder.context;
        apis = builder.g;
        callbacks = builder.l;
        failureListeners = builder.m;
    }

    /** Connects and tells the connection callbacks. */
    public void a() {
        connected = true;
        for (b_3 callback : callbacks) {
            callback.a(null);
        }
    }

    /** Queues a call on this client and hands it back for its result callback. */
    public <T extends b.c.b.a.g.e.t> T a(T call) {
        return call;
    }

    /** Builder: g the APIs, b_4 and a_5 the scopes, l the connection callbacks, m the failure listeners. */
    public static class a_2 {
        public final Context context;
        public final Map<b.c.b.a.d.m.a_2, Object> g = new HashMap<>();
        public final Set<Object> b_4 = new HashSet<>();
        public final Set<Object> a_5 = new HashSet<>();
        public final ArrayList<b_3> l = new ArrayList<>();
        public final ArrayList<c_3> m = new ArrayList<>();

        public a_2(Context context) {
            this.context = context;
        }

        public e a() {
            return new e(this);
        }
    }
}
