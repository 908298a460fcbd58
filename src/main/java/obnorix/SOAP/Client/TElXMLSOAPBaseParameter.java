/*
 * Plain text-valued SOAP parameter that keeps its element's text as one string. loadFromXML lets
 * the parent read the element first and then captures its text, while saveToXML lets the parent
 * build the element and then appends the stored text to it. clear and clone_2 reset or copy that
 * string along with the parent's state. The Boolean and Base64 parameters inherit this storage and
 * only add typed getters and setters over FStringValue.
 */
package obnorix.SOAP.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPBaseParameter extends TElXMLSOAPCustomParameter
{
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static TElXMLSOAPCustomParameter createFromXML(Class type, TElXMLDOMElement element)
    {
        return TElXMLSOAPCustomParameter.createFromXML(type, element);
    }


    /**
     * Builds a parameter only for leaf elements, and returns null when loading fails and the
     * handler does not rethrow.
     */
    public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class type, TElXMLDOMElement element)
    {
        TElXMLDOMNode node;
        node = element.getFirstChild();
        // an element child (node type 1) means this is not a simple value
        while (node != null)
        {
            if (node.getNodeType() == 1)
            {
                return null;
            }
            else
            {
                node = node.getNextSibling();
            }
        }
        TElXMLSOAPBaseParameter param = new TElXMLSOAPBaseParameter();
        try
        {
            param.loadFromXML(element);
            return param;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            Object[] paramHolder = new Object[]{param};
            SBUtils.freeAndNil(paramHolder);
            param = (TElXMLSOAPBaseParameter)paramHolder[0];
        }
        return null;
    }


    /**
     * Starts as SBXMLDefs.EmptyXMLString, which is the same value clear restores.
     */
    protected String FStringValue = SBXMLDefs.EmptyXMLString;

    public static void fpc_init_typed_consts_helper()
    {
    }



    public TElXMLSOAPBaseParameter()
    {

    }


    public void Destroy()
    {
        // The one-slot array lets releaseString hand back a replacement value, which is stored
        // before the parent's Destroy runs.
        String[] strings = new String[1];
        ArrayHelper.initialize(strings, 0);
        strings[0] = FStringValue;
        SBUtils.releaseString(strings);
        FStringValue = strings[0];
        super.Destroy();
    }


    public void clear()
    {
        super.clear();
        FStringValue = SBXMLDefs.EmptyXMLString;
    }


    public TElXMLSOAPCustomParameter clone_2()
    {
        TElXMLSOAPCustomParameter result;
        TElXMLSOAPBaseParameter param;
        param = new TElXMLSOAPBaseParameter();
        param.setParameterName(FParameterName);
        param.setParameterNamespaceURI(FParameterNamespaceURI);
        cloneAttributes(param);
        param.setStringValue(FStringValue);
        result = param;
        return result;
    }


    public String getStringValue()
    {
        return FStringValue;
    }


    public void loadFromXML(TElXMLDOMElement element)
    {
        super.loadFromXML(element);
        FStringValue = SBXMLUtils.getTextFromXMLElement(element);
    }


    public TElXMLDOMElement saveToXML(TElXMLDOMDocument parentDocument, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result;
        result = super.saveToXML(parentDocument, formatter);
        // The text is appended after the parent has created the element, so it becomes that
        // element's content.
        TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, result, FStringValue, (short) 0);
        return result;
    }


    /**
     * There is no validation here, so subclass typed getters only detect bad text when they are
     * called.
     */
    public void setStringValue(String value)
    {
        FStringValue = value;
    }


}
