import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Logs each line read from standard input at INFO, and shuts log4j down when the input ends.
 */
public class LogLines {

    public static void main(String[] args) throws Exception {
        Logger logger = Logger.getLogger(LogLines.class);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null)
            logger.info(line);
        LogManager.shutdown();
    }
}
