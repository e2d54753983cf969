// Stand-in for the ePI application server (host): base of the Msg classes. A code indexes the
// class's key table (getContents()); the key is looked up in the bundle <package>/Msg.properties
// for the locale and the text is formatted with java.text.MessageFormat.
package mellano.epi.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class LocalizedStringMap {
    private final String packageName;
    private final Locale locale;

    protected LocalizedStringMap(Class msgClass, Locale locale) {
        this.packageName = msgClass.getPackage().getName();
        this.locale = locale;
    }

    public abstract String[] getContents();

    /** The text of the key at position code of getContents(), formatted with args. */
    public String get(int code, String... args) {
        return format(locale, packageName, getContents()[code], args);
    }

    /** The text for key, formatted with args, or null when the package has no such text. */
    public static String findString(Locale locale, String pkg, String key, String[] args) {
        try {
            return format(locale, pkg, key, args);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    static String format(Locale locale, String pkg, String key, Object[] args) {
        ResourceBundle bundle = ResourceBundle.getBundle(pkg + ".Msg", locale,
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        return new MessageFormat(bundle.getString(key), locale).format(args);
    }
}
