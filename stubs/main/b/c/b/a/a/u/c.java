// Stand-in for the Mobile Ads initialisation listener (Google Play services); it has no abstract method.
package b.c.b.a.a.u;

public interface c {
}
