// Stand-in for Google Play services' result callback: a(result) receives the answer of a call.
package b.c.b.a.d.m;

public interface k<R> {
    void a(R result);
}
