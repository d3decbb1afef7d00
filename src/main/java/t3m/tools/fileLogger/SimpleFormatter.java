package t3m.tools.fileLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * One plain line per record: time, level, class and method, message, and the exception if any.
 */
public class SimpleFormatter implements Formatter
{
	@Override
	public String format(String sourceClassName, String sourceMethodName, Date timeStamp, Level level, Object message, Throwable thrown)
	{
		StringBuilder line=new StringBuilder();
		line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStamp));
		line.append(' ').append(level).append(' ').append(sourceClassName).append('.').append(sourceMethodName);
		line.append(": ").append(message);
		if (thrown!=null)
		{
			line.append(" - ").append(thrown);
		}
		return line.append('\n').toString();
	}
}
