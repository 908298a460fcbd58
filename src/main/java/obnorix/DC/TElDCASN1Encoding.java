/*
 * Converts a TElDCNode tree to ASN.1 and back. encode gives saveNode an empty constructed tag,
 * which it fills as a SEQUENCE. The SEQUENCE holds an optional [0] name, an optional [1] value, an
 * optional [2] list of (UTF8String name, optional UTF8String value) pairs and an optional [3] list
 * of child nodes, each encoded the same way. decode reads the stream into a container tag and
 * hands its first field to loadNode, which expects the same fields in the same order and rejects
 * anything else.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TaggedFields;

import obnorix.Base.EElDCEncodingError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElStream;

public class TElDCASN1Encoding extends TElDCEncoding {
    static {
        fpc_init_typed_consts_helper();
    }

    public final void saveNode(TElASN1ConstrainedTag parentTag, TElDCNode node) {
        // The caller's tag is forced to a SEQUENCE, so constructed fields added for children need
        // no tag id of their own before the recursive call.
        parentTag.setTagId((byte) 0x30);

        // A null or empty name is not written, and on decode a missing [0] leaves the node's name
        // untouched, so empty and absent names come back alike.
        if ((node.getName() != null) && (node.getName().length() > 0)) {
            TElASN1SimpleTag nameTag = (TElASN1SimpleTag) parentTag.getField(parentTag.addField(false));
            nameTag.setTagId((byte) 0x80);
            nameTag.setContent(SBStrUtils.strToUTF8(node.getName()));
        }

        if ((node.getValue() != null) && (node.getValue().length() > 0)) {
            TElASN1SimpleTag valueTag = (TElASN1SimpleTag) parentTag.getField(parentTag.addField(false));
            valueTag.setTagId((byte) 0x81);
            valueTag.setContent(SBStrUtils.strToUTF8(node.getValue()));
        }

        if (node.getParams().getCount() > 0) {
            TElASN1ConstrainedTag paramsTag = (TElASN1ConstrainedTag) parentTag.getField(parentTag.addField(true));
            paramsTag.setTagId((byte) 0xa2);
            int lastIndex = node.getParams().getCount() - 1;

            if (lastIndex >= 0) {
                for (int i = 0; i <= lastIndex; i++) {
                    String pp = node.getParams().getString(i);
                    String[] paramRef = new String[1];
                    ArrayHelper.initialize(paramRef, 0);
                    String[] valueRef = new String[1];
                    ArrayHelper.initialize(valueRef, 0);
                    // Each Params entry is split into a parameter name and value, which are
                    // returned through the one-element arrays.
                    SBStrUtils.stringSplitPV(pp, paramRef, valueRef);
                    String param = paramRef[0];
                    String value = valueRef[0];
                    TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag) paramsTag.getField(paramsTag.addField(true));
                    TElASN1SimpleTag sTag = (TElASN1SimpleTag) TaggedFields.addTaggedField(cTag, (byte) 0x30, false);
                    sTag.setTagId((byte) 0xc);
                    // The pair's first element is a UTF8String (tag 0x0c) with the parameter name,
                    // which loadNode requires.
                    sTag.setContent(SBStrUtils.strToUTF8(param));

                    // An empty value gives a one-element pair, and loadNode turns that back into
                    // an empty value.
                    if ((value != null) && (value.length() > 0)) {
                        sTag = (TElASN1SimpleTag) cTag.getField(cTag.addField(false));
                        sTag.setTagId((byte) 0xc);
                        sTag.setContent(SBStrUtils.strToUTF8(value));
                    }
                }
            }
        }

        if (node.getNodeCount() > 0) {
            TElASN1ConstrainedTag childrenTag = (TElASN1ConstrainedTag) parentTag.getField(parentTag.addField(true));
            childrenTag.setTagId((byte) 0xa3);
            int lastIndex = node.getNodeCount() - 1;

            if (lastIndex >= 0) {
                for (int i2 = 0; i2 <= lastIndex; i2++) {
                    // Each child gets a fresh constructed field, and the recursion makes it a
                    // SEQUENCE as well.
                    saveNode((TElASN1ConstrainedTag) childrenTag.getField(childrenTag.addField(true)), node.getNode(i2));
                }
            }
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void decode(TElDCNode node, TElStream from, int encodingID) {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();

        try {
            tag.loadFromStream(from, 0);

            // If the stream holds no field, or its first field is not a constructed SEQUENCE, the
            // node is left unchanged and no error is raised; fields after the first are never
            // read.
            if (tag.getCount() > 0) {
                if (tag.getField(0).checkType((byte) 0x30, true)) {
                    loadNode((TElASN1ConstrainedTag) tag.getField(0), node);
                }
            }

        } finally {
            // freeAndNil takes the reference through an array so it can clear it, and the finally
            // block releases the tag even when loading throws.
            Object[] tagRef = {tag};
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        }
    }

    @Override
    public void encode(TElDCNode node, TElStream to) {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();

        try {
            saveNode(tag, node);
            tag.saveToStream(to);

        } finally {
            Object[] tagRef = {tag};
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        }
    }

    @Override
    public String getDescription() {
        return "ASN.1 DC encoding";
    }

    @Override
    public String getName() {
        return "ASN.1";
    }

    public final void loadNode(TElASN1ConstrainedTag tag, TElDCNode node) {
        // Masking with 0xff compares the signed byte as an unsigned value.
        if ((tag.getTagId() & 0xff) != 0x30) {
            throw new EElDCEncodingError("Invalid node");
        }

        // offset points at the next unread field and advances only when an optional part is
        // present, which enforces the order name, value, params, children.
        int offset = 0;

        if ((tag.getCount() > 0) && (tag.getField(0).checkType((byte) 0x80, false))) {
            offset = 1;
            node.setName(SBStrUtils.utf8ToStr(((TElASN1SimpleTag) tag.getField(0)).getContent()));
        }

        if ((tag.getCount() > offset) && (tag.getField(offset).checkType((byte) 0x81, false))) {
            node.setValue(SBStrUtils.utf8ToStr(((TElASN1SimpleTag) tag.getField(offset)).getContent()));
            offset++;
        }

        if ((tag.getCount() > offset) && (tag.getField(offset).checkType((byte) 0xa2, true))) {
            TElASN1ConstrainedTag pTag = (TElASN1ConstrainedTag) tag.getField(offset);
            String name_value = "";
            int lastIndex = pTag.getCount() - 1;

            if (lastIndex >= 0) {
                for (int i = 0; i <= lastIndex; i++) {
                    if (!pTag.getField(i).checkType((byte) 0x30, true)) {
                        throw new EElDCEncodingError("Invalid node");
                    }

                    TElASN1ConstrainedTag pairTag = (TElASN1ConstrainedTag) pTag.getField(i);

                    // A pair must have one or two elements, and the first must be a UTF8String;
                    // any other shape aborts the whole decode.
                    if ((pairTag.getCount() < 1) || (pairTag.getCount() > 2) || (!pairTag.getField(0).checkType((byte) 0xc, false))) {
                        throw new EElDCEncodingError("Invalid node");
                    }

                    String paramName = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) pairTag.getField(0)).getContent());
                    String paramValue;

                    if (pairTag.getCount() == 2) {
                        if (!pairTag.getField(1).checkType((byte) 0xc, false)) {
                            throw new EElDCEncodingError("Invalid node");
                        }

                        paramValue = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) pairTag.getField(1)).getContent());

                    } else {
                        // A pair without a second element yields an empty parameter value.
                        paramValue = "";
                    }

                    String[] nameValueRef = new String[1];
                    ArrayHelper.initialize(nameValueRef, 0);
                    nameValueRef[0] = name_value;
                    String[] partsRef = new String[3];
                    ArrayHelper.initialize(partsRef, 0);
                    partsRef[0] = paramName;
                    partsRef[1] = "=";
                    partsRef[2] = paramValue;
                    ArrayHelper.concat(nameValueRef, partsRef);
                    name_value = nameValueRef[0];
                    node.getParams().add(name_value);
                }
            }

            offset++;
        }

        if ((tag.getCount() > offset) && (tag.getField(offset).checkType((byte) 0xa3, true))) {
            TElASN1ConstrainedTag childTag = (TElASN1ConstrainedTag) tag.getField(offset);
            int lastIndex = childTag.getCount() - 1;

            if (lastIndex >= 0) {
                for (int i2 = 0; i2 <= lastIndex; i2++) {
                    if (!childTag.getField(i2).checkType((byte) 0x30, true)) {
                        throw new EElDCEncodingError("Invalid node");
                    }

                    // addNode returns the index of the new child, which is used to fetch that
                    // child as the target of the recursive load.
                    int child = node.addNode();
                    loadNode((TElASN1ConstrainedTag) childTag.getField(i2), node.getNode(child));
                }
            }

            offset++;
        }

        // Leftover fields mean bad order, a duplicate or an unknown tag. For example, fields
        // [0x81, 0x80] read the value and set offset to 1; 0x80 then matches neither 0xa2 nor
        // 0xa3, and count 2 > 1 raises the error.
        if (tag.getCount() > offset) {
            throw new EElDCEncodingError("Invalid node");
        }
    }
}
