// Stand-in for the ePI application server (host): layout of statistics reports.
package mellano.epi.util;

public class ServerStatistics {

    /**
     * Appends one column of a report row: the value padded to width tab stops, or, for a negative
     * width, the value as the last column of the row.
     */
    public static void printField(StringBuffer buf, String value, int width) {
        buf.append(value);
        if (width < 0) {
            buf.append('\n');
            return;
        }
        int tabs = Math.max(1, width - value.length() / 8);
        for (int i = 0; i < tabs; i++) {
            buf.append('\t');
        }
    }
}
