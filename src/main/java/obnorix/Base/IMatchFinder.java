/*
 * Groups five function-typed public fields, Init through Skip, which start null until other code
 * assigns them; the class itself has no methods.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class IMatchFinder extends DestructibleObject {
  public TMf_Init_Func Init; 
  public TMf_GetNumAvailableBytes_Func GetNumAvailableBytes; 
  public TMf_GetPointerToCurrentPos_Func GetPointerToCurrentPos; 
  public TMf_GetMatches_Func GetMatches; 
  public TMf_Skip_Func Skip; 

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
