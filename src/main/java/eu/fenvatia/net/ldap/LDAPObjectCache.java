/*
 * Maps string keys to LDAP objects gathered during a sync and offers two scans over the stored
 * values: by runtime class, or for a group by its gid.
 */
package eu.fenvatia.net.ldap;

import java.util.ArrayList;
import java.util.HashMap;

public class LDAPObjectCache extends HashMap<String, LDAPObject> {

	private HashMap searchKeyDNLookup = null;
	
	public LDAPObjectCache() {
		super();
		searchKeyDNLookup = new HashMap();
	}
	
	public HashMap getSearchKeyDNLookup() {
		return searchKeyDNLookup;
	}
	
	/**
	 * Builds a new list with every value that is an instance of clazz, subclasses included. The
	 * order follows HashMap iteration, so it is not stable.
	 */
	public ArrayList<LDAPObject> filter(Class clazz) {
		ArrayList<LDAPObject> ret = new ArrayList<LDAPObject>();
		for (LDAPObject obj:this.values()) {
			if (clazz.isInstance(obj)) {
				ret.add(obj);
			}
		}
		
		return ret;
	}
	
	/**
	 * Linear scan that returns the first group whose gid equals groupId ignoring case, so "ABC"
	 * matches "abc". Groups with a null gid are skipped, and null is returned when nothing
	 * matches.
	 */
	public LDAPGroup findGroupById(String groupId) {
		LDAPGroup ret = null;
		for (LDAPObject obj:this.values()) {						
			if (obj instanceof LDAPGroup) {
				LDAPGroup group = (LDAPGroup)obj;
				if (group.getGid()!=null) {
					if (group.getGid().compareToIgnoreCase(groupId)==0) {
						ret = group;
						break;
					}
				}
			}
		}
		
		return ret;
	}
}
