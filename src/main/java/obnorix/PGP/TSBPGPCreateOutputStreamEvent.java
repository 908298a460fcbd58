/*
 * Forwards a create-output-stream request through the inherited invoker. The request carries the
 * sender, an input file name, a modification time and a parameter object. The bound method is set
 * by one of the constructors, and invoke passes all four values in one Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

public final class TSBPGPCreateOutputStreamEvent extends VirtualClassMethodInvoker {

	public TSBPGPCreateOutputStreamEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		final String InputFileName,
		Date MTime,
		TElPGPCreateStreamEventParams Params
	) {
		// MTime goes in as the same Date reference. The four slots must keep the order
		// DestructibleObject, String, Date, params used at binding.
		invokeObjectFunc(new Object[] {
			Sender,
			InputFileName,
			MTime,
			Params
		});
	}

	public TSBPGPCreateOutputStreamEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpCreateOutputStreamEventCallback(
			DestructibleObject Sender,
			final String InputFileName,
			Date MTime,
			TElPGPCreateStreamEventParams Params
		);
	}

	/**
	 * This binds by name plus four exact types. If the interface method's signature changes, this
	 * Class list must change with it, as must the order in invoke.
	 */
	public TSBPGPCreateOutputStreamEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpCreateOutputStreamEventCallback", new Class[] { DestructibleObject.class, String.class, Date.class, TElPGPCreateStreamEventParams.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPCreateOutputStreamEvent() {
		super();
	}

}
