// Stand-in for the ePI application server (host): how much a service reports.
package mellano.epi.management;

public final class StatisticsLevel {
    public static final StatisticsLevel noneCN = new StatisticsLevel("none");
    public static final StatisticsLevel basicCN = new StatisticsLevel("basic");
    public static final StatisticsLevel allCN = new StatisticsLevel("all");

    private static final StatisticsLevel[] objects = { noneCN, basicCN, allCN };

    private final String name;

    private StatisticsLevel(String name) {
        this.name = name;
    }

    public static StatisticsLevel valueOf(String s) throws ManagementException {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].name.equalsIgnoreCase(s)) {
                return objects[i];
            }
        }
        throw new ManagementException("unknown statistics level " + s);
    }

    public String toString() {
        return name;
    }
}
