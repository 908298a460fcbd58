package obnorix.KMIP.Server;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPDecryptRequest;

/**
 * Server that answers KMIP requests from its own key storage. Multi-part state goes to
 * FSavingEncryptList unless the matching event has a handler, and each event is checked on its
 * own, so handlers and the list must be kept in step.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer 
{
	 //The new saving encrypt creation event
	 protected TSBKMIPBuiltInNewSavingEncryptEvent FOnNewSavingEncrypt = new TSBKMIPBuiltInNewSavingEncryptEvent();
	 //The event for returning a saving encrypt's cryptographic object
	 protected TSBKMIPBuiltInGetSavingEncryptCryptoEvent FOnGetSavingEncryptCrypto = new TSBKMIPBuiltInGetSavingEncryptCryptoEvent();
	 //The event for returning a saving encrypt's IV
	 protected TSBKMIPBuiltInGetSavingEncryptIVEvent FOnGetSavingEncryptIV = new TSBKMIPBuiltInGetSavingEncryptIVEvent();
	 //The event for returning a saving encrypt's data
	 protected TSBKMIPBuiltInGetSavingEncryptDataEvent FOnGetSavingEncryptData = new TSBKMIPBuiltInGetSavingEncryptDataEvent();
	 //The event for modifying a saving encrypt's data
	 protected TSBKMIPBuiltInModifySavingEncryptEvent FOnModifySavingEncrypt = new TSBKMIPBuiltInModifySavingEncryptEvent();
	 //The event for removing a saving encrypt
	 protected TSBKMIPBuiltInRemoveSavingEncryptEvent FOnRemoveSavingEncrypt = new TSBKMIPBuiltInRemoveSavingEncryptEvent();
	 //The storage for keys
	 protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
	 //The list of outstanding multi-part operations
	 protected TElKMIPSavingEncryptList FSavingEncryptList;
	 
	 /**
	  * Handles a Decrypt request. The result is reported through failureResponse or decrypt, and
	  * the status code is also written into operationStatus. A request with no Correlation Value
	  * is single-part, or starts a multi-part operation when Init Indicator is set. A request with
	  * a Correlation Value continues an operation started earlier.
	  */
	 @Override public void doDecrypt(TElKMIPDecryptRequest request, TSBInteger operationStatus) {
		  try
		  {
		  boolean reject = false;
		  byte[] buffer = new byte[0];
		  byte[] decryptedData = new byte[0];
		  String localMsg = "";
		  int result;
		  
		  TElDumper dumper = SBDumper.Dumper;
		  // Nothing is dumped when no dumper is set or its level ordinal is 0.
		  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		  {
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", "Execution of the request to perform a decryption operation on the provided data using a Managed Cryptographic Object as the key for the decryption operation");
			   String[] uniqueIdText = new String[1];
			   ArrayHelper.initString(uniqueIdText, 0);
			   uniqueIdText[0] = "";
			   ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), uniqueIdText);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", uniqueIdText[0]);
			   SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", request.getCryptographicParameters());
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", "Data:");
			   byte[] data = request.getData();
			   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", data, 0, data != null ? data.length : 0);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", "IV/Counter/Nonce:");
			   byte[] nonce = request.getIVCounterNonce();
			   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", nonce, 0, nonce != null ? nonce.length : 0);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", "Correlation Value:");
			   byte[] requestCorrelationValue = request.getCorrelationValue();
			   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", requestCorrelationValue, 0, requestCorrelationValue != null ? requestCorrelationValue.length : 0);
			   String[] initText = new String[1];
			   ArrayHelper.initString(initText, 0);
			   initText[0] = "";
			   ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), initText);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", initText[0]);
			   String[] finalText = new String[1];
			   ArrayHelper.initString(finalText, 0);
			   finalText[0] = "";
			   ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), finalText);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", finalText[0]);
		  }
		  
		  // Status starts at 0, and later steps run only while it is still 0, so it must be
		  // cleared before any check.
		  TSBInteger.assign(0).fpcDeepCopy(operationStatus);
		  
		  String object_name = request.getUniqueIdentifier();
		  // An empty identifier falls back to the placeholder only when FCanUseIDPlaceholder
		  // allows it.
		  if ((object_name == null || object_name.length() == 0) && FCanUseIDPlaceholder)
				object_name = FIDPlaceholder;
		  
		  if (object_name == null || object_name.length() == 0)
		  {
			   result = failureResponse(request.getOperation(), ((int)0x1), "UniqueIdentifier is empty", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Verifying if object exists
		  short[] object_idx_ref = {0};
		  boolean[] archived_ref = {false};
		  // findObject returns -1 when nothing matches. The index and the archived flag come back
		  // through the one-element arrays.
		  int object_id = findObject(object_name, object_idx_ref, archived_ref);
		  short object_idx = object_idx_ref[0];
		  boolean is_archived = archived_ref[0];
		  
		  if (object_id == -1 )
		  {
			   result = failureResponse(request.getOperation(), ((int)0x1), "Object not found", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  if (is_archived)
		  {
			   result = failureResponse(request.getOperation(), ((int)0xd), "Object is archived", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Verifying object state: only states 2 to 4 allow decryption
		  int object_state = 0;
		  try
		  {
			   // A lookup error leaves the state at 0, which is outside 2..4 and so gets rejected
			   // below.
			   object_state = getObjectState(object_idx, object_id);
		  }
		  catch (Throwable ignored)
		  {
		  }
		  
		  if (object_state < 2 || object_state > 4)
		  {
			   result = failureResponse(request.getOperation(), ((int)0xc), "Object state is not suitable for performing the operation", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Verifying if cryptographic usage mask allows decryption
		  int cryptographic_usage_mask = 0;
		  try
		  {
			   // A lookup error leaves the mask at 0, which fails the bit test. For example, 0x0C
			   // has bit 0x8 set and passes, while 0x04 fails.
			   cryptographic_usage_mask = getIntegerAttributeValue(object_idx, object_id, "Cryptographic Usage Mask", (int)0);
		  }
		  catch (Throwable ignored)
		  {
		  }
		  
		  if ((cryptographic_usage_mask & ((int)0x8)) == 0)
		  {
			   result = failureResponse(request.getOperation(), ((int)0xc), "Object specified is not able to be used for decryption", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Retrieving the type of the object
		  int object_type = 0;
		  try
		  {
			   // A lookup error leaves the type at 0, which reaches the final else branch and is
			   // rejected.
			   object_type = getIntegerAttributeValue(object_idx, object_id, "Object Type", (int)0);
		  }
		  catch (Throwable ignored)
		  {
		  }
		  
		  //Checking if Init, Update or Final is requested
		  if( (request.getCorrelationValue() != null && request.getCorrelationValue().length > 0) && request.getInitIndicator())
		  {
			   result = failureResponse(request.getOperation(), ((int)0x4), "Incorrect parameters", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  // Final Indicator ends an existing operation, so it needs a Correlation Value.
		  if((request.getCorrelationValue() == null || request.getCorrelationValue().length == 0) && request.getFinalIndicator())
		  {
			   result = failureResponse(request.getOperation(), ((int)0x4), "Incorrect parameters", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Getting or generating the correlation value
		  //and initializing the crypto object
		  byte[] IVCounterNonce = SBUtils.emptyArray();
		  byte[] correlationValue = request.getCorrelationValue();
		  TElCustomCrypto sym_crypto = null;
		  
		  // No Correlation Value means a new crypto object must be built. A value is generated
		  // only when Init Indicator is set. Otherwise the request stays single-part.
		  if (correlationValue == null || correlationValue.length <= 0)
		  {
			   if (request.getInitIndicator())
					correlationValue = generateCorrelationValue();
			   
			   int blockCipherMode;
			   int tagLength;
			   int paddingMethod;
			   if (request.getCryptographicParameters() == null)
			   {
					// Request parameters are absent, so the object's stored parameters are
					// required. The attribute is freed once its three values are read.
					TElKMIPAttribute _attr = getKMIPAttribute(object_idx, object_id, "Cryptographic Parameters", (int)0);
					if (_attr == null)
					{
						 result = failureResponse(request.getOperation(), ((int)0x7), "Cryptographic parameters not set", request.getUniqueID(), null);
						 
						 TSBInteger.assign(result).fpcDeepCopy(operationStatus);
						 
						 return;
					}
					try
					{
						 blockCipherMode = ((TElKMIPCryptographicParametersAttribute)_attr).getBlockCipherMode();
						 tagLength = ((TElKMIPCryptographicParametersAttribute)_attr).getTagLength();
						 paddingMethod = ((TElKMIPCryptographicParametersAttribute)_attr).getPaddingMethod();
					}
					finally
					{
						 SBUtils.freeAndNil(new Object[]{_attr});
					}
			   }
			   else
			   {
					blockCipherMode = request.getCryptographicParameters().getBlockCipherMode();
					tagLength = request.getCryptographicParameters().getTagLength();
					paddingMethod = request.getCryptographicParameters().getPaddingMethod();
					
					//Unset request values fall back to the object's parameters
					TElKMIPAttribute _attr = getKMIPAttribute(object_idx, object_id, "Cryptographic Parameters", (int)0);
					if (_attr != null)
					{
						 try
						 {
							  // A value of 0 or less counts as not set and is taken from the
							  // object.
							  if (blockCipherMode <= 0)
								   blockCipherMode = ((TElKMIPCryptographicParametersAttribute)_attr).getBlockCipherMode();
							  if (tagLength <= 0)
								   tagLength = ((TElKMIPCryptographicParametersAttribute)_attr).getTagLength();
							  if (paddingMethod <= 0)
								   paddingMethod = ((TElKMIPCryptographicParametersAttribute)_attr).getPaddingMethod();
						 }
						 finally
						 {
							  SBUtils.freeAndNil(new Object[]{_attr});
						 }
					}
			   }
			   
			   // Types 1 and 4 go through RSA crypto, so the object's algorithm must be 4. A
			   // failed lookup leaves 0 and is rejected.
			   if (object_type == 1 || object_type == 4)
			   {
					//Only RSA objects (algorithm 4) can be used here
					int cryptographic_algorithm = 0;
					try
					{
						 cryptographic_algorithm = getIntegerAttributeValue(object_idx, object_id, "Cryptographic Algorithm", (int)0);
					}
					catch (Throwable ignored)
					{
					}
					
					if (cryptographic_algorithm != 4)
					{
						 result = failureResponse(request.getOperation(), ((int)0xc), "Object specified is not able to be used for decryption", request.getUniqueID(), null);
						 
						 TSBInteger.assign(result).fpcDeepCopy(operationStatus);
						 
						 return;
					}
					sym_crypto = new TElRSAPublicKeyCrypto();
			   }
			   else if (object_type == 2)
			   {
					TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
					try
					{
						 try
						 {
							  // An error from the factory or from setting up the mode becomes a
							  // failure response. The factory is freed either way.
							  TElSymmetricCrypto symmetricCrypto = factory.createInstance(FStorage.getKeys(object_id).getAlgorithm(), SBKMIPCommon.symmetricCryptoModeFromKMIP(blockCipherMode));
							  sym_crypto = symmetricCrypto;
							  
							  int mode = symmetricCrypto.getMode().fpcOrdinal();
							  if (mode == 5 || mode == 6)
							  {
								   //Modes 5 and 6 take a nonce and an authentication tag
								   byte[] nonce = request.getIVCounterNonce();
								   if (nonce != null && nonce.length > 0)
										symmetricCrypto.setNonce(request.getIVCounterNonce());
								   
								   symmetricCrypto.setTagSize(tagLength);
								   symmetricCrypto.setAssociatedData(false);
								   if (symmetricCrypto.getMode().fpcOrdinal() == 6)
								   {
										byte[] data = request.getData();
										// The payload is the data minus the trailing tag. For
										// example, 48 bytes of data with a 16-byte tag gives a
										// payload of 32.
										symmetricCrypto.setPayloadSize((data != null ? data.length : 0) - tagLength);
								   }
							  }
							  else
							  {
								   TElSymmetricKeyAndBlockLengths akl = new TElSymmetricKeyAndBlockLengths();
								   // The IV length is the default block length of the key's
								   // algorithm, for example 16 bytes for a 16-byte block.
								   factory.getDefaultKeyAndBlockLengths(FStorage.getKeys(object_id).getAlgorithm(), akl);
								   
								   int ivLength = akl.BlockLen;
								   byte[] nonce = request.getIVCounterNonce();
								   if (nonce != null && nonce.length > 0)
										IVCounterNonce = request.getIVCounterNonce();
								   else
								   {
										//No IV given: a zero block is used
										IVCounterNonce = (byte[]) ArrayHelper.setLength(IVCounterNonce, new byte[ivLength], false, true);
										ArrayHelper.fill(IVCounterNonce, ivLength, (byte)0);
								   }
							  }
							  
							  symmetricCrypto.setPadding(SBKMIPCommon.symmetricCipherPaddingFromKMIP(paddingMethod, symmetricCrypto.getPadding()));
						 }
						 catch (Exception e)
						 {
							  result = failureResponse(request.getOperation(), ((int)0xa), e.getMessage(), request.getUniqueID(), null);
							  
							  TSBInteger.assign(result).fpcDeepCopy(operationStatus);
							  
							  return;
						 }
					}
					finally
					{
						 SBUtils.freeAndNil(new Object[]{factory});
					}
			   }
			   else
			   {
					result = failureResponse(request.getOperation(), ((int)0xc), "Object specified is not able to be used for decryption", request.getUniqueID(), null);
					
					TSBInteger.assign(result).fpcDeepCopy(operationStatus);
					
					return;
			   }
		  }
		  else
		  {
			   //Continuing an outstanding multi-part operation
			   if (FOnGetSavingEncryptCrypto.method.target == null)
					sym_crypto = FSavingEncryptList.getCryptoByCorrelationValue(correlationValue);
			   else
					sym_crypto = FOnGetSavingEncryptCrypto.invoke(correlationValue);
			   
			   // An unknown or already finished Correlation Value ends up here.
			   if (sym_crypto == null)
			   {
					result = failureResponse(request.getOperation(), ((int)0x1), "No outstanding operation with the specified Correlation Value exists", request.getUniqueID(), null);
					
					TSBInteger.assign(result).fpcDeepCopy(operationStatus);
					
					return;
			   }
			   
			   if (FOnGetSavingEncryptIV.method.target == null)
					IVCounterNonce = FSavingEncryptList.getIVByCorrelationValue(correlationValue);
			   else
			   {
					TElKMIPBuiltInByteArrayEventParams params = new TElKMIPBuiltInByteArrayEventParams();
					try
					{
						 params.Value = SBUtils.emptyArray();
						 
						 FOnGetSavingEncryptIV.invoke(correlationValue, params);
						 
						 IVCounterNonce = params.Value;
					}
					finally
					{
						 SBUtils.freeAndNil(new Object[]{params});
					}
			   }
		  }
		  
		  reject = false;
		  
		  // The before-event can replace the Correlation Value or reject the request. Its values
		  // are read back after the call.
		  TElKMIPBuiltInBeforeDecryptEventParams beforeParams = new TElKMIPBuiltInBeforeDecryptEventParams();
		  try
		  {
			   beforeParams.CorrelationValue = correlationValue;
			   beforeParams.Reject = reject;
			   
			   doBeforeDecrypt(object_name, beforeParams);
			   
			   // A copy is taken so the params object can be freed.
			   correlationValue = SBBufferUtils.cloneArray(beforeParams.CorrelationValue);
			   reject = beforeParams.Reject;
		  }
		  finally
		  {
			   SBUtils.freeAndNil(new Object[]{beforeParams});
		  }
		  
		  if (reject)
		  {
			   result = failureResponse(request.getOperation(), ((int)0xc), "Rejected by user", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  try
		  {
			   // Type 1 decrypts with the certificate's key material in one call. Without Init
			   // Indicator it reports status 8.
			   if (object_type == 1)
			   {
					if (!request.getInitIndicator())
					{
						 TSBInteger.assign(8).fpcDeepCopy(operationStatus);
						 
						 localMsg = "Multi-part decryption with private key not supported";
					}
					else
					{
						 try
						 {
							  ((TElRSAPublicKeyCrypto)sym_crypto).setKeyMaterial(FStorage.getCertificates(object_id).getKeyMaterial());
							  
							  TElPublicKeyCrypto publicKeyCrypto = (TElRSAPublicKeyCrypto)sym_crypto;
							  byte[] data = request.getData();
							  //The first call returns the needed output size
							  int size = publicKeyCrypto.decrypt(data, 0, data != null ? data.length : 0, decryptedData, 0, 0);
							  decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
							  size = publicKeyCrypto.decrypt(data, 0, data != null ? data.length : 0, decryptedData, 0, size);
							  // The second call can return fewer bytes than the first, so the
							  // buffer is trimmed to the real size.
							  decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
						 }
						 catch (Exception e)
						 {
							  TSBInteger.assign(10).fpcDeepCopy(operationStatus);
							  
							  localMsg = e.getMessage();
						 }
					}
			   }
			   else if (object_type == 2)
			   {
					// The stored key must be symmetric material, or status 10 is reported.
					if (FStorage.getKeys(object_id) instanceof TElSymmetricKeyMaterial)
					{
						 try
						 {
							  TElSymmetricCrypto symmetricCrypto = (TElSymmetricCrypto)sym_crypto;
							  symmetricCrypto.setKeyMaterial((TElSymmetricKeyMaterial)FStorage.getKeys(object_id));
							  // In modes 5 and 6 IVCounterNonce stays empty and the nonce set
							  // earlier is used instead.
							  if (IVCounterNonce != null && IVCounterNonce.length > 0)
								   symmetricCrypto.getKeyMaterial().setIV(IVCounterNonce);
							  
							  if (request.getInitIndicator())
							  {
								   // The crypto object is registered under the Correlation Value
								   // before decryption starts, so later calls can find it. Mode 6
								   // cannot be started as multi-part and reports status 8.
								   if (symmetricCrypto.getMode().fpcOrdinal() != 6)
								   {
										if (FOnNewSavingEncrypt.method.target == null)
											 FSavingEncryptList.add(correlationValue, IVCounterNonce, sym_crypto);
										else
											 FOnNewSavingEncrypt.invoke(correlationValue, IVCounterNonce, sym_crypto);
										
										symmetricCrypto.initializeDecryption();
								   }
								   else
								   {
										TSBInteger.assign(8).fpcDeepCopy(operationStatus);
										
										localMsg = "Multi-part decryption in CCM mode not supported";
								   }
							  }
							  
							  // Decryption is skipped once any earlier step has set a non-zero
							  // status.
							  if (TSBInteger.equal(operationStatus, 0))
							  {
								   byte[] data = request.getData();
								   // Empty data gives empty output, but a requested finalization
								   // still runs below.
								   if (data == null || data.length <= 0)
										decryptedData = SBUtils.emptyArray();
								   else if (correlationValue != null && correlationValue.length != 0)
								   {
										//Multi-part update: the output is kept with the outstanding operation
										byte[][] holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = buffer;
										// The first call, with length 0, only returns the needed
										// output size. The second call fills the buffer.
										int size = symmetricCrypto.decryptUpdate(data, 0, data.length, holder, 0, 0);
										buffer = holder[0];
										decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
										
										holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = decryptedData;
										size = symmetricCrypto.decryptUpdate(data, 0, data.length, holder, 0, size);
										decryptedData = holder[0];
										decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
										
										if (FOnModifySavingEncrypt.method.target == null)
											 FSavingEncryptList.modifyData(correlationValue, decryptedData);
										else
											 FOnModifySavingEncrypt.invoke(correlationValue, decryptedData);
								   }
								   else
								   {
										byte[][] holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = buffer;
										int size = symmetricCrypto.decrypt(data, 0, data.length, holder, 0, 0);
										buffer = holder[0];
										decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
										
										holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = decryptedData;
										size = symmetricCrypto.decrypt(data, 0, data.length, holder, 0, size);
										decryptedData = holder[0];
										// A size of 0 or less gives an empty result rather than an
										// array of length 0 built by setLength.
										if (size <= 0)
											 decryptedData = new byte[0];
										else
											 decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
								   }
								   
								   // Finalization is sized first, with length 0. If nothing
								   // remains, the result is the output saved from earlier parts
								   // alone.
								   if (request.getFinalIndicator())
								   {
										byte[][] holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = buffer;
										int size = symmetricCrypto.finalizeDecryption(holder, 0, 0);
										
										if (size <= 0)
										{
											 if (FOnGetSavingEncryptData.method.target == null)
												  decryptedData = SBBufferUtils.cloneArray(FSavingEncryptList.getDataByCorrelationValue(correlationValue));
											 else
											 {
												  TElKMIPBuiltInByteArrayEventParams params = new TElKMIPBuiltInByteArrayEventParams();
												  try
												  {
													   params.Value = SBUtils.emptyArray();
													   
													   FOnGetSavingEncryptData.invoke(correlationValue, params);
													   
													   decryptedData = params.Value;
												  }
												  finally
												  {
													   SBUtils.freeAndNil(new Object[]{params});
												  }
											 }
										}
										else
										{
											 decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
											 
											 holder = new byte[1][];
											 ArrayHelper.initBytes(holder, 0);
											 holder[0] = decryptedData;
											 size = symmetricCrypto.finalizeDecryption(holder, 0, size);
											 decryptedData = holder[0];
											 
											 decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
											 
											 //The saved output of earlier parts goes first
											 if (FOnGetSavingEncryptData.method.target == null)
												  decryptedData = SBBufferUtils.sbConcatArrays(FSavingEncryptList.getDataByCorrelationValue(correlationValue), decryptedData);
											 else
											 {
												  byte[] savedData;
												  TElKMIPBuiltInByteArrayEventParams params = new TElKMIPBuiltInByteArrayEventParams();
												  try
												  {
													   params.Value = SBUtils.emptyArray();
													   
													   FOnGetSavingEncryptData.invoke(correlationValue, params);
													   
													   savedData = params.Value;
												  }
												  finally
												  {
													   SBUtils.freeAndNil(new Object[]{params});
												  }
												  decryptedData = SBBufferUtils.sbConcatArrays(savedData, decryptedData);
											 }
										}
										
										// The operation is dropped after finalization on both
										// paths, so its Correlation Value cannot be used again.
										if (FOnRemoveSavingEncrypt.method.target == null)
											 FSavingEncryptList.removeByCorrelationValue(correlationValue);
										else
											 FOnRemoveSavingEncrypt.invoke(correlationValue);
								   }
							  }
						 }
						 catch (Exception e)
						 {
							  TSBInteger.assign(10).fpcDeepCopy(operationStatus);
							  
							  localMsg = e.getMessage();
						 }
					}
					else
					{
						 TSBInteger.assign(10).fpcDeepCopy(operationStatus);
						 
						 localMsg = "Object type does not match type of cryptographic object provided";
					}
			   }
			   else if (object_type == 4)
			   {
					// Type 4 uses the stored public key material directly. It must be that kind of
					// material, or status 10 is reported.
					if (FStorage.getKeys(object_id) instanceof TElPublicKeyMaterial)
					{
						 if (request.getInitIndicator())
						 {
							  TSBInteger.assign(8).fpcDeepCopy(operationStatus);
							  
							  localMsg = "Multi-part decryption with private key not supported";
						 }
						 else
						 {
							  try
							  {
								   ((TElRSAPublicKeyCrypto)sym_crypto).setKeyMaterial((TElPublicKeyMaterial)FStorage.getKeys(object_id));
								   
								   TElPublicKeyCrypto publicKeyCrypto = (TElRSAPublicKeyCrypto)sym_crypto;
								   byte[] data = request.getData();
								   //The first call returns the needed output size
								   int size = publicKeyCrypto.decrypt(data, 0, data != null ? data.length : 0, decryptedData, 0, 0);
								   decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
								   size = publicKeyCrypto.decrypt(data, 0, data != null ? data.length : 0, decryptedData, 0, size);
								   decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
							  }
							  catch (Exception e)
							  {
								   TSBInteger.assign(10).fpcDeepCopy(operationStatus);
								   
								   localMsg = e.getMessage();
							  }
						 }
					}
					else
					{
						 TSBInteger.assign(10).fpcDeepCopy(operationStatus);
						 
						 localMsg = "Object type does not match type of cryptographic object provided";
					}
			   }
			   else
			   {
					TSBInteger.assign(12).fpcDeepCopy(operationStatus);
					
					localMsg = "Object specified is not able to be used for decryption";
			   }
		  }
		  finally
		  {
			   //Single-part operations own their crypto object
			   if (correlationValue == null || correlationValue.length == 0)
					SBUtils.freeAndNil(new Object[]{sym_crypto});
		  }
		  
		  // The after-event sees the status and data and can replace both, and its values override
		  // the local ones.
		  TElKMIPBuiltInAfterDecryptEventParams afterParams = new TElKMIPBuiltInAfterDecryptEventParams();
		  try
		  {
			   afterParams.CorrelationValue = correlationValue;
			   afterParams.DecryptedData = decryptedData;
			   afterParams.OperationStatus = TSBInteger.assign(operationStatus);
			   
			   doAfterDecrypt(object_name, afterParams);
			   
			   correlationValue = SBBufferUtils.cloneArray(afterParams.CorrelationValue);
			   decryptedData = SBBufferUtils.cloneArray(afterParams.DecryptedData);
			   TSBInteger.assign(afterParams.OperationStatus).fpcDeepCopy(operationStatus);
		  }
		  finally
		  {
			   SBUtils.freeAndNil(new Object[]{afterParams});
		  }
		  
		  // An empty localMsg means the status came from an event or an earlier step without text,
		  // so the base response is used.
		  if (!TSBInteger.equal(operationStatus, 0))
		  {
			   if (!SBStrUtils.stringIsEmpty(localMsg))
					failureResponse(request.getOperation(), TSBInteger.assign(operationStatus), localMsg, request.getUniqueID(), null); 
			   else
					baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
			   return;
		  }
		  
		  // An unfinished multi-part operation returns only its Correlation Value and no data. A
		  // single-part or final call returns the data with no Correlation Value.
		  if (correlationValue != null && correlationValue.length != 0 && !request.getFinalIndicator())
			   decrypt(0, object_name, SBUtils.emptyArray(), correlationValue, request.getUniqueID(), null, null);
		  else
			   decrypt(0, object_name, decryptedData, SBUtils.emptyArray(), request.getUniqueID(), null, null);
		  }
		  catch (Throwable thrown)
		  {
			   // Every throwable leaves through rethrow$, including those thrown by event
			   // handlers.
			   throw rethrow$(thrown);
		  }
	 }
	 
}
