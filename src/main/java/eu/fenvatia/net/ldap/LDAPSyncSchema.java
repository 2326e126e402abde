/*
 * Holds the names one sync schema uses: a caption, the group and user class names, the member-of
 * attribute names and a member lookup filter. It only stores and returns these values and does no
 * checking.
 */
package eu.fenvatia.net.ldap;

public class LDAPSyncSchema {

	private String caption = null;
	
	private String groupClassName = null;

	private String userClassName = null;

	/**
	 * Starts as an empty array rather than null, so iterating over it before the setter is called
	 * finds nothing.
	 */
	private String[] memberOfAttributeNames = new String[]{};
	
	private String memberLookupFilter = null;
	
	public LDAPSyncSchema() {
		super();
	}

	public String getGroupClassName() {
		return groupClassName;
	}

	public void setGroupClassName(String groupClassName) {
		this.groupClassName = groupClassName;
	}

	public String getUserClassName() {
		return userClassName;
	}

	public void setUserClassName(String userClassName) {
		this.userClassName = userClassName;
	}

	public String[] getMemberOfAttributeNames() {
		return memberOfAttributeNames;
	}

	/**
	 * Keeps the caller's array reference, so later changes to that array show through the getter.
	 */
	public void setMemberOfAttributeNames(String[] memberOfAttributeNames) {
		this.memberOfAttributeNames = memberOfAttributeNames;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getMemberLookupFilter() {
		return memberLookupFilter;
	}

	public void setMemberLookupFilter(String memberLookupFilter) {
		this.memberLookupFilter = memberLookupFilter;
	}
}
