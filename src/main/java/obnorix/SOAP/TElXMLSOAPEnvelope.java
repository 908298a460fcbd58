/*
 * Models a SOAP Envelope element together with the Header and Body wrappers it tracks in FHeader
 * and FBody. Some constructors create a new Envelope element as the root of an empty document,
 * some attach one under a parent element through the base class, and some build a detached object
 * that loadFromXML later fills. The static create methods pass a class, a method name and
 * parameter types to an invoker, which calls the matching create__fpcvirtualclassmethod__ and
 * returns the envelope it builds. createHeader places the Header relative to an existing Body,
 * clear frees both wrappers, and Destroy runs clear before the base teardown.
 */
package obnorix.SOAP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPEnvelope extends TElXMLSOAPElement
{
	/**
	 * Header wrapper, null until createHeader builds it or loadFromXML finds a Header child; clear
	 * frees it and reassigns the field.
	 */
	TElXMLSOAPHeader FHeader;
	/**
	 * Body wrapper, null until createBody builds it or loadFromXML finds a Body child;
	 * createHeader reads it to decide where the Header goes.
	 */
	TElXMLSOAPBody FBody;

	/**
	 * The document must be non-null and still have no document element, because the new Envelope
	 * element is appended as its root.
	 */
	public TElXMLSOAPEnvelope(TElXMLDOMDocument document, short soapVersion, String soapNamespace)
	{
		super(soapVersion, soapNamespace, "Envelope");
		if (document == null)
			throw (new EElXMLSOAPError(725002, "No XML document available."));

		// A DOM document holds a single document element, so a second envelope in the same
		// document is refused with 729099 instead of appending a second root.
		if (document.getDocumentElement() != null)
			throw (new EElXMLSOAPError(729099, "The XML document already contains a DocumentElement"));

		// FNamespaceURI and FName were set by the base constructor, so the root is named
		// "Envelope" in the given SOAP namespace.
		FXMLElement = document.createElementNS(FNamespaceURI, FName);
		document.appendChild(FXMLElement);
		return;
	}


	/**
	 * Same as the constructor above, but the root element takes the caller's localName instead of
	 * "Envelope".
	 */
	public TElXMLSOAPEnvelope(TElXMLDOMDocument document, short soapVersion, String soapNamespace, String localName)
	{
		super(soapVersion, soapNamespace, localName);

		if (document == null)
			throw (new EElXMLSOAPError(725002, "No XML document available."));

		if (document.getDocumentElement() != null)
			throw (new EElXMLSOAPError(729099, "The XML document already contains a DocumentElement"));

		FXMLElement = document.createElementNS(FNamespaceURI, FName);
		document.appendChild(FXMLElement);
		return;
	}


	/**
	 * The type list starts with Class.class for the leading cls parameter of the target method,
	 * while invoke receives only the remaining three values.
	 */
	@SuppressWarnings("unchecked")
	public static TElXMLSOAPEnvelope create(Class cls, short soapVersion,
		String soapNamespace, String localName)
	{
		return (TElXMLSOAPEnvelope)(
			new TElXMLSOAPEnvelope.EnvelopeFromVersionInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class<?>[] {Class.class, short.class, String.class, String.class})
			).invoke(soapVersion, soapNamespace, localName);
	}


	/**
	 * Element-based counterpart of the factory above; the parent and reference elements are
	 * forwarded unchanged to the target method.
	 */
	@SuppressWarnings("unchecked")
	public static TElXMLSOAPEnvelope create(Class cls, TElXMLDOMElement parentElement,
		TElXMLDOMElement refElement, short soapVersion, String soapNamespace, String localName)
	{
		return (TElXMLSOAPEnvelope)(
			new TElXMLSOAPEnvelope.EnvelopeFromElementsInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class<?>[] {Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class,
				short.class, String.class, String.class})
			).invoke(parentElement, refElement, soapVersion, soapNamespace, localName);
	}


	/**
	 * Invoker target for the version-based factory; cls is ignored here, and the result is a
	 * detached envelope with no DOM element.
	 */
	public static TElXMLSOAPEnvelope create__fpcvirtualclassmethod__(Class cls,
		short soapVersion, String soapNamespace, String localName)
	{
		return new TElXMLSOAPEnvelope(soapVersion, soapNamespace, localName);
	}


	public static TElXMLSOAPEnvelope create__fpcvirtualclassmethod__(Class cls,
		TElXMLDOMElement parentElement, TElXMLDOMElement refElement, short soapVersion, String soapNamespace,
		String localName)
	{
		return new TElXMLSOAPEnvelope(parentElement, refElement, soapVersion, soapNamespace, localName);
	}


	/**
	 * Placement under parentElement, relative to refElement, is left entirely to the base
	 * constructor.
	 */
	public TElXMLSOAPEnvelope(TElXMLDOMElement parentElement, TElXMLDOMElement refElement,
		short soapVersion, String soapNamespace, String localName)
	{
		super(parentElement, refElement, soapVersion, soapNamespace, localName);
	}


	/**
	 * Attaches an element named "Envelope" under parentElement with a null reference element.
	 */
	public TElXMLSOAPEnvelope(TElXMLDOMElement parentElement, short soapVersion, String soapNamespace)
	{
		super(parentElement, null, soapVersion, soapNamespace, "Envelope");
	}


	/**
	 * Creates an XML SOAP envelope.
	 */
	public TElXMLSOAPEnvelope(short soapVersion, String soapNamespace)
	{
		super(soapVersion, soapNamespace, "Envelope");
	} // Create


	/**
	 * Detached like the two-argument constructor, but with a caller-chosen local name.
	 */
	public TElXMLSOAPEnvelope(short soapVersion, String soapNamespace, String localName)
	{
		super(soapVersion, soapNamespace, localName);
	} // Create


	@Override
	public void Destroy()
	{
		// clear runs first so the Header and Body wrappers are freed before the base object is
		// torn down.
		clear();
		super.Destroy();
	}  // Destroy


	@Override
	public void clear()
	{
		super.clear();

		// freeAndNil works on a one-element array, so the field is read back from the slot
		// afterwards; whatever freeAndNil leaves there replaces the old reference.
		Object[] uentFHeader = new Object[] {FHeader};
		SBUtils.freeAndNil(uentFHeader);
		FHeader = (TElXMLSOAPHeader)uentFHeader[0];
		Object[] uentFBody = new Object[] {FBody};
		SBUtils.freeAndNil(uentFBody);
		FBody = (TElXMLSOAPBody)uentFBody[0];
	}  // Clear


	public final void createBody()
	{
		// An envelope holds at most one Body, so a second call throws 729100 until clear resets
		// FBody.
		if (FBody != null)
			throw (new EElXMLSOAPError(729100, "SOAP envelope already contain a Body element"));

		// The Body is built under this envelope's DOM element with the envelope's SOAP version and
		// namespace.
		FBody = new TElXMLSOAPBody(this.getXMLElement(), this.getSOAPVersion(), this.getNamespaceURI());
	}  // CreateBody


	public final void createHeader()
	{
		if (FHeader != null)
			throw (new EElXMLSOAPError(729101, "SOAP envelope already contain a Header element"));

		// With no Body, the Header gets a null reference element; with a Body, the Body's element
		// is passed as the reference element for placement.
		if (this.getBody() == null)
			FHeader = new TElXMLSOAPHeader(this.getXMLElement(), this.getSOAPVersion(), this.getNamespaceURI());
		else
			FHeader = new TElXMLSOAPHeader(this.getXMLElement(), this.getBody().getXMLElement(), this.getSOAPVersion(), this.getNamespaceURI(), "Header");
	}  // CreateHeader


	public TElXMLSOAPBody getBody()
	{
		return FBody;
	}  // GetBody


	public TElXMLSOAPHeader getHeader()
	{
		return FHeader;
	}  // GetHeader


	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Each child is searched by local name in the envelope's namespace and wrapped in a
		// detached object of the same version, which then loads from that element; a missing child
		// leaves its field unassigned here.
		super.loadFromXML(element);

		TElXMLDOMElement fHeaderXMLElement = SBXMLUtils.findChildElement(element, "Header", FNamespaceURI, "");
		if (fHeaderXMLElement != null)
		{
			FHeader = new TElXMLSOAPHeader(FVersion, FNamespaceURI);
			FHeader.loadFromXML(fHeaderXMLElement);
		}

		TElXMLDOMElement fBodyXMLElement = SBXMLUtils.findChildElement(element, "Body", FNamespaceURI, "");
		if (fBodyXMLElement != null)
		{
			FBody = new TElXMLSOAPBody(FVersion, FNamespaceURI);
			FBody.loadFromXML(fBodyXMLElement);
		}
	}  // LoadFromXML


	public static void fpc_init_typed_consts_helper()
	{
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Typed front end for the three-argument factory: invoke packs its arguments into an Object
	 * array, and the short is boxed, before casting the result back.
	 */
	public final static class EnvelopeFromVersionInvoker extends VirtualClassMethodInvoker
	{
		public EnvelopeFromVersionInvoker(Object receiver, String methodName, Class<?>[] paramTypes)
		{
			super(receiver, methodName, paramTypes);
		}


		public EnvelopeFromVersionInvoker(MethodRecord methodRec)
		{
			super(methodRec);
		}


		public EnvelopeFromVersionInvoker()
		{
		}


		public final TElXMLSOAPEnvelope invoke(short soapVersion, String soapNamespace, String localName)
		{
			return (TElXMLSOAPEnvelope)invokeObjectFunc(new Object[] {soapVersion,
				soapNamespace, localName});
		}
	}


	/**
	 * Typed front end for the five-argument factory, with the same boxing and cast as the invoker
	 * above.
	 */
	public final static class EnvelopeFromElementsInvoker extends VirtualClassMethodInvoker
	{
		public EnvelopeFromElementsInvoker(Object receiver, String methodName, Class<?>[] paramTypes)
		{
			super(receiver, methodName, paramTypes);
		}


		public EnvelopeFromElementsInvoker(MethodRecord methodRec)
		{
			super(methodRec);
		}


		public EnvelopeFromElementsInvoker()
		{
		}


		public final TElXMLSOAPEnvelope invoke(TElXMLDOMElement parentElement, TElXMLDOMElement refElement,
			short soapVersion, String soapNamespace, String localName)
		{
			return (TElXMLSOAPEnvelope)invokeObjectFunc(new Object[] {parentElement,
				refElement, soapVersion, soapNamespace,
				localName});
		}
	}


	/**
	 * Leaves FHeader and FBody null and sets no SOAP version or namespace.
	 */
	public TElXMLSOAPEnvelope()
	{
	}


}  // class TElXMLSOAPEnvelope
