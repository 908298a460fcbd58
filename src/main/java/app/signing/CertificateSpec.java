/*
 * Wraps either an X.509 certificate or a certificate request behind one object, with the source
 * field choosing which one is live: 1 means certificate, 2 means request, and 0 means neither.
 * Getters for names, serial, extensions, curve, hash and key algorithm switch on source to read
 * from the live object, and fall back to stored fields or empty values otherwise. The extension
 * setters turn flat inputs (bit masks and separator-delimited strings) into extension objects and
 * toggle the matching bit in the extensions' included mask. They do nothing when source is 0,
 * because getExtensions then returns null. loadCertificate, copyFrom and reset replace the held
 * objects through resetCertificate, and curve and publicKeyAlgorithm act as caches filled on first
 * read.
 */
package app.signing;

import java.io.InputStream;
import java.util.Date;

import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElAccessDescription;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElDistributionPoint;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.XML.Security.SBTrustedList;

/** Holds either a certificate (source 1) or a certificate request (source 2) together with its derived properties. */
public final class CertificateSpec extends CloneableState {
  /**
   * Returned by getSerialNumber only when source is not 1; with a certificate loaded, the
   * certificate's own serial is reported instead.
   */
  public byte[] serialNumber;
  /**
   * Any value other than 1 or 2, such as 0 after reset, makes the name getters return empty
   * strings and getExtensions return null.
   */
  public int source;
  public TElX509CertificateEx certificate;
  public TElCertificateRequest certificateRequest;
  /**
   * When empty, getCurve and getPublicKeyAlgorithm derive a value from the live object's key
   * material and store it here.
   */
  public String curve, publicKeyAlgorithm;
  /**
   * Read by getHashAlgorithm only for requests (source 2). There, 65535 triggers derivation from
   * the request's signature algorithm, while the default 32767 is passed on unchanged.
   */
  public int hashAlgorithm;
  public Date validFrom;
  public Date validTo;
  /**
   * Delimiter used to split the multi-value strings given to the CRL, authority access, policy and
   * alternative name setters; the no-argument constructor sets it to CRLF.
   */
  public String lineSeparator;
  /**
   * Holds the outcome of the last checkQualifiedStatus call; that method clears statusMessage but
   * does not fill it.
   */
  public boolean qualified;
  public String statusMessage;
  
  /**
   * Returns a spec built by the no-argument constructor, so it starts as source 1 with an empty
   * certificate valid for one year from now.
   */
  @Override
  public final CloneableState newInstance() {
    return new CertificateSpec();
  }

  public final 
  byte[] getSerialNumber() {
    // A loaded certificate carries its own serial; requests and empty specs fall back to the
    // stored field.
    if (source == 1)
      return certificate.getSerialNumber();
    else
      return serialNumber;
  }
  public final 
  String getSubjectName() {
      // The DN string is taken from the certificate subject or the request subject, depending on
      // source.
      switch (source) {
        case 1:
          return certificate.getSubjectRDN().saveToDNString();
        case 2:
          return certificateRequest.getSubject().saveToDNString();
        default:
          return "";
      }
  }
  public final byte[] getSubjectKeyIdentifier() {
    TElCertificateExtensions ext = getExtensions();
    // Reads the identifier only when extensions exist and bit 2 of the included mask is set.
    // Source 0 or a clear bit takes the ValueUtils.resizeBytes fallback instead.
    return (ext != null) && ((ext.getIncluded() & 2) == 2)
        ? ext.getSubjectKeyIdentifier().getKeyIdentifier()
        : ValueUtils.resizeBytes(0, null);
  }

  /**
   * Replaces both held objects with fresh ones and sets source 0, so every getter and setter sees
   * no live object. It also clears the caches so they are recomputed later; lineSeparator keeps
   * its value.
   */
  public final void reset() {
    resetCertificate();
    source = 0;
    publicKeyAlgorithm = "";
    curve = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.resizeBytes(0, null);
    validFrom = ValueUtils.fromOleDate(0);
    validTo = ValueUtils.fromOleDate(0);
    qualified = false;
    statusMessage = "";
  }

  /**
   * Starts as source 1 with an empty certificate whose validity runs from the current UTC time to
   * one year later.
   */
  public CertificateSpec() {
    certificate = new TElX509CertificateEx(null);
    certificate.setValidFrom(SBDateUtils.dateTimeUtcNow());
    certificate.setValidTo(SBDateUtils.dateTimeAddYears(certificate.getValidFrom(), 1));
    certificateRequest = new TElCertificateRequest(null);
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    curve = "";
    publicKeyAlgorithm = "";
    lineSeparator = "\r\n";
    qualified = false;
    statusMessage = "";
    source = 1;
  }
  public CertificateSpec(InputStream stream) {
    source = 0;
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    qualified = false;
    statusMessage = "";
    // The loader receives the whole spec rather than just the certificate, so source stays 0
    // unless the loader changes it.
    CertificateLoader.loadCertificateFromStream(this, stream, "");
  }
  public CertificateSpec(InputStream stream, String password) {
    source = 0;
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    qualified = false;
    statusMessage = "";
    CertificateLoader.loadCertificateFromStream(this, stream, password);
  }
  public CertificateSpec(InputStream certStream, InputStream keyStream, String password) {
    source = 0;
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate();
    qualified = false;
    statusMessage = "";
    CertificateLoader.loadCertificateAndKeyFromStreams(certificate, certStream, keyStream, password);
    // The loader here gets only the certificate object, so source is switched to 1 only after the
    // load call returns.
    source = 1;
  }
  public CertificateSpec(String path) {
    source = 0;
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    qualified = false;
    statusMessage = "";
    CertificateLoader.loadCertificateFromFile(this, path, "");
  }
  public CertificateSpec(String path, String password) {
    source = 0;
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    qualified = false;
    statusMessage = "";
    CertificateLoader.loadCertificateFromFile(this, path, password);
  }
  public CertificateSpec(String certPath, String keyPath, String password) {
    source = 0;
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    qualified = false;
    statusMessage = "";
    // The certificate and its private key come from two separate paths but share one password.
    CertificateLoader.loadCertificateAndKeyFromFiles(certificate, certPath, keyPath, password);
    source = 1;
  }
  public CertificateSpec(byte[] buffer, int encoding, int timeout) {
    source = 0;
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    qualified = false;
    statusMessage = "";
    CertificateLoader.loadCertificateFromBuffer(this, buffer, encoding, timeout, "");
  }
  public CertificateSpec(byte[] buffer, int encoding, int timeout, String password) {
    source = 0;
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    qualified = false;
    statusMessage = "";
    CertificateLoader.loadCertificateFromBuffer(this, buffer, encoding, timeout, password);
  }
  /**
   * source is not assigned before loading; it keeps the int default of 0 until it is set to 1
   * after the load.
   */
  public CertificateSpec(byte[] certBuffer, int certEncoding, int certTimeout, byte[] keyBuffer, int keyEncoding, int keyTimeout, String password) {
    certificate = new TElX509CertificateEx(null);
    certificateRequest = new TElCertificateRequest(null);
    curve = "";
    publicKeyAlgorithm = "";
    hashAlgorithm = 32767;
    serialNumber = ValueUtils.emptyBytes();
    validFrom = ValueUtils.zeroDate();
    validTo = ValueUtils.zeroDate ();
    qualified = false;
    statusMessage = "";
    // Each buffer has its own encoding and timeout, while one password serves both.
    CertificateLoader.loadCertificateAndKeyFromBuffers(certificate, certBuffer, certEncoding, certTimeout, keyBuffer, keyEncoding, keyTimeout, password);
    source = 1;
  }

  public final String getIssuerName() {
    switch (source) {
      case 1:
        return certificate.getIssuerRDN().saveToDNString();
      case 2:
        // For a request, the subject DN is reported as the issuer.
        return this.getSubjectName();
      default:
        return "";
    }
  }

  @Override
  public final void copyFrom(CloneableState other) {
    // Other types are rejected through ValueUtils.throwInvalidObjectType before any cast happens.
    if (!(other instanceof CertificateSpec)) ValueUtils.throwInvalidObjectType();

    // Only the other side's live object is copied. A certificate goes through the single-argument
    // loadCertificate, which keeps the key of an encoded certificate. A request is assigned into a
    // fresh request object. When the other side is source 0, this instance's objects stay as they
    // are.
    if (((CertificateSpec)other).source == 1)
      loadCertificate(((CertificateSpec)other).certificate);
    else
    if (((CertificateSpec)other).source == 2) {
        TElCertificateRequest certificateRequestClone = ((CertificateSpec)other).certificateRequest;
        // resetCertificate does not touch source. The request is assigned into the newly created
        // object rather than shared.
        source = 2;
        resetCertificate();
        certificateRequest.assign(certificateRequestClone);
    }

    // These plain assignments make serialNumber and both Date fields the same instances as in
    // other.
    source = ((CertificateSpec)other).source;
    curve = ((CertificateSpec)other).curve;
    publicKeyAlgorithm = ((CertificateSpec)other).publicKeyAlgorithm;
    hashAlgorithm = ((CertificateSpec)other).hashAlgorithm;
    serialNumber = ((CertificateSpec)other).serialNumber;
    validFrom = ((CertificateSpec)other).validFrom;
    validTo = ((CertificateSpec)other).validTo;
    qualified = ((CertificateSpec)other).qualified;
    statusMessage = ((CertificateSpec)other).statusMessage;
  }

  /**
   * Switches to source 1 and discards any earlier certificate or request. A certificate reporting
   * a nonzero size is cloned whole, including the private key only when saveKey is true. Otherwise
   * only extensions, serial, validity dates and issuer and subject names are copied field by
   * field.
   */
  public final void loadCertificate(TElX509Certificate cert, boolean saveKey) {
    source = 1;
    resetCertificate();
    if (cert.getCertificateSize() > 0)
      cert.clone(certificate, saveKey);
    else {
      certificate.getExtensions().assign(cert.getExtensions());
      certificate.setSerialNumber(cert.getSerialNumber());
      certificate.setValidFrom(cert.getValidFrom());
      certificate.setValidTo(cert.getValidTo());
      certificate.getIssuerRDN().assign(cert.getIssuerRDN());
      certificate.getSubjectRDN().assign(cert.getSubjectRDN());
    }
  }
  /**
   * Works like the two-argument overload with saveKey fixed to true. Its field-by-field path also
   * copies the preferred hash algorithm, which getHashAlgorithm falls back to.
   */
  public final void loadCertificate(TElX509CertificateEx cert) {
    source = 1;
    resetCertificate();
    if (cert.getCertificateSize() > 0)
      cert.clone(certificate, true);
    else {
      certificate.getExtensions().assign(cert.getExtensions());
      certificate.setPreferredHashAlgorithm(cert.getPreferredHashAlgorithm());
      certificate.setSerialNumber(cert.getSerialNumber());
      certificate.setValidFrom(cert.getValidFrom());
      certificate.setValidTo(cert.getValidTo());
      certificate.getIssuerRDN().assign(cert.getIssuerRDN());
      certificate.getSubjectRDN().assign(cert.getSubjectRDN());
    }
  }
  public final void checkQualifiedStatus(boolean online, TElStringList lists, TElHTTPSClient httpClient, Date dateTime) {
    // qualified is cleared first, so it stays false if the trusted-list lookup throws. The lookup
    // uses the certificate object even when source is 2.
    qualified = false;
    statusMessage = "";
    qualified = SBTrustedList.tslManager().getQualifiedStatusEx(certificate, online, lists, httpClient, null, dateTime).Qualified;
  }
  /**
   * Maps one bit mask onto two extensions. Bits 1 to 256 drive the nine key usage flags, and bits
   * 512 to 131072 drive the nine extended key usage purposes. For example, 513 (1 | 512) enables
   * digital signature and server authentication and sets included bits 4 and 2048, while 0 clears
   * both bits.
   */
  public final void setKeyUsage(int keyUsage) {
    TElCertificateExtensions certificateExtensions = getExtensions();
    if (certificateExtensions != null) {
      certificateExtensions.getKeyUsage().setDigitalSignature(CryptoMappings.hasFlag(1, keyUsage));
      certificateExtensions.getKeyUsage().setNonRepudiation(CryptoMappings.hasFlag(2, keyUsage));
      certificateExtensions.getKeyUsage().setKeyEncipherment(CryptoMappings.hasFlag(4, keyUsage));
      certificateExtensions.getKeyUsage().setDataEncipherment(CryptoMappings.hasFlag(8, keyUsage));
      certificateExtensions.getKeyUsage().setKeyAgreement(CryptoMappings.hasFlag(16, keyUsage));
      certificateExtensions.getKeyUsage().setKeyCertSign(CryptoMappings.hasFlag(32, keyUsage));
      certificateExtensions.getKeyUsage().setCRLSign(CryptoMappings.hasFlag(64, keyUsage));
      certificateExtensions.getKeyUsage().setEncipherOnly(CryptoMappings.hasFlag(128, keyUsage));
      certificateExtensions.getKeyUsage().setDecipherOnly(CryptoMappings.hasFlag(256, keyUsage));
      // -5 equals ~4, so the false branch clears only bit 4 and leaves the other included
      // extensions alone.
      certificateExtensions.setIncluded(
        (certificateExtensions.getKeyUsage().getDigitalSignature() || certificateExtensions.getKeyUsage().getNonRepudiation() || 
         certificateExtensions.getKeyUsage().getKeyEncipherment() || certificateExtensions.getKeyUsage().getDataEncipherment() || 
         certificateExtensions.getKeyUsage().getKeyAgreement() || certificateExtensions.getKeyUsage().getKeyCertSign() || 
         certificateExtensions.getKeyUsage().getCRLSign() || certificateExtensions.getKeyUsage().getEncipherOnly() || 
         certificateExtensions.getKeyUsage().getDecipherOnly())
          ? certificateExtensions.getIncluded() | 4
          : certificateExtensions.getIncluded() & -5
      );
      certificateExtensions.getExtendedKeyUsage().setServerAuthentication(CryptoMappings.hasFlag(512, keyUsage));
      certificateExtensions.getExtendedKeyUsage().setClientAuthentication(CryptoMappings.hasFlag(1024, keyUsage));
      certificateExtensions.getExtendedKeyUsage().setCodeSigning(CryptoMappings.hasFlag(2048, keyUsage));
      certificateExtensions.getExtendedKeyUsage().setEmailProtection(CryptoMappings.hasFlag(4096, keyUsage));
      certificateExtensions.getExtendedKeyUsage().setTimeStamping(CryptoMappings.hasFlag(8192, keyUsage));
      certificateExtensions.getExtendedKeyUsage().setOCSPSigning(CryptoMappings.hasFlag(16384, keyUsage));
      certificateExtensions.getExtendedKeyUsage().setSmartCardLogon(CryptoMappings.hasFlag(32768, keyUsage));
      certificateExtensions.getExtendedKeyUsage().setKeyPurposeClientAuth(CryptoMappings.hasFlag(65536, keyUsage));
      certificateExtensions.getExtendedKeyUsage().setKeyPurposeKDC(CryptoMappings.hasFlag(131072, keyUsage));
      // The same pattern applies to bit 2048 for extended key usage; -2049 equals ~2048.
      certificateExtensions.setIncluded(
        (
          certificateExtensions.getExtendedKeyUsage().getServerAuthentication()||
          certificateExtensions.getExtendedKeyUsage().getClientAuthentication()||
          certificateExtensions.getExtendedKeyUsage().getCodeSigning()||
          certificateExtensions.getExtendedKeyUsage().getEmailProtection()||
          certificateExtensions.getExtendedKeyUsage().getTimeStamping()||
          certificateExtensions.getExtendedKeyUsage().getOCSPSigning()||
          certificateExtensions.getExtendedKeyUsage().getSmartCardLogon()||
          certificateExtensions.getExtendedKeyUsage().getKeyPurposeClientAuth()||
          certificateExtensions.getExtendedKeyUsage().getKeyPurposeKDC()
      )
        ? certificateExtensions.getIncluded() | 2048 : certificateExtensions.getIncluded() & -2049);
      // Key usage is marked critical on every call, even when bit 4 was just cleared.
      certificateExtensions.getKeyUsage().setCritical(true);
    }
  }
  /**
   * 0 drops included bit 33554432 (-33554433 is its complement) without changing the stored
   * statements. 1 includes both the EU compliance and SSCD statements, and 2 includes compliance
   * only. Other values raise an error through ValueUtils.throwHexError, but only when extensions
   * exist.
   */
  public final void setQualifiedStatements(int value) {
    TElCertificateExtensions certificateExtensions = getExtensions();
    if (certificateExtensions != null) {
      switch (value) {
        case 0:
            certificateExtensions.setIncluded(certificateExtensions.getIncluded() & -33554433);
            break;
        case 1:
          certificateExtensions.setIncluded(certificateExtensions.getIncluded() | 33554432);
          certificateExtensions.getQualifiedStatements().setEuQcCompliance(true);
          certificateExtensions.getQualifiedStatements().setEuQcSSCD(true);
          break;
        case 2:
          certificateExtensions.setIncluded(certificateExtensions.getIncluded() | 33554432);
          certificateExtensions.getQualifiedStatements().setEuQcCompliance(true);
          certificateExtensions.getQualifiedStatements().setEuQcSSCD(false);
          break;
        default:
          ValueUtils.throwHexError(1048580, "Unsupported qualified statements");
      }
    }
  }
  /**
   * Splits uris on lineSeparator into one CRL distribution point per entry, each holding a single
   * URI name. With CRLF as the separator, "x\r\ny" yields point 0 for x and point 1 for y. A null,
   * empty or unsplittable string clears included bit 4096 instead.
   */
  public final void setCrlDistributionUris(String uris) {
    TElCertificateExtensions certificateExtensions = getExtensions();
    if (certificateExtensions != null) {
      String [] crlDistributionUris = null;
      if (uris == null || uris.length() == 0 || (crlDistributionUris = ValueUtils.splitString(uris, lineSeparator)) == null ||
          crlDistributionUris.length <= 0) 
        certificateExtensions.setIncluded(certificateExtensions.getIncluded() & -4097);
      else {
        certificateExtensions.setIncluded(certificateExtensions.getIncluded() | 4096);
        // The point list is sized to the entry count before each index from 0 to n-1 is rewritten.
        certificateExtensions.getCRLDistributionPoints().setCount(crlDistributionUris != null ? crlDistributionUris.length : 0);
        int identifierTmp = crlDistributionUris != null ? crlDistributionUris.length : 0;
        // This test always passes here, because the split produced at least one entry.
        if (identifierTmp - 1 >= 0) {
          int j = 0;
          do {
            TElDistributionPoint point = certificateExtensions.getCRLDistributionPoints().getDistributionPoint(j);
            point.setIncluded((short)1);
            // Clearing before adding leaves exactly one name in each point, at index 0, which the
            // next lines fill.
            point.getName().clear();
            point.getName().add();
            point.getName().getName(0).setNameType(TSBGeneralName.gnUniformResourceIdentifier);
            point.getName().getName(0).setUniformResourceIdentifier(crlDistributionUris[j]);
          } while(++j != identifierTmp);
        }
      }
    }
  }
  /**
   * Follows the same steps as setCrlDistributionUris but uses included bit 8192. Each entry
   * becomes an access description with the OCSP access method and the entry as its URI location.
   */
  public final void setAuthorityInfoAccess(String uris) {
    TElCertificateExtensions certificateExtensions = getExtensions();
    if (certificateExtensions != null) {
      String[] authorityInfoAccessUris = null;
      if
      (
        uris == null || uris.length() == 0 ||
        (authorityInfoAccessUris = ValueUtils.splitString(uris, lineSeparator)) == null ||
        authorityInfoAccessUris.length <= 0
      )
        certificateExtensions.setIncluded(certificateExtensions.getIncluded() & -8193);
      else {
        certificateExtensions.setIncluded(certificateExtensions.getIncluded() | 8192);
        certificateExtensions.getAuthorityInformationAccess().setCount(authorityInfoAccessUris != null ? authorityInfoAccessUris.length : 0);
        int identifierTmp = authorityInfoAccessUris != null ? authorityInfoAccessUris.length : 0;
        if (identifierTmp - 1 >= 0) {
          int j = 0;
          do {
            TElAccessDescription accessDescription = certificateExtensions.getAuthorityInformationAccess().getAccessDescription(j);
            accessDescription.setAccessMethod(SBConstants.SB_OID_ACCESS_METHOD_OCSP.Data);
            accessDescription.getAccessLocation().setNameType(TSBGeneralName.gnUniformResourceIdentifier);
            accessDescription.getAccessLocation().setUniformResourceIdentifier(authorityInfoAccessUris[j]);
          } while(++j != identifierTmp);
        }
      }
    }
  }
  /**
   * Each line is converted by SBStrUtils.strToOID into one policy identifier, so two lines give
   * two policy entries. Bit 16 tracks inclusion and is cleared for empty input.
   */
  public final void setCertificatePolicies(String policies) {
    TElCertificateExtensions certificateExtensions = getExtensions();
    if (certificateExtensions != null) {
      String[] certPolicies = null;
      if (
        policies == null || policies.length() == 0 ||
        (certPolicies = ValueUtils.splitString(policies, lineSeparator)) == null ||
        certPolicies.length <= 0
      ) certificateExtensions.setIncluded(certificateExtensions.getIncluded() &-17);
      else {
        certificateExtensions.setIncluded(certificateExtensions.getIncluded() | 16);
        certificateExtensions.getCertificatePolicies().setCount(certPolicies != null ? certPolicies.length : 0);
        int identifierTmp = certPolicies != null ? certPolicies.length : 0;
        if (identifierTmp - 1 >= 0) {
          int j = 0;
          do {
            certificateExtensions.getCertificatePolicies().getPolicyInformation(j)
                .setPolicyIdentifier(SBStrUtils.strToOID(certPolicies[j]));
          } while(++j != identifierTmp);
        }
      }
    }
  }
  /**
   * Rebuilds the alternative name list from scratch: the content is cleared, then each line is
   * added and parsed by CryptoMappings.setGeneralNameFromString. Bit 64 is set before parsing
   * starts.
   */
  public final void setSubjectAlternativeNames(String value) {
    TElCertificateExtensions certificateExtensions = getExtensions();
    if (certificateExtensions != null) {
      String[] subjectAlternativeNames = null;
      if (value == null || value.length() == 0 || (subjectAlternativeNames = ValueUtils.splitString(value, lineSeparator)) == null ||
          subjectAlternativeNames.length <= 0)
        certificateExtensions.setIncluded(certificateExtensions.getIncluded() & -65);
      else {
        certificateExtensions.setIncluded(certificateExtensions.getIncluded() | 64);
        certificateExtensions.getSubjectAlternativeName().getContent().clear();
        int identifierTmp = subjectAlternativeNames != null ? subjectAlternativeNames.length : 0;
        if (identifierTmp - 1 >= 0) {
          int j = 0;
          do {
            int index = certificateExtensions.getSubjectAlternativeName().getContent().add();
            try {
              CryptoMappings.setGeneralNameFromString(certificateExtensions.getSubjectAlternativeName().getContent().getName(index), subjectAlternativeNames[j]);
            } catch (Throwable e) {
              certificateExtensions.setIncluded(certificateExtensions.getIncluded() & -65);
              ValueUtils.throwHexError(1048577, "Invalid extension value");
            }
          } while(++j != identifierTmp);
        }
      }
    }
  }
  public final TElX509CertificateEx getCertificate()  {
      return this.certificate;
  }
  /**
   * New empty objects are created on every call, so references handed out earlier by
   * getCertificate keep pointing at the old ones. source and the cached fields are left unchanged.
   */
  public final void resetCertificate()  {
    if (this.certificate != null)
        this.certificate  = null;
    this.certificate = new TElX509CertificateEx(null);
    if (this.certificateRequest != null)
        this.certificateRequest = null;
    this.certificateRequest = new TElCertificateRequest(null);
  }
  /**
   * The null returned for source 0 is what makes every extension setter skip its work.
   */
  public final TElCertificateExtensions getExtensions()   {
     if (this.source == 1)
         return certificate.getExtensions();
     else 
     if (this.source == 2)
         return certificateRequest.getExtensions();
     return null;
  }
  public final String getCurve()  {
     // The curve is derived only while the cache is empty, and only for EC key material. Other key
     // types leave the cache empty, so the derivation is attempted again on each call.
     if ((this.curve == null) || (this.curve.length()==0)) {
         TElPublicKeyMaterial keyMaterial = null;
         if (this.source == 1)
             keyMaterial = this.certificate.getKeyMaterial();
         else
         if (this.source == 2)
             keyMaterial = this.certificateRequest.getKeyMaterial();
         
         if (keyMaterial instanceof TElECKeyMaterial) {
           // The table name is preferred; when the curve id has no name, the curve OID in string
           // form is used.
           this.curve = CryptoMappings.algorithmNameFromTableId(((TElECKeyMaterial)keyMaterial).getCurve());
           if ((this.curve == null) || (this.curve.length()==0))
             this.curve = SBStrUtils.oidToStr(((TElECKeyMaterial)keyMaterial).getCurveOID());
         }
     }
     return this.curve;
  }
  /**
   * For a certificate whose signature algorithm is 65535 or 32767, the preferred hash algorithm is
   * taken; otherwise the hash is derived from the signature algorithm. Source 0 keeps 32767, which
   * is passed to hashAlgorithmNameFromId as it is.
   */
  public final String getHashAlgorithm() {
      int algorithm = 32767;
      if (this.source == 1) {
          if ((this.certificate.getSignatureAlgorithm()==65535) || (this.certificate.getSignatureAlgorithm()==32767))
              algorithm = this.certificate.getPreferredHashAlgorithm();
          else
              algorithm = SBConstants.getHashAlgorithmBySigAlgorithm(this.certificate.getSignatureAlgorithm());
      }
      else
      if (this.source == 2) {
          algorithm = this.hashAlgorithm;
          if (algorithm==65535)
              algorithm = SBConstants.getHashAlgorithmBySigAlgorithm(this.certificateRequest.getSignatureAlgorithm());
      }
      return CryptoMappings.hashAlgorithmNameFromId(algorithm);
  }
  public final String getPublicKeyAlgorithm() {
      // Recomputed when the cache is null, empty or equal to the name CryptoMappings gives id
      // 65535. For source 0 nothing is assigned, and the current value is returned.
      if ((this.publicKeyAlgorithm == null) || (this.publicKeyAlgorithm.length() == 0) || SBStrUtils.stringEquals(this.publicKeyAlgorithm, CryptoMappings.algorithmNameFromId(65535))) {
          if (this.source == 1) {
              publicKeyAlgorithm = CryptoMappings.algorithmNameFromId(certificate.getPublicKeyAlgorithm());
          } else if (this.source == 2) {
              publicKeyAlgorithm = CryptoMappings.algorithmNameFromId(certificateRequest.getPublicKeyAlgorithm());
          }
      }
      return this.publicKeyAlgorithm;
  }
}
