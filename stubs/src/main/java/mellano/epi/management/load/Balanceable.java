// Stand-in for the ePI application server (host): a service that load balancing can target.
package mellano.epi.management.load;

public interface Balanceable {
    BalanceTarget getTarget();
}
