/*
 * Checks the filtering in notifyMe on one client by changing regEx and hideRegEx between calls. A
 * null return marks a dropped message, and the text area must hold only the returned messages, in
 * order.
 */
package net.sydelor.remoteAppender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JTextArea;

import org.junit.Test;

public class RemoteClientImplTest {

    @Test
    public void notifyMeShowsWhatRegExFindsAndHidesWhatHideRegExFinds() throws Exception {
        JTextArea textArea = new JTextArea();
        RemoteClientImpl client = new RemoteClientImpl();
        client.setTextArea(textArea);

        client.setRegEx("ERROR");
        assertNull(client.notifyMe("INFO plain\n"));
        assertEquals("ERROR kept\n", client.notifyMe("ERROR kept\n"));

        // An empty regEx counts as unset, so only hideRegEx filters here.
        client.setRegEx("");
        client.setHideRegEx("secret");
        assertNull(client.notifyMe("INFO secret\n"));
        assertEquals("INFO open\n", client.notifyMe("INFO open\n"));

        client.setRegEx("ERROR");
        // Found by both patterns, so the hide pattern wins.
        assertNull(client.notifyMe("ERROR secret\n"));
        assertNull(client.notifyMe("WARN other\n"));
        assertEquals("ERROR shown\n", client.notifyMe("ERROR shown\n"));

        assertEquals("ERROR kept\nINFO open\nERROR shown\n", textArea.getText());
    }
}
