package eu.fenvatia.net.ldap.adsi;

import eu.fenvatia.net.ldap.LDAPTools;

import java.util.ArrayList;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class ADSITools {

	// position in the stored objectGUID bytes of each byte of its text form:
	// the first three groups are stored little-endian
	private static final int[] GUID_BYTE_ORDER = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};
	
	/** returns true if the value is null or empty */
	public static boolean isEmptyString(String value) {
		return LDAPTools.isEmptyString(value);
	}
	
	/** returns the items joined with the separator */
	public static String join(ArrayList<?> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}
	
	/** returns the value of the first CN of the distinguished name, or "" if it has none */
	public static String getCommonName(String dn) throws Exception {
		LdapName name = new LdapName(dn);
		// LdapName indexes its RDNs from the right, so walking down from the last index finds the
		// leftmost CN as written.
		for (int i = name.size() - 1; i >= 0; i--) {
			Rdn rdn = name.getRdns().get(i);
			if (rdn.getType().equalsIgnoreCase("cn")) {
				return rdn.getValue().toString();
			}
		}
		return "";
	}
	
	/** returns the objectGUID as text, e.g. {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX} */
	public static String convertGuid(byte[] guid) {
		StringBuilder sb = new StringBuilder("{");
		// The array must hold at least 16 bytes; a shorter one throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < GUID_BYTE_ORDER.length; i++) {
			// Dashes before text bytes 4, 6, 8 and 10 give the 8-4-4-4-12 grouping.
			if (i == 4 || i == 6 || i == 8 || i == 10) {
				sb.append('-');
			}
			// Without the mask a negative byte formats sign-extended, e.g. (byte) 0x8B gives
			// FFFFFF8B instead of 8B.
			sb.append(String.format("%02X", guid[GUID_BYTE_ORDER[i]] & 0xff));
		}
		return sb.append('}').toString();
	}
	
	/** turns the text of an objectGUID without braces into the escaped bytes (\xx\xx...) of an LDAP filter */
	public static String encodeGuid(String guid) {
		String hex = guid.replace("-", "");
		String[] bytes = new String[GUID_BYTE_ORDER.length];
		for (int i = 0; i < GUID_BYTE_ORDER.length; i++) {
			// Text byte i goes back to stored position GUID_BYTE_ORDER[i]. At least 32 hex digits
			// are needed once dashes are gone, or substring throws; extra digits are ignored.
			bytes[GUID_BYTE_ORDER[i]] = "\\" + hex.substring(2 * i, 2 * i + 2);
		}
		return String.join("", bytes);
	}
}
