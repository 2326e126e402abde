package eu.fenvatia.net.ldap.openldap;

import eu.fenvatia.net.ldap.LDAPConnection;

import java.util.ArrayList;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This subclass of LDAPConnection contains additional
 * methods used to retreive OpenLDAP specific values.
 * 
 *
 */
public class OpenLDAPConnection extends LDAPConnection {


	/**
	 * This method retrieves a list of domains hosted
	 * by this LDAP server.
	 * The method assumes that native samba attributes is used
	 * for each domain.
	 * 
	 * @return						a list of domain names or an empty arry		
	 * @throws Exception			if the method fails for any reason.
	 */
	public String[] getDomainNames() throws Exception {
		ArrayList<String> alItems = new ArrayList<String>();
		DirContext ctx= null;
		try {
			checkNamingContext();
			ctx = getLDAPContext();
			// Input arguments
			SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			String searchTerm = "(&(objectClass=sambaUnixIdPool)(objectClass=sambaDomain))";
			String searchBase =namingContext;
			// Specify the attributes to return
			searchControls.setReturningAttributes(new String[] { "sambaDomainName" });
			// Search
			NamingEnumeration results = ctx.search(searchBase, searchTerm, searchControls);
			// Parse the result
			while (results.hasMore()) {
				SearchResult sr = (SearchResult) results.next();
				Attributes attributes = sr.getAttributes();
				NamingEnumeration<String> namString = sr.getAttributes().getIDs();
				String domainName = null;
				while (namString.hasMore()) {
					String attrName = namString.next();
					if (attrName.compareToIgnoreCase("sambaDomainName") == 0) {
						domainName = (String) attributes.get(attrName).get();
					}
				}
				if (domainName != null) {
					alItems.add(domainName);
				}
			}
		} catch (Exception ex) {
			ex.toString();
			throw(ex);
		} finally{
			if (ctx!=null){
				try{
					ctx.close();
				} catch (NamingException nex){
					nex.toString();
				}
			}
		}
		return (String[]) alItems.toArray(new String[] {});
	}
	/**
	 * This method retrives from the LDAP server the default naming context 
	 * for this server.
	 * 
	 * @return 			the default naming context, null if none determined.
	 */
	@Override
	public String getDefaultNamingContext() {
		String[] tmp = getNamingContexts("namingContexts");
		if (tmp.length==1) return tmp[0];
		return null;	
	}
	
	
	/**
	 * This method retrieves a list of "naming contexts" holded
	 * by the openLDAP server.
	 * 
	 * @return String [] - an array of naming contexts (Empty array if no contexts found)
	 */
	@Override
	public String[] getNamingContexts() {
		return getNamingContexts("namingContexts");
	}
	
	
	

	// TODO -> JavaDOC
	public Object getUserInfo (ArrayList crit) throws Exception {
		Object ret = null;
		DirContext ctx = null;
		try {
			ctx = getLDAPContext();
		} catch (Exception ex) {
			ctx.close();
		}
		return ret;
	}
}
