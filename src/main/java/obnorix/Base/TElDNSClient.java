/*
 * Sends one DNS query over one socket and reads one reply. activate creates and binds FSocket from
 * the inherited address, port, binding and IPv6 setting, and deactivate closes and frees it.
 * performExchange, which needs an active socket, sends the query buffer and returns the bytes
 * received, checking the inherited time budget FTimeLeft before each step. Socket setup, teardown
 * and the getActive check all run under the inherited lock.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 
 A lightweight DNS client.
 
 */
public class TElDNSClient extends TElCustomDNSClient
{
	/**
	 * Created by activate and freed by deactivate; null before activation and after a failed bind.
	 */
	protected TElSocket FSocket;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElDNSClient() {
		super();
	}
	
	@Override
	public void activate(DestructibleObject conn)
	{
		lock();
		try {
			if (!getActive())
			{
				FSocket = new TElSocket();
				FSocket.setAddress(FAddress);
				FSocket.getOutgoingLocalBinding().assign(FBinding);
				FSocket.setPort(FPort & 0xffff);
				FSocket.setSocketType(1);
				FSocket.setUseIPv6(FUseIPv6);
				try {
					// If binding fails, the socket is freed and set to null before the error is
					// rethrown, so getActive reports false and a later activate can try again.
					FSocket.bind(true, false);
				} catch (Throwable ee) {
					Object[] tmpFSocket = new Object[]{FSocket}; 
					SBUtils.freeAndNil(tmpFSocket);
					FSocket = (TElSocket)tmpFSocket[0];
					throw ee;
				}
			}
		} finally {
			unlock();
		}
	}
	
	@Override
	public void deactivate(DestructibleObject conn)
	{
		lock();
		try {
			if (getActive())
			{
				FSocket.close(false);
				Object[] tmpFSocket = new Object[]{FSocket}; 
				SBUtils.freeAndNil(tmpFSocket);
				FSocket = (TElSocket)tmpFSocket[0];
			}
		} finally {
			unlock();
		}
	}
	
	@Override
	public byte[] performExchange(byte[] buf, DestructibleObject conn)
	{
		byte[] result = new byte[0];
		// This method takes no lock and uses FSocket directly, so activate must have succeeded
		// first; it fails with a timeout if the socket cannot send within FTimeLeft.
		if (!FSocket.canSend(FTimeLeft))
			throw new EElDNSTimeoutError();
		int[] sent = new int[]{0};

		checkIfTimeLeft();
		int sendResult = FSocket.sendTo(buf, 0, buf == null ? 0 : buf.length, sent, FAddress, (short)(FPort & 0xffff), FTimeLeft);
	
		// A partial send counts as failure; the error carries the code returned by sendTo.
		if ((buf == null ? 0 : buf.length) != sent[0])
			throw new EElSocketError(sendResult, "Socket error %d", sendResult);
	
		checkIfTimeLeft();
			
		if (!FSocket.canReceive(FTimeLeft))
			throw new EElDNSTimeoutError();
		checkIfTimeLeft();
		
		// The reply goes into a fresh 16384-byte buffer, so a longer reply cannot be returned
		// whole.
		byte[] buf2 = (byte[])ArrayHelper.copyArray(result, new byte[16384], false, true);
		
		sent[0] = 0;
		String orgAddr = "";
		byte[][] byteholder = new byte[1][];
		ArrayHelper.initByteArrays(byteholder, 0);
		byteholder[0] = buf2;
		String[] orgAddrValMtd = new String[1];
		ArrayHelper.initStrings(orgAddrValMtd, 0);
		orgAddrValMtd[0] = orgAddr;
		// The sender address and port filled in by receiveFrom are not used; the address string is
		// released right away.
		sendResult = FSocket.receiveFrom(byteholder, 16384, sent, orgAddrValMtd, new short[]{(short)0});
		buf2 = byteholder[0];
		orgAddr = orgAddrValMtd[0];
		String[] orgAddrHolder = new String[1];
		ArrayHelper.initStrings(orgAddrHolder, 0);
		orgAddrHolder[0] = orgAddr;
		SBUtils.releaseString(orgAddrHolder);
	
		// A zero-byte reply is reported as a socket error; otherwise the result is trimmed to the
		// received length, so 512 bytes received give a 512-byte array.
		if (sent[0] != 0)
		{
			result = (byte[])ArrayHelper.copyArray(buf2, new byte[sent[0]], false, true);
		}
		else
		{
			byte[][] bytetmpBuf2 = new byte[1][];
			ArrayHelper.initByteArrays(bytetmpBuf2, 0);
			bytetmpBuf2[0] = buf2;
			SBUtils.releaseArray(bytetmpBuf2);
			buf2 = bytetmpBuf2[0];
			throw new EElSocketError(sendResult, "Socket error %d", sendResult);
		}
	
		return result;
	}
	
	public static TElDNSClient create(Class cls)
	{
		// looks up the virtual class constructor of cls by name and invokes it
		__fpc_virtualclassmethod_pv_t306 method = new __fpc_virtualclassmethod_pv_t306();
		new __fpc_virtualclassmethod_pv_t306(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}
	
	public static TElDNSClient create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElDNSClient();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public boolean getActive() {
		boolean result = false;
		lock();
		try {
			// Active means a socket exists and its state is 2 or 3.
			result = FSocket != null && ((FSocket.getState() == 2) || (FSocket.getState() == 3));
		} finally {
			unlock();
		}
		return result;
	}
	
	@Override
	public String getBoundAddress() {
		return FSocket != null ? FSocket.getBoundAddress() : SBStrUtils.EmptyString;
	}
	
	@Override
	public short getBoundPort() {
		// The port is masked to 0..65535 before narrowing, and is 0 when there is no socket.
		return (short)(FSocket != null ? FSocket.getBoundPort() & 0xffff : 0);
	}
	
	@Override
	public boolean getUsingIPv6() {
		return FSocket != null && FSocket.getUsingIPv6();
	}
	
	/**
	 * Wraps the looked-up create method; invoke calls it with no arguments and casts the result to
	 * TElDNSClient.
	 */
	public static final class __fpc_virtualclassmethod_pv_t306 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t306(MethodRecord record)
		{
			super(record);
		}
		
		public __fpc_virtualclassmethod_pv_t306(Object impl, String name, Class[] params)
		{
			super(impl, name, params);
		}
		
		public __fpc_virtualclassmethod_pv_t306()
		{
			super();
		}
		
		public final TElDNSClient invoke()
		{
			return (TElDNSClient)invokeObjectFunc(new Object[]{});
		}
	}
	
}
