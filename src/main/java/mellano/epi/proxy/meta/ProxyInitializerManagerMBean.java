/*
 * Management interface for ProxyInitializerManager; it adds nothing beyond Configurable.
 */
package mellano.epi.proxy.meta;

import mellano.epi.management.Configurable;

public interface ProxyInitializerManagerMBean extends Configurable
{
}
