/*
 * Names one deployment of a proxy, holds its named properties, and stores a single-bit mask
 * derived from a 1-based bit number. isValidFlag tests a flag word against that mask.
 */
package mellano.epi.proxy.meta;

import java.io.Serializable;

public class ProxyDeployment implements Serializable {

    static final long serialVersionUID = -5143915100501829589L;

    public ProxyDeployment() {
    }

    public int getBitNumber() {
        return ( bitNumber );
    }

    public String getName() {
        return ( name );
    }

    /**
     * 
     * @param propName
     * @return
     */
    public DeploymentProperty getProperty(String propName) {
        if (properties == null)
            return ( null );

        for (int i = 0; i < properties.length; i ++)
            if (properties[i] .nameEquals( propName ))
                return ( properties[i] );

        return ( null );
    }

    public DeploymentProperty[] getProperties() {
    	return properties;
    }
    
    /**
     * 
     * @param deploymentFlags
     * @return
     */
    public boolean isValidFlag(int deploymentFlags) {
        // The mask's bit must be set in the flags. For example, mask 4 accepts flags 5 or 6 but
        // rejects 3. Before setBitNumber is called the mask is 0, so every flag word passes.
        return ( (deploymentFlags & bitNumber) == bitNumber );
    }

    /**
     * 
     * @param dName
     * @return
     */
    public boolean nameEquals(String dName) {
        // Comparison ignores case, so "Prod" matches "prod"; a null stored name throws
        // NullPointerException.
        return ( name.equalsIgnoreCase( dName ) );
    }

    /**
     * For example, 1 gives mask 1 and 3 gives mask 4.
     */
    public void setBitNumber( int newValue ) {

        // the given number is 1-based; the stored value is the bit mask.
        bitNumber = (1 << (newValue - 1));
    }

    public void setName(String newValue) {
        name = newValue;
    }

    public void setProperties(DeploymentProperty[] newValue) {
        properties = newValue;
    }

    //
    // Private data.
    //
    private String name = null;
    private int bitNumber;
    private DeploymentProperty[] properties = null;
}
