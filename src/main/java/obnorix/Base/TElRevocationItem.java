/*
 * Holds one CRL entry: serial number, revocation date, the entry's re-encoded bytes and its
 * extensions. loadFromBuffer fills these by parsing an entry. getExtensions creates the extensions
 * on first use; when the owner uses delayed loading outside legacy mode, it parses them from the
 * owning CRL's binary at FExtensionsOffset and FExtensionsLength. assign copies another entry, and
 * Destroy releases the extensions.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import java.util.Date;

public class TElRevocationItem extends DestructibleObject
{
	
	protected TElCRLEntryExtensions FExtensions;
	protected byte[] FSerialNumber;
	protected TElAbstractCRL FOwner;
	protected byte[] FEncoded;
	protected Date FRevocationDate;
	protected long FExtensionsOffset;
	protected int FExtensionsLength;
	public TElRevocationItem(TElAbstractCRL  AOwner)
	{
			
			this.FOwner = AOwner;
			this.FEncoded = new byte[0];
			this.FRevocationDate = SBDateUtils.emptyDateTime();
			this.FExtensionsOffset = 0;
			this.FExtensionsLength = 0;
	}


	/**
	 * Leaves FOwner null, yet getExtensions reads the owner's load flags whenever FExtensions is
	 * still null.
	 */
	public TElRevocationItem()
	{};
	
static {
	
	fpc_init_typed_consts_helper();
}


public static void  fpc_init_typed_consts_helper(){

}

public void  Destroy()
{
		Object[] tempObjs1827 = new Object[]{FExtensions};
		SBUtils.freeAndNil(tempObjs1827);
		FExtensions = (TElCRLEntryExtensions)tempObjs1827[0];
	super.Destroy();
}

/**
 * Clones the serial and encoded arrays but shares the same Date object, and a null argument
 * changes nothing. The source's extensions are read through getExtensions, so a delayed-load
 * source parses its own extensions first.
 */
public final void  assign(TElRevocationItem  AValue)
{
	if (AValue != null)
{
		this.FSerialNumber = SBBufferUtils.cloneArray(AValue.FSerialNumber);
		this.FRevocationDate = AValue.FRevocationDate;
		this.FEncoded = SBBufferUtils.cloneArray(AValue.FEncoded);
		if (this.FExtensions == null)
{
			this.FExtensions =new TElCRLEntryExtensions();
}
		
		this.FExtensions.assign(AValue.getExtensions());
}
}


public byte[]  getEncoded()
{
		return this.FEncoded;
}

public final TElCRLEntryExtensions  getExtensions()
{
		if (this.FExtensions == null)
{
			this.FExtensions =new TElCRLEntryExtensions();
			if (this.FOwner.FUseDelayedLoad && !this.FOwner.FUseLegacyLoadMode)
{
				TElASN1ConstrainedTag _ext = new TElASN1ConstrainedTag();
				try
{
					// Anything other than a single SEQUENCE (tag 48) leaves the extensions empty,
					// and no error is raised.
					if (_ext.loadFromBuffer(this.FOwner.FCRLBinary, (int)FExtensionsOffset, FExtensionsLength) && (_ext.getCount() == 1) && (_ext.getField(0).checkType((byte)48, true)))
{
						this.FExtensions.loadFromTag((TElASN1ConstrainedTag)(_ext.getField(0)));
}
					
}
				finally
{
					Object[] tempObjs1828 = new Object[]{_ext};
					SBUtils.freeAndNil(tempObjs1828);
					_ext = (TElASN1ConstrainedTag)tempObjs1828[0];
}
}
			
}
		
		return this.FExtensions;
}

public Date  getRevocationDate()
{
		return this.FRevocationDate;
}

public byte[]  getSerialNumber()
{
		return this.FSerialNumber;
}

/**
 * Expects exactly one SEQUENCE holding a primitive INTEGER serial (tag 2), a UTCTime (23) or
 * GeneralizedTime (24) date, and optionally extensions as a third field. Any other shape raises
 * EElCRLError, except a SEQUENCE with fewer than two fields, which leaves the item unchanged.
 */
public final void  loadFromBuffer(byte[] Buffer, int Index, int Size)
{
		TSBInteger _dataSize = new TSBInteger();
		byte[] _data = new byte[0];
		TElASN1ConstrainedTag _encodedTag = new TElASN1ConstrainedTag();
		try
{
			if (!_encodedTag.loadFromBuffer(Buffer, Index, Size))
				throw new EElCRLError(8705, "Invalid CRL entry");
			
			if ((_encodedTag.getCount() != 1) || !((_encodedTag.getField(0).checkType((byte)48, true))))
				throw new EElCRLError(8705, "Invalid CRL entry");
			
			TElASN1ConstrainedTag _asn1Tag1 = (TElASN1ConstrainedTag)(_encodedTag.getField(0));
			if (_asn1Tag1.getCount() >= 2)
{
				TSBInteger.assign(0).fpcDeepCopy(_dataSize);
				// The call with a null buffer only measures the encoded size; the second call
				// writes into a buffer of that size.
				_asn1Tag1.saveToBuffer((byte[])(null), 0, _dataSize);
				_data = (byte[])(ArrayHelper.resize((byte[])(_data), new byte[TSBInteger.assign(_dataSize)], false, true));
				_asn1Tag1.saveToBuffer((byte[])(_data), 0, _dataSize);
				byte[] _encoded = (byte[])(ArrayHelper.resize((byte[])(_data), new byte[TSBInteger.assign(_dataSize)], false, true));
				if (_asn1Tag1.getField(0).getIsConstrained() || !((((_asn1Tag1.getField(0).getTagId() & 255)) == 2)))
					throw new EElCRLError(8705, "Invalid CRL entry");
				
				// The serial is stored before the date is checked, so a bad date still leaves the
				// new serial while FEncoded keeps its old bytes.
				this.FSerialNumber = ((TElASN1SimpleTag)(_asn1Tag1.getField(0))).getContent();
				if (!_asn1Tag1.getField(1).getIsConstrained() && ((_asn1Tag1.getField(1).getTagId() & 255)) == 23)
{
					this.FRevocationDate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(_asn1Tag1.getField(1))).getContent()), false);
}
				 else if (!_asn1Tag1.getField(1).getIsConstrained() && ((_asn1Tag1.getField(1).getTagId() & 255)) == 24)
{
					this.FRevocationDate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(_asn1Tag1.getField(1))).getContent()));
}
					
				 else
					throw new EElCRLError(8705, "Invalid CRL entry");
				
				if (_asn1Tag1.getCount() == 3)
{
					this.getExtensions().loadFromTag((TElASN1ConstrainedTag)(_asn1Tag1.getField(2)));
}
				
				this.FEncoded = _encoded;
}
			
}
		finally
{
			Object[] tempObjs1829 = new Object[]{_encodedTag};
			SBUtils.freeAndNil(tempObjs1829);
			_encodedTag = (TElASN1ConstrainedTag)tempObjs1829[0];
}
}


public void  setRevocationDate(Date value)
{
		this.FRevocationDate = value;
}

public final void  setSerialNumber(byte[] value)
{
		this.FSerialNumber = SBBufferUtils.cloneArray(value);
}

}
