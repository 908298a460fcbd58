/*
 * Event wrapper that forwards nine values to a bound handler: a sender, two byte arrays, a
 * TSBDCRequestedCertificatesOption, four TElRelativeDistinguishedName objects and a final byte
 * array. It returns nothing, so any output can only reach the caller through the objects it passes
 * in.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBDCRequestedCertificatesOption;

public final class TSBDCSignRequestCompleteEvent extends VirtualClassMethodInvoker
{
  public TSBDCSignRequestCompleteEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, byte[] data, byte[] extraData, TSBDCRequestedCertificatesOption option, TElRelativeDistinguishedName firstName, TElRelativeDistinguishedName secondName, TElRelativeDistinguishedName thirdName, TElRelativeDistinguishedName fourthName, byte[] resultData)
  {
    // All nine arguments are packed positionally; swapping any two of the four name arguments
    // would pass the wrong objects without any error, since they share one type.
    invokeObjectFunc(new Object[] { sender, data, extraData, option, firstName, secondName, thirdName, fourthName, resultData });
  }
  
  public TSBDCSignRequestCompleteEvent(Callback callback)
    throws ClassNotFoundException
  {
    // Class.forName("[B") appears three times, at positions two, three and nine, each standing for
    // byte[]. The four TElRelativeDistinguishedName entries fill positions five to eight, and the
    // whole list must match the Callback signature one to one.
    new VirtualClassMethodInvoker(callback, "tsbdcSignRequestCompleteEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B"), Class.forName("[B"), TSBDCRequestedCertificatesOption.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, Class.forName("[B") }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcSignRequestCompleteEventCallback(DestructibleObject sender, byte[] data, byte[] extraData, TSBDCRequestedCertificatesOption option, TElRelativeDistinguishedName firstName, TElRelativeDistinguishedName secondName, TElRelativeDistinguishedName thirdName, TElRelativeDistinguishedName fourthName, byte[] resultData);
  }
  
  public TSBDCSignRequestCompleteEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCSignRequestCompleteEvent()
  {
  }
}
