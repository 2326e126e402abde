/*
 * Runs LDAPSyncEngine end to end against an in-memory directory that is started once for the whole
 * class. Each test uses a copy of example/sync-config.xml in a temporary folder, rewritten to the
 * directory's URL and a chosen password. sync() plays the host: it sets the config path and a
 * handler that collects every principal into a list, then calls init and doSync and checks the
 * error count, and the eDirectory test reuses it. The tests check that the first run writes the
 * config back with its password encrypted and hands groups before users, that a bad password or a
 * closed port counts one error, and that saving a config round-trips.
 */
package eu.fenvatia.net.ldap;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.DirectoryStandIn;

public class LDAPSyncEngineTest {

	/**
	 * The class rule starts the directory on a free port before the first test and shuts it down
	 * after the last, so the URL changes from run to run and exampleConfig has to rewrite it.
	 */
	@ClassRule
	public static StandInDirectory directory = new StandInDirectory();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs a sync as the example host does and returns what the handler got. */
	public static List<Object> sync(File configFile, int expectedErrors) throws Exception {
		List<Object> handled = new ArrayList<Object>();
		LDAPSyncEngine engine = new LDAPSyncEngine();
		engine.setConfigFile(configFile.getPath());
		// The method reference fills IPrincipalSyncHandler's single method, and the list keeps the
		// order in which the engine hands over principals, which the group and user sublists below
		// depend on.
		engine.setSyncHandler(handled::add);
		engine.init();
		engine.doSync();
		// The count is checked before the list is returned, so callers only get principals from a
		// run with exactly the expected number of errors.
		assertEquals(expectedErrors, engine.getErrorsOccured());
		return handled;
	}

	/** The example's config, pointed at the given URL, with the given plain password. */
	private File exampleConfig(String url, String password) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("example/sync-config.xml")), StandardCharsets.UTF_8);
		File file = folder.newFile();
		Files.write(file.toPath(), xml.replace("ldap://localhost:10389", url)
				.replace("<string>" + DirectoryStandIn.ADMIN_PASSWORD + "</string>", "<string>" + password + "</string>")
				.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void syncEncryptsConfigAndHandsGroupsThenUsers() throws Exception {
		File config = exampleConfig(directory.url(), DirectoryStandIn.ADMIN_PASSWORD);
		List<Object> handled = sync(config, 0);

		// The file is read back after the sync because init writes the config back: the plain
		// password must be gone and fromFile must report a secure config.
		String saved = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertFalse(saved.contains(DirectoryStandIn.ADMIN_PASSWORD));
		assertTrue(LDAPSyncConfig.fromFile(config).isSecureConfig());

		assertEquals(6, handled.size());
		HashMap<String, List<String>> members = new HashMap<String, List<String>>();
		for (Object obj : handled.subList(0, 3)) {
			LDAPGroup group = (LDAPGroup) obj;
			members.put(group.getCommonName(), group.getGroupMembers());
		}
		// memberUid and member DN, then each user added to the group of its gidNumber
		assertEquals(Arrays.asList("asmith", "jdoe"), members.get("staff"));
		assertEquals(Arrays.asList("jdoe", "asmith"), members.get("admins"));
		// nested groups stay groups and members by their DN
		assertEquals(Arrays.asList("cn=admins,ou=Groups,dc=example,dc=org", "cn=staff,ou=Groups,dc=example,dc=org"),
				members.get("everyone"));
		HashSet<String> uids = new HashSet<String>();
		for (Object obj : handled.subList(3, 6)) {
			uids.add(((LDAPUser) obj).getUid());
		}
		assertEquals(new HashSet<String>(Arrays.asList("jdoe", "asmith", "bnobody")), uids);

		// second run: binds with the decrypted password and leaves the file alone
		assertEquals(6, sync(config, 0).size());
		assertEquals(saved, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void syncWithWrongPasswordOrNoServerHandsNothingAndCountsTheError() throws Exception {
		// A wrong password and an unreachable server each count exactly one error and hand nothing
		// to the handler.
		assertTrue(sync(exampleConfig(directory.url(), "wrong"), 1).isEmpty());
		int closedPort;
		// Binding port 0 gets a free port, and closing the socket when the try block ends leaves a
		// port that nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertTrue(sync(exampleConfig("ldap://localhost:" + closedPort, DirectoryStandIn.ADMIN_PASSWORD), 1).isEmpty());
	}

	@Test
	public void configSavedWithPlainPasswordHoldsItEncryptedAndLoadsBack() throws Exception {
		LDAPSyncConfig config = LDAPSyncConfig.fromFile(exampleConfig(directory.url(), "plain-pw"));
		assertFalse(config.isSecureConfig());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config.saveTo(out);
		assertFalse(out.toString("UTF-8").contains("plain-pw"));

		// Loading the saved bytes gives a secure config whose decrypted password is still the
		// plain one, while every other field and both filters compare equal one by one.
		LDAPSyncConfig loaded = LDAPSyncConfig.fromStream(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(loaded.isSecureConfig());
		assertEquals("plain-pw", loaded.getPasswordDecrypted());
		assertEquals(config.getClassName(), loaded.getClassName());
		assertEquals(config.getServerURL(), loaded.getServerURL());
		assertEquals(config.getUserName(), loaded.getUserName());
		assertEquals(2, loaded.getLdapFilters().size());
		for (int i = 0; i < 2; i++) {
			LDAPFilter expected = config.getLdapFilters().get(i), actual = loaded.getLdapFilters().get(i);
			assertEquals(expected.getFilterString(), actual.getFilterString());
			assertEquals(expected.getSearchBase(), actual.getSearchBase());
			assertEquals(expected.isSubTree(), actual.isSubTree());
			assertEquals(expected.getGroupRecursionLevels(), actual.getGroupRecursionLevels());
			assertEquals(expected.getType(), actual.getType());
		}

		// an encrypted password is saved as it is
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		loaded.saveTo(again);
		assertEquals(out.toString("UTF-8"), again.toString("UTF-8"));
	}
}
