/*
 * Wraps a single public TElKMIPSession reference as a Copyable holder and adds nothing else.
 */
package obnorix.KMIP.Client;

import app.crypto.support.Copyable;

final class AttributeValueScope extends Copyable {
  public TElKMIPSession self;
  
  public AttributeValueScope() {
    super();
  }
}
