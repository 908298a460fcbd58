/*
 * Builds and evaluates chains of equality comparisons such as a = b != c. createNode splits the
 * text at top-level '=' and '!=' signs and parses each operand with
 * TElRelationalExprNode.createNode. The children it stores run operand, operator code, operand,
 * and so on. getResBoolean evaluates the operands left to right through getResult and compares
 * each one with the operand before it, using rules chosen by the pair of result types. It stops at
 * the first false comparison and releases every intermediate value with SBUtils.freeAndNil as it
 * goes. Destroy frees only the operand children, because the slots between them hold Integer
 * operator codes.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Operand nodes sit at even indices and Integer operator codes (1 or 2) at odd indices, so the
 * child lists createNode builds always have odd length.
 */
class TElEqualityExprNode extends TElXPathNode {
    public TElEqualityExprNode(TElXPath AOwner) {
        super(AOwner);
        m_iNodeType = 11;
    }

    /**
     * Returns true only if every adjacent pair of operands compares true under its operator. For a
     * = b != c the result is (a = b) and (b != c), and c is never evaluated when a = b is false.
     * With a single child the loop never runs and the preset true is returned.
     */
    public final TElBoolean getResBoolean(TElXMLDOMNode ANode, ArrayList ANodeList) {
        // result types: 0 = node-set, 1 = boolean, 2 = number, 3 = string
        TElBoolean ARes = new TElBoolean();
        ARes.m_bValue = true;
        ARes.m_bIsNaN = false;
        // getResult reports through one-element arrays: a type code plus the value slot that
        // matches it, which is copied into the Prev locals below.
        TElXPathNode NodeChild = (TElXPathNode) m_listChilds.getItem(0);
        int[] SPrevTypeRef = {0};
        ArrayList[] FNodeListPrevRef = {null};
        TElBoolean[] FBoolPrevRef = {null};
        TElNumber[] FNumPrevRef = {null};
        TElString[] FStrPrevRef = {null};
        NodeChild.getResult(ANode, ANodeList, SPrevTypeRef, FNodeListPrevRef, FBoolPrevRef, FNumPrevRef, FStrPrevRef);
        int SPrevType = SPrevTypeRef[0];
        ArrayList FNodeListPrev = FNodeListPrevRef[0];
        TElBoolean FBoolPrev = FBoolPrevRef[0];
        TElNumber FNumPrev = FNumPrevRef[0];
        TElString FStrPrev = FStrPrevRef[0];
        int SType = 0;
        ArrayList FNodeList = null;
        TElBoolean FBoolCur = null;
        TElNumber FNumCur = null;
        TElString FStrCur = null;
        // Odd index i holds the operator and i + 1 the next operand. The bound count - 2 >= i
        // keeps i + 1 in range; for five children i takes 1 and then 3.
        for (int i = 1; (m_listChilds.getCount() - 2) >= i; i += 2) {
            NodeChild = (TElXPathNode) m_listChilds.getItem(i + 1);
            int[] STypeRef = {SType};
            ArrayList[] FNodeListRef = {FNodeList};
            TElBoolean[] FBoolCurRef = {FBoolCur};
            TElNumber[] FNumCurRef = {FNumCur};
            TElString[] FStrCurRef = {FStrCur};
            // Each pass evaluates only the right operand; the left one is the value kept from the
            // previous pass.
            NodeChild.getResult(ANode, ANodeList, STypeRef, FNodeListRef, FBoolCurRef, FNumCurRef, FStrCurRef);
            SType = STypeRef[0];
            FNodeList = FNodeListRef[0];
            FBoolCur = FBoolCurRef[0];
            FNumCur = FNumCurRef[0];
            FStrCur = FStrCurRef[0];
            // Reset to false so that a type pair no case below handles yields false.
            ARes.m_bValue = false;
            // IOper is the running index into whichever node set the chosen case walks; each
            // do-while pre-increments it from -1.
            int IOper = -1;
            switch (SPrevType) {
                case 0:
                    switch (SType) {
                        case 0: {
                            ARes.m_bValue = true;
                            // Two node sets compare false if either one is empty; the loops below
                            // then leave that false unchanged.
                            if ((FNodeListPrev.getCount() == 0) || (FNodeList.getCount() == 0)) {
                                ARes.m_bValue = false;
                            }
                            int stop = FNodeListPrev.getCount() - 1;
                            if (stop >= 0) {
                                // The outer loop walks left nodes and the inner loop walks right
                                // nodes, comparing their string values, and both stop at the first
                                // mismatch. The result stays true only when every left string
                                // equals every right string. Example: {x, x} against {x} gives
                                // true, while {x, y} against {x} stops false at y.
                                do {
                                    IOper++;
                                    int stop1 = FNodeList.getCount() - 1;
                                    if (stop1 >= 0) {
                                        int IOper1 = -1;
                                        do {
                                            IOper1++;
                                            String sLeft = SBXMLPath.xGetNodeValue((TElXMLDOMNode) FNodeListPrev.getItem(IOper));
                                            String sRight = SBXMLPath.xGetNodeValue((TElXMLDOMNode) FNodeList.getItem(IOper1));
                                            int state = ArrayHelper.state;
                                            if (!sLeft.equals(sRight)) {
                                                ARes.m_bValue = false;
                                            } else {
                                                ARes.m_bValue = true;
                                            }
                                        } while (ARes.m_bValue && stop1 > IOper1);
                                    }
                                } while (ARes.m_bValue && stop > IOper);
                            }
                            break;
                        }
                        case 1: {
                            // With an empty node set the comparison is true when the boolean is
                            // NaN or false, and the loop below does not run.
                            if (FNodeListPrev.getCount() == 0 && (FBoolCur.isNaN() || !FBoolCur.getValue())) {
                                ARes.m_bValue = true;
                            }
                            int stop = FNodeListPrev.getCount() - 1;
                            if (stop >= 0) {
                                do {
                                    IOper++;
                                    // Each node is converted with boolean_func and must match
                                    // FBoolCur. A NaN on either side counts as a mismatch and ends
                                    // the loop.
                                    TElBoolean FBoolTmp = boolean_func((TElXMLDOMNode) FNodeListPrev.getItem(IOper));
                                    if (!FBoolTmp.isNaN() && !FBoolCur.isNaN() && FBoolCur.getValue() == FBoolTmp.getValue()) {
                                        ARes.m_bValue = true;
                                    } else {
                                        ARes.m_bValue = false;
                                    }
                                    // The converted value is only needed for this pass, so it is
                                    // released before the next node.
                                    Object[] os = {FBoolTmp};
                                    SBUtils.freeAndNil(os);
                                    FBoolPrev = (TElBoolean) os[0];
                                } while (ARes.m_bValue && stop > IOper);
                            }
                            break;
                        }
                        case 2: {
                            // An empty node set matches a number that is NaN or exactly 0.0.
                            if (FNodeListPrev.getCount() == 0 && (FNumCur.isNaN() || FNumCur.getReal() == 0.0)) {
                                ARes.m_bValue = true;
                            }
                            int stop = FNodeListPrev.getCount() - 1;
                            if (stop >= 0) {
                                do {
                                    IOper++;
                                    // Each node must convert through number_func to a value that
                                    // equals FNumCur under ==, with neither side NaN.
                                    TElNumber FNumTmp = number_func((TElXMLDOMNode) FNodeListPrev.getItem(IOper));
                                    if (!FNumTmp.isNaN() && !FNumCur.isNaN() && FNumCur.getReal() == FNumTmp.getReal()) {
                                        ARes.m_bValue = true;
                                    } else {
                                        ARes.m_bValue = false;
                                    }
                                    Object[] os = {FNumTmp};
                                    SBUtils.freeAndNil(os);
                                    FNumPrev = (TElNumber) os[0];
                                } while (ARes.m_bValue && stop > IOper);
                            }
                            break;
                        }
                        case 3: {
                            // An empty node set matches a string that is NaN, null or of zero
                            // length.
                            if (FNodeListPrev.getCount() == 0) {
                                if (!FStrCur.isNaN()) {
                                    String value = FStrCur.getValue();
                                    if (value == null || value.length() == 0) {
                                        ARes.m_bValue = true;
                                    }
                                } else {
                                    ARes.m_bValue = true;
                                }
                            }
                            int stop = FNodeListPrev.getCount() - 1;
                            if (stop >= 0) {
                                do {
                                    IOper++;
                                    TElString FStrTmp = string_func((TElXMLDOMNode) FNodeListPrev.getItem(IOper));
                                    // NaN on either side compares false. Otherwise String.equals
                                    // decides, so the match is case sensitive and spaces are not
                                    // trimmed.
                                    if (!FStrTmp.isNaN() && !FStrCur.isNaN()) {
                                        String value = FStrTmp.getValue();
                                        String value1 = FStrCur.getValue();
                                        int state = ArrayHelper.state;
                                        if (value.equals(value1)) {
                                            ARes.m_bValue = true;
                                        } else {
                                            ARes.m_bValue = false;
                                        }
                                    } else {
                                        ARes.m_bValue = false;
                                    }
                                    Object[] os = {FStrTmp};
                                    SBUtils.freeAndNil(os);
                                    FStrPrev = (TElString) os[0];
                                } while (ARes.m_bValue && stop > IOper);
                            }
                            break;
                        }
                    }
                    break;
                // A boolean on the left mirrors the node-set-left cases with the sides swapped, so
                // each node converts to boolean.
                case 1:
                    switch (SType) {
                        case 0: {
                            if (FNodeList.getCount() == 0 && (FBoolPrev.isNaN() || !FBoolPrev.getValue())) {
                                ARes.m_bValue = true;
                            }
                            int stop = FNodeList.getCount() - 1;
                            if (stop >= 0) {
                                do {
                                    IOper++;
                                    TElBoolean FBoolTmp = boolean_func((TElXMLDOMNode) FNodeList.getItem(IOper));
                                    if (!FBoolPrev.isNaN() && !FBoolTmp.isNaN() && FBoolTmp.getValue() == FBoolPrev.getValue()) {
                                        ARes.m_bValue = true;
                                    } else {
                                        ARes.m_bValue = false;
                                    }
                                    Object[] os = {FBoolTmp};
                                    SBUtils.freeAndNil(os);
                                    FBoolCur = (TElBoolean) os[0];
                                } while (ARes.m_bValue && stop > IOper);
                            }
                            break;
                        }
                        default: {
                            // A number or string on the right is first converted with
                            // boolean_func; for SType 1, FBoolCur is used as the child returned
                            // it.
                            if (SType == 2) {
                                FBoolCur = boolean_func(FNumCur);
                            } else if (SType == 3) {
                                FBoolCur = boolean_func(FStrCur);
                            }
                            if (!FBoolPrev.isNaN() && !FBoolCur.isNaN() && FBoolCur.getValue() == FBoolPrev.getValue()) {
                                ARes.m_bValue = true;
                            } else {
                                ARes.m_bValue = false;
                            }
                            // Only a converted boolean is released here. For SType 1, FBoolCur
                            // still belongs to the operand result and is handled after the
                            // operator step.
                            if ((SType == 2 || SType == 3) && FBoolCur != null) {
                                Object[] os = {FBoolCur};
                                SBUtils.freeAndNil(os);
                                FBoolCur = (TElBoolean) os[0];
                            }
                            break;
                        }
                    }
                    break;
                // A number on the left compares per node against a node set. Against a boolean the
                // number is converted to boolean, against a string the string is converted to
                // number, and two numbers compare directly with ==.
                case 2:
                    switch (SType) {
                        case 0: {
                            if (FNodeList.getCount() == 0 && (FNumPrev.isNaN() || FNumPrev.getReal() == 0.0)) {
                                ARes.m_bValue = true;
                            }
                            int stop = FNodeList.getCount() - 1;
                            if (stop >= 0) {
                                do {
                                    IOper++;
                                    TElNumber FNumTmp = number_func((TElXMLDOMNode) FNodeList.getItem(IOper));
                                    if (!FNumPrev.isNaN() && !FNumTmp.isNaN() && FNumTmp.getReal() == FNumPrev.getReal()) {
                                        ARes.m_bValue = true;
                                    } else {
                                        ARes.m_bValue = false;
                                    }
                                    Object[] os = {FNumTmp};
                                    SBUtils.freeAndNil(os);
                                    FNumCur = (TElNumber) os[0];
                                } while (ARes.m_bValue && stop > IOper);
                            }
                            break;
                        }
                        case 1: {
                            // The conversion goes toward boolean, so it is the number side that
                            // passes through boolean_func here.
                            TElBoolean FBoolTmp = boolean_func(FNumPrev);
                            if (!FBoolTmp.isNaN() && !FBoolCur.isNaN() && FBoolCur.getValue() == FBoolTmp.getValue()) {
                                ARes.m_bValue = true;
                            } else {
                                ARes.m_bValue = false;
                            }
                            Object[] os = {FBoolTmp};
                            SBUtils.freeAndNil(os);
                            FBoolPrev = (TElBoolean) os[0];
                            break;
                        }
                        default: {
                            // Only a string operand needs converting; a number on the right is
                            // compared as returned, and the converted value is released
                            // afterwards.
                            if (SType == 3) {
                                FNumCur = number_func(FStrCur);
                            }
                            if (!FNumPrev.isNaN() && !FNumCur.isNaN() && FNumCur.getReal() == FNumPrev.getReal()) {
                                ARes.m_bValue = true;
                            } else {
                                ARes.m_bValue = false;
                            }
                            if (SType == 3 && FNumCur != null) {
                                Object[] os = {FNumCur};
                                SBUtils.freeAndNil(os);
                                FNumCur = (TElNumber) os[0];
                            }
                            break;
                        }
                    }
                    break;
                // A string on the left compares per node against a node set. To meet a boolean or
                // a number it is converted to that type, and against another string it is compared
                // with equals.
                case 3:
                    switch (SType) {
                        case 0: {
                            if (FNodeList.getCount() == 0) {
                                if (!FStrPrev.isNaN()) {
                                    String value = FStrPrev.getValue();
                                    if (value == null || value.length() == 0) {
                                        ARes.m_bValue = true;
                                    }
                                } else {
                                    ARes.m_bValue = true;
                                }
                            }
                            int stop = FNodeList.getCount() - 1;
                            if (stop >= 0) {
                                do {
                                    IOper++;
                                    TElString FStrTmp = string_func((TElXMLDOMNode) FNodeList.getItem(IOper));
                                    if (!FStrPrev.isNaN() && !FStrTmp.isNaN()) {
                                        String value = FStrPrev.getValue();
                                        String value1 = FStrTmp.getValue();
                                        int state = ArrayHelper.state;
                                        if (value.equals(value1)) {
                                            ARes.m_bValue = true;
                                        } else {
                                            ARes.m_bValue = false;
                                        }
                                    } else {
                                        ARes.m_bValue = false;
                                    }
                                    Object[] os = {FStrTmp};
                                    SBUtils.freeAndNil(os);
                                    FStrCur = (TElString) os[0];
                                } while (ARes.m_bValue && stop > IOper);
                            }
                            break;
                        }
                        case 1: {
                            // The string side is converted to boolean, and the temporary is
                            // released once the compare is done.
                            TElBoolean FBoolTmp = boolean_func(FStrPrev);
                            if (!FBoolTmp.isNaN() && !FBoolCur.isNaN() && FBoolCur.getValue() == FBoolTmp.getValue()) {
                                ARes.m_bValue = true;
                            } else {
                                ARes.m_bValue = false;
                            }
                            Object[] os = {FBoolTmp};
                            SBUtils.freeAndNil(os);
                            FBoolPrev = (TElBoolean) os[0];
                            break;
                        }
                        case 2: {
                            // The string side is converted to number, and the temporary is
                            // released once the compare is done.
                            TElNumber FNumTmp = number_func(FStrPrev);
                            if (!FNumTmp.isNaN() && !FNumCur.isNaN() && FNumCur.getReal() == FNumTmp.getReal()) {
                                ARes.m_bValue = true;
                            } else {
                                ARes.m_bValue = false;
                            }
                            Object[] os = {FNumTmp};
                            SBUtils.freeAndNil(os);
                            FNumPrev = (TElNumber) os[0];
                            break;
                        }
                        case 3:
                            if (!FStrPrev.isNaN() && !FStrCur.isNaN()) {
                                String value = FStrPrev.getValue();
                                String value1 = FStrCur.getValue();
                                int state = ArrayHelper.state;
                                if (value.equals(value1)) {
                                    ARes.m_bValue = true;
                                } else {
                                    ARes.m_bValue = false;
                                }
                            } else {
                                ARes.m_bValue = false;
                            }
                            break;
                    }
                    break;
            }
            // operator code 2 stands for "!="
            if ((short) ((Integer) m_listChilds.getItem(i)).intValue() == 2) {
                if (!ARes.m_bValue) {
                    ARes.m_bValue = true;
                } else {
                    ARes.m_bValue = false;
                }
            }
            // The left operand is no longer needed after this pass. It is released according to
            // its own type before the right operand is either promoted or released.
            switch (SPrevType) {
                case 0: {
                    Object[] os = {FNodeListPrev};
                    SBUtils.freeAndNil(os);
                    FNodeListPrev = (ArrayList) os[0];
                    break;
                }
                case 1: {
                    Object[] os = {FBoolPrev};
                    SBUtils.freeAndNil(os);
                    FBoolPrev = (TElBoolean) os[0];
                    break;
                }
                case 2: {
                    Object[] os = {FNumPrev};
                    SBUtils.freeAndNil(os);
                    FNumPrev = (TElNumber) os[0];
                    break;
                }
                case 3: {
                    Object[] os = {FStrPrev};
                    SBUtils.freeAndNil(os);
                    FStrPrev = (TElString) os[0];
                    break;
                }
            }
            // On true the right operand becomes the next left operand. Only the references move,
            // so these objects must not be released here.
            if (ARes.m_bValue) {
                SPrevType = SType;
                FNodeListPrev = FNodeList;
                FBoolPrev = FBoolCur;
                FNumPrev = FNumCur;
                FStrPrev = FStrCur;
            } else {
                // On false the chain can no longer become true, so the right operand is released
                // and the loop ends early, leaving later operands unevaluated.
                switch (SType) {
                    case 0: {
                        Object[] os = {FNodeList};
                        SBUtils.freeAndNil(os);
                        FNodeList = (ArrayList) os[0];
                        break;
                    }
                    case 1: {
                        Object[] os = {FBoolCur};
                        SBUtils.freeAndNil(os);
                        FBoolCur = (TElBoolean) os[0];
                        break;
                    }
                    case 2: {
                        Object[] os = {FNumCur};
                        SBUtils.freeAndNil(os);
                        FNumCur = (TElNumber) os[0];
                        break;
                    }
                    case 3: {
                        Object[] os = {FStrCur};
                        SBUtils.freeAndNil(os);
                        FStrCur = (TElString) os[0];
                        break;
                    }
                }
                break;
            }
        }
        // Releases the last kept left operand. All four slots are passed because its type is not
        // checked again at this point.
        Object[] os = {FNodeListPrev};
        SBUtils.freeAndNil(os);
        Object[] os1 = {FBoolPrev};
        SBUtils.freeAndNil(os1);
        Object[] os2 = {FNumPrev};
        SBUtils.freeAndNil(os2);
        Object[] os3 = {FStrPrev};
        SBUtils.freeAndNil(os3);
        return ARes;
    }

    /**
     * Unlike the owner constructor, this one neither passes an owner to the superclass nor sets
     * m_iNodeType.
     */
    public TElEqualityExprNode() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Scans AExpr using 1-based positions and splits it at each '=' that lies outside quotes,
     * parentheses and square brackets and is not part of '<=' or '>='. Returns the relational node
     * alone when no split happens, a new equality node otherwise, or null when any operand fails
     * to parse.
     */
    public static TElXPathNode createNode(String AExpr, TElXPath AOwner) {
        TElXPathNode result = null;
        TElXPathNode NodeTemp;
        String sTmp;
        int iPosStart = 1;
        int iPosEnd = 1;
        int iBracket = 0;
        int iSqBracket = 0;
        // A quote position is -1 outside a literal. While one is set, only the matching closing
        // quote is examined, so an '=' or a bracket inside a literal is ignored.
        int iDblQuotePos = -1;
        int iHighQuotePos = -1;
        while (SBXMLPath.elLength(AExpr) >= iPosEnd) {
            if (iDblQuotePos == -1) {
                if (iHighQuotePos == -1) {
                    switch (AExpr.charAt(iPosEnd - 1)) {
                        case '"':
                            iDblQuotePos = iPosEnd;
                            break;
                        case '\'':
                            iHighQuotePos = iPosEnd;
                            break;
                        case '(':
                            iBracket++;
                            break;
                        case ')':
                            iBracket--;
                            break;
                        case '[':
                            iSqBracket++;
                            break;
                        case ']':
                            iSqBracket--;
                            break;
                        case '=': {
                            // iLen counts from the segment start through the '='. The test
                            // requires operand text before the sign (more than a lone '!') and at
                            // least one character after it. In a!=b the '=' at position 3 gives
                            // iLen 3 and splits; in !=b it gives iLen 2 with '!' before it and is
                            // skipped.
                            int iLen = iPosEnd - iPosStart + 1;
                            if ((iLen > 2 || iLen > 1 && AExpr.charAt(iPosEnd - 2) != '!')
                                    && SBXMLPath.elLength(AExpr) > iPosEnd) {
                                char cPrev = AExpr.charAt(iPosEnd - 2);
                                // '!=' splits the text, while '<=' and '>=' are left for the
                                // relational parser; only signs at bracket depth 0 count.
                                if ((cPrev == '!' || cPrev != '<' && cPrev != '>')
                                        && iBracket == 0 && iSqBracket == 0) {
                                    if (cPrev == '!') {
                                        // For '!=' the copy is one character shorter so the '!' is
                                        // dropped. In a!=b, with the segment starting at 1 and the
                                        // '=' at 3, it copies one character, a.
                                        sTmp = SBXMLPath.xElCopy(AExpr, iPosStart, iPosEnd - 1 - iPosStart);
                                    } else {
                                        sTmp = SBXMLPath.xElCopy(AExpr, iPosStart, iPosEnd - iPosStart);
                                    }
                                    sTmp = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(sTmp));
                                    // The equality node is created at the first split only; later
                                    // splits append to it.
                                    if (result == null) {
                                        result = new TElEqualityExprNode(AOwner);
                                    }
                                    NodeTemp = TElRelationalExprNode.createNode(sTmp, AOwner);
                                    // A failed operand discards the partial equality node along
                                    // with the operands already added to it.
                                    if (NodeTemp == null) {
                                        TElXPathNode.destroyNode(result);
                                        return null;
                                    }
                                    result.m_listChilds.add_2(NodeTemp);
                                    if (cPrev == '!') {
                                        result.m_listChilds.add_2(2);
                                    } else {
                                        result.m_listChilds.add_2(1);
                                    }
                                    // The next operand starts just after the '='. The continue
                                    // skips the increment at the loop end because iPosEnd is
                                    // already set.
                                    iPosStart = iPosEnd + 1;
                                    iPosEnd = iPosStart;
                                    continue;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    if (AExpr.charAt(iPosEnd - 1) == '\'') {
                        iHighQuotePos = -1;
                    }
                }
            } else {
                if (AExpr.charAt(iPosEnd - 1) == '"') {
                    iDblQuotePos = -1;
                }
            }
            iPosEnd++;
        }
        // The last operand runs from the final segment start to the end of the text; only leading
        // spaces are cut here.
        sTmp = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(AExpr, iPosStart, iPosEnd - iPosStart));
        NodeTemp = TElRelationalExprNode.createNode(sTmp, AOwner);
        if (NodeTemp == null) {
            TElXPathNode.destroyNode(result);
            return null;
        }
        // Without any split the relational node is returned as is, so a plain expression gets no
        // equality wrapper. For a=b the wrapper holds the children a, 1, b.
        if (result != null) {
            result.m_listChilds.add_2(NodeTemp);
            NodeTemp = result;
        }
        String[] sRelease = new String[1];
        ArrayHelper.initStrings(sRelease, 0);
        sRelease[0] = sTmp;
        SBUtils.releaseString(sRelease);
        return NodeTemp;
    }

    @Override
    public void Destroy() {
        // The step of 2 visits only the node slots; the odd slots hold Integer codes that need no
        // destroying.
        for (int i = 0; m_listChilds.getCount() > i; i += 2) {
            TElXPathNode.destroyNode((TElXPathNode) m_listChilds.getItem(i));
        }
        m_listChilds.clear();
        super.Destroy();
    }
}
