package eu.fenvatia.net.ldap;

import java.util.HashMap;

/**
 * Base of the users and groups read from an LDAP directory.
 */
public class LDAPObject {

	private String distinguishedName = null;
	
	private String commonName = null;
	
	private HashMap<String, String> attributes = new HashMap<String, String>();
	
	/**
	 * The id under which a sync handler knows this object: the distinguished name.
	 */
	public String getId() {
		return distinguishedName;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	/**
	 * Every non-empty attribute read from the directory, keyed by its name.
	 */
	public HashMap<String, String> getAttributes() {
		return attributes;
	}
}
