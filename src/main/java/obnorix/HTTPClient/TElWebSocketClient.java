/*
 * Client side of a WebSocket connection. Both constructors set the shared base to mode 0. The
 * hooks for closing, sending and data arrival all go to the control object, which must be a
 * TElSSLClient. processMsg closes the connection on masked frames while in mode 0 and passes other
 * messages to the base class. The static factories resolve a creator method by name on the given
 * class, so that class chooses the constructor.
 */
package obnorix.HTTPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.HTTPCommon.EElWebSocketException;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.HTTPCommon.TElWebSocketMessage;
import obnorix.SSLClient.TElSSLClient;
import obnorix.SSLCommon.TElSSLClass;

public class TElWebSocketClient extends TElWebSocketBase
{
	public TElWebSocketClient()
	{
		setMode(0); 
	}
	
	public TElWebSocketClient(TElSSLClass tesslc)
	{
		super(tesslc);
		
		setMode(0); 
	}
	
	public static TElWebSocketClient create(Class cls)
	{
		CreateWithNoArgs fpcDeepCopy = new CreateWithNoArgs();
		new CreateWithNoArgs(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(fpcDeepCopy);
		
		return fpcDeepCopy.
		invoke();
	}
	
	public static TElWebSocketClient create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElWebSocketClient();
	}
	
	public static TElWebSocketClient create(Class cls, TElSSLClass tesslc)
	{
		CreateWithSslClass fpcDeepCopy = new CreateWithSslClass();
		// Uses the same lookup as the no-argument factory, but the pointer passes the SSL class on
		// to the two-argument creator.
		new CreateWithSslClass(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, TElSSLClass.class}).fpcDeepCopy(fpcDeepCopy);
		
		return fpcDeepCopy.
		invoke(tesslc);
	}
	
	public static TElWebSocketClient create__fpcvirtualclassmethod__(Class cls, TElSSLClass tesslc)
	{
		return new TElWebSocketClient(tesslc);
	}
	
	/**
	 * Draws 16 random bytes and Base64-encodes them, which gives a 24-character key. The random
	 * buffer is released before returning.
	 */
	public static String createWebSocketKey(Class cls)
	{
		String result = "";
		byte[] li = new byte[0];

		li =  (byte[]) ArrayHelper.resize(li, new byte[16], false, true); 
		SBRandom.sbRndGenerate(li, (li != null ? li.length : 0));
		result = SBEncoding.base64EncodeArray(li, false);
        SBUtils.releaseArray(new byte[][] { li } );
		return result;
	}
	
	public final TElSSLClient getClient()
	{
		// A null control also fails this check, so every transport hook throws
		// EElWebSocketException until an SSL client is attached.
		if (!(FControl instanceof TElSSLClient))
			throw new EElWebSocketException("Wrong control type. Must be an instance of TElSSLClient.");
		return (TElSSLClient) FControl;
	}
	
	public final void dataAvailable()
	{
		getClient().dataAvailable();
	}
	
	@Override public void intCloseControl(boolean force)
	{
		getClient().close(force);
	}
	@Override public void intDoSend(byte[] data)
	{
		getClient().sendData(data);
	}
	@Override public void optionNotFound()
	{
		throw new EElWebSocketException("Server requested unsupported protocol or extension");
	}
	/**
	 * In mode 0 a masked frame closes the connection with status 1002 and is not passed on. Any
	 * other message goes to the base processing.
	 */
	@Override public void processMsg(TElWebSocketMessage msg)
	{
		// a client must not receive masked frames
		if ((getMode() == 0) && (msg.getMask()))
			doCloseConnection(false, 1002);
		else
			super.processMsg(msg);
	}
	
	
	public static final class CreateWithNoArgs
	extends
	MethodPointer
	{
		public CreateWithNoArgs()
		{
			super();
		}
		
		public CreateWithNoArgs(Object _Object, String method, Class<?>[] args)
		{
			super(_Object, method, args);
		}
		
		public CreateWithNoArgs(ClassTypeDescriptor descriptor)
		{
			super(descriptor);
		}
		
		public final TElWebSocketClient invoke()
		{
			return (TElWebSocketClient)this.invokeObjectFunc(new Object[0]);
		}
	}
	
	public static final class CreateWithSslClass
	extends
	MethodPointer
	{
		public CreateWithSslClass()
		{
			super();
		}
		
		public CreateWithSslClass(Object _Object, String method, Class<?>[] args)
		{
			super(_Object, method, args);
		}
		
		public CreateWithSslClass(ClassTypeDescriptor descriptor)
		{
			super(descriptor);
		}
		
		public final TElWebSocketClient invoke(TElSSLClass tesslc)
		{
			return (TElWebSocketClient)this.invokeObjectFunc(new Object[] { tesslc });
		}
	}
	
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
		
	}
	
}
