/*
 * Text-match filter condition that converts to and from a "text-match" XML element, with
 * collation, match type, negation flag and the text to match. loadFromXML overwrites only the
 * fields whose attributes are present, then always takes the text content as the value. saveToXML
 * always writes collation and match-type, writes negate-condition only when it is true, and puts
 * the value into the element text. Both methods emit a trace line when a dumper is active.
 * Instances are built directly or through create, which dispatches by class.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVTextMatchFilter extends TElWebDAVFilter
{
    protected TSBWebDAVFilterTextMatchCollation FCollation;
    protected TSBWebDAVFilterTextMatchType FMatchType;
    protected boolean FNegateCondition;
    protected String FValue;
    protected String FNS;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Does not pass a parent, so collation, match type, value and namespace keep Java defaults
     * (null, and false for the flag) instead of the defaults set by the parent-taking constructor.
     */
    public TElWebDAVTextMatchFilter()
    {
        ;
    }

    /**
     * Typed wrapper over the virtual class-method invoker, so that invoke returns the result cast
     * to this filter type.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(Object _instance, String methodName, Class[] argTypes)
        {
            super(_instance, methodName, argTypes);
        }

        public CreateInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public CreateInvoker()
        {
            super();
        }

        public final TElWebDAVTextMatchFilter invoke(TElWebDAVFilter parent)
        {
            return (TElWebDAVTextMatchFilter) invokeObjectFunc(new Object[] {parent});
        }
    }

    /**
     * The invoker is bound by name and argument types to create__fpcvirtualclassmethod__ on the
     * given class, then copied into cls and called with parent. This lets the class passed in
     * decide which factory runs.
     */
    public static TElWebDAVTextMatchFilter create(Class clazz,
            TElWebDAVFilter parent)
    {
        CreateInvoker cls = new CreateInvoker();
        new CreateInvoker(clazz, "create__fpcvirtualclassmethod__",
            new Class[] {Class.class, TElWebDAVFilter.class} ).fpcDeepCopy(cls);
        return cls.invoke(parent);
    }

    /**
     * Default factory behind create; it always builds this exact class with the given parent.
     */
    public static TElWebDAVTextMatchFilter create__fpcvirtualclassmethod__(Class clazz,
            TElWebDAVFilter parent)
    {
        return new TElWebDAVTextMatchFilter(parent);
    }

    /**
     * Defaults are ascii collation, contains, not negated, and empty value and namespace.
     */
    public TElWebDAVTextMatchFilter(TElWebDAVFilter parent)
    {
        super(parent);
        FCollation = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
        FMatchType = TSBWebDAVFilterTextMatchType.wdfmContains;
        FNegateCondition = false;
        FNS = FValue = SBStrUtils.EmptyString;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy()
    {
        {
            // Each string is passed to releaseString in a one-element box, and the field takes
            // back whatever the box holds before the base cleanup runs.
            final String[] value = new String[1];
            ArrayHelper.fillEmpty(value, 0);
            value[0] = FValue;
            SBUtils.releaseString(value);
            FValue = value[0];
        }
        {
            final String[] value = new String[1];
            ArrayHelper.fillEmpty(value, 0);
            value[0] = FNS;
            SBUtils.releaseString(value);
            FNS = value[0];
        }
        super.Destroy();
    }

    public TSBWebDAVFilterTextMatchCollation getCollation()
    {
        TSBWebDAVFilterTextMatchCollation wdfcAscii = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
        return  FCollation; }
    public TSBWebDAVFilterTextMatchType getMatchType()
    {
        TSBWebDAVFilterTextMatchType wdfmEquals = TSBWebDAVFilterTextMatchType.wdfmEquals;
        return  FMatchType; }
    public boolean getNegateCondition() { return  FNegateCondition; }
    public String getValue() { return  FValue; }

    /**
     * Returns false, not an exception, for a wrong local name, a negate-condition other than "yes"
     * or "no", or an unknown match-type. An unknown collation throws error 178692 instead. Fields
     * set before the failing attribute keep their new values, and an attribute that is absent
     * leaves its field as it was rather than resetting it.
     */
    @Override
    public boolean loadFromXML(TElXMLDOMElement element)
    {
        boolean result;
        TSBWebDAVFilterTextMatchCollation collation;
        TSBWebDAVFilterTextMatchType matchType;
        // Tracing happens only when a dumper exists and its level ordinal is non-zero; the whole
        // inner XML of the element goes into the message.
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon",
        "TElWebDAVTextMatchFilter", "LoadFromXML", "Element: " + element.getInnerXML());
        result = true;
        if (!SBStrUtils.stringEquals(element.getLocalName(), "text-match"))
            return false;
        TElXMLDOMAttr attr;
        attr = element.getAttributeNode("collation");
        // Only the three collation names shown are accepted; comparison is by exact string, so
        // case or spacing differences fall into the throw.
        if (attr != null)
        {
            if (SBStrUtils.stringEquals(attr.getValue(), "i;unicode-casemap"))
                collation = TSBWebDAVFilterTextMatchCollation.wdfcUnicode;
            else
            {
                if (SBStrUtils.stringEquals(attr.getValue(), "i;ascii-casemap"))
                    collation = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
                else
                {
                    if (SBStrUtils.stringEquals(attr.getValue(), "i;octet"))
                        collation = TSBWebDAVFilterTextMatchCollation.wdfcOctet;
                    else
                        throw new EElWebDAVError(178692, "Precondition error");
                }
            }
            FCollation = collation;
        }
        attr = element.getAttributeNode("negate-condition");
        // Anything other than the literal "yes" or "no" rejects the element, even though the
        // collation may already have been stored.
        if (attr != null)
        {
            if (SBStrUtils.stringEquals(attr.getValue(), "yes"))
            FNegateCondition = true;
            else
            {
                if (SBStrUtils.stringEquals(attr.getValue(), "no"))
                    FNegateCondition = false;
                else
                    return false;
            }
        }
        attr = element.getAttributeNode("match-type");
        if (attr != null)
        {
            if (SBStrUtils.stringEquals(attr.getValue(), "contains"))
                matchType = TSBWebDAVFilterTextMatchType.wdfmContains;
            else
            {
                if (SBStrUtils.stringEquals(attr.getValue(), "equals"))
                    matchType = TSBWebDAVFilterTextMatchType.wdfmEquals;
                else
                {
                    if (SBStrUtils.stringEquals(attr.getValue(), "starts-with"))
                        matchType = TSBWebDAVFilterTextMatchType.wdfmStartsWith;
                    else
                    {
                        if (SBStrUtils.stringEquals(attr.getValue(), "ends-with"))
                            matchType = TSBWebDAVFilterTextMatchType.wdfmEndsWith;
                        else
                            return false;
                    }
                }
            }
            FMatchType = matchType;
        }
        // The raw text content becomes the value with no trimming or decoding.
        FValue = element.getTextContent();
        return result;
    }

    /**
     * Example: unicode collation, negated, starts-with, value "abc" gives
     * collation="i;unicode-casemap", negate-condition="yes", match-type="starts-with" and text
     * "abc". A false negation flag writes no attribute, which loadFromXML treats as leaving the
     * flag unchanged.
     */
    @Override
    public void saveToXML(TElXMLDOMElement element)
    {
        String s;
        String[] value;

        // ordinals: 0 = ascii, 1 = unicode, 2 = octet
        switch (FCollation.fpcOrdinal())
        {
            case 0:
                s = "i;ascii-casemap";
                break;
            case 1:
                s = "i;unicode-casemap";
                break;
            case 2:
                s = "i;octet";
                break;
            // An ordinal outside 0..2 writes an empty collation attribute.
            default:
                s = "";
                break;
        }
        element.setAttribute("collation", s);
        // The collation string is released through a box before s is reused for the match type.
        value = new String[1];
        ArrayHelper.fillEmpty(value, 0);
        value[0] = s;
        SBUtils.releaseString(value);
        s = value[0];
        if (FNegateCondition)
            element.setAttribute("negate-condition", "yes");
        // ordinals: 0 = equals, 1 = contains, 2 = starts-with, 3 = ends-with
        switch (FMatchType.fpcOrdinal())
        {
            case 0:
                s = "equals";
                break;
            case 1:
                s = "contains";
                break;
            case 2:
                s = "starts-with";
                break;
            case 3:
                s = "ends-with";
                break;
            default:
                break;

        }
        element.setAttribute("match-type", s);
        value = new String[1];
        ArrayHelper.fillEmpty(value, 0);
        value[0] = s;
        SBUtils.releaseString(value);
        // Setting the text content last places the value after the attributes written above.
        element.setTextContent(FValue);
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon",
        "TElWebDAVTextMatchFilter", "SaveToXML", "Element: " + element.getInnerXML());
    }

    /**
     * No validation here: any enum value is stored and mapped to text only when saveToXML runs.
     */
    public void setCollation(TSBWebDAVFilterTextMatchCollation value)
    {
        FCollation = value;
    }

    public void setMatchType(TSBWebDAVFilterTextMatchType value)
    {
        FMatchType = value;
    }

    public void setNegateCondition(boolean value)
    {
       FNegateCondition = value;
    }

    /**
     * Stored as is; saveToXML writes it unchanged as the element text.
     */
    public void setValue(String value)
    {
        FValue = value;
    }

}
