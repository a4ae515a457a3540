package net.sydelor.remoteAppender;

import java.rmi.AccessException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrentRemoteServerImpl extends UnicastRemoteObject implements RemoteServer{

    ConcurrentHashMap<RemoteClient, ClientHandler> clientMap; //list of all the currently registered clients
    public static ConcurrentRemoteServerImpl callbackServer;
    private final ExecutorService pool ;

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    private int poolSize=20;

    static Registry registry;


    private static String registryURL;

    private ConcurrentRemoteServerImpl(int poolSize) throws RemoteException {
        this.pool = Executors.newFixedThreadPool(poolSize);
        this.poolSize = poolSize;
        this.clientMap = new ConcurrentHashMap<RemoteClient,ClientHandler>();
    }

    /**
     * Return the first callback server and create one if needed.
     *
     * @return the callback server
     * @throws java.rmi.RemoteException
     */
    public static ConcurrentRemoteServerImpl getCallbackServer(int portNum, String host, String name, int poolSize) throws Exception {
        if (callbackServer == null) {
            startRegistry(portNum);
            callbackServer = new ConcurrentRemoteServerImpl(poolSize);
            // register the remote service with the RMI registry
            registryURL = "rmi://" + host + ":" + portNum + "/" + name;
            System.out.println("Creating rmi server with url "+registryURL);
            Naming.rebind(registryURL, callbackServer);

        }
        return callbackServer;

    }


    /**
     * Start the RMI registry on the given port, or reuse the one already running there.
     *
     * @param RMIPortNum
     * @throws java.rmi.RemoteException
     */
    private static void startRegistry(int RMIPortNum)
            throws RemoteException {
        try {
            registry = LocateRegistry.getRegistry(RMIPortNum);
            registry.list();
            // The above call will throw an exception
            // if the registry does not already exist
        } catch (RemoteException ex) {
            // No valid registry at that port.

            registry = LocateRegistry.createRegistry(RMIPortNum);
        }
    }



    /**
     * Add a client to the list of
     * clients to call back.
     *
     * @param clientRef
     * @throws java.rmi.RemoteException
     */
    public synchronized void register(RemoteClient clientRef) throws RemoteException {

        if (!clientMap.containsKey(clientRef)) {
            clientMap.put(clientRef, new ClientHandler(clientRef));
            System.out.println("Registered new client ");
        }
    }

    /**
     * Remove a client from the list of
     * clients to call back.
     *
     * @param clientRef
     * @throws java.rmi.RemoteException
     */
    public synchronized void unregister(RemoteClient clientRef)
            throws RemoteException {
        if (clientMap.containsKey(clientRef)) {
            clientMap.remove(clientRef);
            System.out.println("Unregistered client ");
        } else {
            System.out.println("unregister: client wasn't registered.");
        }
    }

    /**
     * Calls notifyMe(message) for all the clients currently registered.
     *
     * @param message
     * @throws java.rmi.RemoteException
     */
    public synchronized void broadcast(String message) throws RemoteException {
        refuseRemoteCaller();
        for(RemoteClient remoteClient : clientMap.keySet()){
            ClientHandler clientHandler =clientMap.get(remoteClient);
            clientHandler.messageQueue.add(message);
            pool.execute(clientHandler);
        }
    }

    public void close() throws RemoteException{
        refuseRemoteCaller();

        try {
            this.clientMap.clear();
            pool.shutdown();
            System.out.println("Remote Service is Closing..");
            Naming.unbind(this.registryURL);
            UnicastRemoteObject.unexportObject(this,true);
            UnicastRemoteObject.unexportObject(registry,true);
            System.out.println("Remote Service is Closed");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            registry=null;
            callbackServer=null;
        }
    }

    /**
     * Refuses a call that RMI dispatched here: only this process may broadcast or close.
     */
    private static void refuseRemoteCaller() throws AccessException {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.skip(2).findFirst()).get().getDeclaringClass();
        if (caller.getModule() == Remote.class.getModule())
            throw new AccessException("remote callers may not broadcast or close");
    }

    class ClientHandler implements Runnable{
       private final RemoteClient remoteClient;
         ConcurrentLinkedQueue<String> messageQueue= new ConcurrentLinkedQueue<String>();
        ClientHandler(RemoteClient remoteClient){
            this.remoteClient=remoteClient;
        }

        @Override
        public void run() {
            synchronized (messageQueue){
                while(!messageQueue.isEmpty())
                    try {
                        remoteClient.notifyMe(messageQueue.remove());
                    } catch (RemoteException e) {
                        // drop clients that can no longer be reached
                        clientMap.remove(remoteClient);
                    }
            }
        }
    }

}
