package eu.fenvatia.net;

/**
 * Handed in by the host of a sync engine: gets every principal the engine syncs.
 */
public interface IPrincipalSyncHandler {

	public void handle(Object principal) throws Exception;
}
