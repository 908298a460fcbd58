/*
 * Invoker for an output callback that receives a buffer, a length, an int role and the sender, and
 * returns a boolean. invoke passes the four arguments through invokeObjectFunc and unboxes the
 * result to boolean. The Callback constructor binds tsbBzip2OutputFuncCallback by name with
 * byte[], int, int and DestructibleObject parameter types. It then copies the resolved method
 * record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBzip2OutputFunc  extends VirtualClassMethodInvoker{

	public interface Callback {
		public boolean tsbBzip2OutputFuncCallback(byte[]Buf, int Len, int Role, DestructibleObject Sender);
	}
	
	public boolean invoke(byte[]Buf, int Len, int Role, DestructibleObject Sender)
    {
		// Len and Role are autoboxed into the argument array, and the returned object must be a
		// Boolean for the unboxing cast.
		return (boolean)this.invokeObjectFunc(new Object[]{Buf, Len, Role, Sender});
    }
	
	public TSBBzip2OutputFunc() { super(); }
	        
	/* Constructor from a method record */
	public TSBBzip2OutputFunc(MethodRecord methodRecord) { super(methodRecord); }
	
	public TSBBzip2OutputFunc(Object Obj, String methodName, Class[] argTypes) {
		super(Obj, methodName, argTypes);
	}
	
	/* Constructor from a Callback implementation */
	public TSBBzip2OutputFunc(Callback callback) throws ClassNotFoundException 
	{
		// "[B" names the byte[] class; Class.forName declares ClassNotFoundException, so this
		// constructor passes it on.
		Class byteArrayClass = Class.forName("[B");
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbBzip2OutputFuncCallback",
			new Class[]{byteArrayClass, int.class, int.class, DestructibleObject.class});
		// Copies the resolved method record into this.method, so this instance calls the callback.
		methodInvoker.method.fpcDeepCopy(this.method);
	}
		
}
