// Stand-in for the ePI application server (host): a service that uses a socket configuration.
package mellano.epi.net;

public interface NetConsumer {
    String getNetConfigId();
}
