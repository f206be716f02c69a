// Stand-in for Google Play services' LocationServices: c is its API key.
package b.c.b.a.h;

public class a_2 {
    public static final b.c.b.a.d.m.a_2 c = new b.c.b.a.d.m.a_2("LocationServices.API");
}
