/*
 * Tests ConcurrentRemoteServerImpl through its RMI stub, looked up on the shared test port. Each
 * test starts a server as testServer and registers RemoteClientImpl clients backed by text areas.
 * It then broadcasts lines from the local server object and checks what reaches each area and what
 * stays in clientMap. The server is closed after each test.
 */
package net.sydelor.remoteAppender;

import static net.sydelor.remoteAppender.RemoteWriterAppenderTest.PORT;
import static net.sydelor.remoteAppender.RemoteWriterAppenderTest.lookup;
import static net.sydelor.remoteAppender.RemoteWriterAppenderTest.register;
import static net.sydelor.remoteAppender.RemoteWriterAppenderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.rmi.ServerException;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConcurrentRemoteServerImplTest {

    private ConcurrentRemoteServerImpl server;
    private RemoteServer stub;

    @Before
    public void startServer() throws Exception {
        server = ConcurrentRemoteServerImpl.getCallbackServer(PORT, "localhost", "testServer", 2);
        stub = lookup("testServer");
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    @Test
    public void clientRegisteredTwiceReceivesEachLineOnce() throws Exception {
        JTextArea textArea = new JTextArea();
        // The helper has already registered this client, so registering the same object again must
        // leave one entry and deliver each line once.
        stub.register(register(stub, textArea));
        server.broadcast("a\n");
        server.broadcast("b\n");
        waitFor(textArea, "a\nb\n");
        assertEquals(1, server.clientMap.size());
    }

    @Test
    public void remoteCallerCannotBroadcastOrClose() throws Exception {
        JTextArea textArea = new JTextArea();
        register(stub, textArea);
        // Through the stub, broadcast and close are expected to fail with ServerException, while
        // the local broadcast below still reaches the client.
        assertThrows(ServerException.class, () -> stub.broadcast("forged\n"));
        assertThrows(ServerException.class, () -> stub.close());
        server.broadcast("a\n");
        waitFor(textArea, "a\n");
    }

    @Test
    public void unregisteredClientReceivesNothing() throws Exception {
        JTextArea gone = new JTextArea(), kept = new JTextArea();
        RemoteClientImpl client = register(stub, gone);
        register(stub, kept);
        stub.unregister(client);
        server.broadcast("a\n");
        // Waiting for the kept area first gives the broadcast time to reach the removed client,
        // had it still been registered.
        waitFor(kept, "a\n");
        assertEquals("", gone.getText());
    }

    @Test
    public void unreachableClientIsDropped() throws Exception {
        // Unexporting the client makes callbacks to it fail; the loop then waits up to 100 × 50 ms
        // for the server to drop it.
        UnicastRemoteObject.unexportObject(register(stub, new JTextArea()), true);
        server.broadcast("a\n");
        for (int i = 0; i < 100 && !server.clientMap.isEmpty(); i++)
            Thread.sleep(50);
        assertTrue(server.clientMap.isEmpty());
    }
}
