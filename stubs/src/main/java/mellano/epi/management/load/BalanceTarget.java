// Stand-in for the ePI application server (host): a load balancing destination and its weight.
package mellano.epi.management.load;

import java.io.Serializable;

public class BalanceTarget implements Serializable {
    static final long serialVersionUID = 1L;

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
