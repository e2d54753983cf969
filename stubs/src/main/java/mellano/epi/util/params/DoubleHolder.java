// Stand-in for the ePI application server (host): holder of a double in/out parameter.
package mellano.epi.util.params;

public class DoubleHolder implements ParamHolder {
    static final long serialVersionUID = 1L;

    public double value;

    public Object getValue() {
        return Double.valueOf(value);
    }

    public void setValue(Object value) {
        this.value = ((Number) value).doubleValue();
    }
}
