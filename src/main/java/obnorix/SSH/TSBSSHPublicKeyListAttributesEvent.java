package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSSHPublicKeyListAttributesEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyListAttributesEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyListAttributesEvent()
  {
  }

  public TSBSSHPublicKeyListAttributesEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  /**
   * TElBits and TElStringList come from obnorix.Base and must be listed with exactly these
   * classes for the Callback method to match.
   */
  public TSBSSHPublicKeyListAttributesEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyListAttributesEventCallback", new Class[] {DestructibleObject.class,TElStringList.class,TElBits.class,TSBInteger.class,TSBString.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyListAttributesEventCallback(DestructibleObject Sender, TElStringList attributes, TElBits values, TSBInteger state, TSBString errataString);
  }

  /**
   * All five arguments are objects and are placed in the array as the same instances, in Callback
   * parameter order.
   */
  public final void invoke(DestructibleObject Sender, TElStringList attributes, TElBits values, TSBInteger state, TSBString errataString)
  {
      invokeObjectFunc(new Object[] {Sender,attributes,values,state,errataString});
  }
}
