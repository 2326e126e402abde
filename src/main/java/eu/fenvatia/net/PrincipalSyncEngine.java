package eu.fenvatia.net;

/**
 * Base of the sync engines a host loads: the host sets the config file and
 * its handler, then calls <code>init()</code> and <code>doSync()</code>.
 */
public abstract class PrincipalSyncEngine {

	protected String configFile = null;
	
	protected IPrincipalSyncHandler syncHandler = null;
	
	protected int errorsOccured = 0;
	
	public abstract void init() throws Exception;
	
	public abstract void command(String command);
	
	public abstract void doSync();

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public void setSyncHandler(IPrincipalSyncHandler syncHandler) {
		this.syncHandler = syncHandler;
	}

	public int getErrorsOccured() {
		return errorsOccured;
	}
}
