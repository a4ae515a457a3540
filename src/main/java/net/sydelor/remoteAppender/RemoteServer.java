/*
 * Remote hub contract: clients register and unregister callbacks, broadcast delivers a message to
 * registered clients, and close shuts the service down.
 */
package net.sydelor.remoteAppender;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteServer extends Remote{
    public void register(RemoteClient clientRef) throws RemoteException ;
    public void unregister(RemoteClient clientRef) throws RemoteException ;
    public void broadcast(String message) throws RemoteException;

    public void close() throws RemoteException;
}
