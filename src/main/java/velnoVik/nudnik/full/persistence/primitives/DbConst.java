/*
 * Names the database file, its version and the shared primary-key column.
 */
package velnoVik.nudnik.full.persistence.primitives;

public class DbConst {
	
	public static final String DB_NAME = "SGMOBILE_ANDROID";
	public static final int DB_VERSION = 1;
	public static final String ID_FIELD = "id";

	
}
