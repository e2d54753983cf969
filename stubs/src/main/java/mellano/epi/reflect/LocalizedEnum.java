// Stand-in for the ePI application server (host): an enumeration with localized names.
package mellano.epi.reflect;

import java.util.Locale;

public interface LocalizedEnum {
    String toString(Locale locale);

    int getValue();
}
