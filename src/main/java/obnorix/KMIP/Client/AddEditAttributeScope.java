/*
 * Holds one public TElKMIPSession reference in a Copyable object and adds no behavior.
 */
package obnorix.KMIP.Client;

import app.crypto.support.Copyable;

final class AddEditAttributeScope extends Copyable {
  public TElKMIPSession self;
  
  public AddEditAttributeScope() {
    super();
  }
}
