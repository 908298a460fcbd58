/*
 * Stand-in for the app's backend, which can't be had: the PDF work its document endpoints do.
 * Writes plain text PDFs (conversion, reports) and reads a PDF's signature dictionaries for the
 * validation report: /Type /Sig and /DocTimeStamp, their /ByteRange and what it covers, whether
 * the digest of the signed bytes is in the signature, the signer's certificate, and whether the
 * standard security handler opens the file with the given password (or with none).
 */
package com.symedor.signply.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class PdfFiles {

    private static final int LINES_PER_PAGE = 60;
    private static final int LINE_WIDTH = 95;
    /** The password padding of the standard security handler (ISO 32000-1, 7.6.3.3). */
    private static final byte[] PAD = hex("28BF4E5E4E758A4164004E56FFFA01082E2E00B6D0683E802F0CA9FE6453697A");

    private PdfFiles() {}

    record Signature(int object, String type, String subFilter, String signer, String signedAt, String reason,
                     String location, long[] byteRange, boolean wholeDocument, String digest) {}

    record Report(boolean opened, List<Signature> signatures, List<String> lines) {
        String html() {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(lines.get(0))).append("</title></head><body><h1>").append(escape(lines.get(0))).append("</h1>");
            for (String line : lines.subList(1, lines.size())) {
                html.append(line.startsWith("  ") ? "<p style=\"margin-left:2em\">" : "<p><b>")
                        .append(escape(line.trim())).append(line.startsWith("  ") ? "</p>" : "</b></p>");
            }
            return html.append("</body></html>").toString();
        }
    }

    static boolean isPdf(byte[] data) {
        return BackendServer.indexOf(Arrays.copyOf(data, Math.min(data.length, 1024)), "%PDF-".getBytes(StandardCharsets.ISO_8859_1), 0) >= 0;
    }

    // Writing

    /** A PDF of the upload's text: plain text, or the text of an office file; else what it is. */
    static byte[] convert(String name, String contentType, byte[] data) {
        List<String> lines = new ArrayList<>(List.of(name, ""));
        String text = extractText(data, contentType);
        if (text != null) {
            lines.addAll(List.of(text.split("\r?\n", -1)));
        } else {
            lines.add((contentType == null ? "application/octet-stream" : contentType) + ", " + data.length + " bytes");
        }
        return textPdf(lines);
    }

    private static String extractText(byte[] data, String contentType) {
        if (data.length > 3 && data[0] == 'P' && data[1] == 'K') {
            StringBuilder text = new StringBuilder();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (n.equals("word/document.xml") || n.equals("content.xml") || n.matches("ppt/slides/slide\\d+\\.xml")
                            || n.equals("xl/sharedStrings.xml")) {
                        text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8)
                                .replaceAll("</(w:p|text:p|text:h|a:p|si)>", "\n").replaceAll("<[^>]*>", "")
                                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
                    }
                }
            } catch (IOException e) {
                return null;
            }
            return text.length() == 0 ? null : text.toString();
        }
        String text = new String(data, StandardCharsets.UTF_8);
        boolean textual = (contentType != null && (contentType.startsWith("text/") || contentType.contains("xml")))
                || text.chars().allMatch(c -> c >= 32 || c == '\n' || c == '\r' || c == '\t');
        return textual ? text : null;
    }

    /** A plain A4 PDF of the lines in Helvetica, long lines wrapped, as many pages as they fill. */
    public static byte[] textPdf(List<String> lines) {
        List<String> wrapped = new ArrayList<>();
        for (String line : lines) {
            String rest = line.replace("\t", "    ");
            while (rest.length() > LINE_WIDTH) {
                wrapped.add(rest.substring(0, LINE_WIDTH));
                rest = rest.substring(LINE_WIDTH);
            }
            wrapped.add(rest);
        }
        int pages = Math.max(1, (wrapped.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        // Objects: 1 catalog, 2 pages, 3 font, then a page and its content stream per page.
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 12 TL 40 800 Td\n");
            for (String line : wrapped.subList(p * LINES_PER_PAGE, Math.min(wrapped.size(), (p + 1) * LINES_PER_PAGE))) {
                content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            content.append("ET");
            String stream = content.toString();
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        // Characters outside Latin-1 become '?', as WinAnsi cannot show them.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small PNG of one colour taken from the seed. */
    static byte[] png(int seed) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((seed & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // Reading

    /** Reads the signatures; opened is false when the file is encrypted and the password fails. */
    static Report validate(String name, byte[] data, String password) {
        String s = new String(data, StandardCharsets.ISO_8859_1);
        List<String> lines = new ArrayList<>();
        lines.add("Signature validation report");
        lines.add("Document: " + (name == null ? "document.pdf" : name) + " (" + data.length + " bytes)");
        Matcher enc = Pattern.compile("/Encrypt\\s*(?:(\\d+)\\s+(\\d+)\\s+R|<<)").matcher(s);
        boolean encrypted = enc.find();
        if (encrypted) {
            String dict = enc.group(1) == null ? s.substring(enc.start()) : objectBody(s, enc.group(1), enc.group(2));
            if (dict == null || !"Standard".equals(name(dict, "Filter"))) {
                throw new BackendServer.Fail(415, "unsupported security handler");
            }
            Matcher id = Pattern.compile("/ID\\s*\\[").matcher(s);
            byte[] id0 = id.find() ? stringAt(s, id.end()) : new byte[0];
            if (opens(dict, id0, new byte[0])) {
                lines.add("Opened without a password (encrypted, standard security handler revision " + number(dict, "R") + ")");
            } else if (!password.isEmpty() && opens(dict, id0, password.getBytes(number(dict, "R") >= 5 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1))) {
                lines.add("Opened with the password given (encrypted, standard security handler revision " + number(dict, "R") + ")");
            } else {
                return new Report(false, List.of(), lines);
            }
        } else {
            lines.add("Opened without a password (not encrypted)");
        }
        List<Signature> signatures = signatures(s, data, encrypted);
        lines.add("Signatures found: " + signatures.size());
        int k = 1;
        for (Signature sig : signatures) {
            lines.add("Signature " + k++ + " (object " + sig.object() + "): " + sig.type() + ", " + sig.subFilter());
            if (sig.signer() != null) lines.add("  Signer: " + sig.signer());
            if (sig.signedAt() != null) lines.add("  Signed at: " + sig.signedAt());
            if (sig.reason() != null) lines.add("  Reason: " + sig.reason());
            if (sig.location() != null) lines.add("  Location: " + sig.location());
            long[] br = sig.byteRange();
            lines.add("  ByteRange: [" + br[0] + " " + br[1] + " " + br[2] + " " + br[3] + "]");
            lines.add(sig.wholeDocument() ? "  Covers the whole document"
                    : "  Covers the first " + (br[2] + br[3]) + " of " + data.length + " bytes: the document changed after this signature");
            lines.add(sig.digest() == null ? "  Digest of the signed bytes: not found in the signature, the signed bytes were changed"
                    : "  Digest of the signed bytes: matches the signature (" + sig.digest() + ")");
        }
        return new Report(true, signatures, lines);
    }

    private static List<Signature> signatures(String s, byte[] data, boolean encrypted) {
        Map<Integer, Signature> found = new LinkedHashMap<>();
        Matcher obj = Pattern.compile("(?<![0-9])(\\d+)\\s+(\\d+)\\s+obj\\b").matcher(s);
        while (obj.find()) {
            int end = s.indexOf("endobj", obj.end());
            String body = s.substring(obj.end(), end < 0 ? s.length() : end);
            int stream = body.indexOf("stream");
            if (stream >= 0) body = body.substring(0, stream);
            Matcher type = Pattern.compile("/Type\\s*/(Sig|DocTimeStamp)\\b").matcher(body);
            Matcher br = Pattern.compile("/ByteRange\\s*\\[\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s*]").matcher(body);
            Matcher contents = Pattern.compile("/Contents\\s*<([0-9A-Fa-f\\s]*)>").matcher(body);
            if (!type.find() || !br.find()) continue;
            long[] range = {Long.parseLong(br.group(1)), Long.parseLong(br.group(2)), Long.parseLong(br.group(3)), Long.parseLong(br.group(4))};
            byte[] cms = contents.find() ? hex(contents.group(1)) : new byte[0];
            boolean inFile = range[0] == 0 && range[1] <= range[2] && range[2] + range[3] <= data.length;
            boolean whole = inFile && range[2] + range[3] == data.length && data[(int) range[1]] == '<' && data[(int) range[2] - 1] == '>';
            String digest = inFile ? digestFound(data, range, cms) : null;
            // Strings of an encrypted file are encrypted, so they are left out.
            found.put(Integer.parseInt(obj.group(1)), new Signature(Integer.parseInt(obj.group(1)),
                    type.group(1).equals("Sig") ? "signature" : "document timestamp", name(body, "SubFilter"),
                    signer(cms), encrypted ? null : text(body, "M"), encrypted ? null : text(body, "Reason"),
                    encrypted ? null : text(body, "Location"), range, whole, digest));
        }
        return new ArrayList<>(found.values());
    }

    /** The digest algorithm whose digest of the signed bytes stands in the signature, or null. */
    private static String digestFound(byte[] data, long[] range, byte[] cms) {
        for (String algorithm : List.of("SHA-256", "SHA-1", "SHA-384", "SHA-512")) {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(data, (int) range[0], (int) range[1]);
                md.update(data, (int) range[2], (int) range[3]);
                if (BackendServer.indexOf(cms, md.digest(), 0) >= 0) return algorithm;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** The subject of the end-entity (else the first) certificate that the CMS signature carries, or null. */
    private static String signer(byte[] cms) {
        // The /Contents gap is padded with zeros after the DER structure; cut them off.
        if (cms.length > 4 && cms[0] == 0x30 && (cms[1] & 0xff) > 0x80 && (cms[1] & 0xff) <= 0x84) {
            int n = cms[1] & 0x7f, length = 0;
            for (int i = 0; i < n; i++) length = (length << 8) | (cms[2 + i] & 0xff);
            cms = Arrays.copyOf(cms, Math.min(cms.length, 2 + n + length));
        }
        try {
            String first = null;
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(cms))) {
                if (!(c instanceof X509Certificate x)) continue;
                if (x.getBasicConstraints() < 0) return x.getSubjectX500Principal().getName();
                if (first == null) first = x.getSubjectX500Principal().getName();
            }
            return first;
        } catch (GeneralSecurityException | RuntimeException e) {
            // no readable certificates
        }
        return null;
    }

    // Standard security handler (ISO 32000-1 7.6.3, ISO 32000-2 7.6.4)

    private static boolean opens(String dict, byte[] id0, byte[] password) {
        int r = number(dict, "R");
        byte[] o = bytes(dict, "O");
        byte[] u = bytes(dict, "U");
        try {
            if (r >= 5) {
                byte[] pw = Arrays.copyOf(password, Math.min(password.length, 127));
                return Arrays.equals(hash(r, pw, Arrays.copyOfRange(u, 32, 40), new byte[0]), Arrays.copyOf(u, 32))
                        || Arrays.equals(hash(r, pw, Arrays.copyOfRange(o, 32, 40), Arrays.copyOf(u, 48)), Arrays.copyOf(o, 32));
            }
            int n = r == 2 ? 5 : Math.max(5, (dict.contains("/Length") ? number(dict, "Length") : 40) / 8);
            return userPasswordOpens(dict, id0, pad(password), r, n, o, u)
                    || userPasswordOpens(dict, id0, ownerToUser(password, r, n, o), r, n, o, u);
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    private static boolean userPasswordOpens(String dict, byte[] id0, byte[] padded, int r, int n, byte[] o, byte[] u)
            throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(padded);
        md5.update(o);
        int p = number(dict, "P");
        md5.update(new byte[]{(byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24)});
        md5.update(id0);
        if (r >= 4 && dict.matches("(?s).*/EncryptMetadata\\s*false.*")) md5.update(new byte[]{-1, -1, -1, -1});
        byte[] key = Arrays.copyOf(md5.digest(), n);
        if (r >= 3) for (int i = 0; i < 50; i++) key = Arrays.copyOf(md5.digest(key), n);
        if (r == 2) return Arrays.equals(rc4(key, PAD), Arrays.copyOf(u, 32));
        md5.update(PAD);
        byte[] x = rc4(key, md5.digest(id0));
        for (int i = 1; i <= 19; i++) x = rc4(xor(key, i), x);
        return Arrays.equals(x, Arrays.copyOf(u, 16));
    }

    /** The padded user password that an owner password unlocks (Algorithm 7). */
    private static byte[] ownerToUser(byte[] password, int r, int n, byte[] o) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = Arrays.copyOf(md5.digest(pad(password)), n);
        if (r >= 3) for (int i = 0; i < 50; i++) key = Arrays.copyOf(md5.digest(key), n);
        if (r == 2) return rc4(key, o);
        byte[] x = Arrays.copyOf(o, 32);
        for (int i = 19; i >= 0; i--) x = rc4(xor(key, i), x);
        return x;
    }

    /** The password hash of revision 5 (SHA-256) and 6 (Algorithm 2.B). */
    private static byte[] hash(int r, byte[] password, byte[] salt, byte[] userKey) throws GeneralSecurityException {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(concat(password, salt, userKey));
        if (r == 5) return k;
        for (int round = 0; ; round++) {
            byte[] once = concat(password, k, userKey);
            byte[] k1 = new byte[once.length * 64];
            for (int i = 0; i < 64; i++) System.arraycopy(once, 0, k1, i * once.length, once.length);
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(k, 16, 16));
            byte[] e = aes.doFinal(k1);
            int mod = 0;
            for (int i = 0; i < 16; i++) mod += e[i] & 0xff;
            k = MessageDigest.getInstance(new String[]{"SHA-256", "SHA-384", "SHA-512"}[mod % 3]).digest(e);
            if (round >= 63 && (e[e.length - 1] & 0xff) <= round + 1 - 32) return Arrays.copyOf(k, 32);
        }
    }

    private static byte[] rc4(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return rc4.doFinal(data);
    }

    private static byte[] pad(byte[] password) {
        byte[] padded = Arrays.copyOf(password, 32);
        if (password.length < 32) System.arraycopy(PAD, 0, padded, password.length, 32 - password.length);
        return padded;
    }

    private static byte[] xor(byte[] key, int value) {
        byte[] out = key.clone();
        for (int i = 0; i < out.length; i++) out[i] ^= (byte) value;
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    // Small readers of PDF syntax over Latin-1 text (one char per byte)

    private static String objectBody(String s, String number, String generation) {
        Matcher m = Pattern.compile("(?<![0-9])" + number + "\\s+" + generation + "\\s+obj\\b").matcher(s);
        int start = -1;
        while (m.find()) start = m.end();
        if (start < 0) return null;
        int end = s.indexOf("endobj", start);
        return s.substring(start, end < 0 ? s.length() : end);
    }

    private static int keyEnd(String dict, String key) {
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z0-9])\\s*").matcher(dict);
        return m.find() ? m.end() : -1;
    }

    private static int number(String dict, String key) {
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z0-9])\\s*(-?\\d+)").matcher(dict);
        return m.find() ? (int) Long.parseLong(m.group(1)) : 0;
    }

    private static String name(String dict, String key) {
        Matcher m = Pattern.compile("/" + key + "(?![A-Za-z0-9])\\s*/([^\\s/<>\\[\\]()]+)").matcher(dict);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] bytes(String dict, String key) {
        int at = keyEnd(dict, key);
        return at < 0 ? new byte[0] : stringAt(dict, at);
    }

    /** A string value as text (UTF-16 with its byte order mark, else Latin-1), or null. */
    private static String text(String dict, String key) {
        int at = keyEnd(dict, key);
        if (at < 0 || (dict.charAt(at) != '(' && dict.charAt(at) != '<')) return null;
        byte[] b = stringAt(dict, at);
        return b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff
                ? new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE) : new String(b, StandardCharsets.ISO_8859_1);
    }

    /** The bytes of the literal or hex string that starts at pos. */
    private static byte[] stringAt(String s, int pos) {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        if (pos >= s.length()) return new byte[0];
        if (s.charAt(pos) == '<') return hex(s.substring(pos + 1, s.indexOf('>', pos)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int depth = 0;
        for (int i = pos + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                int octal = 0, digits = 0;
                while (digits < 3 && i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7') {
                    octal = octal * 8 + s.charAt(i++) - '0';
                    digits++;
                }
                if (digits > 0) {
                    out.write(octal);
                    i--;
                } else if (e != '\r' && e != '\n') {
                    out.write("nrtbf".indexOf(e) >= 0 ? "\n\r\t\b\f".charAt("nrtbf".indexOf(e)) : e);
                }
            } else if (c == ')' && depth == 0) {
                break;
            } else {
                if (c == '(') depth++;
                if (c == ')') depth--;
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    private static byte[] hex(String text) {
        String h = text.replaceAll("\\s", "");
        if (h.length() % 2 == 1) h += "0";
        byte[] out = new byte[h.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
