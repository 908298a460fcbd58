package obnorix.SSL;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * PSK identity definition.
 */
public class TElSSLPSKIdentity extends TSBBaseObject {
	/**
	 * Identity and pre-shared key are copied on set; the binder and session info are stored by
	 * reference. The key stays null until it is set, while the identity starts as an empty array.
	 */
	protected byte[] FPreSharedKey;
	/**
	 * The PSK identity.
	 */
	protected byte[] FIdentity = SBUtils.emptyArray();
	/**
	 * Obfuscated ticket age.
	 */
	protected int FObfuscatedTicketAge = 0;
	protected int FHashAlgorithm = 32767;
	/**
	 * Cipher suite associated with the PSK.
	 */
	protected short FCipherSuite = 0;
	/**
	 * Resumption PSK flag.
	 */
	protected boolean FResumptionPSK = false;
	/**
	 * PSK binder.
	 */
	protected byte[] FBinder;
	/**
	 * A free data object, associated with this particular PSK.
	 */
	protected DestructibleObject FSessionInfo = null;

	static {
		
		fpc_init_typed_consts_helper();
	}

	/** 
* A free data object, associated with this particular PSK.
* @return A free data object, associated with this particular PSK.
*/
	public DestructibleObject getSessionInfo() {
		// Returns the stored object itself, not a copy.
		return FSessionInfo;
	}

	public void setSessionInfo(DestructibleObject value) {
		FSessionInfo = value;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	/**
	 * Destroys the TElSSLPSKIdentity object.
	 */
	@Override
	public void Destroy() {
		byte[][] holder = new byte[1][];
		ArrayHelper.clearAt(holder, 0);
		// The identity array goes through a one-slot holder so the shared release helper can
		// replace the field with what it leaves in the slot.
		holder[0] = FIdentity;
		obnorix.Base.SBUtils.releaseArray(holder);
		FIdentity = holder[0];
		super.Destroy();
	}

	/** 
* PSK binder value.
* @return PSK binder value.
*/
	public byte[] getBinder() {
		// Returns the array passed to setBinder, not a copy.
		return FBinder;
	}

	/** 
* Cipher suite associated with the PSK.
* @return Cipher suite associated with the PSK.
*/
	public short getCipherSuite() {
		return FCipherSuite;
	}

	/** 
* Hash algorithm.
* @return Hash algorithm.
*/
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	/** 
* The PSK identity.
* @return The PSK identity.
*/
	public byte[] getIdentity() {
		// Returns the internal array, so changing it changes this identity.
		return FIdentity;
	}

	/** 
* Obfuscated ticket age.
* @return Obfuscated ticket age.
*/
	public int getObfuscatedTicketAge() {
		return FObfuscatedTicketAge;
	}

	/** 
* Pre-shared key value.
* @return Pre-shared key value.
*/
	public byte[] getPreSharedKey() {
		return FPreSharedKey;
	}

	/** 
* Returns True if the PSK is for session resumption.
* @return Returns True if the PSK is for session resumption.
*/
	public boolean getResumptionPSK() {
		return FResumptionPSK;
	}

	/**
	 * Stores the caller's array without copying, unlike setIdentity and setPreSharedKey.
	 */
	public void setBinder(byte[] value) {
		FBinder = value;
	}

	public void setCipherSuite(short value) {
		FCipherSuite = value;
	}

	public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}

	public final void setIdentity(byte[] value) {
		// Stores a copy, so later changes to the caller's array do not affect this identity.
		FIdentity = SBBufferUtils.cloneArray(value);
	}

	public void setObfuscatedTicketAge(int value) {
		FObfuscatedTicketAge = value;
	}

	public final void setPreSharedKey(byte[] value) {
		FPreSharedKey = SBBufferUtils.cloneArray(value);
	}

	public void setResumptionPSK(boolean value) {
		FResumptionPSK = value;
	}
	
}
