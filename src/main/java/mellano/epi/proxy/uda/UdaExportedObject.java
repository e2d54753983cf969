package mellano.epi.proxy.uda;

import mellano.epi.proxy.util.CSMInputStream;
import mellano.epi.proxy.util.CSMOutputStream;
import mellano.epi.proxy.util.ProxyException;

/**
 * An exported object that can be rebuilt from, and written to, the CSM stream format that the UDA
 * event messages carry.
 */
public interface UdaExportedObject extends mellano.epi.proxy.util.ExportedObject{
  /**
  * Read (de-Serialize) a serialized object from a buffer.
  * @param buf The buffer to read from.
  * @param handle The caller-provided handle to use for the object.
  */
  public void readExportedObject(
   CSMInputStream buf, mellano.epi.proxy.util.ObjectHandle handle) throws ProxyException;

  /**
   * Write (serialize) the object to a buffer.
   * @param buf The buffer to write to.
   * @param fieldRanks - the order of the fields in target field array
   */
  public void writeExportedObject(CSMOutputStream buf, int[] fieldRanks) throws ProxyException;
}
