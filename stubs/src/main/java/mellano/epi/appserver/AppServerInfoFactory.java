// Stand-in for the ePI application server (host): access to the server facts. Valid users are
// those registered with the client connection manager; this host watches no stuck threads.
package mellano.epi.appserver;

public class AppServerInfoFactory {
    private static final AppServerInfo info = new AppServerInfo() {
        public boolean isValidUser(String name) {
            return ClientConnectionManagerFactory.get().isUser(name);
        }

        public void suppressStuckThreadDetectionForCurrentJob() {
        }
    };

    public static AppServerInfo get() {
        return info;
    }
}
