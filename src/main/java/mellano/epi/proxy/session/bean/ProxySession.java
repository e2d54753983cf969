/*
 * Combines the remote proxy session operations with the stateless session contract.
 */
package mellano.epi.proxy.session.bean;

import mellano.epi.session.EpiStatelessSession;

public interface ProxySession
 extends InternalSession,
         EpiStatelessSession
{
}
