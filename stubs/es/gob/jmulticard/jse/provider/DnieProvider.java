// Stand-in for the DNIe NFC library (a device that can't be had here): the security provider whose
// "DNIeKS" key store reads the stand-in card (DnieCard) behind an NFC tag.
package es.gob.jmulticard.jse.provider;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

public final class DnieProvider extends Provider {
    static final String ALIAS = "CertFirmaDigital";

    public DnieProvider() {
        super("DNIeJCAProvider", "1.0", "DNIe stand-in");
        put("KeyStore.DNIeKS", DnieKeyStore.class.getName());
    }

    public static final class DnieKeyStore extends KeyStoreSpi {
        private DnieCard card;

        @Override public void engineLoad(KeyStore.LoadStoreParameter param) {
            DnieLoadParameter dnie = (DnieLoadParameter) param;
            card = DnieCard.open(dnie.tag, dnie.can);
            dnie.setMrtdCardInfo(new DnieCard.MrtdCardInfo(card.signatureImage));
        }
        @Override public void engineLoad(InputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public Key engineGetKey(String alias, char[] password) { return ALIAS.equals(alias) ? card.unlock() : null; }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            return ALIAS.equals(alias) ? new java.security.cert.X509Certificate[]{card.certificate} : null;
        }
        @Override public Certificate engineGetCertificate(String alias) { return ALIAS.equals(alias) ? card.certificate : null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(Collections.singleton(ALIAS)); }
        @Override public boolean engineContainsAlias(String alias) { return ALIAS.equals(alias); }
        @Override public int engineSize() { return 1; }
        @Override public boolean engineIsKeyEntry(String alias) { return ALIAS.equals(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return ALIAS; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }
}
