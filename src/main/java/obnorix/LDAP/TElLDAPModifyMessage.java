/*
 * Builds an LDAP request that carries an entry name and a list of attributes. The constructor
 * picks the operation tag from the first attribute: 104 (0x68) when its operation ordinal is 0,
 * otherwise 102 (0x66). It appends an element with that tag, holding the name as an OCTET STRING
 * and a SEQUENCE with one child per attribute, each filled by that attribute's save.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPModifyMessage extends TElLDAPMessage
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElLDAPModifyMessage()
	{}

	public TElLDAPModifyMessage(int AMesID, int ACode)
	{
		super(AMesID, ACode);
	}

	public TElLDAPModifyMessage(int AMesID, String ACN, TElLDAPPartialAttribute[] AElements)
	{
		// Example: a first attribute with operation ordinal 0 gives code 104, while null or empty
		// AElements give 102. The same expression is repeated for the tag below, so the code and
		// the tag agree.
		super(AMesID, (((AElements != null ? AElements.length : 0) != 0) && (AElements[0].getOperation().fpcOrdinal() == 0)) ? 104 : 102);
		try
		{
			TElASN1ConstrainedTag tmp = (TElASN1ConstrainedTag)FRootTag.getField(FRootTag.
					addField(true));
			FOpTag = tmp;
			FOpTag.setTagId((byte)(((((AElements != null ? AElements.length : 0) != 0) && (AElements[0].getOperation().fpcOrdinal() == 0)) ? 104 : 102) 
					& 0xff));
			TElASN1SimpleTag objNameElem = (TElASN1SimpleTag)tmp.getField(tmp.
					addField(false));
			objNameElem.setTagId((byte)4);
			// The entry name is encoded as UTF-8 bytes.
			objNameElem.setContent(SBStrUtils.strToUTF8(ACN));
			TElASN1ConstrainedTag attrsElem = (TElASN1ConstrainedTag)tmp.getField(tmp.
					addField(true));
			attrsElem.setTagId((byte)48);
			{
				int stop2 = ((AElements != null ? AElements.length : 0) - 1);
				if (0 <= stop2)
				{
					// The index starts at -1 and is incremented first, so i2 runs from 0 to stop2;
					// with no elements stop2 is -1 and the loop is skipped.
					int i2 = -1;
					do
					{
						{
							i2++;
							TElASN1ConstrainedTag attr = (TElASN1ConstrainedTag)
									attrsElem.getField(attrsElem.addField(true));
							AElements[i2].save(new TElASN1ConstrainedTag[] {attr});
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

	public static void fpc_init_typed_consts_helper()
	{}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}
}
