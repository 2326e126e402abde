/*
 * Runs an LDAP subtree search with a simple bind and returns the dominoUNID value of the first
 * matching entry. Callers set the URL, user name and password through the setters before
 * searching, because each search opens a new context from those fields and closes it when done.
 * The two-argument getUserInfo escapes a common name and mail domain into equality filters, and
 * the list overload combines the filters into one AND filter.
 */
package eu.fenvatia.net.ldap.notes;

import eu.fenvatia.net.ldap.adsi.ADSITools;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class NotesLDAPConnection {

	private static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	private String userName = null;
	private String password = null;
	private String  ldapURL = null;

	// TODO -> JavaDOC
	private DirContext getLDAPContext() throws Exception {
		// Hashtable rejects null values, so an unset URL, user name or password makes this throw
		// NullPointerException.
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, ldapURL);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, userName);
		env.put(Context.SECURITY_CREDENTIALS, password);
		DirContext ctx = new InitialDirContext(env);
		return ctx;
	}

	// TODO -> JavaDOC
	public Object getUserInfo (String commonName, String domain) throws Exception {
		ArrayList crit = new ArrayList();
		// Example: the common name a*b becomes (cn=a\2ab), so the asterisk is matched literally
		// instead of acting as a wildcard.
		crit.add("(cn=" + escapeFilterValue(commonName) + ")");
		crit.add("(maildomain=" + escapeFilterValue(domain) + ")");
		return getUserInfo(crit);
	}

	// Escapes the characters that have a special meaning inside an LDAP search filter value
	private static String escapeFilterValue (String value) {
		// A null value passes through, and the filter then holds the literal text null, as in
		// (cn=null).
		if (value == null) return value;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// TODO -> JavaDOC
	public Object getUserInfo (ArrayList crit) throws Exception {
		Object ret = null;
		DirContext ctx = getLDAPContext();
		try {
			// Input arguments
			SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// With the criteria (cn=x) and (maildomain=y), this builds (&(cn=x)(maildomain=y)).
			// List entries are joined with an empty separator and are not escaped here.
			String searchTerm = "(&" + ADSITools.join(crit, "") + ")";
			// An empty base starts the search at the root of the server's namespace.
			String searchBase = "";
			// Specify the attributes to return
			searchControls.setReturningAttributes(new String[] { "dominoUNID" });
			// Search
			NamingEnumeration results = ctx.search(searchBase, searchTerm, searchControls);
			// Parse the result
			if (results != null) {
				// Only the first result is read, and any further matches are ignored.
				if (results.hasMoreElements()) {
					SearchResult sr = (SearchResult) results.next();
					Attributes attributes = sr.getAttributes();
					NamingEnumeration enumAttributes = attributes.getAll();
					while ( enumAttributes.hasMoreElements()) {
						Attribute attr = (Attribute) enumAttributes.next();
						NamingEnumeration enumValues = attr.getAll();
						while ( enumValues.hasMoreElements() ) {
							Object val = enumValues.nextElement();
							// Each value overwrites ret, so if there are several values, the last
							// one read is returned.
							ret = val.toString();
						}
					}
				}
			}
		} finally {
			// Closing in finally releases the connection even when the search throws.
			ctx.close();
		}
		// Returns null when nothing matched or the entry had no dominoUNID value.
		return ret;
	}

	/*
	 *	Getter/Setter
	 */
	// TODO -> JavaDOC
	public String getUserName () {
		return userName;
	}

	// TODO -> JavaDOC
	public void setUserName (String userName) {
		this.userName = userName;
	}

	// TODO -> JavaDOC
	public String getPassword () {
		return password;
	}

	// TODO -> JavaDOC
	public void setPassword (String password) {
		this.password = password;
	}

	// TODO -> JavaDOC
	public String getLdapURL () {
		return ldapURL;
	}

	// TODO -> JavaDOC
	public void setLdapURL (String ldapURL) {
		this.ldapURL = ldapURL;
	}
}
