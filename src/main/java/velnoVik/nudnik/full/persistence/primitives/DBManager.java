/*
 * Wraps one SQLite database handle behind table-level insert, query, update, delete, create, alter
 * and drop calls; the handle is held statically and shared by every DBManager. getInstance stores
 * the first Context it sees and builds the singleton, whose constructor opens the handle with
 * openOrCreateDatabase. Each operation then runs directly on that handle. Most operations rewrap
 * SQLException as DBException, and deleteDB closes, deletes and reopens the file.
 */
package velnoVik.nudnik.full.persistence.primitives;

import velnoVik.nudnik.full.persistence.exceptions.DBException;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {

	/** Works on the shared handle, which getInstance opens if no manager has yet. */
	public DBManager(Context context) {
		super(context, DbConst.DB_NAME, null, DbConst.DB_VERSION);
		getInstance(context);
	}
	
	/**
	 * Only the first Context passed to getInstance is kept; later ones are ignored.
	 */
	private static Context _context;

	private static DBManager instance;

	private static SQLiteDatabase sgMobileDB = null;


	/**
	 * Requires _context to be set beforehand, which getInstance does; a failure to open is
	 * swallowed and leaves sgMobileDB null.
	 */
	private DBManager() {
		super(_context, DbConst.DB_NAME, null, DbConst.DB_VERSION);
		try {
			this.openOrCreateDB();
		} catch (DBException e) {

		}
	}

	public long insertInto(String tableName, ContentValues table) throws DBException {
		long ret;
		try {
			// insertOrThrow raises SQLException instead of returning -1, so a failed insert
			// surfaces as DBException; on success the result is the new row id.
			ret = sgMobileDB.insertOrThrow(tableName, null, table);
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
		return ret;
	}

	public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) throws DBException {
		Cursor c;
		try {
			c = sgMobileDB.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy,
					limit);

		} catch (SQLException e) {
			throw new DBException(e.getMessage());
		}
		return c;
	}

	public int updateTable(String tableName, ContentValues values, String whereClause, String[] whereArgs)
			throws DBException {
		int c;
		try {
			c = sgMobileDB.update(tableName, values, whereClause, whereArgs);

		} catch (SQLException e) {
			throw new DBException(e.getMessage());
		}
		return c;
	}

	private void openOrCreateDB() throws DBException {

		// A handle is opened only while none is held, so repeated calls reuse the one connection.
		if (sgMobileDB == null) {
			sgMobileDB = _context.openOrCreateDatabase(DbConst.DB_NAME, Context.MODE_PRIVATE, null);

			if (sgMobileDB == null) {
				throw new DBException("cannot create or open database");
			}
		}
	}

	private void closeDB() {
		if (sgMobileDB != null) {
			sgMobileDB.close();
			// Cleared so that the next openOrCreateDB opens a fresh handle instead of reusing the
			// closed one.
			sgMobileDB = null;
		}
	}

	/** The shared handle is closed before the file goes and then opens a new, empty database. */
	public boolean deleteDB() throws DBException {

		closeDB();
		boolean deleted = _context.deleteDatabase(DbConst.DB_NAME);
		openOrCreateDB();
		return deleted;

	}

	public void dropTable(String tableName) throws DBException {
		try {
			sgMobileDB.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
		} catch (SQLException e) {
			throw new DBException(e.getMessage());
		}

	}

	public int deleteFromTable(String tableName, String whereClause, String[] whereArgs) throws DBException {
		// Returns the number of deleted rows; an SQLException is not rewrapped here.
		int numRaw = sgMobileDB.delete(tableName, whereClause, whereArgs);
		return numRaw;
	}

	/**
	 * The static handle is shared with every other DBManager, so only the singleton closes it.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (this == instance) {
			closeDB();
		}
	}

	/**
	 * Returns the same manager on every call once it exists; the Context matters only on the first
	 * call.
	 */
	public static DBManager getInstance(Context context) {

		if (_context == null) {
			_context = context;
		}

		if (instance == null) {
			instance = new DBManager();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			this.openOrCreateDB();
		} catch (DBException e) {

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void alterTable(String TableName, String ColumnName, String ColumnType, String Default)
			throws DBException {

		try {
			// Default is spliced in verbatim, so a text default must carry its own quotes, for
			// example 'none' passed with the quotes.
			sgMobileDB.execSQL("ALTER TABLE " + TableName + " ADD COLUMN " + ColumnName + " " + ColumnType + " DEFAULT "
					+ Default);

		} catch (SQLException e) {
			throw new DBException(e.getMessage());
		}
	}

	/**
	 * Builds one CREATE TABLE IF NOT EXISTS statement: fields {title, id} with types {String,
	 * Integer} give tableName (title String, id Integer primary key autoincrement );. An existing
	 * table is left as it is, so new columns need alterTable.
	 */
	public void createTable(String tableName, String[] fields, String[] fieldsType) throws DBException {

		int sizeFields = fields.length;
		int sizeType = fieldsType.length;

		// Arrays of different lengths are rejected before any SQL is built.
		if (sizeFields != sizeType) {
			throw new DBException("<fields> lenght do not correponds to the <fieldsType> length. "
					+ "To create a table you need to have for each field a type.");
		}

		try {

			StringBuilder fieldsString = new StringBuilder();

			fieldsString.append(" (");

			for (int i = 0; i < sizeFields; i++) {

				fieldsString.append(fields[i]);
				fieldsString.append(" ");
				fieldsString.append(fieldsType[i]);

				if (fields[i].equals(DbConst.ID_FIELD)) {
					fieldsString.append(" primary key autoincrement ");
				}

				if (i == sizeFields - 1) {
					fieldsString.append(");");
				} else {
					fieldsString.append(", ");
				}
			}

			sgMobileDB.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + fieldsString.toString());
		} catch (SQLException e) {
			throw new DBException(e.getMessage());
		}
	}
}
