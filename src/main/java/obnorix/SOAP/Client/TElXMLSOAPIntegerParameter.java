/*
 * Holds a SOAP parameter whose text is read as a 32-bit int. The value lives only in FStringValue:
 * getValue parses it on each call, and setValue formats an int back into it.
 * createFromXML__fpcvirtualclassmethod__ accepts an element only if it has no element children and
 * its trimmed text passes getValue. In every other case it returns null.
 */
package obnorix.SOAP.Client;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPIntegerParameter extends TElXMLSOAPBaseParameter {
    public final int getValue() {
        // If defaultExceptionHandler returns false, the parse failure is replaced by
        // EElXMLSOAPParameterError quoting the raw text. If it returns true, the original
        // exception is rethrown.
        try {
            return SBStrUtils.strToInt(this.FStringValue);
        } catch (Exception E) {
            if (!SBBaseClasses.defaultExceptionHandler(E, "")) {
                throw new EElXMLSOAPParameterError(729861, "Parameter value \'%s\' is not a number", new Object[]{this.FStringValue});
            } else {
                throw E;
            }
        }
    }

    public final void setValue(int aValue) {
        this.FStringValue = SBStrUtils.intToStr(aValue);
    }

    @Override
    public TElXMLSOAPCustomParameter clone() {
        // All typed state is held in FStringValue, so copying the name, namespace, attributes and
        // that string reproduces the parameter.
        TElXMLSOAPIntegerParameter Result = new TElXMLSOAPIntegerParameter();
        Result.setParameterName(this.FParameterName);
        Result.setParameterNamespaceURI(this.FParameterNamespaceURI);
        this.cloneAttributes(Result);
        Result.setStringValue(this.FStringValue);
        return Result;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement Elem) {
        super.loadFromXML(Elem);
        // Trimming after the base load means surrounding whitespace does not reach the parser; ' 7
        // ' is stored as '7' and getValue returns 7.
        this.FStringValue = SBStrUtils.stringTrim(this.FStringValue);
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
            // Node type 1 is the DOM element type, so text, comment and other nodes do not stop
            // the scan.
            if (Child.getNodeType() == 1) {
                StopFlag = true;
            }

            Child = Child.getNextSibling();
        }

        if (!StopFlag) {
            TElXMLSOAPIntegerParameter Param = new TElXMLSOAPIntegerParameter();

            try {
                Param.loadFromXML(Elem);
                // Fails if the text is not a valid number
                Param.getValue();
                Result = Param;
            } catch (Exception E) {
                // If the handler declines, the half-built parameter is freed and null is returned.
                // If it accepts, the exception propagates to the caller.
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
