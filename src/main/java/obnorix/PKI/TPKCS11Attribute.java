/*
 * Holds one attribute record, a type, a pointer to its value and the value length, written to and
 * read from a dynamic struct buffer as three fields in that order.
 */
package obnorix.PKI;

import obnorix.Base.JNI;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11Attribute extends TElDynStruct
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public long _type;
	public JNI.Pointer pValue;
	public long ulValueLen;

	@Override
	public void doSerialize()
	{
		// doDeserialize reads the same three fields in the same order; changing one method without
		// the other misaligns every field after the change.
		writeLongInt(_type);
		writePtr(pValue);
		writeLongInt(ulValueLen);
	}

	@Override
	public void doDeserialize()
	{
		_type = readLongInt();
		pValue = readPtr(pValue);
		ulValueLen = readLongInt();
	}

	public TPKCS11Attribute(int Alignment, int MinFieldLength, int MaxFieldLength, boolean MsbOrder)
	{
		super(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		pValue = SBDynStruct.nullPtr();
		// The maximum field length is raised to at least the minimum, so Min 8 with Max 4 stores
		// 8.
		FMaxFieldLength = (int)(SBUtils.max((long)(MaxFieldLength), (long)(MinFieldLength)));
	}

	public TPKCS11Attribute()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

}
