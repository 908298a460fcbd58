/*
 * Parameter whose element text is a boolean. getValue accepts "1" or "true" as true and "0" or
 * "false" as false, with the words in any letter case, and throws EElXMLSOAPParameterError for
 * anything else. setValue writes only the words "true" or "false", never digits. loadFromXML trims
 * the text after the parent reads it, and the XML factory variant keeps a parameter only if
 * getValue succeeds on it.
 */
package obnorix.SOAP.Client;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPBooleanParameter extends TElXMLSOAPBaseParameter
{
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public final boolean getValue()
    {
        boolean result;
        // For example, "TRUE" lowercases to "true" and returns true, while "yes" fails both tests
        // here and also the false tests below, so it throws.
        result = FStringValue.equals("1") || SBStrUtils.stringToLowerInvariant(FStringValue).equals("true");

        // This line is reached with result false both for the valid false words and for invalid
        // text, and only invalid text is rejected.
        if (!result && !FStringValue.equals("0") && !SBStrUtils.stringToLowerInvariant(FStringValue).equals("false"))
        {
            throw new EElXMLSOAPParameterError(729860, SBXMLSOAPClient.SSOAPInvalidBooleanValue);
        }
        return result;
    }


    public static TElXMLSOAPCustomParameter createFromXML(Class type, TElXMLDOMElement element)
    {
        return TElXMLSOAPBaseParameter.createFromXML(type, element);
    }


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
        TElXMLSOAPBooleanParameter param = new TElXMLSOAPBooleanParameter();
        try
        {
            param.loadFromXML(element);
            // Called only for validation, so text other than the four accepted forms leads to the
            // catch below instead of producing a parameter.
            param.getValue();
            return param;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            Object[] paramHolder = new Object[]{param};
            SBUtils.freeAndNil(paramHolder);
            param = (TElXMLSOAPBooleanParameter)paramHolder[0];
        }
        return null;
    }


    public static void fpc_init_typed_consts_helper()
    {
    }


    public TElXMLSOAPBooleanParameter()
    {

    }


    public TElXMLSOAPCustomParameter clone_2()
    {
        TElXMLSOAPCustomParameter result;
        TElXMLSOAPBooleanParameter param;
        param = new TElXMLSOAPBooleanParameter();
        param.setParameterName(FParameterName);
        param.setParameterNamespaceURI(FParameterNamespaceURI);
        cloneAttributes(param);
        param.setStringValue(FStringValue);
        result = param;
        return result;
    }


    public void loadFromXML(TElXMLDOMElement element)
    {
        super.loadFromXML(element);
        // Trimming happens only on load, so " 1 " becomes "1", while "1 " set through
        // setStringValue is kept as is and later rejected by getValue.
        FStringValue = SBStrUtils.stringTrim(FStringValue);
    }


    public final void setValue(boolean value)
    {
        String text;
        if (!value)
        {
            text = "false";
        }
        else
        {
            text = "true";
        }
        FStringValue = text;
    }


}
