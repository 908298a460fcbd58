/*
 * Holds Diffie-Hellman key parameters (P, Q, generator, public value, seed and counter) as raw
 * byte arrays and converts them to and from a ds KeyValue element that wraps an xenc DHKeyValue
 * child. loadFromXML resets all six fields, checks the outer element, then walks the DHKeyValue
 * children and base64-decodes each recognised one into its field; it requires a non-empty public
 * value. saveToXML encodes each field through toCryptoBinary and base64 and emits a child only
 * when that text is non-empty. The create factories look up create__fpcvirtualclassmethod__ on the
 * class passed as _self and call it through a typed MethodPointer.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoDHData extends TElXMLKeyInfoAsymmetricData 
{


	/**
	 * Both argument-taking constructors set these arrays to empty, and loadFromXML resets them to
	 * empty, so the getters return the stored array itself rather than null once either has run.
	 */
	protected  byte[] FP;

	protected  byte[] FQ;

	protected  byte[] FGenerator;

	protected  byte[] FPublicKey;

	protected  byte[] FSeed;

	protected  byte[] FPgenCounter;
	public static TElXMLKeyInfoDHData create(Class _self, boolean createValid) 
	{
		CreateMethodPointer m = new CreateMethodPointer();
		// Binds a pointer to the method on _self that matches (Class, boolean) and passes it to
		// fpcDeepCopy with m; m then performs the call and casts the result.
		new CreateMethodPointer(_self, "create__fpcvirtualclassmethod__", new Class[] {Class.class,boolean.class} ).fpcDeepCopy(m);
		return m.invoke(createValid);
	}


	public static TElXMLKeyInfoDHData create(Class _self, 
                boolean createValid, 
                TElCustomCryptoProviderManager cryptoProviderManager, 
                TElCustomCryptoProvider cryptoProvider) 
	{
		CreateWithProviderMethodPointer m = new CreateWithProviderMethodPointer();
		new CreateWithProviderMethodPointer(_self, "create__fpcvirtualclassmethod__", new Class[] {Class.class,boolean.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class} ).fpcDeepCopy(m);
		return m.invoke(createValid,
                cryptoProviderManager,
                cryptoProvider);
	}


	/**
	 * Ignores _self and always builds this exact class; it is the target that the reflective
	 * create overloads look up by name.
	 */
	public static TElXMLKeyInfoDHData create__fpcvirtualclassmethod__(Class _self, boolean createValid) 
	{
		return new TElXMLKeyInfoDHData(createValid);
	}


	public static TElXMLKeyInfoDHData create__fpcvirtualclassmethod__(Class _self, 
                boolean createValid, 
                TElCustomCryptoProviderManager cryptoProviderManager, 
                TElCustomCryptoProvider cryptoProvider) 
	{
		return new TElXMLKeyInfoDHData(createValid,
                cryptoProviderManager,
                cryptoProvider);
	}

	/**
	 * Unlike the other constructors this one leaves every byte field null, so the getters return
	 * null until loadFromXML runs.
	 */
	public TElXMLKeyInfoDHData() 
	{
		
	}

	
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
			
	}

	@Override
	public void Destroy() 
	{
		// Each field is placed in a one-element holder so releaseArray can work on it by
		// reference, and the holder's content is written back to the field; super.Destroy runs
		// only after all six fields are handled.
		byte[][] t0 = new byte[1][];
		ArrayHelper.initBytes(t0, 0);
		t0[0] = FP;
		SBUtils.releaseArray(t0);
		FP = t0[0];
		byte[][] t1 = new byte[1][];
		ArrayHelper.initBytes(t1, 0);
		t1[0] = FQ;
		SBUtils.releaseArray(t1);
		FQ = t1[0];
		byte[][] t2 = new byte[1][];
		ArrayHelper.initBytes(t2, 0);
		t2[0] = FGenerator;
		SBUtils.releaseArray(t2);
		FGenerator = t2[0];
		byte[][] t3 = new byte[1][];
		ArrayHelper.initBytes(t3, 0);
		t3[0] = FPublicKey;
		SBUtils.releaseArray(t3);
		FPublicKey = t3[0];
		byte[][] t4 = new byte[1][];
		ArrayHelper.initBytes(t4, 0);
		t4[0] = FSeed;
		SBUtils.releaseArray(t4);
		FSeed = t4[0];
		byte[][] t5 = new byte[1][];
		ArrayHelper.initBytes(t5, 0);
		t5[0] = FPgenCounter;
		SBUtils.releaseArray(t5);
		FPgenCounter = t5[0];

		super.Destroy();
	}

	
	/**
	 * Field setup follows super, so the parent constructor sees these fields still null.
	 */
	public TElXMLKeyInfoDHData(boolean createValid) 
	{
		super(createValid);
		FP = new byte[0]; 
		FQ = new byte[0]; 
		FGenerator = new byte[0]; 
		FPublicKey = new byte[0]; 
		FSeed = new byte[0]; 
		FPgenCounter = new byte[0]; 
	}

	
	public TElXMLKeyInfoDHData(boolean createValid, 
                    TElCustomCryptoProviderManager cryptoProviderManager, 
                    TElCustomCryptoProvider cryptoProvider) 
	{
		super(createValid,
                    cryptoProviderManager,
                    cryptoProvider);
		FP = new byte[0]; 
		FQ = new byte[0]; 
		FGenerator = new byte[0]; 
		FPublicKey = new byte[0]; 
		FSeed = new byte[0]; 
		FPgenCounter = new byte[0]; 
	}

	
	public byte[] getGenerator()  {
			return FGenerator;
	}

	public byte[] getP()  {
			return FP;
	}

	public byte[] getPgenCounter()  {
			return FPgenCounter;
	}

	public byte[] getPublicKey()  {
			return FPublicKey;
	}

	public byte[] getQ()  {
			return FQ;
	}

	public byte[] getSeed()  {
			return FSeed;
	}

	
	
	/**
	 * Typed wrapper over MethodPointer: invoke boxes createValid into an Object array and casts
	 * the returned object to this class.
	 */
	public static final class CreateMethodPointer extends MethodPointer
	{
		public CreateMethodPointer(){}
		public CreateMethodPointer(Object declaringObject, String methodName, Class[] formalParams)
		{
			super(declaringObject, methodName, formalParams );
		}
		
		
		public CreateMethodPointer(ClassTypeDescriptor _ctd)
		{
			super(_ctd);
		}
		
		
		public final TElXMLKeyInfoDHData invoke(boolean createValid) 
		{
			return  ((TElXMLKeyInfoDHData)invokeObjectFunc(new Object[]{Boolean.valueOf(createValid)}) );
		}
		
	}
	
	
	/**
	 * Same as CreateMethodPointer, but for the three-argument create; manager and provider are
	 * passed through unchanged.
	 */
	public static final class CreateWithProviderMethodPointer extends MethodPointer
	{
		public CreateWithProviderMethodPointer(){}
		public CreateWithProviderMethodPointer(Object declaringObject, String methodName, Class[] formalParams)
		{
			super(declaringObject, methodName, formalParams );
		}
		
		
		public CreateWithProviderMethodPointer(ClassTypeDescriptor _ctd)
		{
			super(_ctd);
		}
		
		
		public final TElXMLKeyInfoDHData invoke(boolean createValid, 
                TElCustomCryptoProviderManager cryptoProviderManager, 
                TElCustomCryptoProvider cryptoProvider) 
		{
			return  ((TElXMLKeyInfoDHData)invokeObjectFunc(new Object[]{Boolean.valueOf(createValid), cryptoProviderManager, cryptoProvider}) );
		}
		
	}
	

	@Override
	public void loadFromXML(TElXMLDOMNode value) 
	{
		// Holds the most recently decoded child value; the finally block releases this holder
		// whether decoding ends normally or with an error.
		byte[] b = new   byte[0]; 

		// Clearing first means a rejected element never keeps values from an earlier load, but a
		// failure partway through the loop still leaves fields decoded from earlier children.
		FP = new byte[0]; 
		FQ = new byte[0]; 
		FGenerator = new byte[0]; 
		FPublicKey = new byte[0]; 
		FSeed = new byte[0]; 
		FPgenCounter = new byte[0]; 
		// value must be an element named KeyValue whose namespace is the XML-DSig one or whose
		// prefix is ds; for example KeyValue with prefix ds in any other namespace is still
		// accepted, while a non-element raises 725009.
		if (value == null)
  {
			throw new EElXMLError(725003, "No XML element available.");
		}
		else
		if ((!(value instanceof TElXMLDOMElement)) || (0 != ArrayHelper.compare(value.getLocalName(), "KeyValue")) || 
			((0 != ArrayHelper.compare(value.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#")) && 
			(0 != ArrayHelper.compare(value.getPrefix(), "ds"))))
  {
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
		}

		// Only the DHKeyValue found here is read; any other children of KeyValue are ignored.
		TElXMLDOMElement e = SBXMLSec.findChildElementEnc( (TElXMLDOMElement)(value), "DHKeyValue");
		if (e == null)
  {
			throw new EElXMLError(725010, "XML element '%s' not found.", "DHKeyValue");
		}

		try 
		{
			// Element children count only if their namespace is xmlenc or their prefix is xenc. An
			// element in any other namespace fails both tests, is neither text nor comment, and so
			// raises 725008 rather than 725009. A repeated name such as two P children keeps the
			// later value.
			TElXMLDOMNode k = e.getFirstChild();
			while (k != null)
			{
				// node types: 1 = element, 3 = text, 8 = comment
				if ((k.getNodeType() == 1) && ((0 == ArrayHelper.compare(k.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#")) || 
				(0 == ArrayHelper.compare(k.getPrefix(), "xenc"))))
  {
					// The text is decoded before the local name is checked, so an unrecognised
					// xenc element still goes through base64 decoding before 725009 is raised.
					b = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement( (TElXMLDOMElement)(k)));
					if (0 == ArrayHelper.compare(k.getLocalName(), "P"))
  {
						FP = b;
					}
					else
					if (0 == ArrayHelper.compare(k.getLocalName(), "Q"))
  {
						FQ = b;
					}
					else
					if (0 == ArrayHelper.compare(k.getLocalName(), "Generator"))
  {
						FGenerator = b;
					}
					else
					if (0 == ArrayHelper.compare(k.getLocalName(), "Public"))
  {
						FPublicKey = b;
					}
					else
					if (0 == ArrayHelper.compare(k.getLocalName(), "Seed"))
  {
						FSeed = b;
					}
					else
					if (0 == ArrayHelper.compare(k.getLocalName(), "PgenCounter"))
  {
						FPgenCounter = b;
					}
					else
					{
						throw new EElXMLError(725009, "Invalid XML element.");
					}
				}
				else
				if ((k.getNodeType() == 3) || (k.getNodeType() == 8))
  {
					// text and comment nodes are skipped
				}
				else
				{
					throw new EElXMLError(725008, "Invalid XML node.");
				}

				k = k.getNextSibling();
			} 
		}
		finally
		{
			byte[][] t0 = new byte[1][];
			ArrayHelper.initBytes(t0, 0);
			t0[0] = b;
			SBUtils.releaseArray(t0);
		}

		// Public is the only required value; P, Q, Generator, Seed and PgenCounter may all be
		// absent and stay empty.
		if ((FPublicKey != null ? FPublicKey.length : 0) > 0)
  {
			
		}
		else
		{
			throw new EElXMLError(725009, "Invalid XML element.");
		}

	}


	@Override
	public TElXMLDOMNode saveToXML(TElXMLDOMDocument doc, 
                TElXMLCustomFormatter formatter) 
	{
		// Each encoded string starts empty so the finally block can release all six even when an
		// earlier step throws.
		TElXMLDOMElement e = null;
		String s = ""; 
		String gen = ""; 
		String pub = ""; 
		String p = ""; 
		String q = ""; 
		String p_gen_counter = ""; 

		if (doc == null)
  {
			throw new EElXMLError(725002, "No XML document available.");
		}

		try 
		{
			// Every field passes through toCryptoBinary before base64, and a field whose encoded
			// text is empty is left out of the output.
			p = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FP));
			q = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FQ));
			gen = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FGenerator));
			pub = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPublicKey));
			s = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FSeed));
			p_gen_counter = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPgenCounter));
			// The outer element uses the XML-DSig namespace and the inner one the xmlenc
			// namespace, which is the same pairing loadFromXML accepts.
			e = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
			TElXMLDOMElement e2 = doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "DHKeyValue");
			// push and pop bracket the child appends on e2; they must stay balanced, and pop runs
			// before e2 is attached to e.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, e);
			// Children are always written in the order P, Q, Generator, Public, Seed, PgenCounter.
			if ((p == null ? 0 : p.length()) > 0)
  {
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e2, doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "P"), p, (short) 1);
			}

			if ((q == null ? 0 : q.length()) > 0)
  {
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e2, doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Q"), q, (short) 1);
			}

			if ((gen == null ? 0 : gen.length()) > 0)
  {
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e2, doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Generator"), gen, (short) 1);
			}

			if ((pub == null ? 0 : pub.length()) > 0)
  {
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e2, doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Public"), pub, (short) 1);
			}

			if ((s == null ? 0 : s.length()) > 0)
  {
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e2, doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Seed"), s, (short) 1);
			}

			if ((p_gen_counter == null ? 0 : p_gen_counter.length()) > 0)
  {
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e2, doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "PgenCounter"), p_gen_counter, (short) 1);
			}

			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, e, e2);
		}
		finally
		{
			// Each encoded string is put in a one-element holder and released, mirroring how
			// Destroy handles the byte fields.
			String[] t0 = new String[1];
			ArrayHelper.initString(t0, 0);
			t0[0] = p;
			SBUtils.releaseString(t0);
			String[] t1 = new String[1];
			ArrayHelper.initString(t1, 0);
			t1[0] = q;
			SBUtils.releaseString(t1);
			String[] t2 = new String[1];
			ArrayHelper.initString(t2, 0);
			t2[0] = gen;
			SBUtils.releaseString(t2);
			String[] t3 = new String[1];
			ArrayHelper.initString(t3, 0);
			t3[0] = pub;
			SBUtils.releaseString(t3);
			String[] t4 = new String[1];
			ArrayHelper.initString(t4, 0);
			t4[0] = s;
			SBUtils.releaseString(t4);
			String[] t5 = new String[1];
			ArrayHelper.initString(t5, 0);
			t5[0] = p_gen_counter;
			SBUtils.releaseString(t5);
		}

		// Returns the outer KeyValue element, not DHKeyValue; an exception raised earlier
		// propagates after the strings are released.
		return e;
	}
}
