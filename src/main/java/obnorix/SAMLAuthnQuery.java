/*
 * Wraps one SamlAuthnContextSettings and reads or writes its comparison, context class references,
 * reference type and session index. Setters rethrow any OperationException as ObnoRixException.
 * clone copies the settings into a new instance from newInstance, so edits to the clone do not
 * reach the original.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlAuthnContextSettings;

public class SAMLAuthnQuery implements Cloneable {

  /**
   * Replaced by both constructors: the no-argument one creates new settings, and the other adopts
   * the caller's settings without copying.
   */
  private SamlAuthnContextSettings authnQueryData = null;
  /**
   * Reference type codes for setRefType, unknown, class or declaration. The setter stores any int
   * without checking it against them.
   */
  public static final int cacrtUnknown = 0;
  public static final int cacrtClass = 1;
  public static final int cacrtDecl = 2;
  /**
   * Comparison codes 0 to 4 for setComparison. Their values overlap the reference type codes, so
   * keep track of which setter a number is passed to.
   */
  public static final int cacctNone = 0;
  public static final int cacctExact = 1;
  public static final int cacctMinimum = 2;
  public static final int cacctMaximum = 3;
  public static final int cacctBetter = 4;
  
  public int getComparison() {
    return authnQueryData.comparison; // SamlAuthnContextSettings
  }

  /**
   * All class references are held in one string field, classRefs.
   */
  public String getContextClassRefs() {
    return authnQueryData.classRefs; // SamlAuthnContextSettings
  }

  public int getRefType() {
    return authnQueryData.refType; // SamlAuthnContextSettings
  }

  public String getSessionIndex() {
    return authnQueryData.sessionIndex; // SamlAuthnContextSettings
  }

  public void setComparison(int comparison) throws ObnoRixException {
    try {
      authnQueryData.comparison = comparison; // SamlAuthnContextSettings
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setContextClassRefs(String contextClassRefs) throws ObnoRixException {
    try {
      authnQueryData.classRefs = contextClassRefs; // SamlAuthnContextSettings
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setRefType(int refType) throws ObnoRixException {
    try {
      authnQueryData.refType = refType; // SamlAuthnContextSettings
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setSessionIndex(String sessionIndex) throws ObnoRixException {
    try {
      authnQueryData.sessionIndex = sessionIndex; // SamlAuthnContextSettings
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public SAMLAuthnQuery() {
    this.authnQueryData = new SamlAuthnContextSettings();
  }
  
  /**
   * The cast assumes newInstance returns SamlAuthnContextSettings; otherwise it throws
   * ClassCastException.
   */
  public Object clone(){
    CloneableState _target = this.authnQueryData.newInstance();
    _target.copyFrom(this.authnQueryData);
    return new SAMLAuthnQuery((SamlAuthnContextSettings)_target);
  }
  
  /**
   * Shares the given settings with the caller; SAMLAuthnQueryList.wrap uses this so item edits
   * reach the stored element.
   */
  public SAMLAuthnQuery(SamlAuthnContextSettings oData){
    this.authnQueryData = oData;
  }

  public SamlAuthnContextSettings getAuthnQueryData(){
    return this.authnQueryData;
  }
}
