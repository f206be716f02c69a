// Stand-in for the Mobile Ads listener (Google Play services): a() is called when an ad closes.
package b.c.b.a.a;

public abstract class b_2 {
    public void a() {
    }
}
