package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElCustomExpressionEvaluator extends TSBBaseObject {
    protected TElCustomExpNode FRoot;
    protected String FExpression;
    protected boolean FTreatEmptyAsFalse;

    public TElCustomExpressionEvaluator() {
        super();
        FRoot = null;
        FExpression = "";
        FTreatEmptyAsFalse = true;
    }

    public final TElCustomExpNode parse(final String expnStr, final int[] pos, final String delims,
                                        final byte precedence) {
        TElCustomExpNode result = null;
        TElExprOperation operation = TElExprOperation.opEQ;
        int begin = 0;
        int[] lparams1 = new int[1];
        int[] lparams2 = new int[1];
        int[] lparams3 = new int[1];

        lparams3[0] = pos[0];
        skipSpace(expnStr, lparams3);
        pos[0] = lparams3[0];

        if (!eol(expnStr, pos[0], delims)) {
            final int startPos = pos[0];
            lparams2[0] = pos[0];
            operation = getOperator(expnStr, lparams2, 1);
            pos[0] = lparams2[0];

            // ordinal 16: no prefix operator matched
            if (operation.fpcOrdinal() == 16) {
                if (expnStr.charAt(pos[0] - 1) == '(') {
                    pos[0]++;
                    lparams3[0] = pos[0];
                    result = parse(expnStr, lparams3, ")", (byte) 100);
                    pos[0] = lparams3[0];
                    pos[0]++;
                } else {
                    switch (ArrayHelper.toAnsiByte(expnStr.charAt(pos[0] - 1)) & 255) {
                        case '\'':
                        case '"':
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            if (expnStr.charAt(pos[0] - 1) == '\'' || expnStr.charAt(pos[0] - 1) == '"') {
                                char escapeChar = expnStr.charAt(pos[0] - 1);
                                begin = pos[0];
                                lparams1[0] = pos[0];
                                result = new TElConstantExpNode(this, startPos, begin,
                                        extractQuotedStr(expnStr, lparams1, escapeChar));
                                pos[0] = lparams1[0];
                            } else {
                                begin = pos[0];
                                lparams1[0] = pos[0];
                                result = new TElConstantExpNode(this, startPos, begin,
                                        SBExprEval.strToNumber(extractNumber(expnStr, lparams1)));
                                pos[0] = lparams1[0];
                            }

                            result.setEndPos(pos[0]);
                            break;
                        default:
                            begin = pos[0];
                            lparams1[0] = pos[0];
                            result = extractNamedNode(expnStr, lparams1);
                            pos[0] = lparams1[0];
                            break;
                    }
                }
            } else {
                begin = pos[0];
                lparams1[0] = pos[0];
                result = parse(expnStr, lparams1, delims, SBExprEval.Precedences[operation.fpcOrdinal()]);
                pos[0] = lparams1[0];

                if (result == null) {
                    throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Expression",
                            SBStrUtils.stringSubstring(expnStr, begin, pos[0] - begin), begin);
                } else {
                    result = new TElOperationExpNode(this, startPos, pos[0], operation,
                            result, null);
                }
            }

            lparams1[0] = pos[0];
            skipSpace(expnStr, lparams1);
            pos[0] = lparams1[0];

            while (!eol(expnStr, pos[0], delims)) {
                begin = pos[0];
                lparams1[0] = pos[0];
                skipSpace(expnStr, lparams1);
                pos[0] = lparams1[0];

                lparams2[0] = pos[0];
                operation = getOperator(expnStr, lparams2, 2);
                pos[0] = lparams2[0];

                if (operation.fpcOrdinal() == 16) {
                    lparams1[0] = pos[0];
                    throw new EElExprParsingError(null, "Invalid operation: %s",
                            extractLiteralOrOperation(expnStr, lparams1), pos[0] = lparams1[0]);
                } else {
                    if (SBExprEval.Precedences[operation.fpcOrdinal()] <= precedence) {
                        if (result == null) {
                            throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Expression",
                                    SBStrUtils.stringSubstring(expnStr, begin, pos[0] - begin), begin);
                        }
                        begin = pos[0];
                        lparams1[0] = pos[0];
                        TElCustomExpNode paramNode2 = parse(expnStr, lparams1, delims,
                                (byte) (SBExprEval.Precedences[operation.fpcOrdinal()] - 1));
                        pos[0] = lparams1[0];

                        if (paramNode2 == null) {
                            throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Expression",
                                    SBStrUtils.stringSubstring(expnStr, begin, pos[0] - begin), begin);
                        } else {
                            result = new TElOperationExpNode(this, result.getBegPos(), pos[0],
                                    operation, result, paramNode2);
                        }
                    } else {
                        pos[0] = begin;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static TElExprOperation getOperator(final String exp, final int[] pos, int opType) {
        TElExprOperation result = TElExprOperation.opEQ;

        while (result.fpcOrdinal() < 16) {
            if ((SBExprEval.Operands[result.fpcOrdinal()] & 0xff) == opType) {
                if (SBStrUtils.stringEquals(exp, pos[0], SBExprEval.Operators1[result.fpcOrdinal()], 1,
                        SBExprEval.Operators1[result.fpcOrdinal()] == null ? 0
                                : SBExprEval.Operators1[result.fpcOrdinal()].length())) {
                    pos[0] += SBExprEval.Operators1[result.fpcOrdinal()] == null ? 0
                            : SBExprEval.Operators1[result.fpcOrdinal()].length();
                    break;
                }

                if ((SBExprEval.Operators2[result.fpcOrdinal()] == null ? 0
                        : SBExprEval.Operators2[result.fpcOrdinal()].length()) != 0) {
                    if (SBStrUtils.stringEquals(exp, pos[0], SBExprEval.Operators2[result.fpcOrdinal()], 1,
                            SBExprEval.Operators2[result.fpcOrdinal()] == null ? 0
                                    : SBExprEval.Operators2[result.fpcOrdinal()].length())) {
                        pos[0] += SBExprEval.Operators2[result.fpcOrdinal()] == null ? 0
                                : SBExprEval.Operators2[result.fpcOrdinal()].length();
                        break;
                    }
                }
            }

            result = TElExprOperation.fpcValueOf(result.fpcOrdinal() + 1);
        }

        return result;
    }

    public String getExpression() {
        return FExpression;
    }

    public Object getFunctionResult(final String name, final String prefix, final Object[] parameters) {
        return null;
    }

    public final TElCustomExpNode extractNamedNode(final String exp, final int[] pos) {
        int begin = 0;
        int[] lparams10 = new int[1];

        begin = pos[0];
        lparams10[0] = pos[0];
        final String literal = extractLiteral(exp, lparams10);
        pos[0] = lparams10[0];

        TElCustomExpNode result = null;
        final String trimLiteral = SBStrUtils.stringTrim(literal);

        if (!SBStrUtils.stringIsEmpty(trimLiteral)) {
            if (SBStrUtils.stringToUpper(trimLiteral).equals("NULL")) {
                result = new TElConstantExpNode(this, begin, pos[0], null);
            } else if (SBStrUtils.stringToUpper(trimLiteral).equals("TRUE")) {
                result = new TElConstantExpNode(this, begin, pos[0], true);
            } else if (SBStrUtils.stringToUpper(trimLiteral).equals("FALSE")) {
                result = new TElConstantExpNode(this, begin, pos[0], false);
            } else {
                lparams10[0] = pos[0];
                skipSpace(exp, lparams10);
                pos[0] = lparams10[0];

                if (exp.length() < pos[0]) {
                    result = new TElVariableExpNode(this, begin, pos[0], trimLiteral);
                } else {
                    switch (exp.charAt(pos[0] - 1)) {
                        case '(': {
                            result = new TElFunctionExpNode(this, begin, pos[0],
                                    trimLiteral);
                            lparams10[0] = pos[0];
                            extractParameters(exp, lparams10, ')', (TElParametrizedExpNode) result);
                            pos[0] = lparams10[0];
                            break;
                        }
                        default: {
                            result = new TElVariableExpNode(this, begin, pos[0], trimLiteral);

                            if (exp.charAt(pos[0] - 1) == '[') {
                                lparams10[0] = pos[0];
                                extractParameters(exp, lparams10, ']',
                                        (TElParametrizedExpNode) result);
                                pos[0] = lparams10[0];
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public final void extractParameters(final String exp, final int[] pos, final char endChar,
                                        final TElParametrizedExpNode paramNode) {
        pos[0]++;

        int[] lparams1 = new int[1];
        lparams1[0] = pos[0];
        skipSpace(exp, lparams1);
        pos[0] = lparams1[0];

        if (exp.charAt(pos[0] - 1) != endChar) {
            while (true) {
                lparams1 = new int[1];
                lparams1[0] = pos[0];
                paramNode.addParameter(parse(exp, lparams1, "," + ArrayHelper.charToString(endChar),
                        (byte) 100));
                pos[0] = lparams1[0];

                if (exp.charAt(pos[0]++ - 1) == endChar) {
                    break;
                }

                lparams1 = new int[1];
                lparams1[0] = pos[0];
                skipSpace(exp, lparams1);
                pos[0] = lparams1[0];
            }
        } else {
            pos[0]++;
        }

        paramNode.setEndPos(pos[0]);
    }

    public final Object getResult() {
        if (FRoot == null) {
            prepare();
        }

        return FRoot != null ? FRoot.getValue() : null;
    }

    public final Object getResultValue() {
        return getResult();
    }

    public TElCustomExpNode getRoot() {
        return FRoot;
    }

    public boolean getTreatEmptyAsFalse() {
        return FTreatEmptyAsFalse;
    }

    public Object getVariableValue(final String name, final String prefix, final Object[] parameters) {
        return null;
    }

    public void prepare() {
        int[] lparams2 = new int[1];
        lparams2[0] = 1;
        FRoot = parse(FExpression, lparams2, "", (byte) 100);
    }

    public void setExpression(String value) {
        if (ArrayHelper.compareStrings(FExpression, value) != 0) {
            FExpression = value;
            prepare();
        }
    }

    public void setTreatEmptyAsFalse(boolean value) {
        FTreatEmptyAsFalse = value;
    }

    public void setVariableValue(final String name, final String prefix, final Object[] parameters,
                                 final Object value) {

    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    static {
        TElCustomExpressionEvaluator.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    public static boolean eol(final String exp, final int pos, String delims) {
        boolean result = ((exp == null ? 0 : exp.length()) < pos)
                && (SBStrUtils.stringIsEmpty(delims) || delims.charAt(0) == ' ');

        if (!result && (exp == null ? 0 : exp.length()) >= pos) {
            int pos1 = 1;

            while (!result && (delims == null ? 0 : delims.length()) >= pos1) {
                if (delims.charAt(pos1 - 1) != ' ') {
                    result = (delims.charAt(pos1 - 1) == exp.charAt(pos - 1));
                }
                pos1++;
            }
        }

        if (!result && (exp == null ? 0 : exp.length()) < pos) {
            throw new EElExprParsingError(null, "Unexpected end of expression", SBStrUtils.EmptyString, pos);
        }

        return result;
    }

    public static void skipSpace(final String exp, final int[] pos) {
        // skips characters with codes 1..32
        while ((exp == null ? 0 : exp.length()) >= pos[0]
                && (ArrayHelper.toAnsiByte(exp.charAt(pos[0] - 1)) & 0xff) >= 1
                && (ArrayHelper.toAnsiByte(exp.charAt(pos[0] - 1)) & 0xff) <= (int) ' ') {
            pos[0]++;
        }
    }

    public static String extractLiteral(final String exp, final int[] pos) {
        String result = SBStrUtils.EmptyString;

        if ((ArrayHelper.toAnsiByte(exp.charAt(pos[0] - 1)) & 0xff) != (int) '.'
                && !((ArrayHelper.toAnsiByte(exp.charAt(pos[0] - 1)) & 0xff) - (int) '0' >= 0
                && (ArrayHelper.toAnsiByte(exp.charAt(pos[0] - 1)) & 0xff) - (int) '0' <= 9)) {
            int pos1 = pos[0];

            // a literal runs to the first ASCII character that is no letter, digit or underscore
            while (exp.length() >= pos1
                    && !ArrayHelper.toCharSet("\uffff\uffff\uffff\u003f\u8000\u001e\u8000\u001f\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000").get(ArrayHelper.toAnsiByte(exp.charAt(pos1 - 1)) & 0xff)) {
                pos1++;
            }
            result = SBStrUtils.stringSubstring(exp, pos[0], pos1 - pos[0]);
            pos[0] = pos1;
        }

        return result;
    }

    public static String extractLiteralOrOperation(final String exp, final int[] pos) {
        String result = null;
        int pos1 = pos[0];

        while ((exp == null ? 0 : exp.length()) >= pos1 && (int) exp.charAt(pos1 - 1) > (int) ' ') {
            pos1++;
        }
        result = SBStrUtils.stringSubstring(exp, pos[0], pos1 - pos[0]);
        pos[0] = pos1;

        return result;
    }

    public static String extractNumber(final String exp, final int[] pos) {
        String result = "";
        int pos1 = pos[0];

        while ((exp == null ? 0 : exp.length()) >= pos1) {
            if (!((ArrayHelper.toAnsiByte(exp.charAt(pos1 - 1)) & 0xff) == (int) '.')
                    && !((ArrayHelper.toAnsiByte(exp.charAt(pos1 - 1)) & 0xff) - (int) '0' >= 0
                    && (ArrayHelper.toAnsiByte(exp.charAt(pos1 - 1)) & 0xff) - (int) '0' <= 9)
                    && !((ArrayHelper.toAnsiByte(exp.charAt(pos1 - 1)) & 0xff) == (int) 'E')
                    && !((ArrayHelper.toAnsiByte(exp.charAt(pos1 - 1)) & 0xff) == (int) 'e')) {
                break;
            }

            if (exp.length() > pos1) {
                if ((ArrayHelper.toAnsiByte(exp.charAt(pos1 - 1)) & 0xff) == (int) 'E'
                        || (ArrayHelper.toAnsiByte(exp.charAt(pos1 - 1)) & 0xff) == (int) 'e') {
                    // an exponent sign right after E is part of the number
                    if ((ArrayHelper.toAnsiByte(exp.charAt(pos1)) & 0xff) == (int) '+'
                            || (ArrayHelper.toAnsiByte(exp.charAt(pos1)) & 0xff) == (int) '-') {
                        pos1++;
                    }
                }
            }
            pos1++;
        }
        result = SBStrUtils.stringSubstring(exp, pos[0], pos1 - pos[0]);
        pos[0] = pos1;

        return result;
    }

    public static String extractQuotedStr(final String exp, final int[] pos, char quoteChar) {
        String result = "";

        if (!(exp.charAt(pos[0] - 1) == quoteChar)) {
            result = SBStrUtils.EmptyString;
        } else {
            int pos1 = pos[0];
            do {
                pos1++;
            } while (exp.length() >= pos1 && !(exp.charAt(pos1 - 1) == quoteChar));

            result = SBStrUtils.stringSubstring(exp, pos[0] + 1, pos1 - pos[0] - 1);
            pos[0] = pos1 + 1;
        }

        return result;
    }
}
