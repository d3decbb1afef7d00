package t3m.tools.fileLogger;

import java.util.Date;
import java.util.logging.Level;

import t3m.tools.FileWriterBase;

/**
 * A log file on the SD card: each record is written through the formatter to the opened file.
 */
public class FileLogger extends FileWriterBase
{
	private Formatter formatter=new SimpleFormatter();

	public void setFormatter(Formatter formatter)
	{
		this.formatter=formatter;
	}

	/** Writes one record; does nothing unless the file was opened to write. */
	public void doLog(String sourceClassName, String sourceMethodName, Date timeStamp, Level level, Object message, Throwable thrown)
	{
		if (logOpen && writer!=null)
		{
			writer.print(formatter.format(sourceClassName, sourceMethodName, timeStamp, level, message, thrown));
			writer.flush();
		}
	}
}
