// Stand-in for Google Play services' LocationRequest with the fields the app writes:
// b_4 priority, c interval, d fastest interval, e whether the fastest interval was set.
package com.google.android.gms.location;

public class LocationRequest {
    public int b_4 = 102;
    public long c = 3600000L;
    public long d = 600000L;
    public boolean e = false;

    /** Checks an interval: a negative one is refused. */
    public static void a(long interval) {
        if (interval < 0L) {
            throw new IllegalArgumentException("invalid interval: " + interval);
        }
    }
}
