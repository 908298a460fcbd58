/*
 * Models a KMIP Obtain Lease request batch item that carries one unique identifier, and converts
 * it to and from a TElKMIPNode tree. loadFromNode checks that the node is a batch item, clears the
 * item, lets baseLoadFromNode find the payload child, then reads unique identifier children from
 * that payload. Load problems are not thrown but passed to SBKMIPCommon.parsingError together with
 * the strict flag. FLoadResult and FLoadErrorMessage travel through one-element arrays so the
 * helper can update them, and are then copied back. saveToNode writes the base fields and then a
 * request payload that holds the identifier only when it is non-empty.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPObtainLeaseRequest extends TElKMIPRequestBatchItem 
{
  
	/**
	 * Null after the default or operation-code constructors and empty after clear; saveToNode
	 * treats both as "no identifier".
	 */
	protected String FUniqueIdentifier;




  public TElKMIPObtainLeaseRequest()
  {
      super();
      
  }
  
  public TElKMIPObtainLeaseRequest(String uniqueIdentifier, byte[] batchItemID)
  {
      // 16: Obtain Lease operation
      super(16, batchItemID);
      // Stored as given with no check, so a null or empty identifier gives an empty payload on
      // save.
      this.FUniqueIdentifier = uniqueIdentifier;
      
  }
  
  /**
   * Lets the caller pick any operation code; the identifier stays null until it is set or loaded.
   */
  public TElKMIPObtainLeaseRequest(int batchItemOperation, byte[] batchItemID)
  {
      super(batchItemOperation, batchItemID);
      
  }

	public static void fpc_init_typed_consts_helper() {
	}

  @Override
  public void assign(TElKMIPRequestBatchItem source)
  {
	// The type check runs before super.assign, so a mismatched source throws and leaves this item
	// untouched.
	if (!(source instanceof TElKMIPObtainLeaseRequest))
		throw new EElKMIPError("Invalid type cast");
	
    super.assign(source);
    this.FUniqueIdentifier = ((TElKMIPObtainLeaseRequest)source).getUniqueIdentifier();
  }
  
  @Override
  public void clear()
  {
      super.clear();
      
      // Resets to an empty string rather than null; both count as absent when saving.
      this.FUniqueIdentifier = "";
  }
  

  
  public String getUniqueIdentifier()
  {
      return this.FUniqueIdentifier;
  }
  
      
  @Override
  public boolean isSet()
  {
      // Only the base fields decide validity, so a request with no identifier still counts as set
      // and saves an empty payload.
      return super.isSet();
      
  }
  
  @Override
  public void loadFromNode(TElKMIPNode sourceNode, boolean strict)
  {
      int idx;
      int itemsCnt;
      boolean UniqueIdentifierSet;
      int[] loadResult;
      String[] loadErrorMessage;

    // A wrong tag is reported with code 5 and the method returns before clear, so state from any
    // earlier load stays in place.
    if (!SBUtils.compareContent(sourceNode.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
    {
        loadResult = new int[]{this.FLoadResult};
        loadErrorMessage = new String[1];
        ArrayHelper.initStringArray(loadErrorMessage, 0);
        loadErrorMessage[0] = this.FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
        this.FLoadResult = loadResult[0];
        this.FLoadErrorMessage = loadErrorMessage[0];
        return;
    }
    
    // Clearing first keeps an identifier from a previous load from surviving into this one.
    clear();
    
    // A negative index means no usable payload was found, and that case is reported as an invalid
    // batch item.
    idx = this.baseLoadFromNode(sourceNode, true);
    if (idx <= -1)
    {
          loadResult = new int[]{this.FLoadResult};
          loadErrorMessage = new String[1];
          ArrayHelper.initStringArray(loadErrorMessage, 0);
          loadErrorMessage[0] = this.FLoadErrorMessage;
          SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
          this.FLoadResult = loadResult[0];
          this.FLoadErrorMessage = loadErrorMessage[0];
    }
    else
    {
    // From here on sourceNode is the payload, so idx counts the payload's children, not the batch
    // item's.
    sourceNode = sourceNode.getChildNode(idx);
    
    UniqueIdentifierSet = false;
    itemsCnt = sourceNode.getChildNodesCount();
    // An empty payload skips the loop and leaves the identifier as the empty string set by clear.
    for(idx = 0; idx <= itemsCnt - 1 ; idx++)
    {
        // Any child that is not a unique identifier is reported with code 2 and skipped by
        // continue.
        if (!SBUtils.compareContent(sourceNode.getChildNode(idx).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
        {
            loadResult = new int[]{this.FLoadResult};
            loadErrorMessage = new String[1];
            ArrayHelper.initStringArray(loadErrorMessage, 0);
            loadErrorMessage[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadErrorMessage);
            this.FLoadResult = loadResult[0];
            this.FLoadErrorMessage = loadErrorMessage[0];
            continue; 
        }
        
        // A repeated identifier is reported with code 3 but still falls through to the assignment,
        // so the last one wins: children "a" then "b" leave "b".
        if (!UniqueIdentifierSet)
            UniqueIdentifierSet = true;
        else
        {
            loadResult = new int[]{this.FLoadResult};
            loadErrorMessage = new String[1];
            ArrayHelper.initStringArray(loadErrorMessage, 0);
            loadErrorMessage[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
            this.FLoadResult = loadResult[0];
            this.FLoadErrorMessage = loadErrorMessage[0];
        }
        
        this.FUniqueIdentifier = sourceNode.getChildNode(idx).getValueAsString();
        
    }
    }
    
    // This check also runs after the invalid-payload branch, so that path can report code 5 a
    // second time.
    if (!this.isSet())
    {
      loadResult = new int[]{this.FLoadResult};
      loadErrorMessage = new String[1];
      ArrayHelper.initStringArray(loadErrorMessage, 0);
      loadErrorMessage[0] = this.FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
      this.FLoadResult = loadResult[0];
      this.FLoadErrorMessage = loadErrorMessage[0];
    }
  }
  
  @Override
  public void saveToNode(TElKMIPNode targetNode)
  {
      int idx;

    // Throws before anything is written, so targetNode is left unchanged.
    if (!this.isSet())
        throw new EElKMIPError("Invalid Batch Item");
    
    // The base fields go into targetNode first, and the payload is then appended as a child after
    // them.
    super.saveToNode(targetNode);
    
    idx = targetNode.addChildNode(new TElKMIPNode(
      TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    
    // Both null and "" skip the identifier child, which leaves an empty request payload.
    if ((this.FUniqueIdentifier == null ? 0 : this.FUniqueIdentifier.length()) != 0)
      targetNode.getChildNode(idx).addChildNode(new TElKMIPNode(
        TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 
        7, 
        this.FUniqueIdentifier));
    
  }
  
  /**
   * No validation; null or empty makes saveToNode omit the identifier.
   */
  public void setUniqueIdentifier(String value)
  {
      this.FUniqueIdentifier = value;
  }
  

	static {
		fpc_init_typed_consts_helper();
	}
}
