package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.SBMessages;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

/**
 * One entry of a public-key handler's /Recipients: the certificates that share one enveloped
 * copy of the 20-byte seed and the group's 4 permission bytes. A group read from a document
 * keeps its enveloped data, whose recipient infos tell who can open it; a group made for
 * encryption holds the recipients' certificates.
 */
public class TElPDFPublicKeyRecipientGroup extends DestructibleObject
{
	protected ArrayList FRecipients;
	protected TElPKCS7Message FEnvelope;
	protected TElPDFPermissions FPermissions;
	protected int FKeyEncryptionAlgorithm;
	protected byte[] FDecryptionSeed;
	protected byte[] FRecipientBlob;
	protected TElPDFPublicKeySecurityHandler FOwner;

	public TElPDFPublicKeyRecipientGroup()
	{
		super();
		FRecipients = new ArrayList();
		FPermissions = new TElPDFPermissions();
		// AES-256 content encryption for the enveloped seed
		FKeyEncryptionAlgorithm = 28679;
		FDecryptionSeed = new byte[0];
		FRecipientBlob = new byte[0];
	}

	/** A group read from a document: env is its enveloped data, which the group now owns. */
	public TElPDFPublicKeyRecipientGroup(TElPKCS7Message env, TElPDFPublicKeySecurityHandler owner)
	{
		this();
		FEnvelope = env;
		FOwner = owner;
		int[] size = {0};
		byte[][] buf = new byte[1][];
		ArrayHelper.initElement(buf, 0);
		buf[0] = new byte[0];
		env.saveToBuffer(buf, size);
		buf[0] = new byte[size[0]];
		if (env.saveToBuffer(buf, size))
			FRecipientBlob = (byte[])ArrayHelper.resize(buf[0], new byte[size[0]], false, true);
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FRecipients, FEnvelope, FPermissions};
		SBUtils.freeAndNil(os);
		FRecipients = null;
		FEnvelope = null;
		FPermissions = null;
		super.Destroy();
	}

	public final int addRecipient(TElX509Certificate certificate)
	{
		return FRecipients.add_2(certificate);
	}

	public final TElX509Certificate getRecipient(int index)
	{
		return (TElX509Certificate)FRecipients.getItem(index);
	}

	public final int getRecipientCount()
	{
		return FRecipients.getCount();
	}

	public final int getRecipientInfoCount()
	{
		return (FEnvelope == null) ? 0 : FEnvelope.getEnvelopedData().getRecipientCount();
	}

	public final TElPKCS7Issuer getRecipientInfo(int index)
	{
		return FEnvelope.getEnvelopedData().getRecipient(index).getIssuer();
	}

	/** Whether the certificate is the one recipient info index names. */
	public final boolean recipientInfoMatch(int index, TElX509Certificate certificate)
	{
		return SBMessages.certCorrespondsToIssuer(certificate, getRecipientInfo(index));
	}

	/** Whether the storage holds a certificate, with its private key, that this group names. */
	public final boolean recipientCertificatePresent(TElCustomCertStorage storage)
	{
		if (storage == null)
			return false;
		for (int i = 0; i < storage.getCount(); i++)
		{
			TElX509Certificate cert = storage.getCertificate(i);
			if (!cert.getPrivateKeyExists())
				continue;
			for (int j = 0; j < getRecipientInfoCount(); j++)
				if (recipientInfoMatch(j, cert))
					return true;
		}
		return false;
	}

	/**
	 * Opens the enveloped data with a certificate of the storage: on success the group holds the
	 * seed and the permissions it carries.
	 */
	public final boolean decryptSessionKey(TElCustomCertStorage storage)
	{
		if ((FRecipientBlob == null) || (FRecipientBlob.length == 0))
			return false;
		TElMessageDecryptor decryptor = new TElMessageDecryptor();
		try
		{
			decryptor.setCertStorage(storage);
			TSBInteger size = new TSBInteger();
			TSBInteger.assign(0).fpcDeepCopy(size);
			decryptor.decrypt(FRecipientBlob, 0, FRecipientBlob.length, null, 0, size);
			byte[] plain = new byte[TSBInteger.assign(size)];
			if (decryptor.decrypt(FRecipientBlob, 0, FRecipientBlob.length, plain, 0, size) != 0)
				return false;
			// 20 bytes of seed, then the permissions, low byte first
			if (TSBInteger.assign(size) < 24)
				return false;
			FDecryptionSeed = (byte[])ArrayHelper.resize(plain, new byte[20], false, true);
			int perms = (plain[20] & 0xff) | ((plain[21] & 0xff) << 8) | ((plain[22] & 0xff) << 16) | ((plain[23] & 0xff) << 24);
			FPermissions.load(perms, 3, true);
			return true;
		}
		finally
		{
			Object[] os = {decryptor};
			SBUtils.freeAndNil(os);
		}
	}

	public final byte[] getDecryptionSeed()
	{
		return FDecryptionSeed;
	}

	public final TElPDFPermissions getPermissions()
	{
		return FPermissions;
	}

	public final int getKeyEncryptionAlgorithm()
	{
		return FKeyEncryptionAlgorithm;
	}

	public final void setKeyEncryptionAlgorithm(int value)
	{
		FKeyEncryptionAlgorithm = value;
	}

	public final void setRecipientBlob(byte[] value)
	{
		FRecipientBlob = value;
	}
}
