/*
 * Wraps a method that receives a sender, a detail level, four strings (category, source, channel,
 * message), a byte array, a content type and a TSBBoolean. invoke fires it by passing the nine
 * arguments in declared order as an Object array to the inherited invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDumperFilterEventEvent extends VirtualClassMethodInvoker
{

	public interface Callback { public void tsbDumperFilterEventEventCallback(DestructibleObject Sender, TSBDumperDetailLevel DetailLevel, String Category, String Source, String Channel, String Message, byte[] Data, TSBDumperContentType ContentType, TSBBoolean AcceptEvent); }

	public TSBDumperFilterEventEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, TSBDumperDetailLevel DetailLevel, String Category, String Source, String Channel, String Message, byte[] Data, TSBDumperContentType ContentType, TSBBoolean AcceptEvent)
	{
		invokeObjectFunc(new Object[] { Sender, DetailLevel, Category, Source, Channel, Message, Data, ContentType, AcceptEvent });
	}

	public TSBDumperFilterEventEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	/**
	 * Declares ClassNotFoundException because the byte[] class is looked up with
	 * Class.forName("[B") outside any try block.
	 */
	public TSBDumperFilterEventEvent(TSBDumperFilterEventEvent.Callback Callback) throws ClassNotFoundException
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		Class byteArrayClass = Class.forName("[B");
		// The ninth class, TSBBoolean, matches AcceptEvent. Compared with the filtered-out event,
		// this list has no prefix or suffix strings.
		new VirtualClassMethodInvoker(Callback, "tsbDumperFilterEventEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TSBDumperDetailLevel.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, byteArrayClass, obnorix.Base.TSBDumperContentType.class, obnorix.Base.TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBDumperFilterEventEvent()
	{
		super();
	}
}
