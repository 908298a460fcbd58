/*
 * Wraps a method that receives a sender plus nine details: a detail level, category, source,
 * channel and message strings, a byte array, a content type, and prefix and suffix strings. invoke
 * fires it by packing all ten arguments in declared order into an Object array for the inherited
 * invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDumperEventFilteredOutEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbDumperEventFilteredOutEventCallback(DestructibleObject Sender, TSBDumperDetailLevel DetailLevel, String Category, String Source, String Channel, String Message, byte[] Data, TSBDumperContentType ContentType, String DataPrefix, String DataSuffix); }

	public TSBDumperEventFilteredOutEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, TSBDumperDetailLevel DetailLevel, String Category, String Source, String Channel, String Message, byte[] Data, TSBDumperContentType ContentType, String DataPrefix, String DataSuffix)
	{
		invokeObjectFunc(new Object[] { Sender, DetailLevel, Category, Source, Channel, Message, Data, ContentType, DataPrefix, DataSuffix });
	}

	public TSBDumperEventFilteredOutEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	/**
	 * Declares ClassNotFoundException because Class.forName("[B") is called directly, outside any
	 * try block, to obtain byte[].class.
	 */
	public TSBDumperEventFilteredOutEvent(TSBDumperEventFilteredOutEvent.Callback Callback) throws ClassNotFoundException
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		Class byteArrayClass = Class.forName("[B");
		// Four String entries follow the detail level for Category, Source, Channel and Message,
		// and two more close the list for DataPrefix and DataSuffix.
		new VirtualClassMethodInvoker(Callback, "tsbDumperEventFilteredOutEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TSBDumperDetailLevel.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, byteArrayClass, obnorix.Base.TSBDumperContentType.class, java.lang.String.class, java.lang.String.class }).method.fpcDeepCopy(method);
	}

	public TSBDumperEventFilteredOutEvent()
	{
		super();
	}
}
