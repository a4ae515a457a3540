/*
 * Receives log messages over RMI as a remote callback object and shows those that pass two
 * optional regular-expression filters in a Swing text area. The main method looks up a remote
 * server by an rmi URL built from its arguments and gives the client its text area and filters. It
 * then shows a window and registers the client so the server can call notifyMe. Closing the window
 * unregisters the client and exits.
 */
package net.sydelor.remoteAppender;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * UnicastRemoteObject exports each instance as it is constructed, so a new client can take remote
 * calls at once.
 */
public class RemoteClientImpl extends UnicastRemoteObject implements RemoteClient{

    private JTextArea textArea;
    private String regEx;
    private String hideRegEx;

    public RemoteClientImpl() throws RemoteException {
    }

    public void setTextArea(JTextArea textArea) throws RemoteException {
        this.textArea = textArea;
    }

    public void setRegEx(String regEx) throws RemoteException {
        this.regEx = regEx;
    }

    public void setHideRegEx(String hideRegEx) throws RemoteException {
        this.hideRegEx = hideRegEx;
    }

    /**
     * Appends the message to the text area when regEx, if set, is found in it
     * and hideRegEx, if set, is not.
     *
     * @param message
     * @return the message when it is shown, null when a pattern drops it
     * @throws java.rmi.RemoteException
     */
    public String notifyMe(String message) throws RemoteException {
        // An unset or empty regEx shows every message; find() matches anywhere, so regEx "ERROR"
        // also shows "WARN ERROR x".
        boolean shown = regEx == null || regEx.isEmpty() || Pattern.compile(regEx).matcher(message).find();
        // With regEx "ERROR" and hideRegEx "secret", "ERROR secret\n" is both shown and hidden, so
        // null is returned and nothing is appended.
        boolean hidden = hideRegEx != null && !hideRegEx.isEmpty() && Pattern.compile(hideRegEx).matcher(message).find();
        if (!shown || hidden)
            return null;
        textArea.append(message);
        return message;
    }

    /**
     * Starts the viewer: host port serviceName [regEx [hideRegEx]]
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Usage: RemoteClientImpl host port serviceName [regEx [hideRegEx]]");
            System.exit(1);
        }
        String registryURL = "rmi://" + args[0] + ":" + args[1] + "/" + args[2];
        final RemoteServer server = (RemoteServer) Naming.lookup(registryURL);
        final RemoteClientImpl client = new RemoteClientImpl();
        JTextArea textArea = new JTextArea(30, 120);
        client.setTextArea(textArea);
        client.setRegEx(args.length > 3 ? args[3] : null);
        client.setHideRegEx(args.length > 4 ? args[4] : null);

        JFrame frame = new JFrame(registryURL);
        frame.add(new JScrollPane(textArea));
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    // A failed unregister is only printed, and the process still exits.
                    server.unregister(client);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
        // Registered last, after the text area and filters are set, because the server may call
        // notifyMe as soon as this returns.
        server.register(client);
        System.out.println("Registered with "+registryURL);
    }
}
