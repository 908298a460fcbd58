/*
 * Converts between a list of PkcsAttribute entries and a TElPKCS7Attributes set. writeAttributes
 * merges entries that share an OID into one attribute with several values, and readAttributes
 * splits them back into one entry per value. So writing entries with OIDs A, B and A, then
 * reading, yields A, A, B.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElPKCS7Attributes;

public final class AttributeList extends LockableList
{
	@Override
	public final LockableList createEmpty()
	{
		return new AttributeList();
	}

	public final PkcsAttribute getAttribute(int attrIndex)
	{
		return (PkcsAttribute)items.get(attrIndex);
	}

	/**
	 * pkcsAttrs must be non-null. With clearExisting false, values are added to attributes already
	 * present, so writing twice duplicates values. A null list writes nothing, but the clear still
	 * happens.
	 */
	public static void writeAttributes(AttributeList list, TElPKCS7Attributes pkcsAttrs, boolean isSigned, boolean clearExisting)
	{
		if (clearExisting)
		{
			pkcsAttrs.clear();
		}
		if (list != null)
		{
			int total = list.items.size();
			String oidStr = null;
			for (int i = 0; i < total; i++)
			{
				byte[] oid = null;
				PkcsAttribute attr = list.getAttribute(i);
				try
				{
					oidStr = attr.oid;
					// An OID without a dot is read as hex bytes; a dotted one such as 1.2.3 goes
					// through strToOID.
					if (ValueUtils.indexOfString(oidStr, ".") < 0)
					{
						oid = ValueUtils.hexToBytes(oidStr);
					}
					else
					{
						oid = SBStrUtils.strToOID(oidStr);
					}
				}
				catch (Throwable ex)
				{
					// The report names the OID text and its index, worded for signed or unsigned
					// attributes.
					if (isSigned)
					{
						ValueUtils.throwFormatIndexError(1048580, "Invalid OID (%s) specified in the signed attributes (%d)", new Object[]{oidStr, i});
					}
					else
					{
						ValueUtils.throwFormatIndexError(1048580, "Invalid OID (%s) specified in the unsigned attribute (%d)", new Object[]{oidStr, i});
					}
				}
				byte[] value = attr.value;
				int attrIdx = pkcsAttrs.findAttribute(oid);
				// A new OID gets a slot by growing the count by one and naming the new last slot.
				if (attrIdx < 0)
				{
					attrIdx = pkcsAttrs.getCount();
					pkcsAttrs.setCount(attrIdx + 1);
					pkcsAttrs.setAttribute(attrIdx, oid);
				}
				// A null or empty value still leaves the attribute present, only without a value.
				if (value != null && value.length > 0)
				{
					pkcsAttrs.getValue(attrIdx).add(value);
				}
			}
		}
	}

	/**
	 * list must be non-null and is emptied first; a null pkcsAttrs leaves it empty. OIDs come back
	 * in dotted form even if they were written as hex.
	 */
	public static void readAttributes(TElPKCS7Attributes pkcsAttrs, AttributeList list)
	{
		list.clear();
		if (pkcsAttrs != null)
		{
			for (int i = 0, __end_0 = pkcsAttrs.getCount(); i < __end_0; i++)
			{
				String oid = SBStrUtils.oidToStr(pkcsAttrs.getAttribute(i));
				TElByteArrayList values = pkcsAttrs.getValue(i);
				if (values.getCount() > 0)
				{
					int totalValues = values.getCount();
					for (int j = 0; j < totalValues; j++)
					{
						PkcsAttribute pkcsAttr1 = new PkcsAttribute();
						pkcsAttr1.oid = oid;
						pkcsAttr1.value = ByteArrayUtils.copyBytes(SBBufferUtils.cloneArray(values.getItem(j)));
						list.appendItem(pkcsAttr1);
					}
				}
				else
				{
					// An attribute with no values still yields one entry carrying an empty value.
					PkcsAttribute pkcsAttr = new PkcsAttribute();
					pkcsAttr.oid = oid;
					pkcsAttr.value = ByteArrayUtils.copyBytes(ValueUtils.resizeBytes(0, (byte[])null));
					list.appendItem(pkcsAttr);
				}
			}
		}
	}

	@Override
	public final CloneableState createElement()
	{
		throw null;
	}
}
