package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Asked by a virtual data source for count bytes of its content from position on, written to
 * target at offset; the handler stores how many it wrote in result.
 */
public final class TSBASN1VirtualDataNeededEvent extends VirtualClassMethodInvoker {
	public TSBASN1VirtualDataNeededEvent(MethodRecord method) {
		super(method);
	}

	public TSBASN1VirtualDataNeededEvent(Object instance, String methodName, Class[] arguments) {
		super(instance, methodName, arguments);
	}

	public TSBASN1VirtualDataNeededEvent() {
		super();
	}

	public final void invoke(DestructibleObject sender, long position, byte[] target, int offset, int count, TSBInteger result) {
		invokeObjectFunc(new Object[] {sender, position, target, offset, count, result});
	}
}
