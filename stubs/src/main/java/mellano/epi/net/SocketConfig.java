// Stand-in for the ePI application server (host): a named socket configuration that creates
// server and client sockets and sets up accepted ones.
package mellano.epi.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketConfig {
    private final String id;
    private final boolean tcpNoDelay;

    SocketConfig(String id, boolean tcpNoDelay) {
        this.id = id;
        this.tcpNoDelay = tcpNoDelay;
    }

    public String getId() {
        return id;
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket s = new Socket(host, port);
        initSocket(s);
        return s;
    }

    public void initSocket(Socket s) throws IOException {
        s.setTcpNoDelay(tcpNoDelay);
    }
}
