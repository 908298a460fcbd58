/*
 * Models a sign request batch item that carries a unique identifier, optional cryptographic
 * parameters it owns, data, a correlation value, and init and final indicators, on top of the base
 * batch item fields. loadFromNode checks the batch item tag and lets baseLoadFromNode read the
 * shared fields and locate the payload child. It then walks the payload children one by one. Every
 * problem goes to SBKMIPCommon.parsingError with the caller's strict flag, and the load result and
 * message fields are passed in one-element arrays and written back after each call. saveToNode
 * writes the base fields, then a payload node holding only the fields that are non-empty or true.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignRequest extends TElKMIPRequestBatchItem {
	static {
		obnorix.KMIPCommon.TElKMIPSignRequest.fpc_init_typed_consts_helper();	
	}
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;
	protected byte[] FData;
	protected byte[] FCorrelationValue;
	protected String FUniqueIdentifier;
	
	public static void fpc_init_typed_consts_helper()	{
	}
	
	/**
	 * The parameters are optional and may be null, so they are released only when present, before
	 * the base class is torn down.
	 */
	public void Destroy()	{
		if (FCryptographicParameters != null)	{
			Object[] param = new Object[]{FCryptographicParameters};
			SBUtils.freeAndNil(param);
			FCryptographicParameters = (TElKMIPCryptographicParameters)param[0];
		}
		super.Destroy();
	}
	
	public void assign(TElKMIPRequestBatchItem source)	{
		if (!(source instanceof TElKMIPSignRequest))
			throw new EElKMIPError("Invalid type cast");
		// The type check comes before super.assign, so a wrong source is rejected before any field
		// changes.
		super.assign(source);
		TElKMIPSignRequest src = (TElKMIPSignRequest)source;
		FUniqueIdentifier = src.getUniqueIdentifier();
		// Parameters go through setCryptographicParameters, which builds a new instance for this
		// object instead of sharing the source's.
		setData(src.getData());
		setCorrelationValue(src.getCorrelationValue());
		FInitIndicator = src.getInitIndicator();
		FFinalIndicator = src.getFinalIndicator();
		setCryptographicParameters(src.getCryptographicParameters());
	}
	
	/**
	 * Leaves every field at its Java default, so the arrays and the identifier start as null. The
	 * length checks in saveToNode treat null like empty.
	 */
	public TElKMIPSignRequest()	{
	}
	
	public TElKMIPSignRequest(int operation, byte[] correlationValue)	{
		super(operation, correlationValue);
	}
	
	public TElKMIPSignRequest(String uniqueIdentifier, byte[] correlationValue)	{
		// Fixes the operation code at 33 and empties this class's own correlation value field,
		// while the given correlation value goes to the base constructor.
		super(33, correlationValue);
		FCryptographicParameters = null;
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FUniqueIdentifier = uniqueIdentifier;
	}
	
	/**
	 * Resets the payload to an empty request and releases any parameters, so a later isSet result
	 * depends on the base fields alone.
	 */
	public void clear()	{
		super.clear();
		FUniqueIdentifier = "";
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		if (FCryptographicParameters != null)	{
			Object[] param = new Object[]{FCryptographicParameters};
			SBUtils.freeAndNil(param);
			FCryptographicParameters = (TElKMIPCryptographicParameters)param[0];
		}
	}
	
	public byte[] getCorrelationValue()	{
		return FCorrelationValue;
	}
	
	public TElKMIPCryptographicParameters getCryptographicParameters()	{
		return FCryptographicParameters;
	}
	
	public byte[] getData()	{
		return FData;
	}
	
	public boolean getFinalIndicator()	{
		return FFinalIndicator;
	}
	
	public boolean getInitIndicator()	{
		return FInitIndicator;
	}
	
	public String getUniqueIdentifier()	{
		return FUniqueIdentifier;
	}
	
	public boolean isSet()	{
		// Only the base fields decide validity. None of the payload fields is required, so a
		// request with no data still passes.
		return super.isSet();
	}
	
	public void loadFromNode(TElKMIPNode node, boolean strict)	{
		int i = 0;
		// A wrong tag is reported without clearing, so the previous contents remain if
		// parsingError returns.
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))	{
			int[] result = new int[]{FLoadResult};
			String[] message = new String[1];
			ArrayHelper.initElement(message, 0);
			message[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, result, message);
			FLoadResult = result[0];
			FLoadErrorMessage = message[0];
		}
		else	{
			// Clearing first means fields absent from the node end up empty or false instead of
			// keeping old values.
			clear();
			// baseLoadFromNode yields the index of the payload child, or a negative value when the
			// batch item cannot be read.
			i = baseLoadFromNode(node, true);
			if (i <= -1)	{
				int[] result = new int[]{FLoadResult};
				String[] message = new String[1];
				ArrayHelper.initElement(message, 0);
				message[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, result, message);
				FLoadResult = result[0];
				FLoadErrorMessage = message[0];
			}
			else	{
				TElKMIPNode gi = node.getChildNode(i);
				// i now holds the last payload child index, so an empty payload skips the loop.
				// Each flag marks a tag already seen, and a second occurrence reports code 3. If
				// parsingError returns, the later value still overwrites the earlier one.
				i = gi.getChildNodesCount() - 1;
				if (i >= 0)	{
					int k = -1;
					boolean uiFlag = false;
					boolean cpFlag = false;
					boolean dFlag = false;
					boolean corrFlag = false;
					boolean iiFlag = false;
					boolean fiFlag = false;
					do	{
						k++;
						if (SBUtils.compareContent(gi.getChildNode(k).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))	{
							if (!uiFlag)
								uiFlag = true;
							else	{
								int[] result = new int[]{FLoadResult};
								String[] message = new String[1];
								ArrayHelper.initElement(message, 0);
								message[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, result, message);
								FLoadResult = result[0];
								FLoadErrorMessage = message[0];
							}
							FUniqueIdentifier = gi.getChildNode(k).getValueAsString();
						}
						else if (SBUtils.compareContent(gi.getChildNode(k).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)))	{
							if (!cpFlag)
								cpFlag = true;
							else	{
								int[] result = new int[]{FLoadResult};
								String[] message = new String[1];
								ArrayHelper.initElement(message, 0);
								message[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, result, message);
								FLoadResult = result[0];
								FLoadErrorMessage = message[0];
							}
							try	{
								// A fresh parameters object is built for each occurrence and read
								// non-strictly. Any failure while reading it discards the object
								// and reports code 5 instead of letting the exception escape.
								FCryptographicParameters = new TElKMIPCryptographicParameters();
								FCryptographicParameters.loadFromNode(gi.getChildNode(k), false);
							}
							catch (java.lang.Throwable e1)	{
								Object[] param = new Object[]{FCryptographicParameters};
								SBUtils.freeAndNil(param);
								FCryptographicParameters = (TElKMIPCryptographicParameters)param[0];
								int[] result = new int[]{FLoadResult};
								String[] message = new String[1];
								ArrayHelper.initElement(message, 0);
								message[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", strict, result, message);
								FLoadResult = result[0];
								FLoadErrorMessage = message[0];
							}
						}
						else if (SBUtils.compareContent(gi.getChildNode(k).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)))	{
							if (!dFlag)
								dFlag = true;
							else	{
								int[] result = new int[]{FLoadResult};
								String[] message = new String[1];
								ArrayHelper.initElement(message, 0);
								message[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, result, message);
								FLoadResult = result[0];
								FLoadErrorMessage = message[0];
							}
							FData = gi.getChildNode(k).getValueAsByteArray();
						}
						else if (SBUtils.compareContent(gi.getChildNode(k).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)))	{
							if (!corrFlag)
								corrFlag = true;
							else	{
								int[] result = new int[]{FLoadResult};
								String[] message = new String[1];
								ArrayHelper.initElement(message, 0);
								message[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, result, message);
								FLoadResult = result[0];
								FLoadErrorMessage = message[0];
							}
							FCorrelationValue = gi.getChildNode(k).getValueAsByteArray();
						}
						else if (SBUtils.compareContent(gi.getChildNode(k).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)))	{
							if (!iiFlag)
								iiFlag = true;
							else	{
								int[] result = new int[]{FLoadResult};
								String[] message = new String[1];
								ArrayHelper.initElement(message, 0);
								message[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, result, message);
								FLoadResult = result[0];
								FLoadErrorMessage = message[0];
							}
							FInitIndicator = gi.getChildNode(k).getValueAsBoolean();
						}
						else if (SBUtils.compareContent(gi.getChildNode(k).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)))	{
							if (!fiFlag)
								fiFlag = true;
							else	{
								int[] result = new int[]{FLoadResult};
								String[] message = new String[1];
								ArrayHelper.initElement(message, 0);
								message[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, result, message);
								FLoadResult = result[0];
								FLoadErrorMessage = message[0];
							}
							FFinalIndicator = gi.getChildNode(k).getValueAsBoolean();
						}
						else	{
							// Any tag outside the six known ones reports code 2 and is otherwise
							// skipped.
							int[] result = new int[]{FLoadResult};
							String[] message = new String[1];
							ArrayHelper.initElement(message, 0);
							message[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, result, message);
							FLoadResult = result[0];
							FLoadErrorMessage = message[0];
						}
					} while (i > k);
				}
			}
			// This check also runs after a failed baseLoadFromNode, so a bad batch item can be
			// reported twice when parsingError returns.
			if (!isSet())	{
				int[] result = new int[]{FLoadResult};
				String[] message = new String[1];
				ArrayHelper.initElement(message, 0);
				message[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, result, message);
				FLoadResult = result[0];
				FLoadErrorMessage = message[0];
			}
			else
				return;
		}
	}
	
	public void saveToNode(TElKMIPNode node)	{
		// Saving throws directly instead of going through parsingError, because there is no strict
		// flag here.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);
		// The payload node is added with only its tag, and each field below becomes its child at
		// index i.
		int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		if ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		if (FCryptographicParameters != null)
			FCryptographicParameters.saveToNode(KMIPNodeHelper.childContext(node, i, null, node.getChildNode(i)), false);
		if ((FData != null ? FData.length : 0) > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
		if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		// Indicators are written only when true. Since loading starts from false, an absent
		// indicator reads back as false and the round trip matches.
		if (FInitIndicator)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
		if (FFinalIndicator)
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
	}
	
	public final void setCorrelationValue(byte[] value)	{
		// The stored array is the one cloneArray returns, not the caller's reference.
		FCorrelationValue = SBUtils.cloneArray(value);
	}
	
	public final void setCryptographicParameters(TElKMIPCryptographicParameters value)	{
		// Any current parameters are released first, so passing null leaves none. Otherwise a new
		// instance is filled from value with assign and is owned by this request.
		if (FCryptographicParameters != null)	{
			Object[] param = new Object[]{FCryptographicParameters};
			SBUtils.freeAndNil(param);
			FCryptographicParameters = (TElKMIPCryptographicParameters)param[0];
		}
		if (value != null)	{
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(value);
		}
	}
	
	public final void setData(byte[] value)	{
		FData = SBUtils.cloneArray(value);
	}
	
	public void setFinalIndicator(boolean value)	{
		FFinalIndicator = value;
	}
	
	public void setInitIndicator(boolean value)	{
		FInitIndicator = value;
	}
	
	public void setUniqueIdentifier(String value)	{
		FUniqueIdentifier = value;
	}
	
}
