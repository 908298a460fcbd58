/*
 * Holds one public key attribute as a name, a value and a mandatory flag.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;

class TPubKeyAttr extends DestructibleObject
{
  protected String FName;
  protected boolean FMandatory;
  protected String FValue;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TPubKeyAttr ()
  {
  }	

  public static void fpc_init_typed_consts_helper()
  {
    ;
  }
}
