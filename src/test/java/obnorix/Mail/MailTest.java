package obnorix.Mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.MIME.MIMEMessageTest;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message sent with the library's SMTP client to GreenMail and fetched with its POP3 client, both opened from the step after their licence checks. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
	/** The connection the gated open() makes with super.open(): the plain socket/TLS client's own open. */
	static void connect(TElCustomSimpleSSLClient client, Class<?> gated) throws Throwable {
		MethodHandles.privateLookupIn(gated, MethodHandles.lookup())
				.findSpecial(TElCustomSimpleSSLClient.class, "open", MethodType.methodType(void.class), gated).invoke(client);
	}

	/** The SMTP client, opened as TElSMTPClient.open runs after its licence check. */
	static class Smtp extends TElSMTPClient {
		Smtp(int port) throws Throwable {
			setAddress("127.0.0.1");
			setPort(port);
			FLastGotString = "";
			FState = TSBSMTPState.ssPlain;
			FInBuffer = new byte[0];
			FClient.setEnabled(false);
			connect(this, TElSMTPClient.class);
			FSendBuffer = new byte[FSendBufferSize];
			assertEquals(220, getReply());
			sendEHLO();
		}
	}

	/** What TElPOP3Client.open runs after its licence check. */
	static TElPOP3Client pop3(int port, String user, String password) throws Throwable {
		TElPOP3Client c = new TElPOP3Client();
		c.setAddress("127.0.0.1");
		c.setPort(port);
		c.setUsername(user);
		c.setPassword(password);
		connect(c, TElPOP3Client.class);
		assertTrue(c.receiveLine().startsWith("+OK"));
		c.internalGetCapabilities(false);
		return c;
	}

	/** SMTP and POP3 on free loopback ports, with bob's mailbox. */
	static GreenMail mailHost() {
		GreenMail server = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		server.setUser("bob@example.org", "secret");
		server.start();
		return server;
	}

	@Test
	public void sendsWithSmtpAndFetchesWithPop3() throws Throwable {
		GreenMail server = mailHost();
		try {
			TElSimpleMIMEMessage simple = new TElSimpleMIMEMessage();
			simple.setFrom("alice@example.org");
			simple.getTo_().add("bob@example.org");
			simple.setSubject("Minutes");
			simple.getBodyPlain().add("Line one");
			simple.getBodyPlain().add(".a line starting with a dot");
			simple.prepareForSaving();
			byte[] wire = MIMEMessageTest.assemble(simple.getMessage());
			TElSMTPClient smtp = new Smtp(server.getSmtp().getPort());
			TElStringList rcpts = new TElStringList();
			rcpts.add("bob@example.org");
			TElMemoryStream data = new TElMemoryStream();
			data.write(wire, 0, wire.length);
			data.setPosition(0);
			smtp.send("alice@example.org", rcpts, data);
			smtp.close(false);
			assertEquals(1, server.getReceivedMessages().length);

			TElPOP3Client pop3 = pop3(server.getPop3().getPort(), "bob@example.org", "secret");
			pop3.login();
			assertEquals(1, pop3.getMessageCount());
			TElMemoryStream fetched = new TElMemoryStream();
			pop3.receiveMessage(1, fetched);
			byte[] got = new byte[(int) fetched.getSize()];
			System.arraycopy(fetched.getBuffer(), 0, got, 0, got.length);
			TElMessage m = MIMEMessageTest.parse(got);
			assertEquals("Minutes", m.getSubject());
			assertTrue(new String(got, StandardCharsets.ISO_8859_1).contains("\r\n.a line starting with a dot"));
			// the byte-array form unstuffs the dot once and fills a buffer of exactly that size
			byte[] buf = new byte[got.length];
			assertEquals(got.length, pop3.receiveMessage(1, buf, 0, buf.length));
			assertArrayEquals(got, buf);
			pop3.deleteMessage(1);
			pop3.close(false);
			assertEquals(0, server.getReceivedMessages().length);
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusesAMessageWithoutRecipientsAndAWrongPassword() throws Throwable {
		GreenMail server = mailHost();
		try {
			TElSMTPClient smtp = new Smtp(server.getSmtp().getPort());
			TElStringList rcpts = new TElStringList();
			TElMemoryStream data = new TElMemoryStream();
			data.write(new byte[] {'x', 13, 10}, 0, 3);
			data.setPosition(0);
			try {
				smtp.send("alice@example.org", rcpts, data);
				fail("DATA without a recipient is refused");
			} catch (obnorix.SSL.Client.EElSSLCmdClientError expected) {
				assertTrue(expected.getMessage().contains("503"));
			}
			TElPOP3Client pop3 = pop3(server.getPop3().getPort(), "bob@example.org", "wrong");
			try {
				pop3.login();
				fail("a wrong password is refused");
			} catch (EElPOP3Error expected) {
			}
		} finally {
			server.stop();
		}
	}
}
