/*
 * Reads directory entries over JNDI and turns them into user or group objects, choosing the type
 * from each entry's objectClass values. Each public collect call opens its own context through
 * getLDAPContext and resolves the filter either as a distinguished name or as a search. Every hit
 * goes to internalCollectObject, which dispatches to the user or group builder. An LDAPObjectCache
 * keyed by DN keeps an entry from being built twice and also remembers uid-to-DN searches made
 * while resolving group members. When no search base is given, subclasses supply the default
 * naming context.
 */
package eu.fenvatia.net.ldap;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LDAPConnection {
	
	protected Log logger = LogFactory.getLog(LDAPConnection.class);

	/**
	 * Compared case-insensitively with an entry's objectClass values; a match makes the entry an
	 * LDAPGroup.
	 */
	protected String groupClassName = "posixGroup";
	
	/**
	 * Compared case-insensitively with an entry's objectClass values; a match makes the entry a
	 * user built from ldapUserClass.
	 */
	protected String userClassName  = "posixAccount";
	
	/**
	 * Instantiated reflectively through its no-argument constructor for every user found. A class
	 * that cannot be created or is not an LDAPUser ends up as a NamingException carrying the
	 * cause's message.
	 */
	protected Class ldapUserClass   = LDAPUser.class;
		
	/**
	 * Called before each use of namingContext. It fills the field from the subclass default only
	 * when LDAPTools reports it empty, so an explicitly set context always wins.
	 */
	protected void checkNamingContext() 
	{
		if (LDAPTools.isEmptyString(namingContext)) {
			namingContext = getDefaultNamingContext(); 
		}
	}
	
	/**
	 * Uses the <code>ldapFilter</code> to constraint results retrieved from
	 * the bound ldap server and stores them in <code>cache</code>,
	 * keyed by distinguished name.
	 * 
	 * @param ldapFilter
	 */
	public void collectObjects(LDAPFilter ldapFilter, LDAPObjectCache cache) throws Exception {
		// The returned object is dropped; callers read the results from the cache.
		internalCollect(ldapFilter, cache);
	}
	
	/**
	 * Collects the <code>LDAPObject</code> instance found by applying the <code>ldapFilter</code>
	 * to the current LDAP context. 
	 * <b>The caller must hold exactly one result for the given filter!</b> 
	 * Of course you can check this before using the search string as a subtree criteria with 
	 * limited result count (i.e. 2). If you want to process multiple objects then use <code>collectObjects</code>.
	 * This method constitutes a convenience function for <code>internalCollect</code>
	 * 
	 * @param ldapFilter
	 * @throws NamingException
	 */
	public LDAPObject getSingleObject(LDAPFilter ldapFilter) throws NamingException {
		// With no cache the search is limited to one result. The method returns null when nothing
		// matches or the entry has neither configured object class.
		return internalCollect(ldapFilter, null);
	}

	/**
	 * A DN filter reads that entry directly. A search filter runs one level below the search base
	 * unless isSubTree is set, with namingContext as the base when none is given. The result is
	 * the last object built, so a cache-filling search returns its final match. Any other filter
	 * type only opens and closes a context and returns null. The finally block closes the context
	 * even when a lookup throws.
	 */
	private LDAPObject internalCollect(LDAPFilter ldapFilter, LDAPObjectCache cache) throws NamingException 
	{
		DirContext ctx = null;
		LDAPObject ret = null;
		
		try {
			ctx = getLDAPContext();
			if (ldapFilter.getType() == FilterType.DistinguishedName) {
				// Only objectClass is fetched here, because the user and group builders issue
				// their own attribute reads.
				Attributes attributes = ctx.getAttributes(ldapFilter.getFilterString(), new String[]{"objectClass"});
				ret = internalCollectObject(ldapFilter.getFilterString(), attributes, cache, ctx, ldapFilter);
			} else if (ldapFilter.getType() == FilterType.SearchString) {		
				SearchControls searchControls = new SearchControls();			
				NamingEnumeration resultEnum;
				int scope = SearchControls.ONELEVEL_SCOPE;
				String searchBase = ldapFilter.getSearchBase();
				if (LDAPTools.isEmptyString(searchBase)) {
					checkNamingContext();
					searchBase = namingContext;
				}
				
				if (ldapFilter.isSubTree()) 
					scope = SearchControls.SUBTREE_SCOPE;
				
				String filterCriteria = ldapFilter.getFilterString();
				searchControls.setReturningAttributes(new String[]{"objectClass"});
				searchControls.setSearchScope(scope);			
				
				// If we fill a cache, all objects have to be found. 
				if (cache == null)
					searchControls.setCountLimit(1);
				
				resultEnum = ctx.search(searchBase,
						  filterCriteria,
						  searchControls);
				
				while (resultEnum.hasMore()) {
					SearchResult sr = (SearchResult)resultEnum.next();
					Attributes attributes = sr.getAttributes();
					ret = internalCollectObject(sr.getNameInNamespace(), 
												attributes, 
												cache, 
												ctx, 
												ldapFilter);
					// one match is enough
					if (cache == null) 
						break;
				}
				
				resultEnum.close();
			}	
		} finally  {
			if (ctx!=null) {
				ctx.close();
			}
		}
		
		return ret;
	}
	
	private LDAPObject internalCollectObject(String dn, 
											 Attributes attributes,
											 LDAPObjectCache cache, 
											 DirContext ctx,
											 LDAPFilter ldapFilter) throws NamingException {
		LDAPObject ret = null;
		// A DN already in the cache returns whatever was stored for it, including a null stored
		// for an entry of neither class, so that entry is not read again.
		if ((cache == null) || (!cache.containsKey(dn))) {
			Attribute attrObjectClass = attributes.get("objectClass");
							
			// The first value that matches either class name decides the type. An entry carrying
			// both classes therefore follows the order of its objectClass values.
			for (int i=0; i < attrObjectClass.size();i++) {
				String className = (String)attrObjectClass.get(i);
				if (className.compareToIgnoreCase(userClassName)==0) {						
					ret = internalCollectUser(dn, ctx);
				} else if (className.compareToIgnoreCase(groupClassName)==0) {						
					ret = internalCollectGroup(dn, ctx, cache, ldapFilter);
				}
				// Found object, therefore break
				if (ret!=null) 
					break;								
			}
			
			// The DN is recorded even when ret is null, which marks unknown entries as already
			// visited.
			if (cache!=null)
				cache.put(dn, ret);
						
		} else {
			
			ret = cache.get(dn);		
		}		
		return ret;
	}

	/**
	 * Only this fixed attribute list is read, so only these names can reach the user's attribute
	 * map.
	 */
	private LDAPUser internalCollectUser(String dn, DirContext ctx) throws NamingException {
		Attributes attributes = ctx.getAttributes(dn, new String[]{"cn", 
				  "description", 
				  "uid", 
				  "displayName",
				  "gidNumber",
				  "sn",
				  "givenName",
				  "mail"});
		
		return internalCollectUser(dn, ctx, attributes);
	}

	/**
	 * For each attribute only the first value is used. An empty value still reaches the matching
	 * setter but is not stored in the attribute map. A gidNumber that is empty or not numeric
	 * makes Integer.parseInt throw a NumberFormatException out of this method. For example, cn
	 * "Jane" calls setCommonName("Jane") and stores cn=Jane in the map.
	 */
	private LDAPUser internalCollectUser(String dn, DirContext ctx,
										 Attributes attributes)
			throws NamingException {
		LDAPUser user = null;
		
		try {
			user = (LDAPUser)ldapUserClass.newInstance();
		} catch (Exception ex) {
			throw new NamingException(ex.getMessage());
		}
		
		logger.info("Collecting user " + dn + "...");
		NamingEnumeration enumAttr = attributes.getAll();
		
		user.setDistinguishedName(dn);
		
		while (enumAttr.hasMore()) {
			Attribute attr = (Attribute)enumAttr.next();
			String name    = attr.getID();
			String	value  = "";
			
			if (attr.size()>0)
				value = attr.get().toString();
						
			if (name.compareToIgnoreCase("cn")==0) {
				user.setCommonName(value);
			} else if (name.compareToIgnoreCase("uid")==0) {
				user.setUid(value);
			} else if (name.compareToIgnoreCase("displayName")==0) {
				user.setDisplayName(value);
			} else if (name.compareToIgnoreCase("gidNumber")==0) {
				user.setGidNumber(Integer.parseInt(value));
			}
			
			if (value.length()>0)
				user.getAttributes().put(name, value);
		}
	
		enumAttr.close();
		return user;
	}
	
	/**
	 * Member values that look like DNs are resolved from the cache or by reading the entry, and
	 * count as users only if the entry carries the user class. Plain uid values are resolved only
	 * when getGroupRecursionLevels is above zero, by a subtree search for sambaSamAccount entries
	 * under namingContext. Each resolved user is cached under its DN; any member that stays
	 * unresolved is kept as the raw value.
	 */
	private LDAPGroup internalCollectGroup(String dn, DirContext ctx, LDAPObjectCache cache, LDAPFilter ldapFilter) throws NamingException {
		LDAPGroup group = new LDAPGroup();
		// getSingleObject has no cache: the members are looked up through one of their own
		if (cache == null) cache = new LDAPObjectCache();
		logger.info("Collecting group " + dn + "...");
	
		Attributes attributes = ctx.getAttributes(dn, new String[]{"cn", 
				  "description", 
				  "gidNumber", 
				  "sambaGroupType",
				  "memberUid",
				  "member"});
	
		NamingEnumeration enumAttr = attributes.getAll();
		group.setDistinguishedName(dn);
		
		while (enumAttr.hasMore()) {
			Attribute attr = (Attribute)enumAttr.next();
			String name    = attr.getID();
			String	value  = "";
			
			if (attr.size()>0)
				value = attr.get().toString();
			
			// The map keeps only the first value, so a multi-valued memberUid shows one member
			// there, while getGroupMembers receives all of them.
			if (value.length()>0)
				group.getAttributes().put(name, value);
						
			if (name.compareToIgnoreCase("cn")==0) {
				group.setCommonName(value);
			} else if (name.compareToIgnoreCase("gidNumber")==0) {
				group.setGid(value);
			} else if ((name.compareToIgnoreCase("memberUid")==0) ||
					   (name.compareToIgnoreCase("member")==0)) {
				NamingEnumeration enumValues = attr.getAll();
				while (enumValues.hasMore()) {
					String member = (String)enumValues.next();
					
					LDAPUser user = null;
					Attributes attributesUser = null;
					String userDN = null;
					if (LDAPTools.isDistinguishedName(member)) {
						// a nested group or any other entry that is no user stays a member by its DN
						if (cache.containsKey(member)) {
							if (cache.get(member) instanceof LDAPUser)
								user = (LDAPUser)cache.get(member);
						} else {
							// All attributes are read so that, if the entry is a user,
							// internalCollectUser can build it from them without a second request.
							attributesUser = ctx.getAttributes(member);
							if (isUserEntry(attributesUser))
								userDN = member;
						}
					} else {
						if (ldapFilter.getGroupRecursionLevels() > 0) {
							String filterString = "(&(uid=" + member + ")(objectClass=sambaSamAccount))";
							// The concatenated filter text serves only as the key of the cache's
							// uid lookup map. A hit whose DN is also cached skips the directory
							// search.
							userDN = (String)cache.getSearchKeyDNLookup().get(filterString);
							if ((userDN != null) && (cache.containsKey(userDN))) {
								user = (LDAPUser)cache.get(userDN);
							} else {
								checkNamingContext();
								
								SearchControls searchControls = new SearchControls();			
								searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);			
								
								// the uid is passed as filter argument so that it gets escaped
								NamingEnumeration resultEnum = ctx.search(namingContext,
														  "(&(uid={0})(objectClass=sambaSamAccount))",
														  new Object[]{member},
														  searchControls);
																			
								// Only the first search result is used when a uid matches several
								// entries.
								if (resultEnum.hasMore()) {
									SearchResult sr = (SearchResult)resultEnum.next();
									attributesUser = sr.getAttributes();
									userDN = sr.getNameInNamespace();
								}
								
								resultEnum.close();
								// The DN stored here is null when no entry was found.
								cache.getSearchKeyDNLookup().put(filterString, userDN);
							}
						}
					} 
										
					// A user taken from the cache is reused as is; otherwise it is built from
					// attributesUser and cached under its DN for later groups.
					if ((user==null) && (userDN!=null)) {
						user = internalCollectUser(userDN, ctx, attributesUser);
						cache.put(userDN, user);
					}
					
					// A resolved member is recorded by its uid. For example, member
					// "uid=jdoe,ou=people" whose entry has uid "jdoe" is added as "jdoe";
					// otherwise the raw DN or uid is added.
					if (user!=null) {
						group.getGroupMembers().add(user.getUid());
					} else {
						group.getGroupMembers().add(member);						
					}
				}
			}
		}
		
		return group;
	}
	
	/**
	 * Returns true as soon as any objectClass value equals userClassName, ignoring case.
	 */
	private boolean isUserEntry(Attributes attributes) throws NamingException {
		Attribute attrObjectClass = attributes.get("objectClass");
		for (int i=0; i < attrObjectClass.size();i++) {
			if (((String)attrObjectClass.get(i)).compareToIgnoreCase(userClassName)==0)
				return true;
		}
		return false;
	}
	
	private void internalCollectGroupMembers(LDAPGroup group) {
		
	}
	
    
    /**
     * Should return a default naming context for the current 
     * LDAP connection implementation
     */
    public abstract String getDefaultNamingContext();
	
	public abstract String[] getNamingContexts();
	
	private static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	
	/**
	 * With protocol "auto", SSL is requested only when the URL contains ":636"; otherwise no
	 * protocol is set. Any other non-empty value is passed through verbatim. A non-empty user name
	 * gives a simple bind with getPassword; otherwise the bind is anonymous. Each call returns a
	 * new context that the caller must close.
	 */
	protected DirContext getLDAPContext() throws NamingException {
		DirContext ctx;

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, getLdapURL());
			
		if ((securityProtocol!=null) && (securityProtocol.length()>0)) {
			if (securityProtocol.compareToIgnoreCase(SECPROTO_AUTO)==0) {
				if (getLdapURL().indexOf(":636")!=-1) {
					env.put(Context.SECURITY_PROTOCOL, SECPROTO_SSL);
				}
			} else {
				env.put(Context.SECURITY_PROTOCOL, securityProtocol);
			}
		}
		
		if ((getUserName()!=null) && (getUserName().length()>0)) {		
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, getUserName());
			env.put(Context.SECURITY_CREDENTIALS, getPassword());	
		} else {
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		}
		
		ctx = new InitialDirContext(env);
		
		return ctx;
	}
	
	/**
	 * Reads the root entry (empty base, object scope) and returns every value of the attribute
	 * named contextName. If the attribute is missing or any call throws, the values collected so
	 * far are returned, possibly as an empty array.
	 */
	public String[] getNamingContexts(String contextName) {
		
		ArrayList alItems = new ArrayList();
		DirContext ctx = null;
		
		try
		{
			ctx = getLDAPContext();
	 		SearchControls searchControls = new SearchControls();
	 		
	 		searchControls.setReturningAttributes(new String[]{contextName});
	 		searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
	 		
	 		NamingEnumeration resultEnum = ctx.search("", "(objectClass=*)", searchControls);
		 	if (resultEnum.hasMore()) {
				SearchResult sr = (SearchResult)resultEnum.next();
				
				Attributes attributes = sr.getAttributes();
				Attribute attr = attributes.get(contextName);
				for (int i=0; i < attr.size(); i++)
					alItems.add((String)attr.get(i));
			}	
		} catch (Exception ex) {
			ex.toString();
		} finally {
			if (ctx!=null) {
				try {
					ctx.close();
				} catch (NamingException nex) {
					nex.toString();
				}
			}
		}
		
		
		return (String[])alItems.toArray(new String[] {});
	}
	 
	/**
	 * Succeeds only if a context can be created with the current settings; the context is closed
	 * at once, and failures propagate as NamingException.
	 */
	public void poll() throws NamingException 
	{
		DirContext ctx = null;
		try {
			ctx = getLDAPContext();
		} finally {
			if (ctx!=null)
				ctx.close();
		}
	}

	// Connection stuff
	protected String namingContext = null;
	
	protected String userName=null;
	
	protected String password=null;
	
	protected String ldapURL=null;

	/**
	 * Starts as "auto", so port 636 in the URL switches on SSL without further configuration.
	 */
	private String securityProtocol = SECPROTO_AUTO;

	
	public final static String SECPROTO_AUTO = "auto";
	
	public final static String SECPROTO_SSL = "ssl";
	
	/**
	 * Being empty, this value makes getLDAPContext skip the protocol setting entirely.
	 */
	public final static String SECPROTO_NONE = "";
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLdapURL() {
		return ldapURL;
	}

	public void setLdapURL(String ldapURL) {
		this.ldapURL = ldapURL;
	}

	public String getNamingContext() {
		return namingContext;
	}

	public void setNamingContext(String namingContext) {
		this.namingContext = namingContext;
	}

	public String getSecurityProtocol() {
		return securityProtocol;
	}

	public void setSecurityProtocol(String securityProtocol) {
		this.securityProtocol = securityProtocol;
	}
}
