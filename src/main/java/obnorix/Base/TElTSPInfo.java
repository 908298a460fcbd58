/*
 * Holds the fields of a time-stamp token info: nonce, serial number, time, accuracy split into
 * seconds, milliseconds and microseconds, and a TSA name, with Set flags for accuracy and name. A
 * new instance starts with a random 8-byte nonce. Setters and assign store copies of byte arrays,
 * while getters return the stored arrays and objects themselves. The TElGeneralName is created
 * once and freed only in Destroy, so reset and assign reuse it in place.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

public class TElTSPInfo extends DestructibleObject
{
  protected int FAccuracyMicro;
  protected int FAccuracyMilli;
  protected int FAccuracySec;
  protected boolean FAccuracySet;
  protected byte[] FNonce;
  protected byte[] FSerialNumber;
  protected Date FTime;
  protected TElGeneralName FTSAName;
  protected boolean FTSANameSet;

  public TElTSPInfo() //constructor
  {
    super();
    FTSAName = new TElGeneralName();
    // Fill eight random bytes, then force the first byte odd and below 128, so the nonce read as a
    // big-endian signed integer is positive with a nonzero leading byte; for example 0xFE becomes
    // 0x7F.
    FNonce = (byte[]) ArrayHelper.setLength(FNonce, new byte[(8)], false, true);
    SBRandom.sbRndGenerate(FNonce, 0, (FNonce != null ? FNonce.length : 0));
    FNonce[0] = (byte)((FNonce[0] & 0xff | 0x01) & 127);

  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    //static constructor
  }

  /**
   * Builds the instance through a VirtualCreate invoker bound by name to
   * create__fpcvirtualclassmethod__ on objectClass, so the method resolved for that class decides
   * what is built.
   */
  public static TElTSPInfo create(Class objectClass)
  {
    TElTSPInfo.VirtualCreate invoker = new TElTSPInfo.VirtualCreate();
    new TElTSPInfo.VirtualCreate(objectClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElTSPInfo create__fpcvirtualclassmethod__(Class objectClass)
  {
    TElTSPInfo result = new TElTSPInfo();
    return result;
  }

  @Override public void Destroy()
  {
    // Each object or array is passed in a one-slot holder so the helper can clear it, and the
    // field is then set from whatever the slot holds.
    Object[] toFree = new Object [] { FTSAName};
    SBUtils.freeAndNil(toFree);
    FTSAName = (TElGeneralName)toFree[0];
    byte[][] localVars = new byte[1][];
    ArrayHelper.initArrays(localVars, 0);
    localVars[0] = FNonce;
    SBUtils.releaseArray(localVars);
    FNonce = localVars[0];
    byte[][] serialVars = new byte[1][];
    ArrayHelper.initArrays(serialVars, 0);
    serialVars[0] = FSerialNumber;
    SBUtils.releaseArray(serialVars);
    FSerialNumber = serialVars[0];
    //destructor
    super.Destroy();
  }

  public void assign(TElTSPInfo value) throws EConvertError
  {
    // Because value is already typed TElTSPInfo, this check rejects only null.
    if (!(value instanceof TElTSPInfo))
      throw new EConvertError("Invalid object type");
    FNonce = SBBufferUtils.cloneArray(value.FNonce);
    FSerialNumber = SBBufferUtils.cloneArray(value.FSerialNumber);
    // The Date reference is shared, not copied, so later changes to the source's Date object show
    // up here too.
    FTime = value.FTime;
    FAccuracySet = value.FAccuracySet;
    FAccuracySec = value.FAccuracySec;
    FAccuracyMilli = value.FAccuracyMilli;
    FAccuracyMicro = value.FAccuracyMicro;
    FTSAName.assign(value.FTSAName);
    FTSANameSet = value.FTSANameSet;

  }

  public int getAccuracyMicro()
  {
    return FAccuracyMicro;
  }

  public int getAccuracyMilli()
  {
    return FAccuracyMilli;
  }

  public int getAccuracySec()
  {
    return FAccuracySec;
  }

  public boolean getAccuracySet()
  {
    return FAccuracySet;
  }

  public byte[] getNonce()
  {
    return FNonce;
  }

  public byte[] getSerialNumber()
  {
    return FSerialNumber;
  }

  public TElGeneralName getTSAName()
  {
    return FTSAName;
  }

  public boolean getTSANameSet()
  {
    return FTSANameSet;
  }

  public Date getTime()
  {
    return FTime;
  }

  public void reset()
  {
    FNonce = SBUtils.emptyArray();
    FSerialNumber = SBUtils.emptyArray();
    FTime = SBDateUtils.emptyDateTime();
    FAccuracySet = false;
    FAccuracySec = 0;
    FAccuracyMilli = 0;
    FAccuracyMicro = 0;
    // The name object is kept and only its type is cleared, since Destroy is what frees it.
    FTSAName.setNameType(TSBGeneralName.gnUnknown);
    FTSANameSet = false;
  }

  public void setAccuracyMicro(int value)
  {
    FAccuracyMicro = value;
  }

  public void setAccuracyMilli(int value)
  {
    FAccuracyMilli = value;
  }

  public void setAccuracySec(int value)
  {
    FAccuracySec = value;
  }

  public void setAccuracySet(boolean value)
  {
    FAccuracySet = value;
  }

  public void setNonce(byte[] value)
  {
    FNonce = SBBufferUtils.cloneArray(value);
  }

  public final void setSerialNumber(byte[] value)
  {
    FSerialNumber = SBBufferUtils.cloneArray(value);
  }

  public void setTSANameSet(boolean value)
  {
    FTSANameSet = value;
  }

  public void setTime(Date value)
  {
    FTime = value;
  }

  public static final class VirtualCreate extends VirtualClassMethodInvoker
  {
    public VirtualCreate(MethodRecord __mr)
    {
      super(__mr);
    }
    public VirtualCreate(Object objectClass, String __methodName, Class[] __methodParameterTypes)
    {
      super(objectClass, __methodName, __methodParameterTypes);
    }
    public VirtualCreate()
    {
    }

    public final TElTSPInfo invoke()
    {
      return (TElTSPInfo)invokeObjectFunc(new Object[]{});
    }
  }

}
