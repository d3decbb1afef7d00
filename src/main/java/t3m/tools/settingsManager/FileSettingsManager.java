package t3m.tools.settingsManager;

import java.io.IOException;
import java.util.Map;

import t3m.tools.FileWriterBase;

/**
 * As is, this class is not intended to save a variety of settings in a single file, but rather a manager with more methods, is needed. Saving settings is done via a generic
 *  Map object that represents the key,value pairs, but in the end we need to save some information regarding the value, hope the Object will be enough later :)
 *  actually the Object could also hold our class(any serializable object, it could be our own entry class...)
 */
public class FileSettingsManager extends FileWriterBase 
{
	/** A settings file holds one map, so each save replaces the file unless setAppend(true) is asked for. */
	public FileSettingsManager()
	{
		setAppend(false);
	}

	//this is the same as saving an Object map.
	public void SaveSettings(Map<String, ?> settingsMap) throws IOException
	{
		// Does nothing unless a file was opened.
		if (logOpen)
		{
			if (objectOutputStream!=null)
			{
				// The whole map is written as one object. openToRead only accepts a HashMap
				// holding the listed value types.
				objectOutputStream.writeObject(settingsMap);
			}
		}
	}
	
	public Map<String,?> LoadSettings() throws IOException, ClassNotFoundException
	{
		Map<String,?> loadedMap=null;
		if (logOpen)
		{
			// openToRead sets reader and objectInStream together, so this check also guards
			// objectInStream. Returns null when nothing was opened.
			if (reader!=null)
			{
				// The cast is unchecked. Reading a HashSet here ends in a ClassCastException.
				loadedMap= (Map<String, ?>) objectInStream.readObject();//first typeless implementation :)
			}
		}
		return loadedMap;
	}
	
	private Object getTypedValue(String val, String type)
	{
		return null;
	}
	
	private String getKey(String line)
	{
		//returns string between the < and first space.
		int idx=line.indexOf(" ");
		// "<volume type=int>5</volume>" gives "volume". A line with no space throws
		// StringIndexOutOfBoundsException.
		return line.substring(1,idx);
	}
	private String getType(String line)
	{
		//returns string between the type= and > at the end!what if tag doesn't exist?or type="" etc?
		int idx=line.indexOf("type=");
		int idxEnd=line.indexOf(">");
		
		// For "<volume type=int>5</volume>", this is substring(13,16), which is "int".
		return line.substring(idx+5,idxEnd);
	}
	private String getValue(String line)
	{
		//return string between the first > and </ before the final >, what if it contains "</" etc, hmmm???
		
		int idx=line.indexOf(">");
		int idxEnd=line.indexOf("</");
		
		// For "<volume type=int>5</volume>", this returns "5".
		return line.substring(idx+1,idxEnd);
	}
}
