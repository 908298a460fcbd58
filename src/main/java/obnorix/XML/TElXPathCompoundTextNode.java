/*
 * A read-only pseudo character-data node of type 65539 that groups several sibling nodes, such as
 * text, CDATA and entity references, into one value. getNodeValue joins their text and turns
 * entity references into characters. appendTo puts the member nodes back into a TElXMLNodeSet,
 * which is how processQuery expands these nodes. canAdd reports whether a node shares the parent
 * of every member already held; add itself does not check. cloneNode and setNodeValue throw.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElNotImplementedError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElXPathCompoundTextNode extends TElXMLDOMCharacterData
{
    /**
     * Members in insertion order; the list does not reject duplicates.
     */
    protected ArrayList FNodes;

    public TElXPathCompoundTextNode(TElXMLDOMDocument owner) {
        super(owner);
        FNodes = new ArrayList();
    }

    public TElXPathCompoundTextNode() {
        super(null);
        FNodes = new ArrayList();
    }

    @Override
    public void Destroy() {
        Object[] oArr = new Object[] { FNodes };
        SBUtils.freeAndNil(oArr);
        FNodes = (ArrayList) oArr[0];
        super.Destroy();
    }

    public final void add(TElXMLDOMNode node) {
        FNodes.add_2(node);
    }

    public final void appendTo(TElXMLNodeSet res) {
        int i;
        int ss;
        ss = FNodes.getCount() - 1;
        i = 0;
        if (i <= ss) {
            do {
                // Nodes go to res in the order they were added.
                res.add((TElXMLDOMNode) ((DestructibleObject) FNodes.getItem(i)));

                i++;
            } while (!(i > ss));
        }


    }

    public final boolean canAdd(TElXMLDOMNode node) {
        boolean result;
        int i;
        int ss;
        result = true;
        // all collected nodes must share the same parent
        if (FNodes.getCount() != 0) {
            ss = FNodes.getCount() - 1;
            i = 0;
            if (i <= ss) {
                do {
                    if (node.getParentNode() != ((TElXMLDOMNode) ((DestructibleObject) FNodes.getItem(i))).getParentNode()) {
                        result = false;
                        return result;
                    }

                    i++;
                } while (!(i > ss));
            }

        }

        return result;
    }

    @Override
    public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument targetDoc) {
        throw new EElNotImplementedError("CloneNode method is not implemented");
    }

    @Override
    public short getDelayLoadModeType() {
        short result;
        // The same value 4 is passed to reloadData in getNodeValue.
        result = 4;
        return result;
    }

    @Override
    public String getLocalName() {
        String result;
        result = "#xpath-compound-text";
        return result;
    }

    @Override
    public int getNodeType() {
        int result;
        // processQuery checks for this value to recognise the node.
        result = 65539;
        return result;
    }

    @Override
    public String getNodeValue() {
        String result;
        int i;
        int ss;
        String entity;
        String chattrib = "";
        String[] buf;
        // Text is built up from an empty XML string.
        result = SBXMLDefs.EmptyXMLString;
        ss = FNodes.getCount() - 1;
        i = 0;
        if (i <= ss) {
            do {
                // text and CDATA section nodes
                if (((TElXMLDOMNode) ((DestructibleObject) FNodes.getItem(i))).getNodeType() == 3 || ((TElXMLDOMNode) ((DestructibleObject) FNodes.getItem(i))).getNodeType() == 4) {
                    TElXMLDOMCharacterData CharData = (TElXMLDOMCharacterData) ((TElXMLDOMNode) ((DestructibleObject) FNodes.getItem(i)));

                    if (!CharData.getLoaded()) {
                        CharData.reloadData((short) 4);
                    }

                    buf = new String[1];
                    ArrayHelper.initStrings(buf, 0);
                    buf[0] = result;
                    // concat writes the joined string into buf[0], which then becomes the result.
                    ArrayHelper.concat(result, CharData.getData(), buf);
                    result = buf[0];
                } else {
                    // entity reference nodes
                    if (((TElXMLDOMNode) ((DestructibleObject) FNodes.getItem(i))).getNodeType() == 5) {
                        // The five predefined entity names become their characters, so "amp" gives
                        // "&".
                        entity = ((TElXMLDOMNode) ((DestructibleObject) FNodes.getItem(i))).getNodeValue();
                        if (entity.equals("apos")) {
                            chattrib = "'";
                        } else {
                            if (entity.equals("amp")) {
                                chattrib = "&";
                            } else {
                                if (entity.equals("lt")) {
                                    chattrib = "<";
                                } else {
                                    if (entity.equals("gt")) {
                                        chattrib = ">";
                                    } else {
                                        if (entity.equals("quot")) {
                                            chattrib = "\"";
                                        } else {
                                            // A name that is not a number is rebuilt from "&", the
                                            // name and ";" through concatAll.
                                            if (SBStrUtils.strToIntDef(entity, -1) < 0) {
                                                buf = new String[1];
                                                ArrayHelper.initStrings(buf, 0);
                                                buf[0] = chattrib;
                                                String[] parts = new String[3];
                                                ArrayHelper.initStrings(parts, 0);
                                                parts[0] = "&";
                                                parts[1] = entity;
                                                parts[2] = ";";
                                                ArrayHelper.concatAll(buf, parts);
                                                chattrib = buf[0];
                                            } else {
                                                // A numeric name becomes that char code; for example
                                                // "65" gives 'A'.
                                                chattrib = new String(Character.toChars(SBStrUtils.strToInt(entity)));
                                            }

                                        }

                                    }

                                }

                            }

                        }

                        // Whatever chattrib holds at this point is appended to the result.
                        buf = new String[1];
                        ArrayHelper.initStrings(buf, 0);
                        buf[0] = result;
                        ArrayHelper.concat(result, chattrib, buf);
                        result = buf[0];
                    } else {
                        buf = new String[1];
                        ArrayHelper.initStrings(buf, 0);
                        buf[0] = result;
                        // Any other node type adds its own getNodeValue.
                        ArrayHelper.concat(result, ((TElXMLDOMNode) ((DestructibleObject) FNodes.getItem(i))).getNodeValue(), buf);
                        result = buf[0];
                    }
                }

                i++;
            } while (!(i > ss));
        }

        return result;
    }

    @Override
    public void setNodeValue(String value) {
        // The value is derived from the members and cannot be assigned.
        throw new EElNotImplementedError("NodeValue setter is not implemented");
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
