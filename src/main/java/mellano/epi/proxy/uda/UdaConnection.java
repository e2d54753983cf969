/*
 * Declares a UDA connection that can be run and can send a CSMOutputStream as a message.
 */
package mellano.epi.proxy.uda;

import mellano.epi.proxy.util.CSMOutputStream;

import java.io.IOException;

/**
 * An interface for uda connection
 *
 */
public interface UdaConnection {

    void run();
    
    void sendMessage(CSMOutputStream outStream) throws IOException;
}
