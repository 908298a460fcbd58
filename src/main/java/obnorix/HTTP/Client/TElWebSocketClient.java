/*
 * Client-side WebSocket endpoint that runs over an SSL client control held in the inherited
 * FControl field. Both constructors put the object in mode 0, which processMsg checks in order to
 * close with code 1002 when a frame arrives masked. Sending, closing and incoming-data
 * notification are all forwarded to that control through getClient, which rejects any control that
 * is not a TElSSLClient. The static create methods call create__fpcvirtualclassmethod__ looked up
 * by name on the class passed as __self, rather than on a class fixed at compile time.
 */
package obnorix.HTTP.Client;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.HTTP.EElWebSocketException;
import obnorix.HTTP.TElWebSocketBase;
import obnorix.HTTP.TElWebSocketMessage;
import obnorix.SSL.Client.TElSSLClient;
import obnorix.SSL.TElSSLClass;

public class TElWebSocketClient extends TElWebSocketBase {
	/**
	 * Invoker whose invoke casts the dispatched result to TElWebSocketClient; create(Class) uses
	 * it for the factory that takes no control.
	 */
	public static final class __fpc_virtualclassmethod_pv_t14 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t14(MethodRecord record) {
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t14(Object obj, String methodName, Class[] paramTypes) {
			super(obj, methodName, paramTypes);
		}

		public __fpc_virtualclassmethod_pv_t14() {
			super();
		}

		public final TElWebSocketClient invoke() {
			return  (TElWebSocketClient) this.invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Factory reached by name from create(Class); it ignores __self and builds a plain
	 * TElWebSocketClient.
	 */
	public static TElWebSocketClient create__fpcvirtualclassmethod__(Class __self) {
		return new TElWebSocketClient();
	}

	// Dispatches to the class's virtual constructor, looked up by name
	public static TElWebSocketClient create(Class __self) {
		__fpc_virtualclassmethod_pv_t14 method = new __fpc_virtualclassmethod_pv_t14();
		// The lookup result is copied into the empty invoker through fpcDeepCopy, and that invoker
		// then makes the call.
		new __fpc_virtualclassmethod_pv_t14(__self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}

	public TElWebSocketClient() {
		super();
		// Mode 0 is the value processMsg tests to reject masked frames from the server.
		this.setMode(0);
	}

	public static final class __fpc_virtualclassmethod_pv_t24 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t24(MethodRecord record) {
			super(record);
		}

		public __fpc_virtualclassmethod_pv_t24(Object obj, String methodName, Class[] paramTypes) {
			super(obj, methodName, paramTypes);
		}

		public __fpc_virtualclassmethod_pv_t24() {
			super();
		}

		/**
		 * Same as the other invoker, but it passes the SSL control through as the only call
		 * argument.
		 */
		public final TElWebSocketClient invoke(TElSSLClass aControl) {
			return  (TElWebSocketClient) this.invokeObjectFunc(new Object[] {aControl});
		}
	}

	public static TElWebSocketClient create__fpcvirtualclassmethod__(Class __self, 
	   TElSSLClass aControl) {
		return new TElWebSocketClient(aControl);
	}

	public static TElWebSocketClient create(Class __self, 
	   TElSSLClass aControl) {
		__fpc_virtualclassmethod_pv_t24 method = new __fpc_virtualclassmethod_pv_t24();
		new __fpc_virtualclassmethod_pv_t24(__self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSSLClass.class}).fpcDeepCopy(method);
		return method.invoke(aControl);
	}

	public TElWebSocketClient(TElSSLClass aControl) {
		// No type check happens here: any TElSSLClass is accepted, and getClient checks the
		// control's type only when it is first used.
		super(aControl);
		this.setMode(0);
	}

	/**
	 * Builds a fresh handshake key from 16 bytes filled by SBRandom and encoded as Base64, so each
	 * call yields a new value.
	 */
	public static String createWebSocketKey(Class __self) {
		byte[] random = (byte[]) ArrayHelper.resize(new byte[0], new byte[16], false, true);
		int randomLength = 0;
		// randomLength stays 0 if resize returned null, so the generator gets a zero length
		// instead of failing on .length.
		if (random != null) {
			randomLength = random.length;
		}
		SBRandom.sbRndGenerate(random, randomLength);
		String key = SBEncoding.base64EncodeArray(random, false);
		// The buffer is wrapped in a one-element array for releaseArray, which runs only after the
		// key string has been built from it.
		byte[][] holder = new byte[1][];
		ArrayHelper.initArray(holder, 0);
		holder[0] = random;
		SBUtils.releaseArray(holder);
		return key;
	}

	public final void dataAvailable() {
		// Throws EElWebSocketException rather than notifying anything when the control is not a
		// TElSSLClient.
		this.getClient().dataAvailable();
	}

	public final TElSSLClient getClient() {
		TElSSLClass control = this.FControl;
		// instanceof is also false for null, so a missing control raises the same exception
		// instead of a NullPointerException.
		if (!(control instanceof TElSSLClient)) {
			throw new EElWebSocketException("Wrong control type. Must be an instance of TElSSLClient.");
		}
		return (TElSSLClient) this.FControl;
	}

	@Override
	public void intCloseControl(boolean force) {
		TElSSLClient client = this.getClient();
		client.close(force);
	}

	@Override
	public void intDoSend(byte[] prepared) {
		TElSSLClient client = this.getClient();
		client.sendData(prepared);
	}

	@Override
	public void optionNotFound() {
		throw new EElWebSocketException("Server requested unsupported protocol or extension");
	}

	@Override
	public void processMsg(TElWebSocketMessage message) {
		// In client mode a masked frame from the server is a protocol error (1002)
		if ((this.getMode() == 0) && (message.getMask())) {
			this.doCloseConnection(false, 1002);
		}
		else {
			// Unmasked frames, and any frame when the mode is not 0, get the base class's normal
			// handling.
			super.processMsg(message);
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
