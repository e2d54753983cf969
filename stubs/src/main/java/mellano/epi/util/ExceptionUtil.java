// Stand-in for the ePI application server (host): exception helpers.
package mellano.epi.util;

public class ExceptionUtil {

    /** Sets the cause of t and returns t, typed as given. */
    public static <T extends Throwable> T initCause(T t, Throwable cause) {
        t.initCause(cause);
        return t;
    }
}
