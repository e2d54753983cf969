// Stand-in for the ePI application server (host): shared array constants.
package mellano.epi.util;

public class ArrayUtil {
    public static final String[] emptyStringArrayCN = new String[0];
}
