package mellano.epi.proxy.meta;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.xml.DatFormatException;
import mellano.epi.xml.DatXmlReader;

import java.io.InputStream;
import java.util.Collection;

/**
 * <p> This is a simple utility class which is used to configure the epi proxy
 * from an xml stream. The objects read from the stream are processed by the
 * supplied <code>DatXmlReader</code>, after which the proxies are initialized.
 * 
 * @see MetaProxy
 */
public class ProxyInitializer
{
    private static final Log log = 
                                LogManagerCls.findLog(ProxyInitializer.class);

    /**
     * Runs the reader over the whole stream and only then calls MetaProxy.initProxies(). The
     * stream is not closed here, so closing it is up to the caller. xmlFile is used only to name
     * the source in the error message.
     */
    public static void loadProxyFile(
                                  DatXmlReader xmlReader,
                                  InputStream inStream,
                                  String xmlFile)
    {

        try
        {
            Collection objs = xmlReader.process(inStream, false);
            if (log.canLogDebug())
            {
                log.debug("Objects Loaded: " + objs.size() + "\n");
            }
            // Reached only after process has returned without a DatFormatException, so a malformed
            // file never reaches proxy initialisation.
            MetaProxy.initProxies();
        } catch (DatFormatException e)
        {
            // Turns the checked format error into an unchecked one, keeping the cause and adding
            // the file name.
            throw new RuntimeException(
                                       "DatFormatException while loading "
                                                    + xmlFile,
                                       e);
        }

    }
}
