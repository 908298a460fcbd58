package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Handler bound to a known tag path: gets the processor, the path, the tag met on it and the
 * action to take next, which it may replace in action[0].
 */
public final class TSBASN1TagPathHandler extends VirtualClassMethodInvoker {
	public TSBASN1TagPathHandler(MethodRecord method) {
		super(method);
	}

	public interface Callback {
		public void tsbASN1TagPathHandlerCallback(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action);
	}

	public final void invoke(DestructibleObject sender, TElASN1TagPath path, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action) {
		invokeObjectFunc(new Object[] {sender, path, tagInfo, action});
	}

	public TSBASN1TagPathHandler(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}

	public TSBASN1TagPathHandler(Callback callback) {
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbASN1TagPathHandlerCallback", new Class[] {DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class});
		method.method.fpcDeepCopy(this.method);
	}

	public TSBASN1TagPathHandler() {
		super();
	}
}
