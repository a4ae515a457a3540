/*
 * Remote callback contract: the server pushes each broadcast message through notifyMe, and the
 * setters pass a Swing text area and regex strings.
 */
package net.sydelor.remoteAppender;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.swing.JTextArea;

public  interface RemoteClient extends Remote {
    public void setTextArea(JTextArea textArea) throws RemoteException ;
    public String notifyMe(String message) throws RemoteException ;
    public void setRegEx(String regEx) throws RemoteException ;
    public void setHideRegEx(String hideRegEx) throws RemoteException ;
}
