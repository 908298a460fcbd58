/*
 * Sets up the shared exchange state under the global lock and passes its first message to a
 * callback class through reflection. The state is created only once; later calls just replace the
 * stored exchange interface.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Method;

class NeoInnerLayerEndpoint extends DestructibleObject
{
	public NeoInnerLayerEndpoint()
	{
		super();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static void connectOuterLayer(Class layerClass, Object exchangeInterface, byte[] serial, int connectionID, int saltSize)
		throws Exception
	{
		byte[] org = new byte[0];
		byte salt[];
		byte[] crand = null;
		byte[] ch = null;
		byte[] connectionKey = null;
		byte[] data = null;
		SBUtils.acquireGlobalLock();
		try
		{
			SBUtils.G_NeoExchangeIntf = exchangeInterface;
			if (SBUtils.G_NeoExchangeState == null)
			{
				// The salt is the first saltSize bytes of serial, copied into a fresh array.
				salt = (byte[])ArrayHelper.resizeArray(org, new byte[(int)(saltSize)], false, true);
				SBBufferUtils.sbMove(serial, 0, salt, 0, (salt!= null)?salt.length:0);
				SBUtils.G_NeoExchangeState = new NeoExchangeState(salt, true);
				SBUtils.registerGlobalObject(SBUtils.G_NeoExchangeState);
				crand = SBUtils.G_NeoExchangeState.getRandom();
				ch = crand;
				// The key is the digest of the salt followed by the state's random, and the
				// callback receives the random followed by the key.
				data = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(salt, ch));
				connectionKey = data;
				data = SBBufferUtils.sbConcatArrays(ch, connectionKey);
				// exchangeInterface must be a Class declaring an "Ack" method that takes one
				// argument of the empty array's type. It is invoked statically with a null
				// receiver, and a null interface skips the call.
				Method fpcCallbackMethod = (Method)((SBUtils.G_NeoExchangeIntf!= null) ? ((Class)SBUtils.G_NeoExchangeIntf).getDeclaredMethod("Ack", SBUtils.emptyArray().getClass()) : null);
				Object[] fpcCallbackArgs = new Object[1];
				fpcCallbackArgs[0] = data;
				if(fpcCallbackMethod != null)
				{
					fpcCallbackMethod.setAccessible(true);
					fpcCallbackMethod.invoke(null, (Object[])fpcCallbackArgs);
				}
			}
		}
		catch (Exception _Ex)
		{
			// Any failure, including a wrong cast or a missing method, becomes a plain Exception
			// prefixed with "Connection failed: ". The global lock is still released in finally.
			String[] efxTmpExceptionMsg = new String[1];
			ArrayHelper.initStringElement(efxTmpExceptionMsg, 0);
			efxTmpExceptionMsg[0] = "";
			ArrayHelper.concatStrings("Connection failed: ", _Ex.getMessage(), (String[])efxTmpExceptionMsg);
			String efxExceptionMsg = efxTmpExceptionMsg[0];
			throw new Exception(efxExceptionMsg);
		}
		finally
		{
			SBUtils.releaseGlobalLock();
		}
	}
}
