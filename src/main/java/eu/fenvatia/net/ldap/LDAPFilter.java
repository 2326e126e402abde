/*
 * Holds the settings of one configured LDAP query as plain properties: the filter text, the search
 * base, a subtree flag, a group recursion level count and the filter type. Each field is set only
 * through its setter and has no checks.
 */
package eu.fenvatia.net.ldap;

public class LDAPFilter {

	private String filterString = null;
	
	private int groupRecursionLevels = 0;
	
	private String searchBase = null;
	
	private boolean subTree = false;
	
	/**
	 * Starts as SearchString until setType is called, and string fields start as null.
	 */
	private FilterType type = FilterType.SearchString;
	
	public String getFilterString() {
		return filterString;
	}
	
	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}
	
	public int getGroupRecursionLevels() {
		return groupRecursionLevels;
	}
	
	public void setGroupRecursionLevels(int recursionLevels) {
		this.groupRecursionLevels = recursionLevels;
	}

	public FilterType getType() {
		return type;
	}

	public void setType(FilterType type) {
		this.type = type;
	}

	public boolean isSubTree() {
		return subTree;
	}

	public void setSubTree(boolean subTree) {
		this.subTree = subTree;
	}

	public String getSearchBase() {
		return searchBase;
	}

	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}
}
