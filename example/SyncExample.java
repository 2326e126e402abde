/*
 * Example host of the LDAP sync: it does the host's part and no more. It creates the engine,
 * hands it a handler that prints each principal, runs the sync and prints the error count.
 *
 * Run (from the project root, after the build, with the stand-in directory started):
 *   cp example/sync-config.xml target/ && java -cp "target/classes:target/dependency/*" example/SyncExample.java target/sync-config.xml
 */
import eu.fenvatia.net.ldap.LDAPGroup;
import eu.fenvatia.net.ldap.LDAPObject;
import eu.fenvatia.net.ldap.LDAPSyncEngine;
import eu.fenvatia.net.ldap.LDAPUser;

public class SyncExample {

	public static void main(String[] args) throws Exception {
		LDAPSyncEngine engine = new LDAPSyncEngine();
		engine.setConfigFile(args[0]);
		engine.setSyncHandler(principal -> {
			LDAPObject obj = (LDAPObject) principal;
			String detail = (obj instanceof LDAPGroup)
					? "members " + ((LDAPGroup) obj).getGroupMembers()
					: "uid " + ((LDAPUser) obj).getUid();
			System.out.println(obj.getClass().getSimpleName() + " " + obj.getId() + ": " + detail);
		});
		engine.init();
		engine.doSync();
		System.out.println("Errors: " + engine.getErrorsOccured());
	}
}
