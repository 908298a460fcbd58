/*
 * Holds a DNS AAAA record whose IPv6 address is kept as text. read accepts only exactly sixteen
 * bytes of record data in FData and turns them into a string with iPv6ToString. saveRData writes
 * the text back through writeIPv6Address, and calcRData reports a fixed size of sixteen. assign
 * copies the address from another AAAA record after the base copy.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSIPv6AddressRecord extends TElDNSResourceRecord {
  protected String FAddress = SBStrUtils.EmptyString;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElDNSIPv6AddressRecord() {
    super();
    setResourceType(TSBDNSResourceType.dnsIPv6Address);
  }

  /**
   * Binds create__fpcvirtualclassmethod__ on cls, copies the binding into a typed CreateInvoker
   * and calls it to obtain the record.
   */
  public static TElDNSIPv6AddressRecord create(Class cls) {
    VirtualClassMethodInvoker classInvoker = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    CreateInvoker invoker = new CreateInvoker();
    classInvoker.fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDNSIPv6AddressRecord create__fpcvirtualclassmethod__(Class cls) {
    return new TElDNSIPv6AddressRecord();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void assign(TElDNSResourceRecord value) {
    super.assign(value);
    if (value instanceof TElDNSIPv6AddressRecord) {
      FAddress = ((TElDNSIPv6AddressRecord) value).FAddress;
    }
  }

  @Override
  public int calcRData() {
    return 16;
  }

  public String getAddress() {
    return FAddress;
  }

  @Override
  public void read(byte[] data, int[] offset) {
    super.read(data, offset);
    // Null data, or any length other than 16, raises EElDNSSECError with the actual size, using 0
    // for null.
    if (FData == null || FData.length != 16) {
      throw new EElDNSSECError(42807, "Invalid IPv6 (AAAA) record data size: %d (expected 16 bytes)", (FData != null) ? FData.length : 0);
    }
    FAddress = SBDNSSECUtils.iPv6ToString(FData);
  }

  @Override
  public void saveRData(byte[][] data, int[] offset) {
    SBDNSSECUtils.writeIPv6Address(FAddress, data, offset);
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

    public final TElDNSIPv6AddressRecord invoke() {
      return (TElDNSIPv6AddressRecord)invokeObjectFunc(new Object[] {  });
    }
  }
}
