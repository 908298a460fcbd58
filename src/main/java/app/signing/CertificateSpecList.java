/*
 * Looks up CertificateSpec entries in a lockable list by certificate identity, by a PKCS#7 issuer
 * reference, or by which entry issued a given certificate. Each search returns the first matching
 * index, or -1 when nothing matches. Every search reads entries through getEntry, which casts the
 * inherited items list, so the list must hold only CertificateSpec elements.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomCertStorage;
import obnorix.Base.SBRDN;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.PKI.TElX509CertificateEx;

public final class CertificateSpecList extends LockableList {
   /**
    * Issuer-and-serial references match only when both the issuer RDN and the serial number equal
    * the certificate's. Every other issuer type matches by subject key identifier, and that check
    * runs only on certificates whose included-extensions mask has the 2 bit set.
    */
   public final int indexOfIssuer(TElPKCS7Issuer issuer) {
      int size = this.items.size();

      for(int index = 0; index < size; ++index) {
         TElX509Certificate certificate = this.getEntry(index).certificate;
         if (issuer.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber) {
            if (SBRDN.compareRDN(issuer.getIssuer(), certificate.getIssuerRDN()) && SBBufferUtils.compareContent(certificate.getSerialNumber(), issuer.getSerialNumber())) {
               return index;
            }
         } else if ((certificate.getExtensions().getIncluded() & 2) == 2 && SBBufferUtils.compareContent(issuer.getSubjectKeyIdentifier(), certificate.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier())) {
            return index;
         }
      }

      return -1;
   }

   @Override
   public final LockableList createEmpty() {
      return new CertificateSpecList();
   }

   public final CertificateSpec getEntry(int index) {
      return (CertificateSpec)this.items.get(index);
   }

   /**
    * A null certificate gives -1 without scanning; otherwise sameCertificate decides each match.
    */
   public final int indexOfCertificate(TElX509Certificate certificate) {
      int result = -1;
      if (certificate == null) {
         return -1;
      } else {
         int size = this.items.size();

         for(int index = 0; index < size; ++index) {
            if (certificate.sameCertificate(this.getEntry(index).certificate)) {
               return index;
            }
         }

         return result;
      }
   }

   @Override
   public final CloneableState createElement() {
      throw null;
   }

   @Override
   public final void copyFrom(LockableList other) {
      if (!(other instanceof CertificateSpecList)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      }

      super.copyFrom(other);
   }

   /**
    * Returns -1 for null or self-signed certificates. Otherwise it returns the first non-null
    * entry that isIssuerCertificate accepts as the issuer, skipping any entry that sameCertificate
    * reports as the certificate itself.
    */
   public final int indexOfIssuerCertificate(TElX509CertificateEx certificate) {
      int result = -1;
      if (certificate == null) {
         return -1;
      } else if (certificate.getSelfSigned()) {
         return -1;
      } else {
         int size = this.items.size();

         for(int index = 0; index < size; ++index) {
            CertificateSpec entry = this.getEntry(index);
            if (entry != null) {
               TElX509CertificateEx candidate = entry.certificate;
               if (candidate != null && SBCustomCertStorage.isIssuerCertificate(certificate, candidate, true) && !certificate.sameCertificate(entry.certificate)) {
                  return index;
               }
            }
         }

         return result;
      }
   }
}
