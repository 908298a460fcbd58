/*
 * Wraps one AuthzDecisionSettings and reads or writes its actions and resource strings. Setters
 * rethrow any OperationException as ObnoRixException. clone copies the settings into a new
 * instance from newInstance, so the copy is independent of the original.
 */
package obnorix;

import app.signing.AuthzDecisionSettings;
import app.signing.CloneableState;
import app.signing.OperationException;

public class SAMLAuthzDecisionQuery implements Cloneable {
  
  /**
   * Set by both constructors: new settings in the no-argument one, the caller's settings shared
   * as-is in the other.
   */
  private AuthzDecisionSettings authzDecisionQueryData;

  public String getActions() {
    return authzDecisionQueryData.actions; // AuthzDecisionSettings
  }

  public String getResource() {
    return authzDecisionQueryData.resource; // AuthzDecisionSettings
  }

  public void setActions(String actions) throws ObnoRixException {
    try {
      authzDecisionQueryData.actions = actions; // AuthzDecisionSettings
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setResource(String resource) throws ObnoRixException {
    try {
      authzDecisionQueryData.resource = resource; // AuthzDecisionSettings
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public SAMLAuthzDecisionQuery() {
    this.authzDecisionQueryData = new AuthzDecisionSettings();
  }
  
  /**
   * The cast requires newInstance to return AuthzDecisionSettings, or it throws
   * ClassCastException.
   */
  public Object clone(){
    CloneableState _target = this.authzDecisionQueryData.newInstance();
    _target.copyFrom(this.authzDecisionQueryData);
    return new SAMLAuthzDecisionQuery((AuthzDecisionSettings)_target);
  }
  
  public SAMLAuthzDecisionQuery(AuthzDecisionSettings oData){
    this.authzDecisionQueryData = oData;
  }

  public AuthzDecisionSettings getAuthzDecisionQueryData(){
    return this.authzDecisionQueryData;
  }
}
