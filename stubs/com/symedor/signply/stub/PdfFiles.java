/*
 * Stand-in for the app's backend, which can't be had: the PDF work its document endpoints do,
 * handed on to PDFBox and BouncyCastle. Writes plain text PDFs (conversion, reports) and reads a
 * PDF's signatures for the validation report: /Type /Sig and /DocTimeStamp, their /ByteRange and
 * what it covers, whether the CMS signature states the digest of the signed bytes, the signer's
 * certificate, and whether the file opens with the given password (or with none).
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.imageio.ImageIO;
import javax.security.auth.x500.X500Principal;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jcajce.util.MessageDigestUtils;

public final class PdfFiles {

    private static final int LINES_PER_PAGE = 60;
    private static final int LINE_WIDTH = 95;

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
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int p = 0; p < pages; p++) {
                PDPage page = new PDPage(new PDRectangle(595, 842));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(font, 10);
                    content.setLeading(12);
                    content.newLineAtOffset(40, 800);
                    for (String line : wrapped.subList(p * LINES_PER_PAGE, Math.min(wrapped.size(), (p + 1) * LINES_PER_PAGE))) {
                        content.showText(winAnsi(font, line));
                        content.newLine();
                    }
                    content.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out, CompressParameters.NO_COMPRESSION);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The line with each character that WinAnsi cannot show as '?'. */
    private static String winAnsi(PDType1Font font, String line) {
        StringBuilder shown = new StringBuilder();
        for (int c : line.codePoints().toArray()) {
            try {
                font.encode(Character.toString(c));
                shown.appendCodePoint(c);
            } catch (IllegalArgumentException | IOException e) {
                shown.append('?');
            }
        }
        return shown.toString();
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
        List<String> lines = new ArrayList<>();
        lines.add("Signature validation report");
        lines.add("Document: " + (name == null ? "document.pdf" : name) + " (" + data.length + " bytes)");
        PDDocument doc;
        try {
            try {
                doc = Loader.loadPDF(data);
                lines.add(doc.isEncrypted() ? "Opened without a password (encrypted, standard security handler revision "
                        + doc.getEncryption().getRevision() + ")" : "Opened without a password (not encrypted)");
            } catch (InvalidPasswordException e) {
                if (password.isEmpty()) return new Report(false, List.of(), lines);
                doc = Loader.loadPDF(data, password);
                lines.add("Opened with the password given (encrypted, standard security handler revision " + doc.getEncryption().getRevision() + ")");
            }
        } catch (InvalidPasswordException e) {
            return new Report(false, List.of(), lines);
        } catch (IOException e) {
            // not readable, or a security handler other than the standard one
            throw new BackendServer.Fail(415, e.getMessage());
        }
        List<Signature> signatures;
        try (PDDocument opened = doc) {
            signatures = signatures(opened, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    private static List<Signature> signatures(PDDocument doc, byte[] data) throws IOException {
        List<Signature> found = new ArrayList<>();
        // The report leaves the texts of an encrypted file's signatures out.
        boolean encrypted = doc.isEncrypted();
        for (PDSignature sig : doc.getSignatureDictionaries()) {
            int[] br = sig.getByteRange();
            if (br.length != 4) continue;
            long[] range = {br[0], br[1], br[2], br[3]};
            boolean inFile = range[0] == 0 && range[1] <= range[2] && range[2] + range[3] <= data.length;
            boolean whole = inFile && range[2] + range[3] == data.length && data[(int) range[1]] == '<' && data[(int) range[2] - 1] == '>';
            SignedData cms = cms(sig.getContents());
            COSDictionary dict = sig.getCOSObject();
            found.add(new Signature(dict.getKey() == null ? 0 : (int) dict.getKey().getNumber(),
                    COSName.DOC_TIME_STAMP.equals(dict.getCOSName(COSName.TYPE)) ? "document timestamp" : "signature", sig.getSubFilter(),
                    signer(cms), encrypted ? null : dict.getString(COSName.M), encrypted ? null : sig.getReason(),
                    encrypted ? null : sig.getLocation(), range, whole, inFile && cms != null ? digestFound(data, range, cms) : null));
        }
        return found;
    }

    /** The CMS signed data of a signature's /Contents (zero padded after the DER structure), or null. */
    private static SignedData cms(byte[] contents) {
        try (ASN1InputStream in = new ASN1InputStream(contents)) {
            return SignedData.getInstance(ContentInfo.getInstance(in.readObject()).getContent());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private record Stated(ASN1ObjectIdentifier algorithm, byte[] digest) {}

    /** The digest algorithm whose digest of the signed bytes the CMS signature states, or null. */
    private static String digestFound(byte[] data, long[] range, SignedData cms) {
        List<Stated> stated = new ArrayList<>();
        ASN1Encodable content = cms.getContentInfo().getContent();
        byte[] encapsulated = content == null ? null : ASN1OctetString.getInstance(content).getOctets();
        boolean timestamp = PKCSObjectIdentifiers.id_ct_TSTInfo.equals(cms.getContentInfo().getContentType());
        if (timestamp) {
            // A document timestamp's token states the digest as its message imprint.
            ASN1Sequence imprint = ASN1Sequence.getInstance(ASN1Sequence.getInstance(encapsulated).getObjectAt(2));
            stated.add(new Stated(AlgorithmIdentifier.getInstance(imprint.getObjectAt(0)).getAlgorithm(),
                    ASN1OctetString.getInstance(imprint.getObjectAt(1)).getOctets()));
        }
        for (ASN1Encodable e : cms.getSignerInfos()) {
            SignerInfo signer = SignerInfo.getInstance(e);
            ASN1ObjectIdentifier algorithm = signer.getDigestAlgorithm().getAlgorithm();
            // adbe.pkcs7.sha1 signs the digest itself as the content
            if (encapsulated != null && !timestamp) stated.add(new Stated(algorithm, encapsulated));
            if (signer.getAuthenticatedAttributes() == null) continue;
            for (ASN1Encodable a : signer.getAuthenticatedAttributes()) {
                Attribute attribute = Attribute.getInstance(a);
                if (attribute.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) {
                    stated.add(new Stated(algorithm, ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets()));
                }
            }
        }
        for (Stated s : stated) {
            String algorithm = MessageDigestUtils.getDigestName(s.algorithm());
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(data, (int) range[0], (int) range[1]);
                md.update(data, (int) range[2], (int) range[3]);
                if (Arrays.equals(md.digest(), s.digest())) return algorithm;
            } catch (GeneralSecurityException e) {
                // a digest this platform doesn't have
            }
        }
        return null;
    }

    /** The subject of the end-entity (else the first) certificate that the CMS signature carries, or null. */
    private static String signer(SignedData cms) {
        if (cms == null || cms.getCertificates() == null) return null;
        String first = null;
        for (ASN1Encodable e : cms.getCertificates()) {
            try {
                Certificate c = Certificate.getInstance(e);
                String subject = new X500Principal(c.getSubject().getEncoded()).getName();
                BasicConstraints constraints = BasicConstraints.fromExtensions(c.getTBSCertificate().getExtensions());
                if (constraints == null || !constraints.isCA()) return subject;
                if (first == null) first = subject;
            } catch (IOException | RuntimeException ex) {
                // not an X.509 certificate
            }
        }
        return first;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
