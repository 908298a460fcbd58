/*
 * Holds one text-match filter: collation, match type, negation flag and the value to match.
 * loadFromXML reads a "text-match" element's attributes and text into these fields, and saveToXML
 * writes the same fields back out as attributes and text, so the two form a round trip over the
 * fields. The setters let callers change the fields directly between these steps. create builds an
 * instance by looking up a named static factory on a class chosen at runtime and calling it
 * through VirtualClassMethodHelper.
 */
package obnorix.DAVCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVTextMatchFilter extends TElWebDAVFilter
{
    /**
     * saveToXML maps ordinals 0, 1 and 2 to i;ascii-casemap, i;unicode-casemap and i;octet;
     * loadFromXML maps the same strings back.
     */
    protected TSBWebDAVFilterTextMatchCollation FCollation;

    /**
     * saveToXML maps ordinals 0 to 3 to equals, contains, starts-with and ends-with.
     */
    protected TSBWebDAVFilterTextMatchType FMatchType;

    /**
     * When true, saveToXML writes negate-condition="yes"; when false the attribute is left out
     * rather than written as "no".
     */
    protected boolean FNegateCondition;

    /**
     * Filled from the element's text content on load and written back as text content on save.
     */
    protected String FValue;

    protected String FNS;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves all fields at Java defaults; saveToXML reads the ordinals of collation and match
     * type, so set both before saving an instance built this way.
     */
    public TElWebDAVTextMatchFilter()
    {
        super();
    }

    /**
     * Defaults to an unnegated "contains" match on an empty value, with the ASCII collation.
     */
    public TElWebDAVTextMatchFilter(TElWebDAVFilter AParent)
    {
        super(AParent);
        FCollation = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
        FMatchType = TSBWebDAVFilterTextMatchType.wdfmContains;
        FNegateCondition = false;
        FValue = SBStrUtils.EmptyString;
        FNS = SBStrUtils.EmptyString;
    }

    /**
     * The lookup asks for a method taking (Class, TElWebDAVFilter), so a class passed as AClass
     * must declare a static method with that exact signature; only AParent is passed on through
     * invoke.
     */
    public static TElWebDAVTextMatchFilter create(Class AClass, TElWebDAVFilter AParent)
    {
        // resolves create__fpcvirtualclassmethod__ on the given class at runtime
        TElWebDAVTextMatchFilter.VirtualClassMethodHelper virtualMethod = new TElWebDAVTextMatchFilter.VirtualClassMethodHelper();
        new TElWebDAVTextMatchFilter.VirtualClassMethodHelper(AClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElWebDAVFilter.class}).fpcDeepCopy(virtualMethod);
        return virtualMethod.invoke(AParent);
    }

    /**
     * Default factory that create finds; AClass is not used, and the instance gets the defaults of
     * the parent-taking constructor.
     */
    public static TElWebDAVTextMatchFilter create__fpcvirtualclassmethod__(Class AClass,
            TElWebDAVFilter AParent)
    {
        return new TElWebDAVTextMatchFilter(AParent);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Each string field goes through a one-element array so SBUtils.releaseString can replace
        // the reference; the replaced value is written back to the field before the parent's
        // Destroy runs.
        String[] valHolder0 = new String[1];
        ArrayHelper.initStringArray(valHolder0, 0);
        valHolder0[0] = FValue;
        SBUtils.releaseString(valHolder0);
        FValue = valHolder0[0];
        String[] valHolder1 = new String[1];
        ArrayHelper.initStringArray(valHolder1, 0);
        valHolder1[0] = FNS;
        SBUtils.releaseString(valHolder1);
        FNS = valHolder1[0];
        super.Destroy();
    }

    public TSBWebDAVFilterTextMatchCollation getCollation()
    {
        TSBWebDAVFilterTextMatchCollation result = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
        result = FCollation;
        return result;
    }

    public TSBWebDAVFilterTextMatchType getMatchType()
    {
        TSBWebDAVFilterTextMatchType result = TSBWebDAVFilterTextMatchType.wdfmEquals;
        result = FMatchType;
        return result;
    }

    public boolean getNegateCondition()
    {
        return FNegateCondition;
    }

    public String getValue()
    {
        return FValue;
    }

    @Override
    public boolean loadFromXML(TElXMLDOMElement AElement)
    {
        boolean result = false;
        // Tracing runs only when a dumper is installed and its level has a nonzero ordinal; the
        // inner XML is read even before the element name is checked.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] valHolder0 = new String[1];
            ArrayHelper.initStringArray(valHolder0, 0);
            valHolder0[0] = "";
            ArrayHelper.concatStrings(valHolder0, "Element: ", AElement.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVCommon", "SBWebDAVCommon",
                    "TElWebDAVTextMatchFilter", "LoadFromXML", valHolder0[0]);
        }
        result = false;
        // An element with any other local name gives false and changes no field.
        if (!SBStrUtils.stringEquals(AElement.getLocalName(), "text-match"))
            return result;
        TElXMLDOMAttr lAttr = null;
        // An absent attribute keeps the field's current value instead of resetting it to the
        // constructor default.
        lAttr = AElement.getAttributeNode("collation");
        if (lAttr != null)
        {
            if (SBStrUtils.stringEquals(lAttr.getValue(), "i;unicode-casemap"))
                FCollation = TSBWebDAVFilterTextMatchCollation.wdfcUnicode;
            else
            {
                if (SBStrUtils.stringEquals(lAttr.getValue(), "i;ascii-casemap"))
                    FCollation = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
                else
                {
                    if (SBStrUtils.stringEquals(lAttr.getValue(), "i;octet"))
                        FCollation = TSBWebDAVFilterTextMatchCollation.wdfcOctet;
                    else
                        throw new EElWebDAVError(178692, "Precondition error");
                }
            }
        }
        // Attributes are handled in the order collation, negate-condition, match-type; when a
        // later value is rejected, fields already set from earlier attributes stay changed.
        lAttr = AElement.getAttributeNode("negate-condition");
        if (lAttr != null)
        {
            if (SBStrUtils.stringEquals(lAttr.getValue(), "yes"))
                FNegateCondition = true;
            else
            {
                if (SBStrUtils.stringEquals(lAttr.getValue(), "no"))
                    FNegateCondition = false;
                else
                    return false;
            }
        }
        lAttr = AElement.getAttributeNode("match-type");
        if (lAttr != null)
        {
            if (SBStrUtils.stringEquals(lAttr.getValue(), "contains"))
                FMatchType = TSBWebDAVFilterTextMatchType.wdfmContains;
            else
            {
                if (SBStrUtils.stringEquals(lAttr.getValue(), "equals"))
                    FMatchType = TSBWebDAVFilterTextMatchType.wdfmEquals;
                else
                {
                    if (SBStrUtils.stringEquals(lAttr.getValue(), "starts-with"))
                        FMatchType = TSBWebDAVFilterTextMatchType.wdfmStartsWith;
                    else
                    {
                        if (SBStrUtils.stringEquals(lAttr.getValue(), "ends-with"))
                            FMatchType = TSBWebDAVFilterTextMatchType.wdfmEndsWith;
                        else
                            return false;
                    }
                }
            }
        }
        // Reached only when every present attribute was recognised; only then does the value
        // change and the result become true.
        FValue = AElement.getTextContent();
        result = true;
        return result;
    }

    @Override
    public void saveToXML(TElXMLDOMElement AElement)
    {
        String lCollationStr;
        switch (FCollation.fpcOrdinal())
        {
            case 0:
                lCollationStr = "i;ascii-casemap";
                break;
            case 1:
                lCollationStr = "i;unicode-casemap";
                break;
            case 2:
                lCollationStr = "i;octet";
                break;
            default:
                // An ordinal outside 0 to 2 writes an empty collation attribute.
                lCollationStr = "";
                break;
        }
        AElement.setAttribute("collation", lCollationStr);
        String[] valHolder0 = new String[1];
        ArrayHelper.initStringArray(valHolder0, 0);
        valHolder0[0] = lCollationStr;
        SBUtils.releaseString(valHolder0);
        String lMatchTypeStr = valHolder0[0];
        if (FNegateCondition)
            AElement.setAttribute("negate-condition", "yes");
        switch (FMatchType.fpcOrdinal())
        {
            case 0:
                lMatchTypeStr = "equals";
                break;
            case 1:
                lMatchTypeStr = "contains";
                break;
            case 2:
                lMatchTypeStr = "starts-with";
                break;
            case 3:
                lMatchTypeStr = "ends-with";
                break;
        }
        AElement.setAttribute("match-type", lMatchTypeStr);
        String[] valHolder1 = new String[1];
        ArrayHelper.initStringArray(valHolder1, 0);
        valHolder1[0] = lMatchTypeStr;
        SBUtils.releaseString(valHolder1);
        // The value goes in as text content after all attributes, so the trace below logs the
        // finished element.
        AElement.setTextContent(FValue);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] valHolder2 = new String[1];
            ArrayHelper.initStringArray(valHolder2, 0);
            valHolder2[0] = "";
            ArrayHelper.concatStrings(valHolder2, "Element: ", AElement.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVCommon", "SBWebDAVCommon",
                    "TElWebDAVTextMatchFilter", "SaveToXML", valHolder2[0]);
        }
    }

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

    public void setValue(String value)
    {
        FValue = value;
    }

    /**
     * Method pointer that returns a TElWebDAVTextMatchFilter from the factory create finds at
     * runtime.
     */
    public static final class VirtualClassMethodHelper extends MethodPointer
    {

        public VirtualClassMethodHelper()
        {
            super();
        }

        public VirtualClassMethodHelper(Object targetObj, String virtualMetodName, Class[] argsTypes)
        {
            super(targetObj, virtualMetodName, argsTypes);
        }

        public VirtualClassMethodHelper(ClassTypeDescriptor typeDescr)
        {
            super(typeDescr);
        }

        public final TElWebDAVTextMatchFilter invoke(TElWebDAVFilter AParent)
        {
            // AParent is the only argument passed; the returned object is cast to this filter
            // type.
            return (TElWebDAVTextMatchFilter)invokeObjectFunc(new Object[]{AParent});
        }

    }

}
