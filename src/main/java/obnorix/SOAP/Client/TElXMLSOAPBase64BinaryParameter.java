/*
 * Parameter whose element text carries Base64 encoded bytes, kept in the inherited FStringValue
 * string. setValue encodes data into that string, and getValue decodes it on every call, raising
 * EElXMLSOAPParameterError when the text is not valid Base64. The XML factory variant accepts only
 * elements without element children, and it keeps the result only if its text decodes.
 */
package obnorix.SOAP.Client;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPBase64BinaryParameter extends TElXMLSOAPBaseParameter
{
    static 
    {
        fpc_init_typed_consts_helper();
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
        TElXMLSOAPBase64BinaryParameter param = new TElXMLSOAPBase64BinaryParameter();
        try
        {
            param.loadFromXML(element);
            // The return value is discarded because the call only proves that the text decodes, so
            // bad Base64 ends in the catch below instead of producing a parameter.
            param.getValue();
            return param;
        }
        catch (Exception e)
        {
            // When the handler returns false, the error is swallowed, the half-built parameter is
            // released and the method returns null.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            Object[] paramHolder = new Object[]{param};
            SBUtils.freeAndNil(paramHolder);
            param = (TElXMLSOAPBase64BinaryParameter)paramHolder[0];
        }
        return null;
    }


    public static void fpc_init_typed_consts_helper()
    {
    }


    public final byte[] getValue()
    {
        byte[] result;
        try
        {
            // There is no cache, so each call decodes afresh, and bad text stored through
            // setStringValue is only detected here.
            result = SBXMLUtils.convertFromBase64String(FStringValue);

        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
              throw e;
            else
            {
              // The raw text is passed as the detail argument.
              throw new EElXMLSOAPParameterError(729863, SBXMLSOAPClient.SSOAPParamNotABase64, FStringValue);

            }
        }
        return result;
    }


    public final void setValue(byte[] Data)
    {
        FStringValue = SBXMLUtils.convertToBase64String(Data);
    }


    public TElXMLSOAPBase64BinaryParameter()
    {

    }


    public TElXMLSOAPCustomParameter clone_2()
    {
        TElXMLSOAPCustomParameter result;
        TElXMLSOAPBase64BinaryParameter param;
        param = new TElXMLSOAPBase64BinaryParameter();
        param.setParameterName(FParameterName);
        param.setParameterNamespaceURI(FParameterNamespaceURI);
        // Copies the name, namespace, attributes and the encoded text, so the clone decodes to the
        // same bytes.
        cloneAttributes(param);
        param.setStringValue(FStringValue);
        result = param;
        return result;
    }


}
