/*
 * Represents a rekey response batch item whose payload is a unique identifier string plus a
 * template attribute, and moves it between the object and a KMIP node tree. loadFromNode checks
 * the batch-item tag, clears the item, lets the inherited baseLoadFromNode read the common fields
 * and return the payload node's index, then scans that node's children. Each parse problem goes
 * through SBKMIPCommon.parsingError, which gets FLoadResult and FLoadErrorMessage in one-element
 * arrays, and whatever it leaves there is written back to the fields. saveToNode writes the
 * inherited fields first and appends the payload after them unless the result status is 1.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRekeyResponse extends TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	protected TElKMIPTemplateAttribute FTemplateAttribute;
	
	/**
	 * freeAndNil takes the field inside a one-element array so it can write the cleared reference
	 * back, and that value is copied into FTemplateAttribute before the base class is destroyed.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempVar = new Object[]{FTemplateAttribute};
		SBUtils.freeAndNil(tempVar);
		FTemplateAttribute = (TElKMIPTemplateAttribute) tempVar[0];
		super.Destroy();
	}
	
	/**
	 * Only another rekey response is accepted; any other batch item raises EElKMIPError before
	 * anything changes. The template attribute is filled in place through its own assign rather
	 * than replaced.
	 */
	@Override
	public void assign(TElKMIPResponseBatchItem value)
	{
		if (!(value instanceof TElKMIPRekeyResponse))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		
		super.assign(value);
		setUniqueIdentifier(((TElKMIPRekeyResponse)value).getUniqueIdentifier());
		getTemplateAttribute().assign(((TElKMIPRekeyResponse)value).getTemplateAttribute());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		setUniqueIdentifier("");
		getTemplateAttribute().clear();
	}
	
	public TElKMIPTemplateAttribute getTemplateAttribute()
	{
		return FTemplateAttribute;
	}
	
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	/**
	 * The inherited check must pass first. After that the item counts as set when the result
	 * status is 1 or the identifier is non-empty. For example, status 0 with identifier "" gives
	 * false, while status 1 with a null identifier gives true.
	 */
	@Override
	public boolean isSet()
	{
		boolean result = false;
		result = super.isSet();
		if (result)
		{
			result = (FResultStatus == 1) || ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0);
		}
		
		return result;
	}
	
	/**
	 * A wrong tag is reported with the caller's strict flag, but the inherited fields are always
	 * parsed with strict true. When the returned index is -1, the child scan is skipped and only
	 * the final isSet check runs.
	 */
	@Override
	public void loadFromNode(TElKMIPNode value, boolean strict)
	{
		if (!SBUtils.compareContent(value.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			int[] loadResult = {FLoadResult};
			String[] loadError = new String[1];
			ArrayHelper.initStringArray(loadError, 0);
			loadError[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadError);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadError[0];
			return;
		}
		
		clear();
		int bipoint = -1;
		bipoint = baseLoadFromNode(value, true);
		int i = -1;
		int uiCount = 0;
		int taCount = 0;
		if (bipoint > -1)
		{
			while ((value.getChildNode(bipoint).getChildNodesCount()) > (i + 1))
			{
				i++;
				// A second identifier reports error code 3. If parsingError returns, the later
				// value still overwrites the earlier one, and the template attribute branch below
				// works the same way.
				if (SBUtils.compareContent(value.getChildNode(bipoint).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
				{
					if (uiCount == 0)
					{
						uiCount = 1;
					}
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadError = new String[1];
						ArrayHelper.initStringArray(loadError, 0);
						loadError[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadError);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadError[0];
					}
					
					setUniqueIdentifier(value.getChildNode(bipoint).getChildNode(i).getValueAsString());
				}
				else
				{
					if (SBUtils.compareContent(value.getChildNode(bipoint).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)))
					{
						if (taCount == 0)
						{
							taCount = 1;
						}
						else
						{
							int[] loadResult = {FLoadResult};
							String[] loadError = new String[1];
							ArrayHelper.initStringArray(loadError, 0);
							loadError[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadError);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadError[0];
						}
						
						try
						{
							// Any exception from the nested load is caught and reported as
							// "Invalid Attribute", so the scan goes on with the next child.
							FTemplateAttribute.loadFromNode(value.getChildNode(bipoint).getChildNode(i));
						}
						catch (java.lang.Throwable e)
						{
							int[] loadResult = {FLoadResult};
							String[] loadError = new String[1];
							ArrayHelper.initStringArray(loadError, 0);
							loadError[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, loadResult, loadError);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadError[0];
						}
						
					}
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadError = new String[1];
						ArrayHelper.initStringArray(loadError, 0);
						loadError[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadError);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadError[0];
					}
					
				}
				
			}
			
		}
		
		// This check runs even when no payload was read. So an item whose status is not 1 and that
		// has no identifier ends with "Invalid Batch Item".
		if (!isSet())
		{
			int[] loadResult = {FLoadResult};
			String[] loadError = new String[1];
			ArrayHelper.initStringArray(loadError, 0);
			loadError[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadError);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadError[0];
		}
		
	}
	
	@Override
	public void saveToNode(TElKMIPNode value)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(value);
		// The isSet check above means the identifier written here is non-empty. The template
		// attribute is added under the payload node only when it reports itself set.
		if (FResultStatus != 1)
		{
			int plPoint = value.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			value.getChildNode(plPoint).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, getUniqueIdentifier()));
			if (getTemplateAttribute().isSet())
			{
				getTemplateAttribute().saveToNode(KMIPNodeHelper.createAttributeContext(value, plPoint, null, value.getChildNode(plPoint)), TSBKMIPTemplateAttributeType.tatDefault);
			}
			
		}
		
	}
	
	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}
	
	public TElKMIPRekeyResponse()
	{
		super();
	}
	
	public TElKMIPRekeyResponse(int operation, int resultStatus, byte[] uniqueBatchItemId)
	{
		super(operation, resultStatus, uniqueBatchItemId);
	}
	
	/**
	 * Fixes the operation code to 4. This constructor also creates FTemplateAttribute, which
	 * clear, assign and loadFromNode then call into.
	 */
	public TElKMIPRekeyResponse(int resultStatus, String uniqueIdentifier, byte[] uniqueBatchItemId)
	{
		super(4, resultStatus, uniqueBatchItemId);
		FUniqueIdentifier = uniqueIdentifier;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
		
	}
}
