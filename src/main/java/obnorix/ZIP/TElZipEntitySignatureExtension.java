/*
 * Models a signature extra-field record: format version, hash algorithm code, issuer name, serial
 * number and signature bytes. loadFromBuffer parses a record body and throws EElZipError on any
 * length mismatch. saveToBuffer writes the same layout back, and getBodySize gives the length both
 * methods agree on. The getters and setters pass the array references through as they are.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEntitySignatureExtension extends  TElZipEntityExtension
{
	protected int FVersion;
	protected int FHashAlgorithm;
	protected byte[] FIssuerName;
	protected byte[] FSerialNumber;
	protected byte[] FSignature;
	public TElZipEntitySignatureExtension()
	{
		super();
		// Type 21 marks this record. Version 1 is the only version loadFromBuffer accepts.
		FExtensionType = 21;
		FVersion = 1;
		FHashAlgorithm = 32772;
		FIssuerName = SBUtils.emptyArray();
		FSerialNumber = SBUtils.emptyArray();
		FSignature = SBUtils.emptyArray();
	}
	
	/**
	 * Each array goes through a one-element holder because SBUtils.releaseArray takes byte[][].
	 * The field then takes back whatever is left in the holder.
	 */
	public void Destroy()
	{
		byte[][] t = new byte[1][]; t[0] = FIssuerName; SBUtils.releaseArray(t);  FIssuerName = t[0];
		t[0] = FSerialNumber; SBUtils.releaseArray(t);  FSerialNumber = t[0];
		t[0] = FSignature; SBUtils.releaseArray(t);  FSignature = t[0];
		super.Destroy();
	}
	
	/**
	 * The base class copies its part before the type check, so a source of the wrong type throws
	 * only after that copy has run.
	 */
	public void assign(TElZipEntityExtension source)
	{
		super.assign(source);
		if (!(source instanceof TElZipEntitySignatureExtension))
		{
			throw new EElZipError("Invalid type cast");
		}
		TElZipEntitySignatureExtension ext = ((TElZipEntitySignatureExtension) (source));
		FVersion = ext.getVersion();
		FHashAlgorithm = ext.getHashAlgorithm();
		FIssuerName = SBBufferUtils.cloneArray(ext.getIssuerName());
		FSerialNumber = SBBufferUtils.cloneArray(ext.getSerialNumber());
		FSignature = SBBufferUtils.cloneArray(ext.getSignature());
	}
	
	/**
	 * The 24 fixed bytes are made up of three uint16 header fields (6), four uint32 fields in the
	 * identity block (16) and the uint16 signature length (2). For example, a 10-byte issuer, a
	 * 4-byte serial and a 128-byte signature give 24 + 142 = 166.
	 */
	public int getBodySize()
	{
		int result;
		result = (FIssuerName != null ? FIssuerName.length : 0) + 24;
		result = result + (FSerialNumber != null ? FSerialNumber.length : 0);
		result = result + (FSignature != null ? FSignature.length : 0);
		return result;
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
	
	public byte[] getSignature()
	{
		return FSignature;
	}
	
	public int getVersion()
	{
		return FVersion;
	}
	
	/**
	 * Reads the header, the identity block (two equal uint32 lengths, the issuer and the serial,
	 * each with its length) and then the length-prefixed signature. size is the body length.
	 */
	public void loadFromBuffer(byte[] buffer, int bufferOffset, int size)
	{
		int p = 0;
		int d = 0;
		int idLen = 0;
		int sLen = 0;
		if (size < 8)
		{
			throw new EElZipError("Extensions parsing error");
		}
		FVersion = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
		bufferOffset += 2;
		if (FVersion != 1)
		{
			throw new EElZipError("Extensions parsing error");
		}
		FHashAlgorithm = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
		bufferOffset += 2;
		d = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
		bufferOffset += 2;
		if ((d < 12)
			|| (d > size - 6))
		{
			throw new EElZipError("Extensions parsing error");
		}
		p = SBZipUtils.bufferToUINT32(buffer, bufferOffset);
		bufferOffset += 4;
		idLen = SBZipUtils.bufferToUINT32(buffer, bufferOffset);
		bufferOffset += 4;
		// The two uint32 copies of the block length must agree and must fit after the 10 bytes
		// read so far.
		if ((p != idLen)
			|| (p > size - 10))
		{
			throw new EElZipError("Extensions parsing error");
		}
		sLen = SBZipUtils.bufferToUINT32(buffer, bufferOffset);
		bufferOffset += 4;
		FIssuerName = ((byte[]) ArrayHelper.resizeArray(FIssuerName, new byte[sLen],false, true));
		SBBufferUtils.sbMove(buffer, bufferOffset, FIssuerName, 0, sLen);
		bufferOffset += sLen;
		p = SBZipUtils.bufferToUINT32(buffer, bufferOffset);
		bufferOffset += 4;
		// What remains after 18 header and length bytes, the issuer bytes and the 4-byte serial
		// length.
		size -= 18;
		size -= sLen;
		size -= 4;
		if (p > size)
		{
			throw new EElZipError("Extensions parsing error");
		}
		FSerialNumber = ((byte[]) ArrayHelper.resizeArray(FSerialNumber, new byte[p],false, true));
		SBBufferUtils.sbMove(buffer, bufferOffset, FSerialNumber, 0, p);
		bufferOffset += p;
		size -= p;
		// The block length must equal issuer + serial + 16, e.g. 10 + 4 + 16 = 30.
		if (p + sLen + 16 != idLen)
		{
			throw new EElZipError("Extensions parsing error");
		}
		if (size < 2)
		{
			throw new EElZipError("Extensions parsing error");
		}
		sLen = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
		bufferOffset += 2;
		// The signature must use up exactly what remains, so trailing bytes are rejected.
		if (sLen + 2 != size)
		{
			throw new EElZipError("Extensions parsing error");
		}
		FSignature = ((byte[]) ArrayHelper.resizeArray(FSignature, new byte[sLen],false, true));
		if (sLen > 0)
		{
			SBBufferUtils.sbMove(buffer, bufferOffset, FSignature, 0, sLen);
		}
	}
	
	/**
	 * When size[0] is below getBodySize(), nothing is written and false is returned. Either way
	 * size[0] ends as the body size. The identity block is built first in d so that its length can
	 * go in the header and also twice inside the block, which is what loadFromBuffer's equality
	 * checks expect.
	 */
	public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] size)
	{
		boolean result = false;
		byte[] d = new byte[0];
		if (getBodySize() <= size[0])
		{
			result = true;
			d = ((byte[]) ArrayHelper.resizeArray(d, new byte[16 + (FIssuerName != null ? FIssuerName.length : 0) + (FSerialNumber != null ? FSerialNumber.length : 0)],false, true));
			byte[][] t = new byte[1][];
			t[0] = d; SBZipUtils.uint32ToBuffer(t, 0, (d != null ? d.length : 0));  d = t[0];
			t[0] = d; SBZipUtils.uint32ToBuffer(t, 4, (d != null ? d.length : 0));  d = t[0];
			t[0] = d; SBZipUtils.uint32ToBuffer(t, 8, FIssuerName != null ? FIssuerName.length : 0);  d = t[0];
			SBBufferUtils.sbMove(FIssuerName, 0, d, 12, FIssuerName != null ? FIssuerName.length : 0);
			t[0] = d; SBZipUtils.uint32ToBuffer(t, 12 + (FIssuerName != null ? FIssuerName.length : 0), FSerialNumber != null ? FSerialNumber.length : 0);  d = t[0];
			SBBufferUtils.sbMove(FSerialNumber, 0, d, 16 + (FIssuerName != null ? FIssuerName.length : 0), FSerialNumber != null ? FSerialNumber.length : 0);
			SBZipUtils.uint16ToBuffer(buffer, bufferOffset, FVersion);
			SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 2, FHashAlgorithm);
			SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 4, d != null ? d.length : 0);
			SBBufferUtils.sbMove(d, 0, buffer[0], bufferOffset + 6, d != null ? d.length : 0);
			SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 6 + (d != null ? d.length : 0), FSignature != null ? FSignature.length : 0);
			SBBufferUtils.sbMove(FSignature, 0, buffer[0], bufferOffset + 8 + (d != null ? d.length : 0), FSignature != null ? FSignature.length : 0);
			t[0] = d; SBUtils.releaseArray(t);  d = t[0];
			size[0] = getBodySize();
		}
		else
		{
			size[0] = getBodySize();
		}
		return result;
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
	
	
	public void setSignature(byte[] value)
	{
		FSignature = value;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
