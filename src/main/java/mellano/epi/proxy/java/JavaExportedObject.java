package mellano.epi.proxy.java;

import mellano.epi.proxy.util.ExportedObject;
import mellano.epi.proxy.util.ProxyException;

/**
 * <p>This extension of the {@link ExportedObject} interface is used to allow proper
 * uploading/updating of existing items.</p>
 * <p>This interface is implemented by all exported objects stubs in the Java proxy.</p>
 */
public interface JavaExportedObject extends ExportedObject {
    
    /**
     * This method is used to associate a specific session to the exported object.
     * @param session
     */
    public void setClientSession(ClientSession session);

    /**
     * This method is used to copy data contained in the given exported object.
     * @param source
     */
    public void copy(ExportedObject source);

	/**
	 * This method is used to refresh the data being handled in an exported object.
	 * @throws ProxyException
	 */
	public void refresh() throws ProxyException;
	
	/**
	 * This method is used to update the exported object.
	 * @throws ProxyException
	 */
	public void update() throws ProxyException;


}
