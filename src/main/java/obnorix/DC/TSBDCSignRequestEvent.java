/*
 * Event wrapper for a handler that takes a sender, two byte arrays, a
 * TSBDCRequestedCertificatesOption and four TElRelativeDistinguishedName objects, and returns a
 * byte array. The complete event takes these same arguments plus one more byte array and returns
 * nothing.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBDCRequestedCertificatesOption;

public final class TSBDCSignRequestEvent extends VirtualClassMethodInvoker
{
  public TSBDCSignRequestEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final byte[] invoke(DestructibleObject sender, byte[] data, byte[] extraData, TSBDCRequestedCertificatesOption option, TElRelativeDistinguishedName firstName, TElRelativeDistinguishedName secondName, TElRelativeDistinguishedName thirdName, TElRelativeDistinguishedName fourthName)
  {
    // The handler result is cast to byte[]; null passes through unchanged, and a non-array result
    // throws ClassCastException at this cast.
    return (byte[])invokeObjectFunc(new Object[] { sender, data, extraData, option, firstName, secondName, thirdName, fourthName });
  }
  
  public TSBDCSignRequestEvent(Callback callback)
    throws ClassNotFoundException
  {
    // The eight types match the Callback method: byte[] twice at positions two and three, resolved
    // through "[B", then the option and four name types. ClassNotFoundException is declared only
    // because of these forName calls.
    new VirtualClassMethodInvoker(callback, "tsbdcSignRequestEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B"), Class.forName("[B"), TSBDCRequestedCertificatesOption.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    /**
     * Implementations return the produced bytes directly, and invoke hands that value back to its
     * caller.
     */
    public abstract byte[] tsbdcSignRequestEventCallback(DestructibleObject sender, byte[] data, byte[] extraData, TSBDCRequestedCertificatesOption option, TElRelativeDistinguishedName firstName, TElRelativeDistinguishedName secondName, TElRelativeDistinguishedName thirdName, TElRelativeDistinguishedName fourthName);
  }
  
  public TSBDCSignRequestEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCSignRequestEvent()
  {
  }
}
