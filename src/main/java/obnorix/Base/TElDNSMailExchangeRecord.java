/*
 * Holds a DNS MX record: a 16-bit preference plus an exchange domain name. read takes both values
 * from the message buffer at fixed distances from the offset it was given, not from FData.
 * saveRData writes the preference and then the name, and calcRData counts the name's characters
 * plus 4. assign copies both fields from another MX record after the base copy.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSMailExchangeRecord extends TElDNSResourceRecord {
  protected String FExchange = SBStrUtils.EmptyString;
  protected short FPreference = 0;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElDNSMailExchangeRecord() {
    super();
    setResourceType(TSBDNSResourceType.dnsMailExchange);
  }

  public static TElDNSMailExchangeRecord create(Class cls) {
    VirtualClassMethodInvoker classInvoker = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    CreateInvoker invoker = new CreateInvoker();
    classInvoker.fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDNSMailExchangeRecord create__fpcvirtualclassmethod__(Class cls) {
    return new TElDNSMailExchangeRecord();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void assign(TElDNSResourceRecord value) {
    super.assign(value);
    if (value instanceof TElDNSMailExchangeRecord) {
      TElDNSMailExchangeRecord mxr = (TElDNSMailExchangeRecord) value;
      FExchange = mxr.FExchange;
      FPreference = (short)(((int)(short)(mxr.FPreference)) & 0xFFFF);
    }
  }

  @Override
  public int calcRData() {
    // A null exchange counts as empty; "mx.test" gives 7 + 4 = 11.
    return ((FExchange == null) ? 0 : FExchange.length()) + 4;
  }

  public String getExchange() {
    return FExchange;
  }

  /**
   * Masking with 0xFFFF and casting back to short keeps the same 16 bits, so preferences above
   * 32767 come out negative here and in setPreference and assign.
   */
  public short getPreference() {
    return (short)(((int)(FPreference)) & 0xFFFF);
  }

  @Override
  public void read(byte[] data, int[] offset) {
    // positions below are taken relative to the offset passed in, before the header is read
    int start = offset[0];
    super.read(data, offset);
    // With start at 100, the preference is read from bytes 102-103 of data and the name from byte
    // 104 onward.
    int preferencePos = start + 2;
    // Null or empty record data leaves the preference and exchange unchanged.
    if (FData != null && FData.length > 0) {
      SBDNSSECUtils.checkBufferBounds(data, preferencePos);
      FPreference = (short)(SBUtils.swapUInt16(data, preferencePos) & 0xFFFF);
      int[] namePos = { start + 4 };
      SBDNSSECUtils.checkBufferBounds(data, namePos[0]);
      FExchange = SBDNSSECUtils.readDomainName(data, namePos);
    }
  }

  @Override
  public void saveRData(byte[][] data, int[] offset) {
    // Preference first, then the name, in the same order read takes them.
    SBUtils.swapUInt16((short)(((int)(FPreference)) & 0xFFFF), data, offset);
    SBDNSSECUtils.writeDomainName(FExchange, data, offset);
  }

  public void setExchange(String value) {
    FExchange = value;
  }

  public void setPreference(short value) {
    FPreference = (short)(((int)(value)) & 0xFFFF);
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

    public final TElDNSMailExchangeRecord invoke() {
      return (TElDNSMailExchangeRecord)invokeObjectFunc(new Object[] {  });
    }
  }
}
