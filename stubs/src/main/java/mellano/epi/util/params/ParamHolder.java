// Stand-in for the ePI application server (host): holder of an in/out method parameter.
package mellano.epi.util.params;

import java.io.Serializable;

public interface ParamHolder extends Serializable {
    Object getValue();

    void setValue(Object value);
}
