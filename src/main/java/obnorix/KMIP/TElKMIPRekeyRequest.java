package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TElKMIPRekeyRequest extends TElKMIPRequestBatchItem
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Each of the three payload parts is optional on both save and load. FOffset is 0 after clear
	 * and after the identifier constructor.
	 */
	protected String FUniqueIdentifier;
	protected int FOffset;
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	@Override
	public void saveToNode(obnorix.KMIP.TElKMIPNode buf)
	{
		// isSet checks only the base item, so a request with no identifier, a zero offset and an
		// empty template is still saved, producing an empty payload node.
		if (!isSet())
			throw new obnorix.KMIP.EElKMIPError("Invalid Batch Item");
		super.saveToNode(buf);

		int varreqPayload;
		varreqPayload = buf.addChildNode(new obnorix.KMIP.TElKMIPNode(obnorix.Base.TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// Parts without a value are left out: an empty or null identifier, an offset of 0 or less,
		// and a template that is not set each add no child. For example, offset 0 writes nothing,
		// and loading that payload leaves FOffset at the 0 set by clear.
		if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
			buf.getChildNode(varreqPayload).addChildNode(new obnorix.KMIP.TElKMIPNode(obnorix.Base.TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		if (FOffset > 0)
			buf.getChildNode(varreqPayload).addChildNode(new obnorix.KMIP.TElKMIPNode(obnorix.Base.TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET), 10, FOffset, (byte[])null));
		if (FTemplateAttribute.isSet())
		{
			// The node returned by addChildAndGetNode receives the template in its tatDefault
			// form.
			FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(buf, varreqPayload, (obnorix.KMIP.TElKMIPNode)null, buf.getChildNode(varreqPayload)), TSBKMIPTemplateAttributeType.tatDefault);
		}
	}

	/**
	 * This constructor creates an empty FTemplateAttribute, as the identifier constructor does.
	 */
	public TElKMIPRekeyRequest(int AParentOperation, byte[] AUniqueBatchItemID)
	{
		// FUniqueIdentifier stays null and FOffset stays 0 here, so saveToNode skips both.
		super(AParentOperation, AUniqueBatchItemID);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPRekeyRequest(String AUniqueIdentifier, byte[] AUniqueBatchItemID)
	{
		super(4, AUniqueBatchItemID);
		FUniqueIdentifier = AUniqueIdentifier;
		// An offset of 0 is treated as absent by saveToNode, so this request carries only the
		// identifier and any template set later.
		FOffset = 0;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPRekeyRequest(){
		super();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy()
	{
		// The one-element array lets freeAndNil replace the reference, and the slot's final value
		// is written back to the field before super.Destroy runs.
		Object[] tempVar = {FTemplateAttribute};
		SBUtils.freeAndNil(tempVar);
		FTemplateAttribute = (TElKMIPTemplateAttribute) tempVar[0];
		super.Destroy();
	}

	@Override
	public void assign(obnorix.KMIP.TElKMIPRequestBatchItem Src)
	{
		// A null or anything that is not a TElKMIPRekeyRequest throws before any field is touched.
		if (!(Src instanceof TElKMIPRekeyRequest))
			throw new obnorix.KMIP.EElKMIPError("Invalid type cast");
		super.assign(Src);
		TElKMIPRekeyRequest varsrcRschRequest = (TElKMIPRekeyRequest)Src;
		FUniqueIdentifier = varsrcRschRequest.getUniqueIdentifier();
		FOffset = varsrcRschRequest.getOffset();
		// The template is filled by calling assign on this object's own instance, so the field
		// keeps its original object.
		FTemplateAttribute.assign(varsrcRschRequest.getTemplateAttribute());
	}

	@Override
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FOffset = 0;
		FTemplateAttribute.clear();
	}

	public int getOffset()
	{
		return FOffset;
	}

	public obnorix.KMIP.TElKMIPTemplateAttribute getTemplateAttribute()
	{
		return FTemplateAttribute;
	}

	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}

	@Override
	public boolean isSet()
	{
		// Adds no condition of its own. The payload fields never make a request invalid, so the
		// final check in loadFromNode depends on the base fields alone.
		return super.isSet();
	}

	@Override
	public void loadFromNode(obnorix.KMIP.TElKMIPNode buf, boolean StrictFormat)
	{
		int itemsCnt;
		int ri;
		boolean tidLoaded;
		boolean offsetLoaded;
		boolean attrLoaded;
		itemsCnt = 0;
		ri = 0;
		tidLoaded = false;
		offsetLoaded = false;
		attrLoaded = false;
		// A wrong tag is reported without clearing, so the previous contents stay in place.
		if (!obnorix.Base.SBBufferUtils.compareContent(buf.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
			int[] stackvar__inout_0 = new int[1];
			stackvar__inout_0[0] = FLoadResult;
			String[] stackvar__inout_1 = new String[1];
			ArrayHelper.initStringArray(stackvar__inout_1, 0);
			stackvar__inout_1[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", StrictFormat, stackvar__inout_0, stackvar__inout_1);
			FLoadResult = stackvar__inout_0[0];
			FLoadErrorMessage = stackvar__inout_1[0];
        }
		else
        {
			// Clearing first means a field missing from this node ends up empty or 0 rather than
			// keeping a value from an earlier load.
			clear();
			int li;
			li = baseLoadFromNode(buf, true);
			if (li > -1)
            {
				int pli;
				pli = li;
				// itemsCnt holds the last child index, not a count. Two children give 1 and the
				// loop visits indices 0 and 1; an empty payload gives -1 and skips the loop.
				itemsCnt = (buf.getChildNode(li).getChildNodesCount() - 1);
				if (itemsCnt >= 0)
                {
					for (ri = 0; ; ri++)
                    {
						if (obnorix.Base.SBBufferUtils.compareContent(buf.getChildNode(pli).getChildNode(ri).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                        {
							// A duplicate is reported but still read, so when parsingError
							// returns, the later value is kept.
							if (tidLoaded)
                            {
								int[] stackvar__inout_3 = new int[1];
								stackvar__inout_3[0] = FLoadResult;
								String[] stackvar__inout_4 = new String[1];
								ArrayHelper.initStringArray(stackvar__inout_4, 0);
								stackvar__inout_4[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", StrictFormat, stackvar__inout_3, stackvar__inout_4);
								FLoadResult = stackvar__inout_3[0];
								FLoadErrorMessage = stackvar__inout_4[0];
                            }
							else
								tidLoaded = true;
							FUniqueIdentifier = buf.getChildNode(pli).getChildNode(ri).getValueAsString();
                        }
                        else if (obnorix.Base.SBBufferUtils.compareContent(buf.getChildNode(pli).getChildNode(ri).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET))
                        {
							if (offsetLoaded)
                            {
								int[] stackvar__inout_6 = new int[1];
								stackvar__inout_6[0] = FLoadResult;
								String[] stackvar__inout_7 = new String[1];
								ArrayHelper.initStringArray(stackvar__inout_7, 0);
								stackvar__inout_7[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", StrictFormat, stackvar__inout_6, stackvar__inout_7);
								FLoadResult = stackvar__inout_6[0];
								FLoadErrorMessage = stackvar__inout_7[0];
                            }
							else
								offsetLoaded = true;
							// The offset is stored as read, including zero or negative values,
							// which saveToNode will not write back.
							FOffset = buf.getChildNode(pli).getChildNode(ri).getValueAsInteger();
                        }
                        else if (obnorix.Base.SBBufferUtils.compareContent(buf.getChildNode(pli).getChildNode(ri).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
                        {
							if (attrLoaded)
                            {
								int[] stackvar__inout_9 = new int[1];
								stackvar__inout_9[0] = FLoadResult;
								String[] stackvar__inout_10 = new String[1];
								ArrayHelper.initStringArray(stackvar__inout_10, 0);
								stackvar__inout_10[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", StrictFormat, stackvar__inout_9, stackvar__inout_10);
								FLoadResult = stackvar__inout_9[0];
								FLoadErrorMessage = stackvar__inout_10[0];
                            }
							else
								attrLoaded = true;
							// Any Throwable from the template parser becomes an "Invalid
							// Attribute" parsingError report instead of propagating.
							try
                            {
								FTemplateAttribute.loadFromNode(buf.getChildNode(pli).getChildNode(ri));
                            }
							catch (Throwable E1)
							{
								int[] stackvar__inout_12 = new int[1];
								stackvar__inout_12[0] = FLoadResult;
								String[] stackvar__inout_13 = new String[1];
								ArrayHelper.initStringArray(stackvar__inout_13, 0);
								stackvar__inout_13[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Attribute", StrictFormat, stackvar__inout_12, stackvar__inout_13);
								FLoadResult = stackvar__inout_12[0];
								FLoadErrorMessage = stackvar__inout_13[0];
							}
                        }
                        else
                        {
							// Unknown tags are reported with code 2, and the loop moves on to the
							// next child.
							int[] stackvar__inout_15 = new int[1];
							stackvar__inout_15[0] = FLoadResult;
							String[] stackvar__inout_16 = new String[1];
							ArrayHelper.initStringArray(stackvar__inout_16, 0);
							stackvar__inout_16[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", StrictFormat, stackvar__inout_15, stackvar__inout_16);
							FLoadResult = stackvar__inout_15[0];
							FLoadErrorMessage = stackvar__inout_16[0];
                        }
                        if (itemsCnt <= ri)
                            break;
                    }
                }
            }
			else
            {
				// A missing payload child is reported here as an invalid batch item, and the isSet
				// check below can report a second time.
				int[] stackvar__inout_17 = new int[1];
				stackvar__inout_17[0] = FLoadResult;
				String[] stackvar__inout_20 = new String[1];
				ArrayHelper.initStringArray(stackvar__inout_20, 0);
				stackvar__inout_20[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", StrictFormat, stackvar__inout_17, stackvar__inout_20);
				FLoadResult = stackvar__inout_17[0];
				FLoadErrorMessage = stackvar__inout_20[0];
            }

			if (!isSet())
            {
				int[] stackvar__inout_18 = new int[1];
				stackvar__inout_18[0] = FLoadResult;
				String[] stackvar__inout_19 = new String[1];
				ArrayHelper.initStringArray(stackvar__inout_19, 0);
				stackvar__inout_19[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", StrictFormat, stackvar__inout_18, stackvar__inout_19);
				FLoadResult = stackvar__inout_18[0];
				FLoadErrorMessage = stackvar__inout_19[0];
            }
        }
	}

	/**
	 * Any int is accepted, but saveToNode writes only values above 0.
	 */
	public void setOffset(int Value)
	{
		FOffset = Value;
	}

	public void setUniqueIdentifier(String Value)
	{
		FUniqueIdentifier = Value;
	}
}
