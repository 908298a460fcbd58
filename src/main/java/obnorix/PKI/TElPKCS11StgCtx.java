package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElX509Certificate;

/**
 * One certificate or key of a PKCS#11 storage with the session, slot and token handles it came
 * from. setCertStorageName writes the certificate's storage name in the form that
 * SBPKCS11CertStorage.getContextByCertificate reads back.
 */
public class TElPKCS11StgCtx extends DestructibleObject
{
	public TSBPKCS11StgCtxType FCtxType = TSBPKCS11StgCtxType.sctCertificate;
	public TElPKCS11SlotInfo SlotInfo;
	public TElPKCS11SessionInfo Session;
	public long Handle;
	public long PrivKeyHandle;
	public long PubKeyHandle;
	public int KeyType;
	public TElX509Certificate Cert;
	public TElKeyMaterial Key;
	public String FObjectLabel = "";
	public byte[] FID = new byte[0];
	/** Names the context among its storage's contexts. */
	public String Hash;

	public TElPKCS11StgCtx()
	{
		super();
		byte[] id = new byte[8];
		SBRandom.sbRndGenerate(id, id.length);
		Hash = SBBufferUtils.binaryToString(id);
	}

	/**
	 * Lines, each ended by CRLF: a heading, the token serial, the context hash, the slot ID, the
	 * module's unique ID and the storage's unique ID (both in hex).
	 */
	public final void setCertStorageName()
	{
		if ((Cert == null) || (SlotInfo == null))
			return;
		byte[] storageID = new byte[0];
		if ((Session != null) && (Session.getConsumer() != null))
			storageID = Session.getConsumer().getUniqueID();
		Cert.setStorageName("PKCS#11\r\n" + SlotInfo.getTokenSerial() + "\r\n" + Hash + "\r\n" + SlotInfo.getSlotID() + "\r\n"
			+ SBBufferUtils.binaryToString(SlotInfo.getModule().getUniqueID()) + "\r\n" + SBBufferUtils.binaryToString(storageID) + "\r\n");
	}

	@Override
	public void Destroy()
	{
		if (Cert != null)
		{
			Cert.Free();
			Cert = null;
		}
		if (Key != null)
		{
			Key.Free();
			Key = null;
		}
		super.Destroy();
	}
}
