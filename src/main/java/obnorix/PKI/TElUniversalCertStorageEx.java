/*
 * Creates a new key in the storage, generates an X.509 certificate over it and stores both as a
 * linked object. Each createCertificate overload forwards to the five-argument form. That form
 * checks the storage is open and writable, calls createKey, and points the certificate object at
 * the new key material. It then serializes the certificate and adds it to FContainer with key ID,
 * label, subject, issuer and serial number properties. The index returned comes from
 * createAndAddCertificateContext. The static create resolves create__fpcvirtualclassmethod__ on a
 * given class reference so callers can obtain an instance by class.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElUniversalCertStorageError;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;

public class TElUniversalCertStorageEx extends TElUniversalCertStorage
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed invoker whose invoke casts the reflectively called function's result to
	 * TElUniversalCertStorageEx.
	 */
	public static final class __fpc_virtualclassmethod_pv_t13 extends VirtualClassMethodInvoker 
	{
		public __fpc_virtualclassmethod_pv_t13(MethodRecord __fpc_method0)
		{
			super(__fpc_method0);
		}

		public __fpc_virtualclassmethod_pv_t13(Object __fpc_object, String __fpc_methodName, Class[] __fpc_argsClasses)
		{
			super(__fpc_object, __fpc_methodName, __fpc_argsClasses);
		}

		public __fpc_virtualclassmethod_pv_t13()
		{
		}

		public final TElUniversalCertStorageEx invoke() 
		{
			return (TElUniversalCertStorageEx)invokeObjectFunc(new Object[]{});
		}
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class through reflection
	public static TElUniversalCertStorageEx create(java.lang.Class __fpc_cls_ref) 
	{
		// An empty invoker receives a deep copy of the method record resolved on the class
		// reference, so the invoke call runs that class's create__fpcvirtualclassmethod__.
		__fpc_virtualclassmethod_pv_t13 __fpc_method0 = new __fpc_virtualclassmethod_pv_t13();
		new __fpc_virtualclassmethod_pv_t13(__fpc_cls_ref, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).fpcDeepCopy(__fpc_method0);
		return __fpc_method0.invoke();
	}

	/**
	 * The class reference is ignored; a plain new instance is returned.
	 */
	public static TElUniversalCertStorageEx create__fpcvirtualclassmethod__(java.lang.Class __fpc_cls_ref) 
	{
		TElUniversalCertStorageEx result;
		result = new TElUniversalCertStorageEx();
		return result;
	}

	public final int createCertificate(TElX509Certificate certData, TElX509CertificateEx key, int keyAlg, int sigAlg, int keySize, byte[] keyParams)
	{
		int result = 0;
		int certAlgorithm = 0;
		// A sigAlg of 32767 is replaced by 28932 before the lookup, so callers can pass 32767 to
		// get that signature algorithm with the chosen key algorithm.
		certAlgorithm = SBConstants.getCertAlgorithmFromNormalizedAlgorithms(keyAlg, (sigAlg == 32767) ? (28932) : (sigAlg));
		// 65535 is the lookup's result for a pair it cannot combine; no key is created in that
		// case.
		if (certAlgorithm == 65535)
			throw new EElUniversalCertStorageError(152069, "Unsupported certificate algorithm");
		result = createCertificate(certData, key, certAlgorithm, keySize, keyParams);
		return result;
	}

	public final int createCertificate(TElX509Certificate certData, TElX509CertificateEx key, int certAlgorithm, int keySize, byte[] keyParams)
	{
		byte[] newKeyID = new byte[0];
		int newKeyHandle = 0;
		byte[] cert = new byte[0];
		// Both checks run before createKey, so a closed or read-only storage throws without
		// touching the key store.
		checkStorageOpened();
		checkStorageNotReadOnly();
		newKeyHandle = createKey(SBConstants.normalizeAlgorithmConstant(certAlgorithm), keySize, keyParams);
		// A negative handle from createKey signals failure; any handle of zero or more is used to
		// fetch the key.
		if (newKeyHandle < 0)
			throw new EElUniversalCertStorageError(152067, "Failed to add key");
		newKeyID = getKeys(newKeyHandle).getKeyID();
		TElCPParameters parameters = new TElCPParameters();
		try
		{
			// The key ID property is added only when the new key reports a non-empty ID.
			if (newKeyID != null && newKeyID.length > 0)
				parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), newKeyID, (byte)0);
			key.setKeyMaterial((TElPublicKeyMaterial)getKeys(newKeyHandle));
			// Preserving the key material keeps the certificate bound to the stored key rather
			// than to a copy.
			key.setPreserveKeyMaterial(true);
			int hashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(certAlgorithm);
			// The hash algorithm derived from certAlgorithm is applied only when the lookup
			// returns something other than 32767.
			if (hashAlg != 32767)
				key.setPreferredHashAlgorithm(hashAlg);
			// With certData the certificate is generated from that object; without it, only the
			// algorithm is given.
			if (certData != null)
				key.generate(certData, certAlgorithm, 0);
			else
				key.generate(certAlgorithm, 0);
			// The first call reports the required size, the second one fills the buffer
			byte[][] certHandle = new byte[1][];
			ArrayHelper.initByteArrays(certHandle, 0);
			certHandle[0] = cert;
			int[] certHandleLength = new int[1];
			int[] requiredLength = {0};
			key.saveToBuffer(certHandle, requiredLength);
			// The size reported by the first call becomes the buffer length passed to the second
			// call.
			certHandleLength[0] = requiredLength[0];
			// cert is resized to the reported size, for example 0 to 1200 bytes, before the second
			// call writes into it.
			cert = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(certHandle[0], new byte[requiredLength[0]], false, true);
			// A fresh holder is built so the second saveToBuffer sees the enlarged cert rather
			// than the old empty array.
			certHandle = new byte[1][];
			ArrayHelper.initByteArrays(certHandle, 0);
			certHandle[0] = cert;
			key.saveToBuffer(certHandle, certHandleLength);
			// Trims cert to the length the second call actually wrote.
			cert = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(certHandle[0], new byte[certHandleLength[0]], false, true);
			byte[] paramName = TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL);
			String[] commonName = new String[1];
			ArrayHelper.initStrings(commonName, 0);
			commonName[0] = "";
			String[] nameParts = new String[3];
			ArrayHelper.initStrings(nameParts, 0);
			TName issuerName = new TName();
			key.getIssuerName().fpcDeepCopy(issuerName);
			// The label is issuer CN, " | ", subject CN; an issuer "Root" and subject "Alice" give
			// "Root | Alice", UTF-8 encoded below.
			nameParts[0] = issuerName.CommonName;
			nameParts[1] = " | ";
			TName subjectName = new TName();
			key.getSubjectName().fpcDeepCopy(subjectName);
			nameParts[2] = subjectName.CommonName;
			ArrayHelper.concatStrings(commonName, nameParts);
			parameters.add(paramName, SBStrUtils.strToUTF8(commonName[0]), (byte)0);
			parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), key.writeSubject(), (byte)0);
			parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ISSUER), key.writeIssuer(), (byte)0);
			parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SERIAL_NUMBER), key.writeSerialNumber(), (byte)0);
			// A null cert is stored with length 0; parameters carry every property gathered above.
			String objectID = FContainer.addObject(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), cert, 0, (cert != null) ? (cert.length) : (0), parameters);
			// A null or empty object ID means the container rejected the certificate.
			if (objectID == null || objectID.length() <= 0)
				throw new EElUniversalCertStorageError(152068, "Failed to add certificate");
			return createAndAddCertificateContext(objectID);
		}
		finally
		{
			// Runs on success and on every exception path, so the parameter list is released
			// whichever way the try block ends.
			Object[] parametersRef = {parameters};
			SBUtils.freeAndNil(parametersRef);
			parameters = (TElCPParameters)parametersRef[0];
		}
	}

	public final int createCertificate(TElX509Certificate certData, TElX509CertificateEx key, int keySize, byte[] keyParams)
	{
		int result = 0;
		// Overloads without algorithm arguments use key algorithm 29697 with signature algorithm
		// 28932.
		result = createCertificate(certData, key, 29697, 28932, keySize, keyParams);
		return result;
	}

	public final int createCertificate(TElX509CertificateEx key, int keySize)
	{
		int result = 0;
		// The key-only overload also passes an empty key parameter array.
		result = createCertificate(null, key, 29697, 28932, keySize, SBUtils.emptyArray());
		return result;
	}

	public final int createCertificate(TElX509CertificateEx key, int keyAlg, int sigAlg, int keySize, byte[] keyParams)
	{
		int result = 0;
		result = createCertificate(null, key, keyAlg, sigAlg, keySize, keyParams);
		return result;
	}

	public final int createCertificate(TElX509CertificateEx key, int certAlgorithm, int keySize, byte[] keyParams)
	{
		int result = 0;
		result = createCertificate(null, key, certAlgorithm, keySize, keyParams);
		return result;
	}

	public final int createCertificate(TElX509CertificateEx key, int keySize, byte[] keyParams)
	{
		int result = 0;
		result = createCertificate(null, key, 29697, 28932, keySize, keyParams);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

}
