/*
 * Holds one name/value string pair: fpcDeepCopy copies both strings into another instance, and
 * fpcInitializeRec sets both to empty.
 */
package obnorix.MIME;

import app.crypto.support.Copyable;

final public class TElFieldParam  extends Copyable
{

	public String Name;
	public String Value;
	
	@Override
	final public void fpcDeepCopy(Copyable __DestObj)
	{
		TElFieldParam zDest = (TElFieldParam)__DestObj;
		zDest.Name = Name;
		zDest.Value = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElFieldParam()
	{
	}
	
	final public void fpcInitializeRec()
	{
		Name = "";
		Value = "";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
