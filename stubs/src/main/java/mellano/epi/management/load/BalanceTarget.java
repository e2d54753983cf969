// Stand-in for the ePI application server (host): a load balancing destination and its weight.
package mellano.epi.management.load;

public class BalanceTarget {
    private final String destination;
    private final int weight;

    public BalanceTarget(String destination, int weight) {
        this.destination = destination;
        this.weight = weight;
    }

    public String getDestination() {
        return destination;
    }

    public int getWeight() {
        return weight;
    }
}
