package t3m.tools.fileLogger;

import java.util.Date;
import java.util.logging.Level;

/**
 * Formats the record into a string to be written into an output
 *
 */
public interface Formatter
{
    /**
     * Creates a formatted String from the record
     * @param sourceClassName class name from where the call was invoked
     * @param sourceMethodName name of the method from where the call was invoked
     * @param timeStamp time stamp at which this entry was logged
     * @param level log level of this entry
     * @param message log message
     * @param thrown (optional) exception that was thrown
     *
     * @return formatted log entry
     */
    public String format(String sourceClassName, String sourceMethodName,Date timeStamp, Level level, Object message, Throwable thrown);
}
