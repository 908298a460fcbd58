/*
 * Wraps one SamlAuthnRequest and reads or writes its fields: assertion consumer URL and index,
 * attribute consuming index, context class references with comparison and reference type, flags,
 * force-authentication and passive switches, name ID policy, protocol binding, provider name and
 * scoping values. The wrapped request is the only state, so wrappers sharing one request see each
 * other's writes. Setters rethrow any OperationException as ObnoRixException. clone copies the
 * request into a new instance from newInstance.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlAuthnRequest;

public class SAMLAuthnRequest implements Cloneable {
  
  /**
   * The null initializer is replaced by both constructors: the no-argument one creates an empty
   * request, and the other adopts the caller's request without copying.
   */
  private SamlAuthnRequest authnRequestData = null;
  /**
   * Reference type codes for setContextRefType. They have the same values as in SAMLAuthnQuery,
   * but this class keeps its own copy.
   */
  public static final int cacrtUnknown = 0;
  public static final int cacrtClass = 1;
  public static final int cacrtDecl = 2;
  /**
   * Comparison codes 0 to 4 for setContextComparison. The setter stores any int without checking
   * it against them.
   */
  public static final int cacctNone = 0;
  public static final int cacctExact = 1;
  public static final int cacctMinimum = 2;
  public static final int cacctMaximum = 3;
  public static final int cacctBetter = 4;
  
  /**
   * Reads attributeConsumingIndex; several getters here read record fields with shorter names than
   * their own, for example getScopingGetComplete reads idpGetComplete.
   */
  public int getAttributeConsumingServiceIndex() {
    return authnRequestData.attributeConsumingIndex; // SamlAuthnRequest
  }

  public String getContextClassRefs() {
    // All context class references are held in one string field, contextClasses.
    return authnRequestData.contextClasses; // SamlAuthnRequest
  }

  public int getContextComparison() {
    return authnRequestData.comparison; // SamlAuthnRequest
  }

  public int getContextRefType() {
    return authnRequestData.contextRefType; // SamlAuthnRequest
  }

  /**
   * flags is passed through as a raw int; this class neither sets nor tests individual bits.
   */
  public int getFlags() {
    return authnRequestData.flags; // SamlAuthnRequest
  }

  public boolean getForceAuthn() {
    return authnRequestData.forceAuthn; // SamlAuthnRequest
  }

  public boolean getIsPassive() {
    return authnRequestData.isPassive; // SamlAuthnRequest
  }

  public boolean getNameIDPolicyAllowCreate() {
    return authnRequestData.allowCreate; // SamlAuthnRequest
  }

  public String getNameIDPolicyFormat() {
    return authnRequestData.nameIdFormat; // SamlAuthnRequest
  }

  public String getNameIDPolicySPNameQualifier() {
    return authnRequestData.spNameQualifier; // SamlAuthnRequest
  }

  public String getProtocolBinding() {
    return authnRequestData.protocolBinding; // SamlAuthnRequest
  }

  public String getProviderName() {
    return authnRequestData.providerName; // SamlAuthnRequest
  }

  public String getScopingGetComplete() {
    return authnRequestData.idpGetComplete; // SamlAuthnRequest
  }

  /**
   * Returns the stored proxy count unchanged; this class puts no limit on its value.
   */
  public int getScopingProxyCount() {
    return authnRequestData.proxyCount; // SamlAuthnRequest
  }

  public String getScopingRequesterIDs() {
    return authnRequestData.requesterIds; // SamlAuthnRequest
  }

  /**
   * Each setter makes one field assignment and turns any OperationException into ObnoRixException.
   */
  public void setAttributeConsumingServiceIndex(int attributeConsumingIndex) throws ObnoRixException {
    try {
      authnRequestData.attributeConsumingIndex = attributeConsumingIndex; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setContextClassRefs(String contextClassRefs) throws ObnoRixException {
    try {
      authnRequestData.contextClasses = contextClassRefs; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setContextComparison(int contextComparison) throws ObnoRixException {
    try {
      authnRequestData.comparison = contextComparison; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setContextRefType(int contextRefType) throws ObnoRixException {
    try {
      authnRequestData.contextRefType = contextRefType; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setFlags(int flags) throws ObnoRixException {
    try {
      authnRequestData.flags = flags; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setForceAuthn(boolean forceAuthn) throws ObnoRixException {
    try {
      authnRequestData.forceAuthn = forceAuthn; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setIsPassive(boolean isPassive) throws ObnoRixException {
    try {
      authnRequestData.isPassive = isPassive; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The boolean is written to the request field allowCreate; the getter above reads the same
   * field.
   */
  public void setNameIDPolicyAllowCreate(boolean nameIDPolicyAllowCreate) throws ObnoRixException {
    try {
      authnRequestData.allowCreate = nameIDPolicyAllowCreate; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setNameIDPolicyFormat(String nameIDPolicyFormat) throws ObnoRixException {
    try {
      authnRequestData.nameIdFormat = nameIDPolicyFormat; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setNameIDPolicySPNameQualifier(String nameIDPolicySPNameQualifier) throws ObnoRixException {
    try {
      authnRequestData.spNameQualifier = nameIDPolicySPNameQualifier; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setProtocolBinding(String protocolBinding) throws ObnoRixException {
    try {
      authnRequestData.protocolBinding = protocolBinding; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setProviderName(String providerName) throws ObnoRixException {
    try {
      authnRequestData.providerName = providerName; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setScopingGetComplete(String scopingGetComplete) throws ObnoRixException {
    try {
      authnRequestData.idpGetComplete = scopingGetComplete; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Any int is accepted, including negative values.
   */
  public void setScopingProxyCount(int scopingProxyCount) throws ObnoRixException {
    try {
      authnRequestData.proxyCount = scopingProxyCount; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setScopingRequesterIDs(String scopingRequesterIDs) throws ObnoRixException {
    try {
      authnRequestData.requesterIds = scopingRequesterIDs; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The assertion consumer URL and index pair below reads and writes the same way as the other
   * accessors.
   */
  public String getAssertionConsumerServiceURL() {
    return authnRequestData.assertionConsumerUrl; // SamlAuthnRequest
  }

  public void setAssertionConsumerServiceURL(String assertionConsumerServiceURL) throws ObnoRixException {
    try {
      authnRequestData.assertionConsumerUrl = assertionConsumerServiceURL; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public int getAssertionConsumerServiceIndex() {
    return authnRequestData.assertionConsumerIndex; // SamlAuthnRequest
  }

  public void setAssertionConsumerServiceIndex(int assertionConsumerServiceIndex) throws ObnoRixException {
    try {
      authnRequestData.assertionConsumerIndex = assertionConsumerServiceIndex; // SamlAuthnRequest
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public SAMLAuthnRequest() {
    this.authnRequestData = new SamlAuthnRequest();
  }
  
  /**
   * The cast needs newInstance to return a SamlAuthnRequest; any other type throws
   * ClassCastException. copyFrom fills the new request, so the clone's setters do not affect this
   * object.
   */
  public Object clone(){
    CloneableState _target = this.authnRequestData.newInstance();
    _target.copyFrom(this.authnRequestData);
    return new SAMLAuthnRequest((SamlAuthnRequest)_target);
  }
  
  /**
   * Shares the request with the caller; SAMLAuthnRequestList.wrap relies on this so edits to an
   * item reach the stored element.
   */
  public SAMLAuthnRequest(SamlAuthnRequest oData){
    this.authnRequestData = oData;
  }

  /**
   * Returns the live request, not a copy.
   */
  public SamlAuthnRequest getAuthnRequestData(){
    return this.authnRequestData;
  }
}
