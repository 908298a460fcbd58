/*
 * Stand-in for an LDAP directory (outside server), used by the tests of the library's LDAP
 * client: LDAPv3 messages in BER over a loopback socket. Simple bind checks the entry's
 * userPassword; search walks base, one-level or subtree scope with and/or/not, equality and
 * presence filters; modify (add, delete, replace) and delete need a bound client; unbind ends the
 * session. The directory lives in memory.
 */
package stub.ldap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LdapServer implements Closeable {
	/** Result codes of RFC 4511. */
	static final int SUCCESS = 0, NO_SUCH_OBJECT = 32, INVALID_CREDENTIALS = 49, INSUFFICIENT_ACCESS = 50, UNWILLING = 53;

	private final Map<String, Map<String, List<String>>> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final ServerSocket server;

	public LdapServer() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					session(new DataInputStream(s.getInputStream()), s.getOutputStream());
				} catch (IOException e) {
					// the client went away; wait for the next one
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Adds or replaces an entry; attributes are given as name, value pairs. */
	public synchronized void put(String dn, String... pairs) {
		Map<String, List<String>> attrs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < pairs.length; i += 2)
			attrs.computeIfAbsent(pairs[i], k -> new ArrayList<>()).add(pairs[i + 1]);
		entries.put(dn, attrs);
	}

	public synchronized List<String> values(String dn, String attr) {
		Map<String, List<String>> e = entries.get(dn);
		return e == null ? null : e.get(attr);
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	/** One BER element: its tag and the bytes of its value. */
	static final class Ber {
		final int tag;
		final byte[] value;

		Ber(int tag, byte[] value) {
			this.tag = tag;
			this.value = value;
		}

		String text() {
			return new String(value, StandardCharsets.UTF_8);
		}

		int number() {
			int n = value.length > 0 && value[0] < 0 ? -1 : 0;
			for (byte b : value)
				n = (n << 8) | (b & 0xff);
			return n;
		}

		List<Ber> children() {
			List<Ber> list = new ArrayList<>();
			for (int[] pos = {0}; pos[0] < value.length;)
				list.add(read(value, pos));
			return list;
		}

		static Ber read(byte[] buf, int[] pos) {
			int tag = buf[pos[0]++] & 0xff, len = buf[pos[0]++] & 0xff;
			if (len > 0x80) {
				int n = len & 0x7f;
				len = 0;
				for (int i = 0; i < n; i++)
					len = (len << 8) | (buf[pos[0]++] & 0xff);
			}
			byte[] v = new byte[len];
			System.arraycopy(buf, pos[0], v, 0, len);
			pos[0] += len;
			return new Ber(tag, v);
		}
	}

	static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts)
			body.write(p, 0, p.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = body.size();
		if (len < 0x80)
			out.write(len);
		else {
			int n = len < 0x100 ? 1 : len < 0x10000 ? 2 : 3;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(len >> (8 * i));
		}
		out.write(body.toByteArray(), 0, body.size());
		return out.toByteArray();
	}

	static byte[] str(int tag, String s) {
		return tlv(tag, s.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] num(int tag, int n) {
		return tlv(tag, n < 0x80 ? new byte[] {(byte) n} : new byte[] {(byte) (n >> 8), (byte) n});
	}

	static byte[] result(int id, int op, int code, String message) {
		return tlv(0x30, num(0x02, id), tlv(op, num(0x0a, code), str(0x04, ""), str(0x04, message)));
	}

	private void session(DataInputStream in, OutputStream out) throws IOException {
		String bound = null;
		while (true) {
			Ber message = readMessage(in);
			List<Ber> parts = message.children();
			int id = parts.get(0).number();
			Ber op = parts.get(1);
			List<Ber> args = op.tag == 0x42 || op.tag == 0x4a ? List.of() : op.children();
			byte[] reply;
			synchronized (this) {
				switch (op.tag) {
				case 0x60: { // bind
					String dn = args.get(1).text(), password = args.get(2).text();
					List<String> stored = dn.isEmpty() ? null : values(dn, "userPassword");
					boolean ok = dn.isEmpty() && password.isEmpty() || stored != null && stored.contains(password);
					bound = ok && !dn.isEmpty() ? dn : null;
					reply = result(id, 0x61, ok ? SUCCESS : INVALID_CREDENTIALS, ok ? "" : "invalid credentials");
					break;
				}
				case 0x42: // unbind
					return;
				case 0x63:
					reply = search(id, args);
					break;
				case 0x66:
					reply = result(id, 0x67, bound == null ? INSUFFICIENT_ACCESS : modify(args.get(0).text(), args.get(1).children()), "");
					break;
				case 0x4a: {
					String dn = op.text();
					int code = bound == null ? INSUFFICIENT_ACCESS : entries.remove(dn) == null ? NO_SUCH_OBJECT : SUCCESS;
					reply = result(id, 0x6b, code, "");
					break;
				}
				default:
					reply = result(id, op.tag + 1, UNWILLING, "operation not supported");
				}
			}
			out.write(reply);
			out.flush();
		}
	}

	private static Ber readMessage(DataInputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		buf.write(in.readUnsignedByte());
		int len = in.readUnsignedByte();
		buf.write(len);
		if (len > 0x80) {
			int n = len & 0x7f;
			len = 0;
			for (int i = 0; i < n; i++) {
				int b = in.readUnsignedByte();
				buf.write(b);
				len = (len << 8) | b;
			}
		}
		byte[] body = new byte[len];
		in.readFully(body);
		buf.write(body, 0, len);
		return Ber.read(buf.toByteArray(), new int[] {0});
	}

	private byte[] search(int id, List<Ber> args) {
		String base = args.get(0).text();
		int scope = args.get(1).number();
		Ber filter = args.get(6);
		List<String> wanted = new ArrayList<>();
		for (Ber a : args.get(7).children())
			wanted.add(a.text());
		if (!entries.containsKey(base))
			return result(id, 0x65, NO_SUCH_OBJECT, "no such base " + base);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Map<String, List<String>>> e : entries.entrySet()) {
			String dn = e.getKey();
			boolean inScope = dn.equalsIgnoreCase(base) ? scope == 0 || scope == 2
					: dn.toLowerCase().endsWith("," + base.toLowerCase()) && (scope == 2 || scope == 1 && dn.indexOf(',') == dn.length() - base.length() - 1);
			if (!inScope || !matches(filter, e.getValue()))
				continue;
			ByteArrayOutputStream attrs = new ByteArrayOutputStream();
			for (Map.Entry<String, List<String>> a : e.getValue().entrySet()) {
				if (!wanted.isEmpty() && wanted.stream().noneMatch(a.getKey()::equalsIgnoreCase))
					continue;
				ByteArrayOutputStream vals = new ByteArrayOutputStream();
				for (String v : a.getValue())
					vals.writeBytes(str(0x04, v));
				attrs.writeBytes(tlv(0x30, str(0x04, a.getKey()), tlv(0x31, vals.toByteArray())));
			}
			out.writeBytes(tlv(0x30, num(0x02, id), tlv(0x64, str(0x04, dn), tlv(0x30, attrs.toByteArray()))));
		}
		out.writeBytes(result(id, 0x65, SUCCESS, ""));
		return out.toByteArray();
	}

	private static boolean matches(Ber filter, Map<String, List<String>> attrs) {
		switch (filter.tag) {
		case 0xa0: // and
			return filter.children().stream().allMatch(f -> matches(f, attrs));
		case 0xa1: // or
			return filter.children().stream().anyMatch(f -> matches(f, attrs));
		case 0xa2: // not
			return !matches(filter.children().get(0), attrs);
		case 0xa3: { // equality
			List<String> values = attrs.get(filter.children().get(0).text());
			String wanted = filter.children().get(1).text();
			return values != null && values.stream().anyMatch(wanted::equalsIgnoreCase);
		}
		case 0x87: // present
			return attrs.containsKey(filter.text());
		default:
			return false;
		}
	}

	private int modify(String dn, List<Ber> changes) {
		Map<String, List<String>> attrs = entries.get(dn);
		if (attrs == null)
			return NO_SUCH_OBJECT;
		for (Ber change : changes) {
			List<Ber> c = change.children();
			int operation = c.get(0).number();
			List<Ber> mod = c.get(1).children();
			String type = mod.get(0).text();
			List<String> values = new ArrayList<>();
			for (Ber v : mod.get(1).children())
				values.add(v.text());
			if (operation == 2 || operation == 1 && values.isEmpty())
				attrs.remove(type);
			if (operation == 0 || operation == 2 && !values.isEmpty())
				attrs.computeIfAbsent(type, k -> new ArrayList<>()).addAll(values);
			if (operation == 1 && attrs.containsKey(type)) {
				attrs.get(type).removeAll(values);
				if (attrs.get(type).isEmpty())
					attrs.remove(type);
			}
		}
		return SUCCESS;
	}
}
