// Stand-in for the DNIe NFC library (a device that can't be had here): a national ID card behind an
// NFC tag. It has a CAN, a PIN with 3 retries, an RSA signing key and a self-signed certificate that
// it makes itself with java.security, and a data group 7 (the holder's signature image).
package es.gob.jmulticard.jse.provider;

import android.nfc.Tag;
import de.tsenger.androsmex.iso7816.command.exception.AuthenticationModeLockedException;
import es.gob.fnmt.dniedroid.gui.PasswordUI;
import es.gob.jmulticard.jse.provider.exception.InvalidCanException;
import es.gob.jmulticard.ui.passwordcallback.CancelledOperationException;
import es.gob.jmulticard.ui.passwordcallback.DialogUIHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class DnieCard {
    private static final Map<String, DnieCard> CARDS = new HashMap<>();

    final String can;
    private final String pin;
    private int retries = 3;
    final KeyPair keyPair;
    final X509Certificate certificate;
    final byte[] signatureImage;

    private DnieCard(String can, String pin, String holder, byte[] signatureImage) throws GeneralSecurityException {
        this.can = can;
        this.pin = pin;
        this.signatureImage = signatureImage;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        certificate = selfSigned(keyPair, holder);
    }

    /** Puts a card in the NFC field: the tag with this id now reaches it. */
    public static synchronized void insert(byte[] tagId, String can, String pin, String holder, byte[] signatureImage)
            throws GeneralSecurityException {
        CARDS.put(Arrays.toString(tagId), new DnieCard(can, pin, holder, signatureImage));
    }

    static synchronized DnieCard open(Tag tag, String can) {
        DnieCard card = tag == null ? null : CARDS.get(Arrays.toString(tag.getId()));
        if (card == null) throw new IllegalStateException("Tag connection lost");
        if (can == null || !can.equals(card.can)) throw new InvalidCanException("CAN incorrecto");
        return card;
    }

    /** Asks the app's PIN dialog for the PIN; a wrong PIN costs a retry and the dialog is told how many are left. */
    synchronized PrivateKey unlock() {
        DialogUIHandler dialog = PasswordUI.getPasswordDialog();
        int shown = -1;
        while (true) {
            if (retries == 0) throw new AuthenticationModeLockedException("Error, número máximo de intentos alcanzado. El DNIe está bloqueado");
            char[] typed = dialog == null ? null : dialog.showPasswordDialog(shown);
            if (typed == null) throw new CancelledOperationException("PIN no introducido");
            if (pin.equals(new String(typed))) {
                retries = 3;
                return keyPair.getPrivate();
            }
            shown = --retries;
        }
    }

    // A minimal X.509 v3 certificate in DER, signed with the card's own key.
    private static X509Certificate selfSigned(KeyPair keyPair, String holder) throws GeneralSecurityException {
        byte[] sha256Rsa = der(0x30, der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 11}), new byte[]{5, 0});
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 4, 3}), der(0x0c, holder.getBytes()))));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, time(now - 86_400_000L), time(now + 5 * 365 * 86_400_000L));
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, BigInteger.valueOf(now).toByteArray()),
                sha256Rsa, name, validity, name, keyPair.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] cert = der(0x30, tbs, sha256Rsa, der(0x03, bits));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
    }

    private static byte[] time(long millis) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(new java.util.Date(millis)).getBytes());
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.write(part, 0, part.length);
        int length = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 128) {
            out.write(length);
        } else {
            byte[] size = BigInteger.valueOf(length).toByteArray();
            int skip = size[0] == 0 ? 1 : 0;
            out.write(0x80 | (size.length - skip));
            out.write(size, skip, size.length - skip);
        }
        out.write(body.toByteArray(), 0, length);
        return out.toByteArray();
    }

    /** What the card gives of its machine-readable travel document part. */
    public static final class MrtdCardInfo {
        private final DataGroup7 dataGroup7;
        MrtdCardInfo(byte[] image) { dataGroup7 = new DataGroup7(image); }
        public DataGroup7 getDataGroup7() { return dataGroup7; }
    }

    /** Data group 7: the holder's signature image (JPEG 2000). */
    public static final class DataGroup7 {
        private final byte[] imageBytes;
        DataGroup7(byte[] imageBytes) { this.imageBytes = imageBytes; }
        public byte[] getImageBytes() { return imageBytes.clone(); }
    }
}
