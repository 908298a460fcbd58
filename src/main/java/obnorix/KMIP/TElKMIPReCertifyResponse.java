/*
 * Holds the fields of a re-certify response batch item, a unique identifier and a template
 * attribute, and moves them to and from KMIP nodes. loadFromNode checks the batch-item tag, clears
 * the fields, and lets the base class read its part and find the payload. It then reads the
 * identifier and template from the payload's children. saveToNode refuses to write unless isSet
 * passes, and writes a payload only when the result status is not 1. The template object is
 * created once per constructor and afterwards only cleared or assigned into.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPReCertifyResponse extends TElKMIPResponseBatchItem 
{
  protected String FUniqueIdentifier;
  protected TElKMIPTemplateAttribute FTemplateAttribute;
  
  public void Destroy()
  {
    // Wraps the field in an array for freeAndNil and reads the slot back, so the field matches
    // what freeAndNil left.
    Object[] v = new Object[]{FTemplateAttribute};
    SBUtils.freeAndNil(v);
    FTemplateAttribute = (TElKMIPTemplateAttribute)v[0];
    
    super.Destroy();
  }
  
  /**
   * Only another re-certify response is accepted. For other types nothing is copied, not even the
   * base fields.
   */
  public void assign(TElKMIPResponseBatchItem source) {
  	if (source instanceof TElKMIPReCertifyResponse)
  	{
  		super.assign(source);
  		TElKMIPReCertifyResponse rrc = (TElKMIPReCertifyResponse)source;
  		FUniqueIdentifier = rrc.getUniqueIdentifier();
  		// Copies into this response's own template object rather than sharing the source's.
  		FTemplateAttribute.assign(rrc.getTemplateAttribute());
  	}
  	else
  		throw new EElKMIPError("Invalid type cast");

  }

  public void clear() {
    super.clear();
    FUniqueIdentifier = "";
    FTemplateAttribute.clear();
  }

  public TElKMIPTemplateAttribute getTemplateAttribute() {
    return FTemplateAttribute;
  }

  public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }

  /**
   * With result status 1 no identifier is needed. Any other status needs a non-empty identifier,
   * so status 0 with an empty identifier fails.
   */
  public boolean isSet() {
    boolean result = super.isSet();
    if (!result)
      return result;
    result = (FResultStatus == 1) ||
            ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0));
    return result;
  }
  public void loadFromNode(TElKMIPNode parent, boolean throwOnError) {
    boolean uIFound = false;
    boolean taFound = false;

    // A wrong tag returns before clear, leaving the earlier field values in place.
    if (!SBBufferUtils.compareContent(parent.getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      // The code and message pass through one-element arrays so parsingError can change them, then
      // are copied back. Each error below repeats this.
      int[] loadResult = {FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", throwOnError, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
      return;
    }
    this.clear();
    // Returns the payload child's index, or -1 when there is no payload.
    int index = super.baseLoadFromNode(parent,true);
    if (index > -1)
    {
        TElKMIPNode node = parent.getChildNodes(index);
        int high = node.getChildNodesCount() - 1;
        // A repeated tag is reported as a duplicate, but its value still replaces the earlier one.
        for (index = 0; index <= high; index++)
        {
            if (SBBufferUtils.compareContent(node.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
            {
              if (!uIFound)
                uIFound = true;
              else
              {
                int[] loadResult = {FLoadResult};
                String[] errorMessage = new String[1];
                ArrayHelper.initStrings(errorMessage, 0);
                errorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", throwOnError, loadResult, errorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = errorMessage[0];
              }
              FUniqueIdentifier = node.getChildNodes(index).getValueAsString();

            }
            else if (SBBufferUtils.compareContent(node.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
            {
              if (!taFound)
                taFound = true;
              else
              {
                int[] loadResult = {FLoadResult};
                String[] errorMessage = new String[1];
                ArrayHelper.initStrings(errorMessage, 0);
                errorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", throwOnError, loadResult, errorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = errorMessage[0];
              }
              // A failure while parsing attributes becomes a parsing error, and the loop continues
              // with the next child.
              try
              {
                FTemplateAttribute.loadFromNode(node.getChildNodes(index));
              }
              catch (Throwable ee)
              {
                int[] loadResult = {FLoadResult};
                String[] errorMessage = new String[1];
                ArrayHelper.initStrings(errorMessage, 0);
                errorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Attribute", throwOnError, loadResult, errorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = errorMessage[0];
              }
              
            }
            else
            {
              int[] loadResult = {FLoadResult};
              String[] errorMessage = new String[1];
              ArrayHelper.initStrings(errorMessage, 0);
              errorMessage[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", throwOnError, loadResult, errorMessage);
              FLoadResult = loadResult[0];
              FLoadErrorMessage = errorMessage[0];
            }
        }
      }

      // Runs whether or not a payload was found, so a response with status 1 and no payload raises
      // no error from this check.
      if (!isSet())
      {
        int[] loadResult = {FLoadResult};
        String[] errorMessage = new String[1];
        ArrayHelper.initStrings(errorMessage, 0);
        errorMessage[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", throwOnError, loadResult, errorMessage);
        FLoadResult = loadResult[0];
        FLoadErrorMessage = errorMessage[0];
      }
  }

  public void saveToNode(TElKMIPNode parent) {
  	int index;
    if (!isSet())
        throw new EElKMIPError("Invalid Batch Item");

    super.saveToNode(parent);  
    // With status 1 only the base part is written. Otherwise the identifier is always added, and
    // isSet has already ensured it is non-empty.
    if (FResultStatus != 1)
    {
      index = parent.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
      TElKMIPNode node = parent.getChildNodes(index);
      node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
      
      if (FTemplateAttribute.isSet())
        FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(parent, index, null, node),
                                      TSBKMIPTemplateAttributeType.tatDefault);
    }
  }
  
  /**
   * Passes the fixed tag 7 to the base class along with the status.
   */
  public TElKMIPReCertifyResponse(int resultStatus, String uniqueIdentifier, byte[] authentication) {
    super(7, resultStatus, authentication);
    FUniqueIdentifier = uniqueIdentifier;  
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }

  /**
   * Only the template is created here, so the identifier stays null until set or cleared.
   */
  public TElKMIPReCertifyResponse(int tag, int resultStatus, byte[] authentication) {
  	  super(tag, resultStatus, authentication);
  	  FTemplateAttribute = new TElKMIPTemplateAttribute();
  }
  
  public TElKMIPReCertifyResponse() {
	  super();
	  FTemplateAttribute = new TElKMIPTemplateAttribute();
  }
  public void setUniqueIdentifier(String uniqueIdentifier) {
    FUniqueIdentifier = uniqueIdentifier;
  }
  
  /**
   * Calls a helper whose body is empty, so loading the class runs no further setup.
   */
  static
  {
  	fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
