package eu.fenvatia.net.ldap.adsi;

public class ADSIGroupMembership {
	private String m_commonName = "";
	private String m_distinguishedName = "";
	
	public ADSIGroupMembership() {
	}
	
	/** Returns the common name of the group the user is a member of */
	public String getCommonName() {
		return m_commonName;
	}
	/** Returns the distiguished name of the group the user is a member of */
	public String getDistinguishedName() {
		return m_distinguishedName;
	}
	/** Sets the distinguished name of the group the user is a member of 
	 * @param dn the distinguished name of the group
	 */
	public void setDistinguishedName(String dn) {
		m_distinguishedName = dn;
	}

	/** Sets the common name of the group the user is a member of 
	 * @param commonName the common name the group 
	 */
	public void setCommonName(String commonName) {
		m_commonName = commonName;
	}
}
