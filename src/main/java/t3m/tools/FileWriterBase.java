package t3m.tools;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;

/**
 * Base for files kept on the SD card, written and read as text or as serialized objects. Also - handles cyclic type of logging Switching after limit in KB was reached.
 */
public abstract class FileWriterBase
{
	public static final String DEFAULT_FILENAME="filelogger.txt";
	public static final String DEFAULT_DIRECTORY="/T3MFiles/";
	protected static final String TAG="FileLogger";
    protected PrintWriter writer;
    protected ObjectOutputStream objectOutputStream;
    protected BufferedReader reader;
    protected ObjectInputStream objectInStream;
    protected long maxFileLengthKB=2000;
    protected boolean infNumberOfFiles=false;
    protected String fileName=DEFAULT_FILENAME;
    /** The name given by setFileName: a rotated file's number is added to it, not to the last number. */
    private String baseFileName=DEFAULT_FILENAME;
    protected String fileDirectory=DEFAULT_DIRECTORY;
    protected boolean append=true;
	/**
	 * Set by openToWrite and openToRead, and close() does not reset it. SaveSettings and
	 * LoadSettings do nothing while it is false.
	 */
	protected boolean logOpen;//set once a file has been opened
	/** Classes that may be read back from a file: maps and sets of the value types that preferences hold. */
	private static final String[] READABLE_CLASSES={
		"java.util.HashMap",
		"java.util.HashSet",
		"java.lang.String",
		"java.lang.Boolean",
		"java.lang.Number",
		"java.lang.Integer",
		"java.lang.Float",
		"java.lang.Long"};

	/** Prepare to write to the file on the SD card.
     *
     * @throws java.io.IOException if there is a problem accessing the SD card.
     */
    public void openToWrite() throws IOException {
    	
        File logFile=getWrittableFile();
        // With append false, the file is truncated on open.
        FileOutputStream fOut=new FileOutputStream(logFile,append);
        writer = new PrintWriter(fOut);
        // Both writers wrap the same FileOutputStream. The ObjectOutputStream constructor writes
        // its stream header at once.
        objectOutputStream=new ObjectOutputStream(fOut);
        logOpen=true;
    }

    /**
     * Prepare to read from the file on the SD card.
     * @throws java.io.IOException if there is a problem accessing the SD card.
     */
    public void openToRead() throws IOException {
        File logFile=getWrittableFile();
        FileInputStream fIn=new FileInputStream(logFile);
        reader= new BufferedReader(
                new InputStreamReader(fIn));
        // The constructor reads the stream header immediately, so a newly created empty file fails
        // here with EOFException.
        objectInStream=new ObjectInputStream(fIn)
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                // Only exact names from READABLE_CLASSES are resolved, so subclasses such as
                // LinkedHashMap are rejected. Number is listed because reading an Integer, Float
                // or Long also resolves that superclass.
                if (!isReadableClass(desc.getName()))
                {
                    throw new InvalidClassException(desc.getName(), "class not expected in this file");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
            {
                // Serialized dynamic proxies are always rejected.
                throw new InvalidClassException("proxy classes not expected in this file");
            }
        };
        logOpen=true;
    }

    private static boolean isReadableClass(String className)
    {
        for (String readable : READABLE_CLASSES)
        {
            if (readable.equals(className))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the file to work with, creating it and its directories if missing. When the file is over the size limit, either a new file name is
     * tried (numbers appended to the name) or, with a single file, the file is emptied.
     */
    private File getWrittableFile() throws IOException
    {
    	int fileNumber=0;
        File logFile = null;
        do
        {    		
    		if (fileNumber>0)
    		{
    			// "log" becomes "log1", then "log2". The new name stays for later opens, which
    			// start from the file last written.
    			fileName=baseFileName+fileNumber;//try again with a new file, therefore name!
    		}
    		fileNumber++;
            
            logFile = getSDCardFile();
            
            // A missing file and its directories are created, so a read never fails for lack of a
            // file, only for an empty one.
            if (!logFile.exists())
            {
            	File parentDir = logFile.getParentFile();
            	parentDir.mkdirs();
                logFile.createNewFile();
            }
        }while ((logFile.length()/1024>maxFileLengthKB)&&(infNumberOfFiles));//we have to make sure that we get a file with space left
        if (!infNumberOfFiles)//with a single file name, the file is emptied instead
        {
	        // With a single file name, an oversized file is recreated empty and then cleared
	        // instead of rotated; clear opens it again, and the empty file passes this check.
	        if (logFile.length()/1024>maxFileLengthKB)//just to make sure it won't grow to no end, empty it and start from beginning(not optimal solution, I guess we should check for oldest file by lastUpdateDate, hmmm....).
	        {
	        	logFile.delete();
	        	logFile.createNewFile();
	        	clear();
	        }
        }
        return logFile;
    }
    /**
     * In case file needs to be emptied, this method.
     * @throws java.io.IOException if there is a problem accessing the SD card, or closing the file.
     */
    public void clear() throws IOException {
    	// Opening with append off truncates the file. The previous append setting is restored
    	// afterwards, and the file is left holding one newline.
    	boolean wasAppend= append;
    	//open and clear the file!
    	append=false;
    	openToWrite();
    	writer.print("\n");
    	writer.flush();
    	close();
    	append=wasAppend;
    }
    
    /**
     * Close the logger to free up resources (kind of).
     *
     * @throws java.io.IOException if there is a problem accessing the SD card.
     */
    public void close() throws IOException {
        // Fields are not nulled after closing, so a later close() closes the same streams again.
        if (writer != null)
        {
        	writer.close();
        }
        if (objectOutputStream!=null)
        {
        	objectOutputStream.close();
        }
        if (reader != null)
        {
        	reader.close();
        }
        if (objectInStream!=null)
        {
        	objectInStream.close();
        }
    }
    
    public void setFileName(String fileName)
    {
    	// A null name is ignored, and the previous name stays.
    	if (fileName!=null)
    	{
        	this.fileName=fileName;
        	baseFileName=fileName;
    	}
    }
    
    /**
     * Set directory name on sd card. Directory name must not contain special characters like ",*,? etc.<br> A / is added if missing at beginning and end.<br>If null given, we won't do anything.
     * @param fileDir
     */
    public void setFileDir(String fileDir)
    {
    	if (fileDir!=null)
    	{
		    // Example: "NudnikFiles" becomes "/NudnikFiles/".
		    if (!fileDir.startsWith("/"))
				fileDir="/"+fileDir;
		    if (!fileDir.endsWith("/"))
				fileDir=fileDir+"/";
		    fileDirectory=fileDir;
    	}
    }
    
    public void setAppend(boolean appendFile)
    {
    	append=appendFile;
    }
    /**
     * Get the SD card file.
     * @throws java.io.IOException if the SD card is not mounted or can't be accessed.
     */
    private File getSDCardFile() throws IOException
    {
    	File folder=null,logFile=null;
       String extStorageState = Environment.getExternalStorageState();
       if (extStorageState.equals(Environment.MEDIA_MOUNTED)){
         folder = Environment.getExternalStorageDirectory();
         if (folder!=null)
         {
             // The directory string starts and ends with "/", so it joins the storage path
             // directly.
             logFile = new File(folder+fileDirectory,fileName);
         }
       }

       // Any storage state other than MEDIA_MOUNTED, including read-only, ends up here.
       if (logFile==null)
       {
          throw new IOException("no sd card");
       }
       return logFile;
    }

    /**
     * Sets the length limit of the log file in KB (kilo bytes one times 1024, not 1000). Assumed to be 2000KB by defaut.
     */
    protected void setMaxFileLengthKB(long maxFileLengthKB) {
        // There is no range check. With 0, any file of 1024 bytes or more counts as over the
        // limit.
        this.maxFileLengthKB = maxFileLengthKB;
    }
    
    /**
     * Gets the length limit of the log file in KB (kilo bytes one times 1024, not 1000). Assumed, by default, to be 2000KB .
     */
    protected long getMaxFileLengthKB() {
        return maxFileLengthKB;
    }
    

    /**
     * Can create lots of files, a new one whenever the current one is exhausted.
     * @param infNumberOfFiles
     */
    public void setInfNumberOfFiles(boolean infNumberOfFiles) {
        this.infNumberOfFiles = infNumberOfFiles;
    }

    public boolean isInfNumberOfFiles() {
        return infNumberOfFiles;
    }
}
