/*
 * Wraps one SamlStatementRecord and reads or writes its fields, so one object can describe an
 * authentication, attribute or authorization-decision statement. The class has no state of its own
 * beyond that record. Two wrappers built on the same record therefore see each other's changes.
 * Setters rethrow any OperationException as ObnoRixException. clone gets a new record from
 * newInstance, fills it with copyFrom, and wraps the result.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlStatementRecord;

public class SAMLAssertionStatement implements Cloneable {
  
  /**
   * The null initializer is replaced in both constructors: the no-argument one creates an empty
   * record, and the other adopts the caller's record as given.
   */
  private SamlStatementRecord assertionStatementData = null;
  /**
   * Statement type codes for setStatementType and getStatementType. They are plain ints, and the
   * setter assigns any int without checking it against these three values.
   */
  public static final int csastAuthn = 0;
  public static final int csastAttribute = 1;
  public static final int csastAuthzDecision = 2;
  /**
   * Decision codes for setAuthzDecision and getAuthzDecision. They reuse the values 0 to 2 of the
   * statement type codes, so the int alone does not show which set a value belongs to.
   */
  public static final int csadnPermit = 0;
  public static final int csadnDeny = 1;
  public static final int csadnIndeterminate = 2;  
  
  /**
   * Each getter reads the record field directly. If the record-taking constructor was given null,
   * every accessor throws NullPointerException.
   */
  public int getAuthzDecision() {
    return assertionStatementData.authzDecision; // SamlStatementRecord
  }

  public String getAuthzDecisionEvidence() {
    return assertionStatementData.authzDecisionEvidence; // SamlStatementRecord
  }

  public String getAuthzActions() {
    return assertionStatementData.authzActions; // SamlStatementRecord
  }

  public String getAuthzDecisionResource() {
    return assertionStatementData.authzDecisionResource; // SamlStatementRecord
  }

  public String getAuthnInstant() {
    return assertionStatementData.authnInstant; // SamlStatementRecord
  }

  public String getAuthnSessionIndex() {
    return assertionStatementData.authnSessionIndex; // SamlStatementRecord
  }

  public String getAuthnSessionNotOnOrAfter() {
    return assertionStatementData.authnSessionNotOnOrAfter; // SamlStatementRecord
  }

  public String getAuthnSubjectLocalityAddress() {
    return assertionStatementData.authnSubjectLocalityAddress; // SamlStatementRecord
  }

  public String getAuthnSubjectLocalityDNSName() {
    return assertionStatementData.authnSubjectLocalityDNSName; // SamlStatementRecord
  }

  /**
   * The getter's name does not match the record field it reads, authenticatingAuthorities; the
   * setter below writes the same field.
   */
  public String getAuthnContextAuthenticatingAuthorities() {
    return assertionStatementData.authenticatingAuthorities; // SamlStatementRecord
  }

  public String getAuthnContextChoice() {
    return assertionStatementData.authnContextChoice; // SamlStatementRecord
  }

  public String getAuthnContextDecl() {
    return assertionStatementData.authnContextDecl; // SamlStatementRecord
  }

  public String getAuthnContextDeclRef() {
    return assertionStatementData.authnContextDeclRef; // SamlStatementRecord
  }

  public String getAuthnContextClassRef() {
    return assertionStatementData.authnContextClassRef; // SamlStatementRecord
  }

  public int getStatementType() {
    return assertionStatementData.statementType; // SamlStatementRecord
  }

  /**
   * Each setter has the same shape: one field assignment, with any OperationException rethrown as
   * ObnoRixException, the checked exception callers of this class handle.
   */
  public void setAuthzDecision(int authzDecision) throws ObnoRixException {
    try {
      assertionStatementData.authzDecision = authzDecision; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthzDecisionEvidence(String authzDecisionEvidence) throws ObnoRixException {
    try {
      assertionStatementData.authzDecisionEvidence = authzDecisionEvidence; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthzActions(String authzActions) throws ObnoRixException {
    try {
      assertionStatementData.authzActions = authzActions; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthzDecisionResource(String authzDecisionResource) throws ObnoRixException {
    try {
      assertionStatementData.authzDecisionResource = authzDecisionResource; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnInstant(String authnInstant) throws ObnoRixException {
    try {
      assertionStatementData.authnInstant = authnInstant; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnSessionIndex(String authnSessionIndex) throws ObnoRixException {
    try {
      assertionStatementData.authnSessionIndex = authnSessionIndex; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnSessionNotOnOrAfter(String authnSessionNotOnOrAfter) throws ObnoRixException {
    try {
      assertionStatementData.authnSessionNotOnOrAfter = authnSessionNotOnOrAfter; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnSubjectLocalityAddress(String authnSubjectLocalityAddress) throws ObnoRixException {
    try {
      assertionStatementData.authnSubjectLocalityAddress = authnSubjectLocalityAddress; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnSubjectLocalityDNSName(String authnSubjectLocalityDNSName) throws ObnoRixException {
    try {
      assertionStatementData.authnSubjectLocalityDNSName = authnSubjectLocalityDNSName; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnContextAuthenticatingAuthorities(String authenticatingAuthorities) throws ObnoRixException {
    try {
      assertionStatementData.authenticatingAuthorities = authenticatingAuthorities; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnContextChoice(String authnContextChoice) throws ObnoRixException {
    try {
      assertionStatementData.authnContextChoice = authnContextChoice; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnContextDecl(String authnContextDecl) throws ObnoRixException {
    try {
      assertionStatementData.authnContextDecl = authnContextDecl; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnContextDeclRef(String authnContextDeclRef) throws ObnoRixException {
    try {
      assertionStatementData.authnContextDeclRef = authnContextDeclRef; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setAuthnContextClassRef(String authnContextClassRef) throws ObnoRixException {
    try {
      assertionStatementData.authnContextClassRef = authnContextClassRef; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Pair the value with the csast constants above; no range check is made here, so a value such as
   * 7 is stored as is.
   */
  public void setStatementType(int statementType) throws ObnoRixException {
    try {
      assertionStatementData.statementType = statementType; // SamlStatementRecord
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public SAMLAssertionStatement() {
    this.assertionStatementData = new SamlStatementRecord();
  }
  
  /**
   * newInstance and copyFrom give the copy a separate record, so setters on the clone leave the
   * original untouched. The cast assumes newInstance returns a SamlStatementRecord; any other type
   * would throw ClassCastException.
   */
  public Object clone(){
    CloneableState _target = this.assertionStatementData.newInstance();
    _target.copyFrom(this.assertionStatementData);
    return new SAMLAssertionStatement((SamlStatementRecord)_target);
  }
  
  /**
   * The record is adopted without copying, so the caller and this wrapper share it. The list class
   * relies on this in wrap, so writes through an item fetched from a list reach the stored record.
   */
  public SAMLAssertionStatement(SamlStatementRecord oData){
    this.assertionStatementData = oData;
  }

  /**
   * Returns the live record rather than a copy; the list's unwrap uses it to store the record
   * itself.
   */
  public SamlStatementRecord getAssertionStatementData(){
    return this.assertionStatementData;
  }
}
