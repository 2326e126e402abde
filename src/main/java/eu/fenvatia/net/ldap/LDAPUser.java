/*
 * Adds a uid, a display name and a numeric group id to the directory object, each a plain field
 * with a getter and setter; gidNumber stays 0 until it is set.
 */
package eu.fenvatia.net.ldap;

public class LDAPUser extends LDAPObject {

	protected String uid = null;
	
	private String displayName = null;
	
	private int gidNumber = 0;
	
	public LDAPUser() {
		super();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getGidNumber() {
		return gidNumber;
	}

	public void setGidNumber(int gidNumber) {
		this.gidNumber = gidNumber;
	}
}
