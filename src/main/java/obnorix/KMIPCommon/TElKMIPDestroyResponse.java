/*
 * Represents the response batch item for a destroy operation and converts it to and from a KMIP
 * node tree, carrying the unique identifier of the affected object next to the result fields held
 * by the base class. loadFromNode checks the batch item tag, reads the shared header through
 * baseLoadFromNode, then reads the payload, reporting duplicate and unknown fields through
 * SBKMIPCommon.parsingError. isSet ties the identifier to the result status, and saveToNode writes
 * a payload only for statuses other than 1.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * This class implements functionality for the Destroy operation response section.
 */
public class TElKMIPDestroyResponse extends TElKMIPResponseBatchItem
{
  /**
   * Identifier returned with the response; isSet requires it to be non-empty unless the result
   * status is 1.
   */
  protected String FUniqueIdentifier;
  public String getUniqueIdentifier() { return FUniqueIdentifier; }
  public void setUniqueIdentifier(String Value) { FUniqueIdentifier = Value; }
  /**
   * Creates an instance of TElKMIPDestroyResponse.
   */
  public TElKMIPDestroyResponse()
  {
  }
  /**
   * Creates an instance of TElKMIPDestroyResponse with the given batch id, error reason and unique batch item id.
   */
  public TElKMIPDestroyResponse(int BatchId, int ErrorReason, byte[] UniqueBatchItemId)
  {
    super(BatchId, ErrorReason, UniqueBatchItemId);
  }
  /**
   * Creates an instance of TElKMIPDestroyResponse with the given unique identifier and unique batch item id.
   */
  public TElKMIPDestroyResponse(int ErrorReason, String UniqueIdentifier, byte[] UniqueBatchItemId)
  {
    // Uses the fixed value 20 as the base class's first argument in place of a caller-supplied
    // batch id.
    super(20, ErrorReason, UniqueBatchItemId);
    FUniqueIdentifier = UniqueIdentifier;
  }

  @Override
  public void assign(TElKMIPResponseBatchItem Source)
  {
    if (!(Source instanceof TElKMIPDestroyResponse ))
      throw new EElKMIPError("Invalid type cast");
    super.assign(Source);
    FUniqueIdentifier = ((TElKMIPDestroyResponse)Source).getUniqueIdentifier();
  }

  @Override
  public void clear()
  {
    super.clear();
    FUniqueIdentifier = "";
  }


  @Override
  public boolean isSet()
  {
    boolean Result;
    // Example: with the base state set and status 0, an empty identifier makes this false; with
    // status 1 the identifier is not needed and the result is true.
    Result = super.isSet() && (FResultStatus == 1 || ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0));
    return Result;
  }

  @Override
  public void loadFromNode(TElKMIPNode Node, boolean DisableChecking)
  {
    int i = 0;
    boolean UniqueIdentifierPresented = false;
    if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
    {
      int[] LoadResult = {FLoadResult};
      String[] LoadErrorMessage = new String[1];
      ArrayHelper.initStrings(LoadErrorMessage, 0);
      LoadErrorMessage[0] = FLoadErrorMessage;
      // Unlike the request class, a wrong tag does not return early, but the else branch is
      // skipped, so no clearing, parsing or isSet check happens and the previous fields stay.
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", DisableChecking, LoadResult, LoadErrorMessage);
      FLoadResult = LoadResult[0];
      FLoadErrorMessage = LoadErrorMessage[0];
    }
    else
    {
      clear();
      // A result of -1 or less means no payload child was found; nothing is reported here, but the
      // isSet check below still catches the missing identifier when the status is not 1.
      i = baseLoadFromNode(Node, true);
      if ( i > -1)
      {
        TElKMIPNode N = Node.getChildNode(i);
        for ( i = 0 ; i <= N.getChildNodesCount() - 1; i ++)
          if (SBUtils.compareContent(
                  N.getChildNode(i).getTagName(),
                  TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
          {
            // Duplicates are reported, yet the following assignment still runs, so the last
            // identifier in the payload wins.
            if ( !UniqueIdentifierPresented)
              UniqueIdentifierPresented = true;
            else
            {
              int[] LoadResult = {FLoadResult};
              String[] LoadErrorMessage = new String[1];
              ArrayHelper.initStrings(LoadErrorMessage, 0);
              LoadErrorMessage[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", DisableChecking, LoadResult, LoadErrorMessage);
              FLoadResult = LoadResult[0];
              FLoadErrorMessage = LoadErrorMessage[0];
            }
            FUniqueIdentifier = N.getChildNode(i).getValueAsString();
          }
          else
          {
            int[] LoadResult = {FLoadResult};
            String[] LoadErrorMessage = new String[1];
            ArrayHelper.initStrings(LoadErrorMessage, 0);
            LoadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", DisableChecking, LoadResult, LoadErrorMessage);
            FLoadResult = LoadResult[0];
            FLoadErrorMessage = LoadErrorMessage[0];
          }
      }
      if ( !isSet())
      {
        int[] LoadResult = {FLoadResult};
        String[] LoadErrorMessage = new String[1];
        ArrayHelper.initStrings(LoadErrorMessage, 0);
        LoadErrorMessage[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", DisableChecking, LoadResult, LoadErrorMessage);
        FLoadResult = LoadResult[0];
        FLoadErrorMessage = LoadErrorMessage[0];
      }
    }
  }

  @Override
  public void saveToNode(TElKMIPNode Node)
  {
    int i;

    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(Node);
    // Status 1 writes no payload at all; any other status writes one with the identifier, which
    // isSet has already required to be non-empty.
    if ( FResultStatus != 1)
    {
    i = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
      Node.getChildNode(i).addChildNode(new TElKMIPNode(
              TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
              7 /* ttTextString */ , FUniqueIdentifier));
    }
  }



  /**
   * Empty hook that the static initializer calls once when the class is loaded.
   */
  public static void fpc_init_typed_consts_helper(){
  }
  static {
    fpc_init_typed_consts_helper();
  }


}
