/*
 * Wraps a banner handler that MethodPointer calls with the sender, user name, attempt count, a
 * TSBString Banner and a byte array Lang.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBString;

public final class TSSHAuthBannerEvent extends MethodPointer
{
	public TSSHAuthBannerEvent()
	{
		super();
	}

	public TSSHAuthBannerEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHAuthBannerEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * Class.forName("[B") yields the class of byte[], which matches Lang. Because forName throws
	 * the checked ClassNotFoundException, this constructor has to declare it.
	 */
	@SuppressWarnings("unchecked")
	public TSSHAuthBannerEvent(Callback fn)
		throws ClassNotFoundException
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshAuthBannerEventCallback", new Class[]{EventSender.class, String.class, int.class, TSBString.
			class, Class.forName("[B")});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * The five arguments go in the Class array's order, with AuthAttempt boxed to Integer.
	 */
	public final void invoke(EventSender Sender, String UserName, int AuthAttempt, TSBString Banner, byte[] Lang)
	{
		invokeObjectFunc(new Object[]{Sender, UserName, AuthAttempt, Banner, Lang});
	}




	public static interface Callback
	{
				void tsshAuthBannerEventCallback(EventSender Sender, String UserName, int AuthAttempt, TSBString Banner, byte[] Lang);
	}
}
