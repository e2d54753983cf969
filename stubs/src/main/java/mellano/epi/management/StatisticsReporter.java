// Stand-in for the ePI application server (host): a service that reports statistics.
package mellano.epi.management;

import java.io.PrintStream;

public interface StatisticsReporter {
    void setStatisticsLevel(StatisticsLevel level);

    StatisticsLevel getStatisticsLevel();

    String getStatistics(boolean clear);

    void addStatistics(PrintStream out, StatisticsContext context);
}
