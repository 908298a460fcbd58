/*
 * Implements a transform that decrypts the encrypted-data elements found under DOM nodes and
 * appends the resulting plaintext bytes to FTransformedData. Both node-based transformData
 * overloads collect those elements with getEncryptedDataElements and pass each element node to
 * decryptBinary. decryptBinary drives a TElXMLDecryptor and, when FOnKeyData has a handler, asks
 * that handler for further keys after each failed attempt. Raw byte input is rejected with an
 * exception. The static create and algorithm methods route through a class argument to the
 * matching __fpcvirtualclassmethod__ variants.
 */
package obnorix.XML.Security;

import app.crypto.support.ProcVar;
import app.crypto.support.ProcVarBase;
import app.crypto.support.RuntimeFlags;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLBinaryDecryptionTransform extends TElXMLCustomDecryptionTransform
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static String getDefaultTransformAlgorithmURI(Class fpcVirtualClassParameter)
	{
		return TElXMLCustomDecryptionTransform.getDefaultTransformAlgorithmURI(fpcVirtualClassParameter);
	}
	
	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class fpcVirtualClassParameter)
	{
		return "http://www.w3.org/2002/07/decrypt#Binary";
	}
	
	public static boolean isTransformAlgorithmSupported(Class fpcVirtualClassParameter, String transformAlgorithmURI)
	{
		return TElXMLCustomDecryptionTransform.isTransformAlgorithmSupported(fpcVirtualClassParameter, transformAlgorithmURI);
	}
	
	/**
	 * Matching is an exact, case-sensitive String.equals against the binary decryption URI, so a
	 * null URI throws NullPointerException.
	 */
	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class fpcVirtualClassParameter, String transformAlgorithmURI)
	{
		int tempVar = RuntimeFlags.value;
		return transformAlgorithmURI.equals("http://www.w3.org/2002/07/decrypt#Binary");
	}
	
	@Override
	public short transformData(TElXMLDOMNodeList node, TElXMLDOMNode[] objects)
	{
		short result = 0;
		int I = 0;
		TElXMLNodeSet enc = null;
		clearData();
		if (node != null)
		{
			// The do-while runs lastNode + 1 times; a list of length 3 visits I = 0, 1, 2, and an
			// empty list skips the loop entirely.
			int lastNode = node.getLength() - 1;
			if (lastNode >= 0)
			{
				I = -1;
				do
				{
					I += 1;
					enc = getEncryptedDataElements(node.getItem(I));
					try
					{
						int lastEnc = enc.getCount() - 1;
						if (lastEnc >= 0)
						{
							int J = -1;
							do
							{
								J += 1;
								// Only nodes of DOM type 1 (elements) are decrypted, which is what
								// makes the cast to TElXMLDOMElement valid; other node kinds in
								// the set are skipped.
								if (enc.getNode(J).getNodeType() == 1)
									FTransformedData = SBBufferUtils.sbConcatArrays(FTransformedData, decryptBinary((TElXMLDOMElement)(enc.getNode(J))));
							}
							while (!(lastEnc <= J));
						}
					}
					finally
					{
						// The node set is released in finally, so it is freed even when
						// decryptBinary throws partway through the loop.
						Object[] holder = new Object[] {enc};
						SBUtils.freeAndNil(holder );
						enc = (TElXMLNodeSet)(holder[0]);
					}
				}
				while (!(lastNode <= I));
			}
		}
		// A null or empty input still returns 1, with nothing appended to FTransformedData.
		result = (short) (1);
		return result;
	}
	
	@Override
	public short transformData(TElXMLDOMNode node, TElXMLDOMNode node2)
	{
		short result = 0;
		int I = 0;
		TElXMLNodeSet enc = null;
		clearData();
		if (node != null)
		{
			// The second parameter is not read; only encrypted data under the first node is
			// decrypted.
			enc = getEncryptedDataElements(node);
			try
			{
				int lastEnc = enc.getCount() - 1;
				if (lastEnc >= 0)
				{
					I = -1;
					do
					{
						I += 1;
						if (enc.getNode(I).getNodeType() == 1)
							FTransformedData = SBBufferUtils.sbConcatArrays(FTransformedData, decryptBinary((TElXMLDOMElement)(enc.getNode(I))));
					}
					while (!(lastEnc <= I));
				}
			}
			finally
			{
				Object[] holder = new Object[] {enc};
				SBUtils.freeAndNil(holder );
				enc = (TElXMLNodeSet)(holder[0]);
			}
		}
		result = (short) (1);
		return result;
	}
	
	@Override
	public short transformData(byte[] objects)
	{
		clearData();
		// This transform has no byte-input path, so the call always ends in this exception after
		// clearData.
		throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "Binary Decryption", "");
	}
	
	public static TElXMLBinaryDecryptionTransform create(Class fpcVirtualClassParameter)
	{
		TElXMLBinaryDecryptionTransform.__fpc_virtualclassmethod_pv_t403 procVar = new TElXMLBinaryDecryptionTransform.__fpc_virtualclassmethod_pv_t403();
		// The temporary procedural variable names create__fpcvirtualclassmethod__ on the given
		// class; fpcDeepCopy copies it into procVar, whose invoke returns the new instance.
		new TElXMLBinaryDecryptionTransform.__fpc_virtualclassmethod_pv_t403(fpcVirtualClassParameter, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(procVar);
		return procVar.invoke();
	}
	
	public static TElXMLBinaryDecryptionTransform create__fpcvirtualclassmethod__(Class fpcVirtualClassParameter)
	{
		return new TElXMLBinaryDecryptionTransform();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public TElXMLTransform clone_2()
	{
		TElXMLTransform result = null;
		TElXMLBinaryDecryptionTransform other = new TElXMLBinaryDecryptionTransform();
		other.setTransformAlgorithmURI(this.FTransformAlgorithmURI);
		// Plain assignment, so the clone and this transform share the same key data object.
		other.FKeyData = this.FKeyData;
		this.FOnKeyData.fpcDeepCopy(other.FOnKeyData);
		int lastExcept = FExcepts.getCount() - 1;
		if (lastExcept >= 0)
		{
			int I = -1;
			do
			{
				I += 1;
				// Each except entry is cloned individually before being added to the copy.
				other.add(this.getExcept(I).clone());
			}
			while (!(lastExcept <= I));
		}
		result = other;
		return result;
	}
	
	public final byte[] decryptBinary(TElXMLDOMElement enc)
	{
		byte[] result = null;
		TElXMLDecryptor decr = null;
		int res = 0;
		TElXMLKeyInfoData kd = null;
		TELXMLDecryptKeyDataEventParams params = null;
		decr = new TElXMLDecryptor(null);
		try
		{
			decr.load(enc);
			// With no key data, res is set to a nonzero code other than 34050, so decryption
			// counts as failed and the handler loop below can still supply a key.
			if (FKeyData == null)
				res = 34303;
			else
			{
				// getEncryptKey decides where the key goes: directly as the data key when false,
				// or as the key-encryption key when true.
				if (decr.getEncryptKey() == false)
					decr.setKeyData(FKeyData);
				else
					decr.setKeyEncryptionKeyData(FKeyData);
				res = decr.decrypt(enc.getOwnerDocument());
			}

			// Ask the key data handler for other keys until decryption succeeds or the handler gives up
			if (FOnKeyData.method.method != null)
			{
				// Codes 0 and 34050 are both treated as success here and at the final check; any
				// other code triggers another request to the handler.
				while (((res != 0) && (res != 34050)) == true)
				{
					params = new TELXMLDecryptKeyDataEventParams();
					try
					{
						params.KeyData = null;
						params.Result = false;
						FOnKeyData.invoke(this, enc, decr, res, params);
						if ((params.Result == false) == true)
						{
							break;
						}
						else
							kd = params.KeyData;
					}
					finally
					{
						Object[] holder = new Object[] {params};
						SBUtils.freeAndNil(holder );
						params = (TELXMLDecryptKeyDataEventParams)(holder[0]);
					}

					// A null KeyData from the handler leaves the decryptor's keys unchanged, and
					// the decrypt below is retried with them.
					if (kd != null)
					{
						if (decr.getEncryptKey() == false)
							decr.setKeyData(kd);
						else
							decr.setKeyEncryptionKeyData(kd);
					}
					res = decr.decrypt(enc.getOwnerDocument());
				}

			}

			// If the handler declined or none is set, a remaining failure code is reported in
			// hexadecimal, for example 34303 as 0x85ff.
			if (!((res == 0) || (res == 34050)))
				throw new EElXMLTransformError(725516, "Binary decryption transform failed. Error code: 0x%x", res);
			result = decr.getDecryptedData();
			return result;
		}
		finally
		{
			// The decryptor is freed whether the result was returned or an exception was raised.
			Object[] holder = new Object[] {decr};
			SBUtils.freeAndNil(holder );
			decr = (TElXMLDecryptor)(holder[0]);
		}

	}
	
	public static final class __fpc_virtualclassmethod_pv_t403 extends ProcVar
	{
		public __fpc_virtualclassmethod_pv_t403()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t403(Object fpcSelfParameter, String methodNameFpSubParameter, Class[] methodArgsParameter)
		{
			super(fpcSelfParameter, methodNameFpSubParameter, methodArgsParameter);
		}
		
		public __fpc_virtualclassmethod_pv_t403(ProcVarBase copyFrom)
		{
			super(copyFrom);
		}
		
		public final TElXMLBinaryDecryptionTransform invoke()
		{
			return (TElXMLBinaryDecryptionTransform)(invokeObjectFunc(new Object[0]));
		}
		
	}
	
}
