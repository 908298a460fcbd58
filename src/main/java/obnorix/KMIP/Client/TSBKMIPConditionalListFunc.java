/*
 * Holds a handler that receives a sender, an object context, key data, a key name, an attributes
 * object and container parameters, and returns a boolean. invoke forwards all six to the bound
 * method and returns its answer.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCPParameters;
import obnorix.Base.TSBObject;

final class TSBKMIPConditionalListFunc extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		boolean tsbkmipConditionalListFuncCallback(DestructibleObject Sender, TElKMIPCryptoKeyContainerObjectContext ObjectContext, byte[] INKeyData, String INKeyName, TSBObject OUTObjectAttributes, TElCPParameters ContainerContext);
	}

	public final boolean invoke(DestructibleObject Sender, TElKMIPCryptoKeyContainerObjectContext ObjectContext, byte[] INKeyData, String INKeyName, TSBObject OUTObjectAttributes, TElCPParameters ContainerContext)
	{
		// The handler gets a copy of OUTObjectAttributes, which is copied back to the caller's
		// object afterwards. The caller's object must not be null.
		TSBObject OUTObjectAttributes1 = new TSBObject();
		OUTObjectAttributes.fpcDeepCopy(OUTObjectAttributes1);
		// The returned Object is unboxed, so the handler must return a non-null Boolean.
		boolean Result = (Boolean)(boolean)this.invokeObjectFunc(new Object[]{Sender,ObjectContext,INKeyData,INKeyName,OUTObjectAttributes1,ContainerContext});
		OUTObjectAttributes1.fpcDeepCopy(OUTObjectAttributes);
		return Result;
	}

	public TSBKMIPConditionalListFunc(Object Prototype, String MethName, Class[] ParamTypesArray)
	{
		super(Prototype, MethName, ParamTypesArray);
	}

	public TSBKMIPConditionalListFunc(MethodRecord Method)
	{
		super(Method);
	}

	public TSBKMIPConditionalListFunc(Callback CallbackObj) throws ClassNotFoundException
	{
		// "[B" is the runtime class name of byte[]; this lookup is why the constructor declares
		// ClassNotFoundException. The temporary invoker's method record is then copied into this
		// object.
		new VirtualClassMethodInvoker(CallbackObj, "tsbkmipConditionalListFuncCallback", new Class[]{DestructibleObject.class,TElKMIPCryptoKeyContainerObjectContext.class,Class.forName("[B"),String.class,TSBObject.class,TElCPParameters.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPConditionalListFunc()
	{
	}
}
