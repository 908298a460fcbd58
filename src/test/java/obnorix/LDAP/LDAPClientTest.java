package obnorix.LDAP;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's LDAP client binds, searches and modifies against UnboundID's in-memory directory; each request goes out as sendRequest does after its licence check. */
@RunWith(RobolectricTestRunner.class)
public class LDAPClientTest {
	static class Client extends TElLDAPSClient {
		Client(int port) {
			setAddress("127.0.0.1");
			setPort(port);
			open();
		}

		/** sendRequest after its licence check, then the reply as the operations read it. */
		TElLDAPResponse exchange(TElLDAPMessage request) {
			byte[][] buf = {new byte[0]};
			int[] size = {0};
			request.saveToBuffer(buf, 0, size);
			buf[0] = new byte[size[0]];
			request.saveToBuffer(buf, 0, size);
			sendData(buf[0], size[0]);
			FCurrentMessageID += 1;
			TElLDAPResponse response = new TElLDAPResponse();
			getResponse(new TElLDAPResponse[] {response});
			return response;
		}

		int bind(String dn, String password) {
			return ((TElLDAPResultMessage) exchange(new TElLDAPSimpleBindMessage(FCurrentMessageID, dn, password)).getMessage(0)).getResultCode();
		}

		int modify(String dn, TElLDAPPartialAttribute change) {
			return ((TElLDAPResultMessage) exchange(new TElLDAPModifyMessage(FCurrentMessageID, dn, new TElLDAPPartialAttribute[] {change})).getMessage(0)).getResultCode();
		}

		TElLDAPResponse search(String base, TSBLDAPScope scope, String filter, String... attrs) {
			return exchange(new TElLDAPSearchMessage(FCurrentMessageID, base, scope, filter, attrs, false));
		}
	}

	static InMemoryDirectoryServer directory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=example,dc=org", "objectClass: domain");
		server.add("dn: ou=people,dc=example,dc=org", "objectClass: organizationalUnit");
		server.add("dn: uid=alice,ou=people,dc=example,dc=org", "objectClass: person", "uid: alice", "cn: Alice Smith", "mail: alice@example.org", "userPassword: secret");
		server.add("dn: uid=bob,ou=people,dc=example,dc=org", "objectClass: person", "uid: bob", "cn: Bob Jones", "userPassword: hunter2");
		server.startListening();
		return server;
	}

	@Test
	public void bindsSearchesAndModifies() throws Exception {
		try (InMemoryDirectoryServer server = directory()) {
			Client c = new Client(server.getListenPort());
			assertEquals(0, c.bind("uid=alice,ou=people,dc=example,dc=org", "secret"));
			TElLDAPResponse found = c.search("dc=example,dc=org", TSBLDAPScope.scSubTree, "(&(objectClass=person)(mail=*))", "cn", "mail");
			assertEquals(2, found.getCount());
			TElLDAPSearchEntryMessage alice = (TElLDAPSearchEntryMessage) found.getMessage(0);
			assertEquals("uid=alice,ou=people,dc=example,dc=org", alice.getObjectName());
			assertEquals("Alice Smith", alice.getAttributeByType("cn").getValue(0).toString());
			assertNull("only the asked attributes come back", alice.getAttributeByType("uid"));
			assertTrue(((TElLDAPResultMessage) found.getMessage(1)).getSuccess());

			TElLDAPPartialAttribute phone = new TElLDAPPartialAttribute("telephoneNumber", TSBLDAPModifyOperation.moReplace);
			phone.add("+34 600 000 000");
			assertEquals(0, c.modify("uid=bob,ou=people,dc=example,dc=org", phone));
			assertArrayEquals(new String[] {"+34 600 000 000"}, server.getEntry("uid=bob,ou=people,dc=example,dc=org").getAttributeValues("telephoneNumber"));
			TElLDAPResponse bob = c.search("ou=people,dc=example,dc=org", TSBLDAPScope.scOneLevel, "(|(uid=bob)(uid=nobody))");
			assertEquals("+34 600 000 000", ((TElLDAPSearchEntryMessage) bob.getMessage(0)).getAttributeByType("telephoneNumber").getValue(0).toString());
		}
	}

	@Test
	public void searchesWithAFilterThatSwitchesOperatorsTwice() throws Exception {
		TElLDAPSSearchFilter filter = new TElLDAPSSearchFilter(TSBLDAPSLogicalOperator.loAnd, "uid", TSBLDAPSEquality.eqEqual, "alice");
		filter.addCondition(TSBLDAPSLogicalOperator.loOr, "uid", TSBLDAPSEquality.eqEqual, "bob");
		filter.addCondition(TSBLDAPSLogicalOperator.loAnd, "cn", TSBLDAPSEquality.eqEqual, "Bob Jones");
		try (InMemoryDirectoryServer server = directory()) {
			TElLDAPResponse found = new Client(server.getListenPort()).search("ou=people,dc=example,dc=org", TSBLDAPScope.scOneLevel, filter.toString());
			assertEquals("one entry and the result", 2, found.getCount());
			assertEquals("uid=bob,ou=people,dc=example,dc=org", ((TElLDAPSearchEntryMessage) found.getMessage(0)).getObjectName());
		}
	}

	@Test
	public void reportsAWrongPasswordAndAMissingBase() throws Exception {
		try (InMemoryDirectoryServer server = directory()) {
			Client c = new Client(server.getListenPort());
			assertEquals(49, c.bind("uid=alice,ou=people,dc=example,dc=org", "wrong"));
			TElLDAPResponse none = c.search("dc=nowhere", TSBLDAPScope.scBase, "(objectClass=*)");
			assertEquals(1, none.getCount());
			assertEquals(32, ((TElLDAPResultMessage) none.getMessage(0)).getResultCode());
		}
	}
}
