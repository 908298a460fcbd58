package obnorix.PKI;

import app.crypto.support.DestructibleObject;

/**
 * Base class for U2F devices.
 */
public abstract class  TElU2FDevice  extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Closes the device.
	 */
	abstract public void close();
	
	/**
	 * Returns true if the device recognises the key handle.
	 */
	abstract public boolean recognizesKey(byte[] keyHandle, String appID);
	
	/**
	 * Registers the user with the device.
	 */
	abstract public byte[] registerUser(String appID, String challenge, int timeout, int flags);
	
	/**
	 * Authenticates the user.
	 */
	abstract public byte[] authenticateUser(String appID, String challenge, byte[] keyHandle, int timeout, int flags);
	
	/**
	 * Subclasses supply the device operations. The base class holds no state.
	 */
	public TElU2FDevice()
	{
		super();
	}
}
