// Stand-in for the preconditions helper that the Google Play services client code calls.
package a.a.n.c;

public class o {
    /** Throws NullPointerException with the message when the value is null. */
    public static <T> T a(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }
}
