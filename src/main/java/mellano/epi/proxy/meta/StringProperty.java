/*
 * A deployment property holding one string value, null until set; the accessors read and replace
 * it.
 */
package mellano.epi.proxy.meta;

public class StringProperty extends DeploymentProperty
{
    static final long serialVersionUID = -4252172124711068937L;

    private String value = null;

    public String getValue()
    {
        return value;
    }

    public void setValue(String newValue)
    {
        this.value = newValue;
    }
}
