/*
 * Models a KMIP response message and converts it to and from a TElKMIPNode tree. It holds a
 * protocol version, a time stamp, a nonce and attestation types in a header, plus a list of
 * response batch items. loadFromNode walks the node's children and checks header fields for
 * duplicates and unknown tags. It scans each batch-item node for its operation and result status,
 * creates the item through addBatchItem, and lets that item load itself. Every parse problem goes
 * through SBKMIPCommon.parsingError, which updates FLoadResult and FLoadErrorMessage. saveToNode
 * writes the header first, then the set batch items, and appends the batch count to the header
 * last.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPResponseMessage extends TElKMIPMessage
{

	static {
		TElKMIPResponseMessage.fpc_init_typed_consts_helper();		
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	
	/**
	 * Owned by this message: every constructor creates it (the three-argument one through this()),
	 * Destroy releases it, clear resets it, and saveToNode writes it only when it reports itself
	 * set.
	 */
	protected TElKMIPNonce FNonce;
	
	public TElKMIPResponseMessage ()
	{
		super();
		
		FNonce = new TElKMIPNonce(null, null);
		// The time stamp is assigned directly rather than through setTimeStamp, so FIsSetTimeStamp
		// is not raised here and isSet still depends on a later setTimeStamp or assign.
		FTimeStamp = SBDateUtils.dateTimeNow();
	}
	
	/**
	 * Unlike the other constructors, this one does not set FTimeStamp.
	 */
	public TElKMIPResponseMessage (int major, int minor)
	{
		super(major, minor);
		// This constructor does not call this(), so it must create the nonce itself or every later
		// use of FNonce would fail.
		FNonce = new TElKMIPNonce(null, null);
	}	
		
	public TElKMIPResponseMessage (int major, int minor, java.util.Date tmstmp)
	{
		// Runs the default constructor first for the nonce and the current time, then overwrites
		// the version and replaces the time; FIsSetTimeStamp is again left untouched.
		this();
		
		FProtocolVersion.setMajor(major);
		FProtocolVersion.setMinor(minor);
		
		FTimeStamp = tmstmp;
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil works on an array slot so it can replace the reference; the slot is copied
		// back into FNonce before the base class cleans up its own members.
		Object[] localArray1 = new Object[]{FNonce};
		SBUtils.freeAndNil(localArray1);
		FNonce = (TElKMIPNonce)localArray1[0];
		super.Destroy();
	}
	
	/**
	 * Builds a response batch item for the given operation and result status with a temporary
	 * factory, appends it to FBatchItems and returns the index that add_2 gives back; the factory
	 * is freed in finally even if creation throws.
	 */
	public final int addBatchItem(int operation, int result_status)
	{
		int Result;
		TElKMIPBatchItemFactory batch_item_factory = new TElKMIPBatchItemFactory();
		try
		{
			Result = FBatchItems.add_2( batch_item_factory.createResponseInstance(operation, result_status, true));
		}
		finally
		{
			Object[] localArray2 = new Object[]{batch_item_factory};
			SBUtils.freeAndNil(localArray2);
			batch_item_factory = (TElKMIPBatchItemFactory)localArray2[0];
		}
		return Result;
	}
	
	public final void assign(TElKMIPResponseMessage message)
	{
		// Clearing first stops attestation types and batch items from piling up on top of whatever
		// this message already held.
		clear();
		FProtocolVersion.assign(message.getProtocolVersion());
		FTimeStamp = message.getTimeStamp();
		FIsSetTimeStamp = message.getIsSetTimeStamp();
		
		int i;
		for (i = 0; i <= message.getAttestationTypeCount() - 1 ; i++)
			addAttestationType(message.getAttestationTypes(i));
		
		int idx;
		TElKMIPBatchItemFactory batch_item_factory = new TElKMIPBatchItemFactory();
		try
		{
			// addBatchItem returns the new item's index, which getBatchItems turns back into the
			// item that then copies the rest of the source item's content.
			for (idx = 0; idx <= message.getBatchCount() - 1 ; idx++)
				getBatchItems( addBatchItem(message.getBatchItemAt(idx).getOperation(), message.getBatchItemAt(idx).getResultStatus()) ).assign(message.getBatchItemAt(idx));
		}
		finally
		{
			Object[] localArray4 = new Object[]{batch_item_factory};
			SBUtils.freeAndNil(localArray4);
			batch_item_factory = (TElKMIPBatchItemFactory)localArray4[0];
		}
		FNonce.assign(message.getNonce());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FNonce.clear();
	}
	
	public final TElKMIPResponseBatchItem getBatchItem(int index)
	{
		return getBatchItems(index);
	}
	
	/**
	 * Returns null when index is at or past the end, e.g. count 2 and index 2; a negative index is
	 * passed on to getItem unchecked.
	 */
	public final TElKMIPResponseBatchItem getBatchItems(int index)
	{
		if (FBatchItems.getCount() <= index) 
			return null;
		else
			return (TElKMIPResponseBatchItem)FBatchItems.getItem(index);
	}
	
	public final TElKMIPResponseBatchItem getBatchItemAt(int index)
	{
		return getBatchItems(index);
	}
	
	public TElKMIPNonce getNonce()
	{
		return FNonce;
	}
	
	public java.util.Date getTimeStamp()
	{
		return FTimeStamp;
	}
	
	@Override
	public boolean isSet()
	{
		return (super.isSet()&&FIsSetTimeStamp);
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node, boolean dont_validate )
	{
		// A node with the wrong tag reports code 5 and nothing else is read from it.
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_MESSAGE))
		{
			// parsingError receives FLoadResult and FLoadErrorMessage in one-element arrays so it
			// can change them; both values are copied back afterwards, and the same pattern
			// repeats for each error below.
			int[] localArray5 = new int[]{FLoadResult};
			String[] localArray6 = new String[1];
			ArrayHelper.initStringArray(localArray6, 0);
			localArray6[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", dont_validate, localArray5, localArray6);
			FLoadResult = (int)localArray5[0];
			FLoadErrorMessage = localArray6[0];
		}
		else
		{
			int idxMain;
			int idxHeader;
			int idxBatch;
			boolean header_exists;
			boolean protocol_version_exist;
			boolean time_stamp_exist;
			boolean nonce_exists ;
			boolean attestation_type_exists;
			boolean batch_count_exists;
			boolean operation_exist ;
			boolean result_status_exist;
			int operation;
			int result_status;
			int count ;
			int batch_item_count;
			
			// The loops are do-while, so this guard keeps an empty node from reading child 0; with
			// 3 children lastMainCount is 2 and idxMain runs 0, 1, 2.
			int lastMainCount = node.getChildNodesCount()-1;
			count = 0;
			batch_item_count = 0;
			idxMain = -1;
			TElKMIPNode currentNode;
			if(lastMainCount>=0)
			{
				count = 0;
				// The flags are reset once per message, not per header node, so a field repeated
				// in a second header is also reported as a duplicate.
				protocol_version_exist = false;
				time_stamp_exist = false;
				nonce_exists = false ;
				attestation_type_exists = false;
				batch_count_exists = false;
				header_exists = false;
				do
				{
					idxMain++;
					currentNode = node.getChildNodes(idxMain);
					if (SBBufferUtils.compareContent(currentNode.getTagName(),
					SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_HEADER))
					{
						// A second header reports code 3 but is still processed, and its fields
						// land on the same flags and members.
						if (!header_exists)
						{
							header_exists = true;
						}
						else
							{
								int[] localArray13 = new int[]{FLoadResult};
								String[] localArray14 = new String[1];
								ArrayHelper.initStringArray(localArray14, 0);
								localArray14[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", dont_validate, localArray13, localArray14);
								FLoadResult = (int)localArray13[0];
								FLoadErrorMessage = localArray14[0];
							}
						// The header is kept in its own variable because currentNode is reused for
						// the header's children; its object id labels the dumper output.
						TElKMIPNode header = currentNode;
						int lastHeaderCount = header.getChildNodesCount()-1;
						if(lastHeaderCount>=0)
						{
							idxHeader = -1;
							do
							{
								idxHeader++;
								currentNode = header.getChildNodes(idxHeader);
								if (SBBufferUtils.compareContent(currentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION))
								{
									// A repeated protocol version reports code 3, and the later
									// value still loads over the earlier one.
									if (!protocol_version_exist)
									{
										protocol_version_exist = true;
									}
									else
										{
											int[] localArray21 = new int[]{FLoadResult};
											String[] localArray22 = new String[1];
											ArrayHelper.initStringArray(localArray22, 0);
											localArray22[0] = FLoadErrorMessage;
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", dont_validate, localArray21, localArray22);
											FLoadResult = (int)localArray21[0];
											FLoadErrorMessage = localArray22[0];
										}
									try
									{
										FProtocolVersion.loadFromNode(currentNode);
									}
									catch (Exception E)
									{
										// Diagnostic output is written only when a dumper exists
										// and its level ordinal is not zero; the error code 5 is
										// reported either way.
										if((SBDumper.Dumper!=null)&&(SBDumper.Dumper.getLevel().fpcOrdinal()!=0))
										{
											String[] localArray25 = new String[1];
											ArrayHelper.initStringArray(localArray25, 0);
											localArray25[0] = "";
											ArrayHelper.concat("Error on load ProtocolVersion: ", E.getMessage(), localArray25);
											SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", localArray25[0]);
											SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", "Node with an error:");
											SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", currentNode);
										}
										int[] localArray23 = new int[]{FLoadResult};
										String[] localArray24 = new String[1];
										ArrayHelper.initStringArray(localArray24, 0);
										localArray24[0] = FLoadErrorMessage;
										SBKMIPCommon.parsingError(5, "Invalid Protocol Version", dont_validate, localArray23, localArray24);
										FLoadResult = (int)localArray23[0];
										FLoadErrorMessage = localArray24[0];
									}
								}
								else
									if (SBBufferUtils.compareContent(currentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TIME_STAMP))
									{
										if (!time_stamp_exist)
										{
											time_stamp_exist = true;
										}
										else
											{
												int[] localArray29 = new int[]{FLoadResult};
												String[] localArray30 = new String[1];
												ArrayHelper.initStringArray(localArray30, 0);
												localArray30[0] = FLoadErrorMessage;
												SBKMIPCommon.parsingError(3, "Message contains duplicate fields", dont_validate, localArray29, localArray30);
												FLoadResult = (int)localArray29[0];
												FLoadErrorMessage = localArray30[0];
											}
										// setTimeStamp raises FIsSetTimeStamp, which the final
										// isSet check needs.
										setTimeStamp(currentNode.getValueAsDateTime());
									}
									else
										if (SBBufferUtils.compareContent(currentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_NONCE))
										{
											if (!nonce_exists)
											{
												nonce_exists = true;
											}
											else
												{
													int[] localArray35 = new int[]{FLoadResult};
													String[] localArray36 = new String[1];
													ArrayHelper.initStringArray(localArray36, 0);
													localArray36[0] = FLoadErrorMessage;
													SBKMIPCommon.parsingError(3, "Message contains duplicate fields", dont_validate, localArray35, localArray36);
													FLoadResult = (int)localArray35[0];
													FLoadErrorMessage = localArray36[0];
												}
											try
											{
												// A nonce load failure is reported as code 5 after
												// optional dumping, and parsing goes on with the
												// next header child.
												FNonce.loadFromNode(currentNode);
											}
											catch (Exception E)
											{
												if((SBDumper.Dumper!=null)&&(SBDumper.Dumper.getLevel().fpcOrdinal()!=0))
												{
													String[] localArray39 = new String[1];
													ArrayHelper.initStringArray(localArray39, 0);
													localArray39[0] = "";
													ArrayHelper.concat("Error on load Nonce: ", E.getMessage(), localArray39);
													SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", localArray39[0]);
													SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", "Node with an error:");
													SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, header.getInternalObjectID(), "KMIPCommon", "SBKMIPMessage", "TElKMIPResponseMessage", "LoadFromNode", currentNode);
												}
												int[] localArray37 = new int[]{FLoadResult};
												String[] localArray38 = new String[1];
												ArrayHelper.initStringArray(localArray38, 0);
												localArray38[0] = FLoadErrorMessage;
												SBKMIPCommon.parsingError(5, "Invalid Nonce", dont_validate, localArray37, localArray38);
												FLoadResult = (int)localArray37[0];
												FLoadErrorMessage = localArray38[0];
											}
										}
										else
											if (SBBufferUtils.compareContent(currentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE))
											{
												// A repeated Attestation Type tag reports code 3 as
												// the other header fields do, and its value is still
												// added below.
												if (!attestation_type_exists)
												{
													attestation_type_exists = true;
												}
												else
													{
														int[] localArray43 = new int[]{FLoadResult};
														String[] localArray44 = new String[1];
														ArrayHelper.initStringArray(localArray44, 0);
														localArray44[0] = FLoadErrorMessage;
														SBKMIPCommon.parsingError(3, "Message contains duplicate fields", dont_validate, localArray43, localArray44);
														FLoadResult = (int)localArray43[0];
														FLoadErrorMessage = localArray44[0];
													}
												// The value is stored before it is checked, so
												// unknown types stay in the list; the unsigned test
												// on idx - 1 against 3 accepts 1 to 3, e.g. 2 gives
												// 1 and passes, 0 gives -1 and 4 gives 3, both
												// rejected with code 4.
												int idx = currentNode.getValueAsInteger();
												addAttestationType(idx);
												// known attestation types are 1..3
												if (Integer.compareUnsigned(idx - 1, 3) >= 0)
												{
													int[] localArray49 = new int[]{FLoadResult};
													String[] localArray50 = new String[1];
													ArrayHelper.initStringArray(localArray50, 0);
													localArray50[0] = FLoadErrorMessage;
													SBKMIPCommon.parsingError(4, "Unknown Attestation Type", dont_validate, localArray49, localArray50);
													FLoadResult = (int)localArray49[0];
													FLoadErrorMessage = localArray50[0];
												}
											}
											else
												if (SBBufferUtils.compareContent(currentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_COUNT))
												{
													if (!batch_count_exists)
													{
														batch_count_exists = true;
													}
													else
														{
															int[] localArray55 = new int[]{FLoadResult};
															String[] localArray56 = new String[1];
															ArrayHelper.initStringArray(localArray56, 0);
															localArray56[0] = FLoadErrorMessage;
															SBKMIPCommon.parsingError(3, "Message contains duplicate fields", dont_validate, localArray55, localArray56);
															FLoadResult = (int)localArray55[0];
															FLoadErrorMessage = localArray56[0];
														}
													// The declared count is kept for the final
													// comparison with the batch-item nodes actually
													// seen; if no Batch Count tag appears it stays 0.
													count = currentNode.getValueAsInteger();
												}
												else
												{
													int[] localArray57 = new int[]{FLoadResult};
													String[] localArray58 = new String[1];
													ArrayHelper.initStringArray(localArray58, 0);
													localArray58[0] = FLoadErrorMessage;
													// Any other header child reports code 2, and the
													// loop moves on to the next child.
													SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", dont_validate, localArray57, localArray58);
													FLoadResult = (int)localArray57[0];
													FLoadErrorMessage = localArray58[0];
												}
							}
							while (!(lastHeaderCount ==idxHeader));
						}
					}
					else
						if (SBBufferUtils.compareContent(currentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
						{
							// Every batch-item node is counted here, even one whose item is later
							// left without loaded content.
							batch_item_count++;
							int lastBatchCount = currentNode.getChildNodesCount()-1;
							operation_exist = false;
							result_status_exist = false;
							// -1 marks a field as not found; with dont_validate set such values
							// reach addBatchItem unchanged.
							operation = -1;
							result_status = -1;
							if(lastBatchCount>=0)
							{
								idxBatch = -1;
								do
								{
									idxBatch++;
									// Each pass checks one child against both tags, and the loop
									// stops once both are found or the children run out.
									if (SBBufferUtils.compareContent(currentNode.getChildNodes(idxBatch).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION))
									{
										operation = currentNode.getChildNodes(idxBatch).getValueAsInteger();
										operation_exist = true;
									}
									if (SBBufferUtils.compareContent(currentNode.getChildNodes(idxBatch).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_STATUS))
									{
										// Unsigned comparison with 4 rejects anything outside 0 to
										// 3, e.g. -1 becomes a huge unsigned value; the exception
										// is thrown only when validating.
										result_status = currentNode.getChildNodes(idxBatch).getValueAsInteger();
										// known result statuses are 0..3
										if ((Integer.compareUnsigned(result_status, 4) >= 0) && !dont_validate)
											throw new EElKMIPError("Unknown Result Status");
										result_status_exist = true;
									}
								}
								while (!(operation_exist&&result_status_exist || (lastBatchCount ==idxBatch)));
							}
							// When validating, a missing result status always throws, while a
							// missing operation throws only if the status is not 1; so status 1
							// without an operation passes, but status 0 without one throws.
							if ((!operation_exist && (result_status != 1)||!result_status_exist) && !dont_validate)
								throw new EElKMIPError("Invalid Message");
							// The item is always added; only a status in 0 to 3 lets it load its
							// own content, so an unknown status with dont_validate set leaves an
							// item without loaded content.
							int idx = addBatchItem(operation, result_status);
							if (Integer.compareUnsigned(result_status, 4) < 0)
								getBatchItems(idx).loadFromNode(currentNode, dont_validate);
						}
						else
						{
							int[] localArray73 = new int[]{FLoadResult};
							String[] localArray74 = new String[1];
							ArrayHelper.initStringArray(localArray74, 0);
							localArray74[0] = FLoadErrorMessage;
							// Top-level children other than the header and batch items report code
							// 2.
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", dont_validate, localArray73, localArray74);
							FLoadResult = (int)localArray73[0];
							FLoadErrorMessage = localArray74[0];
						}
				}
				while (!(lastMainCount == idxMain));
			}
			
			// Reports code 5 when the header is incomplete, when the declared count differs from
			// the batch-item nodes, e.g. Batch Count 2 with one Batch Item, or when the count is
			// zero.
			if (!isSet() || count != batch_item_count || count == 0)
			{
				int[] localArray75 = new int[]{FLoadResult};
				String[] localArray76 = new String[1];
				ArrayHelper.initStringArray(localArray76, 0);
				localArray76[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Message", dont_validate, localArray75, localArray76);
				FLoadResult = (int)localArray75[0];
				FLoadErrorMessage = localArray76[0];
			}
		}
	}
	
	/**
	 * The item is freed before its slot is removed, since it is fetched through getItem; the index
	 * is not checked here.
	 */
	public final void removeBatchItem( int index)
	{
		((TElKMIPResponseBatchItem) FBatchItems.getItem(index)).Free();
		FBatchItems.removeAt(index);
	}
	
	@Override
	public void saveToNode( TElKMIPNode node)
	{
		// Writing is refused unless isSet holds, which also guarantees that the time stamp written
		// below was explicitly set.
		if (!isSet())
			throw new EElKMIPError("Invalid Message");
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_MESSAGE));
		node.setTagType(1);
		int index_header = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_HEADER)));
		// addChildNode(null) returns the index of a new empty child, which the protocol version
		// then fills; the nonce and batch items are written the same way.
		FProtocolVersion.saveToNode(node.getChildNodes(index_header).getChildNodes(
									node.getChildNodes(index_header).addChildNode(null)));
		node.getChildNodes(index_header).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_TIME_STAMP),FTimeStamp));
		if(FNonce.isSet())
			FNonce.saveToNode( node.getChildNodes(index_header).getChildNodes(
									node.getChildNodes(index_header).addChildNode(null)));
		int idx;				
		for ( idx = 0; idx <= FAttestationTypes.getCount() - 1; idx++)
			node.getChildNodes(index_header).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE), 5, getAttestationTypes(idx), null));
		
		int count = 0 ;
		// Only batch items that report themselves set are written and counted, so unset items are
		// silently dropped.
		for (idx = 0; idx <= FBatchItems.getCount() - 1; idx++)
			if( getBatchItems(idx).isSet())	
			{
				count++;
				getBatchItems(idx).saveToNode( node.getChildNodes(node.addChildNode(null)));
			}
			
		// The batch count is appended to the header last because it is only known after the items
		// are written, so it follows the attestation types in the header.
		node.getChildNodes(index_header).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_COUNT), 2, count, null));
	}
	
	public final void setTimeStamp( java.util.Date value)
	{
		// Apart from assign copying the flag, this is the only place in the shown code that raises
		// FIsSetTimeStamp.
		FIsSetTimeStamp = true;
		FTimeStamp = value;
	}
}
