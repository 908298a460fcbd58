/*
 * Stand-in for a mail host (outside server), used by the tests of the library's SMTP and POP3
 * clients: SMTP on one loopback port takes messages (EHLO/HELO, MAIL, RCPT, DATA, RSET, NOOP,
 * QUIT) into the mailboxes of known users; POP3 on another serves them (CAPA, USER/PASS, STAT,
 * LIST, UIDL, RETR, DELE, RSET, NOOP, QUIT). Mailboxes live in memory.
 */
package stub.mail;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MailServer implements Closeable {
	/** One stored message: its text (CRLF lines, dots unstuffed) and a unique id. */
	public static final class Mail {
		public final String id, text;

		Mail(String id, String text) {
			this.id = id;
			this.text = text;
		}
	}

	private final Map<String, String> passwords;
	private final Map<String, List<Mail>> boxes = new ConcurrentHashMap<>();
	private final ServerSocket smtp, pop3;
	private int delivered;

	/** accounts: mailbox address to POP3 password. */
	public MailServer(Map<String, String> accounts) throws IOException {
		passwords = accounts;
		for (String user : accounts.keySet())
			boxes.put(user.toLowerCase(), new ArrayList<>());
		InetAddress loopback = InetAddress.getLoopbackAddress();
		smtp = new ServerSocket(0, 10, loopback);
		pop3 = new ServerSocket(0, 10, loopback);
		accept(smtp, true);
		accept(pop3, false);
	}

	public int smtpPort() {
		return smtp.getLocalPort();
	}

	public int pop3Port() {
		return pop3.getLocalPort();
	}

	public List<Mail> mailbox(String user) {
		return boxes.get(user.toLowerCase());
	}

	@Override
	public void close() throws IOException {
		smtp.close();
		pop3.close();
	}

	private void accept(ServerSocket server, boolean isSmtp) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					OutputStream out = s.getOutputStream();
					if (isSmtp)
						smtpSession(in, out);
					else
						pop3Session(in, out);
				} catch (IOException e) {
					// the client went away; wait for the next one
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	private static String address(String arg) {
		int a = arg.indexOf('<'), b = arg.indexOf('>');
		return (a >= 0 && b > a ? arg.substring(a + 1, b) : arg.substring(arg.indexOf(':') + 1)).trim().toLowerCase();
	}

	private void smtpSession(BufferedReader in, OutputStream out) throws IOException {
		reply(out, "220 localhost ESMTP ready");
		boolean greeted = false;
		String from = null;
		List<String> rcpts = new ArrayList<>();
		for (String line; (line = in.readLine()) != null;) {
			String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
			if (cmd.equals("EHLO")) {
				greeted = true;
				reply(out, "250-localhost\r\n250 8BITMIME");
			} else if (cmd.equals("HELO")) {
				greeted = true;
				reply(out, "250 localhost");
			} else if (cmd.equals("MAIL")) {
				if (!greeted)
					reply(out, "503 Send EHLO first");
				else {
					from = address(line);
					rcpts.clear();
					reply(out, "250 OK");
				}
			} else if (cmd.equals("RCPT")) {
				String to = address(line);
				if (from == null)
					reply(out, "503 Need MAIL first");
				else if (!boxes.containsKey(to))
					reply(out, "550 No such user " + to);
				else {
					rcpts.add(to);
					reply(out, "250 OK");
				}
			} else if (cmd.equals("DATA")) {
				if (rcpts.isEmpty()) {
					reply(out, "503 Need RCPT first");
					continue;
				}
				reply(out, "354 End data with <CR><LF>.<CR><LF>");
				StringBuilder text = new StringBuilder();
				for (String l; (l = in.readLine()) != null && !l.equals(".");)
					text.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
				synchronized (this) {
					for (String to : rcpts)
						boxes.get(to).add(new Mail("m" + (++delivered), text.toString()));
				}
				from = null;
				rcpts.clear();
				reply(out, "250 OK queued");
			} else if (cmd.equals("RSET")) {
				from = null;
				rcpts.clear();
				reply(out, "250 OK");
			} else if (cmd.equals("NOOP"))
				reply(out, "250 OK");
			else if (cmd.equals("QUIT")) {
				reply(out, "221 Bye");
				return;
			} else
				reply(out, "502 Command not implemented");
		}
	}

	private void pop3Session(BufferedReader in, OutputStream out) throws IOException {
		reply(out, "+OK POP3 ready");
		String user = null;
		List<Mail> box = null;
		List<Mail> deleted = new ArrayList<>();
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split(" ", 2);
			String cmd = w[0].toUpperCase(), arg = w.length > 1 ? w[1].trim() : "";
			if (cmd.equals("QUIT")) {
				if (box != null)
					synchronized (this) {
						box.removeAll(deleted);
					}
				reply(out, "+OK Bye");
				return;
			} else if (cmd.equals("CAPA"))
				reply(out, "+OK\r\nUSER\r\nUIDL\r\n.");
			else if (cmd.equals("NOOP"))
				reply(out, "+OK");
			else if (box == null) {
				if (cmd.equals("USER")) {
					user = arg.toLowerCase();
					reply(out, "+OK");
				} else if (cmd.equals("PASS") && user != null && arg.equals(passwords.get(user))) {
					box = boxes.get(user);
					reply(out, "+OK Logged in");
				} else
					reply(out, cmd.equals("PASS") ? "-ERR Invalid login" : "-ERR Not logged in");
			} else if (cmd.equals("STAT")) {
				int count = 0, size = 0;
				for (Mail m : box)
					if (!deleted.contains(m)) {
						count++;
						size += m.text.length();
					}
				reply(out, "+OK " + count + " " + size);
			} else if (cmd.equals("LIST") || cmd.equals("UIDL")) {
				boolean list = cmd.equals("LIST");
				if (!arg.isEmpty()) {
					Mail m = message(box, deleted, arg);
					reply(out, m == null ? "-ERR No such message" : "+OK " + arg + " " + (list ? m.text.length() : m.id));
					continue;
				}
				StringBuilder r = new StringBuilder("+OK");
				for (int i = 0; i < box.size(); i++)
					if (!deleted.contains(box.get(i)))
						r.append("\r\n").append(i + 1).append(' ').append(list ? String.valueOf(box.get(i).text.length()) : box.get(i).id);
				reply(out, r.append("\r\n.").toString());
			} else if (cmd.equals("RETR")) {
				Mail m = message(box, deleted, arg);
				if (m == null) {
					reply(out, "-ERR No such message");
					continue;
				}
				StringBuilder r = new StringBuilder("+OK " + m.text.length() + " octets\r\n");
				for (String l : m.text.split("\r\n"))
					r.append(l.startsWith(".") ? "." : "").append(l).append("\r\n");
				reply(out, r.append(".").toString());
			} else if (cmd.equals("DELE")) {
				Mail m = message(box, deleted, arg);
				if (m != null)
					deleted.add(m);
				reply(out, m == null ? "-ERR No such message" : "+OK Deleted");
			} else if (cmd.equals("RSET")) {
				deleted.clear();
				reply(out, "+OK");
			} else
				reply(out, "-ERR Unknown command");
		}
	}

	private static Mail message(List<Mail> box, List<Mail> deleted, String number) {
		try {
			Mail m = box.get(Integer.parseInt(number) - 1);
			return deleted.contains(m) ? null : m;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
