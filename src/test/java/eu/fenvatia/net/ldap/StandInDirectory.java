package eu.fenvatia.net.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.rules.ExternalResource;

import stubs.DirectoryStandIn;

/** Runs the stand-in directory of stubs/ in-process, on a free port, around a test class. */
public class StandInDirectory extends ExternalResource {

	private InMemoryDirectoryServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system choose a free port; url() reads the port actually bound.
		server = DirectoryStandIn.start(0);
	}

	@Override
	protected void after() {
		server.shutDown(true);
	}

	public String url() {
		return "ldap://localhost:" + server.getListenPort();
	}
}
