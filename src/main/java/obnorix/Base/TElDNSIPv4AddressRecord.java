/*
 * Holds a DNS A record whose single IPv4 address is kept as dotted-decimal text. read requires the
 * record data the base class leaves in FData to be exactly four bytes and formats them. saveRData
 * writes the text back through writeIPv4Address, and calcRData reports a fixed size of four.
 * assign copies the address from another A record after the base copy.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSIPv4AddressRecord extends TElDNSResourceRecord {
  protected String FAddress = SBStrUtils.EmptyString;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElDNSIPv4AddressRecord() {
    super();
    setResourceType(TSBDNSResourceType.dnsIPv4Address);
  }

  /**
   * Binds create__fpcvirtualclassmethod__ on cls, copies the binding into a typed CreateInvoker
   * and calls it to obtain the record.
   */
  public static TElDNSIPv4AddressRecord create(Class cls) {
    VirtualClassMethodInvoker classInvoker = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    CreateInvoker invoker = new CreateInvoker();
    classInvoker.fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDNSIPv4AddressRecord create__fpcvirtualclassmethod__(Class cls) {
    return new TElDNSIPv4AddressRecord();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void assign(TElDNSResourceRecord value) {
    super.assign(value);
    if (value instanceof TElDNSIPv4AddressRecord) {
      FAddress = ((TElDNSIPv4AddressRecord) value).FAddress;
    }
  }

  @Override
  public int calcRData() {
    return 4;
  }

  public String getAddress() {
    return FAddress;
  }

  @Override
  public void read(byte[] data, int[] offset) {
    super.read(data, offset);
    // Any other length, including missing data, raises EElDNSSECError that reports the actual
    // size, or 0 when FData is null.
    if (FData == null || FData.length != 4) {
      throw new EElDNSSECError(42806, "Invalid IPv4 (A) record data size: %d (expected 4 bytes)", (FData != null) ? FData.length : 0);
    }
    FAddress = SBStrUtils.format("%d.%d.%d.%d", new Object[] { FData[0] & 0xff, FData[1] & 0xff, FData[2] & 0xff, FData[3] & 0xff });
  }

  @Override
  public void saveRData(byte[][] data, int[] offset) {
    SBDNSSECUtils.writeIPv4Address(FAddress, data, offset);
  }

  public void setAddress(String value) {
    FAddress = value;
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

    public final TElDNSIPv4AddressRecord invoke() {
      return (TElDNSIPv4AddressRecord)invokeObjectFunc(new Object[] {  });
    }
  }
}
