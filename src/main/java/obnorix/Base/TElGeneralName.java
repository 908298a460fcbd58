/*
 * Holds one alternative of the X.509 GeneralName choice and converts it to and from ASN.1 tags.
 * loadFromTag picks the alternative from the context tag, fills the matching field and sets
 * FNameType. saveToTag reads FNameType to choose which field to encode and which tag number to
 * write. Permanent identifiers travel as an other-name whose OID equals
 * SB_CERT_OID_PERMANENT_IDENTIFIER: tryKnownOtherNames unpacks one after loading, and
 * saveKnownOtherNames packs it back before saving, changing FNameType each time. The four
 * sub-objects made in the constructor belong to the instance and are freed in Destroy.
 */
package obnorix.Base;

import java.util.Objects;

import app.crypto.support.ArrayHelper;

public class TElGeneralName extends TSBBaseObject
{
	protected String FRFC822Name;
	protected String FDNSName;
	protected TElRelativeDistinguishedName FDirectoryName;
	protected TElEDIPartyName FEdiPartyName;
	protected String FUniformResourceIdentifier;
	protected String FIpAddress;
	/**
	 * Raw octets of the IP address, kept next to the text form in FIpAddress; saveToTag writes
	 * these when they are non-empty and only falls back to converting the string otherwise.
	 */
	protected byte[] FIpAddressBytes;
	protected byte[] FRegisteredID;
	protected TElOtherName FOtherName;
	protected TElPermanentIdentifier FPermanentIdentifier;
	/**
	 * Says which of the fields holds the current value; only that field is encoded by saveToTag
	 * and compared by equals.
	 */
	protected TSBGeneralName FNameType;

	public TElGeneralName()
	{
		super();
		
		// The sub-objects are created up front so that assign, getIsEmpty and the load and save
		// paths can use them without null checks.
		FDirectoryName = new TElRelativeDistinguishedName();
		FEdiPartyName = new TElEDIPartyName();
		FOtherName = new TElOtherName();
		FPermanentIdentifier = new TElPermanentIdentifier();
		FIpAddressBytes = new byte[0];
		FNameType = TSBGeneralName.gnUnknown;
	}

	@Override
	public void Destroy()
	{
		// Each one-element array lets freeAndNil replace the reference it frees, and the result is
		// written back to the field so the instance does not keep the freed object.
		Object[] local;
		local= new Object[] {FDirectoryName};
		SBUtils.freeAndNil(local);
		FDirectoryName = (TElRelativeDistinguishedName) local[0];
		local= new Object[] {FEdiPartyName};
		SBUtils.freeAndNil(local);
		FEdiPartyName = (TElEDIPartyName) local[0];
		local= new Object[] {FOtherName};
		SBUtils.freeAndNil(local);
		FOtherName = (TElOtherName) local[0];
		local= new Object[] {FPermanentIdentifier};
		SBUtils.freeAndNil(local);
		FPermanentIdentifier = (TElPermanentIdentifier) local[0];
		
		super.Destroy();
	}

	public final void assign(TElGeneralName a)
	{
		// The parameter is already typed, so this check only fails for null, which is reported as
		// an EElCertificateError instead of a NullPointerException.
		if (!(a instanceof TElGeneralName))
			throw new EElCertificateError("Invalid type cast");
		FRFC822Name = a.FRFC822Name;
		FDNSName = a.FDNSName;
		FDirectoryName.assign(a.FDirectoryName);
		// The EDI strings are copied field by field rather than through an assign call on the EDI
		// object.
		FEdiPartyName.FNameAssigner = a.FEdiPartyName.FNameAssigner;
		FEdiPartyName.FPartyName = a.FEdiPartyName.FPartyName;
		FUniformResourceIdentifier = a.FUniformResourceIdentifier;
		FIpAddress = a.FIpAddress;
		// Byte arrays are cloned so the two names do not share buffers, while strings are
		// immutable and can be shared.
		FIpAddressBytes = SBBufferUtils.cloneArray(a.FIpAddressBytes);
		FRegisteredID = SBBufferUtils.cloneArray(a.FRegisteredID);
		FOtherName.FOID = SBBufferUtils.cloneArray(a.FOtherName.FOID);
		FOtherName.FValue = SBBufferUtils.cloneArray(a.FOtherName.FValue);
		FPermanentIdentifier.FPermanentIdentifier = SBBufferUtils.cloneArray(a.FPermanentIdentifier.FPermanentIdentifier);
		FPermanentIdentifier.FAssigner = SBBufferUtils.cloneArray(a.FPermanentIdentifier.FAssigner);
		FNameType = a.FNameType;
	}
	public final void assignTo(TElGeneralName lvalue)
	{
		// A null target throws the same error as assign; otherwise the work is done by the
		// target's assign with this object as the source.
		if (lvalue instanceof TElGeneralName)
			((TElGeneralName)lvalue).assign(this);
		else
			throw new EElCertificateError("Invalid type cast");
	}

	public String getDNSName()
	{
		return FDNSName;
	}

	public TElRelativeDistinguishedName getDirectoryName()
	{
		return FDirectoryName;
	}

	public TElEDIPartyName getEdiPartyName()
	{
		return FEdiPartyName;
	}

	public String getIpAddress()
	{
		return FIpAddress;
	}

	public byte[] getIpAddressBytes()
	{
		return FIpAddressBytes;
	}

	public final boolean getIsEmpty()
	{
		// Only the string, directory, EDI, IP and registered-ID fields are checked, so a name
		// holding just an other-name or a permanent identifier counts as empty; FNameType is not
		// consulted.
		return (FRFC822Name == null || FRFC822Name.length() <= 0) &&
			(FDNSName == null || FDNSName.length() <= 0) && FDirectoryName.getCount() <= 0 &&
			(FEdiPartyName.FNameAssigner == null || FEdiPartyName.FNameAssigner.length() <= 0) &&
			(FEdiPartyName.FPartyName == null || FEdiPartyName.FPartyName.length() <= 0) &&
			(FUniformResourceIdentifier == null || FUniformResourceIdentifier.length() <= 0) &&
			(FIpAddress == null || FIpAddress.length() <= 0) &&
			(FIpAddressBytes == null || FIpAddressBytes.length <= 0) &&
			(FRegisteredID == null || FRegisteredID.length <= 0);
	}

	public TSBGeneralName getNameType()
	{
		return FNameType;
	}

	public TElOtherName getOtherName()
	{
		return FOtherName;
	}

	public TElPermanentIdentifier getPermanentIdentifier()
	{
		return FPermanentIdentifier;
	}

	public String getRFC822Name()
	{
		return FRFC822Name;
	}

	public byte[] getRegisteredID()
	{
		return FRegisteredID;
	}

	public String getUniformResourceIdentifier()
	{
		return FUniformResourceIdentifier;
	}

	public final boolean loadFromTag(TElASN1CustomTag tag)
	{
		TElASN1ConstrainedTag t;
		byte[][] buf;
		int[] len;
		boolean local_bool;
		byte[] tmpbuf = new byte[0];
		// Reset first so that every path returning false, and the accepted-but-unparsed 0xA3 case,
		// leaves the type at gnUnknown.
		FNameType = TSBGeneralName.gnUnknown;
		if (tag.checkType((byte)0xA0, true))
		{
			t = (TElASN1ConstrainedTag) (tag);
			// An other-name must have exactly two fields, an OID (0x06) followed by a constructed
			// [0]; anything else is rejected.
			if (t.getCount() != 2 || !t.getField(0).checkType((byte)0x06, false) || !t.getField(1).checkType((byte)0xA0, true))
			{
				return false;
			}
			FOtherName.setOID(((TElASN1SimpleTag)t.getField(0)).getContent());
			// The header of the [0] field is switched off only for this save, so the stored value
			// is its content bytes alone; the first save with an empty buffer leaves the needed
			// size in len, the buffer is resized to it, and the second save fills it.
			local_bool = t.getField(1).getWriteHeader();
			t.getField(1).setWriteHeader(false);
			buf = new byte[1][]; buf[0] = tmpbuf;
			len = new int[] {0};
			t.getField(1).saveToBuffer(buf, len);
			buf[0] = (byte[])ArrayHelper.setLength(buf[0], new byte[len[0]], false, true);
			t.getField(1).saveToBuffer(buf, len);
			tmpbuf = (byte[])ArrayHelper.setLength(buf[0], new byte[len[0]], false, true);
			// Restores the caller's header setting so the tag tree is unchanged after loading.
			t.getField(1).setWriteHeader(local_bool);
			FOtherName.setValue(tmpbuf);
			FNameType = TSBGeneralName.gnOtherName;
			buf = new byte[1][]; buf[0] = tmpbuf;
			SBUtils.releaseArray(buf);
			// Runs last so a recognised OID can replace gnOtherName with a more specific type.
			tryKnownOtherNames();
		}
		else if (tag.checkType((byte)0x81, false))
		{
			// The content bytes are turned into a string directly; saveToTag writes the string
			// back as UTF-8.
			FRFC822Name = SBUtils.stringOfBytes(((TElASN1SimpleTag)tag).getContent());
			FNameType = TSBGeneralName.gnRFC822Name;
		}
		else if (tag.checkType((byte)0x82, false))
		{
			FDNSName = SBUtils.stringOfBytes(((TElASN1SimpleTag)tag).getContent());
			FNameType = TSBGeneralName.gnDNSName;
		}
		else if (tag.checkType((byte)0xA3, true))
		{
			// accepted, but not parsed
			return true;
		}
		else if (tag.checkType((byte)0xA4, true))
		{
			t = (TElASN1ConstrainedTag) (tag);
			if (t.getCount() == 1 && t.getField(0).checkType((byte)0x30, true))
			{
				// If the content is not a single SEQUENCE, the directory name is left untouched
				// yet the type still becomes gnDirectoryName.
				FDirectoryName.loadFromTag((TElASN1ConstrainedTag)t.getField(0), true);
			}
			FNameType = TSBGeneralName.gnDirectoryName;
		}
		else if (tag.checkType((byte)0xA5, true))
		{
			t = (TElASN1ConstrainedTag) (tag);
			int p = 0;
			// The assigner field (0x80) is optional; when absent it is stored as an empty string
			// and p stays 0, so the party name is looked for in the first field instead of the
			// second.
			if (t.getCount() > 0 && t.getField(0).checkType((byte)0x80, false))
			{
				FEdiPartyName.setNameAssigner(SBUtils.stringOfBytes(((TElASN1SimpleTag)t.getField(0)).getContent()));
				p++;
			}
			else
			{
				FEdiPartyName.setNameAssigner("");
			}
			// The party name is optional here; when missing, its previous value is kept.
			if (t.getCount() > p && t.getField(p).checkType((byte)0x81, false))
			{
				FEdiPartyName.setPartyName(SBUtils.stringOfBytes(((TElASN1SimpleTag)t.getField(p)).getContent()));
			}
			FNameType = TSBGeneralName.gnEdiPartyName;
		}
		else if (tag.checkType((byte)0x86, false))
		{
			FUniformResourceIdentifier = SBUtils.stringOfBytes(((TElASN1SimpleTag)tag).getContent());
			FNameType = TSBGeneralName.gnUniformResourceIdentifier;
		}
		else if (tag.checkType((byte)0x87, false))
		{
			// Both forms are stored, e.g. four content octets give a text address in FIpAddress
			// and the same four bytes in FIpAddressBytes.
			FIpAddress = SBX509Ext.octetsToIPAddress(((TElASN1SimpleTag)tag).getContent());
			FIpAddressBytes = SBBufferUtils.cloneArray(((TElASN1SimpleTag)tag).getContent());
			FNameType = TSBGeneralName.gnIPAddress;
		}
		else if (tag.checkType((byte)0x88, false))
		{
			// Unlike setRegisteredID, the content array is kept as returned and not cloned.
			FRegisteredID = ((TElASN1SimpleTag)tag).getContent();
			FNameType = TSBGeneralName.gnRegisteredID;
		}
		else
			return false;
		return true;
	}

	public final void parsePermanentIdentifier(byte[] buffer, int offset, int size)
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Input that fails to parse, or is not exactly one SEQUENCE, is ignored silently and
			// the permanent identifier keeps its old values.
			if(!tag.loadFromBuffer(buffer, offset, size) || tag.getCount() != 1 ||
	            !tag.getField(0).checkType((byte)0x30, true))
			{
				return;
			}
			TElASN1ConstrainedTag t = (TElASN1ConstrainedTag)tag.getField(0);
			if (t.getCount() > 0)
			{
				int j = 0;
				// Both parts are optional: an identifier string (0x0C) first, then an assigner OID
				// (0x06), and j moves past the identifier only when it was present.
				if (t.getField(0).checkType((byte)0x0C, false))
				{
					FPermanentIdentifier.FPermanentIdentifier = ((TElASN1SimpleTag)t.getField(0)).getContent();
					j++;
				}
				if (t.getCount() > j && t.getField(j).checkType((byte)0x06, false))
					FPermanentIdentifier.FAssigner = ((TElASN1SimpleTag)t.getField(j)).getContent();
			}
		}
		finally
		{
			// Runs on every exit path, including the early return, so the temporary tag is always
			// freed.
			Object[] local_obj = new Object[] {tag};
			SBUtils.freeAndNil(local_obj);
			tag = (TElASN1ConstrainedTag) local_obj[0];
		}
	}

	public final void saveKnownOtherNames()
	{
		byte[][] oid;
		byte[][] value;
		byte[] tmpbuf1 = new byte[0];
		byte[] tmpbuf2 = new byte[0];

		// Only a permanent identifier needs repacking; for every other type this method does
		// nothing.
		if (getNameType().fpcOrdinal() == TSBGeneralName.gnPermanentIdentifier.fpcOrdinal())
		{
			oid = new byte[1][]; oid[0] = tmpbuf1;
			value = new byte[1][]; value[0] = tmpbuf2;

			// The one-element arrays act as output parameters that savePermanentIdentifier fills
			// with the OID and the encoded value.
			savePermanentIdentifier(oid, value);
			FOtherName.setOID(oid[0]);
			FOtherName.setValue(value[0]);
			setNameType(TSBGeneralName.gnOtherName);
		}
	}

	public final void savePermanentIdentifier(byte[][] oid, byte[][] value)
	{
	    TElASN1ConstrainedTag t = TElASN1ConstrainedTag.createInstance();
	    byte[][] buf;
	    int[] len;
	    TElASN1SimpleTag sub;

		try
		{
			t.setTagId((byte)0x30);
			// Empty or null parts are left out of the SEQUENCE, matching the optional fields
			// parsePermanentIdentifier accepts.
			if (FPermanentIdentifier.FPermanentIdentifier != null && FPermanentIdentifier.FPermanentIdentifier.length > 0)
			{
				sub = (TElASN1SimpleTag)t.getField(t.addField(false));
				sub.setTagId((byte)0x0C);
				sub.setContent(FPermanentIdentifier.FPermanentIdentifier);
			}
			if (FPermanentIdentifier.FAssigner != null && FPermanentIdentifier.FAssigner.length > 0)
			{
				sub = (TElASN1SimpleTag)t.getField(t.addField(false));
				sub.setTagId((byte)0x06);
				sub.setContent(FPermanentIdentifier.FAssigner);
			}
			// The OID constant is cloned so the caller can own and change the returned array.
			oid[0] = SBBufferUtils.cloneArray(SBConstants.SB_CERT_OID_PERMANENT_IDENTIFIER);

			buf = new byte[1][]; buf[0] = value[0];
			len = new int[] {0};
			// Two-pass save: the first call reports the needed length in len, the array is
			// resized, and the second call writes the encoding, which is trimmed to that length.
			t.saveToBuffer(buf, len);
			value[0] = buf[0];
			value[0] = (byte[])ArrayHelper.setLength(value[0], new byte[len[0]], false, true);
			buf = new byte[1][]; buf[0] = value[0];
			t.saveToBuffer(buf, len);
			value[0] = buf[0];
			value[0] = (byte[])ArrayHelper.setLength(value[0], new byte[len[0]], false, true);
		}
		finally
		{
			Object[] local_obj = new Object[] {t};
			SBUtils.freeAndNil(local_obj);
			t = (TElASN1ConstrainedTag) local_obj[0];
		}
	}

	public final boolean saveToTag(TElASN1SimpleTag tag)
	{
		TElASN1ConstrainedTag t;
		byte[][] buf;
		boolean result = true;
		byte[] tmpbuf = new byte[0];

		// This may turn a permanent identifier into an other-name and set FNameType to
		// gnOtherName, so saving changes the object's type.
		saveKnownOtherNames();
		if (FNameType.fpcOrdinal() == TSBGeneralName.gnRFC822Name.fpcOrdinal())
		{
			tag.setContent(SBStrUtils.strToUTF8(FRFC822Name));
			tag.setTagId((byte)0x81);
		}
		else if (FNameType.fpcOrdinal() == TSBGeneralName.gnDNSName.fpcOrdinal())
		{
			tag.setContent(SBStrUtils.strToUTF8(FDNSName));
			tag.setTagId((byte)0x82);
		}
		else if (FNameType.fpcOrdinal() == TSBGeneralName.gnDirectoryName.fpcOrdinal())
		{
			t = TElASN1ConstrainedTag.createInstance();
			try
			{
				FDirectoryName.saveToTag(t);
				// The header is kept on, so the full SEQUENCE encoding becomes the content of the
				// [4] tag.
				t.setWriteHeader(true);
				buf = new byte[1][]; buf[0] = tmpbuf;
				int[] local_ints = new int[] {0};
				t.saveToBuffer(buf, local_ints);
				buf[0] = (byte[])ArrayHelper.setLength(buf[0], new byte[local_ints[0]], false, true);
				t.saveToBuffer(buf, local_ints);
				tmpbuf = buf[0];
				tmpbuf = (byte[])ArrayHelper.setLength(tmpbuf, new byte[local_ints[0]], false, true);
				tag.setTagId((byte)0xA4);
				tag.setContent(SBBufferUtils.cloneArray(tmpbuf));
			}
			finally
			{
				Object[] local_obj = new Object[] {t};
				SBUtils.freeAndNil(local_obj);
				t = (TElASN1ConstrainedTag) local_obj[0];
			}
		}
		else if (FNameType.fpcOrdinal() == TSBGeneralName.gnEdiPartyName.fpcOrdinal())
		{
			t = TElASN1ConstrainedTag.createInstance();
			TElASN1SimpleTag sub;
			try
			{
				// The assigner is written only when non-empty, while the party name is always
				// written even when empty.
				if (FEdiPartyName.getNameAssigner() != null && FEdiPartyName.getNameAssigner().length() > 0)
				{
					sub = (TElASN1SimpleTag)t.getField(t.addField(false));
					sub.setTagId((byte)0x80);
					sub.setContent(SBStrUtils.strToUTF8(FEdiPartyName.getNameAssigner()));
				}
				sub = (TElASN1SimpleTag)t.getField(t.addField(false));
				sub.setTagId((byte)0x81);
				sub.setContent(SBStrUtils.strToUTF8(FEdiPartyName.getPartyName()));
				// Header off, so only the child fields form the content of the [5] tag.
				t.setWriteHeader(false);
				buf = new byte[1][]; buf[0] = tmpbuf;
				int[] local_ints = new int[] {0};
				t.saveToBuffer(buf, local_ints);
				buf[0] = (byte[])ArrayHelper.setLength(buf[0], new byte[local_ints[0]], false, true);
				t.saveToBuffer(buf, local_ints);
				tmpbuf = buf[0];
				tmpbuf = (byte[])ArrayHelper.setLength(tmpbuf, new byte[local_ints[0]], false, true);
				tag.setTagId((byte)0xA5);
				tag.setContent(SBBufferUtils.cloneArray(tmpbuf));
			}
			finally
			{
				Object[] local_obj = new Object[] {t};
				SBUtils.freeAndNil(local_obj);
				t = (TElASN1ConstrainedTag) local_obj[0];
			}
		}
		else if (FNameType.fpcOrdinal() == TSBGeneralName.gnUniformResourceIdentifier.fpcOrdinal())
		{
			tag.setContent(SBStrUtils.strToUTF8(FUniformResourceIdentifier));
			tag.setTagId((byte)0x86);
		}
		else if (FNameType.fpcOrdinal() == TSBGeneralName.gnIPAddress.fpcOrdinal())
		{
			if (FIpAddressBytes != null && FIpAddressBytes.length > 0)
			{
				tag.setContent(SBBufferUtils.cloneArray(FIpAddressBytes));
			}
			else
			{
				tag.setContent(SBX509Ext.ipAddressToOctets(FIpAddress));
			}
			tag.setTagId((byte)0x87);
		}
		else if (FNameType.fpcOrdinal() == TSBGeneralName.gnRegisteredID.fpcOrdinal())
		{
			tag.setContent(FRegisteredID);
			tag.setTagId((byte)0x88);
		}
		else if (FNameType.fpcOrdinal() == TSBGeneralName.gnOtherName.fpcOrdinal())
		{
			t = TElASN1ConstrainedTag.createInstance();
			try
			{
				TElASN1SimpleTag sub2 = (TElASN1SimpleTag)t.getField(t.addField(false));
				sub2.setTagId((byte)0x06);
				sub2.setContent(FOtherName.FOID);
				sub2 = (TElASN1SimpleTag)t.getField(t.addField(false));
				sub2.setTagId((byte)0xA0);
				sub2.setContent(FOtherName.FValue);
				// Header off, so the OID and [0] fields alone form the content of the outer [0]
				// tag, mirroring how loadFromTag reads them.
				t.setWriteHeader(false);
				buf = new byte[1][]; buf[0] = tmpbuf;
				int[] local_ints = new int[] {0};
				t.saveToBuffer(buf, local_ints);
				buf[0] = (byte[])ArrayHelper.setLength(buf[0], new byte[local_ints[0]], false, true);
				t.saveToBuffer(buf, local_ints);
				tmpbuf = buf[0];
				tmpbuf = (byte[])ArrayHelper.setLength(tmpbuf, new byte[local_ints[0]], false, true);
				tag.setTagId((byte)0xA0);
				tag.setContent(SBBufferUtils.cloneArray(tmpbuf));
			}
			finally
			{
				Object[] local_obj = new Object[] {t};
				SBUtils.freeAndNil(local_obj);
				t = (TElASN1ConstrainedTag) local_obj[0];
			}
		}
		else
			result = false;
		buf = new byte[1][]; buf[0] = tmpbuf;
		// Releases the scratch buffer on every path, including the branches that never filled it.
		SBUtils.releaseArray(buf);
		return result;
	}

	public void setDNSName(String value)
	{
		FDNSName = value;
	}

	public void setIpAddress(String value)
	{
		FIpAddress = value;
	}

	public void setIpAddressBytes(byte[] value)
	{
		FIpAddressBytes = value;
	}

	public void setNameType(TSBGeneralName value)
	{
		FNameType = value;
	}

	public void setRFC822Name(String value)
	{
		FRFC822Name = value;
	}

	public final void setRegisteredID(byte[] value)
	{
		// The input is cloned so later changes by the caller do not alter the stored ID.
		FRegisteredID = SBBufferUtils.cloneArray(value);
	}

	public void setUniformResourceIdentifier(String value)
	{
		FUniformResourceIdentifier = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void tryKnownOtherNames()
	{
		// Only the permanent-identifier OID is recognised; any other other-name keeps gnOtherName.
		if (SBBufferUtils.compareContent(FOtherName.FOID, SBConstants.SB_CERT_OID_PERMANENT_IDENTIFIER))
		{
			// A null value is passed with a size of 0 rather than reading its length.
			parsePermanentIdentifier(FOtherName.FValue, 0,  (FOtherName.FValue!=null) ? FOtherName.FValue.length : 0);
			FNameType = TSBGeneralName.gnPermanentIdentifier;
		}
	}

	public final boolean equals(TElGeneralName value)
	{
		boolean result = false;

		// Names with different emptiness or a different type are unequal before any field is
		// compared.
		if ((value.getIsEmpty() != getIsEmpty()) || (value.getNameType().fpcOrdinal() != getNameType().fpcOrdinal()))
		{
			return false;
		}

		switch (getNameType().fpcOrdinal())
		{
			case 0:
				/// RFC822Name
				result = getRFC822Name().equals(value.getRFC822Name());
				break;
			case 1:
				/// DNSName
				result = getDNSName().equals(value.getDNSName());
				break;
			case 2:
				/// DirectoryName
				result = SBRDN.compareRDN(getDirectoryName(), value.getDirectoryName());
				break;
			case 3:
				/// EdiPartyName
				result = getEdiPartyName().getNameAssigner().equals(value.getEdiPartyName().getNameAssigner()) &&
					Objects.equals(getEdiPartyName().getPartyName(), value.getEdiPartyName().getPartyName());
				break;
			case 4:
				/// URI
				result = getUniformResourceIdentifier().equals(value.getUniformResourceIdentifier());
				break;
			case 5:
				/// IPAddress
				result = getIpAddress().equals(value.getIpAddress());
				break;
			case 6:
				/// RegisteredID
				result = SBBufferUtils.compareContent(getRegisteredID(), value.getRegisteredID());
				break;
			default:

				// Ordinals 7 and 9 are handled in this inner switch, and any other ordinal gives
				// false.
				switch (getNameType().fpcOrdinal())
				{
					case 7:
						/// OtherName
						result = SBBufferUtils.compareContent(getOtherName().getOID(), value.getOtherName().getOID()) &&
							SBBufferUtils.compareContent(getOtherName().getValue(), value.getOtherName().getValue());
						break;
					case 9:
						/// PermanentIdentifier
						if (SBBufferUtils.compareContent(value.getPermanentIdentifier().getAssigner(), getPermanentIdentifier().getAssigner()) && SBBufferUtils.compareContent(value.getPermanentIdentifier().getPermanentIdentifier(), getPermanentIdentifier().getPermanentIdentifier()))
						{
							result = true;
						}
						break;
					default:
						break;
				}
				break;
		}
		return result;
	}



   static
   {
   // Runs the empty helper once when the class is loaded.
   fpc_init_typed_consts_helper();   
    }
}
