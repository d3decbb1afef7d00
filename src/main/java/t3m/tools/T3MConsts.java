/*
 * Holds static key and keyword strings for a license check request and for its completed result.
 */
package t3m.tools;

public class T3MConsts
{
	public static String LicenseCheckRequestKey="licensecheck";
	public static String LicenseCheckRequestKeyword="check it";
	public static String LicenseCheckCompletedKey="licenseresult";
	public static String LicenseCheckCompletedKeyword="checked";
}
