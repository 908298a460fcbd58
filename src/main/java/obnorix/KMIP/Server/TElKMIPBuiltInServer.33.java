package obnorix.KMIP.Server;

import support.ArrayHelper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * Built-in KMIP server exposing one handler field per event. Each field is created with the
 * object, and no code here ever reassigns or clears it.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
	/**
	 * These handler objects live as long as the server. The setters below act on these instances
	 * and never replace them.
	 */
	protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();
	protected TSBKMIPBuiltInNewSavingEncryptEvent FOnNewSavingEncrypt = new TSBKMIPBuiltInNewSavingEncryptEvent();
	protected TSBKMIPBuiltInGetSavingEncryptCryptoEvent FOnGetSavingEncryptCrypto = new TSBKMIPBuiltInGetSavingEncryptCryptoEvent();
	protected TSBKMIPBuiltInGetSavingEncryptIVEvent FOnGetSavingEncryptIV = new TSBKMIPBuiltInGetSavingEncryptIVEvent();
	protected TSBKMIPBuiltInGetSavingEncryptDataEvent FOnGetSavingEncryptData = new TSBKMIPBuiltInGetSavingEncryptDataEvent();
	protected TSBKMIPBuiltInModifySavingEncryptEvent FOnModifySavingEncrypt = new TSBKMIPBuiltInModifySavingEncryptEvent();
	protected TSBKMIPBuiltInRemoveSavingEncryptEvent FOnRemoveSavingEncrypt = new TSBKMIPBuiltInRemoveSavingEncryptEvent();
	protected TSBKMIPBuiltInNewSavingSignEvent FOnNewSavingSign = new TSBKMIPBuiltInNewSavingSignEvent();
	protected TSBKMIPBuiltInGetSavingSignCryptoEvent FOnGetSavingSignCrypto = new TSBKMIPBuiltInGetSavingSignCryptoEvent();
	protected TSBKMIPBuiltInGetSavingSignHashFuncEvent FOnGetSavingSignHashFunc = new TSBKMIPBuiltInGetSavingSignHashFuncEvent();
	protected TSBKMIPBuiltInRemoveSavingSignEvent FOnRemoveSavingSign = new TSBKMIPBuiltInRemoveSavingSignEvent();
	protected TSBKMIPBuiltInNewSavingHashEvent FOnNewSavingHash = new TSBKMIPBuiltInNewSavingHashEvent();
	protected TSBKMIPBuiltInGetSavingHashHashFuncEvent FOnGetSavingHashHashFunc = new TSBKMIPBuiltInGetSavingHashHashFuncEvent();
	protected TSBKMIPBuiltInRemoveSavingHashEvent FOnRemoveSavingHash = new TSBKMIPBuiltInRemoveSavingHashEvent();
	protected TSBKMIPBuiltInBeforeRekeyEvent FOnBeforeRekey = new TSBKMIPBuiltInBeforeRekeyEvent();
	protected TSBKMIPBuiltInBeforeRekeyKeyPairEvent FOnBeforeRekeyKeyPair = new TSBKMIPBuiltInBeforeRekeyKeyPairEvent();
	protected TSBKMIPBuiltInBeforeReCertifyEvent FOnBeforeReCertify = new TSBKMIPBuiltInBeforeReCertifyEvent();
	protected TSBKMIPBuiltInBeforeListEvent FOnBeforeList = new TSBKMIPBuiltInBeforeListEvent();
	protected TSBKMIPBuiltInBeforeRemoveObjectEvent FOnBeforeRemoveObject = new TSBKMIPBuiltInBeforeRemoveObjectEvent();
	protected TSBKMIPBuiltInBeforeModifyAttributeEvent FOnBeforeModifyAttribute = new TSBKMIPBuiltInBeforeModifyAttributeEvent();
	protected TSBKMIPBuiltInBeforeSignEvent FOnBeforeSign = new TSBKMIPBuiltInBeforeSignEvent();
	protected TSBKMIPBuiltInBeforeVerifyEvent FOnBeforeVerify = new TSBKMIPBuiltInBeforeVerifyEvent();
	protected TSBKMIPBuiltInBeforeHashEvent FOnBeforeHash = new TSBKMIPBuiltInBeforeHashEvent();
	protected TSBKMIPBuiltInBeforeMACEvent FOnBeforeMAC = new TSBKMIPBuiltInBeforeMACEvent();
	protected TSBKMIPBuiltInBeforeVerifyMACEvent FOnBeforeVerifyMAC = new TSBKMIPBuiltInBeforeVerifyMACEvent();
	protected TSBKMIPBuiltInBeforeObtainLeaseEvent FOnBeforeObtainLease = new TSBKMIPBuiltInBeforeObtainLeaseEvent();

	/**
	 * The setter calls a method on value, so passing null throws NullPointerException instead of
	 * clearing the handler. The same holds for every setter below.
	 */
	public void setOnBeforeHash(TSBKMIPBuiltInBeforeHashEvent value)
	{
		// The field is the argument, not the target of an assignment, so FOnBeforeHash keeps the
		// instance created at construction.
		value.fpcDeepCopy(FOnBeforeHash);
	}

	public void setOnBeforeList(TSBKMIPBuiltInBeforeListEvent value)
	{
		value.fpcDeepCopy(FOnBeforeList);
	}

	public void setOnBeforeMAC(TSBKMIPBuiltInBeforeMACEvent value)
	{
		value.fpcDeepCopy(FOnBeforeMAC);
	}

	public void setOnBeforeModifyAttribute(TSBKMIPBuiltInBeforeModifyAttributeEvent value)
	{
		value.fpcDeepCopy(FOnBeforeModifyAttribute);
	}

	public void setOnBeforeObtainLease(TSBKMIPBuiltInBeforeObtainLeaseEvent value)
	{
		value.fpcDeepCopy(FOnBeforeObtainLease);
	}

	public void setOnBeforeReCertify(TSBKMIPBuiltInBeforeReCertifyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeReCertify);
	}

	public void setOnBeforeRekey(TSBKMIPBuiltInBeforeRekeyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRekey);
	}

	public void setOnBeforeRekeyKeyPair(TSBKMIPBuiltInBeforeRekeyKeyPairEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRekeyKeyPair);
	}

	public void setOnBeforeRemoveObject(TSBKMIPBuiltInBeforeRemoveObjectEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRemoveObject);
	}

	public void setOnBeforeSign(TSBKMIPBuiltInBeforeSignEvent value)
	{
		value.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnBeforeVerify(TSBKMIPBuiltInBeforeVerifyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeVerify);
	}

	public void setOnBeforeVerifyMAC(TSBKMIPBuiltInBeforeVerifyMACEvent value)
	{
		value.fpcDeepCopy(FOnBeforeVerifyMAC);
	}

	public void setOnGetSavingEncryptCrypto(TSBKMIPBuiltInGetSavingEncryptCryptoEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingEncryptCrypto);
	}

	public void setOnGetSavingEncryptData(TSBKMIPBuiltInGetSavingEncryptDataEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingEncryptData);
	}

	public void setOnGetSavingEncryptIV(TSBKMIPBuiltInGetSavingEncryptIVEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingEncryptIV);
	}

	public void setOnGetSavingHashHashFunc(TSBKMIPBuiltInGetSavingHashHashFuncEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingHashHashFunc);
	}

	public void setOnGetSavingSignCrypto(TSBKMIPBuiltInGetSavingSignCryptoEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingSignCrypto);
	}

	public void setOnGetSavingSignHashFunc(TSBKMIPBuiltInGetSavingSignHashFuncEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingSignHashFunc);
	}

	public void setOnModifySavingEncrypt(TSBKMIPBuiltInModifySavingEncryptEvent value)
	{
		value.fpcDeepCopy(FOnModifySavingEncrypt);
	}

	public void setOnNewSavingEncrypt(TSBKMIPBuiltInNewSavingEncryptEvent value)
	{
		value.fpcDeepCopy(FOnNewSavingEncrypt);
	}

	public void setOnNewSavingHash(TSBKMIPBuiltInNewSavingHashEvent value)
	{
		value.fpcDeepCopy(FOnNewSavingHash);
	}

	public void setOnNewSavingSign(TSBKMIPBuiltInNewSavingSignEvent value)
	{
		value.fpcDeepCopy(FOnNewSavingSign);
	}

	/**
	 * FOnOperationAttempt is the only handler typed as a shared operation event rather than a
	 * built-in one. It is still set in the same way as the others.
	 */
	public void setOnOperationAttempt(TSBKMIPOperationAttemptEvent value)
	{
		value.fpcDeepCopy(FOnOperationAttempt);
	}

	public void setOnRemoveSavingEncrypt(TSBKMIPBuiltInRemoveSavingEncryptEvent value)
	{
		value.fpcDeepCopy(FOnRemoveSavingEncrypt);
	}

	public void setOnRemoveSavingHash(TSBKMIPBuiltInRemoveSavingHashEvent value)
	{
		value.fpcDeepCopy(FOnRemoveSavingHash);
	}

	public void setOnRemoveSavingSign(TSBKMIPBuiltInRemoveSavingSignEvent value)
	{
		value.fpcDeepCopy(FOnRemoveSavingSign);
	}

	// Builds the stored attribute name, appending ":index" when the index is positive
	public final byte[] storageAttributeName(String attrName, int index)
	{
		// Index 0 and all negative indexes give the bare name, so index 0 and the unsuffixed
		// attribute share one storage name. The first suffixed form is index 1, for example
		// "Name:1".
		byte[] result;
		if (index > 0)
		{
			String[] joined = new String[1];
			ArrayHelper.initArray(joined, 0);
			// The slot starts as an empty string so the concatenation reads no unset element.
			joined[0] = "";
			String[] parts = new String[3];
			ArrayHelper.initArray(parts, 0);
			parts[0] = attrName;
			parts[1] = ":";
			// The index is written in decimal. For example, attrName "Key" with index 12 gives the
			// bytes of "Key:12", and with index 0 it gives the bytes of "Key".
			parts[2] = SBStrUtils.intToStr(index);
			ArrayHelper.concat(joined, parts);
			// The joined text is read back from joined[0], the slot the concatenation fills.
			result = SBUtils.bytesOfString(joined[0]);
		}
		else
		{
			result = SBUtils.bytesOfString(attrName);
		}
		return result;
	}
}
