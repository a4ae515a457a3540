/*
 * Log4j appender that forwards each formatted logging event over RMI. On every append it fetches
 * or lazily creates the shared callback server, using the port, host, service name and pool size
 * properties, then broadcasts the layout's text to registered clients. Close shuts that server
 * down before the writer appender's own cleanup.
 */
package net.sydelor.remoteAppender;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

public class RemoteWriterAppender extends WriterAppender{


    protected int port;
    protected String hostName;
    protected int poolSize=20;


    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    protected String serviceName;
    public RemoteServer rmiServer;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public RemoteWriterAppender() throws IOException {
    }

    private void initServer(){

        try {
            this.rmiServer=  ConcurrentRemoteServerImpl.getCallbackServer(port,hostName,serviceName,poolSize);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
    }

    @Override
    public void append(LoggingEvent event){
        // This runs on every event, but getCallbackServer builds the registry and server only
        // once, so later calls get the same static instance back.
        initServer();
        try {
            rmiServer.broadcast(layout.format(event));
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        System.out.println("closing appender");
        try {
            // This is still null if no event was ever appended, because the server is only fetched
            // in append.
            if (this.rmiServer != null)
                this.rmiServer.close();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        super.close();
    }
}
