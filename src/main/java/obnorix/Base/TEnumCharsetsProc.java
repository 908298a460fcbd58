/*
 * Wraps a method reference so that a charset enumeration callback taking five values can be called
 * through invoke, with the target given as a method record, an object and method name, or a
 * Callback implementation.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TEnumCharsetsProc extends app.crypto.support.VirtualClassMethodInvoker
{
	public static interface Callback
	{
		public boolean tEnumCharsetsProcCallback(String Name, String Alias, String Description, String Info, Object Data);
	}
	public TEnumCharsetsProc(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	public TEnumCharsetsProc(Object classInstance, String methodName, Class[] methodCls)
	{
		super(classInstance, methodName, methodCls);
	}
	public TEnumCharsetsProc(Callback calledObj)
	{
		// Builds a temporary invoker bound to the callback's method by name and parameter types,
		// then copies its method record into this object.
		new VirtualClassMethodInvoker(calledObj, "tEnumCharsetsProcCallback",
			new Class[] 
			{String.class, String.class, String.class, String.class, Object.class}).method.fpcDeepCopy(method);
	}
	public TEnumCharsetsProc()
	{
	}

	public final boolean invoke(String Name, String Alias, String Description, String Info, Object Data)
	{
		// The result is unboxed to boolean, so a target that returns null throws
		// NullPointerException.
		return (Boolean)invokeObjectFunc(new Object[] {Name,Alias,Description,Info,Data});
	}

}
