package eu.fenvatia.net.ldap.notes;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.DirectoryStandIn;

public class NotesLDAPConnectionTest {

	private static InMemoryDirectoryServer server;

	@BeforeClass
	public static void startDirectory() throws Exception {
		server = DirectoryStandIn.start(0);
	}

	@AfterClass
	public static void stopDirectory() {
		server.shutDown(true);
	}

	@Test
	public void getUserInfoReturnsTheDominoUNIDOfThatNameOnly() throws Exception {
		NotesLDAPConnection connection = new NotesLDAPConnection();
		connection.setLdapURL("ldap://localhost:" + server.getListenPort());
		connection.setUserName(DirectoryStandIn.ADMIN_DN);
		connection.setPassword(DirectoryStandIn.ADMIN_PASSWORD);
		assertEquals("8A3B1C2D4E5F60718293A4B5C6D7E8F9", connection.getUserInfo("Hans Meier", "ACMEMAIL"));
		assertNull(connection.getUserInfo("Hans Meier", "OTHERMAIL"));
		assertNull(connection.getUserInfo("Hans*", "ACMEMAIL"));
	}
}
