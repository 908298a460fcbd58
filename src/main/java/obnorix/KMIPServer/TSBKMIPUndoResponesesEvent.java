/*
 * Hands a TElKMIPResponseMessage and the sender to a handler bound as a MethodPointer; no flag
 * holder is passed, and invoke returns nothing.
 */
package obnorix.KMIPServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSBKMIPUndoResponesesEvent extends MethodPointer
{
		
	public TSBKMIPUndoResponesesEvent()
	{
	}
	public TSBKMIPUndoResponesesEvent(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBKMIPUndoResponesesEvent(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * The string must match tsbkmipUndoResponesesEventCallback character for character, since the
	 * compiler does not check it against Callback.
	 */
	public TSBKMIPUndoResponesesEvent(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbkmipUndoResponesesEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPResponseMessage.class}).method.fpcDeepCopy(method);
	}
	
	public final void invoke(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPResponseMessage resp)
	{
	  	invokeObjectFunc( new Object[]{ sender, resp } );
	}
    public static interface Callback
    {
    	public void tsbkmipUndoResponesesEventCallback(runtime.EventSender sender, obnorix.KMIPCommon.TElKMIPResponseMessage resp);
    }
}
