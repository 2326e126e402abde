/*
 * Holds the settings for a sync run (connection class name, server URL, credentials, schema name
 * and LDAP filters) and reads or writes them as XML through XMLSerializer. The password field
 * keeps the value as set. getPassword hands out an encrypted form whenever that value is not yet
 * encrypted. getPasswordDecrypted, marked XMLIgnore, yields the plain value for connecting.
 */
package eu.fenvatia.net.ldap;

import de.elo.security.Utils;

import eu.fenvatia.net.IEncryptableConfig;
import eu.fenvatia.serialization.xml.XMLIgnore;
import eu.fenvatia.serialization.xml.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class LDAPSyncConfig implements IEncryptableConfig {
	
	private String className = "eu.fenvatia.net.ldap.openldap.OpenLDAPConnection";
	
	private String serverURL = null;
	
	private String userName  = null;
	
	private String password  = null;
	
	private String schemaName= null;
	
	private ArrayList<LDAPFilter> ldapFilters = null;
	
	public LDAPSyncConfig() {
		super();
		ldapFilters = new ArrayList<LDAPFilter>();
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Encrypts on each call without changing the field. If the check or the encryption throws, the
	 * stored value is returned unchanged.
	 */
	public String getPassword() {	
		try {
			if (!Utils.isEncrypted1(password)) {
				return Utils.encryptPassword1(password);
			}
		} catch (Exception ex) {
			ex.toString();
		}
		
		return password;		
	}
	
	@XMLIgnore
	public String getPasswordDecrypted() throws Exception {
		if (Utils.isEncrypted1(password)) 
			return Utils.decryptPassword1(password);
		
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public static LDAPSyncConfig fromFile(String file) throws Exception {	
		return fromFile(new File(file));
	}
	
	/**
	 * Opens the file and delegates to fromStream, which deserializes the whole XML document into a
	 * new instance.
	 */
	public static LDAPSyncConfig fromFile(File file) throws Exception {
		LDAPSyncConfig ret=null;
		
		FileInputStream fis = new FileInputStream(file);
		ret = fromStream(fis);
		fis.close();
		
		return ret;
	}
	
	public static LDAPSyncConfig fromStream(InputStream is) throws Exception {		
		return (LDAPSyncConfig) XMLSerializer.deserialize(is, LDAPSyncConfig.class);
	}
	
	
	public void saveTo(OutputStream os) throws Exception {
		XMLSerializer.serialize(this, os);
	}
	
	/**
	 * Serializes through saveTo(OutputStream), then flushes and closes the file stream.
	 */
	public void saveTo(File file) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		saveTo(fos);
		fos.flush();
		fos.close();				
	}
		
	public void saveTo(String fileName) throws Exception {				
		saveTo(new File(fileName));
	}

	public ArrayList<LDAPFilter> getLdapFilters() {
		return ldapFilters;
	}

	public void setLdapFilters(ArrayList<LDAPFilter> ldapFilters) {
		this.ldapFilters = ldapFilters;
	}

	/**
	 * True once the stored password is already in encrypted form.
	 */
	public boolean isSecureConfig() throws Exception {
		return Utils.isEncrypted1(password);
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
