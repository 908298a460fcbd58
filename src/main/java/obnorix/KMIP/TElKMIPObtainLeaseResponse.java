/*
 * Models a KMIP Obtain Lease response batch item that carries a unique identifier, a lease time
 * and a last change date, and converts it to and from a TElKMIPNode tree. Lease time and last
 * change date each have an is-set flag, because an int or a Date field cannot show on its own that
 * it was never given. The setters raise these flags, and isSet, loadFromNode and saveToNode all
 * read them. loadFromNode checks the tag, clears the item, finds the payload through
 * baseLoadFromNode, and reads each known child. It reports unknown, duplicate or missing data
 * through SBKMIPCommon.parsingError. When the result status is 1, isSet needs no payload and
 * saveToNode writes none.
 */
package obnorix.KMIP;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPObtainLeaseResponse extends TElKMIPResponseBatchItem 
{
  
	/**
	 * Meaningful only while FIsSetLastChangeDate is true; clear lowers the flag but keeps the old
	 * Date.
	 */
	protected Date FLastChangeDate;
	/**
	 * Meaningful only while FIsSetLeaseTime is true; clear lowers the flag but keeps the old
	 * value.
	 */
	protected int FLeaseTime;
	/**
	 * Has no flag of its own; isSet treats null or empty as missing.
	 */
	protected String FUniqueIdentifier;
	protected boolean FIsSetLeaseTime;
	protected boolean FIsSetLastChangeDate;

	static {
		fpc_init_typed_consts_helper();
	}

  public TElKMIPObtainLeaseResponse()
  {
      super();
  }
  
  public TElKMIPObtainLeaseResponse(int responseStatus,
      String uniqueIdentifier, int leaseTime, Date lastChangeDate, 
      byte[] batchItemID)
  {
      // Chains to the constructor that fixes operation 16 and clears the fields. The setters
      // called next then raise both flags, even when lastChangeDate is null.
      this(responseStatus, batchItemID);
      this.FUniqueIdentifier = uniqueIdentifier;
      this.setLeaseTime(leaseTime);
      this.setLastChangeDate(lastChangeDate);
  }

  /**
   * Lets the caller choose the operation code. The fields keep their Java defaults: a null
   * identifier and both flags false.
   */
  public TElKMIPObtainLeaseResponse(int operation, int resultStatus, byte[] batchItemID) {
      super(operation, resultStatus, batchItemID);
  }

  public TElKMIPObtainLeaseResponse(int responseStatus, byte[] batchItemID)
  {
      // 16: Obtain Lease operation
      super(16, responseStatus, batchItemID);
      // These defaults match what clear sets, so a new response and a cleared one compare the
      // same.
      this.FUniqueIdentifier = "";
      this.FIsSetLeaseTime = false;
      FIsSetLastChangeDate = false;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void assign(TElKMIPResponseBatchItem source)
  {
      // The type check comes before super.assign, so a wrong source throws with no fields changed.
      if (!(source instanceof TElKMIPObtainLeaseResponse))
		  throw new EElKMIPError("Invalid type cast");

      super.assign(source);
      
      this.FUniqueIdentifier = ((TElKMIPObtainLeaseResponse)source).getUniqueIdentifier();
      this.FLeaseTime = ((TElKMIPObtainLeaseResponse) source).getLeaseTime();
      // The Date object is shared with the source, not copied, so changing it through either item
      // affects both.
      this.FLastChangeDate = ((TElKMIPObtainLeaseResponse) source).getLastChangeDate();
      // Flags are copied directly instead of through the setters, so an unset field in the source
      // stays unset here.
      this.FIsSetLeaseTime = ((TElKMIPObtainLeaseResponse) source).getIsSetLeaseTime();
      FIsSetLastChangeDate = ((TElKMIPObtainLeaseResponse)source).getIsSetLastChangeDate();
  }
  

  
  @Override
  public void clear()
  {
      super.clear();
      
      // Only the identifier and the flags are reset; FLeaseTime and FLastChangeDate keep their old
      // values but are ignored while their flags are false.
      this.FUniqueIdentifier = "";
      this.FIsSetLeaseTime = false;
      FIsSetLastChangeDate = false;
  }
  


	public boolean getIsSetLastChangeDate() 
	{
		return FIsSetLastChangeDate;
	}


	public boolean getIsSetLeaseTime() 
	{
		return FIsSetLeaseTime; 
	}
	
  	public Date getLastChangeDate()
  	{
		return FLastChangeDate;
  	}
  
  	public int getLeaseTime()
  	{
		return FLeaseTime;
  	}
  
  	public String getUniqueIdentifier()
  	{
      	return this.FUniqueIdentifier;
  	}
  
  @Override
  public boolean isSet()
  {
      boolean Result;
      // Base fields must be valid first; only then is the payload rule applied.
      Result = super.isSet();

      if (Result)
      {
          // 1: operation failed, no payload required
          Result = ((FResultStatus == 1) ||
            (FIsSetLeaseTime && 
            (this.FUniqueIdentifier == null ? 0 : this.FUniqueIdentifier.length()) != 0 &&
            FIsSetLastChangeDate));
      }

      return Result;
      
  }
  
  @Override
  public void loadFromNode(TElKMIPNode sourceNode, boolean strict)
  {
      int idx;
      int itemsCnt;
      boolean UniqueIdentifierSet;
      boolean LeaseTimeSet;
      boolean LastChangeDateSet;
      int[] loadResult;
      String[] loadErrorMessage;

      // A wrong tag is reported with code 5 and the method returns before clear, so the earlier
      // state is kept.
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

      // Clearing first makes sure stale flags cannot satisfy isSet after this load.
      this.clear();
      idx = this.baseLoadFromNode(sourceNode, true);
      // A non-negative index points to the payload child that baseLoadFromNode found.
      if (idx > -1)
      {
          UniqueIdentifierSet = false;
          LeaseTimeSet = false;
          LastChangeDateSet = false;
          sourceNode = sourceNode.getChildNode(idx);
          itemsCnt = sourceNode.getChildNodesCount();

          // The nested checks try each child's tag against unique identifier, lease time and last
          // change date in that order; anything else is reported with code 2 and has no other
          // effect.
          for (idx = 0; idx < itemsCnt; idx++)
          {
              if (!SBUtils.compareContent(sourceNode.getChildNode(idx).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
              {
                  if (!SBUtils.compareContent(sourceNode.getChildNode(idx).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME)))
                  {
                      if (!SBUtils.compareContent(sourceNode.getChildNode(idx).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LAST_CHANGE_DATE)))
                      {
                          loadResult = new int[]{this.FLoadResult};
                          loadErrorMessage = new String[1];
                          ArrayHelper.initStringArray(loadErrorMessage, 0);
                          loadErrorMessage[0] = this.FLoadErrorMessage;
                          SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadErrorMessage);
                          this.FLoadResult = loadResult[0];
                          this.FLoadErrorMessage = loadErrorMessage[0];
                      }
                      else
                      {
                          // A second last change date is reported with code 3 but still overwrites
                          // the first, so the last one wins.
                          if (!LastChangeDateSet)
                              LastChangeDateSet = true;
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
                          // Going through the setter raises FIsSetLastChangeDate, which isSet
                          // requires.
                          this.setLastChangeDate(sourceNode.getChildNode(idx).getValueAsDateTime());
                      }
                  }
                  else
                  {
                      // Duplicate handling is the same as for the date: report code 3, then let
                      // the later value replace the earlier.
                      if (!LeaseTimeSet)
                          LeaseTimeSet = true;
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

                      // The setter raises FIsSetLeaseTime as well as storing the value.
                      this.setLeaseTime(sourceNode.getChildNode(idx).getValueAsInteger());
                  }
              }
              else
              {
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

                  // Assigned directly because isSet judges the identifier by its length, not by a
                  // flag.
                  this.FUniqueIdentifier = sourceNode.getChildNode(idx).getValueAsString();
              }
          }
      }
      else
      {
          // With no payload index nothing is read, and the isSet check below decides whether a
          // second error is reported.
          loadResult = new int[]{this.FLoadResult};
          loadErrorMessage = new String[1];
          ArrayHelper.initStringArray(loadErrorMessage, 0);
          loadErrorMessage[0] = this.FLoadErrorMessage;
          SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
          this.FLoadResult = loadResult[0];
          this.FLoadErrorMessage = loadErrorMessage[0];
      }

      // Runs on both branches, so a failed status (1) with no payload passes, while any other
      // status also needs all three payload fields.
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

      // Throws before writing, so targetNode is never left half-filled.
      if (!this.isSet())
        throw new EElKMIPError("Invalid Batch Item");

      super.saveToNode(targetNode);
      
      // A failed status writes only the base fields and omits the payload element altogether.
      if (FResultStatus != 1)
      {
            idx = targetNode.addChildNode(new TElKMIPNode(
                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            // All three children are written without checks, because isSet has already confirmed
            // the identifier and both flags.
            targetNode.getChildNode(idx).addChildNode(new TElKMIPNode(
                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 
                7, 
                this.FUniqueIdentifier));

            targetNode.getChildNode(idx).addChildNode(new TElKMIPNode(
                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME),
                10, 
                this.FLeaseTime, null));

            // Uses the constructor that takes a Date, passing no explicit type code.
            targetNode.getChildNode(idx).addChildNode(new TElKMIPNode(
                TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LAST_CHANGE_DATE),
                this.FLastChangeDate));
      }
            
  }
  
  /**
   * The flag is raised even for a null value, so isSet counts a null date as present.
   */
  public final void setLastChangeDate(Date value)
  {
      FIsSetLastChangeDate = true;
      this.FLastChangeDate = value;
  }
  
  public final void setLeaseTime(int value)
  {
      this.FIsSetLeaseTime = true;
      this.FLeaseTime = value;
  }
  
  /**
   * No flag here; isSet and saveToNode look at the string's length instead.
   */
  public void setUniqueIdentifier(String value)
  {
      this.FUniqueIdentifier = value;
  }
  
}
