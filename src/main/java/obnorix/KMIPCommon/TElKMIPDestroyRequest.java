/*
 * Represents the request batch item that asks for one object, named by its unique identifier, to
 * be destroyed, and converts it to and from a KMIP node tree. loadFromNode checks the batch item
 * tag, lets the base class read the shared header, then reads the payload's children, reporting
 * duplicate or unknown fields through SBKMIPCommon.parsingError. saveToNode writes the header
 * through the base class and appends a payload holding the identifier. assign copies the base
 * state and the identifier from another instance of this same type, and clear resets both.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * This class implements functionality for the Destroy operation request section.
 */
public class TElKMIPDestroyRequest extends TElKMIPRequestBatchItem
{
  /**
   * Identifier of the object to destroy; clear sets it to an empty string rather than null, and
   * saveToNode leaves it out when it is null or empty.
   */
  protected String FUniqueIdentifier;
  /**
   * This unique identifier of the KMIP object on the KMIP server that should be destroyed.
   */
  public String getUniqueIdentifier() { return FUniqueIdentifier; }
  public void setUniqueIdentifier(String Value) { FUniqueIdentifier = Value; }
  /**
   * Creates an instance of TElKMIPDestroyRequest.
   */
  public TElKMIPDestroyRequest()
  {
  }
  /**
   * Creates an instance of TElKMIPDestroyRequest with the given batch id and unique batch item id.
   */
  public TElKMIPDestroyRequest(int BatchId, byte[] UniqueBatchItemId)
  {
    super(BatchId, UniqueBatchItemId);
  }
  /**
   * Creates an instance of TElKMIPDestroyRequest with the given unique identifier and unique batch item id.
   */
  public TElKMIPDestroyRequest(String UniqueIdentifier, byte[] UniqueBatchItemId)
  {
    // Passes the fixed value 20 as the base class's first argument, where the other constructor
    // takes a caller-supplied batch id.
    super(20, UniqueBatchItemId);
    FUniqueIdentifier = UniqueIdentifier;
  }

  @Override
  public void assign(TElKMIPRequestBatchItem Source)
  {
    // The type check runs before super.assign, so a wrong source type throws without changing any
    // base field.
    if (!(Source instanceof TElKMIPDestroyRequest))
      throw new EElKMIPError("Invalid type cast");
    super.assign(Source);
    FUniqueIdentifier = ((TElKMIPDestroyRequest)Source).getUniqueIdentifier();
  }

  @Override
  public void clear()
  {
    super.clear();
    FUniqueIdentifier = "";
  }


  /**
   * Checks whether the destroy request is valid.
   */
  @Override
  public boolean isSet()
  {
    boolean Result;
    // Only the base class state is checked, so a request whose identifier is empty or null still
    // counts as set here and passes the final check in loadFromNode.
    Result = super.isSet();
    return Result;
  }

  @Override
  public void loadFromNode(TElKMIPNode Node, boolean DisableChecking)
  {
    int i = 0;
    boolean unique_identifier_presented = false;
    if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
    {
      // parsingError receives the current result and message in one-element arrays so it can
      // replace them, and copying them back stores its outcome; on a wrong tag this method returns
      // before clear, so all fields keep their previous values.
      int[] LoadResult = {FLoadResult};
      String[] LoadErrorMessage = new String[1];
      ArrayHelper.initStrings(LoadErrorMessage, 0);
      LoadErrorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", DisableChecking, LoadResult, LoadErrorMessage);
      FLoadResult = LoadResult[0];
      FLoadErrorMessage = LoadErrorMessage[0];
      return;
    }
    // Clearing first keeps an identifier from an earlier load from surviving when the new payload
    // has none.
    clear();
    // The returned value is used as the index of the payload child; -1 or less means no payload
    // was found and leads to the Invalid Batch Item report below.
    i = baseLoadFromNode(Node, true);
    if (i > -1)
    {
      TElKMIPNode N = Node.getChildNode(i);
      for (i = 0; i <= N.getChildNodesCount() - 1; i++)
      {
        if (SBUtils.compareContent(
          N.getChildNode(i).getTagName(),
          TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
        {
          // A second identifier is reported as a duplicate, but the assignment after this branch
          // still runs, so the last identifier in the payload wins.
          if (!unique_identifier_presented)
            unique_identifier_presented = true;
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
        } else
        {
          int[] LoadResult = {FLoadResult};
          String[] LoadErrorMessage = new String[1];
          ArrayHelper.initStrings(LoadErrorMessage, 0);
          LoadErrorMessage[0] = FLoadErrorMessage;
          // Unknown children are reported and the loop goes on with the next child.
          SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", DisableChecking, LoadResult, LoadErrorMessage);
          FLoadResult = LoadResult[0];
          FLoadErrorMessage = LoadErrorMessage[0];
        }
      }
    } else
    {
      int[] LoadResult = {FLoadResult};
      String[] LoadErrorMessage = new String[1];
      ArrayHelper.initStrings(LoadErrorMessage, 0);
      LoadErrorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", DisableChecking, LoadResult, LoadErrorMessage);
      FLoadResult = LoadResult[0];
      FLoadErrorMessage = LoadErrorMessage[0];
    }
    if (!isSet())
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

  @Override
  public void saveToNode(TElKMIPNode Node)
  {
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(Node);
    // The payload node is always added, even when the identifier is empty and the payload ends up
    // with no children.
    int i = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
      Node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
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
