package velnoVik.nudnik.full.persistence.exceptions;

/**
 * Raised by the persistence layer when the database can't be reached or a row can't be mapped.
 */
public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}

	public DBException(Throwable cause) {
		super(cause);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
