/*
 * Mirrors a PKCS#11 mechanism record, made up of mechanism code, parameter pointer and parameter
 * length, as a dynamic struct that writes and reads these three fields in declaration order.
 */
package obnorix.PKI;

import obnorix.Base.JNI;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class SB_CK_MECHANISM extends TElDynStruct {
  public long mechanism;
  public JNI.Pointer pParameter;
  public long ulParameterLen;  // Length of pParameter

  static {
    fpc_init_typed_consts_helper();
  }

  public SB_CK_MECHANISM(int InitialFieldCount, int InitialFieldLength, int FMaxFieldLength, boolean outer) {
    super( InitialFieldCount, InitialFieldLength, FMaxFieldLength, outer );
    this.pParameter = SBDynStruct.nullPtr();
    // Raises the maximum field length so it is never below InitialFieldLength.
    this.FMaxFieldLength = (int)SBUtils.max(FMaxFieldLength, InitialFieldLength);
  }

  public SB_CK_MECHANISM() { }

  public static void fpc_init_typed_consts_helper() {
    // nothing in this case
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  @Override
  public void doDeserialize() {
    this.mechanism = this.readLongInt();
    // readPtr receives the current pointer. Fields must be read in exactly the order doSerialize
    // writes them.
    this.pParameter = this.readPtr(this.pParameter);
    this.ulParameterLen = this.readLongInt();
  }

  @Override
  public void doSerialize() {
    this.writeLongInt(this.mechanism);
    this.writePtr(this.pParameter);
    this.writeLongInt(this.ulParameterLen);
  }

}
