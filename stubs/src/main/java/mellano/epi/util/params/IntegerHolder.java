// Stand-in for the ePI application server (host): holder of an int in/out parameter.
package mellano.epi.util.params;

public class IntegerHolder implements ParamHolder {
    static final long serialVersionUID = 1L;

    public int value;

    public IntegerHolder() {
    }

    public IntegerHolder(int value) {
        this.value = value;
    }

    public Object getValue() {
        return Integer.valueOf(value);
    }

    public void setValue(Object value) {
        this.value = ((Number) value).intValue();
    }
}
