package obnorix.XML;

/**
 * The XML unit's shared strings: the empty XML string, and the W3C and IETF algorithm and
 * namespace URIs that the XML, XML security and SOAP code compare against and write.
 */
public final class SBXMLDefs {

  public static final String EmptyXMLString = "";

  public static final String xmlCanonicalization = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
  public static final String xmlCanonicalizationWithComments =
      "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
  public static final String xmlCanonicalization_v1_1 = "http://www.w3.org/2006/12/xml-c14n11";
  public static final String xmlCanonicalizationWithComments_v1_1 =
      "http://www.w3.org/2006/12/xml-c14n11#WithComments";
  public static final String xmlCanonicalizationExcl = "http://www.w3.org/2001/10/xml-exc-c14n#";
  public static final String xmlCanonicalizationExclWithComments =
      "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";
  public static final String xmlXPath = "http://www.w3.org/TR/1999/REC-xpath-19991116";
  public static final String xmlXPathFilter2 = "http://www.w3.org/2002/06/xmldsig-filter2";
  public static final String xmlSOAPEnvelopeNamespace_v1_2 = "http://www.w3.org/2003/05/soap-envelope";
  /** GOST algorithm URIs of RFC 4051. */
  public static final String xmlDigestMethodGOSTR3411 =
      "http://www.w3.org/2001/04/xmldsig-more#gostr3411";
  public static final String xmlSignatureAlgorithmGOSTR34102001_GOSTR3411 =
      "http://www.w3.org/2001/04/xmldsig-more#gostr34102001-gostr3411";
  public static final String xmlSignatureAlgorithmGOSTR341094_GOSTR3411 =
      "http://www.w3.org/2001/04/xmldsig-more#gostr341094-gostr3411";

  private SBXMLDefs() {
  }
}
