// Stand-in for the ePI application server (host): management interface of a statistics reporter.
package mellano.epi.management;

public interface StatisticsReporterMBean {
    String getStatistics(boolean clear);
}
