/*
 * Models the certificate info of an attribute certificate and maps it to and from an ASN.1
 * SEQUENCE. loadFromTag reads the fixed fields by position, builds each attribute and extension
 * from its OID, and picks up the optional issuer unique ID and extensions after the seventh field;
 * saveToTag writes the same order back. The object owns its holder, issuer, validity period,
 * signature algorithm and every listed attribute and extension, and Destroy frees them.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import obnorix.Base.TaggedFields;

public class TElAttributeCertificateInfo extends TSBBaseObject
{
	protected int FVersion = 1;
	
	protected TElACHolder FHolder = new TElACHolder();
	
	protected TElACIssuer FIssuer = new TElACIssuer();
	
	protected TElAlgorithmIdentifier FSignature = null;
	
	protected byte[] FSerialNumber = SBUtils.bytesOfAnsiString(AnsiString.create("\0"));
	
	protected TElACValidityPeriod FValidityPeriod = new TElACValidityPeriod();
	
	protected ArrayList FAttributes = new ArrayList();
	
	protected byte[] FIssuerUniqueID = SBUtils.emptyArray();
	
	protected ArrayList FExtensions = new ArrayList();

	public final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1ConstrainedTag etag;
		TElASN1SimpleTag stag;
		int i;
		TElASN1ConstrainedTag stag1;
		// Fields are appended in the fixed order version, holder, issuer, signature algorithm,
		// serial number, validity period, attributes, then the optional issuer unique ID and
		// extensions.
		stag = (TElASN1SimpleTag)TaggedFields.addTaggedField(tag, ((byte)0x30), false);
		SBASN1Tree.asn1WriteInteger(stag, FVersion);
		etag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		FHolder.saveToTag(etag);
		etag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		FIssuer.saveToTag(etag);
		etag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		// FSignature starts out null and is set only by setSignature or loadFromTag, so one of
		// them must run before saving.
		FSignature.saveToTag(etag);
		stag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		// The serial number goes out as an INTEGER (tag 2) with its stored bytes as content,
		// unchanged.
		stag.setTagId(((byte)0x2));
		stag.setContent(FSerialNumber);
		etag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		FValidityPeriod.saveToTag(etag);
		// At least one attribute is required; with none, error 37378 is raised after the earlier
		// fields have already been added to tag.
		if (FAttributes.getCount() > 0)
		{
			{
				etag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
				etag.setTagId(((byte)0x30));
				for (int i_ = 0; i_ <= FAttributes.getCount() - 1; i_++)
				{
					i = i_;
					stag1 = (TElASN1ConstrainedTag)etag.getField(etag.addField(true));
					((TElACAttribute)FAttributes.getItem(i)).saveToTag(stag1);
				}
			}
		}
		else
			throw new EElAttrCertificateError(37378, "Mandatory certificate field is missing");
		// Written as a BIT STRING (tag 3) only when non-empty.
		if (FIssuerUniqueID != null && FIssuerUniqueID.length > 0)
		{
			stag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			stag.setTagId((byte)3);
			stag.setContent(SBAttrCert.acWriteBitString(FIssuerUniqueID));
		}
		// Extensions are optional; an empty list writes no SEQUENCE.
		if (FExtensions.getCount() > 0)
		{
			{
				etag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
				etag.setTagId(((byte)0x30));
				for (int i_ = 0; i_ <= FExtensions.getCount() - 1; i_++)
				{
					i = i_;
					stag1 = (TElASN1ConstrainedTag)etag.getField(etag.addField(true));
					((TElACExtension)FExtensions.getItem(i)).saveToTag(stag1);
				}
			}
		}
	}

	public void Destroy()
	{
		int i;
		Object[] tmp;
		byte[][] buf;
		{
			// Attributes and extensions are freed one by one before their lists, since the lists
			// hold objects this instance owns.
			for (int i_ = 0; i_ <= FAttributes.getCount() - 1; i_++)
			{
				i = i_;
				((TElACAttribute)FAttributes.getItem(i)).Free();
			}
		}
		{
			for (int i_ = 0; i_ <= FExtensions.getCount() - 1; i_++)
			{
				i = i_;
				((TElACExtension)FExtensions.getItem(i)).Free();
			}
		}
		tmp = new Object[] {FAttributes};
		SBUtils.freeAndNil(tmp);
		this.FAttributes = (ArrayList)tmp[0];
		tmp = new Object[] {FExtensions};
		SBUtils.freeAndNil(tmp);
		this.FExtensions = (ArrayList)tmp[0];
		tmp = new Object[] {FHolder};
		SBUtils.freeAndNil(tmp);
		this.FHolder = (TElACHolder)tmp[0];
		tmp = new Object[] {FIssuer};
		SBUtils.freeAndNil(tmp);
		this.FIssuer = (TElACIssuer)tmp[0];
		tmp = new Object[] {FValidityPeriod};
		SBUtils.freeAndNil(tmp);
		this.FValidityPeriod = (TElACValidityPeriod)tmp[0];
		tmp = new Object[] {FSignature};
		SBUtils.freeAndNil(tmp);
		this.FSignature = (TElAlgorithmIdentifier)tmp[0];
		buf = new byte[1][];
		ArrayHelper.initSlot(buf, 0);
		buf[0] = this.FIssuerUniqueID;
		SBUtils.releaseArray(buf);
		this.FIssuerUniqueID = buf[0];
		super.Destroy();
	}

	public final int addAttribute(TElACAttribute value)
	{
		return FAttributes.add_2(value);
	}

	public final int addExtension(TElACExtension value)
	{
		return FExtensions.add_2(value);
	}

	public final TElACAttribute getAttribute(int Index)
	{
		TElACAttribute result;

		result = null;
		// Out-of-range indexes return null instead of throwing.
		if ((Index >= 0) && (FAttributes.getCount() > Index))
			result = (TElACAttribute)FAttributes.getItem(Index);
		return result;
	}

	public final int getAttributeCount()
	{
		return FAttributes.getCount();
	}

	public final TElACExtension getExtension(int Index)
	{
		TElACExtension result;

		result = null;
		if ((Index >= 0) && (FExtensions.getCount() > Index))
			result = (TElACExtension)FExtensions.getItem(Index);
		return result;
	}

	public final int getExtensionCount()
	{
		int result;

		result = FExtensions.getCount();
		return result;
	}

	public TElACHolder getHolder()
	{
		return FHolder;
	}

	public TElACIssuer getIssuer()
	{
		return FIssuer;
	}

	public byte[] getIssuerUniqueID()
	{
		return FIssuerUniqueID;
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	public TElAlgorithmIdentifier getSignature()
	{
		return FSignature;
	}

	public TElACValidityPeriod getValidityPeriod()
	{
		return FValidityPeriod;
	}

	public int getVersion()
	{
		return FVersion;
	}

	public final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		int j;
		TElASN1ConstrainedTag atag;
		TElASN1ConstrainedTag btag;
		TElASN1ConstrainedTag sstag;
		int i;
		int i_;
		// Expects a SEQUENCE of at least seven fields with version 1 only; anything else raises
		// 37377.
		if (!tag.checkType(((byte)0x30), true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		if (tag.getCount() < 7)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tag.getField(0));
		if (FVersion != 1)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		atag = (TElASN1ConstrainedTag)tag.getField(1);
		FHolder.loadFromTag(atag);
		atag = (TElASN1ConstrainedTag)tag.getField(2);
		FIssuer.loadFromTag(atag);
		atag = (TElASN1ConstrainedTag)tag.getField(3);
		FSignature = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, atag);
		// The serial number is taken as the raw content bytes of field 4.
		FSerialNumber = ((TElASN1SimpleTag)tag.getField(4)).getContent();
		atag = (TElASN1ConstrainedTag)tag.getField(5);
		FValidityPeriod.loadFromTag(atag);
		atag = (TElASN1ConstrainedTag)tag.getField(6);
		// Attributes are appended to FAttributes; nothing here clears it, so loading into an
		// object that already has attributes keeps the old ones.
		i_ = atag.getCount() - 1;
		if (i_ >= 0)
		{
			i = 0;
			do
			{
				sstag = (TElASN1ConstrainedTag)atag.getField(i);
				btag = sstag;
				byte[] oid = TElACAttribute.extractOID(btag);
				if (oid == null || oid.length == 0)
					throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
				// The OID picks the attribute class; the OID buffer is released once the instance
				// exists.
				TElACAttribute attr = TElACAttribute.createInstance(oid);
				byte[][] oidHolder = new byte[1][];
				ArrayHelper.initSlot(oidHolder, 0);
				oidHolder[0] = oid;
				SBUtils.releaseArray(oidHolder);
				try
				{
					attr.loadFromTag(btag);
					FAttributes.add_2(attr);
				}
				catch (java.lang.Throwable ee)
				{
					// A failed attribute is freed before the error propagates, so the list only
					// gains fully loaded entries.
					Object[] tmp = {attr};
					SBUtils.freeAndNil(tmp);
					throw ee;
				}
			}
			while (!(i++ >= i_));
		}
		// Optional issuer unique ID and extensions follow the attributes
		i_ = tag.getCount() - 1;
		if (i_ >= 7)
		{
			i = 7;
			do
			{
				// From the eighth field on, a BIT STRING becomes the issuer unique ID and a
				// SEQUENCE is read as extensions; any other tag is skipped. With 9 fields whose
				// tags at positions 7 and 8 are 3 and 0x30, both are loaded.
				if (((tag.getField(i).getTagId()) & 0xFF) == 3)
					FIssuerUniqueID = SBAttrCert.acReadBitString(((TElASN1SimpleTag)tag.getField(i)).getContent());
				else
					if (((tag.getField(i).getTagId()) & 0xFF) == 0x30)
					{
						btag = (TElASN1ConstrainedTag)tag.getField(i);
						j = btag.getCount() - 1;
						if (j >= 0)
						{
							int i1 = 0;
							do
							{
								sstag = (TElASN1ConstrainedTag)btag.getField(i1);
								atag = (TElASN1ConstrainedTag)sstag;
								byte[] oid = TElACExtension.extractOID(atag);
								if (oid == null || oid.length == 0)
									throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
								// Same pattern as attributes: class chosen by OID, OID buffer
								// released, instance freed if loading fails.
								TElACExtension attr = TElACExtension.createInstance(oid);
								byte[][] oidHolder = new byte[1][];
								ArrayHelper.initSlot(oidHolder, 0);
								oidHolder[0] = oid;
								SBUtils.releaseArray(oidHolder);
								try
								{
									attr.loadFromTag(atag);
									FExtensions.add_2(attr);
								}
								catch (java.lang.Throwable ee)
								{
									Object[] tmp = {attr};
									SBUtils.freeAndNil(tmp);
									throw ee;
								}
							}
							while (!(i1++ >= j));
						}
					}
			}
			while (!(i++ >= i_));
		}
	}

	public final void removeAttribute(int index)
	{
		if ((index >= 0) && (FAttributes.getCount() > index))
		{
			// The entry is only taken out of the list; it is not freed here as Destroy would do.
			FAttributes.removeAt(index);
		}
	}

	public final void removeExtension(int index)
	{
		if ((index >= 0) && (FExtensions.getCount() > index))
		{
			FExtensions.removeAt(index);
		}
	}

	public void setIssuerUniqueID(byte[] value)
	{
		// Stores the given array itself; Destroy later releases whatever array this field holds.
		FIssuerUniqueID = value;
	}

	public void setSerialNumber(byte[] value)
	{
		FSerialNumber = value;
	}

	public void setSignature(TElAlgorithmIdentifier value)
	{
		FSignature = value;
	}

	public void setVersion(int value)
	{
		// Not checked here, but loadFromTag accepts only version 1.
		FVersion = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
