package obnorix.PKI;

import obnorix.Base.SBMessages;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Unit-level members of the CMS layer: the signing-option flags of TElCMSSignature, the
 * commitment-type and signature-policy-qualifier OIDs, the OID of each CMS timestamp kind, and
 * the unit's tick counter.
 */
public final class SBCMS {

  /** Signing-option flags, or-ed into TElCMSSignature.FSigningOptions. */
  public static final int csoInsertSigningTime = 1;
  public static final int csoInsertMessageDigests = 2;
  public static final int csoInsertContentType = 4;
  public static final int csoIncludeCertToMessage = 8;
  public static final int csoIncludeCertToAttributes = 0x10;
  public static final int csoForceSigningCertificateV2Usage = 0x20;
  public static final int csoCompareRDNAsStrings = 0x40;
  public static final int csoUseGeneralizedTimeFormat = 0x80;
  public static final int csoImzagerMIMCompatibility = 0x100;
  public static final int csoUseGenericSigAlgorithmOIDs = 0x200;
  public static final int csoUsePlainContentForTimestampHashes = 0x400;
  public static final int csoDigitPADSSCompatibility = 0x800;
  public static final int csoIgnoreDERReqInArchiveTimestamps = 0x1000;
  public static final int csoDEREncodeContentForATSv2 = 0x2000;
  public static final int csoSkipEnvContentInfoOnSigArchival = 0x4000;
  public static final int csoCheckATSHashIndexElements = 0x8000;
  public static final int csoUseATSHashIndexV1 = 0x10000;
  public static final int csoUseATSHashIndexV3 = 0x20000;
  public static final int csoAnnexKArchiveTimestampV2Mode = 0x40000;

  /** Commitment types of RFC 5126 (id-cti-ets-proofOf*). */
  public static TByteArrayConst SB_OID_CTI_PROOF_OF_ORIGIN = new TByteArrayConst();
  public static TByteArrayConst SB_OID_CTI_PROOF_OF_RECEIPT = new TByteArrayConst();
  public static TByteArrayConst SB_OID_CTI_PROOF_OF_DELIVERY = new TByteArrayConst();
  public static TByteArrayConst SB_OID_CTI_PROOF_OF_SENDER = new TByteArrayConst();
  public static TByteArrayConst SB_OID_CTI_PROOF_OF_APPROVAL = new TByteArrayConst();
  public static TByteArrayConst SB_OID_CTI_PROOF_OF_CREATION = new TByteArrayConst();
  /** Signature-policy qualifiers: the policy's URI and its user notice. */
  public static TByteArrayConst SB_OID_SPQ_URI = new TByteArrayConst();
  public static TByteArrayConst SB_OID_SPQ_UNOTICE = new TByteArrayConst();
  /**
   * The unsigned attribute that carries the id of an asynchronous signing operation from its
   * start to its completion. Only this library writes and reads it, under its own arc.
   */
  public static TByteArrayConst SB_OID_ELDOS_PKI_CMS_ASYNCID = new TByteArrayConst();

  static long G_TickCounter;

  /** RC2 version identifiers by effective key bits, the table SBMessages fills. */
  public static final byte[] RC2KeyLength2Identifiers = SBMessages.RC2KeyLength2Identifiers;

  static {
    oid(SB_OID_CTI_PROOF_OF_ORIGIN, "1.2.840.113549.1.9.16.6.1");
    oid(SB_OID_CTI_PROOF_OF_RECEIPT, "1.2.840.113549.1.9.16.6.2");
    oid(SB_OID_CTI_PROOF_OF_DELIVERY, "1.2.840.113549.1.9.16.6.3");
    oid(SB_OID_CTI_PROOF_OF_SENDER, "1.2.840.113549.1.9.16.6.4");
    oid(SB_OID_CTI_PROOF_OF_APPROVAL, "1.2.840.113549.1.9.16.6.5");
    oid(SB_OID_CTI_PROOF_OF_CREATION, "1.2.840.113549.1.9.16.6.6");
    oid(SB_OID_SPQ_URI, "1.2.840.113549.1.9.16.5.1");
    oid(SB_OID_SPQ_UNOTICE, "1.2.840.113549.1.9.16.5.2");
    oid(SB_OID_ELDOS_PKI_CMS_ASYNCID, "1.3.6.1.4.1.99999.1.1");
  }

  private SBCMS() {
  }

  private static void oid(TByteArrayConst dest, String dotted) {
    dest.Data = SBStrUtils.strToOID(dotted);
  }

  /** The attribute OID under which a timestamp of the given kind is stored. */
  public static byte[] getTimestampTypeOID(TSBCMSTimestampType timestampType) {
    switch (timestampType) {
      case cvtESC:
        return SBStrUtils.strToOID("1.2.840.113549.1.9.16.2.25");
      case cvtCertsAndCRLs:
        return SBStrUtils.strToOID("1.2.840.113549.1.9.16.2.26");
      case cvtArchive:
        return SBStrUtils.strToOID("1.2.840.113549.1.9.16.2.27");
      case cvtArchive2:
        return SBStrUtils.strToOID("1.2.840.113549.1.9.16.2.48");
      case cvtArchive3:
        return SBStrUtils.strToOID("0.4.0.1733.2.4");
      case cvtContent:
        return SBStrUtils.strToOID("1.2.840.113549.1.9.16.2.20");
      default:
        return SBStrUtils.strToOID("1.2.840.113549.1.9.16.2.14");
    }
  }

  /** RC2 effective key bits from the version identifier of RC2-CBC parameters. */
  public static int getRC2KeyLengthByIdentifier(byte[] identifier) {
    return SBMessages.getRC2KeyLengthByIdentifier(identifier);
  }

  public static void tickCounter() {
    G_TickCounter++;
  }
}
