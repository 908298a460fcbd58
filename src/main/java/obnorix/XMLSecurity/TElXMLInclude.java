/*
 * Models an Include element that names data by URI and, in processIncludeData, feeds that data
 * into a hash function. The data source is picked in priority order: non-empty FURIData bytes
 * first, then FURINode, then FURIReference. FReferencedData decides how the node or reference is
 * read. loadFromXML and saveToXML carry only the URI and referencedData attributes, so the data,
 * node or reference must be set through the setters before hashing. The static create looks up
 * create__fpcvirtualclassmethod__ on the given class by reflection and calls it.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLInclude extends TElXMLAdESElement
{
	
	/**
	 * Written to and read from the URI attribute; isEmpty looks only at this field.
	 */
	protected String FURI;
	/**
	 * When non-empty, these bytes are hashed as they are, without canonicalization, and the node
	 * and reference are ignored.
	 */
	protected byte[] FURIData;
	protected TElXMLDOMNode FURINode;
	protected TElXMLReference FURIReference;
	/**
	 * With a node set, true means the node is loaded as a Reference and its transform output is
	 * hashed, while false means the node's canonical XML is hashed; with only a reference set, it
	 * must be true.
	 */
	protected boolean FReferencedData;
	

	/**
	 * Releases the URI and byte array through the SBUtils helpers and stores back whatever the
	 * helpers leave. The node and reference are only dropped, not freed, before the base teardown.
	 */
	@Override
    public void Destroy()
	{
		String[] tmpRef_uri = new String[1];
		ArrayHelper.initStrings(tmpRef_uri, 0);
		tmpRef_uri[0] = FURI;
		SBUtils.releaseString(tmpRef_uri);
		FURI = tmpRef_uri[0];
		byte[][] tmpRef_data = new byte[1][];
		ArrayHelper.initByteArrays(tmpRef_data, 0);
		tmpRef_data[0] = FURIData;
		SBUtils.releaseArray(tmpRef_data);
		FURIData = tmpRef_data[0];
		FURINode = null;
		FURIReference = null;
		super.Destroy();
	}

	@Override
    public void 	assign(TElXMLAdESElement Source)
	{
		throw new EElXMLAdESError("Not implemented");
	}

	@Override
    public void 	clear()
	{
		super.clear();
		// Resets all five include fields to their empty states; the constructors that take AMode
		// set the same values.
		FURI = SBXMLDefs.EmptyXMLString;
		FURIData = new byte[0];
		FURINode = null;
		FURIReference = null;
		FReferencedData = false;
	}

	@Override
    public TElXMLAdESElement 	createInstance(short AMode)
	{
		return new TElXMLInclude(AMode);
	}

	@Override
    public boolean isEmpty()
	{
		// An include that carries data, a node or a reference but no URI still counts as empty.
		return (FURI == null ? 0 : FURI.length()) == 0;
	}

	/**
	 * Chooses one source and either hashes its bytes into AFunc or lets a Reference feed AFunc
	 * itself. For example, with no bytes, a ds:Reference element as the node and FReferencedData
	 * true, the element is loaded as a Reference. An empty URI on it selects the document element,
	 * and a URI yielding an id selects the element with that id. That element's transform chain
	 * output is what gets hashed.
	 */
	public final void processIncludeData(short AC14NMode, TElHashFunction AFunc)
	{
		String sC14N;
		String uri;
		TElXMLDOMElement ec;
		TElXMLReference vReference;
		byte[] data;
		
		sC14N = "";
		
		data = SBUtils.emptyArray();
		try
		{
			if ((FURIData != null ? FURIData.length : 0) > 0)
				data = FURIData;
			else
			{
				if (FURINode == null)
				{
					// Neither bytes nor a node are set, so only the reference path remains; with
					// no reference either, error 726281 is thrown.
					if (FURIReference == null)
						throw new EElXMLAdESError(726281, "Include require context.");
					else
					{
						if (FReferencedData)
							FURIReference.processData(AFunc, AC14NMode);
						else
							throw new EElXMLAdESError(726282, "Include has a wrong context.");
						// Returns early because processData has already updated AFunc; the finally
						// block still runs on the empty locals.
						return;
					}
				}
				else
				{
					if (!FReferencedData)
					{
						// Canonicalizes the node's outer XML in the requested mode and hashes its
						// UTF-8 bytes.
						sC14N = FURINode.getOuterXMLCanonical(AC14NMode);
						data = SBStrUtils.strToUTF8(sC14N);
					}
					else
					{
						// referenced data must be an element that can be loaded as a Reference
						if (FURINode.getNodeType() != 1)
							throw new EElXMLAdESError(726282, "Include has a wrong context.");
						
						// A temporary Reference that the inner finally frees whether loading and
						// transforming succeed or throw.
						vReference = new TElXMLReference();
						try
						{
							vReference.loadFromXML((TElXMLDOMElement)FURINode);
							// A Reference with an empty URI covers the whole document, so its root
							// element becomes the transform input.
							if ((vReference.getURI() == null ? 0 : vReference.getURI().length()) == 0)
								ec = FURINode.getOwnerDocument().getDocumentElement();
							else
							{
								String[] tmpRef_uri = new String[1];
								ArrayHelper.initStrings(tmpRef_uri, 0);
								// If no id is extracted or the id is empty, ec stays null and the
								// check below throws 725505.
								boolean idFound = SBXMLUtils.extractIdFromLocalURI(vReference.getURI(), tmpRef_uri);
								uri = tmpRef_uri[0];
								if (idFound && (uri == null ? 0 : uri.length()) > 0)
									ec = SBXMLUtils.findElementById(FURINode.getOwnerDocument().getDocumentElement(), uri);
								else
									ec = null;
							}
							
							if (ec == null)
								throw new EElXMLAdESError(725505, "Reference requires a context");
							
							// The bytes hashed are the output of the Reference's own transform
							// chain applied to the chosen element, not the element's raw XML.
							data = vReference.getTransformChain().transformData(ec, AC14NMode);
						}
						finally
						{
							Object[] tmpRef_reference = {vReference};
							SBUtils.freeAndNil(tmpRef_reference);
							vReference = (TElXMLReference) tmpRef_reference[0];
						}
					}
				}
			}
			
			// Empty data skips the update, so an empty source adds nothing to the hash.
			if ((data != null ? data.length : 0) > 0)
				AFunc.update(data, 0, data != null ? data.length : 0);
		}
		finally
		{
			byte[][] tmpRef_data = new byte[1][];
			ArrayHelper.initByteArrays(tmpRef_data, 0);
			tmpRef_data[0] = data;
			SBUtils.releaseArray(tmpRef_data);
			String[] tmpRef_sC14N = new String[1];
			ArrayHelper.initStrings(tmpRef_sC14N, 0);
			tmpRef_sC14N[0] = sC14N;
			SBUtils.releaseString(tmpRef_sC14N);
		}
	}

	/**
	 * Writes referencedData as "true" when the flag is set. It writes "false" only if a reference
	 * object is held or the node is an XML-DSig element whose local name is "reference" in any
	 * case. Otherwise the attribute is left out.
	 */
	@Override
	public TElXMLDOMElement 	saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter AFormatter)
	{
		TElXMLDOMElement result;
		result = super.saveToXML(Document, AFormatter);
		result.setAttribStrings("URI", FURI);
		if (FReferencedData)
			result.setAttribStrings("referencedData", "true");
		else if (FURIReference != null ||
			(FURINode != null &&
			FURINode.getNodeType() == 1 &&
			ArrayHelper.compareStrings(((TElXMLDOMElement)FURINode).getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0 &&
			ArrayHelper.compareStrings(SBStrUtils.stringToLowerInvariant(((TElXMLDOMElement)FURINode).getLocalName()), "reference") == 0))
			result.setAttribStrings("referencedData", "false");
		
		return result;
	}

	@Override
	public void 	loadFromXML(TElXMLDOMElement Element)
	{
		String strValue;
		super.loadFromXML(Element);
		// Trims and lowercases the attribute, so " TRUE " and "1" give true, while "yes" or any
		// other value gives false.
		strValue = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(Element.getAttribStrings("referencedData")));
		if (ArrayHelper.compareStrings(strValue, "true") != 0 && !strValue.equals("1"))
			FReferencedData = false;
		else
			FReferencedData = true;
		
		// Falls back to a lowercase "uri" attribute when URI is absent or empty; the data, node
		// and reference fields are not touched here.
		FURI = Element.getAttribStrings("URI");
		if ((FURI == null ? 0 : FURI.length()) == 0)
			FURI = Element.getAttribStrings("uri");
		String[] tmpRef_value = new String[1];
		ArrayHelper.initStrings(tmpRef_value, 0);
		tmpRef_value[0] = strValue;
		SBUtils.releaseString(tmpRef_value);
	}

	/**
	 * Leaves every field at its Java default (null or false) instead of the empty values the other
	 * constructors set.
	 */
	public TElXMLInclude()
	{
	}

	public TElXMLInclude(short AMode)
	{
    	super(AMode, "Include", false);
		FURI = SBXMLDefs.EmptyXMLString;
		FURIData = new byte[0];
		FURINode = null;
		FURIReference = null;
		FReferencedData = false;
    }

	public TElXMLInclude(short AMode, String ANamespaceURI)
    {
    	super(AMode, ANamespaceURI, false);
		FURI = SBXMLDefs.EmptyXMLString;
		FURIData = new byte[0];
		FURINode = null;
		FURIReference = null;
		FReferencedData = false;
    }

	public TElXMLInclude(short AMode, String ANamespaceURI, boolean AGenerateID)
	{
		super(AMode, ANamespaceURI, AGenerateID);
		FURI = SBXMLDefs.EmptyXMLString;
		FURIData = new byte[0];
		FURINode = null;
		FURIReference = null;
		FReferencedData = false;
	}
	    
	    /**:
	    	Indicates whether the included data is referenced data or the source data.
	    
	    When <b>true</b>, the XML node is loaded as a reference and the data produced by its transform chain is included.
	    
	    When <b>false</b>, the canonicalized XML node itself is included. */
	    public boolean getReferencedData(){return FReferencedData; }
		public void setReferencedData(boolean Value){FReferencedData = Value; }
	    
	    /**:
	    	Specifies the URI of the data to include. */
	    public String getURI(){return FURI; }
		public void setURI(String Value){FURI = Value; }
	    
	    /**:
	    	Contains the data to be included within this element.
	    
	    If this property contains non-empty value, this data is used instead of the other properties. */
	    public byte[] getURIData(){return FURIData; }
		public void setURIData(byte[] Value){FURIData = Value; }
	    
	    /**:
	    	Contains the XML node to be included within this element.
	    
	    It is used when the included data is empty. */
	    public TElXMLDOMNode getURINode(){return FURINode; }
		public void setURINode(TElXMLDOMNode Value){FURINode = Value; }
	    
	    /**:
	    	Contains the reference whose data is included within this element.
	    
	    It is used when neither the included data nor the XML node is set. */
	    public TElXMLReference getURIReference(){return FURIReference; }
		public void setURIReference(TElXMLReference Value){FURIReference = Value; }


	// dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElXMLInclude 	create(Class vclass, short AMode, String ANamespaceURI, boolean AGenerateID)
	{
		// Builds a descriptor bound to vclass's create__fpcvirtualclassmethod__ with its four
		// parameter types and copies it into method. invoke then passes AMode, ANamespaceURI and
		// AGenerateID.
		__fpc_virtualclassmethod_pv_t341 method = new __fpc_virtualclassmethod_pv_t341();
		new __fpc_virtualclassmethod_pv_t341(vclass, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(method);
		return method.invoke(AMode, ANamespaceURI, AGenerateID);
	}

	/**
	 * This base factory ignores vclass and always returns a plain TElXMLInclude.
	 */
	public static TElXMLInclude create__fpcvirtualclassmethod__(Class vclass, short AMode, String ANamespaceURI, boolean AGenerateID)
	{
		return new TElXMLInclude(AMode, ANamespaceURI, AGenerateID);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper whose invoke casts the reflective call's result to TElXMLInclude.
	 */
	public static final class __fpc_virtualclassmethod_pv_t341 extends ClassTypeDescriptor
	{
		public __fpc_virtualclassmethod_pv_t341()
		{
		}

		public __fpc_virtualclassmethod_pv_t341(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t341(MethodPointer method)
		{
			super(method);
		}

		public final TElXMLInclude invoke(short AMode, String ANamespaceURI, boolean AGenerateID)
		{
			return (TElXMLInclude) invokeObjectFunc(new Object[]{AMode, ANamespaceURI, AGenerateID});
		}
	}
}
