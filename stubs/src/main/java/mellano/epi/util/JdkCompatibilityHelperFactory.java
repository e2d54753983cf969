// Stand-in for the ePI application server (host): JDK-level helpers (boxing, concurrent maps).
package mellano.epi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JdkCompatibilityHelperFactory {
    private static final JdkCompatibilityHelperFactory helper = new JdkCompatibilityHelperFactory();

    public static JdkCompatibilityHelperFactory get() {
        return helper;
    }

    public Map createConcurrentHashMap() {
        return new ConcurrentHashMap();
    }

    public Integer makeInteger(int i) {
        return Integer.valueOf(i);
    }

    public Double makeDouble(double d) {
        return Double.valueOf(d);
    }

    public Character makeCharacter(char c) {
        return Character.valueOf(c);
    }

    public Byte makeByte(byte b) {
        return Byte.valueOf(b);
    }

    public Short makeShort(short s) {
        return Short.valueOf(s);
    }

    public Long makeLong(long l) {
        return Long.valueOf(l);
    }

    public Float makeFloat(float f) {
        return Float.valueOf(f);
    }
}
