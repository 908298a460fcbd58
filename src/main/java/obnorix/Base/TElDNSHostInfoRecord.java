/*
 * Holds a DNS host-info record made of two strings, a CPU name and an OS name, taken from and
 * written back to record data. The constructor tags the record with its resource type. read lets
 * the base class fill FData and then parses both strings out of it. saveRData writes CPU and then
 * OS, and calcRData counts their characters plus one length byte each. assign copies both strings
 * from another host-info record after the base copy.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSHostInfoRecord extends TElDNSResourceRecord {
  protected String FCPU = SBStrUtils.EmptyString;
  protected String FOS = SBStrUtils.EmptyString;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElDNSHostInfoRecord() {
    super();
    setResourceType(TSBDNSResourceType.dnsHostInfo);
  }

  /**
   * Binds create__fpcvirtualclassmethod__ (taking a Class) on cls, copies that binding into a
   * typed CreateInvoker and calls it with no arguments, returning the record it builds.
   */
  public static TElDNSHostInfoRecord create(Class cls) {
    VirtualClassMethodInvoker classInvoker = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    CreateInvoker invoker = new CreateInvoker();
    classInvoker.fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDNSHostInfoRecord create__fpcvirtualclassmethod__(Class cls) {
    return new TElDNSHostInfoRecord();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void assign(TElDNSResourceRecord value) {
    super.assign(value);
    if (value instanceof TElDNSHostInfoRecord) {
      TElDNSHostInfoRecord hir = (TElDNSHostInfoRecord) value;
      FCPU = hir.FCPU;
      FOS = hir.FOS;
    }
  }

  @Override
  public int calcRData() {
    // A null string counts as empty, so the result is never below 2; CPU "x86" with OS "Linux"
    // gives 3 + 5 + 2 = 10.
    return (FOS == null ? 0 : FOS.length()) + ((FCPU == null) ? 0 : FCPU.length()) + 2;
  }

  public String getCPU() {
    return FCPU;
  }

  public String getOS() {
    return FOS;
  }

  @Override
  public void read(byte[] data, int[] offset) {
    // Index of the OS length byte when the CPU string is empty; it is moved past the CPU bytes
    // otherwise.
    int pos = 3;
    super.read(data, offset);
    // A zero 16-bit value in the first two bytes of FData means no strings are parsed and both
    // keep their current values.
    if ((SBUtils.swapUInt16(FData, 0) & 0xffff) > 0) {
      SBDNSSECUtils.checkBufferBounds(FData, 2);
      int cpuLen = FData[2] & 0xff;
      if (cpuLen > 0) {
        SBDNSSECUtils.checkBufferBounds(FData, 2 + cpuLen);
        FCPU = SBUtils.stringOfBytes(FData, 3, cpuLen);
        // With a CPU length of 5 the CPU bytes are 3..7, so the OS length byte sits at index 8 and
        // the OS bytes start at 9.
        pos = 3 + (FData[2] & 0xff);
      }
      SBDNSSECUtils.checkBufferBounds(FData, pos);
      int osLen = FData[pos] & 0xff;
      if (osLen > 0) {
        pos++;
        SBDNSSECUtils.checkBufferBounds(FData, pos + osLen - 1);
        FOS = SBUtils.stringOfBytes(FData, pos, osLen);
      }
    }
  }

  @Override
  public void saveRData(byte[][] data, int[] offset) {
    SBDNSSECUtils.writeString(FCPU, data, offset);
    SBDNSSECUtils.writeString(FOS, data, offset);
  }

  public void setCPU(String value) {
    FCPU  = value;
  }

  public void setOS(String value) {
    FOS  = value;
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord method) {
      super(method);
    }

    public CreateInvoker(Object _object, String methodName, Class[] parameterTypes) {
      super(_object, methodName, parameterTypes);
    }

    public CreateInvoker() {
      super();
    }

    public final TElDNSHostInfoRecord invoke() {
      return (TElDNSHostInfoRecord)invokeObjectFunc(new Object[] {  });
    }
  }
}
