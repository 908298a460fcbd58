/*
 * Holds one certificate's revocation-check record (status, update and revocation times, reason,
 * serial and issuer bytes) and moves it between objects and an XML element. The constructor runs
 * reset to set defaults. copyFrom copies every field except certificate. writeXml appends one
 * child element per field, and readXml reads the same element names back, so the two stay in step
 * only while their names match.
 */
package app.signing;

import obnorix.Base.SBEncoding;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class CertStatus extends CloneableState {
  /**
   * Not touched by reset, copyFrom, writeXml or readXml, so it survives a reset and is not carried
   * over by a copy or an XML round trip.
   */
  public TElX509Certificate certificate = null;
  public int status;
  public String thisUpdate;
  public String nextUpdate;
  public String revocationDate;
  public int revocationReason;
  public byte[] serialNumber;
  public byte[] issuerName;
  public byte[] issuerKeyHash;

  /**
   * Restores defaults: status 1, empty date strings, reason 0, and the three byte fields sized to
   * zero through ValueUtils.resizeBytes.
   */
  public final void reset() {
    status = 1;
    thisUpdate = "";
    nextUpdate = "";
    revocationDate = "";
    revocationReason = 0;
    serialNumber = ValueUtils.resizeBytes(0, (byte[]) null);
    issuerName = ValueUtils.resizeBytes(0, (byte[]) null);
    issuerKeyHash = ValueUtils.resizeBytes(0, (byte[]) null);
  }

  public CertStatus() {
    reset();
  }

  /**
   * Anything that is not a CertStatus goes to throwInvalidObjectType, and this object is left
   * unchanged. Byte arrays are assigned by reference, so source and copy share them and an
   * in-place edit on one shows in the other.
   */
  @Override
  public final void copyFrom(CloneableState obj) {
    if (!(obj instanceof CertStatus)) {
      ValueUtils.throwInvalidObjectType();
      return;
    }
    // The guard above means each instanceof test here always holds, so every line reads straight
    // from the source.
    status = ((obj instanceof CertStatus) ? (CertStatus) obj : (CertStatus) null).status;
    thisUpdate = ((obj instanceof CertStatus) ? (CertStatus) obj : (CertStatus) null).thisUpdate;
    nextUpdate = ((obj instanceof CertStatus) ? (CertStatus) obj : (CertStatus) null).nextUpdate;
    revocationDate = ((obj instanceof CertStatus) ? (CertStatus) obj : (CertStatus) null).revocationDate;
    revocationReason = ((obj instanceof CertStatus) ? (CertStatus) obj : (CertStatus) null).revocationReason;
    serialNumber = ((obj instanceof CertStatus) ? (CertStatus) obj : (CertStatus) null).serialNumber;
    issuerName = ((obj instanceof CertStatus) ? (CertStatus) obj : (CertStatus) null).issuerName;
    issuerKeyHash = ((obj instanceof CertStatus) ? (CertStatus) obj : (CertStatus) null).issuerKeyHash;
  }

  @Override
  public final CloneableState newInstance() {
    return new CertStatus();
  }

  /**
   * Appends eight sibling elements directly under node with no wrapping container. Integers are
   * written as decimal text and byte arrays as base64. issuerKeyHash goes under the name
   * IssuerKey, which is the name readXml looks for.
   */
  public final void writeXml(TElXMLDOMDocument aDoc, TElXMLDOMElement node) {
    TElXMLDOMElement elm = null;
    elm = aDoc.createElement(("CertStatus"));
    elm.setTextContent(Integer.toString(status));
    node.appendChild(elm);
    elm = aDoc.createElement(("NextUpdate"));
    elm.setTextContent(nextUpdate);
    node.appendChild(elm);
    elm = aDoc.createElement(("ThisUpdate"));
    elm.setTextContent(thisUpdate);
    node.appendChild(elm);
    elm = aDoc.createElement(("RevocationDate"));
    elm.setTextContent(revocationDate);
    node.appendChild(elm);
    elm = aDoc.createElement(("RevocationReason"));
    elm.setTextContent(Integer.toString(revocationReason));
    node.appendChild(elm);
    elm = aDoc.createElement(("SerialNumber"));
    elm.setTextContent(SBEncoding.base64EncodeArray(serialNumber, false));
    node.appendChild(elm);
    elm = aDoc.createElement(("IssuerName"));
    elm.setTextContent(SBEncoding.base64EncodeArray(issuerName, false));
    node.appendChild(elm);
    elm = aDoc.createElement(("IssuerKey"));
    elm.setTextContent(SBEncoding.base64EncodeArray(issuerKeyHash, false));
    node.appendChild(elm);
  }

  /**
   * Looks each element up by name, so the order writeXml used does not matter, but all eight must
   * be present. On the first missing one it calls throwHexError with code 0x1B00017 and returns,
   * and fields read before that point keep their new values.
   */
  public final void readXml(TElXMLDOMElement node) {
    TElXMLDOMElement elm = null;
    TElXMLDOMNode node2 = node.findNode(("CertStatus"));
    if (node2 != null) {
      elm = (node2 instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node2 : (TElXMLDOMElement) null;
    }
    else {
      ValueUtils.throwHexError(0x1B00017, ("Wrong OCSP list structure"));
      return;
    }
    // The text is parsed as a long and narrowed to int; for example, the text "1" that writeXml
    // produces for the default status reads back as 1.
    status = (int) ValueUtils.parseLongValue(elm.getTextContent());
    node2 = node.findNode(("NextUpdate"));
    if (node2 != null) {
      elm = (node2 instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node2 : (TElXMLDOMElement) null;
    }
    else {
      ValueUtils.throwHexError(0x1B00017, ("Wrong OCSP list structure"));
      return;
    }
    nextUpdate = elm.getTextContent();
    node2 = node.findNode(("ThisUpdate"));
    if (node2 != null) {
      elm = (node2 instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node2 : (TElXMLDOMElement) null;
    }
    else {
      ValueUtils.throwHexError(0x1B00017, ("Wrong OCSP list structure"));
      return;
    }
    thisUpdate = elm.getTextContent();
    node2 = node.findNode(("RevocationDate"));
    if (node2 != null) {
      elm = (node2 instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node2 : (TElXMLDOMElement) null;
    }
    else {
      ValueUtils.throwHexError(0x1B00017, ("Wrong OCSP list structure"));
      return;
    }
    revocationDate = elm.getTextContent();
    node2 = node.findNode(("RevocationReason"));
    if (node2 != null) {
      elm = (node2 instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node2 : (TElXMLDOMElement) null;
    }
    else {
      ValueUtils.throwHexError(0x1B00017, ("Wrong OCSP list structure"));
      return;
    }
    revocationReason = (int) ValueUtils.parseLongValue(elm.getTextContent());
    node2 = node.findNode(("SerialNumber"));
    if (node2 != null) {
      elm = (node2 instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node2 : (TElXMLDOMElement) null;
    }
    else {
      ValueUtils.throwHexError(0x1B00017, ("Wrong OCSP list structure"));
      return;
    }
    // Decodes the base64 text that writeXml produced back into the original bytes.
    serialNumber = SBEncoding.base64DecodeArray(elm.getTextContent());
    node2 = node.findNode(("IssuerName"));
    if (node2 != null) {
      elm = (node2 instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node2 : (TElXMLDOMElement) null;
    }
    else {
      ValueUtils.throwHexError(0x1B00017, ("Wrong OCSP list structure"));
      return;
    }
    issuerName = SBEncoding.base64DecodeArray(elm.getTextContent());
    node2 = node.findNode(("IssuerKey"));
    if (node2 != null) {
      elm = (node2 instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node2 : (TElXMLDOMElement) null;
    }
    else {
      ValueUtils.throwHexError(0x1B00017, ("Wrong OCSP list structure"));
      return;
    }
    issuerKeyHash = SBEncoding.base64DecodeArray(elm.getTextContent());
  }
}
