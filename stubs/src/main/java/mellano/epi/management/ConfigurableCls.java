// Stand-in for the ePI application server (host): a service built from its settings map; the
// setting "name" names it.
package mellano.epi.management;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ConfigurableCls implements Configurable {
    private final HashMap settings;

    public ConfigurableCls(HashMap initialSettings) throws ManagementException {
        if (initialSettings == null || initialSettings.get("name") == null) {
            throw new ManagementException("a service needs the setting name");
        }
        settings = initialSettings;
    }

    public String getName() {
        return (String) settings.get("name");
    }

    protected Object getSetting(String key) {
        return settings.get(key);
    }

    /** The settings to store for the service, or null when there are none. */
    protected abstract ArrayList persist();
}
