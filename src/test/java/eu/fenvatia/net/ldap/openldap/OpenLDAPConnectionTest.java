/*
 * Exercises OpenLDAPConnection against the dc=example,dc=org part of the in-memory directory.
 * collectObjects fills an LDAPObjectCache keyed by DN, and getSingleObject returns one object.
 * Other tests cover naming contexts, domain names, getUserInfo by a list of criteria, and poll as
 * a credential check. filter() builds an LDAPFilter from a filter string, a search base, a subtree
 * flag and a group recursion level. That level decides whether memberUid values are looked up as
 * users.
 */
package eu.fenvatia.net.ldap.openldap;

import static org.junit.Assert.*;

import eu.fenvatia.net.ldap.FilterType;
import eu.fenvatia.net.ldap.LDAPFilter;
import eu.fenvatia.net.ldap.LDAPGroup;
import eu.fenvatia.net.ldap.LDAPObjectCache;
import eu.fenvatia.net.ldap.LDAPUser;
import eu.fenvatia.net.ldap.StandInDirectory;

import java.util.ArrayList;
import java.util.Arrays;

import javax.naming.AuthenticationException;

import org.junit.ClassRule;
import org.junit.Test;

import stubs.DirectoryStandIn;

public class OpenLDAPConnectionTest {

	@ClassRule
	public static StandInDirectory directory = new StandInDirectory();

	/**
	 * The password is a parameter so pollChecksTheCredentials can pass a wrong one; each call
	 * builds a fresh connection.
	 */
	private static OpenLDAPConnection connect(String password) {
		OpenLDAPConnection connection = new OpenLDAPConnection();
		connection.setLdapURL(directory.url());
		connection.setUserName(DirectoryStandIn.ADMIN_DN);
		connection.setPassword(password);
		return connection;
	}

	private static LDAPFilter filter(String filterString, String searchBase, boolean subTree, int recursion) {
		LDAPFilter filter = new LDAPFilter();
		filter.setFilterString(filterString);
		filter.setSearchBase(searchBase);
		filter.setSubTree(subTree);
		filter.setGroupRecursionLevels(recursion);
		return filter;
	}

	@Test
	public void collectObjectsReadsUsersOneLevelAndGroupMembers() throws Exception {
		LDAPObjectCache cache = new LDAPObjectCache();
		OpenLDAPConnection connection = connect(DirectoryStandIn.ADMIN_PASSWORD);
		// one level under ou=People: nothing of the base itself
		connection.collectObjects(filter("(objectClass=*)", "ou=People,dc=example,dc=org", false, 0), cache);
		// Three users: a one-level scope leaves out the base entry itself.
		assertEquals(3, cache.size());
		LDAPUser jdoe = (LDAPUser) cache.get("uid=jdoe,ou=People,dc=example,dc=org");
		assertEquals("jdoe", jdoe.getUid());
		assertEquals("John Doe", jdoe.getDisplayName());
		// gidNumber comes back as an int, while a group's gid is read as the string "501".
		assertEquals(500, jdoe.getGidNumber());
		assertEquals("jdoe@example.org", jdoe.getAttributes().get("mail"));

		// no search base: the subtree of the default naming context; memberUids stay uids
		cache = new LDAPObjectCache();
		connection.collectObjects(filter("(objectClass=posixGroup)", null, true, 0), cache);
		assertEquals(Arrays.asList("asmith"), ((LDAPGroup) cache.get("cn=staff,ou=Groups,dc=example,dc=org")).getGroupMembers());
		LDAPGroup admins = (LDAPGroup) cache.get("cn=admins,ou=Groups,dc=example,dc=org");
		assertEquals("501", admins.getGid());
		assertEquals(Arrays.asList("jdoe"), admins.getGroupMembers());
		// the member DN is read as a user, the memberUid is not looked up
		assertTrue(cache.get("uid=jdoe,ou=People,dc=example,dc=org") instanceof LDAPUser);
		assertFalse(cache.containsKey("uid=asmith,ou=People,dc=example,dc=org"));

		// recursion 1: memberUids are looked up and their users cached
		connection.collectObjects(filter("(cn=staff)", "ou=Groups,dc=example,dc=org", false, 1), cache = new LDAPObjectCache());
		assertEquals("asmith", ((LDAPUser) cache.get("uid=asmith,ou=People,dc=example,dc=org")).getUid());
	}

	@Test
	public void getSingleObjectReadsUserAndGroups() throws Exception {
		OpenLDAPConnection connection = connect(DirectoryStandIn.ADMIN_PASSWORD);
		// getId is the DN, as LDAPObject returns it.
		LDAPUser user = (LDAPUser) connection.getSingleObject(filter("(uid=asmith)", null, true, 0));
		assertEquals("uid=asmith,ou=People,dc=example,dc=org", user.getId());

		LDAPFilter byDN = filter("cn=admins,ou=Groups,dc=example,dc=org", null, false, 0);
		// With the DistinguishedName type, the filter string is the entry's DN rather than a
		// filter expression.
		byDN.setType(FilterType.DistinguishedName);
		assertEquals(Arrays.asList("jdoe"), ((LDAPGroup) connection.getSingleObject(byDN)).getGroupMembers());

		// Even with recursion 1, the group's members stay uids.
		LDAPGroup staff = (LDAPGroup) connection.getSingleObject(filter("(cn=staff)", null, true, 1));
		assertEquals(Arrays.asList("asmith"), staff.getGroupMembers());
	}

	@Test
	public void namingContextsAndDomainNames() throws Exception {
		OpenLDAPConnection connection = connect(DirectoryStandIn.ADMIN_PASSWORD);
		// The order follows the base DNs given to InMemoryDirectoryServerConfig, and the default
		// is the first of them, not the root DSE's defaultNamingContext.
		assertArrayEquals(new String[] {"dc=example,dc=org", "o=ACME", "DC=corp,DC=example,DC=com", "o=Domino"},
				connection.getNamingContexts());
		assertEquals("dc=example,dc=org", connection.getDefaultNamingContext());
		assertArrayEquals(new String[] {"EXAMPLE"}, connection.getDomainNames());
	}

	@Test
	public void getUserInfoReturnsTheUserMatchingAllCriteria() throws Exception {
		OpenLDAPConnection connection = connect(DirectoryStandIn.ADMIN_PASSWORD);
		// All criteria must match: swapping in another user's mail yields null.
		ArrayList<String> crit = new ArrayList<String>(Arrays.asList("(uid=jdoe)", "(mail=jdoe@example.org)"));
		assertEquals("jdoe", ((LDAPUser) connection.getUserInfo(crit)).getUid());
		crit.set(1, "(mail=asmith@example.org)");
		assertNull(connection.getUserInfo(crit));
	}

	@Test
	public void pollChecksTheCredentials() throws Exception {
		// poll returns normally on good credentials, and on a wrong password it throws
		// AuthenticationException, the only exception the catch takes; any other exception fails
		// the test.
		connect(DirectoryStandIn.ADMIN_PASSWORD).poll();
		try {
			connect("wrong").poll();
			fail("poll with a wrong password");
		} catch (AuthenticationException expected) {
		}
	}
}
