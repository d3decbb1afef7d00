package velnoVik.nudnik.full.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import t3m.tools.settingsManager.FileSettingsManager;

/**
 * Preferences manager. Preferences are saved to the SD card, and can later be loaded from the SD card to the devices SharedPreferences.
 * The whole SharedPreferences map is written as a single serialized object, and on load each value is put back through an Editor
 * according to its type.
 */
public class PreferencesManager
{
	/**
	 * One FileSettingsManager per instance; each save or load sets its file name from the prefs
	 * name before opening.
	 */
	FileSettingsManager fileSettingsManager = new FileSettingsManager();
	
	public PreferencesManager()
	{
		// setFileDir adds the slashes, so files go to "/NudnikFiles/" under the external storage
		// directory.
		fileSettingsManager.setFileDir("NudnikFiles");
		// With append off, each save truncates the file, so it holds a single serialized map,
		// which is all LoadSettings reads back.
		fileSettingsManager.setAppend(false);
	}
	
	/**
	 * Some files have default values that must be loaded for the first time the app runs. This function alows the app initialization to fill these and that's it, if already set - won't override them for ever, heh.
	 * @param context - the context of the application where my prefs are stored.
	 * @param PrefsName - the file name of the prefs in application context.
	 */
	public static void LoadPreferencesIfNeeded(Context context, String PrefsName)
	{
		// The load runs only while the init flag is false. LoadPreferences catches and logs its
		// own failures, so the flag is set even when no file could be read.
		if (PreferencesAccessor.getPrefInit(context)==false)
		{
			PreferencesManager tmpPrefManager=new PreferencesManager();
			tmpPrefManager.LoadPreferences(context, PrefsName);//load from the file on the SD card
			PreferencesAccessor.setPrefInit(context, true);//mark as initialized
		}
	}
	
	public void SavePreferences(Context context, String PrefsName)
	{
		NudnikTools.logToFile("Saving Preferences: "+PrefsName, "PreferencesManager", Level.INFO, context);
		fileSettingsManager.setFileName(PrefsName);
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(PrefsName, 0);
		
		Map<String,?> prefsMap=settings.getAll();
		try
		{
			fileSettingsManager.openToWrite();
			fileSettingsManager.SaveSettings(prefsMap);
		} catch (Exception e)
		{
			NudnikTools.logToFile("Problem Saving Preferences File: "+e.getMessage(), "PreferencesManager", Level.SEVERE, context);
		}
		finally
		{
			try
			{
				// Runs even when opening failed; close() skips streams that were never created.
				fileSettingsManager.close();
			} catch (IOException e) {NudnikTools.logToFile("Problem Closing File: "+e.getMessage(), "PreferencesManager", Level.SEVERE, context);}
		}
	}
	
	/**
	 * Loads the preferences saved on the SD card into the SharedPreferences of the given name.
	 */
	public void LoadPreferences(Context context, String PrefsName)
	{
		NudnikTools.logToFile("Loading Preferences: "+PrefsName, "PreferencesManager", Level.INFO, context);
		fileSettingsManager.setFileName(PrefsName);
		SharedPreferences settings = context.getSharedPreferences(PrefsName, 0);
		
		Map<String,?> prefsMap=null;
		
		try
		{
			fileSettingsManager.openToRead();
			prefsMap=fileSettingsManager.LoadSettings();//here is the data!
		} catch (Exception e)
		{
			NudnikTools.logToFile("Problem Loading Preferences: "+e.getMessage(), "PreferencesManager", Level.SEVERE, context);
		}
		finally
		{
			try
			{
				fileSettingsManager.close();
			} catch (IOException e) {NudnikTools.logToFile("Problem Closing File: "+e.getMessage(), "PreferencesManager", Level.SEVERE, context);}
		}
		// The map stays null when the file could not be opened or read, and then the preferences
		// are left untouched.
		if (prefsMap!=null)
		{
			SharedPreferences.Editor prefsEditor=settings.edit();
			
			for (String skey: prefsMap.keySet())
			{
				// Values of any other type, such as string sets, are skipped.
				Object tmpVal=prefsMap.get(skey);
				//check what class it is run methods accordingly(prefs has only String, bool, int, float, long
				if (tmpVal instanceof String)
				{
					prefsEditor.putString(skey, (String) tmpVal);
				}
				else if (tmpVal instanceof Boolean)
				{
					prefsEditor.putBoolean(skey, (Boolean) tmpVal);
				}
				else if (tmpVal instanceof Integer)
				{
					prefsEditor.putInt(skey, (Integer) tmpVal);
				}
				else if (tmpVal instanceof Float)
				{
					prefsEditor.putFloat(skey, (Float) tmpVal);
				}
				else if (tmpVal instanceof Long)
				{
					prefsEditor.putLong(skey, (Long) tmpVal);
				}
			}
			// The editor is never cleared, so keys absent from the file keep their current values.
			prefsEditor.commit();
		}
	}
}
