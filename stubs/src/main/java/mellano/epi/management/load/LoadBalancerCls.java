// Stand-in for the ePI application server (host): the default load balancer class.
package mellano.epi.management.load;

public class LoadBalancerCls {
}
