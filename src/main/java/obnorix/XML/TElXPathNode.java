/*
 * Evaluates XPath expression-tree nodes over a DOM-style tree, and supplies the core function
 * library and the axis walks. getResult switches on m_iNodeType and casts this to the matching
 * subclass. It reports one of four result kinds in resType: 0 node list, 1 boolean, 2 number, 3
 * string. getResultBoolean, getResultNumber and getResultString reuse it, convert other kinds
 * through the *_func overloads and free each intermediate value. Scalar values carry an m_bIsNaN
 * flag that many functions copy from their inputs, and static helpers trim whitespace and read
 * NCNames and quoted literals.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;

/**
 * Instances form a tree through m_listChilds, and a node destroys the whole subtree below it in
 * Destroy.
 */
class TElXPathNode extends DestructibleObject {

    /**
     * Selects the branch taken in getResult, getResultList, getResultBoolean, getResultNumber and
     * getResultString. Those branches cast this to a fixed subclass per code (19 to TElNumberNode,
     * 20 to TElFunctionCallNode and so on), so the code must match the runtime class or the cast
     * throws ClassCastException. Code 1, set by the one-argument constructor, reaches the default
     * branch of getResult, which throws.
     */
    protected short m_iNodeType;
    /**
     * Child expression nodes; Destroy casts each entry to TElXPathNode and destroys it, so the
     * list owns its entries.
     */
    protected ArrayList m_listChilds;
    /**
     * Compound text nodes created by processTextType; they live until Destroy frees them, so any
     * list that received them must not be read after this node is destroyed.
     */
    protected ArrayList FOwnedObjects;
    /**
     * Owning XPath object; Destroy only clears this reference and does not free it.
     */
    protected TElXPath m_XPath;

    /**
     * A null node is ignored; otherwise it goes through freeAndNil, and the caller's own variable
     * still holds the reference because only the local array slot is passed.
     */
    public static void destroyNode(TElXPathNode node) {
        if (node == null)
            return;
        Object[] ref = {node};
        SBUtils.freeAndNil(ref);
    }

    /**
     * Returns the NCName at the start of s and writes what follows it to rest[0]; a colon is not a
     * name character, so "foo:bar" comes back as "foo".
     */
    public static String getNCName(String s, String[] rest) {
        String res = "";
        // Empty input returns "" without writing rest[0], so callers must preset it.
        if (SBXMLPath.elLength(s) == 0)
            return res;
        char c = s.charAt(0);
        // A name cannot start with a digit, '.' or '-': the whole input goes back unchanged in
        // rest[0] and the result is empty.
        if (!isLetter(c) && (c != '_')) {
            rest[0] = s;
            return res;
        }
        String[] buf = new String[1];
        ArrayHelper.initArray(buf, 0);
        buf[0] = "";
        ArrayHelper.concat("", String.valueOf(c), buf);
        res = buf[0];
        int cnt = SBXMLPath.elLength(s);
        for (int i = 1; i < cnt; i++) {
            c = s.charAt(i);
            // The first character outside the name set stops the scan, and everything from it
            // onward becomes rest.
            if (!isLetter(c) && !isDigit(c) && (c != '.') && (c != '-') && (c != '_') && !isCombiningChar(c) && !isExtender(c))
                break;
            buf = new String[1];
            ArrayHelper.initArray(buf, 0);
            buf[0] = res;
            ArrayHelper.concat(res, String.valueOf(c), buf);
            res = buf[0];
        }
        // Positions passed to xElCopy are 1-based with a count: for "foo:bar" the name length is
        // 3, so copying starts at 4 and takes 7 - 3 = 4 characters, ":bar".
        int i = SBXMLPath.elLength(res) + 1;
        rest[0] = SBXMLPath.xElCopy(s, i, SBXMLPath.elLength(s) - SBXMLPath.elLength(res));
        return res;
    }

    /**
     * The trimming helpers and normalize_space_func all use this definition of whitespace.
     */
    public static boolean isWhitespaceChar(char ch) {
        return SBXMLCore.isXMLblank(ch);
    }

    public static boolean isDigit(char ch) {
        return SBXMLCore.isXMLDigit(ch);
    }

    public static boolean isBaseChar(char ch) {
        return SBXMLCore.isXMLBaseChar(ch);
    }

    public static boolean isCombiningChar(char ch) {
        return SBXMLCore.isXMLCombining(ch);
    }

    public static boolean isIdeographic(char ch) {
        return SBXMLCore.isXMLIdeographic(ch);
    }

    /**
     * A letter is a base or ideographic character, which is the rule getNCName applies to the
     * first character.
     */
    public static boolean isLetter(char ch) {
        return (isBaseChar(ch) || isIdeographic(ch));
    }

    public static boolean isExtender(char ch) {
        return SBXMLCore.isXMLExtender(ch);
    }

    /**
     * Walks back to the last non-whitespace character and keeps everything up to it: "ab  " stops
     * at 1-based position 2 and returns "ab". An empty or all-whitespace string gives "".
     */
    public static String cutSpaceTail(String s) {
        if (SBXMLPath.elLength(s) == 0)
            return "";
        int cnt = SBXMLPath.elLength(s);
        for (int i = cnt; i >= 1; i--) {
            if (!isWhitespaceChar(s.charAt(i - 1)))
                return SBXMLPath.xElCopy(s, 1, i);
        }
        return "";
    }

    /**
     * Finds the first non-whitespace character at 0-based index i and copies from 1-based position
     * i + 1 to the end: "  ab" gives i = 2 and returns the last 2 characters, "ab".
     */
    public static String cutSpaceHead(String s) {
        if (SBXMLPath.elLength(s) == 0)
            return "";
        int cnt = SBXMLPath.elLength(s);
        for (int i = 0; i < cnt; i++) {
            if (!isWhitespaceChar(s.charAt(i)))
                return SBXMLPath.xElCopy(s, i + 1, SBXMLPath.elLength(s) - i);
        }
        return "";
    }

    /**
     * Tests only for the space character, not the wider set isWhitespaceChar accepts, so a tab
     * makes it false; an empty string gives true because the loop never runs.
     */
    public static boolean isSpace(String s) {
        int cnt = SBXMLPath.elLength(s);
        for (int i = 0; i < cnt; i++) {
            if (s.charAt(i) != ' ')
                return false;
        }
        return true;
    }

    /**
     * Reads a quoted literal after any leading whitespace, returning its text without quotes in
     * res[0] and the remainder, with leading whitespace removed, in rest[0]. Either quote may open
     * it, and only the same quote closes it, so 'a"b' yields a"b. It returns false, with res[0]
     * empty and rest[0] untouched, when fewer than two characters remain, the first is not a
     * quote, or no closing quote follows.
     */
    public static boolean getLiteral(String s, String[] rest, String[] res) {
        String ts = cutSpaceHead(s);
        res[0] = "";
        if (SBXMLPath.elLength(ts) >= 2) {
            char quote;
            if (ts.charAt(0) == '\'')
                quote = '\'';
            else if (ts.charAt(0) == '\"')
                quote = '\"';
            else
                return false;

            int cnt = SBXMLPath.elLength(ts);
            for (int i = 1; i < cnt; i++) {
                if (ts.charAt(i) == quote) {
                    // The closing quote at 0-based index i has i - 1 characters before it after
                    // the opening quote: for "'ab' x", i is 3, res is "ab", and start is 2 + 3 =
                    // 5, the 1-based position just after the closing quote.
                    res[0] = SBXMLPath.xElCopy(ts, 2, i - 1);
                    int start = SBXMLPath.elLength(res[0]) + 3;
                    rest[0] = cutSpaceHead(SBXMLPath.xElCopy(ts, start, SBXMLPath.elLength(ts) - SBXMLPath.elLength(res[0]) + 2));
                    return true;
                }
            }
        }
        return false;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Gives the node empty child and owned lists, both of which Destroy reads.
     */
    public TElXPathNode(TElXPath xPath) {
        super();
        m_XPath = xPath;
        m_iNodeType = 1;
        m_listChilds = new ArrayList();
        FOwnedObjects = new ArrayList();
    }

    /**
     * Leaves both lists and m_XPath null and the type code 0; since Destroy reads both lists, a
     * node built this way needs them assigned before it is destroyed.
     */
    public TElXPathNode() {
        super();
    }

    /**
     * Any non-zero real is true and 0.0 is false; the NaN flag is copied, so callers must check it
     * before using m_bValue.
     */
    public final TElBoolean boolean_func(TElNumber value) {
        TElBoolean res = new TElBoolean();
        res.m_bValue = value.getReal() != 0.0;
        res.m_bIsNaN = value.isNaN();
        return res;
    }

    /**
     * Looks for an attribute whose qualified name is exactly xml:lang, first on the node, then on
     * its parent only. The first one found decides by exact string equality, so "en" does not
     * match a value of "en-US". With neither present the result is false.
     */
    public final TElBoolean lang_func(TElXMLDOMNode node, TElString lang) {
        TElBoolean res = new TElBoolean();
        res.m_bIsNaN = false;
        res.m_bValue = false;
        if (node.getAttributes() != null)
            for (int i = 0; i <= node.getAttributes().getLength() - 1; i++)
                if (node.getAttributes().getItem_2(i).getNodeName().equals("xml:lang")) {
                    if (!node.getAttributes().getItem_2(i).getNodeValue().equals(lang.getValue()))
                        res.m_bValue = false;
                    else
                        res.m_bValue = true;
                    return res;
                }
        // Grandparents are not consulted, so a declaration two levels up still gives false.
        if ((node.getParentNode() != null) && (node.getParentNode().getAttributes() != null))
            for (int i = 0; i <= node.getParentNode().getAttributes().getLength() - 1; i++)
                if (node.getParentNode().getAttributes().getItem_2(i).getNodeName().equals("xml:lang")) {
                    if (!node.getParentNode().getAttributes().getItem_2(i).getNodeValue().equals(lang.getValue()))
                        res.m_bValue = false;
                    else
                        res.m_bValue = true;
                    return res;
                }
        return res;
    }

    /**
     * Compares the first elLength(s1) characters of s0 with s1: for s0 "abcd" and s1 "ab" the
     * copied prefix is "ab", so the result is true. A NaN on either side gives false, not NaN.
     */
    public final TElBoolean starts_with_func(TElString s0, TElString s1) {
        TElBoolean res;
        res = new TElBoolean();
        res.m_bIsNaN = false;
        res.m_bValue = false;
        if (!s0.isNaN() && !s1.isNaN()) {
            String n = SBXMLPath.xElCopy(s0.m_sValue, 1, SBXMLPath.elLength(s1.m_sValue));
            if (!n.equals(s1.m_sValue))
                res.m_bValue = false;
            else
                res.m_bValue = true;
        }
        return res;
    }

    /**
     * A node set is true when it holds at least one entry; the result is never NaN.
     */
    public final TElBoolean boolean_func(ArrayList nodeList) {
        TElBoolean res;
        res = new TElBoolean();
        if (nodeList.getCount() == 0)
            res.m_bValue = false;
        else
            res.m_bValue = true;
        res.m_bIsNaN = false;
        return res;
    }

    /**
     * Adds the number parsed from each node's string value and frees each per-node number once it
     * is added. The first NaN stops the loop and returns NaN, leaving the partial sum in the real.
     * An empty list sums to 0.
     */
    public final TElNumber sum_func(ArrayList nodeList) {
        TElNumber res = new TElNumber();
        int i = 0;
        res.m_bIsNaN = false;
        res.setReal(0.0);
        while (i <= nodeList.getCount() - 1) {
            TElNumber v = number_func((TElXMLDOMNode) nodeList.getItem(i));
            if (v.m_bIsNaN) {
                res.m_bIsNaN = true;
                Object[] ref = {v};
                SBUtils.freeAndNil(ref);
                return res;
            }
            res.setReal(v.getReal() + res.getReal());
            Object[] ref = {v};
            SBUtils.freeAndNil(ref);
            i++;
        }
        return res;
    }

    /**
     * Uses the string value of the first node only; an empty list becomes "" and therefore 0
     * through number_func(TElString).
     */
    public final TElNumber number_func(ArrayList nodeList) {
        TElString s = string_func(nodeList);
        TElNumber res = number_func(s);
        Object[] ref = {s};
        SBUtils.freeAndNil(ref);
        return res;
    }

    /**
     * Builds the digit strings directly: true becomes integer part "1" and false "0", each with an
     * empty fraction; NaN is carried over.
     */
    public final TElNumber number_func(TElBoolean b) {
        TElNumber res = new TElNumber();
        res.m_sFraction = "";
        res.m_sInt = !b.getValue() ? "0" : "1";
        res.m_bIsNaN = b.isNaN();
        return res;
    }

    public final TElNumber number_func(TElXMLDOMNode node) {
        TElString s = string_func(node);
        TElNumber res = number_func(s);
        Object[] ref = {s};
        SBUtils.freeAndNil(ref);
        return res;
    }

    /**
     * Trims whitespace and treats an empty result as 0. A single leading '-' is recorded in
     * m_bIsNegatif and stripped, and the unsigned text goes to TElNumberNode.createNode. The
     * integer and fraction digit strings are copied out of the parsed node before it is freed; a
     * null node means the text did not parse, and the result is NaN.
     */
    public final TElNumber number_func(TElString s0) {
        TElNumber res = new TElNumber();
        res.m_bIsNaN = s0.m_bIsNaN;
        if (!res.m_bIsNaN) {
            String n = cutSpaceTail(cutSpaceHead(s0.getValue()));
            if ((n == null) || (n.length() == 0))
                res.m_sInt = "0";
            else {
                if (n.charAt(0) == '-') {
                    res.m_bIsNegatif = true;
                    // Copying from 1-based position 2 drops the sign: "-12.5" has length 5, so the
                    // 4 characters "12.5" remain.
                    n = SBXMLPath.xElCopy(n, 1 + 1, SBXMLPath.elLength(n) - 1);
                }
                TElXPathNode node = TElNumberNode.createNode(n, null);
                if (node != null) {
                    TElNumber parsed = ((TElNumberNode) node).Number;
                    res.m_sInt = parsed.m_sInt;
                    res.m_sFraction = parsed.m_sFraction;
                    Object[] ref = {node};
                    SBUtils.freeAndNil(ref);
                } else {
                    res.m_bIsNaN = true;
                }
                String[] str = new String[1];
                ArrayHelper.initArray(str, 0);
                str[0] = n;
                SBUtils.releaseString(str);
            }
        }
        return res;
    }

    /**
     * With a non-empty argument list the first entry is the node asked about; otherwise the
     * context node is used.
     */
    public final TElString local_name_func(TElXMLDOMNode node, ArrayList arg) {
        TElString res = new TElString();
        res.m_bIsNaN = false;
        if (arg.getCount() > 0)
            node = (TElXMLDOMNode) arg.getItem(0);
        res.m_sValue = node.getLocalName();
        return res;
    }

    /**
     * True when the node's string value is non-empty; never NaN.
     */
    public final TElBoolean boolean_func(TElXMLDOMNode node) {
        TElBoolean res;
        res = new TElBoolean();
        if (SBXMLPath.elLength(SBXMLPath.xGetNodeValue(node)) <= 0)
            res.m_bValue = false;
        else
            res.m_bValue = true;
        res.m_bIsNaN = false;
        return res;
    }

    /**
     * Whole numbers pass through unchanged. Otherwise a positive value goes to getInteger() + 1
     * and a negative one stays at getInteger(): a positive value with getInteger 2 gives 3, and a
     * negative one with getInteger -2 gives -2.
     */
    public final TElNumber ceiling_func(TElNumber arg) {
        TElNumber res = new TElNumber();
        res.m_bIsNaN = arg.m_bIsNaN;
        if (!res.m_bIsNaN) {
            double v;
            if (!arg.isInteger()) {
                v = (arg.m_bIsNegatif) ? arg.getInteger() : (arg.getInteger() + 1);
            } else
                v = arg.getReal();
            res.setReal(v);
        }
        return res;
    }

    /**
     * Removes, in place, every entry whose node type differs from type; entries must be
     * TElXMLDOMNode instances. Walking from the last index down means a removal never shifts an
     * entry not yet visited: with four entries the loop checks 3, 2, 1, 0, and the do-while ends
     * once j reaches 0.
     */
    public final void processType(int type, ArrayList listChilds) {
        int j = listChilds.getCount() - 1;
        if (j >= 0)
            do {
                if (((TElXMLDOMNode) listChilds.getItem(j)).getNodeType() != type)
                    listChilds.removeAt(j);
            } while (j-- > 0);
    }

    /**
     * Rewrites the list in place so that each run of entries with node types 3, 4 or 5 becomes one
     * TElXPathCompoundTextNode, or several when canAdd refuses the next entry. Entries of type
     * 65539 are kept and every other entry is removed. For [A(3), B(4), E(1), C(3)] the result is
     * [n1 holding A and B, n2 holding C]: E ends the first run and is dropped. The compound nodes
     * belong to FOwnedObjects, not to the list.
     */
    public final void processTextType(ArrayList listChilds) {
        TElXPathCompoundTextNode n = null;
        int i = 0;
        while (listChilds.getCount() > i) {
            TElXMLDOMNode nd = (TElXMLDOMNode) listChilds.getItem(i);
            if (nd.getNodeType() == 65539) {
                i++;
                continue;
            } else if ((nd.getNodeType() == 3) || (nd.getNodeType() == 4) || (nd.getNodeType() == 5)) {
                if (n == null) {
                    n = new TElXPathCompoundTextNode();
                    FOwnedObjects.add_2(n);
                }
                if (!n.canAdd(nd)) {
                    // Inserting the finished node at i and stepping past it leaves the current
                    // entry at the new i, where the removeAt after the branch takes it out before
                    // it joins the new node.
                    listChilds.insert(i++, n);
                    n = new TElXPathCompoundTextNode();
                    FOwnedObjects.add_2(n);
                }
                n.add(nd);
            } else {
                if (n != null) {
                    // The finished run goes in ahead of the current entry, and the removeAt below
                    // then drops that entry.
                    listChilds.insert(i++, n);
                    n = null;
                }
            }
            listChilds.removeAt(i);
        }
        // A run that reaches the end of the list is appended here.
        if (n != null)
            listChilds.add_2(n);
    }

    /**
     * Maps each character of argument through from and to: the first occurrence in from picks
     * index k, and to's character at k replaces it. A character not in from is copied unchanged,
     * so translate("abc", "ab", "X") gives "Xc". NaN flags on the inputs are ignored and the
     * result is never NaN.
     */
    public final TElString translate_func(TElString argument, TElString from, TElString to) {
        TElString res = new TElString();
        res.m_bIsNaN = false;
        int cnt1 = SBXMLPath.elLength(argument.m_sValue);
        for (int i = 0; i < cnt1; i++) {
            translated:
            {
                int cnt = SBXMLPath.elLength(from.m_sValue);
                for (int k = 0; k < cnt; k++) {
                    if (from.m_sValue.charAt(k) == argument.m_sValue.charAt(i)) {
                        // characters without a replacement are dropped
                        if (SBXMLPath.elLength(to.m_sValue) >= k + 1) {
                            String[] buf = new String[1];
                            ArrayHelper.initArray(buf, 0);
                            buf[0] = res.m_sValue;
                            ArrayHelper.concat(res.m_sValue, String.valueOf(to.m_sValue.charAt(k)), buf);
                            res.m_sValue = buf[0];
                        }
                        // Leaving the labelled block skips the copy of the original character
                        // below.
                        break translated;
                    }
                }
                String[] buf = new String[1];
                ArrayHelper.initArray(buf, 0);
                buf[0] = res.m_sValue;
                ArrayHelper.concat(res.m_sValue, String.valueOf(argument.m_sValue.charAt(i)), buf);
                res.m_sValue = buf[0];
            }
        }
        return res;
    }

    /**
     * Takes entry 1 of SBConstants.BooleanStrings for true and entry 0 for false, so the text
     * comes from that table; NaN is carried over.
     */
    public final TElString string_func(TElBoolean b) {
        TElString res;
        res = new TElString();
        res.m_sValue = SBConstants.BooleanStrings[(b.getValue()) ? 1 : 0];
        res.m_bIsNaN = b.isNaN();
        return res;
    }

    /**
     * Uses argument unless it is null or NaN, in which case the context node's string value is
     * used. After both ends are trimmed, every run of whitespace becomes one space, so "  a \t b "
     * becomes "a b", and no leading or trailing space can appear.
     */
    public final TElString normalize_space_func(TElXMLDOMNode node, TElString argument) {
        TElString res = new TElString();
        String pStr, n;
        res.m_bIsNaN = false;
        if ((argument == null) || argument.m_bIsNaN)
            pStr = SBXMLPath.xGetNodeValue(node);
        else
            pStr = argument.m_sValue;
        n = cutSpaceHead(cutSpaceTail(pStr));
        StringBuilder builder = new StringBuilder();
        boolean flag = false;
        // flag records that the last character emitted was the collapsing space, so the rest of
        // the same whitespace run is skipped.
        for (int i = 1, cnt1 = SBXMLPath.elLength(n); i <= cnt1; i++) {
            if (!isWhitespaceChar(n.charAt(i - 1))) {
                builder.append(n.charAt(i - 1));
                flag = false;
            } else if (!flag) {
                builder.append(' ');
                flag = true;
            }
        }
        res.m_sValue = builder.toString();
        String[] str = new String[1];
        ArrayHelper.initArray(str, 0);
        str[0] = n;
        SBUtils.releaseString(str);
        return res;
    }

    /**
     * Formats from the digit strings rather than the real. A zero real gives "0" whatever the
     * sign. Otherwise it writes an optional '-', then the integer digits or "0" when they are
     * empty, then "." and the fraction when one exists; a negative value with empty integer part
     * and fraction "5" becomes "-0.5".
     */
    public final TElString string_func(TElNumber v) {
        TElString res;
        res = new TElString();
        res.m_bIsNaN = v.isNaN();
        if (!res.m_bIsNaN) {
            if (v.getReal() != 0.0) {
                if (v.m_bIsNegatif)
                    res.m_sValue = "-";
                String[] buf = new String[1];
                ArrayHelper.initArray(buf, 0);
                buf[0] = res.m_sValue;
                if (SBXMLPath.elLength(v.m_sInt) != 0)
                    ArrayHelper.concat(res.m_sValue, v.m_sInt, buf);
                else
                    ArrayHelper.concat(res.m_sValue, "0", buf);
                res.m_sValue = buf[0];
                if (SBXMLPath.elLength(v.m_sFraction) != 0) {
                    String[] out = new String[1];
                    ArrayHelper.initArray(out, 0);
                    out[0] = res.m_sValue;
                    String[] parts = new String[3];
                    ArrayHelper.initArray(parts, 0);
                    parts[0] = res.m_sValue;
                    parts[1] = ".";
                    parts[2] = v.m_sFraction;
                    ArrayHelper.concatAll(out, parts);
                    res.m_sValue = out[0];
                }
            } else
                res.m_sValue = "0";
        }
        return res;
    }

    /**
     * Rounds start and length with round_func and copies with 1-based positions. For "12345" and
     * start 1.5, start rounds to 2; with length 2.6, rounded to 3, the result is "234"; with no
     * length, 5 - (2 - 1) = 4 characters give "2345". A NaN length counts as none, and a NaN
     * argument or start leaves the initial string value with the NaN flag cleared.
     */
    public final TElString substring_func(TElString argument, TElNumber start, TElNumber length) {
        TElString res = new TElString();
        res.m_bIsNaN = false;
        if (!argument.isNaN() && !start.isNaN()) {
            TElNumber p1 = round_func(start);
            TElNumber _length = (length != null) ? round_func(length) : null;
            if ((_length != null) && !_length.isNaN())
                res.m_sValue = SBXMLPath.xElCopy(argument.m_sValue, p1.getInteger(), _length.getInteger());
            else
                res.m_sValue = SBXMLPath.xElCopy(argument.m_sValue, p1.getInteger(), SBXMLPath.elLength(argument.m_sValue) - (p1.getInteger() - 1));
            Object[] p1Ref = {p1};
            SBUtils.freeAndNil(p1Ref);
            Object[] lengthRef = {_length};
            SBUtils.freeAndNil(lengthRef);
        }
        return res;
    }

    /**
     * xElPos takes the search text first and returns its 1-based position, and a position of at
     * least 1 means it was found. For "1999/04/01" and "/" it is 5, so the first 4 characters,
     * "1999", come back. Without a match the result keeps its initial value.
     */
    public final TElString substring_before_func(TElString argument, TElString s0) {
        TElString res;
        res = new TElString();
        res.m_bIsNaN = false;
        if (!(argument.isNaN() || s0.isNaN())) {
            int n = SBXMLPath.xElPos(s0.getValue(), argument.getValue());
            if (n >= 1)
                res.m_sValue = SBXMLPath.xElCopy(argument.getValue(), 1, n - 1);
        }
        return res;
    }

    /**
     * Copies from just past the match to the end: for "1999/04/01" and "/" the match is at 5, so
     * copying starts at 6 and takes 10 - 6 + 1 = 5 characters, "04/01".
     */
    public final TElString substring_after_func(TElString argument, TElString s0) {
        TElString res = new TElString();
        res.m_bIsNaN = false;
        if (!(argument.isNaN() || s0.isNaN())) {
            int n = SBXMLPath.xElPos(s0.getValue(), argument.getValue());
            if (n >= 1)
                res.m_sValue = SBXMLPath.xElCopy(argument.getValue(), n + SBXMLPath.elLength(s0.getValue()), SBXMLPath.elLength(argument.getValue()) - (n + SBXMLPath.elLength(s0.getValue())) + 1);
        }
        return res;
    }

    public final TElString string_func(TElXMLDOMNode node) {
        TElString res;
        res = new TElString();
        res.m_sValue = SBXMLPath.xGetNodeValue(node);
        res.m_bIsNaN = false;
        return res;
    }

    /**
     * The string value of the first node, or an empty string for an empty list.
     */
    public final TElString string_func(ArrayList nodeList) {
        TElString res;
        res = new TElString();
        if (nodeList.getCount() > 0)
            res.m_sValue = SBXMLPath.xGetNodeValue((TElXMLDOMNode) nodeList.getItem(0));
        else
            res.m_sValue = "";
        res.m_bIsNaN = false;
        return res;
    }

    /**
     * A null list gives NaN; otherwise the result is the entry count as a real, so an empty list
     * gives 0.
     */
    public final TElNumber count_func(ArrayList nodeList) {
        TElNumber res;
        res = new TElNumber();
        res.m_bIsNaN = true;
        if (nodeList == null)
            return res;
        if (nodeList == null)
            res.m_bIsNaN = true;
        else {
            res.m_bIsNaN = false;
            res.setReal(nodeList.getCount());
        }
        return res;
    }

    /**
     * Finds node by reference in nodeList and returns its 1-based index, so the third entry gives
     * 3. A null list, or a node not in the list, gives NaN.
     */
    public final TElNumber position_func(TElXMLDOMNode node, ArrayList nodeList) {
        TElNumber res = new TElNumber();
        res.m_bIsNaN = true;
        if (nodeList != null)
            for (int i = 0; i <= nodeList.getCount() - 1; i++)
                if (nodeList.getItem(i) == node) {
                    res.setReal(i + 1);
                    res.m_bIsNaN = false;
                    return res;
                }
        return res;
    }

    /**
     * Returns an int-valued real. For non-negative input, getReal at or past getInteger + 0.5
     * steps up, so 2.5 with getInteger 2 gives 3. For negative input it steps down only when
     * getReal is strictly below getInteger - 0.5: with getInteger -2, -2.5 stays -2 and -2.6 gives
     * -3.
     */
    public final TElNumber round_func(TElNumber arg) {
        TElNumber res = new TElNumber();
        res.m_bIsNaN = arg.m_bIsNaN;
        if (!res.m_bIsNaN) {
            int v;
            if (!arg.m_bIsNegatif) {
                if (arg.getInteger() + 0.5F <= arg.getReal())
                    v = arg.getInteger() + 1;
                else
                    v = arg.getInteger();
            } else if (arg.getInteger() - 0.5F > arg.getReal())
                v = arg.getInteger() - 1;
            else
                v = arg.getInteger();
            res.setReal(v);
        }
        return res;
    }

    /**
     * Every entry must be a TElString. Values are appended in order, and the first NaN entry
     * returns a NaN result holding what had been joined so far.
     */
    public final TElString concat_func(ArrayList nodeList) {
        TElString res = new TElString();
        res.m_bIsNaN = false;
        for (int i = 0; i <= nodeList.getCount() - 1; i++) {
            if (((TElString) nodeList.getItem(i)).isNaN()) {
                res.m_bIsNaN = true;
                return res;
            }
            String[] buf = new String[1];
            ArrayHelper.initArray(buf, 0);
            buf[0] = res.m_sValue;
            ArrayHelper.concat(res.m_sValue, ((TElString) nodeList.getItem(i)).m_sValue, buf);
            res.m_sValue = buf[0];
        }
        return res;
    }

    public final TElBoolean true_func() {
        TElBoolean res = new TElBoolean();
        res.m_bValue = true;
        res.m_bIsNaN = false;
        return res;
    }

    public final TElBoolean false_func() {
        TElBoolean res = new TElBoolean();
        res.m_bValue = false;
        res.m_bIsNaN = false;
        return res;
    }

    /**
     * Evaluates this node with node as the context, fills one output slot and names it in
     * resType[0]. All slots are cleared and the type set to -1 first, so a caller can tell which
     * slot is live. Codes 17 and 20 hand everything to the subclass's getResultLocal, which sets
     * the slots itself.
     */
    public final void getResult(TElXMLDOMNode node, ArrayList listChilds, int[] resType, ArrayList[] resNodeList, TElBoolean[] resBoolean,
                                TElNumber[] resNumber, TElString[] resString) {
        resNodeList[0] = null;
        resBoolean[0] = null;
        resNumber[0] = null;
        resString[0] = null;
        resType[0] = -1;
        // dispatch on the node type code
        switch (m_iNodeType) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            // Path-like codes start from a one-element list holding only the context node, and
            // listChilds is not passed on. The temporary list is freed; the returned list is freed
            // later by whichever caller converts it.
            case 8: {
                resType[0] = 0;
                ArrayList l = new ArrayList();
                l.add_2(node);
                resNodeList[0] = getResultList(l);
                Object[] ref = {l};
                SBUtils.freeAndNil(ref);
                return;
            }
            case 9:
            case 10:
            case 11:
            case 12:
                // getResultBoolean computes codes 9 to 12 in the subclasses without calling back
                // here, so this branch does not recurse.
                resType[0] = 1;
                resBoolean[0] = getResultBoolean(node, listChilds);
                return;
            case 13:
            case 14:
            case 15:
            case 19:
                // getResultNumber computes these four codes in the subclasses directly, so there
                // is no loop back into getResult.
                resType[0] = 2;
                resNumber[0] = getResultNumber(node, listChilds);
                return;
            case 17:
                ((TElVariableReferenceNode) this).getResultLocal(node, listChilds, resType, resNodeList, resBoolean, resNumber, resString);
                return;
            case 18:
                resType[0] = 3;
                resString[0] = getResultString(node, listChilds);
                return;
            case 20:
                ((TElFunctionCallNode) this).getResultLocal(node, listChilds, resType, resNodeList, resBoolean, resNumber, resString);
                return;
            default:
                throw new EElXMLPathError(725082, "Invalid node type");
        }
    }

    /**
     * Codes 9 to 12 are computed by their subclasses. Other listed codes run getResult and
     * convert: a node list is true when non-empty, a number when non-zero, a string when
     * non-empty, and a boolean result is kept as it is. Codes not listed, 17 among them, give NaN
     * without evaluating. Each converted intermediate is freed, and a missing value gives a fresh
     * NaN boolean.
     */
    public final TElBoolean getResultBoolean(TElXMLDOMNode node, ArrayList nodeList) {
        TElBoolean res;
        switch (m_iNodeType) {
            case 9:
                return ((TElOrExprNode) this).getResBoolean(node, nodeList);
            case 10:
                return ((TElAndExprNode) this).getResBoolean(node, nodeList);
            case 11:
                return ((TElEqualityExprNode) this).getResBoolean(node, nodeList);
            case 12:
                return ((TElRelationalExprNode) this).getResBoolean(node, nodeList);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 13:
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
                break;
            default:
                res = new TElBoolean();
                res.m_bIsNaN = true;
                return res;
        }

        // One-slot arrays act as out parameters for getResult.
        int[] resType = {0};
        ArrayList[] resNodeList = {null};
        TElBoolean[] resBoolean = {null};
        TElNumber[] resNumber = {null};
        TElString[] resString = {null};
        getResult(node, nodeList, resType, resNodeList, resBoolean, resNumber, resString);
        res = resBoolean[0];
        switch (resType[0]) {
            case 0:
                if (resNodeList[0] != null) {
                    res = boolean_func(resNodeList[0]);
                    Object[] ref = {resNodeList[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElBoolean();
                    res.m_bIsNaN = true;
                }
                break;
            case 2:
                if (resNumber[0] != null) {
                    res = boolean_func(resNumber[0]);
                    Object[] ref = {resNumber[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElBoolean();
                    res.m_bIsNaN = true;
                }
                break;
            case 3:
                if (resString[0] != null) {
                    res = boolean_func(resString[0]);
                    Object[] ref = {resString[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElBoolean();
                    res.m_bIsNaN = true;
                }
                break;
        }
        if (res != null)
            return res;
        res = new TElBoolean();
        res.m_bIsNaN = true;
        return res;
    }

    /**
     * Codes 2, 3, 4, 5, 6 and 8 ask the subclass for its node list. Code 20 evaluates the function
     * call with the first entry of nodeList as context, keeps only a node-list result, and frees
     * any scalar produced, even if getResult throws. Any other code returns null.
     */
    public final ArrayList getResultList(ArrayList nodeList) {
        ArrayList res = null;
        switch (m_iNodeType) {
            case 2:
                res = ((TElUnionExprNode) this).getResList(nodeList);
                break;
            case 3:
                res = ((TElPathExprNode) this).getResList(nodeList);
                break;
            case 4:
                res = ((TElFilterExprNode) this).getResList(nodeList);
                break;
            case 5:
                res = ((TElAbsoluteLocationPathNode) this).getResList(nodeList);
                break;
            case 6:
                res = ((TElRelativeLocationPathNode) this).getResList(nodeList);
                break;
            case 8:
                res = ((TElPredicateNode) this).getResList(nodeList);
                break;
            case 20: {
                TElBoolean resBoolean = null;
                TElNumber resNumber = null;
                TElString resString = null;
                try {
                    TElXPathNode funcNode = (TElFunctionCallNode) this;
                    TElXMLDOMNode item = (TElXMLDOMNode) nodeList.getItem(0);
                    int[] types = {0};
                    ArrayList[] lists = {null};
                    TElBoolean[] booleans = {null};
                    TElNumber[] numbers = {null};
                    TElString[] strings = {null};
                    funcNode.getResult(item, nodeList, types, lists, booleans, numbers, strings);
                    res = lists[0];
                    resBoolean = booleans[0];
                    resNumber = numbers[0];
                    resString = strings[0];
                } finally {
                    Object[] booleanRef = {resBoolean};
                    SBUtils.freeAndNil(booleanRef);
                    Object[] numberRef = {resNumber};
                    SBUtils.freeAndNil(numberRef);
                    Object[] stringRef = {resString};
                    SBUtils.freeAndNil(stringRef);
                }
                break;
            }
        }
        return res;
    }

    /**
     * Code 18 returns the literal node's text. Other listed codes run getResult and convert: a
     * node list gives the first node's string value, a boolean gives its BooleanStrings entry, and
     * a number gives its formatted digits. Codes not listed, including 17, give NaN.
     */
    public final TElString getResultString(TElXMLDOMNode node, ArrayList nodeList) {
        TElString res;
        switch (m_iNodeType) {
            case 18:
                res = new TElString();
                res.m_bIsNaN = false;
                res.m_sValue = ((TElLiteralNode) this).sLiteral;
                return res;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 19:
            case 20:
                break;
            default:
                res = new TElString();
                res.m_bIsNaN = true;
                return res;
        }

        int[] resType = {0};
        ArrayList[] resNodeList = {null};
        TElBoolean[] resBoolean = {null};
        TElNumber[] resNumber = {null};
        TElString[] resString = {null};
        getResult(node, nodeList, resType, resNodeList, resBoolean, resNumber, resString);
        res = resString[0];
        switch (resType[0]) {
            case 0:
                if (resNodeList[0] != null) {
                    res = string_func(resNodeList[0]);
                    Object[] ref = {resNodeList[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElString();
                    res.m_bIsNaN = true;
                }
                break;
            case 1:
                if (resBoolean[0] != null) {
                    res = string_func(resBoolean[0]);
                    Object[] ref = {resBoolean[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElString();
                    res.m_bIsNaN = true;
                }
                break;
            case 2:
                if (resNumber[0] != null) {
                    res = string_func(resNumber[0]);
                    Object[] ref = {resNumber[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElString();
                    res.m_bIsNaN = true;
                }
                break;
        }
        if (res != null)
            return res;
        res = new TElString();
        res.m_bIsNaN = true;
        return res;
    }

    /**
     * Qualified name of the first list entry, or of the context node when the list is empty.
     */
    public final TElString name_func(TElXMLDOMNode node, ArrayList nodeList) {
        TElString res;
        res = new TElString();
        res.m_bIsNaN = false;
        res.m_sValue = ((nodeList.getCount() > 0) ? (TElXMLDOMNode) nodeList.getItem(0) : node).getNodeName();
        return res;
    }

    /**
     * Picks its node the same way as name_func and returns the namespace URI that node reports.
     */
    public final TElString namespace_uri_func(TElXMLDOMNode node, ArrayList nodeList) {
        TElString res;
        res = new TElString();
        res.m_bIsNaN = false;
        res.m_sValue = ((nodeList.getCount() > 0) ? (TElXMLDOMNode) nodeList.getItem(0) : node).getNamespaceURI();
        return res;
    }

    /**
     * Counts elLength of the argument, or of the context node's string value when the argument is
     * null or NaN; the result is never NaN.
     */
    public final TElNumber string_length_func(TElXMLDOMNode node, TElString argument) {
        String s0;
        TElNumber res = new TElNumber();
        res.m_bIsNaN = false;
        if ((argument == null) || argument.m_bIsNaN)
            s0 = SBXMLPath.xGetNodeValue(node);
        else
            s0 = argument.m_sValue;
        res.setReal(SBXMLPath.elLength(s0));
        return res;
    }

    /**
     * Codes 13, 14, 15 and 19 are computed by their subclasses. Other listed codes run getResult
     * and convert: a node list parses the first node's string value, a boolean becomes 0 or 1, and
     * a string is parsed by number_func. Codes not listed, including 17, give NaN, as does a
     * node-list result that comes back with no list.
     */
    public final TElNumber getResultNumber(TElXMLDOMNode node, ArrayList nodeList) {
        TElNumber res;
        switch (m_iNodeType) {
            case 13:
                return ((TElAdditiveExprNode) this).getResNumber(node, nodeList);
            case 14:
                return ((TElMultiplicativeExprNode) this).getResNumber(node, nodeList);
            case 15:
                return ((TElUnaryExprNode) this).getResNumber(node, nodeList);
            case 19:
                return ((TElNumberNode) this).getResNumber();
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 18:
            case 20:
                break;
            default:
                res = new TElNumber();
                res.m_bIsNaN = true;
                return res;
        }

        int[] resType = {0};
        ArrayList[] resNodeList = {null};
        TElBoolean[] resBoolean = {null};
        TElNumber[] resNumber = {null};
        TElString[] resString = {null};
        getResult(node, nodeList, resType, resNodeList, resBoolean, resNumber, resString);
        res = resNumber[0];
        switch (resType[0]) {
            case 0:
                if (resNodeList[0] != null) {
                    res = number_func(resNodeList[0]);
                    Object[] ref = {resNodeList[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElNumber();
                    res.m_bIsNaN = true;
                }
                break;
            case 1:
                if (resBoolean[0] != null) {
                    res = number_func(resBoolean[0]);
                    Object[] ref = {resBoolean[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElNumber();
                    res.m_bIsNaN = true;
                }
                break;
            case 3:
                if (resString[0] != null) {
                    res = number_func(resString[0]);
                    Object[] ref = {resString[0]};
                    SBUtils.freeAndNil(ref);
                } else {
                    res = new TElNumber();
                    res.m_bIsNaN = true;
                }
                break;
        }
        if (res != null)
            return res;
        res = new TElNumber();
        res.m_bIsNaN = true;
        return res;
    }

    /**
     * Frees child nodes before their list, then each owned compound text node before
     * FOwnedObjects, then drops m_XPath without freeing it, and calls the base Destroy last.
     */
    @Override
    public void Destroy() {
        for (int i = 0; m_listChilds.getCount() > i; i++)
            destroyNode((TElXPathNode) m_listChilds.getItem(i));
        Object[] childsRef = {m_listChilds};
        SBUtils.freeAndNil(childsRef);
        // Copying the slot back stores in the field whatever freeAndNil left there.
        m_listChilds = (ArrayList) childsRef[0];
        for (int i = 0; i <= FOwnedObjects.getCount() - 1; i++)
            ((TElXMLDOMNode) FOwnedObjects.getItem(i)).Free();
        Object[] ownedRef = {FOwnedObjects};
        SBUtils.freeAndNil(ownedRef);
        FOwnedObjects = (ArrayList) ownedRef[0];
        m_XPath = null;
        super.Destroy();
    }

    /**
     * Adds each attribute except those with prefix xmlns; getPrefix must return a non-null string.
     * An unprefixed attribute named xmlns passes this test and is added.
     */
    public final void axis_attribute(TElXMLDOMNode node, ArrayList listChilds) {
        if (node != null && node.getAttributes() != null) {
            for (int i = 0; i <= node.getAttributes().getLength() - 1; i++) {
                String ns = node.getAttributes().getItem_2(i).getPrefix();
                if (!ns.equals("xmlns"))
                    listChilds.add_2(node.getAttributes().getItem_2(i));
            }
        }
    }

    /**
     * For an attribute node (type 2), only a namespace declaration, either prefixed xmlns or an
     * unprefixed xmlns, gets parents. They are found by selectNSParentsStartFrom, starting at the
     * owner element or, when there is none, at the owner document; any other attribute yields
     * nothing. Other nodes add their DOM parent when one exists.
     */
    public final void axis_parent(TElXMLDOMNode node, ArrayList listChilds) {
        if (node.getNodeType() == 2) {
            String ns = node.getPrefix();
            if (ns.equals("xmlns") || ((ns == null || ns.length() == 0) && node.getLocalName().equals("xmlns"))) {
                selectNSParentsStartFrom(node, (((TElXMLDOMAttr) node).getOwnerElement() == null) ? node.getOwnerDocument() : (((TElXMLDOMAttr) node).getOwnerElement()), listChilds);
            }
        }
        else {
            if (node.getParentNode() != null)
                listChilds.add_2(node.getParentNode());
        }
    }

    /**
     * Walks from node up through its ancestors, stopping at a null parent or at a node that is its
     * own parent. Each namespace declaration is added unless an entry already in listChilds has
     * the same prefix and local name. The nearest declaration of a prefix therefore wins, and
     * entries the caller placed in listChilds beforehand also block matches. The owner document's
     * getXmlNS node is appended at the end.
     */
    public final void axis_namespace(TElXMLDOMNode node, ArrayList listChilds) {
        TElXMLDOMNode pn = node;
        while (pn != null) {
            if (pn.getAttributes() != null) {
                for (int i1 = 0; i1 <= pn.getAttributes().getLength() - 1; i1++) {
                    TElXMLDOMNode attr = pn.getAttributes().getItem_2(i1);
                    // only namespace declarations: xmlns:prefix or a default xmlns
                    if (!attr.getPrefix().equals("xmlns")) {
                        String prefix = attr.getPrefix();
                        if ((prefix != null && prefix.length() != 0) || !attr.getLocalName().equals("xmlns"))
                            continue;
                    }
                    boolean found = false;
                    for (int j = 0; j <= listChilds.getCount() - 1; j++) {
                        TElXMLDOMNode known = (TElXMLDOMNode) listChilds.getItem(j);
                        if (attr.getPrefix().equals(known.getPrefix()) && attr.getLocalName().equals(known.getLocalName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        listChilds.add_2(attr);
                }
            }
            pn = (pn.getParentNode() != pn) ? pn.getParentNode() : null;
        }
        // the result of this scan is not used
        for (int i = 0; i <= listChilds.getCount() - 1; i++) {
            if (((TElXMLDOMNode) listChilds.getItem(i)).getPrefix().equals("xmlns")) {
                String localName = ((TElXMLDOMNode) listChilds.getItem(i)).getLocalName();
                if (localName == null || localName.length() == 0)
                    break;
            }
        }

        listChilds.add_2(node.getOwnerDocument().getXmlNS());
    }

    /**
     * Adds the children in sibling order; a null node adds nothing.
     */
    public final void axis_child(TElXMLDOMNode node, ArrayList listChilds) {
        if (node != null) {
            TElXMLDOMNode elem = node.getFirstChild();
            while (elem != null) {
                listChilds.add_2(elem);
                elem = elem.getNextSibling();
            }
        }
    }

    /**
     * Pre-order walk: the node, then each child's subtree in sibling order, so the list comes out
     * in document order; recursion depth equals the depth of the tree.
     */
    public final void axis_descendant_or_self(TElXMLDOMNode node, ArrayList listChilds) {
        if (node != null) {
            listChilds.add_2(node);
            TElXMLDOMNode elem = node.getFirstChild();
            while (elem != null) {
                axis_descendant_or_self(elem, listChilds);
                elem = elem.getNextSibling();
            }
        }
    }

    /**
     * Same walk as axis_descendant_or_self, without the starting node itself.
     */
    public final void axis_descendant(TElXMLDOMNode node, ArrayList listChilds) {
        if (node != null) {
            TElXMLDOMNode elem = node.getFirstChild();
            while (elem != null) {
                axis_descendant_or_self(elem, listChilds);
                elem = elem.getNextSibling();
            }
        }
    }

    public final void axis_self(TElXMLDOMNode node, ArrayList listChilds) {
        if (node != null) {
            listChilds.add_2(node);
        }
    }

    /**
     * Adds later siblings, nearest first; node must not be null.
     */
    public final void axis_following_sibling(TElXMLDOMNode node, ArrayList listChilds) {
        while (node.getNextSibling() != null) {
            node = node.getNextSibling();
            listChilds.add_2(node);
        }
    }

    /**
     * Adds earlier siblings nearest first, which is reverse document order; node must not be null.
     */
    public final void axis_preceding_sibling(TElXMLDOMNode node, ArrayList listChilds) {
        while (node.getPreviousSibling() != null) {
            node = node.getPreviousSibling();
            listChilds.add_2(node);
        }
    }

    /**
     * Builds l as the chain from the topmost ancestor down to node. At each level it adds the
     * subtrees of the children that come before the next chain member, so ancestors are left out
     * and the output is in document order. For root R with children A and B, where B has C and D,
     * and node D: l is [R, B, D], level 0 adds A's subtree and level 1 adds C's.
     */
    public final void axis_preceding(TElXMLDOMNode node, ArrayList listChilds) {
        TElXMLDOMNode t;
        int i;
        ArrayList l = new ArrayList();
        t = node.getParentNode();
        l.insert(0, node);

        while (t != null) {
            l.insert(0, t);
            // Climbing stops at a null parent or at a node that reports itself as its parent.
            t = (t.getParentNode() != t) ? t.getParentNode() : null;
        }
        i = 0;
        // The do-while visits levels 0 to count - 2: with count 3, cnt is 1, and i takes 0 then 1.
        // A node with no parent gives cnt -1, and nothing is added.
        int cnt = l.getCount() - 2;
        if (cnt >= 0)
            do {
                t = ((TElXMLDOMNode) l.getItem(i)).getFirstChild();
                while ((t != null) && (l.getItem(i + 1) != t)) {
                    axis_descendant_or_self(t, listChilds);
                    t = t.getNextSibling();
                }
            } while (cnt > i++);
        Object[] ref = {l};
        SBUtils.freeAndNil(ref);
    }

    /**
     * Uses the same root-to-node chain as axis_preceding, then, from node upward, adds the
     * subtrees of each chain member's later siblings. For R with children A, B and E, where B
     * holds C and D, and node C, the chain is [R, B, C]. C contributes D and B contributes E,
     * giving D then E in document order; node's own descendants are excluded.
     */
    public final void axis_following(TElXMLDOMNode node, ArrayList listChilds) {
        TElXMLDOMNode t;
        ArrayList l = new ArrayList();
        t = node.getParentNode();
        l.insert(0, node);
        while (t != null) {
            l.insert(0, t);
            t = (t.getParentNode() != t) ? t.getParentNode() : null;
        }
        int cnt = l.getCount();
        // from the node itself up to the topmost ancestor below the root
        for (int i = cnt - 1; i >= 1; i--) {
            t = ((TElXMLDOMNode) l.getItem(i)).getNextSibling();
            while (t != null) {
                axis_descendant_or_self(t, listChilds);
                t = t.getNextSibling();
            }
        }
        Object[] ref = {l};
        SBUtils.freeAndNil(ref);
    }

    /**
     * Adds node, then climbs. An attribute goes to its owner element, and any other node goes to
     * its parent unless that parent is null or the node itself. The list runs nearest first, and a
     * null owner element ends the walk.
     */
    public final void axis_ancestor_or_self(TElXMLDOMNode node, ArrayList listChilds) {

        if (node != null) {
            listChilds.add_2(node);
            if (node.getNodeType() != 2 && node.getParentNode() != node && node.getParentNode() != null) {
                axis_ancestor_or_self(node.getParentNode(), listChilds);
            }
            else if (node.getNodeType() == 2) {
                axis_ancestor_or_self(((TElXMLDOMAttr) node).getOwnerElement(), listChilds);
            }
        }
    }

    /**
     * Starts one step up, at the owner element for an attribute or the parent otherwise, treating
     * a self-parent as none, then reuses axis_ancestor_or_self from there.
     */
    public final void axis_ancestor(TElXMLDOMNode node, ArrayList listChilds) {

        if (node == null) return;

        TElXMLDOMNode parent =
                node.getNodeType() == 2 ?
                        ((TElXMLDOMAttr) node).getOwnerElement() :
                        node.getParentNode() == node ? null : node.getParentNode();

        axis_ancestor_or_self(parent, listChilds);

    }

    /**
     * Whole numbers pass through unchanged. Otherwise a positive value keeps getInteger() and a
     * negative one goes to getInteger() - 1, so a negative non-integer with getInteger -2 gives
     * -3.
     */
    public final TElNumber floor_func(TElNumber arg) {
        TElNumber res = new TElNumber();
        res.m_bIsNaN = arg.m_bIsNaN;
        if (!res.m_bIsNaN) {
            double v;
            if (!arg.isInteger()) {
                v = !arg.m_bIsNegatif ? arg.getInteger() : (arg.getInteger() - 1);
            } else
                v = arg.getReal();
            res.setReal(v);
        }
        return res;
    }

    /**
     * Looks up IDs for the string value of each entry, merges the matches and sorts them with
     * TNodesSortFunc. Duplicates are not removed, so a node matched by two entries appears twice.
     * If a lookup returns null, the partial list is freed and whatever freeAndNil left in the slot
     * is returned.
     */
    public final ArrayList id_func(TElXMLDOMNode node, ArrayList nodeList) {
        ArrayList res = new ArrayList();
        for (int i = 0; i <= nodeList.getCount() - 1; i++) {
            ArrayList found = id_func(node, (TElXMLDOMNode) nodeList.getItem(i));
            if (found == null) {
                Object[] resRef = {res};
                SBUtils.freeAndNil(resRef);
                return (ArrayList) resRef[0];
            }
            for (int j = 0; j <= found.getCount() - 1; j++)
                res.add_2(found.getItem(j));
            Object[] foundRef = {found};
            SBUtils.freeAndNil(foundRef);
        }
        Collections.sort(res, new TNodesSortFunc());
        return res;
    }

    /**
     * The node's string value is the ID searched for.
     */
    public final ArrayList id_func(TElXMLDOMNode node, TElXMLDOMNode value) {
        ArrayList res = null;
        TElString s;
        s = string_func(value);
        if (s == null)
            return null;
        res = id_func(node, s);
        Object[] ref = {s};
        SBUtils.freeAndNil(ref);
        return res;
    }

    /**
     * True when s1 occurs in s0, since xElPos takes the search text first and a position of at
     * least 1 means found. A NaN on either side gives false, not NaN.
     */
    public final TElBoolean contains_func(TElString s0, TElString s1) {
        TElBoolean res = new TElBoolean();
        res.m_bIsNaN = false;
        res.m_bValue = false;
        if (!s0.isNaN() && !s1.isNaN()) {
            int n = SBXMLPath.xElPos(s1.getValue(), s0.getValue());
            if (n < 1)
                res.m_bValue = false;
            else
                res.m_bValue = true;
        }
        return res;
    }

    /**
     * The number is formatted by string_func first, so an ID attribute must equal that text
     * exactly.
     */
    public final ArrayList id_func(TElXMLDOMNode node, TElNumber value) {
        ArrayList res = null;
        TElString s;
        s = string_func(value);
        if (s == null)
            return null;
        res = id_func(node, s);
        Object[] ref = {s};
        SBUtils.freeAndNil(ref);
        return res;
    }

    /**
     * The boolean becomes its BooleanStrings entry before the lookup.
     */
    public final ArrayList id_func(TElXMLDOMNode node, TElBoolean value) {
        ArrayList res = null;
        TElString s;
        s = string_func(value);
        if (s == null)
            return null;
        res = id_func(node, s);
        Object[] ref = {s};
        SBUtils.freeAndNil(ref);
        return res;
    }

    /**
     * Adds start and recurses into its children, but stops at any element other than the
     * declaration's owner that has an attribute with the same prefix and local name as node, so a
     * redeclaration hides its whole subtree. For <a xmlns:p=...><b xmlns:p=...><c/></b><d/></a>
     * and a's declaration, a and d are added while b and c are not. node must be an attribute,
     * since it is cast to TElXMLDOMAttr.
     */
    public final void selectNSParentsStartFrom(TElXMLDOMNode node, TElXMLDOMNode start, ArrayList listChilds) {
        TElXMLDOMNode c;
        if (start.getAttributes() != null)
            for (int i1 = 0; i1 <= start.getAttributes().getLength() - 1; i1++)
                if (start.getAttributes().getItem_2(i1).getPrefix().equals(node.getPrefix()) && start.getAttributes().getItem_2(i1).getLocalName().equals(node.getLocalName()) && ((TElXMLDOMAttr) node).getOwnerElement() != start)
                    return;
        listChilds.add_2(start);
        c = start.getFirstChild();
        while (c != null) {
            selectNSParentsStartFrom(node, c, listChilds);
            c = c.getNextSibling();
        }
    }

    /**
     * True for a non-empty string; the NaN flag is copied.
     */
    public final TElBoolean boolean_func(TElString s0) {
        TElBoolean res = new TElBoolean();
        res.m_bValue = SBXMLPath.elLength(s0.getValue()) > 0;
        res.m_bIsNaN = s0.isNaN();
        return res;
    }

    /**
     * Scans the whole owner document in document order and collects each node with an attribute
     * named exactly id, Id or ID whose value equals the whole search string. The value is not
     * split into tokens, and a prefixed name such as x:id does not match. Each node is added at
     * most once because the attribute loop stops at the first hit.
     */
    public final ArrayList id_func(TElXMLDOMNode node, TElString value) {
        ArrayList res = new ArrayList();
        ArrayList o = new ArrayList();
        axis_descendant_or_self(node.getOwnerDocument(), o);
        for (int i = 0; i <= o.getCount() - 1; i++) {
            if (((TElXMLDOMNode) o.getItem(i)).getAttributes() != null) {
                for (int j = 0; j <= ((TElXMLDOMNode) o.getItem(i)).getAttributes().getLength() - 1; j++) {
                    TElXMLDOMNode attr = ((TElXMLDOMNode) o.getItem(i)).getAttributes().getItem_2(j);
                    if ((attr.getNodeName().equals("id") || attr.getNodeName().equals("Id") || attr.getNodeName().equals("ID"))
                            && attr.getNodeValue().equals(value.getValue())) {
                        res.add_2(o.getItem(i));
                        break;
                    }
                }
            }
        }
        // Only the scan list is freed; its nodes stay referenced from res.
        Object[] ref = {o};
        SBUtils.freeAndNil(ref);
        return res;
    }
}
