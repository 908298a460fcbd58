/*
 * Identifies one certificate inside an XAdES structure by a digest of the certificate plus its
 * issuer name and serial number, and tests whether a given certificate matches. The digest and
 * issuer-serial parts are child elements created by each versioned constructor. loadFromXML fills
 * them from the CertDigest and IssuerSerial children, and saveToXML writes them back in that order
 * after the base element. clear resets them and Destroy frees them, and an optional URI attribute
 * is kept only when the version is not 1.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCertID extends TElXMLAdESElement
{
	
	public final boolean isMatch(TElX509Certificate cert)
	{
		return isMatch(cert, false);
	}
	
	/**
	 * Checks three things in order and returns false at the first that fails: the stored digest
	 * against a digest of cert, the stored issuer name against the certificate's issuer, then the
	 * serial numbers; a null cert gives false. When checkSerialNumber is true and no serial is
	 * stored, a matching digest and issuer are enough. Otherwise both serials are converted with
	 * toCryptoBinary and compared by content, so an empty stored serial then matches only if the
	 * certificate's serial converts to the same content.
	 */
	public final boolean isMatch(TElX509Certificate cert, boolean checkSerialNumber)
	{
		boolean result = false;
		byte[] dig;
		
		result = false;
		if (cert != null)
		{
			// The SHA-1 and MD5 method URIs are compared against hashes the certificate already
			// provides; every other URI needs a fresh hash over the whole certificate encoding.
			if ((getCertDigest().getDigestMethod().equals("http://www.w3.org/2000/09/xmldsig#sha1")))
			{
				dig = SBBufferUtils.digestToBinary160(cert.getHashSHA1());
				boolean b = SBBufferUtils.compareMem(getCertDigest().getDigestValue(), dig);
				// wipe the computed digest before leaving
				byte[][] digRef = new byte[1][];
				ArrayHelper.initByteArrayElements(digRef, 0);
				digRef[0] = dig;
				SBUtils.releaseArray(digRef);
                if (!b)
                {
					return result;
                }
			}
			else if ((getCertDigest().getDigestMethod().equals("http://www.w3.org/2001/04/xmldsig-more#md5")))
			{
				dig = SBBufferUtils.digestToBinary128(cert.getHashMD5());
				boolean b = SBBufferUtils.compareMem(getCertDigest().getDigestValue(), dig);
				byte[][] digRef = new byte[1][];
				ArrayHelper.initByteArrayElements(digRef, 0);
				digRef[0] = dig;
				SBUtils.releaseArray(digRef);
                if (!b)
                {
					return result;
                }
			}
			else
			{
				try
				{
					boolean b = true;
					// Maps the URI to a digest method and then to a hash algorithm, with no crypto
					// provider given.
					TElHashFunction hash = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(getCertDigest().getDigestMethod())), (TElCustomCryptoProvider) null);
					try
					{
						hash.update(cert.getCertificateBinary(), 0, cert.getCertificateSize());
						dig = hash.finish();
						b = SBBufferUtils.compareMem(getCertDigest().getDigestValue(), dig);
						byte[][] digRef = new byte[1][];
						ArrayHelper.initByteArrayElements(digRef, 0);
						digRef[0] = dig;
						SBUtils.releaseArray(digRef);
					}
					finally
					{
						// The hash object is freed whether or not hashing or the comparison fails.
						Object[] tempVar2 = {hash};
						SBUtils.freeAndNil(tempVar2);
						hash = (TElHashFunction) tempVar2[0];
					}
	                if (!b)
	                {
						return result;
	                }
				}
				catch (Exception e)
				{
					// A failure while hashing goes to the default handler: if it asks for
					// propagation the exception is rethrown, otherwise the certificate is treated
					// as not matching.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
					{
						throw e;
					}
					return result;
				}
			}

			// Issuer names are compared as strings in non-strict mode, so a digest match alone
			// never decides the result.
			if (SBRDN.nonstrictCompareRDNAsStrings(getIssuerSerial().getIssuerRDN(), cert.getIssuerRDN()))
			{
				byte[] serialNumber = getIssuerSerial().getSerialNumber();
				if (((serialNumber == null) || (serialNumber.length == 0)) && (checkSerialNumber))
				{
					result = true;
				}
				else
				{
					byte[] serialNumber1 = SBXMLSec.toCryptoBinary(cert.getSerialNumber());
					byte[] serialNumber2 = SBXMLSec.toCryptoBinary(getIssuerSerial().getSerialNumber());

					result = SBBufferUtils.compareContent(serialNumber1, serialNumber2);

					// Both converted serial buffers are released after the comparison, as the
					// digests are above.
					byte[][] serialRef1 = new byte[1][];
					ArrayHelper.initByteArrayElements(serialRef1, 0);
					serialRef1[0] = serialNumber1;
					SBUtils.releaseArray(serialRef1);
					byte[][] serialRef2 = new byte[1][];
					ArrayHelper.initByteArrayElements(serialRef2, 0);
					serialRef2[0] = serialNumber2;
					SBUtils.releaseArray(serialRef2);
				}
			}
			else
			{
				return result;
			}
		}
		else
		{
			return result;
		}
		return result;
	}
	
	public TElXMLCertID(short aVersion)
	{
		super(aVersion, "Cert", false);

		// The issuer-serial child is created with this element's namespace URI.
		FCertDigest = new TElXMLDigestAlgAndValue(aVersion, "CertDigest");
		FIssuerSerial = new TElXMLIssuerSerial("IssuerSerial", FNamespaceURI, "");

		FURI = obnorix.XML.SBXMLDefs.EmptyXMLString;
	}

	public TElXMLCertID(short aVersion, String nm)
	{
		super(aVersion, nm, false);
		
		FCertDigest = new TElXMLDigestAlgAndValue(aVersion, "CertDigest");
		FIssuerSerial = new TElXMLIssuerSerial("IssuerSerial", FNamespaceURI, "");

		FURI = obnorix.XML.SBXMLDefs.EmptyXMLString;
	}

	public TElXMLCertID(short aVersion, String nm, boolean uq)
	{
		super(aVersion, nm, uq);
		
		FCertDigest = new TElXMLDigestAlgAndValue(aVersion, "CertDigest");
		FIssuerSerial = new TElXMLIssuerSerial("IssuerSerial", FNamespaceURI, "");

		FURI = obnorix.XML.SBXMLDefs.EmptyXMLString;
	}

	/**
	 * Creates none of the child elements that the other constructors create.
	 */
	public TElXMLCertID()
	{
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLCertID create(Class aClass, short aVersion, String nm, boolean uq) {
        // An empty invoker receives a deep copy of one bound to aClass's
        // create__fpcvirtualclassmethod__, so the call lands on the factory declared by aClass
        // rather than always this one.
        __fpc_virtualclassmethod_pv_t570 invoker = new __fpc_virtualclassmethod_pv_t570();
        new __fpc_virtualclassmethod_pv_t570(aClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(aVersion, nm, uq);
    }

    public static TElXMLCertID create__fpcvirtualclassmethod__(Class aClass, short aVersion, String nm, boolean uq) {
        return new TElXMLCertID(
            aVersion,
            nm,
            uq
        );
    }

	@Override
	public void assign(TElXMLAdESElement Source)
	{
		// Copying from another element is not supported; any call throws.
		throw new EElXMLAdESError("Not implemented");
	}

	@Override
	public TElXMLAdESElement createInstance(short version)
	{
		// New instances get the default element name Cert.
		return new TElXMLCertID(version);
	}

	@Override
	public boolean isEmpty()
	{
        // Empty only when both the digest and the issuer-serial children are empty; the URI is not
        // considered.
        return (FCertDigest.isEmpty() && FIssuerSerial.isEmpty());
	}

	public TElXMLDigestAlgAndValue getCertDigest()
	{
		return FCertDigest;
	}

	public TElXMLIssuerSerial getIssuerSerial()
	{
		return FIssuerSerial;
	}

	public String getURI()
	{
		return FURI;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		TElXMLDOMElement ElemChild;

		super.loadFromXML(elem);

		// Version 1 has no URI attribute, so the URI is reset to an empty string instead of being
		// read.
		FURI = (FVersion != 1) ? elem.getAttribStrings("URI") : "";

		// A missing CertDigest or IssuerSerial child leaves that part as it was, so call clear
		// first for a fresh load.
		ElemChild = SBXMLSec.findChildElementXAdES(elem, "CertDigest", FNamespaceURI);
		if (ElemChild != null)
		{
			FCertDigest.loadFromXML(ElemChild);
		}

		ElemChild = SBXMLSec.findChildElementXAdES(elem, "IssuerSerial", FNamespaceURI);
		if (ElemChild != null)
		{
			FIssuerSerial.loadFromXML(ElemChild);
		}
	}

	public final void setURI(String value)
	{
		// Under version 1 a URI is rejected with an error rather than ignored.
		if (FVersion == 1)
		{
			throw new EElXMLAdESError(726278, "Property not supported in specified XAdES version.");
		}
		FURI = value;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement elem;

		elem = super.saveToXML(document, formatter);

		if (FVersion != 1)
		{
			// The URI attribute is written only for versions other than 1 and only when it is
			// non-empty, matching what loadFromXML reads.
			if (FURI != null && FURI.length() > 0)
			{
				elem.setAttribStrings("URI", FURI);
			}
		}

		// Children are appended in a fixed order, digest before issuer serial.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, elem, FCertDigest, document);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, elem, FIssuerSerial, document);

		return elem;
	}

	@Override
	public void clear()
	{
		super.clear();
		FCertDigest.clear();
		FIssuerSerial.clear();
		FURI = obnorix.XML.SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy()
	{
		// Frees both children and releases the URI before the base teardown; the object must not
		// be used afterwards.
		Object[] tempVar = {FIssuerSerial};
		SBUtils.freeAndNil(tempVar);
		FIssuerSerial = (TElXMLIssuerSerial) tempVar[0];

		Object[] tempVar2 = {FCertDigest};
		SBUtils.freeAndNil(tempVar2);
		FCertDigest = (TElXMLDigestAlgAndValue) tempVar2[0];

		String[] tempVar3 = new String[1];
		ArrayHelper.initStringElements(tempVar3, 0);
		tempVar3[0] = FURI;
		SBUtils.releaseString(tempVar3);
		FURI = tempVar3[0];
		super.Destroy();
	}
	
	
	/**
	The digest of the certificate.
	*/
	protected TElXMLDigestAlgAndValue FCertDigest;
	
	/**
	The values that identify the certificate issuer and the certificate's serial number.
	*/
	protected TElXMLIssuerSerial FIssuerSerial;
	
	/**
	The value of the URI attribute.
	*/
	protected String FURI;

    /**
     * Typed wrapper that calls the bound class method and casts its result to TElXMLCertID.
     */
    public static final class __fpc_virtualclassmethod_pv_t570 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t570(MethodRecord record) {
            super(record);
        }

        public __fpc_virtualclassmethod_pv_t570(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t570() {}

        public final TElXMLCertID invoke(short aVersion, String nm, boolean uq) {
            return (TElXMLCertID) invokeObjectFunc(new Object[]{aVersion, nm, uq});
        }
    }
}
