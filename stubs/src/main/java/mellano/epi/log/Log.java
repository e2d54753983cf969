// Stand-in for the ePI application server (host): a log channel written through java.util.logging.
package mellano.epi.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public boolean canLogDebug() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean canLogInfo() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean canLogWarning() {
        return logger.isLoggable(Level.WARNING);
    }

    public boolean canLogError() {
        return logger.isLoggable(Level.SEVERE);
    }

    /** Performance records are written at FINE on the performance channel. */
    public boolean canLogPerformance() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean canLogPerformance(long elapsedMs) {
        return canLogPerformance();
    }

    public void debug(String msg) {
        logger.fine(msg);
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void warning(String msg) {
        logger.warning(msg);
    }

    public void warning(String msg, Throwable t) {
        logger.log(Level.WARNING, msg, t);
    }

    public void error(String msg) {
        logger.severe(msg);
    }

    public void error(String msg, Throwable t) {
        logger.log(Level.SEVERE, msg, t);
    }

    public void performance(long elapsedMs, String msg) {
        logger.fine(elapsedMs + " ms: " + msg);
    }
}
