package eu.fenvatia.net.ldap;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

public class LDAPTools {

	/**
	 * @return true if <code>value</code> is null or empty
	 */
	public static boolean isEmptyString(String value) {
		return (value == null) || (value.length() == 0);
	}
	
	/**
	 * Tells a distinguished name such as <code>uid=jdoe,ou=People,dc=example,dc=org</code>
	 * from a bare value such as the uid <code>jdoe</code>.
	 */
	public static boolean isDistinguishedName(String value) {
		if (isEmptyString(value))
			return false;
		try {
			return !new LdapName(value).isEmpty();
		} catch (InvalidNameException ex) {
			return false;
		}
	}
}
