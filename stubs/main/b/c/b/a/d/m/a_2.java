// Stand-in for a Google Play services API key (the client builder keys its APIs by it).
package b.c.b.a.d.m;

public class a_2 {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }
}
