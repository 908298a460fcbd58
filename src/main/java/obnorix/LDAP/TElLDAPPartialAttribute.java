/*
 * Represents one LDAP attribute: a type name, its values and an optional modify operation. One
 * constructor fills it for sending and the add methods append values; the tag constructor parses a
 * received SEQUENCE of a type and a value SET. save writes it into a parent ASN.1 element, first
 * adding an ENUMERATED operation code when the operation ordinal is nonzero. saveAttribute then
 * writes the type and the value SET. The values in FVals are owned by the attribute and freed in
 * Destroy.
 */
package obnorix.LDAP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPPartialAttribute extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	String FType;

	/**
	 * Set from the parsed type name; the sending constructor sets it to false.
	 */
	boolean FBinary;

	TSBLDAPModifyOperation FOperation;

	/**
	 * Holds TElLDAPAttributeValue objects, which Destroy frees together with the list.
	 */
	ArrayList FVals;

	/**
	 * Leaves FVals null, so add, the getters and Destroy need one of the other constructors.
	 */
	public TElLDAPPartialAttribute()
	{}

	public final void add(String AValue)
	{
		// The string is converted with bytesOfString, not with the UTF-8 conversion used for entry
		// names.
		FVals.add(new TElLDAPAttributeValue(SBUtils.bytesOfString(AValue)));
	}

	public TElLDAPPartialAttribute(String AMATType, TSBLDAPModifyOperation AOperation)
	{
		FType = AMATType;
		FBinary = false;
		FOperation = AOperation;
		FVals = new ArrayList();
	}

	public final void add(TElLDAPAttributeValue value)
	{
		FVals.add(value);
	}

	public TElLDAPPartialAttribute(TElASN1ConstrainedTag[] ATgAttr)
	{
		try
		{
			// Expects a SEQUENCE (0x30) of exactly two fields: the type as a simple tag and the
			// values as a SET (0x31, tag 49).
			if ((ATgAttr[0].getCount() != 2) || !ATgAttr[0].checkType((byte)48,
					true))
			{
				throw new EElLDAPSClientError(82, "Wrong message content");
			}
			TElASN1SimpleTag tm = (TElASN1SimpleTag)ATgAttr[0].getField((int)(0));
			TElASN1ConstrainedTag tv = (TElASN1ConstrainedTag)ATgAttr[0].
					getField((int)(1));
			if (!tv.checkType((byte)49, true))
			{
				throw new EElLDAPSClientError(82, "Wrong message content");
			}
			FType = SBUtils.stringOfBytes(tm.getContent());
			FVals = new ArrayList();
			// FBinary is true only when stringIndexOf returns a value above 1 for ";binary".
			if (SBStrUtils.stringIndexOf(FType, ";binary") <= 1)
				FBinary = false;
			else
				FBinary = true;
			{
				int stop2 = (tv.getCount() - 1);
				if (0 <= stop2)
				{
					int i2 = -1;
					do
					{
						{
							i2++;
							// Each SET child is cast to a simple tag, and its raw content becomes
							// one value.
							TElASN1SimpleTag val = (TElASN1SimpleTag)tv.
									getField(i2);
							FVals.add(new TElLDAPAttributeValue(
									val.getContent()));
						}
					}
					while(!(stop2 <= i2));
				}
			}
		}
		catch (Exception e)
		{
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
			}
			throw e;
		}
	}

	public final void add(byte[] AValue)
	{
		FVals.add(new TElLDAPAttributeValue(AValue));
	}

	/**
	 * Appends two fields to parent[0]: the type as an OCTET STRING (tag 4), then a SET (tag 49)
	 * that holds each value as an OCTET STRING in FVals order. An empty value list still produces
	 * an empty SET.
	 */
	public static final void saveAttribute(PartialAttributeSaveContext context, TElASN1ConstrainedTag[] parent)
	{
		TElASN1SimpleTag item = (TElASN1SimpleTag)parent[0].getField((int)(parent[0].
				addField(false)));
		item.setTagId((byte)4);
		item.setContent(SBUtils.bytesOfString(context.owner.FType));
		TElASN1ConstrainedTag node = (TElASN1ConstrainedTag)parent[0].getField((int)(parent[0].
				addField(true)));
		node.setTagId((byte)49);
		{
			int stop4 = (context.owner.FVals.getCount() - 1);
			if (0 <= stop4)
			{
				int i4 = -1;
				do
				{
					{
						i4++;
						item = (TElASN1SimpleTag)node.getField(node.addField(
								false));
						item.setTagId((byte)4);
						item.setContent(((TElLDAPAttributeValue)context.owner.FVals.
								getItem(i4)).getValue());
					}
				}
				while(!(stop4 <= i4));
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{}

	@Override
	public void Destroy()
	{
		Object tmpOfEl;
		{
			// Each value is freed before the list that holds it.
			int stop1 = (FVals.getCount() - 1);
			if (0 <= stop1)
			{
				int i1 = -1;
				do
				{
					{
						i1++;
						{
							Object[] holder = {(TElLDAPAttributeValue)FVals.
									getItem(i1)};
							SBUtils.freeAndNil(holder);
							tmpOfEl = (TElLDAPAttributeValue)holder[0];
						}
					}
				}
				while(!(stop1 <= i1));
			}
		}
		{
			Object[] holder = {FVals};
			SBUtils.freeAndNil(holder);
			FVals = (ArrayList)holder[0];
		}
		super.Destroy();
	}

	public boolean getBinary()
	{
		return FBinary;
	}

	public final int getCount()
	{
		// Same result as getValuesCount.
		return getValuesCount();
	}

	public TSBLDAPModifyOperation getOperation()
	{
		TSBLDAPModifyOperation result = TSBLDAPModifyOperation.moNone;
		result = FOperation;
		return result;
	}

	public String getType_()
	{
		return FType;
	}

	public final TElLDAPAttributeValue getValue(int AIndex)
	{
		return (TElLDAPAttributeValue)FVals.getItem(AIndex);
	}

	public final int getValuesCount()
	{
		return FVals.getCount();
	}

	public final void save(TElASN1ConstrainedTag[] tags)
	{
		PartialAttributeSaveContext context = new PartialAttributeSaveContext();
		context.owner = this;
		try
		{
			// With ordinal 0, the type and values go straight into tags[0]. Any other ordinal
			// first adds an ENUMERATED field (tag 10) and then puts the type and values in a new
			// SEQUENCE after it.
			if (FOperation.fpcOrdinal() != 0)
			{
				TElASN1SimpleTag item = (TElASN1SimpleTag)tags[0].getField((int)(tags[0].
						addField(false)));
				item.setTagId((byte)10);
				// Ordinals 1, 2 and 3 are written as 0, 1 and 2, so ordinal 2 writes 1. For any
				// other ordinal, nothing is written into the field.
				switch (context.owner.FOperation.fpcOrdinal())
				{
					case 1:
						SBASN1Tree.asn1WriteInteger(item, 0);
						break;
					case 2:
						SBASN1Tree.asn1WriteInteger(item, 1);
						break;
					case 3:
						SBASN1Tree.asn1WriteInteger(item, 2);
				}
				TElASN1ConstrainedTag node = (TElASN1ConstrainedTag)tags[0].
						getField((int)(tags[0].addField(true)));
				saveAttribute(context, new TElASN1ConstrainedTag[] {node});
			}
			else
			{
				saveAttribute(context, tags);
			}
		}
		catch (Exception e)
		{
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
			}
			throw e;
		}
	}
}
