/*
 * A plain list of LDAPFilter entries with no added behaviour.
 */
package eu.fenvatia.net.ldap;

import java.util.ArrayList;

public class LDAPFilterCollection extends ArrayList<LDAPFilter> {

	
}
