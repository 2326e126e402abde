package eu.fenvatia.net.ldap;

import java.util.ArrayList;

public class LDAPGroup extends LDAPObject {

	private String gid = null;
	
	private ArrayList<String> groupMembers = new ArrayList<String>();

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
	 * The uids of the group's members; a member that is no user stays as its DN.
	 */
	public ArrayList<String> getGroupMembers() {
		// Returns the list itself, not a copy, so members added to it change the group.
		return groupMembers;
	}
}
