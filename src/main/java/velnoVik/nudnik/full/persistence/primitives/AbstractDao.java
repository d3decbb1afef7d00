/*
 * Maps annotated entity fields to SQLite columns by reflection and sends every read and write
 * through the shared DBManager. The constructor collects the marked fields of the entity class and
 * its superclasses into FIELDS and FIELDS_TYPE, then creates the table from them. Writes walk the
 * same fields and copy each value into ContentValues through putFieldInContentValues. Reads run a
 * query and copy each cursor column back into a fresh instance from getNewInstance through
 * putValueInField. Both directions use one type mapping: Calendar travels as epoch milliseconds
 * and Boolean as 0 or 1.
 */
package velnoVik.nudnik.full.persistence.primitives;

import velnoVik.nudnik.full.persistence.exceptions.DBException;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Persists entities of type T to a table named by getTableName(). Each field marked with
 * VelnoVikDaoField becomes one column, and the column name is the field name.
 */
public abstract class AbstractDao<T extends DaoEntity> {

	/**
	 * Column prefix that getEntityFieldName strips off, together with the last character, to
	 * recover a field name.
	 */
	private static final String CALENDAR_VALUE = "calendarValue_";
	protected DBManager dbManager;
	protected Class<T> entity;

	/**
	 * Column names in reflection order, parallel to FIELDS_TYPE; filled once by initFields and
	 * also used as the default projection for reads.
	 */
	protected String[] FIELDS;
	protected String[] FIELDS_TYPE;
	protected String TABLE_NAME;


	/**
	 * Reads call this once per row to get an empty entity to fill, so it must return a new object
	 * on each call or every list entry will be the same instance.
	 */
	protected abstract T getNewInstance();

	public AbstractDao(Context context, Class<T> tClass) {
		dbManager = DBManager.getInstance(context);
		entity = tClass;

		// initFields must run first because createTable reads TABLE_NAME, FIELDS and FIELDS_TYPE;
		// an overridden getTableName also runs here, before any subclass fields are set.
		initFields();

		// A failed CREATE is only printed, so construction never throws because of it.
		try {
			createTable();
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites every column except id on the row whose id equals value.getId(), and returns the
	 * affected row count from updateTable widened to long.
	 */
	public long updateEntity(T value) throws DBException {
		Field[] fields = getDaoFields(value.getClass());
		int size = fields.length;
		ContentValues contentValues = new ContentValues(size);
		for (int i = 0; i < size; i++) {
			putFieldInContentValues(value, contentValues, fields[i]);
		}
		return updateTable(contentValues, DbConst.ID_FIELD + "=" + value.getId(), null);
	}

	public void deleteEntity(T entity) throws DBException {
		// Removes only the rows whose id matches, binding the id as a parameter; the deleted-row
		// count is dropped.
		this.deleteFromTable(DbConst.ID_FIELD.toString() + "=?", new String[] {entity.getId().toString()});
	}

	/**
	 * A null cursor counts as absent; otherwise the result is true when at least one row has the
	 * entity's id, and the cursor is closed in that branch.
	 */
	public boolean isEntityAlreadyExists(T entity) throws DBException {
		Cursor c = dbManager.query(TABLE_NAME, getFields(), DbConst.ID_FIELD + " = " + entity.getId(), null,
				null, null, null, null);
		boolean ret = (c != null);
		if (ret) {
			ret = ret && (c.getCount() > 0);
			c.close();
		}
		return ret;
	}
	
	public boolean isEntityAlreadyExists(int id) throws DBException {
		Cursor c = dbManager.query(TABLE_NAME, getFields(), DbConst.ID_FIELD+"="+id, null,
				null, null, null, null);
		boolean ret = c!=null;
		if( ret ) {
			ret = c.getCount() > 0;
			c.close();
		}
		return ret;
	}

	/**
	 * Returns the first matching row, or null when queryList yields no list or an empty one; id
	 * must not be null because toString is called on it.
	 */
	public T findById(Integer id) throws DBException {
		ArrayList<T> dbValues = this.queryList(getFields(), DbConst.ID_FIELD + "=" + id.toString(), null, null,
				null, null, null);
		return ((dbValues == null) || (dbValues.isEmpty()) ? null : dbValues.get(0));
	}

	abstract public void persistEntity(T value) throws DBException;

	/**
	 * SQL column types come from the Java simple type name: a Calendar field named start gives
	 * column start of type Long, a Boolean gives Integer, and others such as String or Double pass
	 * through unchanged.
	 */
	protected void initFields() {

		Field[] fields = getDaoFields(entity);

		int size = fields.length;
		FIELDS = new String[size];
		FIELDS_TYPE = new String[size];

		for (int i = 0; i < size; i++) {
			String fType = fields[i].getType().getSimpleName();
			if (fType.equals("Calendar")) {
				fType = "Long";
			} else if (fType.equals("Boolean")) {
				fType = "Integer";
			}
			FIELDS_TYPE[i] = fType;
			FIELDS[i] = fields[i].getName();
		}
		TABLE_NAME = getTableName();
	}

	private int getDaoFieldCount(Field[] fields) {
		int size = fields.length;
		int count = 0;

		for (int i = 0; i < size; i++) {
			VelnoVikDaoField field = fields[i].getAnnotation(VelnoVikDaoField.class);
			if (field != null) {
				count++;
			}
		}

		return count;
	}

	private Field[] getDaoFields(Class<? extends DaoEntity> daoEntity) {

		ArrayList<Field> fieldsArray = new ArrayList<Field>();

		// Walks from the given class up through every superclass, so inherited marked fields come
		// after the subclass's own; order within one class is whatever getDeclaredFields returns.
		for (Class<?> currentClass = daoEntity; currentClass != null; currentClass = currentClass.getSuperclass()) {

			Field[] fields = currentClass.getDeclaredFields();

			int sizeSuper = fields.length;

			for (int i = 0; i < sizeSuper; i++) {
				VelnoVikDaoField field = fields[i].getAnnotation(VelnoVikDaoField.class);
				if (field != null) {
					fieldsArray.add(fields[i]);
				}
			}

		}

		Field[] daoFields = new Field[0];
		Field[] returnFields = fieldsArray.toArray(daoFields);
		return returnFields;
	}


	public int updateTable(ContentValues values, String whereClause, String[] whereArgs) throws DBException {
		return dbManager.updateTable(TABLE_NAME, values, whereClause, whereArgs);
	}

	public void createTable() throws DBException {
		dbManager.createTable(TABLE_NAME, FIELDS, FIELDS_TYPE);
	}

	public long insertInto(ContentValues table) throws DBException {
		return dbManager.insertInto(TABLE_NAME, table);
	}

	/**
	 * Builds values the same way updateEntity does, leaving out id so the autoincrement key
	 * assigns it; insertOrThrow in DBManager turns a failed insert into a DBException.
	 */
	public long insertInto(T entity) throws DBException {

		Field[] fields = getDaoFields(entity.getClass());
		int size = fields.length;

		ContentValues contentValues = new ContentValues(size);

		for (int i = 0; i < size; i++) {
			putFieldInContentValues(entity, contentValues, fields[i]);
		}
		return dbManager.insertInto(TABLE_NAME, contentValues);
	}

	/**
	 * Copies one field's value into contentValues under the field's name: a Calendar is stored
	 * through getTimeInMillis, and a Boolean is stored as 1 for true and 0 otherwise. A field
	 * whose type matches no branch is skipped. field.get throws IllegalAccessException, rethrown
	 * as DBException, unless the field is accessible from this class.
	 */
	protected void putFieldInContentValues(T object, ContentValues contentValues, Field field) throws DBException {
		String fieldType = field.getType().getSimpleName();
		String fieldName = field.getName();
		try {
			// id is never written, so the database assigns it on insert and an update cannot
			// change it.
			if (fieldName.equals(DbConst.ID_FIELD)) {
				return;
			}
			if (fieldType.equals("String")) {
				contentValues.put(fieldName, (String)field.get(object));
			} else if (fieldType.equals("Long")) {
				contentValues.put(fieldName, (Long)field.get(object));
			} else if (fieldType.equals("Calendar")) {
				Calendar cal = (Calendar)field.get(object);
				contentValues.put(fieldName, cal.getTimeInMillis());
			} else if (fieldType.equals("Boolean")) {
				Integer bool = 0;
				if ((Boolean)field.get(object))
					bool = 1;
				contentValues.put(fieldName, bool);
			} else if (fieldType.equals("Float")) {
				contentValues.put(fieldName, (Float)field.get(object));
			} else if (fieldType.equals("Integer")) {
				contentValues.put(fieldName, (Integer)field.get(object));
			} else if (fieldType.equals("Double")) {
				contentValues.put(fieldName, (Double)field.get(object));
			} else if (fieldType.equals("Short")) {
				contentValues.put(fieldName, (Short)field.get(object));
			}
		} catch (IllegalArgumentException e) {
			throw new DBException(e);
		}
		catch (IllegalAccessException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Runs the query and turns each row into a new entity, matching cursor columns to fields by
	 * position and name. Returns null when the cursor is null; any failure closes the cursor and
	 * is wrapped in DBException.
	 */
	public ArrayList<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) throws DBException {

		Cursor c = null;
		try {

			ArrayList<T> entityList = null;

			c = query(columns, selection, selectionArgs, groupBy, having, orderBy, limit);

			if (c != null) {
				int size = columns.length;
				if (size > 0) {
					entityList = new ArrayList<T>();
				}
				while (c.moveToNext()) {
					T ent = getNewInstance();
					for (int i = 0; i < size; i++) {
						try {
							// The column name is mapped back to a field name and then looked up
							// with getField, which sees only public fields, inherited ones
							// included.
							String fieldName = this.getEntityFieldName(c.getColumnName(i));
							Field field = entity.getField(fieldName);
							putValueInField(ent, c, i, field);
						} catch (SecurityException e) {
							if (c != null) {
								c.close();
							}
							throw new DBException(e);
						} catch (NoSuchFieldException e) {
							if (c != null) {
								c.close();
							}
							throw new DBException(e);
						}
					}
					entityList.add(ent);

				}
				c.close();
			}
			return entityList;
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			throw new DBException(e);
		}
	}

	/**
	 * Selects every row with all known columns.
	 */
	public ArrayList<T> getAll() throws DBException {
		return queryList(getFields(), null, null, null, null, null, null);
	}

	public void dropTable() throws DBException {
		dbManager.dropTable(TABLE_NAME);
	}

	public int deleteFromTable(String whereClause, String[] whereArgs) throws DBException {
		return dbManager.deleteFromTable(TABLE_NAME, whereClause, whereArgs);
	}

	protected String getTableName() {
		return entity.getSimpleName();
	}

	/**
	 * Strips the prefix and the final character, so calendarValue_start_ becomes start; any other
	 * name is returned as it is.
	 */
	protected String getEntityFieldName(String columnName) {
		if (columnName.startsWith(CALENDAR_VALUE)) {
			return columnName.substring(CALENDAR_VALUE.length(), columnName.length() - 1);
		}
		return columnName;
	}

	/**
	 * Inverse of putFieldInContentValues: a Calendar is rebuilt from the stored milliseconds, and
	 * a Boolean is true only when the stored int is exactly 1. A field of an unlisted type is left
	 * untouched.
	 */
	protected void putValueInField(T object, Cursor c, int pos, Field field) throws DBException {

		String fieldType = field.getType().getSimpleName();

		try {
			if (fieldType.equals("String")) {
				field.set(object, c.getString(pos));
			} else if (fieldType.equals("Long")) {
				field.set(object, c.getLong(pos));
			} else if (fieldType.equals("Calendar")) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(c.getLong(pos));
				field.set(object, cal);
			} else if (fieldType.equals("Boolean")) {
				Boolean bool = new Boolean(false);
				if (c.getInt(pos) == 1)
					bool = true;
				field.set(object, bool);
			} else if (fieldType.equals("Float")) {
				field.set(object, c.getFloat(pos));
			} else if (fieldType.equals("Integer")) {
				field.set(object, c.getInt(pos));
			} else if (fieldType.equals("Double")) {
				field.set(object, c.getDouble(pos));
			} else if (fieldType.equals("Short")) {
				field.set(object, c.getShort(pos));
			}
		} catch (IllegalArgumentException e) {
			throw new DBException(e);
		}
		catch (IllegalAccessException e) {
			throw new DBException(e);
		}
	}

	public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) throws DBException {
		Cursor c = dbManager.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return c;
	}

	/**
	 * Returns the array itself, so a caller that changes it also changes this DAO's later queries.
	 */
	public String[] getFields() {
		return FIELDS;
	}

	public String[] getFieldsType() {
		return FIELDS_TYPE;
	}

}
