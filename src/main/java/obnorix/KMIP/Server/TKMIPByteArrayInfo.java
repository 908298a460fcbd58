/*
 * One pool slot of TKMIPByteArrayManager: the stored buffer, its connection ID, a vacant flag
 * marking the slot free for reuse, and a back-reference to the manager. The manager changes these
 * fields while holding its lock, and the setters themselves neither lock nor copy the array.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

class TKMIPByteArrayInfo extends DestructibleObject {
  protected long FConnectionID;
  protected TKMIPByteArrayManager FOwner;
  protected boolean FVacant;
  protected byte[] FValue;
  public long getConnectionID() {
    return FConnectionID;
  }

  public TKMIPByteArrayManager getOwner() {
    return FOwner;
  }

  public boolean getVacant() {
    return FVacant;
  }

  public byte[] getValue() {
    return FValue;
  }

  public void setConnectionID(long v) {
    FConnectionID = v;
  }

  public void setOwner(TKMIPByteArrayManager v) {
    FOwner = v;
  }

  public void setVacant(boolean v) {
    FVacant = v;
  }

  public void setValue(byte[] v) {
    FValue = v;
  }
  public static  void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }

}
