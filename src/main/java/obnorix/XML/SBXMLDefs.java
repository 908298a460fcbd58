package obnorix.XML;

/**
 * The XML unit's shared values: the empty XML string, and the W3C and IETF algorithm and
 * namespace URIs that the XML, XML security and SOAP code compare against and write.
 */
public final class SBXMLDefs {

  public static final String EmptyXMLString = "";

  /**
   * The algorithm and namespace URIs are versioned: each matches its default and latest
   * spelling and its aliases (TElVersionURI.isEqual), and a "#WithComments" form derives from
   * its base URI.
   */
  public static final TElVersionURI xmlCanonicalization = new TElVersionURI(
      "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", null);
  public static final TElVersionURI xmlCanonicalizationWithComments =
      new TElVersionURI(xmlCanonicalization, "#WithComments");
  public static final TElVersionURI xmlCanonicalization_v1_1 = new TElVersionURI(
      "http://www.w3.org/2006/12/xml-c14n11", "http://www.w3.org/2006/12/xml-c14n11", null);
  public static final TElVersionURI xmlCanonicalizationWithComments_v1_1 =
      new TElVersionURI(xmlCanonicalization_v1_1, "#WithComments");
  /** Listed without its "#" too, which the derived "#WithComments" form is matched against. */
  public static final TElVersionURI xmlCanonicalizationExcl = new TElVersionURI(
      "http://www.w3.org/2001/10/xml-exc-c14n#", "http://www.w3.org/2001/10/xml-exc-c14n#",
      new String[] {"http://www.w3.org/2001/10/xml-exc-c14n"});
  public static final TElVersionURI xmlCanonicalizationExclWithComments =
      new TElVersionURI(xmlCanonicalizationExcl, "#WithComments");
  public static final TElVersionURI xmlXPath = new TElVersionURI(
      "http://www.w3.org/TR/1999/REC-xpath-19991116", "http://www.w3.org/TR/1999/REC-xpath-19991116", null);
  public static final TElVersionURI xmlXPathFilter2 = new TElVersionURI(
      "http://www.w3.org/2002/06/xmldsig-filter2", "http://www.w3.org/2002/06/xmldsig-filter2", null);
  public static final TElVersionURI xmlSOAPEnvelopeNamespace_v1_2 = new TElVersionURI(
      "http://www.w3.org/2003/05/soap-envelope", "http://www.w3.org/2003/05/soap-envelope", null);
  /** GOST algorithm URIs of RFC 4051. */
  public static final TElVersionURI xmlDigestMethodGOSTR3411 = new TElVersionURI(
      "http://www.w3.org/2001/04/xmldsig-more#gostr3411", "http://www.w3.org/2001/04/xmldsig-more#gostr3411", null);
  public static final TElVersionURI xmlSignatureAlgorithmGOSTR34102001_GOSTR3411 = new TElVersionURI(
      "http://www.w3.org/2001/04/xmldsig-more#gostr34102001-gostr3411",
      "http://www.w3.org/2001/04/xmldsig-more#gostr34102001-gostr3411", null);
  public static final TElVersionURI xmlSignatureAlgorithmGOSTR341094_GOSTR3411 = new TElVersionURI(
      "http://www.w3.org/2001/04/xmldsig-more#gostr341094-gostr3411",
      "http://www.w3.org/2001/04/xmldsig-more#gostr341094-gostr3411", null);

  private SBXMLDefs() {
  }
}
