/*
 * Holds the result of a rekey-key-pair batch item and converts it to and from a tree of
 * TElKMIPNode objects. The shared state is two key identifiers and two template attribute objects.
 * Constructors create both template objects, clear resets everything, and isSet decides whether
 * saveToNode may write. saveToNode appends the base fields, then a payload node with both
 * identifiers and any set templates. loadFromNode checks the batch-item tag, clears, lets
 * baseLoadFromNode read the base fields, walks the payload children by tag, and ends with an isSet
 * check; every problem goes through SBKMIPCommon.parsingError, which can update FLoadResult and
 * FLoadErrorMessage.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TElKMIPRekeyKeyPairResponse extends TElKMIPResponseBatchItem
{
	
	/**
	 * The static block calls a helper with an empty body, so loading the class sets up no state.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Identifiers of the private and public key. They are null after the no-argument or
	 * parent-operation constructor and "" after clear; isSet treats both as unset when the status
	 * is not 1.
	 */
	protected String FPrivateKeyUniqueIdentifier;
	protected String FPublicKeyUniqueIdentifier;
	/**
	 * Owned template attribute objects, created in every constructor and released in Destroy.
	 * assign and clear work on them in place, so a reference obtained from a getter sees those
	 * changes.
	 */
	protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;
	protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;

	@Override
	public void saveToNode(obnorix.KMIP.TElKMIPNode buf)
	{
		// The isSet check runs before super.saveToNode, so an invalid item throws without adding
		// any node to buf.
		if (!isSet())
			throw new obnorix.KMIP.EElKMIPError("Invalid Batch Item");
		super.saveToNode(buf);

		// The payload is only written when the result status is not 1
		if (FResultStatus != 1)
		{
			// varresPayload is the index of the new payload child within buf, and each later write
			// fetches that child again by index. Both identifiers are written unconditionally here
			// because isSet already required them to be non-empty for this status.
			int varresPayload = buf.addChildNode(new obnorix.KMIP.TElKMIPNode(obnorix.Base.TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			buf.getChildNode(varresPayload).addChildNode(new obnorix.KMIP.TElKMIPNode(obnorix.Base.TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER), 7, FPrivateKeyUniqueIdentifier));
			buf.getChildNode(varresPayload).addChildNode(new obnorix.KMIP.TElKMIPNode(obnorix.Base.TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER), 7, FPublicKeyUniqueIdentifier));
			// Do save PrivateKeyTemplateAttribute
			if (FPrivateKeyTemplateAttribute.isSet())
			{
				// The template is written only when it reports itself set, so an empty template
				// adds no node; the node returned by addChildAndGetNode receives the tatPrivate
				// form.
				FPrivateKeyTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(buf, varresPayload, (obnorix.KMIP.TElKMIPNode)null, buf.getChildNode(varresPayload)), TSBKMIPTemplateAttributeType.tatPrivate);
			}
			// Do save PublicKeyTemplateAttribute
			if (FPublicKeyTemplateAttribute.isSet())
			{
				FPublicKeyTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(buf, varresPayload, (obnorix.KMIP.TElKMIPNode)null, buf.getChildNode(varresPayload)), TSBKMIPTemplateAttributeType.tatPublic);
			}
		}
	}

	/**
	 * This constructor also creates both template attribute objects.
	 */
	public TElKMIPRekeyKeyPairResponse(int AParentOperation, int AResultStatus, byte[] AUniqueBatchItemID)
	{
		super(AParentOperation, AResultStatus, AUniqueBatchItemID);
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	/**
	 * Builds a complete item in one step with parent operation 29. Through isSet, the status
	 * decides whether both identifiers must be non-empty before saveToNode accepts the item.
	 */
	public TElKMIPRekeyKeyPairResponse(int AResultStatus, String APrivateKeyUniqueIdentifier, String APublicKeyUniqueIdentifier, byte[] AUniqueBatchItemID)
	{
		super(29, AResultStatus, AUniqueBatchItemID);
		FPrivateKeyUniqueIdentifier = APrivateKeyUniqueIdentifier;
		FPublicKeyUniqueIdentifier = APublicKeyUniqueIdentifier;
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	/**
	 * Leaves both identifiers null. They must be set, or the status must be 1, before saveToNode
	 * will accept the item.
	 */
	public TElKMIPRekeyKeyPairResponse(){
		super();
		FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
		FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can replace the reference, and whatever it
		// leaves in the slot is copied back into the field. Both templates are released before
		// super.Destroy runs.
		Object[] tempVar = {FPrivateKeyTemplateAttribute};
		SBUtils.freeAndNil(tempVar);
		FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) tempVar[0];
		Object[] tempVar1 = {FPublicKeyTemplateAttribute};
		SBUtils.freeAndNil(tempVar1);
		FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) tempVar1[0];
		super.Destroy();
	}

	@Override
	public void assign(obnorix.KMIP.TElKMIPResponseBatchItem Src)
	{
		// A null or any other subclass fails the instanceof test and throws before super.assign
		// touches any field.
		if (!(Src instanceof TElKMIPRekeyKeyPairResponse))
			throw new obnorix.KMIP.EElKMIPError("Invalid type cast");
		super.assign(Src);
		TElKMIPRekeyKeyPairResponse varSourceRekeyKeyPairResponse = (TElKMIPRekeyKeyPairResponse)Src;
		FPrivateKeyUniqueIdentifier = varSourceRekeyKeyPairResponse.getPrivateKeyUniqueIdentifier();
		FPublicKeyUniqueIdentifier = varSourceRekeyKeyPairResponse.getPublicKeyUniqueIdentifier();
		// The templates are filled by calling assign on this object's own instances, so the fields
		// keep referring to the objects created in the constructor rather than to the source's.
		FPrivateKeyTemplateAttribute.assign(varSourceRekeyKeyPairResponse.getPrivateKeyTemplateAttribute());
		FPublicKeyTemplateAttribute.assign(varSourceRekeyKeyPairResponse.getPublicKeyTemplateAttribute());
	}

	@Override
	public void clear()
	{
		super.clear();
		// Identifiers become empty strings, not null. isSet treats both the same, so after clear
		// the item passes isSet only when the base is set and the status is 1.
		FPrivateKeyUniqueIdentifier = "";
		FPublicKeyUniqueIdentifier = "";
		FPrivateKeyTemplateAttribute.clear();
		FPublicKeyTemplateAttribute.clear();
	}

	public obnorix.KMIP.TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute()
	{
		return FPrivateKeyTemplateAttribute;
	}

	public String getPrivateKeyUniqueIdentifier()
	{
		return FPrivateKeyUniqueIdentifier;
	}

	public obnorix.KMIP.TElKMIPTemplateAttribute getPublicKeyTemplateAttribute()
	{
		return FPublicKeyTemplateAttribute;
	}

	public String getPublicKeyUniqueIdentifier()
	{
		return FPublicKeyUniqueIdentifier;
	}

	@Override
	public boolean isSet()
	{
		// Status 1 needs only the base fields, while any other status also needs both identifiers
		// non-empty. For example, a status other than 1 with the private identifier set but the
		// public one "" returns false.
		if (super.isSet())
		{
			if (FResultStatus == 1)
				return true;
			else
				return (FPrivateKeyUniqueIdentifier != null && FPrivateKeyUniqueIdentifier.length() != 0) && (FPublicKeyUniqueIdentifier != null && FPublicKeyUniqueIdentifier.length() != 0);
		}
		else
			return false;
	}

	@Override
	public void loadFromNode(obnorix.KMIP.TElKMIPNode buf, boolean StrictFormat)
	{
		int varloadedItem;
		int varitemsLeft;
		boolean varPrivateKeyUniqueIdentifierLoaded;
		boolean varPublicKeyUniqueIdentifierLoaded;
		boolean varPrivateKeyTemplateLoaded;
		boolean varPublicKeyTemplateLoaded;
		varloadedItem = 0;
		varitemsLeft = 0;
		varPrivateKeyUniqueIdentifierLoaded = false;
		varPublicKeyUniqueIdentifierLoaded = false;
		varPrivateKeyTemplateLoaded = false;
		varPublicKeyTemplateLoaded = false;
		// A node with another tag is reported and the object keeps its previous contents, since
		// clear is reached only in the else branch.
		if (!obnorix.Base.SBBufferUtils.compareContent(buf.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
			// parsingError receives FLoadResult and FLoadErrorMessage through one-element arrays,
			// and the values are copied back after the call so it can change both fields. The same
			// pattern repeats for every error below.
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
			// Clearing first stops values from an earlier load surviving when this node lacks a
			// field.
			clear();
			int LItem;
			// The result is used as the index of the payload child in buf. A value of -1 skips
			// payload parsing, leaving the identifiers empty for the isSet check at the end.
			LItem = baseLoadFromNode(buf, true);
			if (LItem > -1)
            {
				int varpayloadNode;
				varpayloadNode = LItem;
				// varitemsLeft is the last child index, not a count. A payload with 3 children
				// gives 2, and the loop visits indices 0, 1 and 2; an empty payload gives -1 and
				// skips the loop.
				varitemsLeft = (buf.getChildNode(LItem).getChildNodesCount() - 1);
				if (varitemsLeft >= 0)
                {
					for (varloadedItem = 0; ; varloadedItem++)
                    {
						if (obnorix.Base.SBBufferUtils.compareContent(buf.getChildNode(varpayloadNode).getChildNode(varloadedItem).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER))
                        {
							// A repeated tag is reported as a duplicate, but the value below is
							// still read, so when parsingError returns, the later occurrence
							// replaces the earlier one.
							if (varPrivateKeyUniqueIdentifierLoaded)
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
								varPrivateKeyUniqueIdentifierLoaded = true;
							FPrivateKeyUniqueIdentifier = buf.getChildNode(varpayloadNode).getChildNode(varloadedItem).getValueAsString();
                        }
                        else if (obnorix.Base.SBBufferUtils.compareContent(buf.getChildNode(varpayloadNode).getChildNode(varloadedItem).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER))
                        {
							if (varPublicKeyUniqueIdentifierLoaded)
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
								varPublicKeyUniqueIdentifierLoaded = true;
							FPublicKeyUniqueIdentifier = buf.getChildNode(varpayloadNode).getChildNode(varloadedItem).getValueAsString();
                        }
                        else if (obnorix.Base.SBBufferUtils.compareContent(buf.getChildNode(varpayloadNode).getChildNode(varloadedItem).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE))
                        {
							if (varPrivateKeyTemplateLoaded)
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
								varPrivateKeyTemplateLoaded = true;
							// Any Throwable from the template parser is caught and routed through
							// the same parsingError reporting as the other checks, under "Invalid
							// Attribute".
							try
                            {
								FPrivateKeyTemplateAttribute.loadFromNode(buf.getChildNode(varpayloadNode).getChildNode(varloadedItem));
                            }
							catch (Throwable E)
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
                        else if (obnorix.Base.SBBufferUtils.compareContent(buf.getChildNode(varpayloadNode).getChildNode(varloadedItem).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE))
                        {
							if (varPublicKeyTemplateLoaded)
                            {
								int[] stackvar__inout_15 = new int[1];
								stackvar__inout_15[0] = FLoadResult;
								String[] stackvar__inout_16 = new String[1];
								ArrayHelper.initStringArray(stackvar__inout_16, 0);
								stackvar__inout_16[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", StrictFormat, stackvar__inout_15, stackvar__inout_16);
								FLoadResult = stackvar__inout_15[0];
								FLoadErrorMessage = stackvar__inout_16[0];
                            }
							else
								varPublicKeyTemplateLoaded = true;
							try
                            {
								FPublicKeyTemplateAttribute.loadFromNode(buf.getChildNode(varpayloadNode).getChildNode(varloadedItem));
                            }
							catch (Throwable E2)
							{
								int[] stackvar__inout_18 = new int[1];
								stackvar__inout_18[0] = FLoadResult;
								String[] stackvar__inout_19 = new String[1];
								ArrayHelper.initStringArray(stackvar__inout_19, 0);
								stackvar__inout_19[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Attribute", StrictFormat, stackvar__inout_18, stackvar__inout_19);
								FLoadResult = stackvar__inout_18[0];
								FLoadErrorMessage = stackvar__inout_19[0];
							}
                        }
                        else
                        {
							// A child whose tag matches none of the four expected tags is
							// reported, and parsing continues with the next child.
							int[] stackvar__inout_21 = new int[1];
							stackvar__inout_21[0] = FLoadResult;
							String[] stackvar__inout_22 = new String[1];
							ArrayHelper.initStringArray(stackvar__inout_22, 0);
							stackvar__inout_22[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", StrictFormat, stackvar__inout_21, stackvar__inout_22);
							FLoadResult = stackvar__inout_21[0];
							FLoadErrorMessage = stackvar__inout_22[0];
                        }
                        // The exit test sits at the end of the body, which is why the loop header
                        // has no condition. It stops right after the last index is handled.
                        if (varitemsLeft <= varloadedItem)
                            break;
                    }
                }
            }
			// This runs whether or not a payload was found, so a missing payload with a status
			// other than 1 is reported here.
			if (!isSet())
            {
				int[] stackvar__inout_24 = new int[1];
				stackvar__inout_24[0] = FLoadResult;
				String[] stackvar__inout_25 = new String[1];
				ArrayHelper.initStringArray(stackvar__inout_25, 0);
				stackvar__inout_25[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", StrictFormat, stackvar__inout_24, stackvar__inout_25);
				FLoadResult = stackvar__inout_24[0];
				FLoadErrorMessage = stackvar__inout_25[0];
            }
        }
	}

	/**
	 * No check is made here; an empty or null value only surfaces when isSet or saveToNode runs.
	 */
	public void setPrivateKeyUniqueIdentifier(String Value)
	{
		FPrivateKeyUniqueIdentifier = Value;
	}

	public void setPublicKeyUniqueIdentifier(String Value)
	{
		FPublicKeyUniqueIdentifier = Value;
	}
}
