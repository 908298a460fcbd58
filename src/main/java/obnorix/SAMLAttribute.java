/*
 * Wraps one SamlAttributeState and reads or writes its name, name format, friendly name, value
 * string and index. Every accessor works on that state directly, and setters rethrow any
 * OperationException as ObnoRixException. clone builds a new state with newInstance and copyFrom,
 * so the copy is independent of the original.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlAttributeState;

public class SAMLAttribute implements Cloneable {
  
  /**
   * Set by both constructors: the no-argument one creates an empty state, and the other adopts the
   * caller's state without copying.
   */
  private SamlAttributeState attributeData;
  
  /**
   * All values travel in the single string field value; this class does not split or join them.
   */
  public String getValues() {
    return attributeData.value; // SamlAttributeState
  }

  /**
   * Reads the state's attributeIndex, the same field that setStatementIndex writes, despite the
   * different names.
   */
  public int getStatementIndex() {
    return attributeData.attributeIndex; // SamlAttributeState
  }

  public String getFriendlyName() {
    return attributeData.friendlyName; // SamlAttributeState
  }

  public String getNameFormat() {
    return attributeData.nameFormat; // SamlAttributeState
  }

  public String getName() {
    return attributeData.name; // SamlAttributeState
  }

  public void setValues(String values) throws ObnoRixException {
    try {
      attributeData.value = values; // SamlAttributeState
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setStatementIndex(int statementIndex) throws ObnoRixException {
    try {
      attributeData.attributeIndex = statementIndex; // SamlAttributeState
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setFriendlyName(String friendlyName) throws ObnoRixException {
    try {
      attributeData.friendlyName = friendlyName; // SamlAttributeState
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setNameFormat(String nameFormat) throws ObnoRixException {
    try {
      attributeData.nameFormat = nameFormat; // SamlAttributeState
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setName(String name) throws ObnoRixException {
    try {
      attributeData.name = name; // SamlAttributeState
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public SAMLAttribute() {
    this.attributeData = new SamlAttributeState();
  }
  
  /**
   * The cast requires newInstance to return a SamlAttributeState; a different type would throw
   * ClassCastException.
   */
  public Object clone(){
    CloneableState _target = this.attributeData.newInstance();
    _target.copyFrom(this.attributeData);
    return new SAMLAttribute((SamlAttributeState)_target);
  }
  
  /**
   * The wrapper and the caller share this state, and SAMLAttributeList.wrap relies on that so
   * edits reach the stored element.
   */
  public SAMLAttribute(SamlAttributeState oData){
    this.attributeData = oData;
  }

  public SamlAttributeState getAttributeData(){
    return this.attributeData;
  }
}
