/*
 * Wraps raw key material bytes, plus the attributes handled by the base plaintext key value, and
 * converts them to and from a key-value node. setKeyMaterial and loadFromNode store the result of
 * cloneArray rather than the source array. isSet requires non-empty material and gates both
 * loading and saving.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPlaintextKeyValue extends TElKMIPBasePlaintextKeyValue
{
	protected byte[] FKeyMaterial;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElKMIPPlaintextKeyValue(byte[] AKeyMaterial )
	{
		super();
		this.setKeyMaterial( AKeyMaterial);
	}
	
	public TElKMIPPlaintextKeyValue()
	{
	}

	@Override
	public void assign(TElKMIPKeyValue AKeyValue )
	{
		// Only another plaintext key value is accepted. Its attributes are assigned, and its
		// material is passed through setKeyMaterial.
		if (!(AKeyValue instanceof TElKMIPPlaintextKeyValue))
			throw new EElKMIPError("Invalid type cast");

		FAttributes.assign(( (TElKMIPPlaintextKeyValue) AKeyValue).FAttributes );
		this.setKeyMaterial( ( (TElKMIPPlaintextKeyValue) AKeyValue).getKeyMaterial() );
	}

	@Override
	public void clear()
	{
		super.clear();
		FKeyMaterial = SBUtils.emptyArray();
	}

	public byte[] getKeyMaterial() {
		return FKeyMaterial;
	}

	@Override
	public boolean isSet()
	{
		return (FKeyMaterial != null) && (FKeyMaterial.length > 0);
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode )
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))
			throw new EElKMIPError("Wrong Tag Name");

		// clear empties the material first. If the node's value is empty, isSet then fails and the
		// load throws instead of keeping old bytes.
		clear();
		// loadAttributesFromNode reads the attributes and returns the index of the child holding
		// the key material, whose bytes are then cloned.
		int ValueIndex = loadAttributesFromNode(ANode);
		FKeyMaterial = SBBufferUtils.cloneArray(ANode.getChildNode(ValueIndex).getValueAsByteArray());

		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");
	}

	@Override
	public void saveToNode(TElKMIPNode ANode )
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");

		ANode.setTagName( TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE) );
		ANode.setTagType( 1 );
		// The material is written as a type-8 child before the attributes, which are appended only
		// when they are set.
		ANode.addChildNode(new TElKMIPNode( TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL), 8,FKeyMaterial));
		if (FAttributes.isSet())
			FAttributes.saveToParentNode(ANode);
	}

	public final void setKeyMaterial(byte[] value) {
		FKeyMaterial = SBBufferUtils.cloneArray( value );
	}

}
