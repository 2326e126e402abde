/*
 * Checks eDirectoryLDAPConnection in two ways. It reads the naming context from the
 * directoryTreeName root DSE attribute. It also runs a full sync through LDAPSyncEngineTest.sync
 * with a config that is built in code and saved to a temporary file.
 */
package eu.fenvatia.net.ldap.edirectory;

import static org.junit.Assert.*;

import eu.fenvatia.net.ldap.LDAPFilter;
import eu.fenvatia.net.ldap.LDAPGroup;
import eu.fenvatia.net.ldap.LDAPSyncConfig;
import eu.fenvatia.net.ldap.LDAPSyncEngineTest;
import eu.fenvatia.net.ldap.StandInDirectory;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.DirectoryStandIn;

public class eDirectoryLDAPConnectionTest {

	@ClassRule
	public static StandInDirectory directory = new StandInDirectory();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void namingContextIsTheTreeName() {
		eDirectoryLDAPConnection connection = new eDirectoryLDAPConnection();
		connection.setLdapURL(directory.url());
		// The tree name is the only naming context, and the default context is that name with an
		// o= prefix.
		assertArrayEquals(new String[] {"ACME"}, connection.getNamingContexts());
		assertEquals("o=ACME", connection.getDefaultNamingContext());
	}

	@Test
	public void syncHandsOnUsersIdentifiedByUid() throws Exception {
		LDAPSyncConfig config = new LDAPSyncConfig();
		config.setClassName(eDirectoryLDAPConnection.class.getName());
		config.setServerURL(directory.url());
		config.setUserName(DirectoryStandIn.ADMIN_DN);
		config.setPassword(DirectoryStandIn.ADMIN_PASSWORD);
		// matches the tree's organization and units too, which are neither user nor group
		LDAPFilter filter = new LDAPFilter();
		filter.setFilterString("(objectClass=*)");
		filter.setSubTree(true);
		config.getLdapFilters().add(filter);
		File file = folder.newFile();
		// The config is saved to a file because the engine only takes a config file path.
		config.saveTo(file);

		List<Object> handled = LDAPSyncEngineTest.sync(file, 0);
		// One group and then two users: the entries that match but are neither users nor groups
		// are not handed on, and no error is counted for them.
		assertEquals(3, handled.size());
		assertEquals(Arrays.asList("mmuster", "efrau"), ((LDAPGroup) handled.get(0)).getGroupMembers());
		HashSet<String> ids = new HashSet<String>();
		for (Object user : handled.subList(1, 3)) {
			// eDirectoryLDAPUser's id is the uid, not the DN that LDAPObject.getId returns.
			ids.add(((eDirectoryLDAPUser) user).getId());
		}
		assertEquals(new HashSet<String>(Arrays.asList("mmuster", "efrau")), ids);
	}
}
