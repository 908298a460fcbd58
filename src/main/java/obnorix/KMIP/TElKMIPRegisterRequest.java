/*
 * Represents a request batch item that registers one managed object: an object-type number, the
 * object itself and a template attribute, converted to and from a KMIP node tree. The class owns
 * FRegisteredObject, which setRegisteredObject fills with a fresh copy made by
 * TElKMIPObjectFactory, and which clear, setRegisteredObject and Destroy free. loadFromNode sends
 * each payload child by tag to the type, object or template branch and reports problems through
 * SBKMIPCommon.parsingError. saveToNode refuses incomplete items and writes the payload in the
 * order type, template, object.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRegisterRequest extends TElKMIPRequestBatchItem
{
	/**
	 * Reused across clear and load calls rather than replaced; only Destroy frees it.
	 */
	protected TElKMIPTemplateAttribute FTemplateAttribute;
	/**
	 * Owned copy that may be null until set or loaded, and isSet is false while it is null.
	 */
	protected TElKMIPObject FRegisteredObject;
	/**
	 * 0 means unset. setObjectType rejects values outside 1 to 9, and loadFromNode reports them.
	 */
	protected int FObjectType;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void assign(TElKMIPRequestBatchItem Value)
	{
		if (!(Value instanceof TElKMIPRegisterRequest))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(Value);
		// Copied directly, so setObjectType's range check is not applied here.
		FObjectType = ((TElKMIPRegisterRequest) Value).getObjectType();
		// Goes through setRegisteredObject so this item gets its own copy and frees any object it
		// held before.
		setRegisteredObject(((TElKMIPRegisterRequest) Value).getRegisteredObject());
		// Copies into the existing template attribute instead of sharing the source's instance.
		FTemplateAttribute.assign(((TElKMIPRegisterRequest) Value).getTemplateAttribute());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FObjectType = 0;
		// Frees the owned object and resets the field, so isSet fails until a new object is set or
		// loaded.
		if (FRegisteredObject != null)
		{
			Object[] OutArgFRegisteredObject = new Object[1];
			OutArgFRegisteredObject[0] = FRegisteredObject;
			SBUtils.freeAndNil(OutArgFRegisteredObject);
			FRegisteredObject = (TElKMIPObject) OutArgFRegisteredObject[0];
		}
		
		// The template attribute is emptied but kept, since later loads write into this same
		// instance.
		FTemplateAttribute.clear();
	}
	
	public int getObjectType()
	{
		return FObjectType;
	}
	
	public TElKMIPObject getRegisteredObject()
	{
		return FRegisteredObject;
	}
	
	public TElKMIPTemplateAttribute getTemplateAttribute()
	{
		return FTemplateAttribute;
	}
	
	
	@Override
	public boolean isSet()
	{
		if (!super.isSet())
			return false;
		// Values of 0 and below fail here. Larger values pass this check, because only
		// setObjectType rejects them and loadFromNode only reports them.
		if (FObjectType <= 0)
			return false;
		if (FRegisteredObject == null)
			return false;
		
		// The object and the template must each report themselves complete as well.
		if (!FRegisteredObject.isSet())
			return false;
		
		if (!FTemplateAttribute.isSet())
			return false;
		
		return true;
	}
	
	@Override
	public void loadFromNode(TElKMIPNode ARoot, boolean AStrict)
	{
		int idx = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		TElKMIPObjectFactory tmpImpl = null;
		
		if (!SBBufferUtils.compareContent(ARoot.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] RefFLoadResult = {FLoadResult};
			String[] RefFLoadErrorMessage = new String[1];
			ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
			RefFLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, RefFLoadResult, RefFLoadErrorMessage);
			FLoadResult = RefFLoadResult[0];
			FLoadErrorMessage = RefFLoadErrorMessage[0];
		}
		else
		{
			// clear also frees any object held before, so a reload starts from an empty item.
			clear();
			
			// idx -1 means no payload was found, and it leads to the Invalid Batch Item branch.
			idx = baseLoadFromNode(ARoot, true);
			if (idx > -1)
			{
				TElKMIPNode TempNode = ARoot.getChildNode(idx);
				
				idx = TempNode.getChildNodesCount() - 1;
				if (idx >= 0)
				{
					// j, k and l record whether an object type, an object and a template attribute
					// were already seen, so a repeat of any one is reported as duplicate (code 3).
					j = 0;
					k = 0;
					l = 0;
					for(i = 0; i <= idx; i++)
					{
						if (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
						{
							if (j == 0)
							{
								j = 1;
							}
							else 
							{
								int[] RefFLoadResult = {FLoadResult};
								String[] RefFLoadErrorMessage = new String[1];
								ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
								RefFLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, RefFLoadResult, RefFLoadErrorMessage);
								FLoadResult = RefFLoadResult[0];
								FLoadErrorMessage = RefFLoadErrorMessage[0];
							}
							// Stored before the range check below, so an out-of-range type stays
							// in the field and is reported as unknown (code 4). For 10, (10 - 1) ^
							// 0x80000000 is -2147483639, which is not below the bound, so it
							// fails. For 1 the result is -2147483648, which passes.
							FObjectType = TempNode.getChildNode(i).getValueAsInteger();
							// unsigned range check: only object types 1..9 are accepted
							if ((FObjectType - 1 ^ 0x80000000) < -2147483639)
							{
								
							}
							else 
							{
								int[] RefFLoadResult = {FLoadResult};
								String[] RefFLoadErrorMessage = new String[1];
								ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
								RefFLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(4, "Unknown Object Type", AStrict, RefFLoadResult, RefFLoadErrorMessage);
								FLoadResult = RefFLoadResult[0];
								FLoadErrorMessage = RefFLoadErrorMessage[0];
							}
						}
						else
						{
							// Any of these eight object tags fills FRegisteredObject, with the
							// factory choosing what to create from the tag name.
							if ((SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE)) || (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY)) || (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY)) || (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY)) || (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY)) || (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA)) || (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT)) || (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY)))
							{
								// A repeated object is reported, and the later object then
								// replaces the earlier one in the field.
								if (k == 0)
								{
									k = 1;
								}
								else 
								{
									int[] RefFLoadResult = {FLoadResult};
									String[] RefFLoadErrorMessage = new String[1];
									ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
									RefFLoadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, RefFLoadResult, RefFLoadErrorMessage);
									FLoadResult = RefFLoadResult[0];
									FLoadErrorMessage = RefFLoadErrorMessage[0];
								}
								tmpImpl = new TElKMIPObjectFactory();
								try
								{
									FRegisteredObject = tmpImpl.createInstance(TempNode.getChildNode(i).getTagName());
									FRegisteredObject.loadFromNode(TempNode.getChildNode(i));
								}
								catch (java.lang.Throwable e)
								{
									{
										// Any failure while creating or loading frees the partial
										// object through freeAndNil and is reported as Invalid
										// Object.
										Object[] OutArgFRegisteredObject = new Object[1];
										OutArgFRegisteredObject[0] = FRegisteredObject;
										SBUtils.freeAndNil(OutArgFRegisteredObject);
										FRegisteredObject = (TElKMIPObject) OutArgFRegisteredObject[0];
									}
									int[] RefFLoadResult = {FLoadResult};
									String[] RefFLoadErrorMessage = new String[1];
									ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
									RefFLoadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(5, "Invalid Object", AStrict, RefFLoadResult, RefFLoadErrorMessage);
									FLoadResult = RefFLoadResult[0];
									FLoadErrorMessage = RefFLoadErrorMessage[0];
								}
								finally
								{
									// The factory is freed whether or not the object loaded.
									Object[] OutArgtmpImpl = new Object[1];
									OutArgtmpImpl[0] = tmpImpl;
									SBUtils.freeAndNil(OutArgtmpImpl);
									tmpImpl = (TElKMIPObjectFactory) OutArgtmpImpl[0];
								}
								
							}
							else 
							{
								// A template attribute child loads into the existing
								// FTemplateAttribute, and a repeated one loads over it.
								if (SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
								{
									if (l == 0)
									{
										l = 1;
									}
									else 
									{
										int[] RefFLoadResult = {FLoadResult};
										String[] RefFLoadErrorMessage = new String[1];
										ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
										RefFLoadErrorMessage[0] = FLoadErrorMessage;
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, RefFLoadResult, RefFLoadErrorMessage);
										FLoadResult = RefFLoadResult[0];
										FLoadErrorMessage = RefFLoadErrorMessage[0];
									}
									
									try
									{
										FTemplateAttribute.loadFromNode(TempNode.getChildNode(i));
									}
									catch (java.lang.Throwable e)
									{
										// A load failure becomes an Invalid Attribute report
										// instead of propagating.
										int[] RefFLoadResult = {FLoadResult};
										String[] RefFLoadErrorMessage = new String[1];
										ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
										RefFLoadErrorMessage[0] = FLoadErrorMessage;
										SBKMIPCommon.parsingError(5, "Invalid Attribute", AStrict, RefFLoadResult, RefFLoadErrorMessage);
										FLoadResult = RefFLoadResult[0];
										FLoadErrorMessage = RefFLoadErrorMessage[0];
									}
								}
								else 
								{
									// Anything else in the payload is reported as unknown (code
									// 2).
									int[] RefFLoadResult = {FLoadResult};
									String[] RefFLoadErrorMessage = new String[1];
									ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
									RefFLoadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, RefFLoadResult, RefFLoadErrorMessage);
									FLoadResult = RefFLoadResult[0];
									FLoadErrorMessage = RefFLoadErrorMessage[0];
								}
							}
						}
					}
				}
				
			}
			else
			{
				int[] RefFLoadResult = {FLoadResult};
				String[] RefFLoadErrorMessage = new String[1];
				ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
				RefFLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, RefFLoadResult, RefFLoadErrorMessage);
				FLoadResult = RefFLoadResult[0];
				FLoadErrorMessage = RefFLoadErrorMessage[0];
			}
			
			// A missing type, object or template, or an incomplete header, all end here as Invalid
			// Batch Item.
			if (!isSet())
			{
				int[] RefFLoadResult = {FLoadResult};
				String[] RefFLoadErrorMessage = new String[1];
				ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
				RefFLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, RefFLoadResult, RefFLoadErrorMessage);
				FLoadResult = RefFLoadResult[0];
				FLoadErrorMessage = RefFLoadErrorMessage[0];
			}
		}
	}
	
	@Override
	public void saveToNode(TElKMIPNode ARoot)
	{
		TElKMIPNode TempNode = null;
		int idx = 0;
		
		// Throws instead of reporting, so callers must set the type, object and template first.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		
		super.saveToNode(ARoot);
		
		idx = ARoot.addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		TempNode = ARoot.getChildNode(idx);
		
		// The object type is written first, with node type code 5 and a null last argument.
		TempNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
		
		// The template attribute is saved in default form into the node that addChildAndGetNode
		// returns for the payload at idx. This must run before idx is reassigned below.
		FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(ARoot, idx, null, ARoot.getChildNode(idx)), TSBKMIPTemplateAttributeType.tatDefault);
		
		// The registered object is written last, into the child at the index addChildNode returns.
		idx = TempNode.addChildNode(null);
		FRegisteredObject.saveToNode(TempNode.getChildNode(idx));
	}
	
	/**
	 * Unlike loadFromNode, this throws on a value outside 1 to 9 and leaves the old type
	 * unchanged.
	 */
	public final void setObjectType(int AValue)
	{
		// unsigned range check: only object types 1..9 are accepted
		if ((AValue - 1 ^ 0x80000000) < -2147483639)
		{
			
		}
		else 
		{
			throw new EElKMIPError("Unknown Object Type");
		}
		FObjectType = AValue;
	}
	
	public final void setRegisteredObject(TElKMIPObject AValue)
	{
		TElKMIPObjectFactory tmpImpl = null;
		
		// The old object is freed first, so passing null simply clears the field.
		if (FRegisteredObject != null)
		{
			Object[] OutArgFRegisteredObject = new Object[1];
			OutArgFRegisteredObject[0] = FRegisteredObject;
			SBUtils.freeAndNil(OutArgFRegisteredObject);
			FRegisteredObject = (TElKMIPObject) OutArgFRegisteredObject[0];
		}
		
		if (AValue != null)
		{
			tmpImpl = new TElKMIPObjectFactory();
			try
			{
				// The factory builds a new instance from AValue and copies into it, so the caller
				// keeps AValue and later changes to it do not reach this item.
				FRegisteredObject = tmpImpl.createInstance(AValue);
				FRegisteredObject.assign(AValue);
			}
			finally
			{
				// The factory is freed even if creation or assign throws.
				Object[] OutArgtmpImpl = new Object[1];
				OutArgtmpImpl[0] = tmpImpl;
				SBUtils.freeAndNil(OutArgtmpImpl);
				tmpImpl = (TElKMIPObjectFactory) OutArgtmpImpl[0];
			}
		}
		
		
	}
	
	
	public TElKMIPRegisterRequest(int ABatchItemID, byte[] ARegisterMessage)
	{
		super(ABatchItemID, ARegisterMessage);
		// Only the template attribute is created; the type and object stay at their defaults until
		// set.
		FTemplateAttribute = new TElKMIPTemplateAttribute();
		
	}
	
	public TElKMIPRegisterRequest(int AObjectType, TElKMIPObject ARegisteredObject, byte[] ARegisterMessage)
	{
		// Chains to the byte-array constructor so the template attribute exists before the setters
		// run. setObjectType throws here for a type outside 1 to 9.
		this(ARegisterMessage);
		setObjectType(AObjectType);
		setRegisteredObject(ARegisteredObject);
		
	}
	
	/**
	 * Passes the fixed value 3 as the first base argument, the slot the batch-item-ID constructor
	 * fills with ABatchItemID.
	 */
	public TElKMIPRegisterRequest(byte[] ARegisterMessage)
	{
		// This constructor, the one chaining to it and the batch-item-ID one create
		// FTemplateAttribute. clear, assign, isSet, loadFromNode and saveToNode dereference it
		// without a null check.
		super(3, ARegisterMessage);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
		FRegisteredObject = null;
		FObjectType = 0;
		
	}
	
	@Override
	public void Destroy()
	{
		// Frees the owned object, then the template attribute, and only then lets the base class
		// release its own state.
		if (FRegisteredObject != null)
		{
			Object[] OutArgFRegisteredObject = new Object[1];
			OutArgFRegisteredObject[0] = FRegisteredObject;
			SBUtils.freeAndNil(OutArgFRegisteredObject);
			FRegisteredObject = (TElKMIPObject) OutArgFRegisteredObject[0];
		}
		
		{
			Object[] OutArgFTemplateAttribute = new Object[1];
			OutArgFTemplateAttribute[0] = FTemplateAttribute;
			SBUtils.freeAndNil(OutArgFTemplateAttribute);
			FTemplateAttribute = (TElKMIPTemplateAttribute) OutArgFTemplateAttribute[0];
		}
		super.Destroy();
	}
	
	/**
	 * Leaves every field at its Java default, FTemplateAttribute included.
	 */
	public TElKMIPRegisterRequest()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
