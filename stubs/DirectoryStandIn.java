/*
 * Stand-in directory: no OpenLDAP, eDirectory, Active Directory or Domino server runs here,
 * so UnboundID's in-memory directory server serves all four from stubs/directory.ldif,
 * with schema checks off, on localhost only. It is not part of the library.
 *
 * Start (from the project root, after the build): java -cp "target/dependency/*" stubs/DirectoryStandIn.java [port]
 */
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;

import java.net.InetAddress;
import java.util.Arrays;

public class DirectoryStandIn {

	public static final String ADMIN_DN = "cn=admin,dc=example,dc=org";

	public static final String ADMIN_PASSWORD = "secret";

	/** Starts the stand-in on the given port of localhost (0: a free one) and returns it running. */
	public static InMemoryDirectoryServer start(int port) throws Exception {
		// OpenLDAP's base first: it is the first namingContexts value
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(
				"dc=example,dc=org", "o=ACME", "DC=corp,DC=example,DC=com", "o=Domino");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("localhost",
				InetAddress.getLoopbackAddress(), port, null));
		config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
		config.setCustomRootDSEAttributes(Arrays.asList(
				new Attribute("defaultNamingContext", "DC=corp,DC=example,DC=com"),
				new Attribute("configurationNamingContext", "CN=Configuration,DC=corp,DC=example,DC=com"),
				new Attribute("directoryTreeName", "ACME")));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, "stubs/directory.ldif");
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 10389);
		System.out.println("Stand-in directory on ldap://localhost:" + server.getListenPort()
				+ ", bind as " + ADMIN_DN + " / " + ADMIN_PASSWORD + "; Ctrl-C stops it");
	}
}
