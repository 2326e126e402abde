package eu.fenvatia.net.ldap.adsi;

public class ADSIExchangeInformation {
	private String m_homeServerName = "";
	private String m_mailBoxGuid = "";
	private String m_primaryEmail = "";
	private String[] m_proxyAddresses = {};

	public ADSIExchangeInformation() {
	}
	public void addProxyAddress(String address) {
		String[] newArray = new String[m_proxyAddresses.length + 1];
		System.arraycopy(m_proxyAddresses, 0, newArray, 0, m_proxyAddresses.length);
		newArray[newArray.length-1] = address;
		m_proxyAddresses = newArray;
	}

	/** extract the email address without type prefix like SMTP: 
	 * @param address possibly containing the prefix before the mail address, e.g. SMTP:
	 * @return the cleaned up email address, or an empty string if there is no prefix
	 */
	public String extractAddress(String address) {
		if (address.indexOf(":") != -1) {
			return address.substring(address.indexOf(":")+1);
		} else {
			return "";
		}
	}

	/** 
	 * Returns the msExchHomeServerName of the user
	 * @return the name of the home exchange server
	 */
	public String getHomeServerName() {
		return m_homeServerName;
	}

	/** the mailbox GUID as text
	 * @return the msExchMailboxGuid Attribute as String
	 */
	public String getMailboxGuid() {
		return m_mailBoxGuid;
	}

	/**
	 * returns the proxy addresses of the user other than the primary email address
	 * @return the proxy addresses with their type prefix, e.g. smtp:
	 */
	public String[] getProxyAddresses() {
		return m_proxyAddresses;
	}

	/**
	 * returns the primary email address of the user
	 * @return the primary email address
	 */
	public String getPrimaryEmail() {
		return m_primaryEmail;
	}

	/**
	 * set the primary exchange servers name
	 * @param serverName primary exchange servers name
	 */
	public void setHomeServerName(String serverName) {
		m_homeServerName = serverName;
	}

	/**
	 * Sets the Mailbox GUID as a String
	 * @param mailboxGuid the GUID to be set for the mailbox
	 */
	public void setMailboxGuid(String mailboxGuid) {
		m_mailBoxGuid = mailboxGuid;
	}

	/**
	 * set the primary email address to be used
	 * @param email the primary email address to be used
	 */
	public void setPrimaryEmail(String email) {
		m_primaryEmail = extractAddress(email);
	}
}
