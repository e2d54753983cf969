package mellano.epi.proxy.uda;

import mellano.epi.proxy.util.CSMOutputStream;
import mellano.epi.proxy.util.CSMOutputStreamCls;
import mellano.epi.proxy.util.EventType;
import mellano.epi.proxy.util.ProxyEventHandler;
import mellano.epi.proxy.util.ProxyException;
import mellano.epi.proxy.util.ReturnCode;
import mellano.epi.util.ExceptionUtil;

import java.rmi.RemoteException;

 /**
  * RMI-exported callback target. Each event builds its own message and sends it over the
  * connection given at construction.
  */
 public class UdaEventHandlerCls extends java.rmi.server.UnicastRemoteObject implements ProxyEventHandler, java.io.Serializable {

	static final long serialVersionUID = 8715763516018896012L;

	/**
	 * Transient, so a deserialized instance has no connection and can't send events.
	 */
	private transient UdaConnection udaConn = null;	

	public UdaEventHandlerCls(UdaConnection conn) throws RemoteException{
		udaConn = conn;
	}


  /**
   * "Notify" the proxy that a class has been erased.
   * @param clsName The name of the class that has been erased.
   */
  public synchronized void classEraseEvent(String clsName) throws java.io.IOException{
	  
	CSMOutputStream outStream = outStreamBegin();
	
	// Each event method writes its own EventType value right after the event return code
	// from outStreamBegin.
	outStream.writeInt(EventType.classEraseCN.value);
	outStream.writeCString(clsName);
		  
	outStreamEnd(outStream);	  
  }


  /**
   * "Notify" the proxy that a new object has been created.
   * @param objName The object's handle.
   */
  public synchronized void objectNewEvent(String objName) throws java.io.IOException{
	  
	CSMOutputStream outStream = outStreamBegin();
		
	outStream.writeInt(EventType.classNewObjCN.value);
	outStream.writeCString(objName);	  
	  
	outStreamEnd(outStream);    
  }


  /**
   * "Notify" the proxy that an object has been deleted.
   * @param objName The object's handle.
   */
  public synchronized void objectDeletedEvent(String objName) throws java.io.IOException{
	CSMOutputStream outStream = outStreamBegin();
	
	outStream.writeInt(EventType.objDeleteCN.value);
	outStream.writeCString(objName);	      
	
	outStreamEnd(outStream);  	  
  }

  
  /**  
   * "Notify" the proxy than fields of an object have changed their value.
   * @param expObj The object whose fields have changed.
   * @param fieldRanks  A vector of ranks of the fields that have changed.
   */
  public synchronized void objectFieldChangedEvent(mellano.epi.proxy.util.ExportedObject expObj, int[] fieldRanks) throws java.io.IOException{
	  
	CSMOutputStream outStream = outStreamBegin();	  

	outStream.writeInt(EventType.objFieldChangeCN.value);
	outStream.writeCString(expObj.getHandle().toString());
	// The ranks go out ahead of the object body. The same array then tells writeExportedObject
	// which fields to write and in what order.
	outStream.writeInt(fieldRanks);	  
	
	try {
		((UdaExportedObject)expObj).writeExportedObject(outStream, fieldRanks);
	}
	catch(ProxyException e){
		// Wrapped so the method keeps its IOException signature. The ProxyException stays attached
		// as the cause.
		throw ExceptionUtil.initCause(new java.io.IOException(e.getLocalizedMessage()), e);
	}
	
	outStreamEnd(outStream);
  }
  
  protected CSMOutputStream outStreamBegin() throws java.io.IOException {	  
	// A new stream for every message, so nothing written for one event carries over into the next.
	CSMOutputStream outStream = new CSMOutputStreamCls(1024, 512);
	outStream.reset(); 
	// The event return code precedes the event type in every message.
	outStream.writeInt(ReturnCode.eventCN.value);
	return outStream;    
  }
  
  protected void outStreamEnd(CSMOutputStream outStream) throws java.io.IOException {
	udaConn.sendMessage(outStream);  	  
  }

}
