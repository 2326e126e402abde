package eu.fenvatia.net;

/**
 * A config whose secrets are stored encrypted.
 */
public interface IEncryptableConfig {

	/**
	 * @return true if the config holds its secrets encrypted
	 */
	public boolean isSecureConfig() throws Exception;
}
