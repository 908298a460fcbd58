package obnorix.KMIP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPRNGRetrieveResponse;
import obnorix.KMIP.TElKMIPRNGSeedResponse;
import obnorix.KMIP.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPRevokeResponse;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/*
 * KMIP server base class. These members build the response messages for
 * the key pair rekey, revoke, RNG retrieve and RNG seed operations,
 * dumping their contents when debug output is enabled.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {

	/**
	 * Only rekeyKeyPair writes this field, and only after a batch item with result status 0 has
	 * passed its isSet check.
	 */
	protected String FIDPlaceholder;

	/**
	 * Created once per server object, and each response call appends one batch item, so items from
	 * successive calls build up in this message.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

	/**
	 * Appends a key pair rekey batch item to FResponseMessage and throws if the filled item fails
	 * isSet. The casts below need the item added for 29 to be a TElKMIPRekeyKeyPairResponse, or
	 * they throw ClassCastException.
	 */
	public final void rekeyKeyPair(int aResultStatus, String aPrivateKeyUniqueIdentifier, String aPublicKeyUniqueIdentifier, TElKMIPTemplateAttribute aPrivateKeyTemplateAttribute, TElKMIPTemplateAttribute aPublicKeyTemplateAttribute, byte [] aUniqueID, TElKMIPMessageExtension aMessageExtension, byte [] aAsynchronousCorrelationValue){
		// Dumping is skipped when there is no dumper or its level ordinal is 0. The batch item is
		// built the same way either way.
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Creating response message with information about replacement key pair for an existing public/private key pair");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "ResultStatus: " + SBStrUtils.intToStr(aResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PrivateKeyUniqueIdentifier: " + aPrivateKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PublicKeyUniqueIdentifier: " + aPublicKeyUniqueIdentifier);
			// Null or empty templates print no header, so a null template is safe while dumping.
			if(aPrivateKeyTemplateAttribute != null && aPrivateKeyTemplateAttribute.getCount() > 0){
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PrivateKey Template Attributes:");
				for(int i = 0; i < aPrivateKeyTemplateAttribute.getCount(); i++){
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", aPrivateKeyTemplateAttribute.getAttribute(i));
				}
			}
			if(aPublicKeyTemplateAttribute != null && aPublicKeyTemplateAttribute.getCount() > 0){
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PublicKey Template Attributes:");
				for(int i = 0; i < aPublicKeyTemplateAttribute.getCount(); i++){
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", aPublicKeyTemplateAttribute.getAttribute(i));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "UniqueID:");
			// A null array is dumped with length 0, which keeps the length expression from
			// throwing.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", aUniqueID, 0, (aUniqueID!=null)?aUniqueID.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", aAsynchronousCorrelationValue, 0, (aAsynchronousCorrelationValue!=null)?aAsynchronousCorrelationValue.length:0);
		}
		// Every later access fetches the item again by this index, so the index must stay valid
		// until the method returns.
		int BatchItemIndex = FResponseMessage.addBatchItem(29, aResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(aUniqueID);
		((TElKMIPRekeyKeyPairResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setPrivateKeyUniqueIdentifier(aPrivateKeyUniqueIdentifier);
		((TElKMIPRekeyKeyPairResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setPublicKeyUniqueIdentifier(aPublicKeyUniqueIdentifier);
		// A null template leaves the item's own template attribute as it was. Otherwise it is
		// filled through assign instead of being replaced.
		if(aPrivateKeyTemplateAttribute != null){
			((TElKMIPRekeyKeyPairResponse)FResponseMessage.getBatchItem(BatchItemIndex)).getPrivateKeyTemplateAttribute().assign(aPrivateKeyTemplateAttribute);		
		}
		if(aPublicKeyTemplateAttribute != null){
			((TElKMIPRekeyKeyPairResponse)FResponseMessage.getBatchItem(BatchItemIndex)).getPublicKeyTemplateAttribute().assign(aPublicKeyTemplateAttribute);		
		}
		// A null extension is not written, so the item keeps whatever extension it already had.
		if(aMessageExtension != null){
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(aMessageExtension);
		}
		// Unlike the extension, the correlation value is written even when null.
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);
		// This check must come after every setter, because it judges the fully filled item. By the
		// time it throws, the item has already been added to the message.
		if(!FResponseMessage.getBatchItem(BatchItemIndex).isSet()){
			throw BatchItemErrorFactory.createException(FResponseMessage,BatchItemIndex,"Required parameters are not specified");
		}
		// on success the private key identifier becomes the ID placeholder
		if(aResultStatus == 0){
			// This runs only after isSet succeeds, so a rejected item never changes the
			// placeholder.
			FIDPlaceholder = aPrivateKeyUniqueIdentifier;
		}
	}
	/**
	 * Appends a revoke batch item that carries only the unique identifier. Unlike rekeyKeyPair,
	 * this never touches FIDPlaceholder.
	 */
	public final void revokeObject(int aResultStatus, String aUniqueIdentifier, byte [] aUniqueID, TElKMIPMessageExtension aMessageExtension, byte [] aAsynchronousCorrelationValue){
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Creating response message with result for Revoke request");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "ResultStatus: " + SBStrUtils.intToStr(aResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "UniqueIdentifier: " + aUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", aUniqueID, 0, (aUniqueID!=null)?aUniqueID.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", aAsynchronousCorrelationValue, 0, (aAsynchronousCorrelationValue!=null)?aAsynchronousCorrelationValue.length:0);
		}
		// The cast below needs the item added for 19 to be a TElKMIPRevokeResponse.
		int BatchItemIndex = FResponseMessage.addBatchItem(19, aResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(aUniqueID);
		((TElKMIPRevokeResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setUniqueIdentifier(aUniqueIdentifier);
		if(aMessageExtension != null){
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(aMessageExtension);
		}
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);
		// Runs after all setters, so it checks the finished item.
		if(!FResponseMessage.getBatchItem(BatchItemIndex).isSet()){
			throw BatchItemErrorFactory.createException(FResponseMessage,BatchItemIndex,"Required parameters are not specified");
		}
	}
	/**
	 * Appends an RNG retrieve batch item that carries aData, using the same null handling as the
	 * other response methods.
	 */
	public final void rngRetrieve(int aResultStatus, byte [] aData, byte [] aUniqueID, TElKMIPMessageExtension aMessageExtension, byte [] aAsynchronousCorrelationValue){
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Creating response message with Random Number Generator (RNG) output");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "ResultStatus: " + SBStrUtils.intToStr(aResultStatus));
			// The random output is written at ddlTrace, while every other field here uses
			// ddlDebug, so it follows a different detail level from the rest of this dump.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", aData, 0, (aData!=null)?aData.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", aUniqueID, 0, (aUniqueID!=null)?aUniqueID.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", aAsynchronousCorrelationValue, 0, (aAsynchronousCorrelationValue!=null)?aAsynchronousCorrelationValue.length:0);
		}
		// The cast below needs the item added for 37 to be a TElKMIPRNGRetrieveResponse.
		int BatchItemIndex = FResponseMessage.addBatchItem(37, aResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(aUniqueID);
		((TElKMIPRNGRetrieveResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setData(aData);
		if(aMessageExtension != null){
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(aMessageExtension);
		}
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);
		if(!FResponseMessage.getBatchItem(BatchItemIndex).isSet()){
			throw BatchItemErrorFactory.createException(FResponseMessage,BatchItemIndex,"Required parameters are not specified");
		}
	}

	/**
	 * Appends an RNG seed batch item. aDataLength is stored as given, and this method does no
	 * range check on it.
	 */
	public final void rngSeed(int aResultStatus, int aDataLength, byte [] aUniqueID, TElKMIPMessageExtension aMessageExtension, byte [] aAsynchronousCorrelationValue){
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Creating response message with amount of seed data used");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "ResultStatus: " + SBStrUtils.intToStr(aResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "DataLength: " + SBStrUtils.intToStr(aDataLength));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", aUniqueID, 0, (aUniqueID!=null)?aUniqueID.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", aAsynchronousCorrelationValue, 0, (aAsynchronousCorrelationValue!=null)?aAsynchronousCorrelationValue.length:0);
		}
		// The cast below needs the item added for 38 to be a TElKMIPRNGSeedResponse.
		int BatchItemIndex = FResponseMessage.addBatchItem(38, aResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(aUniqueID);
		((TElKMIPRNGSeedResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setDataLength(aDataLength);
		if(aMessageExtension != null){
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(aMessageExtension);
		}
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);
		// Runs after all setters, so a missing required field surfaces here and not at send time.
		if(!FResponseMessage.getBatchItem(BatchItemIndex).isSet()){
			throw BatchItemErrorFactory.createException(FResponseMessage,BatchItemIndex,"Required parameters are not specified");
		}
	}

}
