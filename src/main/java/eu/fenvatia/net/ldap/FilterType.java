/*
 * Two kinds of LDAP filter: a search string or a distinguished name.
 */
package eu.fenvatia.net.ldap;

public enum FilterType {
	SearchString, DistinguishedName;
}
