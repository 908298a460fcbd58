/*
 * Plain record of an object index, a short kind and an int type, whose setters store any value,
 * negative ones included, without checks.
 */
package obnorix.KMIP.Server;

import obnorix.Base.TSBBaseObject;

public class TElKMIPStorageObject extends TSBBaseObject {
  int FObjectIndex;
  short FObjectKind;
  int FObjectType;
  public int getObjectIndex() {
    return FObjectIndex;
  }

  public short getObjectKind() {
    return FObjectKind;
  }

  public int getObjectType() {
    return FObjectType;
  }

  public void setObjectIndex(int v) {
    FObjectIndex = v;
  }

  public void setObjectKind(short v) {
    FObjectKind = v;
  }

  public void setObjectType(int v) {
    FObjectType = v;
  }
  public static  void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }

}
