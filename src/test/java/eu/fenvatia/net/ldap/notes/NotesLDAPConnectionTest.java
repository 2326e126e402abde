/*
 * Checks that NotesLDAPConnection.getUserInfo returns a user's UNID only when both the name and
 * the mail domain match. It also checks that lookups leave no extra open file descriptors. The
 * count comes from the Unix OperatingSystemMXBean, so the cast only succeeds on a Unix-like JVM.
 */
package eu.fenvatia.net.ldap.notes;

import static org.junit.Assert.*;

import com.sun.management.UnixOperatingSystemMXBean;

import eu.fenvatia.net.ldap.StandInDirectory;

import java.lang.management.ManagementFactory;

import org.junit.ClassRule;
import org.junit.Test;

import stubs.DirectoryStandIn;

public class NotesLDAPConnectionTest {

	@ClassRule
	public static StandInDirectory directory = new StandInDirectory();

	@Test
	public void getUserInfoReturnsTheDominoUNIDOfThatNameOnly() throws Exception {
		NotesLDAPConnection connection = new NotesLDAPConnection();
		connection.setLdapURL(directory.url());
		connection.setUserName(DirectoryStandIn.ADMIN_DN);
		connection.setPassword(DirectoryStandIn.ADMIN_PASSWORD);
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		assertEquals("8A3B1C2D4E5F60718293A4B5C6D7E8F9", connection.getUserInfo("Hans Meier", "ACMEMAIL"));
		// The baseline is taken after the first lookup, so only the two lookups that follow are
		// measured.
		long open = os.getOpenFileDescriptorCount();
		assertNull(connection.getUserInfo("Hans Meier", "OTHERMAIL"));
		// A name containing a wildcard also returns null.
		assertNull(connection.getUserInfo("Hans*", "ACMEMAIL"));
		// each lookup closes its connection; the stand-in closes its end soon after
		for (int i = 0; os.getOpenFileDescriptorCount() > open && i < 50; i++) {
			Thread.sleep(100);
		}
		assertTrue(os.getOpenFileDescriptorCount() <= open);
	}
}
