package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSSHPublicKeyListEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyListEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyListEvent()
  {
  }

  public TSBSSHPublicKeyListEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  /**
   * Both list parameters use obnorix.Base.ArrayList, not java.util.ArrayList, and the Class
   * list must name that same type.
   */
  public TSBSSHPublicKeyListEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyListEventCallback", new Class[] {DestructibleObject.class,ArrayList.class,ArrayList.class,TSBInteger.class,TSBString.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyListEventCallback(DestructibleObject Sender, ArrayList key, ArrayList keysNum, TSBInteger state, TSBString errataString);
  }

  /**
   * key and keysNum are passed as the same list instances, so the handler and caller see the same
   * contents.
   */
  public final void invoke(DestructibleObject Sender, ArrayList key, ArrayList keysNum, TSBInteger state, TSBString errataString)
  {
      invokeObjectFunc(new Object[] {Sender,key,keysNum,state,errataString});
  }
}
