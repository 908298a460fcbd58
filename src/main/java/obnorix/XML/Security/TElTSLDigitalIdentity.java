/*
 * Holds one TSL digital identity: certificate bytes, a subject name, a subject key identifier,
 * optional key information and an Other node, and moves them to and from XML. The certificate
 * bytes are the stored form. getX509Certificate parses them lazily into the cached
 * FX509Certificate and reparses only when FX509CertificateDataUpdated is set by
 * setX509CertificateData, assign or loadFromXML. isMatch and isIssued read through that cache, and
 * when parsing or checking throws they set FInvalidX509CertificateData. After that they return
 * false until a certificate setter, assign or clear resets the flag. FOwnKeyValue decides whether
 * Destroy, clear and setKeyValue free FKeyValue or only drop the reference.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomCertStorage;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Represents a TSL digital identity.
 *
 */

public class TElTSLDigitalIdentity extends TElTSLNode 
{
	@Override
	public void Destroy()
	{

		// Releases the certificate bytes, the cached certificate, the SKI and the subject name,
		// each through a one-element holder whose result is written back to the field.
		byte[][] bs = new byte[1][];
		ArrayHelper.initByteArrays(bs, 0);
		bs[0] = FX509CertificateData;
		SBUtils.releaseArray(bs);
		FX509CertificateData = bs[0];
		Object[] os = {FX509Certificate};
		SBUtils.freeAndNil(os);
		FX509Certificate = (TElX509Certificate)os[0];
		byte[][] bs1 = new byte[1][];
		ArrayHelper.initByteArrays(bs1, 0);
		bs1[0] = FX509SKI;
		SBUtils.releaseArray(bs1);
		FX509SKI = bs1[0];
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FX509SubjectName;
		SBUtils.releaseString(ss);
		FX509SubjectName = ss[0];

		// A key that is not owned is only dropped, because whoever owns it (for example the source
		// of an assign) frees it.
		if (!FOwnKeyValue)
			FKeyValue = null;
		else
		{
			Object[] keyHolder = {FKeyValue};
			SBUtils.freeAndNil(keyHolder);
			FKeyValue = (TElXMLKeyInfoData)keyHolder[0];
		}

		// FOther is created by every constructor, so it is freed here without a null check.
		Object[] otherHolder = {FOther};
		SBUtils.freeAndNil(otherHolder);
		FOther = (TElTSLAnyType)otherHolder[0];

		

		super.Destroy();
	}

	@Override
	public void assign(TElTSLNode source)
	{
		if (!(source instanceof TElTSLDigitalIdentity))
			throw new EElTSLError(741381, "Invalid type cast");

		super.assign(source);

		TElTSLDigitalIdentity typedSource = (TElTSLDigitalIdentity)source;
		// The bytes are copied, and the updated flag makes the next getX509Certificate reparse
		// this copy instead of returning whatever the cache held before.
		FX509CertificateData = SBBufferUtils.cloneArray(typedSource.FX509CertificateData);
		FX509CertificateDataUpdated = true;

		FX509SubjectName = typedSource.FX509SubjectName;
		// The key object is shared, not copied. With FOwnKeyValue false, only the source frees it,
		// so this node never frees it a second time.
		FKeyValue = typedSource.FKeyValue;
		FOwnKeyValue = false;

		FInvalidX509CertificateData = false;

		FX509SKI = SBBufferUtils.cloneArray(typedSource.FX509SKI);

		// FOther is copied in place through its own assign. Both nodes always hold one, since
		// every constructor creates it.
		FOther.assign(typedSource.FOther);
	}

	@Override
	public void clear()
	{
		byte[][] bs = new byte[1][];
		ArrayHelper.initByteArrays(bs, 0);
		bs[0] = FX509CertificateData;
		SBUtils.releaseArray(bs);
		FX509CertificateData = bs[0];
		Object[] os = {FX509Certificate};
		SBUtils.freeAndNil(os);
		FX509Certificate = (TElX509Certificate)os[0];

		// With the data released and the flag false, getX509Certificate returns null until new
		// data is set.
		FX509CertificateDataUpdated = false;
		FInvalidX509CertificateData = false;
		byte[][] bs1 = new byte[1][];
		ArrayHelper.initByteArrays(bs1, 0);
		bs1[0] = FX509SKI;
		SBUtils.releaseArray(bs1);
		FX509SKI = bs1[0];
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FX509SubjectName;
		SBUtils.releaseString(ss);
		FX509SubjectName = ss[0];

		if (!FOwnKeyValue)
			FKeyValue = null;				
		else
		{
			Object[] keyHolder = {FKeyValue};
			SBUtils.freeAndNil(keyHolder);
			FKeyValue = (TElXMLKeyInfoData)keyHolder[0];
			// Ownership is dropped after freeing, so a later setKeyValue or Destroy does not free
			// the same object again.
			FOwnKeyValue = false;
		}

		// FOther is emptied, not freed, and stays in place for reuse.
		FOther.clear();	   
	}


	/**
	 * The X509SubjectName value.
	 */
	public String getX509SubjectName()
	{
		return this.FX509SubjectName;
	}

	public void setX509SubjectName(String value)
	{
		this.FX509SubjectName = value;
	}	    

	/**
	 * The KeyValue key information.
	 */
	public TElXMLKeyInfoData getKeyValue()
	{
		return this.FKeyValue;
	}	    

	/**
	 * If true, the KeyValue object is owned by this identity and is freed when it is destroyed or cleared.
	 */
	public boolean getOwnKeyValue()
	{
		return this.FOwnKeyValue;
	}

	/**
	 * Changes only the flag. Nothing is freed here, and setting true hands the current key to this
	 * node to free.
	 */
	public void setOwnKeyValue(boolean value)
	{
		this.FOwnKeyValue = value;
	}	    

	/**
	 * Holds the optional X509SKI value.
	 */
	public byte[] getX509SKI()
	{
		return FX509SKI;
	}

	/**
	 * Stores the caller's array itself, so later changes the caller makes to it show here.
	 */
	public void setX509SKI(byte[] value)
	{
		FX509SKI = value;
	}	    


	public final boolean isMatch(TElX509Certificate certificate)
	{
		boolean match = false;

		// Parsing is tried only for non-empty data that has not already failed.
		if (!FInvalidX509CertificateData && FX509CertificateData != null && FX509CertificateData.length > 0)
			try
			{
				TElX509Certificate cert = getX509Certificate();
				if ((cert != null) &&  cert.equals(certificate))
				{
					match = true;
				}
			}
			catch (Throwable rethrow)
			{
				// Any throwable marks the data invalid and leaves match false, so later calls skip
				// parsing until new data resets the flag.
				FInvalidX509CertificateData = true;
			}

		return match;
	}


	public final boolean isIssued(TElX509Certificate certificate)
	{
		boolean match = false;

		if (!FInvalidX509CertificateData && FX509CertificateData != null && FX509CertificateData.length > 0)
			try
			{
				TElX509Certificate cert = getX509Certificate();

				// Two checks must both pass: the stored certificate must be the issuer by name,
				// and the certificate must then validate against it, and that result becomes the
				// answer.
				if (cert != null && SBCustomCertStorage.isIssuerCertificate(certificate, cert, true))
					match = certificate.validateWithCA(cert);
			}
			catch (Throwable rethrow)
			{
				FInvalidX509CertificateData = true;
			}

		return match;
	}


	/**
	 * Returns the certificate loaded from the X509CertificateData, or null if there is no data.
	 */
	public final TElX509Certificate getX509Certificate()
	{
		TElX509Certificate result = null;
		// Empty data returns null even when an older cached certificate object still exists.
		if (FX509CertificateData != null && FX509CertificateData.length > 0)
		{
			if (FX509Certificate == null)
				FX509Certificate = new TElX509Certificate(null);

			// (re)load the cached certificate when the data has changed
			if (FX509CertificateDataUpdated)
			{
				FX509Certificate.loadFromBuffer(FX509CertificateData, 0, (FX509CertificateData != null) ? FX509CertificateData.length : 0);
				FX509Certificate.setSource((short) 5);
				// Clearing the flag after a successful load keeps repeated calls from reparsing.
				// If loadFromBuffer throws, the flag stays set and the next call tries again.
				FX509CertificateDataUpdated = false;
			}

			result = FX509Certificate;
		}

		return result;
	}

	public final void setX509Certificate(TElX509Certificate value)
	{
		if (value != null)
		{
			if (FX509Certificate == null)
				FX509Certificate = new TElX509Certificate(null);

			// The cache is filled from value through its clone method, and the data array receives
			// value's certificate binary. Data and cache then already agree, so the updated flag
			// stays false.
			value.clone(FX509Certificate, false);

			// The array is sized to getCertificateSize before the copy. For example, a 1200-byte
			// certificate yields a 1200-byte data array.
			FX509CertificateData = (byte[])ArrayHelper.resizeArray(FX509CertificateData, new byte[value.getCertificateSize()], false, true);
			SBBufferUtils.sbMove(value.getCertificateBinary(), 0, FX509CertificateData, 0, value.getCertificateSize());

			FX509CertificateDataUpdated = false;
			FInvalidX509CertificateData = false;
		}
		else
		{
			// Passing null drops both the cached certificate and the stored bytes.
			Object[] os = {FX509Certificate};
			SBUtils.freeAndNil(os);
			FX509Certificate = (TElX509Certificate)os[0];
			FX509CertificateData = SBUtils.emptyArray();
			FX509CertificateDataUpdated = false;
			FInvalidX509CertificateData = false;
		}	    
	}    


	/**
	 * Represents the DER binary content of the X509Certificate.
	 */
	public byte[] getX509CertificateData()
	{
		return FX509CertificateData;
	}	    

	public final void setX509CertificateData(byte[] value)
	{
		// The input is copied, so the caller's later changes to it do not reach this node, and the
		// next read reparses it.
		FX509CertificateData = SBBufferUtils.cloneArray(value);
		FX509CertificateDataUpdated = true;

		FInvalidX509CertificateData = false;
	}

	/**
	 * The Other node holding arbitrary data.
	 */
	public TElTSLAnyType getOther()
	{
		return FOther;
	}	   


	@Override
	public boolean isEmpty()
	{
		// All five parts must be empty. Any non-null key object makes the identity non-empty, even
		// if the key object itself holds nothing.
		return ((FX509CertificateData == null || FX509CertificateData.length == 0) && (FX509SKI == null || FX509SKI.length == 0) && (FX509SubjectName == null || FX509SubjectName.length() == 0) && (FKeyValue == null) && FOther.isEmpty());
	}	    

	public TElTSLDigitalIdentity(String _ns)
	{
		super(_ns);
		

		FX509CertificateData = SBUtils.emptyArray();
		FX509Certificate = null;
		FX509CertificateDataUpdated = false;
		FX509SubjectName = SBStrUtils.EmptyString;
		FKeyValue = null;
		FOwnKeyValue = false;
		FInvalidX509CertificateData = false;
		FX509SKI = SBUtils.emptyArray();
		// Every instance owns a non-null FOther, which assign, clear, isEmpty and saveToXML rely
		// on.
		FOther = new TElTSLAnyType("Other");
	}
	
	public TElTSLDigitalIdentity()
	{
		// Passes the fixed name "DigitalId" to the base constructor. Otherwise it starts from the
		// same empty state as the other constructor.
		super("DigitalId");
		

		FX509CertificateData = SBUtils.emptyArray();
		FX509Certificate = null;
		FX509CertificateDataUpdated = false;
		FX509SubjectName = SBStrUtils.EmptyString;
		FKeyValue = null;
		FOwnKeyValue = false;
		FInvalidX509CertificateData = false;
		FX509SKI = SBUtils.emptyArray();
		FOther = new TElTSLAnyType("Other");
	}	

	public static TElTSLDigitalIdentity create__fpcvirtualclassmethod__(Class cls,String _ns)
	{
		return new TElTSLDigitalIdentity(_ns);
	}
	
	public static TElTSLDigitalIdentity create(Class cls, String _ns)
	{		
		ClassMethodInvoker tempClassMethodInvoker = new ClassMethodInvoker();
		// Same pattern as the other node classes: an invoker for create__fpcvirtualclassmethod__
		// on cls is copied into the empty invoker, and the call is made with _ns.
		ClassMethodInvoker result = new ClassMethodInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class});
		result.fpcDeepCopy(tempClassMethodInvoker);
		return tempClassMethodInvoker.invoke( _ns);
	} 


	/**
	 * The stored form of the certificate, from which FX509Certificate is parsed.
	 */
	protected byte[] FX509CertificateData;
	protected TElX509Certificate FX509Certificate;
	/**
	 * True when FX509CertificateData has changed since the cache was last loaded.
	 */
	protected boolean FX509CertificateDataUpdated;
	protected String FX509SubjectName;
	protected TElXMLKeyInfoData FKeyValue;
	/**
	 * Whether this node must free FKeyValue itself.
	 */
	protected boolean FOwnKeyValue;
	/**
	 * Set after parsing or checking the certificate data threw, so isMatch and isIssued stop
	 * retrying.
	 */
	protected boolean FInvalidX509CertificateData;
	protected byte[] FX509SKI;
	protected TElTSLAnyType FOther;

	
	@Override
	public void loadFromXML(TElXMLDOMElement e, short behaviors)
	{
		super.loadFromXML(e, behaviors);

		// The TSL children are looked up in the namespace chosen by behaviors. KeyValue is found
		// through SBXMLSec.findChildElementSig instead.
		String ns = SBTrustedListCore.getTSLNamespaceURI(behaviors);
		TElXMLDOMElement chld = SBXMLUtils.findChildElement(e, "X509Certificate", ns);
		if (chld != null)
		{
			// The Base64 text is decoded, and the flag makes the next getX509Certificate parse the
			// new bytes.
			FX509CertificateData = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(chld));
			FX509CertificateDataUpdated = true;
		}

		chld = SBXMLUtils.findChildElement(e, "X509SubjectName", ns);
		if (chld != null)
			FX509SubjectName = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(chld));

		chld = SBXMLSec.findChildElementSig(e, "KeyValue");
		if (chld != null)
		{
			// Ownership is taken only when the loader returns an object.
			FKeyValue = SBXMLSec.loadKeyValueFromXML(chld);
			if (FKeyValue != null)
				FOwnKeyValue = true;
		}

		chld = SBXMLUtils.findChildElement(e, "X509SKI", ns);
		if (chld != null)
			FX509SKI = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(chld));

		// Other is loaded in place into the existing FOther.
		chld = SBXMLUtils.findChildElement(e, "Other", ns);
		if (chld != null)
			FOther.loadFromXML(chld, behaviors);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		// On save, the namespace comes from FTSLVersion rather than from a behaviors value.
		String ns = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);

		if (FX509CertificateData != null && FX509CertificateData.length > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,result, doc.createElementNS(ns, "X509Certificate"), SBXMLUtils.convertToBase64String(FX509CertificateData), (short) 1);

		if ((FX509SubjectName != null) &&  FX509SubjectName.length() > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,result, doc.createElementNS(ns, "X509SubjectName"), SBXMLUtils.stringToXMLString(FX509SubjectName), (short) 0);

		if (FKeyValue != null)
		{
			// The result element is pushed on the formatter while the key item is built and popped
			// afterwards, so the pair stays balanced.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter,result);
			TElXMLDOMNode keyItem = SBXMLSec.saveKeyItemToXML(FKeyValue, doc, formatter);
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			if (keyItem != null)
			{
				// A key element goes through the formatter when one is given. Otherwise, or for a
				// key item that is not an element, it is attached directly with appendChild.
				if ((formatter != null) &&  keyItem instanceof TElXMLDOMElement)
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,result, (TElXMLDOMElement)keyItem);
				else
					result.appendChild(keyItem);
			}
		}

		if (FX509SKI != null && FX509SKI.length > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,result, doc.createElementNS(ns, "X509SKI"), SBXMLUtils.convertToBase64String(FX509SKI), (short) 1);

		// Other is written only when it holds something, and it first receives this node's
		// FTSLVersion.
		if (!FOther.isEmpty())
		{
			FOther.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,result, FOther, doc);
		}

		return result;
	}
	// helper function to call a virtual class method by address. used by create to create the object with the right type 
	public final static class ClassMethodInvoker  extends VirtualClassMethodInvoker
	{
		public ClassMethodInvoker(MethodRecord vmtAddr)
		{
			super(vmtAddr);
		}
		
		public ClassMethodInvoker(Object vmtAddr, String methodName, Class[] methodTypes)
		{
			super(vmtAddr, methodName, methodTypes);
		}

		public ClassMethodInvoker()
		{
		}

		public final TElTSLDigitalIdentity invoke(String _ns)
		{
			return (TElTSLDigitalIdentity)invokeObjectFunc(new Object[]{_ns});
		}		
	}
	/**
	 * Setting the same object is a no-op, so an owned key is never freed while it is still in use.
	 * Otherwise an owned old key is freed, and the new one is not owned unless
	 * setOwnKeyValue(true) follows.
	 */
	public final void setKeyValue(TElXMLKeyInfoData value)
	{
		TElXMLKeyInfoData current = FKeyValue;
		if (current != value)
		{
			if (FOwnKeyValue)
			{
				Object[] os = {current};
				SBUtils.freeAndNil(os);
				FKeyValue = (TElXMLKeyInfoData)os[0];
				FOwnKeyValue = false;
			}

			FKeyValue = value;
		}
	}
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}


}
