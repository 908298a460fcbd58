/*
 * Translates between the application's algorithm, curve, object-type, mode and padding names or
 * ids and the numeric codes used in KMIP attributes, and converts whole KMIP attributes to and
 * from text. Most methods are standalone lookup tables that return a sentinel such as -1, 0 or 1
 * when nothing matches. createAttribute builds an attribute from a name/value pair by chaining
 * objectTypeCode, cipherAlgorithmCode and hashAlgorithmCode, falling back to a plain integer parse
 * and then to node decoding. attributeValueToString goes the other way, and its XML fallback
 * produces text that createAttribute's XML decoder is tried on first.
 */
package app.signing;

import obnorix.Base.SBECCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributeFactory;
import obnorix.KMIP.TElKMIPBooleanAttribute;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCustomAttribute;
import obnorix.KMIP.TElKMIPDateTimeAttribute;
import obnorix.KMIP.TElKMIPDigitalSignatureAlgorithmAttribute;
import obnorix.KMIP.TElKMIPIntegerAttribute;
import obnorix.KMIP.TElKMIPJSONEncoder;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPObjectTypeAttribute;
import obnorix.KMIP.TElKMIPStateAttribute;
import obnorix.KMIP.TElKMIPStringAttribute;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.KMIP.TElKMIPXMLEncoder;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static and keeps no
 * state, so the methods can be called in any order and from any thread without setup.
 */
public abstract class KmipCodes
{
  /**
   * Resolves the name to an id through CryptoMappings.keyAlgorithmIdFromName and maps six of those
   * ids to codes; hashAlgorithmName below holds the reverse of this same table, so the two must be
   * edited together.
   */
  static public int hashAlgorithmCode(String hashAlgorithmName) {
    switch (CryptoMappings.keyAlgorithmIdFromName(hashAlgorithmName)) {
    case 29697:
      return 4;
    case 29698:
      return 5;
    case 29701:
      return 26;
    case 29702:
      return 6;
    case 29703:
      return 13;
    case 29705:
      return 14;
    }
    // Any name whose id is not one of the six cases, including names the mapping does not know,
    // yields -1, which createAttribute treats as "try the next interpretation".
    return -1;
  }

  /**
   * Maps a symmetric cipher name to its code by first resolving it to an id, so several ids can
   * collapse onto one code; for example 28677, 28678 and 28679 all give 3, and cipherAlgorithmName
   * needs a key length to split 3 back into those ids.
   */
  static public int cipherAlgorithmCode(String cipherAlgorithmName) {
    int res = -1;
    int symAlg = CryptoMappings.symmetricAlgorithmIdFromName(cipherAlgorithmName);
    
    // The chain is checked by id first; the plain "AES" name test at the end is reached only when
    // the id matched none of the listed values, which lets a bare "AES" without a length still
    // produce 3.
    if (symAlg == 28677) {
      res = 3;
    } else if (symAlg== 28678)
      res = 3;
    else if (symAlg== 28679)
      res = 3;
    else if (symAlg== 28674)
      res = 1;
    else if (symAlg== 28675)
      res = 2;
    else if (symAlg== 28676)
      res = 21;
    else if (symAlg== 28673)
      res = 22;
    else if (symAlg== 28688)
      res = 16;
    else if (symAlg== 28689)
      res = 25;
    else if (symAlg== 28694)
      res = 25;
    else if (symAlg== 28695)
      res = 25;
    else if (symAlg== 28696)
      res = 25;
    else if (symAlg== 28690)
      res = 17;
    else if (symAlg== 28697)
      res = 17;
    else if (symAlg== 28698)
      res = 17;
    else if (symAlg== 28699)
      res = 17;
    else if (symAlg== 28692)
      res = 19;
    else if (SBStrUtils.stringEquals(cipherAlgorithmName, "AES", true))
      res = 3;

    // Stays -1 when neither the id nor the "AES" name matched, which createAttribute uses as its
    // cue to try hashAlgorithmCode next.
    return res;
  }

  /**
   * Produces a curve code by first treating the input as an OID string and, when that yields -1,
   * by matching it against a table that accepts either the decimal form of a curve id or a curve
   * name.
   */
  static public int ellipticCurveCode(String curveName) {
    int res = -1;

    // strToOID, getCurveByOID or kmipEllipticCurve may throw on input that is not a dotted OID or
    // names an unknown curve; the Throwable is swallowed so res stays -1 and the name table below
    // gets its turn.
    try {
      res = SBKMIPCommon.kmipEllipticCurve(SBECCommon.getCurveByOID(SBStrUtils.strToOID(curveName)));
    } catch (Throwable localThrowable) {}

    // Fall back to curve ids and names when the OID lookup gives nothing
    if (res == -1) {
      // Each branch accepts two spellings, for example "25101" or "NIST_P256", both giving 7. Ids
      // that appear twice, such as 25099 under SECP224R1 and NIST_P224, are caught by the earlier
      // branch, but both branches return the same code (4), so branch order does not change the
      // result; 25097 and 25101 appear only in the NIST group.
      if (SBStrUtils.stringEquals(curveName, Integer.toString(25089), true) || SBStrUtils.stringEquals(curveName, "SECP112R1", true))
        res = 16;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25090), true) || SBStrUtils.stringEquals(curveName, "SECP112R2", true))
        res = 17;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25091), true) || SBStrUtils.stringEquals(curveName, "SECP128R1", true))
        res = 18;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25092), true) || SBStrUtils.stringEquals(curveName, "SECP128R2", true))
        res = 19;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25093), true) || SBStrUtils.stringEquals(curveName, "SECP160K1", true))
        res = 20;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25094), true) || SBStrUtils.stringEquals(curveName, "SECP160R1", true))
        res = 21;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25095), true) || SBStrUtils.stringEquals(curveName, "SECP160R2", true))
        res = 22;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25096), true) || SBStrUtils.stringEquals(curveName, "SECP192K1", true))
        res = 23;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25098), true) || SBStrUtils.stringEquals(curveName, "SECP224K1", true))
        res = 24;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25099), true) || SBStrUtils.stringEquals(curveName, "SECP224R1", true))
        res = 4;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25100), true) || SBStrUtils.stringEquals(curveName, "SECP256K1", true))
        res = 25;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25102), true) || SBStrUtils.stringEquals(curveName, "SECP384R1", true))
        res = 10;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25103), true) || SBStrUtils.stringEquals(curveName, "SECP521R1", true))
        res = 13;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25104), true) || SBStrUtils.stringEquals(curveName, "SECT113R1", true))
        res = 26;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25105), true) || SBStrUtils.stringEquals(curveName, "SECT113R2", true))
        res = 27;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25106), true) || SBStrUtils.stringEquals(curveName, "SECT131R1", true))
        res = 28;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25107), true) || SBStrUtils.stringEquals(curveName, "SECT131R2", true))
        res = 29;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25108), true) || SBStrUtils.stringEquals(curveName, "SECT163K1", true))
        res = 2;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25109), true) || SBStrUtils.stringEquals(curveName, "SECT163R1", true))
        res = 30;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25110), true) || SBStrUtils.stringEquals(curveName, "SECT163R2", true))
        res = 3;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25111), true) || SBStrUtils.stringEquals(curveName, "SECT193R1", true))
        res = 31;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25112), true) || SBStrUtils.stringEquals(curveName, "SECT193R2", true))
        res = 32;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25113), true) || SBStrUtils.stringEquals(curveName, "SECT233K1", true))
        res = 5;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25114), true) || SBStrUtils.stringEquals(curveName, "SECT233R1", true))
        res = 6;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25115), true) || SBStrUtils.stringEquals(curveName, "SECT239K1", true))
        res = 33;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25116), true) || SBStrUtils.stringEquals(curveName, "SECT283K1", true))
        res = 8;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25117), true) || SBStrUtils.stringEquals(curveName, "SECT283R1", true))
        res = 9;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25118), true) || SBStrUtils.stringEquals(curveName, "SECT409K1", true))
        res = 11;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25119), true) || SBStrUtils.stringEquals(curveName, "SECT409R1", true))
        res = 12;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25120), true) || SBStrUtils.stringEquals(curveName, "SECT571K1", true))
        res = 14;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25121), true) || SBStrUtils.stringEquals(curveName, "SECT571R1", true))
        res = 15;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25122), true) || SBStrUtils.stringEquals(curveName, "PRIME192V2", true))
        res = 34;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25123), true) || SBStrUtils.stringEquals(curveName, "PRIME192V3", true))
        res = 35;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25124), true) || SBStrUtils.stringEquals(curveName, "PRIME239V1", true))
        res = 36;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25125), true) || SBStrUtils.stringEquals(curveName, "PRIME239V2", true))
        res = 37;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25126), true) || SBStrUtils.stringEquals(curveName, "PRIME239V3", true))
        res = 38;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25127), true) || SBStrUtils.stringEquals(curveName, "C2PNB163V1", true))
        res = 39;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25128), true) || SBStrUtils.stringEquals(curveName, "C2PNB163V2", true))
        res = 40;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25129), true) || SBStrUtils.stringEquals(curveName, "C2PNB163V3", true))
        res = 41;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25130), true) || SBStrUtils.stringEquals(curveName, "C2PNB176W1", true))
        res = 42;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25131), true) || SBStrUtils.stringEquals(curveName, "C2TNB191V1", true))
        res = 43;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25132), true) || SBStrUtils.stringEquals(curveName, "C2TNB191V2", true))
        res = 44;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25133), true) || SBStrUtils.stringEquals(curveName, "C2TNB191V3", true))
        res = 45;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25136), true) || SBStrUtils.stringEquals(curveName, "C2PNB208W1", true))
        res = 46;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25137), true) || SBStrUtils.stringEquals(curveName, "C2TNB239V1", true))
        res = 47;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25138), true) || SBStrUtils.stringEquals(curveName, "C2TNB239V2", true))
        res = 48;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25139), true) || SBStrUtils.stringEquals(curveName, "C2TNB239V3", true))
        res = 49;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25142), true) || SBStrUtils.stringEquals(curveName, "C2PNB272W1", true))
        res = 50;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25143), true) || SBStrUtils.stringEquals(curveName, "C2PNB304W1", true))
        res = 51;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25144), true) || SBStrUtils.stringEquals(curveName, "C2TNB359V1", true))
        res = 52;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25145), true) || SBStrUtils.stringEquals(curveName, "C2PNB368W1", true))
        res = 53;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25146), true) || SBStrUtils.stringEquals(curveName, "C2TNB431R1", true))
        res = 54;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25097), true) || SBStrUtils.stringEquals(curveName, "NIST_P192", true))
        res = 1;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25099), true) || SBStrUtils.stringEquals(curveName, "NIST_P224", true))
        res = 4;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25101), true) || SBStrUtils.stringEquals(curveName, "NIST_P256", true))
        res = 7;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25102), true) || SBStrUtils.stringEquals(curveName, "NIST_P384", true))
        res = 10;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25103), true) || SBStrUtils.stringEquals(curveName, "NIST_P521", true))
        res = 13;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25110), true) || SBStrUtils.stringEquals(curveName, "NIST_B163", true))
        res = 3;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25114), true) || SBStrUtils.stringEquals(curveName, "NIST_B233", true))
        res = 6;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25117), true) || SBStrUtils.stringEquals(curveName, "NIST_B283", true))
        res = 9;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25119), true) || SBStrUtils.stringEquals(curveName, "NIST_B409", true))
        res = 12;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25121), true) || SBStrUtils.stringEquals(curveName, "NIST_B571", true))
        res = 15;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25108), true) || SBStrUtils.stringEquals(curveName, "NIST_K163", true))
        res = 2;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25113), true) || SBStrUtils.stringEquals(curveName, "NIST_K233", true))
        res = 5;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25116), true) || SBStrUtils.stringEquals(curveName, "NIST_K283", true))
        res = 8;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25118), true) || SBStrUtils.stringEquals(curveName, "NIST_K409", true))
        res = 11;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25120), true) || SBStrUtils.stringEquals(curveName, "NIST_K571", true))
        res = 14;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25153), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP160R1", true))
        res = 55;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25154), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP160T1", true))
        res = 56;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25155), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP192R1", true))
        res = 57;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25156), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP192T1", true))
        res = 58;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25157), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP224R1", true))
        res = 59;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25158), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP224T1", true))
        res = 60;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25159), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP256R1", true))
        res = 61;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25160), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP256T1", true))
        res = 62;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25161), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP320R1", true))
        res = 63;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25162), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP320T1", true))
        res = 64;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25163), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP384R1", true))
        res = 65;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25164), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP384T1", true))
        res = 66;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25165), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP512R1", true))
        res = 67;
      else if (SBStrUtils.stringEquals(curveName, Integer.toString(25166), true) || SBStrUtils.stringEquals(curveName, "BRAINPOOLP512T1", true))
        res = 68;
    }
    // -1 means neither the OID lookup nor any table entry matched; a non-negative code from the
    // OID lookup skips the table entirely.
    return res;
  }

  /**
   * Gives a display name for a key-derivation code 1 to 4, and "Unknown" for every other value
   * rather than throwing.
   */
  static public String keyDerivationName(int code) {
    switch (code) {
    case 1:
      return "PBKDF2";
    case 2:
      return "Hash";
    case 3:
      return "HMAC";
    case 4:
      return "Encrypt";
    default:
      return "Unknown";
    }
  }
  /**
   * Reverse of hashAlgorithmCode: each of its six codes is turned back into the id it came from
   * and then into a name, for example code 6 gives id 29702 and then the name CryptoMappings holds
   * for that id.
   */
  static public String hashAlgorithmName(int code) {
    // 32767 is the default for codes outside the table; it is still passed to
    // keyAlgorithmNameFromId, so the result for an unknown code is whatever that method returns
    // for 32767, not an exception.
    int hashAlgId = 32767;
    switch (code) {
    case 4:
      hashAlgId = 29697;
      break;
    case 5:
      hashAlgId = 29698;
      break;
    case 26:
      hashAlgId = 29701;
      break;
    case 6:
      hashAlgId = 29702;
      break;
    case 13:
      hashAlgId = 29703;
      break;
    case 14:
      hashAlgId = 29705;
    }

    return CryptoMappings.keyAlgorithmNameFromId(hashAlgId);
  }

  /**
   * Reverse of cipherAlgorithmCode; the key length in bits picks among the ids that share one
   * code, and every id chosen here is one that cipherAlgorithmCode maps back to the same code.
   */
  static public String cipherAlgorithmName(int code, int length) {
    int symmAlgId = 32767;
    switch (code) {
    
    // Only 128, 192 and 256 select a length-specific id; any other length returns the literal
    // "AES", which cipherAlgorithmCode still maps back to 3 through its name fallback, so code 3
    // round-trips at every length.
    case 3: {
      if (length == 128)
        symmAlgId = 28677; 
      else if (length == 192)
        symmAlgId = 28678;
      else if (length == 256)
        symmAlgId = 28679;
      else
        return "AES";
      break;
    }
      
    case 1:
      symmAlgId = 28674;
      break;
    case 2:
      symmAlgId = 28675;
      break;
    case 16:
      symmAlgId = 28688;
      break;
    // For code 17 the three standard lengths pick 28697, 28698 or 28699, and any other length
    // falls back to 28690; all four ids map back to 17.
    case 17:
      if (length == 128)
        symmAlgId = 28697;
      else if (length == 192)
        symmAlgId = 28698;
      else if (length == 256)
        symmAlgId = 28699;
      else
        symmAlgId = 28690;
      break;
    case 19:
      symmAlgId = 28692;
      break;
    case 21:
      symmAlgId = 28676;
      break;
    case 22:
      symmAlgId = 28673;
      break;
    // Same pattern as code 17: lengths 128, 192 and 256 pick specific ids, and any other length
    // uses 28689; all four map back to 25.
    case 25:
      if (length == 128)
        symmAlgId = 28694;
      else if (length == 192)
        symmAlgId = 28695;
      else if (length == 256)
        symmAlgId = 28696;
      else
        symmAlgId = 28689;
      break;
    
    }
    // Codes with no case keep 32767, so the name returned for them depends on
    // symmetricAlgorithmNameFromId.
    return CryptoMappings.symmetricAlgorithmNameFromId(symmAlgId);
  }
  
  /**
   * Renders an attribute's value as text by its runtime type: strings and custom values as stored,
   * integers in decimal, dates and booleans through ValueUtils, and anything else as an
   * XML-encoded node.
   */
  static public String attributeValueToString(TElKMIPAttribute attr) {
    // The checks run in this order and the first match wins; a null attr fails every instanceof
    // test and reaches the else branch, where saveToNode throws a NullPointerException.
    if (attr instanceof TElKMIPStringAttribute)
      return ((TElKMIPStringAttribute) attr).getValue();
    if (attr instanceof TElKMIPIntegerAttribute)
      return Integer.toString(((TElKMIPIntegerAttribute) attr).getValue());
    else if (attr instanceof TElKMIPDateTimeAttribute)
      return ValueUtils.formatDateTime(((TElKMIPDateTimeAttribute) attr).getValue());
    else if (attr instanceof TElKMIPBooleanAttribute)
      return ValueUtils.boolToString(((TElKMIPBooleanAttribute) attr).getValue());
    else if (attr instanceof TElKMIPCustomAttribute)
      return ((TElKMIPCustomAttribute) attr).getValue();
    else {
      // For attribute types with no direct text form, the attribute is written into a fresh node
      // and XML-encoded; createAttribute tries the XML decoder first, so this output is the form
      // it is best placed to read back.
      TElKMIPNode node = new TElKMIPNode();
      TElKMIPXMLEncoder encoder = new TElKMIPXMLEncoder();

      attr.saveToNode(node, false);
      return SBUtils.stringOfBytes(encoder.encode(node));
    }    
  }
  /**
   * Builds an attribute by name through the factory, then fills it from the text value according
   * to its runtime type; typed enumerations accept a known name or a number, and types with no
   * text branch are filled by decoding the value as an encoded node.
   */
  static public TElKMIPAttribute createAttribute(String name, String value) {
    TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
    TElKMIPAttribute attr = factory.createInstance(name);
    // Set only when no typed branch applies; it moves node decoding out of the conversion try
    // block so each decoder can fail independently.
    boolean decodeNode = false;

    // A value that fails to convert leaves the attribute as created
    try {
      // A known state name picks 1 to 5, for example "Deactivated" gives 3; any other text is
      // handed to SBStrUtils.strToInt so a numeric state is still accepted.
      if (attr instanceof TElKMIPStateAttribute)
      {
        int stateVal;
        if (SBStrUtils.stringEquals(value, "PreActive", true))
          stateVal = 1;
        else if (SBStrUtils.stringEquals(value, "Active", true))
          stateVal = 2;
        else if (SBStrUtils.stringEquals(value, "Deactivated", true))
          stateVal = 3;
        else if (SBStrUtils.stringEquals(value, "Compromised", true))
          stateVal = 4;
        else if (SBStrUtils.stringEquals(value, "Destroyed", true))
          stateVal = 5;
        else
          stateVal = -1;
        // -1 is the "no name matched" marker, so only unrecognised names reach the integer parse.
        if (stateVal == -1)
          stateVal = SBStrUtils.strToInt(value);
        ((TElKMIPStateAttribute) attr).setValue(stateVal);
      } 
      else if (attr instanceof TElKMIPObjectTypeAttribute)
      {
        // Object types try the name and alias table in objectTypeCode first, for example
        // "Symmetric Key" gives 2, and fall back to an integer parse.
        int objectVal = objectTypeCode(value);
        if (objectVal == -1)
          objectVal = SBStrUtils.strToInt(value);
        ((TElKMIPObjectTypeAttribute) attr).setValue(objectVal);
      } 
      else if (attr instanceof TElKMIPCryptographicAlgorithmAttribute)
      {
        // A cipher name takes priority over a hash name, so a name both tables know gets the
        // cipher code; only when both return -1 is the text parsed as an integer.
        int algVal = cipherAlgorithmCode(value);
        if (algVal == -1)
          algVal = hashAlgorithmCode(value);
        if (algVal == -1)
          algVal = SBStrUtils.strToInt(value);
        ((TElKMIPCryptographicAlgorithmAttribute) attr).setValue(algVal);
      } 
      else if (attr instanceof TElKMIPDigitalSignatureAlgorithmAttribute)
      {
        int sigAlg;
        // The signature algorithm name is resolved to an id, and the switch renumbers those ids
        // into a compact 1 to 16 range, for example id 7 becomes 4 and id 5 becomes 9.
        sigAlg = CryptoMappings.algorithmIdByName(value);
        int attrValue;
        switch (sigAlg)
        {
        case 1:
          attrValue = 1;
          break;
        case 2:
          attrValue = 2;
          break;
        case 3:
          attrValue = 3;
          break;
        case 7:
          attrValue = 4;
          break;
        case 8:
          attrValue = 5;
          break;
        case 9:
          attrValue = 6;
          break;
        case 10:
          attrValue = 7;
          break;
        case 11:
          attrValue = 8;
          break;
        case 5:
          attrValue = 9;
          break;
        case 34:
          attrValue = 10;
          break;
        case 35:
          attrValue = 11;
          break;
        case 15:
          attrValue = 12;
          break;
        case 17:
          attrValue = 13;
          break;
        case 18:
          attrValue = 14;
          break;
        case 19:
          attrValue = 15;
          break;
        case 20:
          attrValue = 16;
          break;
        default:
          attrValue = -1;
        }
        
        // Ids missing from the switch leave -1, and the raw text is then read as an integer code.
        if (attrValue == -1)
          attrValue = SBStrUtils.strToInt(value);
        ((TElKMIPDigitalSignatureAlgorithmAttribute) attr).setValue(attrValue);
      } 
      else if (attr instanceof TElKMIPStringAttribute)
        ((TElKMIPStringAttribute) attr).setValue(value);
      else if (attr instanceof TElKMIPIntegerAttribute)
        ((TElKMIPIntegerAttribute) attr).setValue(SBStrUtils.strToInt(value));
      else if (attr instanceof TElKMIPDateTimeAttribute)
        ((TElKMIPDateTimeAttribute) attr).setValue(ValueUtils.parseDateTime(value));
      else if (attr instanceof TElKMIPBooleanAttribute) {
        // Only "true" or "1" set true; every other text, including "yes", sets false rather than
        // leaving the attribute unchanged.
        if (SBStrUtils.stringEquals(value, "true", true) || SBStrUtils.stringEquals(value, "1", true))
          ((TElKMIPBooleanAttribute) attr).setValue(true);
        else
          ((TElKMIPBooleanAttribute) attr).setValue(false);
      } else if (attr instanceof TElKMIPCustomAttribute) ((TElKMIPCustomAttribute) attr).setValue(value);
      else
        decodeNode = true;
    } catch (Throwable localThrowable) {}

    // Each decoder is tried in turn on the raw bytes of the value: XML, then JSON, then TTLV. The
    // first one that does not throw stops the chain, and the same node object is reused across the
    // attempts.
    if (decodeNode) {
      TElKMIPNode node = new TElKMIPNode();
      boolean success = false;

      // success is still false here, so the XML attempt always runs; the flag matters for the two
      // later steps.
      if (!success) {
        TElKMIPXMLEncoder encoder = new TElKMIPXMLEncoder();
        try {
          encoder.decode(SBUtils.bytesOfString(value), node);
          success = true;
        } catch (Throwable localThrowable1) {}
      }
      if (!success) {
        TElKMIPJSONEncoder encoder = new TElKMIPJSONEncoder();
        try {
          encoder.decode(SBUtils.bytesOfString(value), node);
          success = true;
        } catch (Throwable localThrowable2) {}
      }
      if (!success) {
        TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
        try {
          encoder.decode(SBUtils.bytesOfString(value), node);
          success = true;
        } catch (Throwable localThrowable3) {}
      }
      // When every decoder throws, the attribute is returned as the factory created it; a failure
      // in loadFromNode is likewise swallowed.
      if (success)
        try {
          attr.loadFromNode(node);
        } catch (Throwable localThrowable4) {}
    }
    // The attribute is returned even when conversion or decoding failed, so callers cannot tell
    // from the return value whether the text was applied.
    return attr;
  }
  
  /**
   * Turns a key-usage code into a single-bit flag that can be OR-ed into a mask: 1, 2, 3 and 4
   * give 1, 2, 4 and 8, code 5 jumps to 64, and every other code gives 0 so it adds nothing to the
   * mask.
   */
  static public int keyUsageBit(short keyUsage) {
    int bit = 0;
    switch (keyUsage) {
    case 1:
      bit = 1;
      break;
    case 2:
      bit = 2;
      break;
    case 3:
      bit = 4;
      break;
    case 4:
      bit = 8;
      break;
    case 5:
      bit = 64;
    }

    return bit;
  }
  
  /**
   * Accepts several spellings per object type, for example "PubKey" and "Public Key" both give 3;
   * no name gives 6, and -1 means no match, which createAttribute uses to fall back to an integer
   * parse.
   */
  static public int objectTypeCode(String name) {
    if ((SBStrUtils.stringEquals(name, "Certificate", true)) || (SBStrUtils.stringEquals(name, "Cert", true)))
      return 1;
    if ((SBStrUtils.stringEquals(name, "SymmetricKey", true)) || (SBStrUtils.stringEquals(name, "Symmetric Key", true)) || (SBStrUtils.stringEquals(name, "SymKey", true)))
      return 2;
    if ((SBStrUtils.stringEquals(name, "PublicKey", true)) || (SBStrUtils.stringEquals(name, "Public Key", true)) || (SBStrUtils.stringEquals(name, "PubKey", true)))
      return 3;
    if ((SBStrUtils.stringEquals(name, "PrivateKey", true)) || (SBStrUtils.stringEquals(name, "Private Key", true)) || (SBStrUtils.stringEquals(name, "PrivKey", true)))
      return 4;
    if ((SBStrUtils.stringEquals(name, "SplitKey", true)) || (SBStrUtils.stringEquals(name, "Split Key", true)))
      return 5;
    if ((SBStrUtils.stringEquals(name, "SecretData", true)) || (SBStrUtils.stringEquals(name, "Secret Data", true)))
      return 7;
    if (SBStrUtils.stringEquals(name, "Object", true))
      return 8;
    if ((SBStrUtils.stringEquals(name, "PGPKey", true)) || (SBStrUtils.stringEquals(name, "PGP Key", true)))
      return 9;
    return -1;
  }
  /**
   * Maps a block-cipher mode name to a code from 1 to 17, with three accepted spellings for the
   * CBC MAC form.
   */
  static public int blockCipherModeCode(String name) {
    if (SBStrUtils.stringEquals(name, "CBC", true))
      return 1;
    if (SBStrUtils.stringEquals(name, "ECB", true))
      return 2;
    if (SBStrUtils.stringEquals(name, "PCBC", true))
      return 3;
    if (SBStrUtils.stringEquals(name, "CFB", true))
      return 4;
    if (SBStrUtils.stringEquals(name, "OFB", true))
      return 5;
    if (SBStrUtils.stringEquals(name, "CTR", true))
      return 6;
    if (SBStrUtils.stringEquals(name, "CMAC", true))
      return 7;
    if (SBStrUtils.stringEquals(name, "CCM", true))
      return 8;
    if (SBStrUtils.stringEquals(name, "GCM", true))
      return 9;
    if ((SBStrUtils.stringEquals(name, "CBC_MAC", true)) || (SBStrUtils.stringEquals(name, "CBC MAC", true)) || (SBStrUtils.stringEquals(name, "CBCMAC", true)))
      return 10;
    if (SBStrUtils.stringEquals(name, "XTS", true))
      return 11;
    if (SBStrUtils.stringEquals(name, "AESKEYWRAPPADDING", true))
      return 12;
    if (SBStrUtils.stringEquals(name, "NISTKEYWRAP", true))
      return 13;
    
      if (SBStrUtils.stringEquals(name, "X9102AESKW", true))
        return 14;
      if (SBStrUtils.stringEquals(name, "X9102TDKW", true))
        return 15;
      if (SBStrUtils.stringEquals(name, "X9102AKW1", true))
        return 16;
      if (SBStrUtils.stringEquals(name, "X9102AKW2", true)) {
        return 17;
      }
    
    // Unlike the other lookups here, an unrecognised mode name yields 0 rather than -1, so callers
    // must test for 0.
    return 0;
  }
  /**
   * Maps a padding name to a code from 2 to 10.
   */
  static public int paddingModeCode(String name) {
    if (SBStrUtils.stringEquals(name, "OAEP", true))
      return 2;
    if (SBStrUtils.stringEquals(name, "PKCS5", true))
      return 3;
    if (SBStrUtils.stringEquals(name, "SSL3", true))
      return 4;
    if (SBStrUtils.stringEquals(name, "ZEROS", true))
      return 5;
    if (SBStrUtils.stringEquals(name, "ANSIX923", true))
      return 6;
    if (SBStrUtils.stringEquals(name, "ISO10126", true))
      return 7;
    if (SBStrUtils.stringEquals(name, "PKCS1", true))
      return 8;
    if (SBStrUtils.stringEquals(name, "X931", true))
      return 9;
    if (SBStrUtils.stringEquals(name, "PSS", true))
      return 10;
    // Every unrecognised name falls through to 1; there is no separate not-found value, so a
    // caller cannot tell an unknown name from whatever padding code 1 stands for.
    return 1;
  }

}
