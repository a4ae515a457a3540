/*
 * Tests RemoteWriterAppender end to end. log4j is configured from Properties so the root logger
 * writes through the appender as testAppender on PORT, with layout "%p %m%n". A client is
 * registered through the looked-up stub, and its text area is then checked. PORT, lookup, register
 * and waitFor are shared with ConcurrentRemoteServerImplTest. Each test ends with
 * resetConfiguration, which closes the appender.
 */
package net.sydelor.remoteAppender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import javax.swing.JTextArea;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Test;

public class RemoteWriterAppenderTest {

    static final int PORT = 21099;
    private final Logger logger = Logger.getLogger(RemoteWriterAppenderTest.class);

    private static void configure(String poolSize) {
        Properties props = new Properties();
        props.setProperty("log4j.rootLogger", "INFO, remote");
        props.setProperty("log4j.appender.remote", RemoteWriterAppender.class.getName());
        props.setProperty("log4j.appender.remote.Port", String.valueOf(PORT));
        props.setProperty("log4j.appender.remote.HostName", "localhost");
        props.setProperty("log4j.appender.remote.ServiceName", "testAppender");
        // A null poolSize leaves the property out entirely.
        if (poolSize != null)
            props.setProperty("log4j.appender.remote.PoolSize", poolSize);
        props.setProperty("log4j.appender.remote.layout", "org.apache.log4j.PatternLayout");
        // With this pattern, logger.warn("two") arrives as "WARN two\n".
        props.setProperty("log4j.appender.remote.layout.ConversionPattern", "%p %m%n");
        PropertyConfigurator.configure(props);
    }

    static RemoteServer lookup(String serviceName) throws Exception {
        return (RemoteServer) Naming.lookup("rmi://localhost:" + PORT + "/" + serviceName);
    }

    /** Registers, as the viewer does, a client that writes to the given text area. */
    static RemoteClientImpl register(RemoteServer server, JTextArea textArea) throws Exception {
        RemoteClientImpl client = new RemoteClientImpl();
        client.setTextArea(textArea);
        server.register(client);
        return client;
    }

    static void waitFor(JTextArea textArea, String expected) throws InterruptedException {
        // Polls up to 100 × 50 ms, about 5 s, then asserts, so that a failure reports the actual
        // text.
        for (int i = 0; i < 100 && !expected.equals(textArea.getText()); i++)
            Thread.sleep(50);
        assertEquals(expected, textArea.getText());
    }

    private static boolean poolThreadsAlive() {
        // The default thread factory of Executors names threads pool-N-thread-M, so this finds any
        // such pool thread in the JVM, not only those of the appender.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("pool-"));
    }

    @After
    public void closeAppender() {
        LogManager.resetConfiguration();
    }

    @Test
    public void loggedLinesReachRegisteredClientFormattedInOrder() throws Exception {
        configure("2");
        // Logged before any client registers, so it reaches no text area; the lookup below expects
        // the service to be bound by then.
        logger.info("service starts with the first line");
        JTextArea textArea = new JTextArea();
        register(lookup("testAppender"), textArea);
        logger.info("one");
        logger.warn("two");
        waitFor(textArea, "INFO one\nWARN two\n");
        LogManager.resetConfiguration();
        // After the reset, the test expects every pool thread to end within about 5 s.
        for (int i = 0; i < 100 && poolThreadsAlive(); i++)
            Thread.sleep(50);
        assertFalse(poolThreadsAlive());
    }

    @Test
    public void reconfiguredAppenderServesAgain() throws Exception {
        // The registry is created here first, so each configuration below finds it already
        // running; the finally block unexports it with force to free PORT.
        Registry registry = LocateRegistry.createRegistry(PORT); // held here, as another process would hold it
        try {
            configure("2");
            LogManager.resetConfiguration(); // closes before any line
            configure(null); // no PoolSize
            logger.info("first service");
            LogManager.resetConfiguration(); // cannot unexport the registry it did not create
            configure("2");
            logger.info("second service");
            JTextArea textArea = new JTextArea();
            register(lookup("testAppender"), textArea);
            logger.info("served again");
            waitFor(textArea, "INFO served again\n");
        } finally {
            LogManager.resetConfiguration();
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
