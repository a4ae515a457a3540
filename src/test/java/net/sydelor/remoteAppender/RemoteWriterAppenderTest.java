package net.sydelor.remoteAppender;

import static org.junit.Assert.assertEquals;

import java.rmi.Naming;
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

    private static void configure() {
        Properties props = new Properties();
        props.setProperty("log4j.rootLogger", "INFO, remote");
        props.setProperty("log4j.appender.remote", RemoteWriterAppender.class.getName());
        props.setProperty("log4j.appender.remote.Port", String.valueOf(PORT));
        props.setProperty("log4j.appender.remote.HostName", "localhost");
        props.setProperty("log4j.appender.remote.ServiceName", "testAppender");
        props.setProperty("log4j.appender.remote.PoolSize", "2");
        props.setProperty("log4j.appender.remote.layout", "org.apache.log4j.PatternLayout");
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
        for (int i = 0; i < 100 && !expected.equals(textArea.getText()); i++)
            Thread.sleep(50);
        assertEquals(expected, textArea.getText());
    }

    @After
    public void closeAppender() {
        LogManager.resetConfiguration();
    }

    @Test
    public void loggedLinesReachRegisteredClientFormattedInOrder() throws Exception {
        configure();
        logger.info("service starts with the first line");
        JTextArea textArea = new JTextArea();
        register(lookup("testAppender"), textArea);
        logger.info("one");
        logger.warn("two");
        waitFor(textArea, "INFO one\nWARN two\n");
    }

    @Test
    public void reconfiguredAppenderServesAgain() throws Exception {
        configure();
        logger.info("first service");
        LogManager.resetConfiguration();
        configure();
        logger.info("second service");
        JTextArea textArea = new JTextArea();
        register(lookup("testAppender"), textArea);
        logger.info("served again");
        waitFor(textArea, "INFO served again\n");
    }
}
