/*
 * Holds a namespace string and a data string for a multi-valued attribute and converts it to and
 * from a TElKMIPNode tree. Loading checks the tag, clears, asks the base class for the index of
 * the value child, collects the namespace and data children from it and then requires isSet.
 * Saving requires isSet, lets the base class write its part and appends a value child. Only the
 * namespace is mandatory: empty data is not written, and a later load leaves it as the empty
 * string set by clear.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * The TElKMIPApplicationSpecificInformationAttribute class represents the 'Application Specific Information' cryptographic object attribute.
 */
public class TElKMIPApplicationSpecificInformationAttribute extends TElKMIPAttribute {

    protected String FApplicationNamespace;
    protected String FApplicationData;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Only the name and multiple flag are set here; the two strings are not assigned, and isSet
     * and saveToNode treat a null string as empty.
     */
    public TElKMIPApplicationSpecificInformationAttribute() {
        super();
        FName = "Application Specific Information";
        FMultiple = true;
    }

    /**
     * Repeats the name and multiple flag because it calls super() rather than this(); a change to
     * those defaults has to be made in both constructors.
     */
    public TElKMIPApplicationSpecificInformationAttribute(String aNamespace, String aData, int index) {
        super();

        FApplicationNamespace = aNamespace;
        FApplicationData = aData;
        FIndex = index;
        FName = "Application Specific Information";
        FMultiple = true;
    }

    public void assign(TElKMIPAttribute source) {
        if (!(source instanceof TElKMIPApplicationSpecificInformationAttribute)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(source);

        TElKMIPApplicationSpecificInformationAttribute src = (TElKMIPApplicationSpecificInformationAttribute)source;

        FApplicationNamespace = src.getApplicationNamespace();
        FApplicationData = src.getApplicationData();
    }
    public void clear() {
        super.clear();

        FApplicationNamespace = "";
        FApplicationData = "";
    }
    public String getApplicationData() {
        return FApplicationData;
    }
    public String getApplicationNamespace() {
        return FApplicationNamespace;
    }
    public boolean isSet() {
        boolean result = super.isSet();
        // Application data is not checked, so an attribute with a namespace and no data counts as
        // set.
        if (!(result) || ((FApplicationNamespace == null ? 0 : FApplicationNamespace.length()) == 0))
            return false;

        return true;
    }
    public void loadFromNode(TElKMIPNode node) {
        if (!(SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))) {
            throw new EElKMIPError("Wrong Tag Name");
        }

        clear();

        int n = loadFromBaseNode(node);
        if (n < 0) {
            throw new EElKMIPError("Invalid Attribute");
        }

        TElKMIPNode attribute = node.getChildNode(n);

        // Each child is tested against both tags; other tags are ignored, and a repeated tag keeps
        // its last value.
        int i = 0;
        int i1 = attribute.getChildNodesCount() - 1;
        if (i1 >= 0) {
            do {
                if ((SBUtils.compareContent(attribute.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE)))) {
                    FApplicationNamespace = attribute.getChildNode(i).getValueAsString();
                }

                if ((SBUtils.compareContent(attribute.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_DATA)))) {
                    FApplicationData = attribute.getChildNode(i).getValueAsString();
                }
                i++;
            } while (i1 >= i);
        }

        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }
    }
    public void saveToNode(TElKMIPNode node, boolean all) {
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Attribute");
        }

        super.saveToNode(node, all);

        int n = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));

        node.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE), 7, FApplicationNamespace));

        // Empty or null data produces no data child at all rather than an empty one.
        if ((FApplicationData == null ? 0 : FApplicationData.length()) != 0) {
            node.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_DATA), 7, FApplicationData));
        }
    }
    public void setApplicationData(String nData) {
        FApplicationData = nData;
    }
    public void setApplicationNamespace(String nNamespace) {
        FApplicationNamespace = nNamespace;
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
