// Stand-in for the ePI application server (host): the texts of a package in the default locale,
// by code, using the key table of that package's Msg class (its static field values).
package mellano.epi.util;

import java.util.Locale;

public class DynamicLocalMsg {
    private final String packageName;
    private String[] keys;

    public DynamicLocalMsg(String packageName) {
        this.packageName = packageName;
    }

    public String get(int code, String... args) {
        return LocalizedStringMap.format(Locale.getDefault(), packageName, keys()[code], args);
    }

    private synchronized String[] keys() {
        if (keys == null) {
            try {
                keys = (String[]) Class.forName(packageName + ".Msg").getField("values").get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no key table in " + packageName, e);
            }
        }
        return keys;
    }
}
