/*
 * Holds a list of Except entries, each an Id and a URI, for a decryption transform, and uses them
 * to choose which xenc:EncryptedData elements are left for decryption. loadFromXML fills the list
 * from Except child elements, and saveToXML writes it back in the same shape.
 * getEncryptedDataElements selects every EncryptedData in the document and drops those whose Id
 * matches the id extracted from a '#'-prefixed Except URI. The list owns its entries: clear,
 * delete, clearDecryptionExcept and Destroy call Free on them. Key data and a key-data event
 * handler are kept alongside, and the handler is always copied in and out rather than shared.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;

public abstract class TElXMLCustomDecryptionTransform extends TElXMLTransform
{

    /**
     * Stored by reference through setKeyData; this class neither copies nor frees it.
     */
    protected obnorix.XML.Security.TElXMLKeyInfoData FKeyData;

    /**
     * Created up front so getOnKeyData and setOnKeyData can copy to and from it without a null
     * check.
     */
    protected TSBXMLDecryptKeyDataEvent FOnKeyData = new TSBXMLDecryptKeyDataEvent();
    /**
     * Owns its TElXMLDecryptionExcept entries; it is created in the constructor and freed in
     * Destroy after its entries.
     */
    protected obnorix.Base.ArrayList FExcepts;

    /**
     * Builds an entry from the two strings and stores it through add(TElXMLDecryptionExcept), so
     * the result is the new entry's index.
     */
    public final int add(String ID, String URI)
    {
        int Result = 0;
        TElXMLDecryptionExcept EncExcept = new TElXMLDecryptionExcept();
        EncExcept.setID(ID);
        EncExcept.setURI(URI);
        Result = add(EncExcept);
        return Result;
    }

    public final obnorix.XML.TElXMLNodeSet getEncryptedDataElements(obnorix.XML.TElXMLDOMNode Element)
    {
        obnorix.XML.TElXMLNodeSet Result = null;
        String s = "";

        obnorix.XML.TElXMLNamespaceMap NSm = new obnorix.XML.TElXMLNamespaceMap();
        try
        {
            NSm.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#");
            // In XPath a leading '//' searches from the document root, not only below Element.
            Result = Element.selectNodes("//xenc:EncryptedData", NSm);
            // A null selection skips the filter and is returned as null; with no Except entries,
            // every EncryptedData element is returned.
            if (Result != null)
            	for (int i = 0, stop = FExcepts.getCount() - 1; i <= stop; i++) {
                    s = ((TElXMLDecryptionExcept)FExcepts.getItem(i)).getURI();

                    // Only same-document references, those starting with '#', can match an element
                    // here; any other URI is skipped.
                    if (s == null || s.length() == 0 || s.charAt(0) != '#')
                        continue;
                    String[] sArr = new String[1];
					ArrayHelper.initString(sArr, 0);
					// The helper reports success and writes the id into sArr[0]; a failed or empty
					// extraction skips this entry.
					boolean exRef = obnorix.XML.SBXMLUtils.extractIdFromLocalURI(s, sArr);
					s = sArr[0];
                    if (!exRef || s == null || s.length() <= 0)
                        continue;
                    // walk backwards so deletions do not shift the remaining indices
                    for (int i1 = Result.getCount() - 1; i1 >= 0; i1 += -1)
                        if (Result.getNode(i1).getNodeType() == 1) {
                            // Only element nodes (DOM type 1) are tested: an Except whose
                            // extracted id is x removes every EncryptedData whose Id, id or ID
                            // attribute equals x.
                            obnorix.XML.TElXMLDOMElement ee = (obnorix.XML.TElXMLDOMElement)Result.getNode(i1);
                            if (!!ee.getAttribStrings("Id").equals(s) || !!ee.getAttribStrings("id").equals(s) || !!ee.getAttribStrings("ID").equals(s))
                                Result.delete(i1);
                        }
                }
        }
        finally
        {
        	// The namespace map is freed even when selection or filtering throws.
        	SBUtils.freeAndNil(new Object[]{NSm});
            SBUtils.releaseString(new String[]{s});
        }

        return Result;
    }

    @Override
    public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
    {
        obnorix.XML.TElXMLDOMNode xNode = null;

        // Base attributes are loaded first; Except entries found below are appended to the list as
        // it stands after that call.
        super.loadFromXML(element);

        xNode = element.getFirstChild();
        while (xNode != null)
        {

            // Matches on local name only, so an Except in any namespace is read, and its Id and
            // URI attributes are passed on as getAttribStrings returns them.
            if (xNode.getNodeType() == 1 && !!xNode.getLocalName().equals("Except"))
            {
                add(((obnorix.XML.TElXMLDOMElement)xNode).getAttribStrings("Id"),
                    ((obnorix.XML.TElXMLDOMElement)xNode).getAttribStrings("URI"));
            }
            else if ((xNode.getNodeType() != 3) && (xNode.getNodeType() != 8))
            {
                // Text (3) and comment (8) nodes such as indentation are tolerated; any other
                // node, including an element with another name, stops the load with error 725009
                // and leaves the entries already added in the list.
                throw new obnorix.XML.EElXMLTransformError(725009, "Invalid XML element.");
            }
            xNode = xNode.getNextSibling();
        }
    }

    /**
     * Returns -1 and stores nothing for null; otherwise the list takes ownership and add_2
     * supplies the index, with no check for duplicates.
     */
    public final int add(TElXMLDecryptionExcept Item)
    {
        int Result = 0;
        Result = -1;
        if (Item == null)
            return Result;
        Result = FExcepts.add_2(Item);
        return Result;
    }

    public TElXMLCustomDecryptionTransform()
    {
        super();
        
        // Starts with an empty set of transform properties.
        ArrayHelper.assignSet(EnumSet.noneOf(TransformProperty.class), FTransformProperties);

        FExcepts = new obnorix.Base.ArrayList();
    }

    // dispatches to the create__fpcvirtualclassmethod__ of the given class
    public static TElXMLCustomDecryptionTransform create(Class C)
    {
		// The invoker is bound to C's static factory and copied into i before the call; the
		// factory in this class returns null, so a usable instance needs C to declare its own.
		__fpc_virtualclassmethod_pv_t344 i = new __fpc_virtualclassmethod_pv_t344();
		(new __fpc_virtualclassmethod_pv_t344(C, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(i);
		return i.invoke();
    }
    
    public static TElXMLCustomDecryptionTransform create__fpcvirtualclassmethod__(Class __self)
    {
        return null;
    }
    
    public static String getDefaultTransformAlgorithmURI(Class C)
    {
        return TElXMLTransform.getDefaultTransformAlgorithmURI(C);
    }

    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class __self)
    {
        return TElXMLTransform.getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(__self);
    }

    public static boolean isTransformAlgorithmSupported(Class C, String URI)
    {
        return TElXMLTransform.isTransformAlgorithmSupported(C, URI);
    }

    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class __self, String URI)
    {
        return TElXMLTransform.isTransformAlgorithmSupported__fpcvirtualclassmethod__(__self, URI);
    }

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	@Override
	public void Destroy()
    {
      // Entries are freed while the list still exists; the list is then freed and the nil result
      // written back into FExcepts through the array.
      clearDecryptionExcept();
      Object[] os = new Object[]{FExcepts};
      SBUtils.freeAndNil(os);
      FExcepts = (ArrayList)os[0];
      super.Destroy();
    }

    @Override
    public void clear()
    {
        // Base state is reset first, then every except entry is freed.
        super.clear();
        clearDecryptionExcept();
    }

    public final void clearDecryptionExcept()
    {
        for (int i = 0, stop = FExcepts.getCount() - 1; i <= stop; i++)
        {
            ((obnorix.XML.Security.TElXMLDecryptionExcept)FExcepts.getItem(i)).Free();
            // Each slot is nulled after Free, so the list refers to no freed entry before the
            // final clear.
            FExcepts.setItem(i,null);
        }
        FExcepts.clear();
    }

    public final void delete(int Index)
    {
        // Valid indices run from 0 to getCount()-1; with 2 entries, index 2 raises error 724995.
        if ((Index < 0) || (FExcepts.getCount() <= Index))
            throw new obnorix.XML.EElXMLTransformError(724995,
                "Index out of bounds (%d).", Index);
        ((obnorix.XML.Security.TElXMLDecryptionExcept)FExcepts.getItem(Index)).Free();
        // The entry is freed before its slot is removed, because the list owns it.
        FExcepts.removeAt(Index);
    }

    public final int getCount()
    {
        return FExcepts.getCount();
    }

    public final obnorix.XML.Security.TElXMLDecryptionExcept getExcept(int Index)
    {
        if ((Index < 0) || (FExcepts.getCount() <= Index))
            throw new obnorix.XML.EElXMLTransformError(724995,
                "Index out of bounds (%d).", Index);
        return (obnorix.XML.Security.TElXMLDecryptionExcept)FExcepts.getItem(Index);
    }

    public TElXMLKeyInfoData getKeyData()
    {
        TElXMLKeyInfoData Result = null;
        Result = FKeyData;
        return Result;
    }

    public TSBXMLDecryptKeyDataEvent getOnKeyData()
    {
        // Returns a fresh copy, so changing it leaves the stored handler as it was; setOnKeyData
        // is needed to change that.
        TSBXMLDecryptKeyDataEvent Result = new TSBXMLDecryptKeyDataEvent();
        FOnKeyData.fpcDeepCopy(Result);
        return Result;
    }

    public final void insert(int Index, obnorix.XML.Security.TElXMLDecryptionExcept Item)
    {
        // No index check happens here; the range rules are the list's. An inserted entry becomes
        // owned and is freed by clear, delete and Destroy.
        FExcepts.insert(Index, Item);
    }

    @Override
    public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument doc, obnorix.XML.TElXMLCustomFormatter formatter)
    {
        obnorix.XML.TElXMLDOMElement Result = null;
        obnorix.XML.TElXMLDOMElement el2 = null;
        TElXMLDecryptionExcept ex = null;
        String s = "";

        Result = super.saveToXML(doc, formatter);
        for (int i = 0, stop = getCount() - 1; i <= stop; i++)
        {
            // Each entry becomes an Except element in the decrypt namespace, the shape that
            // loadFromXML reads back.
            el2 = doc.createElementNS("http://www.w3.org/2002/07/decrypt#", "Except");
            ex = (TElXMLDecryptionExcept)FExcepts.getItem(i);
            s = ex.getID();
            // Id is written only when non-empty; URI is always written.
            if (s != null && s.length() > 0)
                el2.setAttribStrings("Id", ex.getID());
            el2.setAttribStrings("URI", ex.getURI());
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, el2);
        }
        return Result;
    }

    public void setKeyData(TElXMLKeyInfoData Value)
    {
        FKeyData = Value;
    }

    public void setOnKeyData(TSBXMLDecryptKeyDataEvent Value)
    {
        // Copies the handler into the field instead of keeping a reference to Value.
        Value.fpcDeepCopy(FOnKeyData);
    }
    
	 static
	 {
	     fpc_init_typed_consts_helper();
	 }

    public static final class __fpc_virtualclassmethod_pv_t344 extends VirtualClassMethodInvoker
    {
        public __fpc_virtualclassmethod_pv_t344(MethodRecord s)
        {
            super(s);
        }

        public __fpc_virtualclassmethod_pv_t344(Object o, String name, Class[] types)
        {
            super(o, name, types);
        }

        public __fpc_virtualclassmethod_pv_t344()
        {
        }

        public final TElXMLCustomDecryptionTransform invoke()
        {
            return (TElXMLCustomDecryptionTransform)invokeObjectFunc(new Object[0]);
        }
    }

}
