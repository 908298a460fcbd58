/*
 * Models the XAdES DataObjectFormat element: a description, an object identifier, a MIME type, an
 * encoding and an ObjectReference attribute. loadFromXML reads the attribute and each optional
 * child into fields. saveToXML writes them back, emitting only non-empty children, and isEmpty
 * reports whether any value is set. The object identifier is created lazily by
 * getObjectIdentifier, assign or loading, and freed in Destroy, while the strings are plain
 * values. assign copies another instance of this class, createInstance makes a blank one, and
 * create dispatches by reflection to a static factory.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;

public class TElXMLDataObjectFormat extends obnorix.XML.Security.TElXMLAdESElement
{
    protected String FDescription;
    protected String FObjectReference;
    protected String FMimeType;
    protected String FEncoding;
    /**
     * Stays null until needed; isEmpty and saveToXML treat a null identifier and an empty one
     * alike.
     */
    protected obnorix.XML.Security.TElXMLObjectIdentifier FObjectIdentifier;

    @Override
    public void Destroy()
    {
        // The identifier is freed and the nil result stored back through the array; each string is
        // then released the same way before base cleanup.
        Object[] os = new Object[]{FObjectIdentifier};
        SBUtils.freeAndNil(os);
        FObjectIdentifier = (obnorix.XML.Security.TElXMLObjectIdentifier)os[0];
        String[] ss = new String[]{FDescription};
        SBUtils.releaseString(ss);
        FDescription = ss[0];
        ss = new String[]{FObjectReference};
        SBUtils.releaseString(ss);
        FObjectReference = ss[0];
        ss = new String[]{FMimeType};
        SBUtils.releaseString(ss);
        FMimeType = ss[0];
        ss = new String[]{FEncoding};
        SBUtils.releaseString(ss);
        FEncoding = ss[0];
        super.Destroy();
    }

    @Override
    public void assign(TElXMLAdESElement Source)
    {
        // Only another TElXMLDataObjectFormat is accepted; anything else, null included, raises
        // error 726275 before any field changes.
        if (!(Source instanceof TElXMLDataObjectFormat))
        {
            throw new EElXMLAdESError(726275,
                "Invalid type cast");
        }
        super.assign(Source);

        // Strings are copied by reference; Java strings cannot change, so the two objects stay
        // independent.
        FDescription = ((TElXMLDataObjectFormat)Source).FDescription;
        FObjectReference = ((TElXMLDataObjectFormat)Source).FObjectReference;
        FMimeType = ((TElXMLDataObjectFormat)Source).FMimeType;
        FEncoding = ((TElXMLDataObjectFormat)Source).FEncoding;
        // A source without an identifier clears ours but keeps the object; otherwise ours is
        // created on demand with this element's version and filled from the source's, so no
        // reference to the source's identifier is kept.
        if (((TElXMLDataObjectFormat)Source).FObjectIdentifier == null)
        {
            if (FObjectIdentifier != null)
                FObjectIdentifier.clear();
        }
        else
        {
            if (FObjectIdentifier == null)
                FObjectIdentifier = new obnorix.XML.Security.TElXMLObjectIdentifier(FVersion);
            FObjectIdentifier.assign(((TElXMLDataObjectFormat)Source).FObjectIdentifier);
        }

    }

    @Override
    public void clear()
    {
        // Base state is reset first; the identifier is cleared in place rather than freed.
        super.clear();
        FDescription = SBXMLDefs.EmptyXMLString;
        if (FObjectIdentifier != null)
            FObjectIdentifier.clear();
        FObjectReference = SBXMLDefs.EmptyXMLString;
        FMimeType = SBXMLDefs.EmptyXMLString;
        FEncoding = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public TElXMLAdESElement createInstance(short Version)
    {
        // Uses the given version, not this object's, and copies no field values.
        return new TElXMLDataObjectFormat(Version);
    }

    public String getDescription()
    {
        return FDescription;
    }

    public String getEncoding()
    {
        return FEncoding;
    }

    public String getMimeType()
    {
        return FMimeType;
    }

    public final obnorix.XML.Security.TElXMLObjectIdentifier getObjectIdentifier()
    {
        // Created with this element's version on first read, so callers can fill it directly; once
        // it exists, isEmpty and saveToXML rely on its own isEmpty.
        if (FObjectIdentifier == null)
            FObjectIdentifier = new obnorix.XML.Security.TElXMLObjectIdentifier(FVersion);

        return FObjectIdentifier;
    }

    public String getObjectReference()
    {
        return FObjectReference;
    }

    public TElXMLDataObjectFormat(short TargetVersion)
    {
        // This form fixes the tag name to DataObjectFormat and passes false for initialize.
        super(TargetVersion, "DataObjectFormat", false);
        FDescription = SBXMLDefs.EmptyXMLString;
        FObjectReference = SBXMLDefs.EmptyXMLString;
        FMimeType = SBXMLDefs.EmptyXMLString;
        FEncoding = SBXMLDefs.EmptyXMLString;
        FObjectIdentifier = null;
    }

    @Override
    public boolean isEmpty()
    {
        // Null and zero-length count the same; an object whose only value is a MimeType of
        // text/xml is not empty.
        return (FDescription == null || FDescription.length() == 0) &&
            (FMimeType == null || FMimeType.length() == 0) &&
            (FEncoding == null || FEncoding.length() == 0) &&
            (FObjectReference == null || FObjectReference.length() == 0) &&
            (FObjectIdentifier == null || FObjectIdentifier.isEmpty());
    }

    @Override
    public void loadFromXML(obnorix.XML.TElXMLDOMElement el)
    {
        obnorix.XML.TElXMLDOMElement el2 = null;

        super.loadFromXML(el);

        // ObjectReference is read as an attribute, not as a child element.
        FObjectReference = el.getAttribStrings("ObjectReference");
        // Children are looked up in this element's namespace; when a child is absent, its field
        // keeps its earlier value.
        el2 = SBXMLSec.findChildElementXAdES(el, "Description",
            FNamespaceURI);
        if (el2 != null)
            FDescription = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el2));
        el2 = SBXMLSec.findChildElementXAdES(el,
            "ObjectIdentifier", FNamespaceURI);
        // Loading goes through getObjectIdentifier, so the identifier is created only when the
        // child exists.
        if (el2 != null)
            getObjectIdentifier().loadFromXML(el2);

        el2 = SBXMLSec.findChildElementXAdES(el, "MimeType",
            FNamespaceURI);
        if (el2 != null)
            FMimeType = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el2));

        el2 = SBXMLSec.findChildElementXAdES(el, "Encoding",
            FNamespaceURI);
        if (el2 != null)
            FEncoding = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el2));

    }

    @Override
    public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument doc, obnorix.XML.TElXMLCustomFormatter formatter)
    {
        obnorix.XML.TElXMLDOMElement Result = null;
        obnorix.XML.TElXMLDOMElement el = null;

        Result = super.saveToXML(doc, formatter);
        // The attribute is always written, even when empty.
        Result.setAttribStrings("ObjectReference", FObjectReference);

        // Children keep the order Description, ObjectIdentifier, MimeType, Encoding, and each null
        // or empty value is left out, so saving a cleared object gives only the element and its
        // attribute.
        if (FDescription != null && FDescription.length() > 0)
        {
            el = doc.createElementNS(FNamespaceURI, "Description");
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, Result, el, FDescription, (short) 0);
        }

        // The identifier serializes itself through the formatter, and an empty one is left out.
        if (FObjectIdentifier != null && !FObjectIdentifier.isEmpty())
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, FObjectIdentifier, doc);

        if (FMimeType != null && FMimeType.length() > 0)
        {
            el = doc.createElementNS(FNamespaceURI, "MimeType");
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, Result, el, FMimeType, (short) 0);
        }

        if (FEncoding != null && FEncoding.length() > 0)
        {
            el = doc.createElementNS(FNamespaceURI, "Encoding");
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, Result, el, FEncoding, (short) 0);
        }
        return Result;
    }

    public void setDescription(String Value)
    {
        FDescription = Value;
    }

    public void setEncoding(String Value)
    {
        FEncoding = Value;
    }

    public void setMimeType(String Value)
    {
        FMimeType = Value;
    }

    public void setObjectIdentifier(obnorix.XML.Security.TElXMLObjectIdentifier Value)
    {
        // Stores the reference as given, without freeing the previous object; Destroy frees
        // whatever this field holds at that time.
        FObjectIdentifier = Value;
    }

    public void setObjectReference(String Value)
    {
        FObjectReference = Value;
    }
    
	public TElXMLDataObjectFormat()
	{
		// No field is set here, so the strings and the identifier start null, which isEmpty treats
		// as empty.
		super();
	}
	public TElXMLDataObjectFormat(short TargetVersion, String tagName, boolean initialize)
	{
	    // Unlike the single-argument form, this passes initialize through as given.
	    super(TargetVersion, tagName, initialize);
	    FDescription = SBXMLDefs.EmptyXMLString;
	    FObjectReference = SBXMLDefs.EmptyXMLString;
	    FMimeType = SBXMLDefs.EmptyXMLString;
	    FEncoding = SBXMLDefs.EmptyXMLString;
	    FObjectIdentifier = null;
	}
	
	public TElXMLDataObjectFormat(short TargetVersion, String tagName)
	{
	    // Same as the single-argument form, except that the caller chooses the tag name.
	    super(TargetVersion, tagName, false);
	    FDescription = SBXMLDefs.EmptyXMLString;
	    FObjectReference = SBXMLDefs.EmptyXMLString;
	    FMimeType = SBXMLDefs.EmptyXMLString;
	    FEncoding = SBXMLDefs.EmptyXMLString;
	    FObjectIdentifier = null;
	}
	
	 static 
	 {
		 fpc_init_typed_consts_helper();
	 }
	    
	 // dispatches to the create__fpcvirtualclassmethod__ of the given class
	 public static TElXMLDataObjectFormat create(Class C, short TargetVersion, String tagName, boolean initialize)
	    {
			// The factory is looked up with parameter types Class, short, String and boolean, and
			// the three given values are passed on.
			__fpc_virtualclassmethod_pv_t942 i = new __fpc_virtualclassmethod_pv_t942();
			(new __fpc_virtualclassmethod_pv_t942(C, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE})).fpcDeepCopy(i);
			return i.invoke(TargetVersion, tagName, initialize);
	    }
	    
	    public static TElXMLDataObjectFormat create__fpcvirtualclassmethod__(Class C, short TargetVersion, String tagName, boolean initialize)
	    {
	        // This class's factory builds a real instance through the three-argument constructor.
	        return new TElXMLDataObjectFormat(TargetVersion, tagName, initialize);
	    }

	 public static void fpc_init_typed_consts_helper()
	 {
	 }

    public static final class __fpc_virtualclassmethod_pv_t942 extends VirtualClassMethodInvoker
    {
        public __fpc_virtualclassmethod_pv_t942(MethodRecord s)
        {
            super(s);
        }

        public __fpc_virtualclassmethod_pv_t942(Object o, String name, Class[] types)
        {
            super(o, name, types);
        }

        public __fpc_virtualclassmethod_pv_t942()
        {
        }

        public final TElXMLDataObjectFormat invoke(short TargetVersion, String tagName, boolean initialize)
        {
            // Arguments are boxed for the reflective call, and the result is cast back to this
            // type.
            return (TElXMLDataObjectFormat)invokeObjectFunc(new Object[]{TargetVersion, tagName, initialize});
        }
    }
}
