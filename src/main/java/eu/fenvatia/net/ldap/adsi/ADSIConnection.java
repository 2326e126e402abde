package eu.fenvatia.net.ldap.adsi;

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

public class ADSIConnection {
	// well-known primary group RIDs
	public final int PRIMARYGROUP_DOMAIN_ADMINISTRATORS = 512;
	public final int PRIMARYGROUP_DOMAIN_USERS = 513;
	public final int PRIMARYGROUP_DOMAIN_GUESTS = 514;
	public final int PRIMARYGROUP_DOMAIN_COMPUTERS = 515;
	public final int PRIMARYGROUP_DOMAIN_CONTROLLERS = 516;

	private static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	
	private boolean m_enableExchange = false;
	private String m_namingContext = "";
	private String m_ldapURL = "";
	private String m_password = "";
	private String m_userName = "";
	
	/**
	 * Create a new empty ADSIConnection object
	 */
	public ADSIConnection() {
	}
	
	/**
	 * Create a new ADSIConnection object with the given Parameters
	 * @param ldapURL The LDAP URL (e.g. ldap://10.1.1.1)
	 * @param userName The User Name (e.g. a userPrincipalName)
	 * @param password The Password of the User
	 */
	public ADSIConnection(String ldapURL, String userName, String password) {
		m_ldapURL = ldapURL;
		m_userName = userName;
		m_password = password;
	}
	
	private String buildQueryPath(String commonName, String[] organizationUnits, boolean includeNamingContext) throws Exception {
		String queryPath = m_ldapURL;
		boolean needsComma = false;
		if (!queryPath.endsWith("/")) {
			queryPath += "/";
		}
		if (!ADSITools.isEmptyString(commonName)) {
			queryPath += commonName;
			needsComma = true;
		}
		if (organizationUnits != null && organizationUnits.length > 0) {
			queryPath += (needsComma ? "," : "");
			for (int i =0;i<organizationUnits.length;i++) {
				queryPath += "OU="+organizationUnits[i];
				if (i < organizationUnits.length -1) {
					queryPath += ",";
				}
			}
			needsComma = true;
		}
		if (includeNamingContext) {
			// When the naming context is requested, it is read from RootDSE on first use, so this
			// may open a connection.
			checkNamingContext();
			queryPath += (needsComma ? "," : "") + m_namingContext;
		}
		return queryPath;
	}
	
	/** Escapes the special characters of an LDAP search filter value (RFC 4515) */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Each character is handled once, so the backslashes added here are never escaped again.
		// For example, "a*b(" becomes "a\2ab\28".
		for (char c : value.toCharArray()) {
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
	
	/**
	 * Read Naming Context from RootDSE 
	 * @throws Exception
	 */
	public void checkNamingContext() throws Exception {
		// The naming context is looked up once and then cached. A value given to setNamingContext
		// skips the RootDSE query.
		if (ADSITools.isEmptyString(m_namingContext)) {
			m_namingContext = getDefaultNamingContext();
		}
	}

	/**
	 * Returns only the first value of a multi-valued attribute, or null when the attribute is
	 * absent.
	 */
	private Object getAttValue(Attribute attr) throws Exception {
		if (attr == null) {
			return null;
		} else {
			return attr.get();
		}
	}
	
	private DirContext getADSIContext() throws Exception {
		Hashtable<String,Object> env = new Hashtable<String,Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, m_ldapURL);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, m_userName); 
		env.put(Context.SECURITY_CREDENTIALS, m_password);
		// Without this, JNDI returns objectGUID as a String instead of byte[], and getUserInfo
		// would not reach its byte[] branch for it.
		env.put("java.naming.ldap.attributes.binary", "objectGUID");
		DirContext ctx = new InitialDirContext(env);
		return ctx;
	}
	
	/**
	 * Get the Configuration Naming Context from the RootDSE
	 * @return the Configuration Naming Context
	 * @throws Exception
	 */
	public String getConfigurationNamingContext() throws Exception {
		return getNamingContext("configurationNamingContext");
	}

	/**
	 * Get the Default Naming Context from the RootDSE
	 * @return the Default Naming Context
	 * @throws Exception
	 */
	public String getDefaultNamingContext() throws Exception {
		return getNamingContext("defaultNamingContext");
	}
	
	/**
	 * Read the given naming context name from RootDSE
	 * @param contextName the name of the naming context to be returned from RootDSE
	 * @return the Naming Context
	 * @throws Exception
	 */
	public String getNamingContext(String contextName) throws Exception {
		String ret = "";
		String searchTerm = "(objectClass=*)";
		buildQueryPath(null,null, false);
		DirContext ctx = getADSIContext();
		SearchControls searchControls = new SearchControls();
		searchControls.setReturningAttributes(new String[] {contextName});
		// Searching the empty name at object scope reads the single RootDSE entry of the server in
		// the provider URL.
		searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
		NamingEnumeration<SearchResult> resultEnum = ctx.search("", searchTerm, searchControls);
		if (resultEnum.hasMore()) {
			SearchResult sr = resultEnum.next();
			Attributes attributes = sr.getAttributes();
			Attribute attr = attributes.get(contextName);
			ret = (String) attr.get();
		}
		ctx.close();
		return ret;
	}
	
	/**
	 * Get Netbios name from AD
	 * @return the name, or null if the naming context contains no DC component
	 * @throws Exception
	 */
	public String getNetbiosName() throws Exception {
		checkNamingContext();
		String dnsRoot = m_namingContext;
		// Keeps everything from the first "DC=" on. For example, "OU=x,DC=corp,DC=com" becomes
		// "DC=corp,DC=com", which is then matched against nCName.
		int posIndex = dnsRoot.toUpperCase().indexOf("DC=");
		if (posIndex != -1) {
			return getNetbiosName(dnsRoot.substring(posIndex));
		} else
			return null;
	}
	
	/**
	 * Get the Netbios name from AD
	 * @param dnsRoot the dnsRoot to return the Netbios Name for
	 * @return the Netbios name or empty string if no partition matches
	 * @throws Exception
	 */
	public String getNetbiosName(String dnsRoot) throws Exception {
		String ret = "";
		DirContext ctx = null;
		try {
			ctx = getADSIContext();
			SearchControls searchControls = new SearchControls();
			//Specify the attributes to return
			String[] properties = { "cn", "nETBIOSNAME", "dnsRoot", "nCName" };
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			searchControls.setReturningAttributes(properties);
			// Partition crossRef objects live under the configuration naming context. Reading it
			// opens a second connection while ctx is still open.
			String queryPath = "CN=Partitions," + getConfigurationNamingContext();
			NamingEnumeration results = ctx.search(queryPath,"(objectClass=crossRef)",searchControls);
			// Stops at the first matching partition, or when the results run out, leaving "".
			do {
				if (results == null) break;
				if (!results.hasMoreElements()) break;
				SearchResult sr = (SearchResult)results.next();
				Attributes attributes = sr.getAttributes();
				String netbiosName = (String) getAttValue(attributes.get("nETBIOSNAME"));
				String partitionDnsRoot = (String) getAttValue(attributes.get("dnsRoot"));
				String ncName = (String) getAttValue(attributes.get("nCName"));
				if (netbiosName != null && partitionDnsRoot != null) {
					// Input without "dc=" is taken as a DNS name such as "corp.com" and matched
					// against dnsRoot. Otherwise it is taken as a DN and matched against nCName.
					// Both comparisons ignore case.
					if (dnsRoot.toLowerCase().indexOf("dc=")==-1 && dnsRoot.compareToIgnoreCase(partitionDnsRoot)==0) {
						ret = netbiosName;
					} else if (ncName != null && ncName.compareToIgnoreCase(dnsRoot)==0) {
						ret = netbiosName;
					}
				}	

			} while (ret.compareToIgnoreCase("")==0);
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Closing in finally releases the connection even when the search throws.
			if (ctx != null) ctx.close();
		}
		return ret;
	}

	/**
	 * <p>Get the User Information for the given user name from AD</p>
	 * <p>The user name may be a SAMAccountname, userPrincipalname or objectGUID</p>
	 * <p>If the user name starts with {, it is interpreted as an objectGUID. UserPrincipalName or SAMAccountname otherwise.</p>
	 * @param userName the user name to find the information for
	 * @return the ADSIUserInfo object
	 * @throws Exception 
	 */
	public ADSIUserInfo getUserInfo(String userName) throws Exception {
		return getUserInfo(userName, null);
	}
	
	/**
	 * <p>Get the User Information for the given user name from AD</p>
	 * <p>The user name may be a SAMAccountname, userPrincipalname or objectGUID</p>
	 * <p>If the user name starts with {, it is interpreted as an objectGUID. UserPrincipalName or SAMAccountname otherwise.</p>
	 * <p>If the created user contains an email address stored in a proxyAddress attribute, the email property is set</p>
	 * @param userName the user name to find the information for
	 * @param searchField the field to search for
	 * @return the ADSIUserInfo object
	 * @throws Exception 
	 */
	public ADSIUserInfo getUserInfo(String userName, String searchField) throws Exception {
		DirContext ctx = null;
		ADSIUserInfo ret = null;
		try {
			ctx = getADSIContext();
			ArrayList<String> properties = new ArrayList<String>();
			String[] values = null;
			
			ArrayList<String> arrSearchCrit = new ArrayList<String>();
			
			arrSearchCrit.add("(objectClass=user)");
			arrSearchCrit.add("(objectCategory=person)");
			
			SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			if (searchField != null && searchField.length() > 0) {
				// Only the value is escaped. searchField is inserted into the filter as the
				// attribute name, exactly as given.
				arrSearchCrit.add("(" + searchField + "=" + escapeFilterValue(userName) + ")");
			} else if (userName.startsWith("{") ) {
				// Strips the first and last characters, so "{abc}" yields "abc". A lone "{" throws
				// here.
				String guid = userName.substring(1,userName.length()-1);
				// A GUID lookup drops the objectClass and objectCategory terms and matches on
				// objectGUID alone.
				arrSearchCrit.clear();
				arrSearchCrit.add("(objectGUID=" + ADSITools.encodeGuid(guid) + ")");
			} else if (userName.indexOf("@") == -1) {
				arrSearchCrit.add("(samAccountName="+escapeFilterValue(userName)+")");
			} else {
				arrSearchCrit.add("(userPrincipalName="+escapeFilterValue(userName)+")");
			}
			// Called for its side effect: it fills m_namingContext, which becomes the search base
			// on the next line. The returned path is not used.
			buildQueryPath(null, null, true);
			String searchBase = m_namingContext;
			// For example: "(&(objectClass=user)(objectCategory=person)(samAccountName=jdoe))".
			String searchTerm = "(&" + ADSITools.join(arrSearchCrit,"")+ ")";
			
			properties.add("mail");
			properties.add("name");
			properties.add("distinguishedName");
			properties.add("cn");
			properties.add("sn");
			properties.add("givenName");
			properties.add("samAccountName");
			properties.add("telephoneNumber");
			properties.add("userPrincipalName");
			properties.add("memberOf");
			properties.add("primaryGroupID");
			properties.add("modifyTimestamp");
			properties.add("userAccountControl");
			properties.add("objectGuid");
			properties.add("whenCreated");
			properties.add("whenChanged");

			if (m_enableExchange) {
				properties.add("msExchHomeServerName");
				properties.add("msExchMailboxGuid");
				properties.add("proxyAddresses");
			}
			
			values = new String[properties.size()];
			properties.toArray(values);
			searchControls.setReturningAttributes(values);
			NamingEnumeration results = ctx.search(searchBase,searchTerm,searchControls);
			
			if (results != null) {
				// Only the first matching entry is read. Any further matches are ignored.
				if (results.hasMoreElements()) {
					ret = new ADSIUserInfo();
					SearchResult sr = (SearchResult)results.next();
					Attributes attributes = sr.getAttributes();
					NamingEnumeration enumAttributes = attributes.getAll();
					while (enumAttributes.hasMoreElements()) {
						Attribute attr = (Attribute) enumAttributes.next();
						NamingEnumeration enumValues = attr.getAll();
						String attrName = attr.getID(); 
						while (enumValues.hasMoreElements()) {
							Object val = enumValues.nextElement();
							// Only String values go through the name checks. Other values, such as
							// the binary objectGUID, go to the branch below.
							if (val.getClass()==String.class) {
								String sval = (String) val;
								if (attrName.compareToIgnoreCase("cn") == 0) {
									ret.setCommonName(sval);
								} else if (attrName.compareToIgnoreCase("distinguishedname") == 0) {
									ret.setDistinguishedName(sval);
								} else if (attrName.compareToIgnoreCase("mail") == 0) {
									ret.setEmail(sval);
								} else if (attrName.compareToIgnoreCase("sn") == 0) {
									ret.setSurName(sval);
								} else if (attrName.compareToIgnoreCase("givenname") == 0) {
									ret.setGivenName(sval);
								} else if (attrName.compareToIgnoreCase("samaccountname") == 0) {
									ret.setSAMAccountName(sval);
								} else if (attrName.compareToIgnoreCase("telephonenumber") == 0) {
									ret.setPhone(sval);
								} else if (attrName.compareToIgnoreCase("primarygroupid") == 0) {
									// A non-numeric value throws NumberFormatException, which
									// aborts the whole lookup.
									ret.setPrimaryGroupID(Integer.parseInt(sval));
								} else if (attrName.compareToIgnoreCase("userprincipalname") == 0) {
									ret.setUserName(sval);
								} else if (attrName.compareToIgnoreCase("modifytimestamp") == 0) {
									ret.setModifyTimestamp(sval);
								} else if (attrName.compareToIgnoreCase("whencreated") == 0) {
									ret.setWhenCreated(sval);
								} else if (attrName.compareToIgnoreCase("whenchanged") == 0) {
									ret.setWhenUpdated(sval);
								} else if (attrName.compareToIgnoreCase("useraccountcontrol") == 0) {
									int ival = Integer.parseInt(sval);
									// Bit 0x02 of userAccountControl is the account-disabled flag.
									// This code only ever clears active and never sets it to true.
									if ((ival & 0x02) == 0x02) {
										ret.setActive(false);
									}
								} else if (attrName.compareToIgnoreCase("memberof") == 0) {
									ADSIGroupMembership membership = new ADSIGroupMembership();
									membership.setCommonName(ADSITools.getCommonName(sval));
									membership.setDistinguishedName(sval);
									ret.getGroups().add(membership);
								} else if (attrName.toLowerCase().startsWith("msexch")) {
									// Drops the six-character "msExch" prefix. For example,
									// "msExchHomeServerName" becomes "homeservername".
									String exchangeAttrName = attrName.substring(6).toLowerCase();
									if (exchangeAttrName.compareToIgnoreCase("homeservername") == 0) {
										ret.getExchangeInfo().setHomeServerName(sval);
									} else if (exchangeAttrName.compareToIgnoreCase("mailboxguid") == 0) {
										ret.getExchangeInfo().setMailboxGuid(sval);
									}
								} else if (attrName.compareToIgnoreCase("proxyaddresses") == 0) {
									// The check is case-sensitive. An upper-case "SMTP" prefix
									// marks the primary address, and lower-case "smtp:" entries
									// are treated as proxies.
									if (sval.startsWith("SMTP")) {
										ret.getExchangeInfo().setPrimaryEmail(sval);
									} else {
										ret.getExchangeInfo().addProxyAddress(sval);
									}
								} 
							} else {
								if (attrName.compareToIgnoreCase("objectguid") == 0) {
									ret.setObjectGuid(ADSITools.convertGuid((byte[])val));
								} 
							}
						}
					}
					// Runs after all attributes are read, so a primary SMTP address overrides the
					// mail attribute no matter which arrived first.
					if (ret.getExchangeInfo().getPrimaryEmail().compareToIgnoreCase("") != 0) {
						ret.setEmail(ret.getExchangeInfo().getPrimaryEmail());
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (ctx != null) ctx.close();
		}
		return ret;
	}

	/**
	 * Get the LDAP Url (e.g. ldap://10.1.1.1/) 
	 * @return the LDAP URL
	 */
	public String getLDAPUrl() {
		return m_ldapURL;
	}
	
	/**
	 * Get the User Name (e.g. a userPrincipalName)
	 * @return the User Name
	 */
	public String getUserName() {
		return m_userName;
	}

	/**
	 * Returns the active Naming Context
	 * @return the Naming Context
	 */
	public String getNamingContext() {
		return m_namingContext;
	}
	
	/**
	 * enables reading of Exchange Specific Attributes like msExchHomeServerName
	 * @param exchEnabled
	 */	
	public void setEnableExchange(boolean exchEnabled) {
		m_enableExchange = exchEnabled;
	}
	
	/**
	 * Set the active Naming Context
	 * @param nc the Naming Context to be used
	 */
	public void setNamingContext(String nc) {
		m_namingContext = nc;
	}

	/** 
	 * Set the LDAP URL (e.g. ldap://10.1.1.1/)
	 * @param url the LDAP URl
	 */
	public void setLDAPUrl(String url) {
		this.m_ldapURL = url;
	}

	/**
	 * Set the User Name (e.g. a userPrincipalName)
	 * @param userName the User Name to be used
	 */
	public void setUserName(String userName) {
		this.m_userName = userName;
	}

	/**
	 * Set the Password to connect to AD
	 * @param password the Password for the Username
	 */
	public void setPassword(String password) {
		this.m_password = password;
	}

}
