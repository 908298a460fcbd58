/*
 * Adapts a callback that takes no arguments and returns nothing to the MethodPointer form.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

public  final class TSecureClientMethod extends MethodPointer
{
	public TSecureClientMethod(){
		super();
	}
	
	public TSecureClientMethod(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSecureClientMethod(Callback c){
		// The empty Class array selects the no-parameter form of the named method.
		new MethodPointer(c,"tSecureClientMethodCallback",new Class[]{}).method.fpcDeepCopy(method);
	}
	
	public TSecureClientMethod(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke()	{
		// Passes an empty argument array, which matches the empty parameter list given when
		// binding.
		invokeObjectFunc(new Object[]{});
	}
	
	public interface Callback
	{
		void tSecureClientMethodCallback();
	}

}
