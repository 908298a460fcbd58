/*
 * Group attribute: IETF attribute syntax whose type is set to the group OID constant.
 */
package obnorix.Base;

public class TElACGroupAttribute extends TElACIetfAttrSyntaxBasedAttribute {

public TElACGroupAttribute() {
super();

FType = TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_GROUP);

}
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
