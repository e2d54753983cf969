// Stand-in for the ePI application server (host): the settings of one statistics report.
package mellano.epi.management;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class StatisticsContext {
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public DateFormat getDateFormat() {
        return dateFormat;
    }
}
