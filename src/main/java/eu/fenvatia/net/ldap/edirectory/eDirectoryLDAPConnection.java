package eu.fenvatia.net.ldap.edirectory;

import eu.fenvatia.net.ldap.LDAPConnection;

/**
 * The type "Novell eDirectory" uses a mixture of different values
 * compared to the standard "default" LDAP type.
 * 
 * <p>
 * 
 * This class is a specialized subclass LDAPConnection
 * 
 * @see LDAPConnection
 *
 */
public class eDirectoryLDAPConnection extends LDAPConnection {

	
	/**
	 * The constructor just sets the correct default values for the
	 * group object type and the user object type.
	 */
	public eDirectoryLDAPConnection (){
		groupClassName = "groupOfNames";
		userClassName= "Person";
		ldapUserClass = eDirectoryLDAPUser.class;
	}
	
	/**
	 * This method retrieves the default naming context for the
	 * Novell eDirectory.
	 * 
	 * @return 			the default naming context, null if none determined.
	 */
	@Override
	public String getDefaultNamingContext(){
		// Only a single tree name yields a context. Zero or several tree names give null.
		String[] contexts = getNamingContexts("directoryTreeName");
		// The tree name is returned as an organization, for example tree "CORP" gives "o=CORP".
		if (contexts.length==1) return "o="+contexts[0];
		return null;
	}
	
	/**
	 * This method retrieves a list of "naming contexts" holded
	 * by the eDirectory.
	 * 
	 * @return String [] - an array of naming contexts (Empty array if no contexts found)
	 */
	@Override
	public String[] getNamingContexts() {
		// eDirectory reads directoryTreeName here, where OpenLDAPConnection reads namingContexts.
		return getNamingContexts("directoryTreeName");
	}
	
	
}
