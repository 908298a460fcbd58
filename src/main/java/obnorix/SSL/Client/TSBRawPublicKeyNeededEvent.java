/*
 * Asks a reflectively bound callback, given only the sender, for a TElPublicKeyMaterial and
 * returns it cast to that type. Instances come from a MethodRecord, from an object with method
 * name and types, or from a Callback.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyMaterial;

public final class TSBRawPublicKeyNeededEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		TElPublicKeyMaterial tsbRawPublicKeyNeededEventCallback(DestructibleObject Sender);
	}
	
	public TSBRawPublicKeyNeededEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final TElPublicKeyMaterial invoke(DestructibleObject Sender)
  {
    return (TElPublicKeyMaterial) invokeObjectFunc(new Object[]{Sender});
  }
  
  public TSBRawPublicKeyNeededEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBRawPublicKeyNeededEvent(TSBRawPublicKeyNeededEvent.Callback ACallback)
  {
  	// Binds by the exact interface method name and a one-element parameter list, then copies the
  	// found method record into this instance.
  	new VirtualClassMethodInvoker(ACallback, "tsbRawPublicKeyNeededEventCallback", new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
  }
  
  public TSBRawPublicKeyNeededEvent() {}
}
