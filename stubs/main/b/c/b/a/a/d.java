// Stand-in for the Mobile Ads request and its builder (Google Play services).
package b.c.b.a.a;

public class d {
    public static class a_2 {
        /** Builds the request. */
        public d a() {
            return new d();
        }
    }
}
