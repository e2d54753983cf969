// Stand-in for the ePI application server (host): facts about the running server.
package mellano.epi.appserver;

public interface AppServerInfo {
    boolean isValidUser(String name);

    void suppressStuckThreadDetectionForCurrentJob();
}
