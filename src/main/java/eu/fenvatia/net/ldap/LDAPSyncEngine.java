/*
 * Runs an LDAP principal sync from a config file. init must run first: it loads syncConfig and
 * rewrites an insecure file in secure form. doSync then creates the configured connection class,
 * polls the server and collects objects for every filter into one cache. Next it adds each user's
 * uid to its primary group's members. Last, it hands all groups and then all users to syncHandler.
 */
package eu.fenvatia.net.ldap;

import eu.fenvatia.net.PrincipalSyncEngine;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LDAPSyncEngine extends PrincipalSyncEngine {

	protected Log logger = LogFactory.getLog(LDAPSyncEngine.class);
	
	private LDAPSyncConfig syncConfig = null;
	
	public void init() throws Exception
	{
		logger.debug("LDAPSyncEngine::init() entering");
		syncConfig = LDAPSyncConfig.fromFile(configFile);
		
		// A failed save is only logged, so init still succeeds and the file keeps its insecure
		// form.
		if (!syncConfig.isSecureConfig()) {
			logger.info("Insecure config file detected. Encrypting passwords now ...");
			try {
				syncConfig.saveTo(configFile);
			} catch (Exception ex) {
				logger.error("Error saving LDAPSyncEngineConfig for sync engine: ", ex);				
			}
		}
		logger.debug("LDAPSyncEngine::init() leaving");
	}
	
	/**
	 * Ignores every command.
	 */
	public void command(String command) {
	}

	/**
	 * If init was not called, syncConfig is null; the failure happens inside the try and is
	 * counted as an error.
	 */
	public void doSync() {
		logger.debug("LDAPSyncEngine::doSync() entering");
		LDAPConnection connection = null;
		LDAPObjectCache cache = new LDAPObjectCache();
		try {
			logger.info("Using LDAP connection class " + syncConfig.getClassName() + "...");
			// The class must implement LDAPConnection and have a public no-argument constructor;
			// otherwise the exception is caught below.
			Class connClazz = Class.forName(syncConfig.getClassName());
			
			connection = (LDAPConnection)connClazz.newInstance();
			
			logger.info("Preparing LDAP connection poll ...");
			logger.info("Username := " + syncConfig.getUserName());
			logger.info("LDAP-Url := " + syncConfig.getServerURL());
			
			connection.setUserName(syncConfig.getUserName());
			connection.setPassword(syncConfig.getPasswordDecrypted());
			connection.setLdapURL(syncConfig.getServerURL());
						
			connection.poll();
			
			int filterIndex = 0;
			for (LDAPFilter ldapFilter:syncConfig.getLdapFilters()) {
				logger.error("Collecting Objects for filter #" + filterIndex+"...");
				connection.collectObjects(ldapFilter, cache);
				filterIndex++;
			}
						 
			// 1st run, setting up group members from the users' primary group
			ArrayList<LDAPObject> values = cache.filter(LDAPUser.class);
			for (LDAPObject obj:values) {
				LDAPUser user = (LDAPUser)obj;
				// The numeric gidNumber is turned into a decimal string to match a group's gid, so
				// gidNumber 100 finds the group with gid "100".
				LDAPGroup parentGroup = cache.findGroupById(Integer.toString(user.getGidNumber()));
				if (parentGroup!=null) {
					// Checks for the uid first, so a user who is already listed in the group is
					// not added a second time.
					if (!parentGroup.getGroupMembers().contains(user.getUid()))
						parentGroup.getGroupMembers().add(user.getUid());
				} else {
					logger.warn("Unknown group id (gidNumber) " + user.getGidNumber() + " for user " + user.getUid());
					logger.warn("Group membership ignored");
				}
			}
		
			// 2nd run - doing sync. Groups first
			for (int i=0; i < 2;i++) {
				// Index 0 selects groups and index 1 selects users, which fixes the handling
				// order.
				Class clazz = (i==0)?LDAPGroup.class:LDAPUser.class;
				values = cache.filter(clazz);
				for (LDAPObject ldapObject:values) {
					syncHandler.handle(ldapObject);
				}
			}
						
		} catch (Exception ex) {
			logger.error("Error while committing poll: ", ex);
			errorsOccured++;
		}
		logger.debug("LDAPSyncEngine::doSync() leaving");
	}
}
