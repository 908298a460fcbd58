/*
 * Holds an issuer distinguished name and a certificate serial number and maps them to an element
 * with X509IssuerName and X509SerialNumber children. The outer element's name, namespace and
 * prefix come from the constructor and default to the XML-DSig X509IssuerSerial, while saveToXML
 * always creates the children in the XML-DSig namespace. loadFromXML checks the outer element,
 * then fills the serial and issuer from whichever children are present. The hex flag chooses the
 * serial's text form on save.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLIssuerSerial extends TElXMLCustomElement {
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Created once and only emptied by clear or filled by loading, never replaced, so an object
   * returned by getIssuerRDN stays in use until Destroy frees it.
   */
  protected TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();
  protected String FName;
  protected String FNamespaceURI;
  protected String FPrefix;
  protected byte[] FSerialNumber;
  /**
   * Read only by saveToXML; loading never changes it.
   */
  protected boolean FHexSerialNumber;

  public TElXMLIssuerSerial() {
    FName = "X509IssuerSerial";
    FNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
    FPrefix = "ds";
    FSerialNumber = new byte[0];
    FHexSerialNumber = false;
  }

  public TElXMLIssuerSerial(String aName, String aNamespaceURI, String aPrefix) {
    FName = aName;
    FNamespaceURI = aNamespaceURI;
    FPrefix = aPrefix;
    FSerialNumber = new byte[0];
    FHexSerialNumber = false;
  }

  @Override
  public void Destroy() {
    final Object[] _arg0 = new Object[] { FIssuerRDN };
    SBUtils.freeAndNil(_arg0);
    FIssuerRDN = (TElRelativeDistinguishedName)_arg0[0];
    final byte[][] _arg1 = new byte[1][];
    ArrayHelper.clearByteArraySlot(_arg1, 0);
    _arg1[0] = FSerialNumber;
    SBUtils.releaseArray(_arg1);
    FSerialNumber = _arg1[0];
    final String[] _arg2 = new String[1];
    ArrayHelper.clearStringSlot(_arg2, 0);
    _arg2[0] = FName;
    SBUtils.releaseString(_arg2);
    FName = _arg2[0];
    final String[] _arg3 = new String[1];
    ArrayHelper.clearStringSlot(_arg3, 0);
    _arg3[0] = FNamespaceURI;
    SBUtils.releaseString(_arg3);
    FNamespaceURI = _arg3[0];
    final String[] _arg4 = new String[1];
    ArrayHelper.clearStringSlot(_arg4, 0);
    _arg4[0] = FPrefix;
    SBUtils.releaseString(_arg4);
    FPrefix = _arg4[0];
    super.Destroy();
  }

  @Override
  public void clear() {
    // Resets only the issuer and serial; name, namespace, prefix and the hex flag are kept.
    super.clear();
    FIssuerRDN.clear();
    FSerialNumber = new byte[0];
  }

  public boolean getHexSerialNumber() {
    return FHexSerialNumber;
  }

  public TElRelativeDistinguishedName getIssuerRDN() {
    return FIssuerRDN;
  }

  public byte[] getSerialNumber() {
    return FSerialNumber;
  }

  public final boolean isEmpty() {
    return (FIssuerRDN.getCount() == 0) && ((FSerialNumber == null) || (FSerialNumber.length == 0));
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Element) {
    // Clearing comes before the null check, so even a failed load leaves the issuer and serial
    // empty.
    clear();
    if (Element == null) {
      throw new EElXMLSecurityError(725003, "No XML element available.");
    }
    if (Element instanceof TElXMLDOMElement) {
      // The local name must equal FName, but a match on either the namespace or the prefix is
      // enough. With the defaults, an X509IssuerSerial element in another namespace is still
      // accepted if its prefix is "ds".
      if ((!Element.getLocalName().equals(FName)) || ((!Element.getNamespaceURI().equals(FNamespaceURI)) && (!Element.getPrefix().equals(FPrefix)))) {
        throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", FPrefix, FName);
      }
    }
    else {
      throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", FPrefix, FName);
    }
    FXMLElement = Element;
    // A missing child is not an error; the serial or issuer simply stays empty.
    TElXMLDOMElement C = SBXMLSec.findChildElementSig(Element, "X509SerialNumber");
    if (C != null) {
      FSerialNumber = SBXMLUtils.convertBigIntToBinary(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(C)), true);
    }
    C = SBXMLSec.findChildElementSig(Element, "X509IssuerName");
    if (C != null) {
      // The issuer text is parsed into the existing RDN object rather than a new one.
      SBXMLSec.extractRDN(SBXMLUtils.getStrictTextFromXMLElement(C), FIssuerRDN);
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument XMLDocument, TElXMLCustomFormatter Formatter) {
    String s = "";
    if (XMLDocument == null) {
      throw new EElXMLError(725002, "No XML document available.");
    }
    final TElXMLDOMElement El = XMLDocument.createElementNS(FNamespaceURI, FName);
    // FXMLElement points at the new element before any children are appended.
    FXMLElement = El;
    try {
      TElXMLDOMElement IN = XMLDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName");
      TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, El, IN, SBXMLSec.formatRDN(FIssuerRDN), (short) 0);
      IN = XMLDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber");
      // By default the serial is written as big-integer text; with the hex flag set it is written
      // through binaryToString over all its bytes.
      if (!getHexSerialNumber()) {
        s = SBXMLUtils.convertBinaryToBigInt(FSerialNumber, true);
      }
      else {
        s = SBBufferUtils.binaryToString(FSerialNumber, 0, (FSerialNumber != null) ? FSerialNumber.length : 0);
      }
      TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, El, IN, s, (short) 0);
      return El;
    }
    finally {
      final String[] _arg0 = new String[1];
      ArrayHelper.clearStringSlot(_arg0, 0);
      _arg0[0] = s;
      SBUtils.releaseString(_arg0);
      s = _arg0[0];
    }
  }

  public void setHexSerialNumber(boolean value) {
    FHexSerialNumber = value;
  }

  /**
   * Stored as given, with no copy and no check for null.
   */
  public void setSerialNumber(byte[] value) {
    FSerialNumber = value;
  }

}
