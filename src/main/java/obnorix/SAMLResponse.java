package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlIdParser;
import app.signing.SamlStatus;
import app.signing.ValueUtils;

/**
 * Wraps one SamlStatus held in content. Every getter and setter reads or writes that object, so
 * two wrappers built over the same SamlStatus see each other's changes.
 */
public class SAMLResponse implements Cloneable {
  /** <i>ResponseType</i>: SAML Artifact Response. */
  public static final int csrtArtifactResponse = 1;

  /** <i>ResponseType</i>: SAML NameIDMapping Response. */
  public static final int csrtNameIDMappingResponse = 2;

  /**
   * <i>ResponseType</i>: SAML Response. Specific for the responses sent in
   * reply to AuthnRequest.
   */
  public static final int csrtResponse = 0;

  /**
   * Only the constructors assign this. A null passed to the wrapping constructor makes every
   * accessor throw NullPointerException.
   */
  private SamlStatus content = null;

  public SAMLResponse() {
    super();
    // Gives each default-built response its own state object, so it shares nothing with other
    // instances.
    content = new SamlStatus();
  }

  @Override
  public Object clone() {
    // The copy wraps a fresh state object from newInstance, filled by copyFrom, so the two
    // responses never hold the same content reference.
    SamlStatus lInstance = content;
    final CloneableState lClone = lInstance.newInstance();
    lClone.copyFrom(lInstance);
    // The cast assumes newInstance returns a SamlStatus. Any other CloneableState type fails here
    // with ClassCastException.
    return new SAMLResponse((SamlStatus) lClone);
  }

  /**
   * Specifies a NameID.
   *
   * @return Specifies a NameID.
   */
  public String getNameID() {
    // Returns the text form of nameIdState. setNameID parses into that same object rather than
    // storing the string.
    return content.nameIdState.toString();
  }

  /**
   * Specifies some optional SAML attributes related to the response.
   *
   * <p>Usage of this property may be required by some Identity Provider
   * implementations.</p>
   *
   * <p>Currently the following properties are supported and should be written
   * in the form of <i>key=value</i> strings (e.g. <i>Format="urn:oasis:names:tc:SAML:2.0:nameid-format:transient"</i>):</p>
   * <ul>
   * <li><i>Format</i>: NameID format;</li>
   * <li><i>InResponseTo</i>: ID of the <i>AuthnRequest</i> this response is related to;</li>
   * <li><i>NotBefore</i>: the validity interval's start time (in ISO 8601 (UTC)
   * format, e.g. "2008-12-14T12:35:34.418Z");</li>
   * <li><i>NotOnOrAfter</i>: the validity interval's end time (in ISO 8601
   * (UTC) format, e.g. "2008-12-14T12:35:34.418Z");</li>
   * <li><i>Recipient</i>: the value for the <i>Recipient</i> attribute of the
   * <i>SubjectConfirmationData</i> element;</li>
   * <li><i>SPNameQualifier</i>: NameID's SPNameQualifier;</li>
   * <li><i>SPProvidedID</i>: NameID's SPProvidedID.</li>
   * </ul>
   *
   * @return Specifies some optional SAML attributes related to the response.
   */
  public String getOptionalElement() {
    // Returns the key=value text exactly as setOptionalElement stored it.
    return content.sourceNote;
  }

  /**
   * Explicitly specifies a SAML response type.
   *
   * <p>Setting this property is recommended only in specific edge cases, e.g.
   * when dealing with a faulty IDP, or conducting component tests.</p>
   *
   * <p>This property is typically set up internally by the engine.</p>
   *
   * @return Explicitly specifies a SAML response type.
   */
  public int getResponseType() {
    // Reads nameIdMode, the same field setResponseType writes. Any int stored there comes back
    // unchanged, not only the csrt constants.
    return content.nameIdMode;
  }

  /**
   * Returns the status code associated with the SAML response.
   *
   * @return The status code associated with the SAML response.
   */
  public int getStatus() {
    // Packs the status into one int: the top-level code goes in bits 16 and up, the second-level
    // sub-code in the low 16 bits. All comparisons ignore case. Example: Requester with
    // RequestDenied gives (1 << 16) | 10 = 0x1000A = 65546. Success with an unmatched sub-code
    // gives 0.
    int ret = 0;

    // Top-level mapping is Success 0, Requester 1, Responder 2, VersionMismatch 3. Any other value
    // becomes 0xff, so an unknown top code reads as 0xff << 16 = 0xFF0000 = 16711680.
    if (ValueUtils.equalsIgnoreCaseNullable(content.statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success"))
       ret = 0;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.statusCode, "urn:oasis:names:tc:SAML:2.0:status:Requester"))
       ret = 1;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.statusCode, "urn:oasis:names:tc:SAML:2.0:status:Responder"))
       ret = 2;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.statusCode, "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch"))
       ret = 3;
    else
       ret = 0xff;

    // The shift must run after the top code is chosen and before the sub-code is OR'ed in.
    // Sub-codes reach at most 19, so they never overlap the shifted part.
    ret = ret << 16;

    // Sub-codes map to 1..19 in the order listed and the first match wins. An unmatched sub-value
    // leaves the low bits at 0, which looks the same as no sub-code.
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed"))
       ret |= 1;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue"))
       ret |= 2;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy"))
       ret |= 3;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext"))
       ret |= 4;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:NoAvailableIDP"))
       ret |= 5;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:NoPassive"))
       ret |= 6;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:NoSupportedIDP"))
       ret |= 7;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:PartialLogout"))
       ret |= 8;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:ProxyCountExceeded"))
       ret |= 9;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:RequestDenied"))
       ret |= 10;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported"))
       ret |= 11;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:RequestVersionDeprecated"))
       ret |= 12;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooHigh"))
       ret |= 13;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooLow"))
       ret |= 14;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized"))
       ret |= 15;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:TooManyResponses"))
       ret |= 16;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:UnknownAttrProfile"))
       ret |= 17;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal"))
       ret |= 18;
    else
    if (ValueUtils.equalsIgnoreCaseNullable(content.sourceSubValue, "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding"))
       ret |= 19;

    return ret;
  }

  /**
   * Specifies a sub code value associated with the response's status.
   *
   * <p>A status sub value normally looks like this:
   * &quot;urn:oasis:names:tc:SAML:2.0:status:Responder&quot;</p>
   *
   * @return Specifies a sub code value associated with the response's status.
   */
  public String getStatusCodeSubValue() {
    // Returns the stored string as is; getStatus is where it gets mapped to a number.
    return content.sourceSubValue;
  }

  /**
   * Specifies a status code value associated with the response.
   *
   * <p>A status code typically looks like this:
   * <i>Top-level code</i>:&quot;urn:oasis:names:tc:SAML:2.0:status:Success&quot;,
   * <i>Second-level code</i>:&quot;urn:oasis:names:tc:SAML:2.0:status:Responder&quot;</p>
   *
   * @return Specifies a status code value associated with the response.
   */
  public String getStatusCodeValue() {
    return content.statusCode;
  }

  /**
   * Specifies some optional, additional information related to the response's
   * status.
   *
   * @return Specifies some optional, additional information related to the
   * response's status.
   */
  public String getStatusDetail() {
    return content.statusDetailText;
  }

  /**
   * Specifies some optional, human-readable message describing the status of
   * the response.
   *
   * @return Specifies some optional, human-readable message describing the
   * status of the response.
   */
  public String getStatusMessage() {
    return content.statusMessage;
  }

  /**
   * Specifies a NameID.
   *
   * @param value Specifies a NameID.
   * @throws ObnoRixException In case of error.
   */
  public void setNameID(String value) throws ObnoRixException {
    try {
      // Parses the value into the existing nameIdState. A parse failure arrives as
      // OperationException and is rethrown wrapped in ObnoRixException.
      SamlIdParser.parseNameId(value, content.nameIdState);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies some optional SAML attributes related to the response.
   *
   * <p>Usage of this property may be required by some Identity Provider
   * implementations.</p>
   *
   * <p>Currently the following properties are supported and should be written
   * in the form of <i>key=value</i> strings (e.g. <i>Format="urn:oasis:names:tc:SAML:2.0:nameid-format:transient"</i>):</p>
   * <ul>
   * <li><i>Format</i>: NameID format;</li>
   * <li><i>InResponseTo</i>: ID of the <i>AuthnRequest</i> this response is related to;</li>
   * <li><i>NotBefore</i>: the validity interval's start time (in ISO 8601 (UTC)
   * format, e.g. "2008-12-14T12:35:34.418Z");</li>
   * <li><i>NotOnOrAfter</i>: the validity interval's end time (in ISO 8601
   * (UTC) format, e.g. "2008-12-14T12:35:34.418Z");</li>
   * <li><i>Recipient</i>: the value for the <i>Recipient</i> attribute of the
   * <i>SubjectConfirmationData</i> element;</li>
   * <li><i>SPNameQualifier</i>: NameID's SPNameQualifier;</li>
   * <li><i>SPProvidedID</i>: NameID's SPProvidedID.</li>
   * </ul>
   *
   * @param value Specifies some optional SAML attributes related to the
   * response.
   * @throws ObnoRixException In case of error.
   */
  public void setOptionalElement(String value) throws ObnoRixException {
    try {
      // Stored as given with no format check; getOptionalElement returns the same text.
      content.sourceNote = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Explicitly specifies a SAML response type.
   *
   * <p>Setting this property is recommended only in specific edge cases, e.g.
   * when dealing with a faulty IDP, or conducting component tests.</p>
   *
   * <p>This property is typically set up internally by the engine.</p>
   *
   * @param value Explicitly specifies a SAML response type.
   * @throws ObnoRixException In case of error.
   */
  public void setResponseType(int value) throws ObnoRixException {
    try {
      // Any int is accepted here; nothing limits it to csrtResponse, csrtArtifactResponse or
      // csrtNameIDMappingResponse.
      content.nameIdMode = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies a sub code value associated with the response's status.
   *
   * <p>A status sub value normally looks like this:
   * &quot;urn:oasis:names:tc:SAML:2.0:status:Responder&quot;</p>
   *
   * @param value Specifies a sub code value associated with the response's
   * status.
   * @throws ObnoRixException In case of error.
   */
  public void setStatusCodeSubValue(String value) throws ObnoRixException {
    try {
      // This string feeds the low 16 bits of getStatus and is matched there case-insensitively.
      this.content.sourceSubValue = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies a status code value associated with the response.
   *
   * <p>A status code typically looks like this:
   * <i>Top-level code</i>:&quot;urn:oasis:names:tc:SAML:2.0:status:Success&quot;,
   * <i>Second-level code</i>:&quot;urn:oasis:names:tc:SAML:2.0:status:Responder&quot;</p>
   *
   * @param value Specifies a status code value associated with the response.
   * @throws ObnoRixException In case of error.
   */
  public void setStatusCodeValue(String value) throws ObnoRixException {
    try {
      // This string feeds the top part of getStatus. Values other than the four known codes read
      // back there as 0xff.
      content.statusCode = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies some optional, additional information related to the response's
   * status.
   *
   * @param value Specifies some optional, additional information related to
   * the response's status.
   * @throws ObnoRixException In case of error.
   */
  public void setStatusDetail(String value) throws ObnoRixException {
    try {
      content.statusDetailText = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies some optional, human-readable message describing the status of
   * the response.
   *
   * @param value Specifies some optional, human-readable message describing
   * the status of the response.
   * @throws ObnoRixException In case of error.
   */
  public void setStatusMessage(String value) throws ObnoRixException {
    try {
      content.statusMessage = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Creates an instance by wrapping a content.
   *
   * @param content Specifies a content.
   */
  public SAMLResponse(SamlStatus content) {
    super();
    // Keeps the given object itself, not a copy. Changes made through this wrapper show up in the
    // caller's SamlStatus, and the reverse.
    this.content = content;
  }

  /**
   * Returns a content for this object.
   *
   * @return A content for this object.
   */
  public SamlStatus getContent() {
    // Returns the live state, not a copy. SAMLResponseList.unwrap hands out this same object.
    return content;
  }

  /**
   * Sets a status code associated with the SAML response.
   *
   * @param value Specifies a status code associated with the SAML response.
   * @throws ObnoRixException In case of error.
   */
  public void setStatus(int value) throws ObnoRixException {
    try {
      // The int goes straight to applyStatusCode. Its failures arrive as OperationException and
      // are rethrown wrapped.
      content.applyStatusCode(value);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
}
