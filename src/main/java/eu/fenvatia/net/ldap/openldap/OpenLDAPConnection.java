package eu.fenvatia.net.ldap.openldap;

import eu.fenvatia.net.ldap.LDAPConnection;
import eu.fenvatia.net.ldap.LDAPFilter;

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
			// Domain entries are expected directly below the naming context, not deeper.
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
				NamingEnumeration<String> attrIds = sr.getAttributes().getIDs();
				String domainName = null;
				while (attrIds.hasMore()) {
					String attrName = attrIds.next();
					// The attribute name is compared ignoring case, since the server may return it
					// in a different case.
					if (attrName.compareToIgnoreCase("sambaDomainName") == 0) {
						domainName = (String) attributes.get(attrName).get();
					}
				}
				// Entries without a sambaDomainName are skipped instead of adding null.
				if (domainName != null) {
					alItems.add(domainName);
				}
			}
		} catch (Exception ex) {
			ex.toString();
			// The original exception is rethrown unchanged. The context is still closed by the
			// finally block.
			throw(ex);
		} finally{
			if (ctx!=null){
				try{
					// A failure while closing is ignored, so it cannot replace the exception
					// already thrown.
					ctx.close();
				} catch (NamingException nex){
					nex.toString();
				}
			}
		}
		return alItems.toArray(new String[] {});
	}
	/**
	 * This method retrives from the LDAP server the default naming context 
	 * for this server.
	 * 
	 * @return 			the default naming context, null if none determined.
	 */
	@Override
	public String getDefaultNamingContext() {
		String[] contexts = getNamingContexts("namingContexts");
		// When the server holds several naming contexts, the first one is used.
		if (contexts.length>0) return contexts[0];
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
	
	
	

	/**
	 * This method retrieves the object that matches all criteria,
	 * searched over the subtree of the naming context.
	 * 
	 * @param crit			the criteria, each a filter such as (uid=jdoe)
	 * @return				the object found, null if none matches
	 */
	public Object getUserInfo (ArrayList crit) throws Exception {
		LDAPFilter ldapFilter = new LDAPFilter();
		// Each element of crit must be a CharSequence. Values are joined as given, so callers must
		// escape them.
		ldapFilter.setFilterString("(&" + String.join("", crit) + ")");
		ldapFilter.setSubTree(true);
		return getSingleObject(ldapFilter);
	}
}
