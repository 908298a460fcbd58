/*
 * Relays a credential-check notification to the inherited invoker's target: an alias, a previous
 * alias, credentials, a TSBBoolean verify value and a TSBString name identifier. That target comes
 * from a MethodRecord, a named host method or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBSAMLVerifyCredentialsEvent extends VirtualClassMethodInvoker {


  public interface Callback
    {
  void tsbsamlVerifyCredentialsEventCallback(DestructibleObject sender, String alias, String prevAlias, String credentials, TSBBoolean verify, TSBString nameIdentifier);
    }


  public TSBSAMLVerifyCredentialsEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, String alias, String prevAlias, String credentials, TSBBoolean verify, TSBString nameIdentifier){
			// Three String arguments share one type, so their order here and in the Callback
			// (alias, then prevAlias, then credentials) must agree, since a swap would still match
			// every declared class.
			super.invokeObjectFunc(new Object[] {sender, alias, prevAlias,credentials, verify, nameIdentifier});
	}


  public TSBSAMLVerifyCredentialsEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLVerifyCredentialsEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlVerifyCredentialsEventCallback", new Class[]
		{	
			DestructibleObject.class,
			String.class,
			String.class,
      String.class,
      TSBBoolean.class,
      TSBString.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLVerifyCredentialsEvent() {}
}
