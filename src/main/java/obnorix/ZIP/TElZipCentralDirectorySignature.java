/*
 * Reads a ZIP central directory signature record: a 2-byte length followed by signature data.
 * TElZipEntitySignatureExtension parses that data into a version, hash algorithm, issuer name,
 * serial number and signature bytes. load requests the length, dataAvailable extends the request
 * by it, and bodyLoaded decodes the spooled data and copies the parsed fields. save throws
 * EElZipError and getBodySize reports 0, so the record is only read, not written.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

// Central Directory Signature Record
public class TElZipCentralDirectorySignature extends TElZipEntity
{
	// typedef struct
	// {
	//   uint16_t size;
	//   char *signatureData;
	// } TCentralSignature;

	protected int FVersion = 1;
	protected int FHashAlgorithm = 32772;
	protected byte[] FIssuerName = SBUtils.emptyArray();
	protected byte[] FSerialNumber = SBUtils.emptyArray();
	protected byte[] FSignature = SBUtils.emptyArray();

	public TElZipCentralDirectorySignature()
	{
		super();
	}

	public void load(DestructibleObject target)
	{
		super.load(target);
		// Only the 16-bit length is requested first.
		FBytesNeeded = 2;
	}

	public void save(DestructibleObject target)
	{
		throw new EElZipError("Not implemented");
	}

	public void Destroy()
	{
		// Each array goes through a one-slot holder so the helper can replace the reference, which
		// is then stored back in the field.
		byte[][] refTmp0 = new byte[1][];
		ArrayHelper.clearRef(refTmp0, 0);
		refTmp0[0] = FIssuerName;
		SBUtils.releaseArray(refTmp0);
		FIssuerName = refTmp0[0];
		byte[][] refTmp1 = new byte[1][];
		ArrayHelper.clearRef(refTmp1, 0);
		refTmp1[0] = FSerialNumber;
		SBUtils.releaseArray(refTmp1);
		FSerialNumber = refTmp1[0];
		byte[][] refTmp2 = new byte[1][];
		ArrayHelper.clearRef(refTmp2, 0);
		refTmp2[0] = FSignature;
		SBUtils.releaseArray(refTmp2);
		FSignature = refTmp2[0];
		super.Destroy();
	}

	public void assign(TElZipEntity source)
	{
		super.assign(source);
		if (!(source instanceof TElZipCentralDirectorySignature))
			throw new EElZipError("Invalid type cast");
		TElZipCentralDirectorySignature sig = ((TElZipCentralDirectorySignature)source);
		FVersion = sig.FVersion;
		FHashAlgorithm = sig.FHashAlgorithm;
		// Arrays are cloned so the two records share no buffers, unlike the setters, which keep
		// the caller's array.
		FIssuerName = SBBufferUtils.cloneArray(sig.FIssuerName);
		FSerialNumber = SBBufferUtils.cloneArray(sig.FSerialNumber);
		FSignature = SBBufferUtils.cloneArray(sig.FSignature);
	}

	public void assignTo(TElZipEntity target)
	{
		if (!(target instanceof TElZipCentralDirectorySignature))
			throw new EElZipError("Invalid type cast");
		((TElZipCentralDirectorySignature)target).assign(this);
	}

	public void bodyLoaded()
	{
		TElZipEntitySignatureExtension ext = new TElZipEntitySignatureExtension();
		try
		{
			// Parses the bytes after the 2-byte length; FBytesNeeded - 2 equals the length read in
			// dataAvailable.
			ext.loadFromBuffer(FInputSpool, 2, FBytesNeeded - 2);
			FVersion = ext.getVersion();
			FHashAlgorithm = ext.getHashAlgorithm();
			FIssuerName = SBBufferUtils.cloneArray(ext.getIssuerName());
			FSerialNumber = SBBufferUtils.cloneArray(ext.getSerialNumber());
			FSignature = SBBufferUtils.cloneArray(ext.getSignature());

		}
		finally
		{
			// The temporary parser is freed even when parsing throws.
			Object[] refTmp3 = new Object[1];
			refTmp3[0] = ext;
			SBUtils.freeAndNil(refTmp3);
			ext = (TElZipEntitySignatureExtension)refTmp3[0];
		}

		super.bodyLoaded();
	}

	public void dataAvailable()
	{
		int fieldSz = 0;

		super.dataAvailable();
		if (FBytesNeeded == FDataInSpool)
		{
			// The length is read only while exactly 2 bytes are needed, so it is added once.
			// Example: a length of 40 makes FBytesNeeded 42, while a length of 0 leaves it at 2
			// and the body loads at once with no data.
			switch (FBytesNeeded)
			{
				case 2:
					fieldSz = SBZipUtils.bufferToUINT16(FInputSpool, 0);
					FBytesNeeded += fieldSz;
					break;
			}

			if (FDataInSpool == FBytesNeeded)
				bodyLoaded();
		}
	}

	public int getBodySize()
	{
		return 0;
	}

	public byte[] getCentralSignature()
	{
		return FSignature;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public byte[] getIssuerName()
	{
		return FIssuerName;
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	public int getVersion()
	{
		return FVersion;
	}

	public void setCentralSignature(byte[] value)
	{
		FSignature = value;
	}

	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}

	public void setIssuerName(byte[] value)
	{
		FIssuerName = value;
	}

	public void setSerialNumber(byte[] value)
	{
		FSerialNumber = value;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
