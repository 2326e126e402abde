package eu.fenvatia.net.ldap.adsi;

import java.util.ArrayList;

public class ADSIUserInfo {
	private ArrayList<ADSIGroupMembership> m_groupMemberships;
	private boolean m_active;
	private String m_commonName; // cn
	private String m_distinguishedName; //distinguishedName
	private String m_email; // mail
	private ADSIExchangeInformation m_exchangeInfo;
	private String m_givenName; // givenName
	private String m_modifyTimestamp;
	private String m_objectGuid;
	private String m_phone; // telephoneNumber
	private int m_primaryGroupID; // primaryGroupID
	private String m_samAccountName; // samAccountName
	private String m_surName; // sn
	private String m_userName; // UserPrincipalName
	private String m_whenCreated;
	private String m_whenUpdated;
	
	public ADSIUserInfo() {
		m_groupMemberships = new ArrayList<ADSIGroupMembership>();
		m_active = true;
		m_commonName = "";
		m_distinguishedName = "";
		m_email = "";
		m_exchangeInfo = new ADSIExchangeInformation();
		m_givenName = "";
		m_modifyTimestamp = "";
		m_objectGuid = "";
		m_phone = "";
		m_primaryGroupID = 0;
		m_samAccountName = "";
		m_surName = "";
		m_userName = "";
		m_whenCreated = "";
		m_whenUpdated = "";
	}
	
	/** return true, if the user is not disabled in AD */
	public boolean getActive() {
		return m_active;
	}
	/** returns the CommonName of the user (cn) */
	public String getCommonName() {
		return m_commonName;
	}
	/** returns the distinguished name of the user */
	public String getDistinguishedName() {
		return m_distinguishedName;
	}
	/** returns the email address of the user */
	public String getEmail() {
		return m_email;
	}
	/** returns the exchange Information of the user
	 * if he/she has been configured to be an exchange user */
	public ADSIExchangeInformation getExchangeInfo() {
		return m_exchangeInfo;
	}
	/** returns the givenname of the user */
	public String getGivenName() {
		return m_givenName;
	}
	/** returns the Group memberships of the user */
	public ArrayList<ADSIGroupMembership> getGroups() {
		return m_groupMemberships;
	}
	/** the last modified timestamp 
	 * @return the modifiyTimeStamp 
	 */
	public String getModifyTimestamp() {
		return m_modifyTimestamp;
	}
	/** returns the objectGUID as a text */
	public String getObjectGuid() {
		return m_objectGuid;
	}
	/** return the telephoneNumber */
	public String getPhone() {
		return m_phone;
	}
	/** return the primaryGroupID, e.g. one of the ADSIConnection constants
	 * PRIMARYGROUP_DOMAIN_ADMINISTRATORS 512
	 * PRIMARYGROUP_DOMAIN_USERS 513
	 * PRIMARYGROUP_DOMAIN_GUESTS 514
	 * PRIMARYGROUP_DOMAIN_COMPUTERS 515
	 * PRIMARYGROUP_DOMAIN_CONTROLLERS 516
	 */
	public int getPrimaryGroupID() {
		return m_primaryGroupID;
	}
	/** return the samAccountName */
	public String getSAMAccountName() {
		return m_samAccountName;
	}
	/** return the surname */
	public String getSurName() {
		return m_surName;
	}
	/** return the username in the form of the userPrincipalName */
	public String getUserName() {
		return m_userName;
	}
	/** return the date of the objects creation in AD */
	public String getWhenCreated() {
		return m_whenCreated;
	}
	/** return the date of the the last object update in AD */
	public String getWhenUpdated() {
		return m_whenUpdated;
	}
	public void setActive(boolean b) {
		m_active = b;
	}
	public void setCommonName(String commonName) {
		m_commonName = commonName;
	}
	public void setDistinguishedName(String dn) {
		m_distinguishedName = dn;
	}
	public void setEmail(String email) {
		m_email = email;
	}
	public void setGivenName(String givenName) {
		m_givenName = givenName;
	}
	public void setModifyTimestamp(String modifyTimestamp) {
		m_modifyTimestamp = modifyTimestamp;
	}
	public void setObjectGuid(String guid) {
		m_objectGuid = guid;
	}
	public void setPhone(String phone) {
		m_phone = phone;
	}
	public void setPrimaryGroupID(int groupid) {
		m_primaryGroupID = groupid;
	}
	public void setSAMAccountName(String samAccountName) {
		m_samAccountName = samAccountName;
	}
	public void setSurName(String sn) {
		m_surName = sn;
	}
	public void setUserName(String userName) {
		m_userName = userName;
	}
	public void setWhenCreated(String whenCreated) {
		m_whenCreated = whenCreated;
	}
	public void setWhenUpdated(String whenUpdated) {
		m_whenUpdated = whenUpdated;
	}

}
