/*
 * Holds a SOAP parameter whose value is the element text, kept in FStringValue; getValue and
 * setValue read and write that string directly with no conversion.
 * createFromXML__fpcvirtualclassmethod__ accepts any element without element children and returns
 * null for one that has them.
 */
package obnorix.SOAP.Client;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPStringParameter extends TElXMLSOAPBaseParameter {
    public String getValue() {
        return this.FStringValue;
    }

    public void setValue(String aValue) {
        this.FStringValue = aValue;
    }

    @Override
    public TElXMLSOAPCustomParameter clone() {
        // Copies the name, namespace, attributes and raw string into a new string parameter.
        TElXMLSOAPStringParameter Result = new TElXMLSOAPStringParameter();
        Result.setParameterName(this.FParameterName);
        Result.setParameterNamespaceURI(this.FParameterNamespaceURI);
        this.cloneAttributes(Result);
        Result.setStringValue(this.FStringValue);
        return Result;
    }

    public static TElXMLSOAPCustomParameter createFromXML(Class AClass, TElXMLDOMElement Elem) {
        return TElXMLSOAPBaseParameter.createFromXML(AClass, Elem);
    }

    public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class AClass, TElXMLDOMElement Elem) {
        TElXMLSOAPCustomParameter Result = null;
        TElXMLDOMNode Child = Elem.getFirstChild();
        boolean StopFlag = false;

        // Only elements without child elements can hold a simple value
        while (Child != null && !StopFlag) {
            // Node type 1 is the DOM element type; a single element child is enough to make the
            // element unacceptable here.
            if (Child.getNodeType() == 1) {
                StopFlag = true;
            }

            Child = Child.getNextSibling();
        }

        if (!StopFlag) {
            TElXMLSOAPBaseParameter Param = new TElXMLSOAPStringParameter();

            try {
                // This class adds no trim or parse after the base load. A failure frees the
                // parameter and yields null, unless defaultExceptionHandler asks for a rethrow.
                Param.loadFromXML(Elem);
                Result = Param;
            } catch (Exception E) {
                if (SBBaseClasses.defaultExceptionHandler(E, "")) {
                    throw E;
                }
                Object[] ParamRef = {Param};
                SBUtils.freeAndNil(ParamRef);
            }
        }

        return Result;
    }

    static {
        initTypedConstants();
    }

    public static void initTypedConstants() {
    }
}
