package mellano.epi.proxy.util;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote callback interface through which proxy events are delivered.
 **/

public interface ProxyEventHandler extends Remote {

	/**
	 * Called to erase any cached data about the given class.
	 */
	public void classEraseEvent(String className) throws IOException, RemoteException;


	/**
	 * Called when a new object was added.
	 */
	public void objectNewEvent(String objectHandle) throws IOException, RemoteException;


	/**
	 * Called when an object was deleted.
	 */
	public void objectDeletedEvent(String objectHandle) throws IOException, RemoteException;


	/**
	 * Called to communicate fields of an object that have been modified.
	 */
	public void objectFieldChangedEvent(ExportedObject object, int[] fieldIndexes) throws IOException, RemoteException;
}
