/*
 * Holds what a JAdES signing-certificate reference says about the signer's certificate, filled
 * from one JSON object by loadFromJSON. That method reads the kid and x5u strings. It collects
 * digest algorithm and value pairs from x5t, x5t#S256, x5t#o and sigX5ts through
 * addDigestAlgAndValue, and loads the x5c entries into the certificate storage. A kid that decodes
 * as issuer and serial fills the issuer RDN and serial number, and kid is then cleared. Last, it
 * sets one bit in FIncluded for each kind of element found; Destroy frees the objects the instance
 * owns.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;

public class TElJAdESSigningCertInfo extends DestructibleObject  {
  String FKeyId;
  String FURL;
  /**
   * Owned storage that the x5c entries are added to; Destroy frees it.
   */
  TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
  TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();
  byte[] FSerialNumber = SBUtils.emptyArray();
  TElByteArrayList FDigestValues = new TElByteArrayList();
  int[] FDigestAlgorithms = new int[0] ;
  short FIncluded = (short) 0;

  /**
   * Appends one pair by growing FDigestAlgorithms by one slot and adding the value to
   * FDigestValues, so index i in both always describes the same digest, which getDigestCount and
   * the indexed getters rely on. For example, with two pairs stored the array goes from length 2
   * to 3 and the new algorithm lands at index 2.
   */
  public static final void addDigestAlgAndValue(JAdESSigningCertInfoScope vd, int aDigestAlgorithm, byte[] aDigestValue) {
    int i;
    // A null array counts as length 0, so the first call creates a one-element array.
    i = vd.owner.FDigestAlgorithms != null ? vd.owner.FDigestAlgorithms.length : 0;
    vd.owner.FDigestAlgorithms = (int[])ArrayHelper.copyArray(vd.owner.FDigestAlgorithms,
        new int[(i + 1)],
        false, true);
    vd.owner.FDigestAlgorithms[i] = aDigestAlgorithm;
    vd.owner.FDigestValues.add(aDigestValue);
  }

    static {
        TElJAdESSigningCertInfo.fpc_init_typed_consts_helper();
    }
    public TElJAdESSigningCertInfo() {
        super();
        FKeyId = FURL = SBStrUtils.EmptyString;
    }
    
  @Override
  public void Destroy() {
    // Each owned field is passed through a one-element array so the helper can replace the
    // reference, and the result is written back to the field.
    Object[] tempVar4 = new Object[1];
tempVar4[0] = FCertificates; SBUtils.freeAndNil(tempVar4); FCertificates = (TElCustomCertStorage)tempVar4[0];
    Object[] tempVar5 = new Object[1];
tempVar5[0] = FIssuerRDN; SBUtils.freeAndNil(tempVar5); FIssuerRDN = (TElRelativeDistinguishedName)tempVar5[0];
    byte[][] tempVar1 = new byte[1][];
ArrayHelper.initByteArrayElement(tempVar1, 0); tempVar1[0] = FSerialNumber; SBUtils.releaseArray(tempVar1); FSerialNumber = tempVar1[0];
    Object[] tempVar6 = new Object[1];
tempVar6[0] = FDigestValues; SBUtils.freeAndNil(tempVar6); FDigestValues = (TElByteArrayList)tempVar6[0];
    FDigestAlgorithms = new int[0] ;
    String[] tempVar2 = new String[1];
ArrayHelper.initStringElement(tempVar2, 0); tempVar2[0] = FKeyId; SBUtils.releaseString(tempVar2); FKeyId = tempVar2[0];
    String[] tempVar3 = new String[1];
ArrayHelper.initStringElement(tempVar3, 0); tempVar3[0] = FURL; SBUtils.releaseString(tempVar3); FURL = tempVar3[0];
    super.Destroy();
  }

  /**
   * <p> The certificates loaded from the x5c element. </p>
   */
  public TElCustomCertStorage getCertificates() { return FCertificates; }

  /**
   * <p> The issuer of the signing certificate. </p>
   */
  public TElRelativeDistinguishedName getIssuerRDN() { return FIssuerRDN; }

  /**
   * <p> Bit flags telling which elements are present. </p>
   */
  public short getIncluded() { return FIncluded; }

  /**
   * <p> The serial number of the signing certificate. </p>
   */
  public byte[] getSerialNumber() { return FSerialNumber; }

  /**
   * Counted from the value list; the algorithm array has the same length because both grow only
   * together in addDigestAlgAndValue.
   */
  public final int getDigestCount() { return FDigestValues.getCount(); }

  public final int getDigestAlgorithm(int index) {
    if (index<0 || (FDigestAlgorithms==null) || (((FDigestAlgorithms).length)<=index)) throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
    return FDigestAlgorithms[index];
  }

  /**
   * Alias for getDigestAlgorithm with the same bounds check.
   */
  public final int getDigestAlgorithms(int index) {
    return getDigestAlgorithm(index);
  }

   public final byte[] getDigestValue(int index) {
    if (index<0 || FDigestValues.getCount()<=index) throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
    return FDigestValues.getItem(index);
  }

  /**
   * Alias for getDigestValue with the same bounds check.
   */
  public final byte[] getDigestValues(int index) {
    return getDigestValue(index);
  }

   /**
   * <p> The identifier of the certificate assumed to be used to sign. </p>
   */
  public String getKeyId() { return FKeyId; }

  public String getURL() { return FURL; }

  public final void loadFromJSON(TElJsonObject jsonObj) {
    JAdESSigningCertInfoScope vd = new JAdESSigningCertInfoScope();
    vd.owner  = this;
    // FIncluded is reset before the null check, so even a rejected call leaves it at zero.
    FIncluded = (short) 0;
    if (jsonObj == null) throw new EElJAdESError(738565, "No JSON object available.");
    // Parse keyId element
    FKeyId = SBJWCrypto.getJSONValueIfExists(jsonObj, "kid", SBStrUtils.EmptyString);
    FURL = SBJWCrypto.getJSONValueIfExists(jsonObj, "x5u", SBStrUtils.EmptyString);
    // x5t and x5t#S256 are stored only when they decode to a non-empty value, each under a fixed
    // algorithm code (28929 and 28932).
    byte[] tmp = SBJWCrypto.getJSONByteArrayUrl(jsonObj, "x5t", false);
    if (tmp!=null && tmp.length>0) {
        addDigestAlgAndValue(vd, 28929, tmp);
    }
    tmp = SBJWCrypto.getJSONByteArrayUrl(jsonObj, "x5t#S256", false);
    if (tmp!=null && tmp.length>0) {
      addDigestAlgAndValue(vd, 28932, tmp);
    }
    // x5t#o and each sigX5ts element name their own algorithm in digAlg, which
    // jAdESStringToHashAlgorithm turns into a code; these pairs are added without checking digVal
    // for emptiness.
    TElJsonObject lObj = jsonObj.getObjectIfExists("x5t#o");
    if (lObj != null) {
      addDigestAlgAndValue(vd,
        SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(lObj, "digAlg",
          SBStrUtils.EmptyString)), SBJWCrypto.getJSONByteArrayUrl(lObj, "digVal",
            false));
    }
    TElJsonArray lArr = jsonObj.getArrayIfExists("sigX5ts");
    if (lArr != null) {
      for (int lcv=0, stop=lArr.getLength() - 1; lcv<=stop; lcv++) {
        addDigestAlgAndValue(vd,
          SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(lArr.getObject(lcv), "digAlg",
            SBStrUtils.EmptyString)),
          SBJWCrypto.getJSONByteArrayUrl(lArr.getObject(lcv), "digVal",
            false));
      }
    }
    // Parsing certificates
    lArr = jsonObj.getArrayIfExists("x5c");
    if (lArr != null) {
      for (int lcv=0, stop=lArr.getLength() - 1; lcv<=stop; lcv++) {
        // Each x5c string is base64url-decoded, and entries that decode to nothing are skipped.
        String certStr = lArr.getStringValue(lcv);
        byte[] certData = SBJWCrypto.base64UrlDecodeBytes(certStr);
        if (certData!=null && certData.length>0) {
          TElX509Certificate lCert = new TElX509Certificate(null);
          try {
            lCert.loadFromBuffer(certData);
            vd.owner.FCertificates.add(lCert, false);
          } finally {
            Object[] tempVar10 = new Object[1];
tempVar10[0] = lCert; SBUtils.freeAndNil(tempVar10); lCert = (TElX509Certificate)tempVar10[0];
            byte[][] tempVar11 = new byte[1][];
ArrayHelper.initByteArrayElement(tempVar11, 0); tempVar11[0] = certData; SBUtils.releaseArray(tempVar11); certData = tempVar11[0];
          }
        }
      }
    }
    // A non-empty kid is tried as base64 issuer-and-serial data. If that yields an issuer RDN or a
    // non-empty serial, kid is cleared and bit 4 is set. Decoding errors go to
    // defaultExceptionHandler and are rethrown only when it returns true; otherwise kid stays as
    // read.
    if (!(SBStrUtils.stringIsEmpty(vd.owner.FKeyId))) {
     try {
        byte[] tempVar12 = SBJAdES.loadIssuerSerialFromBuffer(SBEncoding.base64DecodeArray(vd.owner.FKeyId),
          vd.owner.FIssuerRDN);
        vd.owner.FSerialNumber = tempVar12;
        if (vd.owner.FIssuerRDN.getCount() > 0) {
          vd.owner.FKeyId = SBStrUtils.EmptyString;
          vd.owner.FIncluded |= (short) 4;
        } else {
          if (vd.owner.FSerialNumber!=null && vd.owner.FSerialNumber.length>0) {
            vd.owner.FKeyId = SBStrUtils.EmptyString;
            vd.owner.FIncluded |= (short) 4;
          }
        }
      } catch (Exception e) {
        if (SBBaseClasses.defaultExceptionHandler(e, "")) throw(e);
      }
    }
    // Flag bits: 1 certificates, 2 digests, 4 issuer-serial, 8 kid kept as a plain string, 16 URL.
    // Example: x5u plus x5t#S256 and nothing else gives 16 | 2 = 18.
    if (!(SBStrUtils.stringIsEmpty(vd.owner.FURL))) {
      vd.owner.FIncluded |= (short) 16;
    }
    // This check must follow the kid decoding, so that a kid already turned into issuer and serial
    // has been cleared and never also gets bit 8.
    if (!(SBStrUtils.stringIsEmpty(vd.owner.FKeyId))) {
      vd.owner.FIncluded |= (short) 8;
    }
    if (vd.owner.FCertificates.getCount() > 0) {
      vd.owner.FIncluded |= (short) 1;
    }
    if (vd.owner.FDigestValues.getCount() > 0) {
      vd.owner.FIncluded |= (short) 2;
    }
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
