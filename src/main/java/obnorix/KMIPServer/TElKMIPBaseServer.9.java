package obnorix.KMIPServer;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeResponse;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

/**
 * Abstract base that builds one KMIP response message. Each public method appends one batch item
 * to FResponseMessage, so several calls in a row produce a multi-item batch in call order.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {

	/**
	 * Holds the private key identifier from the last rekeyKeyPair call that had ResultStatus 0 and
	 * passed the isSet check. The other methods never change it.
	 */
	protected String FIDPlaceholder;

	/**
	 * Created once per server object and shared by every method. Items keep accumulating here
	 * across calls.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

	/**
	 * Adds a Rekey Key Pair batch item. A null template attribute or MessageExtension is skipped
	 * rather than stored. Throws BatchItemError when the filled item does not report isSet.
	 */
	public final void rekeyKeyPair(int ResultStatus, String PrivateKeyUniqueIdentifier, String PublicKeyUniqueIdentifier, TElKMIPTemplateAttribute PrivateKeyTemplateAttribute, TElKMIPTemplateAttribute PublicKeyTemplateAttribute, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		// Logging runs only when a dumper is installed and its level ordinal is nonzero. The batch
		// item below is built either way, so logging never changes the response.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Creating response message with information about replacement key pair for an existing public/private key pair");
			
			// each log line is built in a one-element string buffer by the runtime helper
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", statusLine[0]);
			
			String[] privateIdLine = new String[1];
			ArrayHelper.initStrings(privateIdLine, 0);
			privateIdLine[0] = "";
			ArrayHelper.concat(privateIdLine, "PrivateKeyUniqueIdentifier: ", PrivateKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", privateIdLine[0]);
			
			String[] publicIdLine = new String[1];
			ArrayHelper.initStrings(publicIdLine, 0);
			publicIdLine[0] = "";
			ArrayHelper.concat(publicIdLine, "PublicKeyUniqueIdentifier: ", PublicKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", publicIdLine[0]);
			
			// A null or empty template prints neither the header nor any entries.
			if ((PrivateKeyTemplateAttribute != null) && (PrivateKeyTemplateAttribute.getCount() > 0))
			{
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PrivateKey Template Attributes:");
				
				// The upper bound is inclusive, so a count of 3 dumps items 0, 1 and 2.
				int loopToken27 = PrivateKeyTemplateAttribute.getCount() - 1;
				for (int i = 0; i <= loopToken27; i++) 
				{
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", PrivateKeyTemplateAttribute.getItem(i));
				}
			}
			
			if ((PublicKeyTemplateAttribute != null) && (PublicKeyTemplateAttribute.getCount() > 0))
			{
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PublicKey Template Attributes:");
				
				int loopToken28 = PublicKeyTemplateAttribute.getCount() - 1;
				for (int i = 0; i <= loopToken28; i++) 
				{
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", PublicKeyTemplateAttribute.getItem(i));
				}
			}
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "UniqueID:");
			// A null array is passed with length 0, so the length expression never dereferences
			// it.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		// addBatchItem returns the new item's index, and every following call reaches the item
		// through that index.
		int i = FResponseMessage.addBatchItem(29, ResultStatus); // 29: Rekey Key Pair operation
		// The casts below rely on addBatchItem creating a TElKMIPRekeyKeyPairResponse for this
		// operation code. Any other item type would throw ClassCastException.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPRekeyKeyPairResponse) (FResponseMessage.getBatchItem(i))).setPrivateKeyUniqueIdentifier(PrivateKeyUniqueIdentifier);
		((TElKMIPRekeyKeyPairResponse) (FResponseMessage.getBatchItem(i))).setPublicKeyUniqueIdentifier(PublicKeyUniqueIdentifier);
		// On null, the item's own template attribute object is left as it is instead of being
		// assigned from the argument.
		if (PrivateKeyTemplateAttribute != null)
		{
			((TElKMIPRekeyKeyPairResponse) (FResponseMessage.getBatchItem(i))).getPrivateKeyTemplateAttribute().assign(PrivateKeyTemplateAttribute);
		}
		if (PublicKeyTemplateAttribute != null)
		{
			((TElKMIPRekeyKeyPairResponse) (FResponseMessage.getBatchItem(i))).getPublicKeyTemplateAttribute().assign(PublicKeyTemplateAttribute);
		}
		// A null extension is not written. The correlation value below, by contrast, is set even
		// when null.
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// This check must follow every setter, because running it earlier would judge a partly
		// filled item. The item was already added to the batch by the time this throws.
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
		// This is reached only after isSet passed, so a failed item never updates FIDPlaceholder.
		// A nonzero status keeps the previous value.
		if (ResultStatus == 0)
		{
			FIDPlaceholder = PrivateKeyUniqueIdentifier;
		}
	}

	/**
	 * Adds a Revoke batch item. It follows the same null handling and isSet rule as rekeyKeyPair,
	 * but it does not touch FIDPlaceholder.
	 */
	public final void revokeObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Creating response message with result for Revoke request");
			
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", statusLine[0]);
			
			String[] identifierLine = new String[1];
			ArrayHelper.initStrings(identifierLine, 0);
			identifierLine[0] = "";
			ArrayHelper.concat(identifierLine, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", identifierLine[0]);
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		// The cast below relies on the item created for this code being a TElKMIPRevokeResponse.
		int i = FResponseMessage.addBatchItem(19, ResultStatus); // 19: Revoke operation
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPRevokeResponse) (FResponseMessage.getBatchItem(i))).setUniqueIdentifier(UniqueIdentifier);
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
	}

	/**
	 * Adds an RNG Retrieve batch item carrying Data. It uses the same null handling and isSet rule
	 * as the other methods.
	 */
	public final void rngRetrieve(int ResultStatus, byte[] Data, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Creating response message with Random Number Generator (RNG) output");
			
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", statusLine[0]);
			
			// The random output is logged at ddlTrace, apart from the surrounding fields logged at
			// ddlDebug. Changing the level changes which dumper setting exposes it.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", Data, 0, Data != null? Data.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		// The cast below relies on the item created for this code being a
		// TElKMIPRNGRetrieveResponse.
		int i = FResponseMessage.addBatchItem(37, ResultStatus); // 37: RNG Retrieve operation
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPRNGRetrieveResponse) (FResponseMessage.getBatchItem(i))).setData(Data);
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
	}

	/**
	 * Adds an RNG Seed batch item reporting how much seed data was used. DataLength is stored as
	 * given, with no range check here.
	 */
	public final void rngSeed(int ResultStatus, int DataLength, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Creating response message with amount of seed data used");
			
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", statusLine[0]);
			
			String[] lengthLine = new String[1];
			ArrayHelper.initStrings(lengthLine, 0);
			lengthLine[0] = "";
			ArrayHelper.concat(lengthLine, "DataLength: ", SBStrUtils.intToStr(DataLength));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", lengthLine[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		// The cast below relies on the item created for this code being a TElKMIPRNGSeedResponse.
		int i = FResponseMessage.addBatchItem(38, ResultStatus); // 38: RNG Seed operation
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPRNGSeedResponse) (FResponseMessage.getBatchItem(i))).setDataLength(DataLength);
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
	}

	/**
	 * Adds a Sign batch item. CorrelationValue belongs to the sign response itself and is separate
	 * from AsynchronousCorrelationValue, which is set on the batch item.
	 */
	public final void sign(int ResultStatus, String UniqueIdentifier, byte[] SignatureData, byte[] CorrelationValue, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Creating response message with result of signing operation");
			
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", statusLine[0]);
			
			String[] identifierLine = new String[1];
			ArrayHelper.initStrings(identifierLine, 0);
			identifierLine[0] = "";
			ArrayHelper.concat(identifierLine, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", identifierLine[0]);
			
			// Signature bytes go to ddlTrace, like RNG data, while the other fields stay at
			// ddlDebug.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Signature Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", SignatureData, 0, SignatureData != null? SignatureData.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", CorrelationValue, 0, CorrelationValue != null? CorrelationValue.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		// The three casts below rely on the item created for this code being a
		// TElKMIPSignResponse.
		int i = FResponseMessage.addBatchItem(33, ResultStatus); // 33: Sign operation
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPSignResponse) (FResponseMessage.getBatchItem(i))).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPSignResponse) (FResponseMessage.getBatchItem(i))).setSignatureData(SignatureData);
		((TElKMIPSignResponse) (FResponseMessage.getBatchItem(i))).setCorrelationValue(CorrelationValue);
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
	}

}
