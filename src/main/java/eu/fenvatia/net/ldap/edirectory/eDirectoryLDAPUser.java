/*
 * Reports a user's id as the uid field inherited from LDAPUser.
 */
package eu.fenvatia.net.ldap.edirectory;

import eu.fenvatia.net.ldap.LDAPUser;

public class eDirectoryLDAPUser extends LDAPUser {
	@Override
	public String getId(){
		return uid;
	}
}
