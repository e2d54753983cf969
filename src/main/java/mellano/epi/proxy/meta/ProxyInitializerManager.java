/*
 * Configures the proxies once, when constructed: after the superclass takes the initial settings,
 * it reads the /xml/proxy.xml resource and passes it to ProxyInitializer, which processes the
 * objects, initializes the proxies and rethrows a format error as an unchecked exception.
 */
package mellano.epi.proxy.meta;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.xml.DatXmlReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ProxyInitializerManager 
  extends      ConfigurableCls 
  implements   ProxyInitializerManagerMBean
{
  private static final Log log = 
                       LogManagerCls.findLog(ProxyInitializerManager.class);

  public ProxyInitializerManager(HashMap initialSettings) 
    throws ManagementException 
  {
    super(initialSettings);   

    DatXmlReader xmlReader = new DatXmlReader();
    String xmlFile         = "/xml/proxy.xml";
    // The leading slash resolves the path from the classpath root rather than from this class's
    // package.
    InputStream inStream = 
                                 ProxyInitializer.class.getResourceAsStream(xmlFile);
    if (log.canLogDebug())
    {
      log.debug("Loading " + xmlFile + "...\n");
    }
    ProxyInitializer.loadProxyFile(
                                   xmlReader,
                                   inStream,
                                   xmlFile);
  }

  protected ArrayList persist() 
  {
    return null;
  }

}
