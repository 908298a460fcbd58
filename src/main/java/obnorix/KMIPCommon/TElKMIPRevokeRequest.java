/*
 * Models the request batch item for operation code 19, which carries an optional unique
 * identifier, a revocation reason and an optional compromise occurrence date inside a request
 * payload node. saveToNode refuses an incomplete item and writes the base batch fields before the
 * payload. loadFromNode checks the batch-item tag and lets the base class read the common fields
 * and locate the payload, then walks the payload children. Load problems in this class go through
 * SBKMIPCommon.parsingError, which may update FLoadResult and FLoadErrorMessage, instead of being
 * thrown here.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRevokeRequest extends TElKMIPRequestBatchItem
{

	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected Date FCompromiseOccurrenceDate;
	protected String FUniqueIdentifier;
	protected TElKMIPRevocationReason FRevocationReason;
	/**
	 * Presence of the date is tracked by this flag, not by FCompromiseOccurrenceDate being
	 * non-null; clear resets only the flag, so an old date left in the field is neither saved nor
	 * counted by isSet.
	 */
	protected boolean FIsSetCompromiseOccurrenceDate;

	static public void fpc_init_typed_consts_helper() { }

	@Override
	public void saveToNode(TElKMIPNode Node) 
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(Node);
		int i = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// A null or empty identifier is left out of the payload.
		if (((FUniqueIdentifier != null) ? FUniqueIdentifier.length() : 0) != 0)
			Node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		// The reason is saved with IsExt false, so the node it fills gets the revocation-reason
		// tag; that node is the one KMIPNodeHelper.getOrCreateChild returns when given the payload
		// at index i.
		FRevocationReason.saveToNode(KMIPNodeHelper.getOrCreateChild(Node, i, null, Node.getChildNode(i)), false);
		if (FIsSetCompromiseOccurrenceDate)
			Node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE), FCompromiseOccurrenceDate));
	}

	public TElKMIPRevokeRequest() 
	{
		super();
	}

	public TElKMIPRevokeRequest(int Reason, String ReasonMessage, String UID, byte[] DigestSHA256) 
	{
		this(DigestSHA256);
		FRevocationReason.setReasonCode(Reason);
		FRevocationReason.setMessage(ReasonMessage);
		FUniqueIdentifier = UID;
	}

	public TElKMIPRevokeRequest(int MsgType, byte[] DigestSHA256) 
	{
		super(MsgType, DigestSHA256);
	}

	/**
	 * This constructor creates FRevocationReason and sets the identifier and date flag; the
	 * four-argument constructor reaches it through this(DigestSHA256), while the no-argument and
	 * (MsgType, DigestSHA256) constructors leave these fields at their Java defaults.
	 */
	public TElKMIPRevokeRequest(byte[] DigestSHA256) 
	{
		// 19: Revoke operation
		super(19, DigestSHA256);
		FRevocationReason = new TElKMIPRevocationReason();
		FUniqueIdentifier = "";
		FIsSetCompromiseOccurrenceDate = false;
	}

	@Override
	public void Destroy() 
	{
		{Object[] _o_ = {FRevocationReason}; SBUtils.freeAndNil(_o_); FRevocationReason = (TElKMIPRevocationReason)_o_[0];}
		super.Destroy();
	}

	public Date getCompromiseOccurrenceDate() { return FCompromiseOccurrenceDate; }

	public boolean getIsSetCompromiseOccurrenceDate() { return FIsSetCompromiseOccurrenceDate; }

	public TElKMIPRevocationReason getRevocationReason() { return FRevocationReason; }

	public String getUniqueIdentifier() { return FUniqueIdentifier; }

	public final void setCompromiseOccurrenceDate(Date value) 
	{
		// The flag is raised even for a null value, so a null date still satisfies isSet for codes
		// 2 and 3 and is handed to the node on save.
		FIsSetCompromiseOccurrenceDate = true;
		FCompromiseOccurrenceDate = value;
	}

	public void setUniqueIdentifier(String value) { FUniqueIdentifier = value; }

	@Override
	public void assign(TElKMIPRequestBatchItem src) 
	{
		if (!(src instanceof TElKMIPRevokeRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(src);
		FUniqueIdentifier = ((TElKMIPRevokeRequest) src).getUniqueIdentifier();
		FRevocationReason.assign(((TElKMIPRevokeRequest) src).getRevocationReason());
		// The Date reference is copied, so both items share one mutable Date object, whereas the
		// reason is copied field by field into this item's own reason.
		FCompromiseOccurrenceDate = ((TElKMIPRevokeRequest) src).getCompromiseOccurrenceDate();
		FIsSetCompromiseOccurrenceDate = ((TElKMIPRevokeRequest) src).getIsSetCompromiseOccurrenceDate();
	}

	@Override
	public void clear() 
	{
		super.clear();
		FUniqueIdentifier = "";
		FIsSetCompromiseOccurrenceDate = false;
		FRevocationReason.clear();
	}

	@Override
	public boolean isSet() 
	{
		// With a set base and reason code 2 but no date, Result drops to false; with code 1 it
		// stays true whether or not a date was given.
		boolean Result = super.isSet() && FRevocationReason.isSet();
		// reason codes 2 and 3 require the compromise occurrence date
		if (Result && (FRevocationReason.getReasonCode() == 2 || FRevocationReason.getReasonCode() == 3))
			Result = FIsSetCompromiseOccurrenceDate;
		return Result;
	}

	@Override
	public void loadFromNode(TElKMIPNode Node, boolean isBatchItemRevoke) 
	{
		if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			// FLoadResult and FLoadErrorMessage go to parsingError in one-element arrays and are
			// copied back, so any change it makes reaches the fields; every error report below
			// repeats this pattern.
			int[] varFLoadResult = { FLoadResult };
			String[] varLoadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", isBatchItemRevoke, varFLoadResult, varLoadErrorMessage);
			FLoadResult = varFLoadResult[0];
			FLoadErrorMessage = varLoadErrorMessage[0];
			// After a wrong tag nothing is cleared or read, and the final isSet check is skipped.
			return;
		}
		clear();
		int i = baseLoadFromNode(Node, true);
		// A negative index means no payload was found: the error is recorded and the walk is
		// skipped, but the isSet check below still runs on the cleared state.
		if (i <= -1)
		{
			int[] varFLoadResult1 = { FLoadResult };
			String[] varLoadErrorMessage1 = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", isBatchItemRevoke, varFLoadResult1, varLoadErrorMessage1);
			FLoadResult = varFLoadResult1[0];
			FLoadErrorMessage = varLoadErrorMessage1[0];
		}
		else
		{
			TElKMIPNode ElNode = Node.getChildNode(i);
			int jj = -1;
			int j = 0;
			int k = 0;
			int l = 0;
			// jj is incremented first, so children 0 to count-1 are each visited once; each
			// continue jumps to the loop condition and so moves on to the next child.
			if (ElNode.getChildNodesCount() - 1 >= 0)
				do
				{
						jj++;
					if (SBUtils.compareContent(ElNode.getChildNode(jj).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
					{
						// j, k and l record whether the identifier, reason and date were already
						// seen; a repeat is reported, yet the later value is still read and
						// replaces the earlier one.
						if (j != 0)
						{
							int[] varFLoadResult2 = { FLoadResult };
							String[] varLoadErrorMessage2 = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", isBatchItemRevoke, varFLoadResult2, varLoadErrorMessage2);
							FLoadResult = varFLoadResult2[0];
							FLoadErrorMessage = varLoadErrorMessage2[0];
						}
						else
							j = 1;
						FUniqueIdentifier = ElNode.getChildNode(jj).getValueAsString();
						continue;
					}
					if (SBUtils.compareContent(ElNode.getChildNode(jj).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON)))
					{
						if (k != 0)
						{
							int[] varFLoadResult3 = { FLoadResult };
							String[] varLoadErrorMessage3 = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", isBatchItemRevoke, varFLoadResult3, varLoadErrorMessage3);
							FLoadResult = varFLoadResult3[0];
							FLoadErrorMessage = varLoadErrorMessage3[0];
						}
						else
							k = 1;
						try
						{
							// Any throwable from the reason's own checks, such as a wrong tag or a
							// missing or unknown code, is turned into a parsing error here.
							FRevocationReason.loadFromNode(ElNode.getChildNode(jj), false);
						}
						catch (Throwable _ex)
						{
							int[] varFLoadResult4 = { FLoadResult };
							String[] varLoadErrorMessage4 = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(5, "Invalid Revocation Reason", isBatchItemRevoke, varFLoadResult4, varLoadErrorMessage4);
							FLoadResult = varFLoadResult4[0];
							FLoadErrorMessage = varLoadErrorMessage4[0];
						}
						continue;
					}
					if (SBUtils.compareContent(ElNode.getChildNode(jj).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE)))
					{
						if (l != 0)
						{
							int[] varFLoadResult5 = { FLoadResult };
							String[] varLoadErrorMessage5 = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", isBatchItemRevoke, varFLoadResult5, varLoadErrorMessage5);
							FLoadResult = varFLoadResult5[0];
							FLoadErrorMessage = varLoadErrorMessage5[0];
						}
						else
							l = 1;
						// Going through the setter also raises the presence flag that isSet checks
						// for codes 2 and 3.
						setCompromiseOccurrenceDate(ElNode.getChildNode(jj).getValueAsDateTime());
						continue;
					}
					// A child matching none of the three tags is reported as unknown, and the walk
					// then reaches the loop condition as usual.
					int[] varFLoadResult6 = { FLoadResult };
					String[] varLoadErrorMessage6 = {FLoadErrorMessage};
					SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", isBatchItemRevoke, varFLoadResult6, varLoadErrorMessage6);
					FLoadResult = varFLoadResult6[0];
					FLoadErrorMessage = varLoadErrorMessage6[0];
				}
				while (ElNode.getChildNodesCount() - 1 > jj);
		}
		// Runs both after a failed base load and after a full walk, catching a missing reason or a
		// missing date for codes 2 and 3.
		if (!isSet())
		{
			int[] varFLoadResult7 = { FLoadResult };
			String[] varLoadErrorMessage7 = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", isBatchItemRevoke, varFLoadResult7, varLoadErrorMessage7);
			FLoadResult = varFLoadResult7[0];
			FLoadErrorMessage = varLoadErrorMessage7[0];
		}
	}
}
