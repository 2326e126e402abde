/*
 * Checks ADSIConnection against the in-memory directory, whose root DSE holds the
 * defaultNamingContext and configurationNamingContext values that DirectoryStandIn sets. One test
 * reads the naming contexts and NetBIOS names, and two look users up by several keys and check
 * ADSIUserInfo and its exchange information. A last test traces the ADSITools GUID conversions by
 * hand. Each test builds its own connection with the admin DN and password.
 */
package eu.fenvatia.net.ldap.adsi;

import static org.junit.Assert.*;

import eu.fenvatia.net.ldap.StandInDirectory;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;

import stubs.DirectoryStandIn;

public class ADSIConnectionTest {

	/**
	 * Text form of one user's objectGUID: guidTextKeepsTheStoredByteOrder derives it from stored
	 * bytes, and the lookup test finds that user by it.
	 */
	private static final String JANE_GUID = "{1A2B3C4D-5E6F-4A8B-9C0D-1E2F3A4B5C6D}";

	@ClassRule
	public static StandInDirectory directory = new StandInDirectory();

	private static ADSIConnection connect() {
		return new ADSIConnection(directory.url(),
				DirectoryStandIn.ADMIN_DN, DirectoryStandIn.ADMIN_PASSWORD);
	}

	@Test
	public void namingContextsAndNetbiosName() throws Exception {
		ADSIConnection connection = connect();
		assertEquals("DC=corp,DC=example,DC=com", connection.getDefaultNamingContext());
		assertEquals("CN=Configuration,DC=corp,DC=example,DC=com", connection.getConfigurationNamingContext());
		// checkNamingContext runs before getNamingContext, which is then expected to give the
		// default naming context.
		connection.checkNamingContext();
		assertEquals("DC=corp,DC=example,DC=com", connection.getNamingContext());

		assertEquals("CORP", connection.getNetbiosName());
		// A DNS-style domain name also resolves, and a naming context with no match yields an
		// empty string, not null.
		assertEquals("CORP", connection.getNetbiosName("corp.example.com"));
		assertEquals("", connection.getNetbiosName("DC=other,DC=example,DC=com"));
	}

	@Test
	public void getUserInfoBySamAccountNameWithExchange() throws Exception {
		ADSIConnection connection = connect();
		// With exchange enabled before the lookup, the info carries ADSIExchangeInformation, and
		// its primary address equals the user's email.
		connection.setEnableExchange(true);
		ADSIUserInfo info = connection.getUserInfo("jroe");
		assertEquals("Jane Roe", info.getCommonName());
		assertEquals("CN=Jane Roe,CN=Users,DC=corp,DC=example,DC=com", info.getDistinguishedName());
		assertEquals("Roe", info.getSurName());
		assertEquals("Jane", info.getGivenName());
		assertEquals("jroe", info.getSAMAccountName());
		assertEquals("+49 30 1234567", info.getPhone());
		assertEquals("jroe@corp.example.com", info.getUserName());
		assertEquals(connection.PRIMARYGROUP_DOMAIN_USERS, info.getPrimaryGroupID());
		assertEquals("20240102030405.0Z", info.getWhenCreated());
		assertEquals("20250102030405.0Z", info.getWhenUpdated());
		// Only checked for being non-empty, unlike the fixed whenCreated and whenUpdated values.
		assertFalse(info.getModifyTimestamp().isEmpty());
		assertEquals(JANE_GUID, info.getObjectGuid());
		assertTrue(info.getActive());
		assertEquals(2, info.getGroups().size());
		assertEquals("Domain Users", info.getGroups().get(0).getCommonName());
		assertEquals("CN=Sales,CN=Users,DC=corp,DC=example,DC=com", info.getGroups().get(1).getDistinguishedName());

		ADSIExchangeInformation exchange = info.getExchangeInfo();
		assertTrue(exchange.getHomeServerName().endsWith("cn=EXCH01"));
		assertEquals("jane.roe@corp.example.com", exchange.getPrimaryEmail());
		assertEquals("jane.roe@corp.example.com", info.getEmail());
		assertEquals(Arrays.asList("smtp:jroe@corp.example.com", "X400:c=DE;a= ;p=Corp;o=Exchange;s=Roe;g=Jane;"),
				Arrays.asList(exchange.getProxyAddresses()));
	}

	@Test
	public void getUserInfoByGuidPrincipalNameAndField() throws Exception {
		ADSIConnection connection = connect();
		// the first lookup already searches the default naming context only
		assertNull(connection.getUserInfo("ooutside"));
		ADSIUserInfo mgone = connection.getUserInfo("mgone@corp.example.com");
		assertEquals("mgone", mgone.getSAMAccountName());
		assertFalse(mgone.getActive());
		// Feeding the GUID text from one lookup back into getUserInfo only finds the account if
		// encodeGuid restores the bytes that convertGuid read.
		assertEquals("mgone", connection.getUserInfo(mgone.getObjectGuid()).getSAMAccountName());
		assertEquals("jroe", connection.getUserInfo(JANE_GUID).getSAMAccountName());
		// The two-argument form searches the named attribute, here an address that differs from
		// the primary one.
		assertEquals("Jane Roe", connection.getUserInfo("jane.roe@old.example.com", "mail").getCommonName());
		assertNull(connection.getUserInfo("nobody"));
	}

	@Test
	public void guidTextKeepsTheStoredByteOrder() throws Exception {
		byte[] stored = {0x4D, 0x3C, 0x2B, 0x1A, 0x6F, 0x5E, (byte) 0x8B, 0x4A,
				(byte) 0x9C, 0x0D, 0x1E, 0x2F, 0x3A, 0x4B, 0x5C, 0x6D};
		// convertGuid reads bytes in GUID_BYTE_ORDER, so stored positions 3,2,1,0 (1A 2B 3C 4D)
		// form the first group, 5,4 give 5E6F, 7,6 give 4A8B, and the last eight stay in order.
		assertEquals(JANE_GUID, ADSITools.convertGuid(stored));
		// encodeGuid takes the text without braces and puts each hex pair back at its stored
		// position, which restores the original byte order with a backslash before each byte.
		assertEquals("\\4D\\3C\\2B\\1A\\6F\\5E\\8B\\4A\\9C\\0D\\1E\\2F\\3A\\4B\\5C\\6D",
				ADSITools.encodeGuid(JANE_GUID.substring(1, JANE_GUID.length() - 1)));
		// getCommonName walks from index size-1 down, and that index is the leftmost RDN in an
		// LdapName, so the first CN as written wins over CN=Users.
		assertEquals("Domain Users", ADSITools.getCommonName("CN=Domain Users,CN=Users,DC=corp,DC=example,DC=com"));
	}
}
