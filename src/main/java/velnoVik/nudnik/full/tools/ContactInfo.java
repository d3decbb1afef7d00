package velnoVik.nudnik.full.tools;

/**
 * The parts of a phone contact that a "call" reminder shows, as ContactAccessor loads them.
 */
public class ContactInfo {

	private String lookupURI;
	private long id;
	private String displayName;
	private String phoneNumber;

	public String getLookupURI() {
		return lookupURI;
	}

	public void setLookupURI(String lookupURI) {
		this.lookupURI = lookupURI;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
