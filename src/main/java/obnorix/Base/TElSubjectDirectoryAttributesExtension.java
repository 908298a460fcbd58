package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
* A class representing this extended certificate attribute.
*
*/
public class TElSubjectDirectoryAttributesExtension extends TElCustomExtension
{
	/**
	 * Owned by this extension and freed in Destroy. clear only empties it, so a reference from
	 * getAttributes stays usable until Destroy.
	 */
	TElPKCS7Attributes FAttributes = new TElPKCS7Attributes(); /* ReadOnly */

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	* Frees all related resources and destroys this instance.
	*/
	@Override
	public void Destroy()
	{
		Object[] tempVar = new Object[] {  FAttributes };
		SBUtils.freeAndNil(tempVar);
		FAttributes = (TElPKCS7Attributes)tempVar[0];
		super.Destroy();
	}
	/**
	* Clears all list properties of this instance.
	*/
	@Override
	public void clear()
	{
		super.clear();
		FAttributes.setCount(0);
	}
	/**
	* Set of attributes passed to this extension.

	*/
	public TElPKCS7Attributes getAttributes()
	{
		return FAttributes;
	}
	/**
	* Returns OID for the value of this instance.

	*/
	@Override
	public byte[] getOID()
	{
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES);
	}
	/**
	* Sets OID for the value of this instance.

	*/
	@Override
	public void setOID(byte[] value)
	{
	}
	/**
	* Imports the value of this instance from the OCTET STRING buffer passed.
	*/
	@Override
	public void setValue(byte[] value)
	{
		int i;
		int j;
		byte[] tmpBuf = new byte[0];
		TElASN1ConstrainedTag root = null;
		TElASN1ConstrainedTag asn1_0 = null;
		TElASN1CustomTag fld = null;
		TElASN1ConstrainedTag asn1_1 = null;
		TElASN1ConstrainedTag asn1_2 = null;
		super.setValue(value);
		// Attributes from an earlier value are dropped before parsing.
		FAttributes.setCount(0);
		root = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Anything other than exactly one SEQUENCE leaves the attribute list empty, and no
			// error is raised.
			if (root.loadFromBuffer(value) && (root.getCount() == 1) && root.getField(0).checkType((byte)0x30, true))
			{
				asn1_0 = (TElASN1ConstrainedTag) root.getField(0);
				i = 0;
				int tempForVar = asn1_0.getCount() - 1;
				if (i <= (tempForVar))
				{
					do
					{
						if (asn1_0.getField(i).checkType((byte)0x30, true))
						{
							asn1_1 = (TElASN1ConstrainedTag) asn1_0.getField(i);
							// Only entries made of an OID followed by a SET are taken; other
							// entries are skipped.
							if ((asn1_1.getCount() == 2) && asn1_1.getField(0).checkType((byte)6, false) && asn1_1.getField(1).checkType((byte)0x31, true))
							{
								FAttributes.setCount(FAttributes.getCount() + 1);
								// The OID content becomes the attribute type of the new last
								// entry.
								FAttributes.setAttribute(FAttributes.getCount() - 1, ((TElASN1SimpleTag)asn1_1.getField(0)).getContent());
								asn1_2 = (TElASN1ConstrainedTag) asn1_1.getField(1);
								j = 0;
								int tempForVar1 = asn1_2.getCount() - 1;
								if (j <= (tempForVar1))
								{
									do
									{
										fld = asn1_2.getField(j);
										// the first save gets the encoded size, the second fills a buffer of that size
										byte[][] r = new byte[1][];
										ArrayHelper.initElement(r, 0);
										r[0] = tmpBuf;
										int[] tempVar = new int[1];
										int[] sizeVar = new int[] { 0 };
										fld.saveToBuffer(r, sizeVar);
										tempVar[0] = sizeVar[0];
										tmpBuf = (byte[])ArrayHelper.resize(r[0], new byte[sizeVar[0]], false, true);
										byte[][] r1 = new byte[1][];
										ArrayHelper.initElement(r1, 0);
										r1[0] = tmpBuf;
										asn1_2.getField(j).saveToBuffer(r1, tempVar);
										tmpBuf = (byte[])ArrayHelper.resize(r1[0], new byte[tempVar[0]], false, true);
										// Each SET element is stored as its full encoding, not
										// only its content.
										FAttributes.getValue(FAttributes.getCount() - 1).add(tmpBuf);
										j++;
									}
									while (!(j > tempForVar1));
								}
							}
						}
						i++;
					}
					while (!(i > tempForVar));
				}
			}
		}
		finally
		{
			// root is freed on every path, including when parsing throws.
			Object[] tempVar2 = new Object[] {  root };
			SBUtils.freeAndNil(tempVar2);
			root = (TElASN1ConstrainedTag)tempVar2[0];
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
