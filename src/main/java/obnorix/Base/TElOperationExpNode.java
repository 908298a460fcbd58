/*
 * Evaluates one operator node of an expression tree. getValue computes the left child and, except
 * for AND and OR, the right child, then picks a path by FOperation. NOT, AND, OR, negation, plus
 * and concat are handled inline; comparisons go to boolBinaryOperation and *, -, / and mod go to
 * mathBinaryOperation. The static helpers turn raw child values into Boolean, Double or String
 * results, and several of them call getValue on a child again rather than reuse ctx.Left or
 * ctx.Right. Failures surface as EElExprCalcError.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

class TElOperationExpNode extends TElCustomExpNode {

    TElExprOperation FOperation;
    /**
     * getValue always evaluates FLeft, while FRight may be null for unary operations. Destroy
     * frees both children, so this node owns whatever is stored here.
     */
    TElCustomExpNode FLeft;
    TElCustomExpNode FRight;

    public TElOperationExpNode() {
        super();
    }

    public TElOperationExpNode(TElCustomExpressionEvaluator aOwner, int aStartPos, int aEndPos) {
        super(aOwner, aStartPos, aEndPos);
    }

    public TElOperationExpNode(TElCustomExpressionEvaluator aOwner, int aStartPos, int aEndPos,
            TElExprOperation aOperation, TElCustomExpNode aLeft, TElCustomExpNode aRight) {
        super(aOwner, aStartPos, aEndPos);
        FOperation = aOperation;
        FLeft = aLeft;
        FRight = aRight;
    }

    /**
     * Unboxes a Boolean. A non-Boolean value throws ClassCastException and null throws
     * NullPointerException, and the callers' catch blocks report either one as EElExprCalcError.
     */
    public static final boolean getBool(ExprEvalGetValueNestedVars ctx, Object aValue) {
        return (Boolean) aValue;
    }

    /**
     * Evaluates the node again and maps null to 0, true/false to 1/0 and any Number to its double,
     * so Integer 5 gives 5.0. Any other type, such as the String "2", fails the Number cast and is
     * rethrown with the node's expression text.
     */
    public static final double getNumbericValue(ExprEvalGetValueNestedVars ctx, TElCustomExpNode aValue) {
        try {
            Object l_value = aValue.getValue();
            return !isNull(ctx, l_value)
                    ? (isBoolean(ctx, l_value)
                    ? (getBool(ctx, l_value) ? 1 : 0)
                    : ((Number) l_value).doubleValue())
                    : 0;
        } catch (Exception e) {
            throw new EElExprCalcError(null, "During conversion result of expression \"%s\" to numberic value occurred an error: %s", aValue.getExpression(), e.getMessage());
        }
    }

    public static final Object setNumbericValue(ExprEvalGetValueNestedVars ctx, double aValue) {
        return aValue;
    }

    /**
     * Returns null when either computed operand is null; otherwise both children are evaluated
     * again as doubles. Division follows double rules, so 1 / 0 gives Infinity. Mod turns both
     * sides into long through toInt64 first, so 7 mod 3 gives 1.0, and a right side of 0 throws
     * ArithmeticException, which getValue wraps.
     */
    public static final Object mathBinaryOperation(ExprEvalGetValueNestedVars ctx) {
        if (ctx.Left == null || ctx.Right == null) {
            return null;
        }

        switch (ctx.owner.FOperation) {
            case opMul:
                return setNumbericValue(ctx, getNumbericValue(ctx, ctx.owner.FRight) * getNumbericValue(ctx, ctx.owner.FLeft));
            case opMinus: {
                double l_right = getNumbericValue(ctx, ctx.owner.FRight);
                return setNumbericValue(ctx, getNumbericValue(ctx, ctx.owner.FLeft) - l_right);
            }
            case opDiv: {
                double l_right = getNumbericValue(ctx, ctx.owner.FRight);
                return setNumbericValue(ctx, getNumbericValue(ctx, ctx.owner.FLeft) / l_right);
            }
            case opMod:
                return setNumbericValue(ctx, toInt64(ctx, getNumbericValue(ctx, ctx.owner.FLeft)) % toInt64(ctx, getNumbericValue(ctx, ctx.owner.FRight)));
            default:
                break;
        }
        return null;
    }

    /**
     * When the evaluator's FTreatEmptyAsFalse is set, null or an empty string becomes false.
     * Otherwise null passes through unchanged, and any other value must be a Boolean or the cast
     * fails.
     */
    public static final Object getBoolValue(ExprEvalGetValueNestedVars ctx, TElCustomExpNode aValue) {
        try {
            Object l_value = aValue.getValue();
            if (ctx.owner.FEvaluator.FTreatEmptyAsFalse && isEmpty(ctx, l_value)) {
                l_value = Boolean.FALSE;
            }
            return !isNull(ctx, l_value) ? setBoolValue(ctx, getBool(ctx, l_value)) : l_value;
        } catch (Exception e) {
            throw new EElExprCalcError(null, "Error during convertion of the result of evaluating the \"%s\" expression to boolean: %s", aValue.getExpression(), e.getMessage());
        }
    }

    public static final String getStringValue(ExprEvalGetValueNestedVars ctx, Object aValue) {
        return !isNull(ctx, aValue) ? aValue.toString() : "";
    }

    public static final long toInt64(ExprEvalGetValueNestedVars ctx, double aValue) {
        return ArrayHelper.round(aValue);
    }

    public static final boolean isBoolean(ExprEvalGetValueNestedVars ctx, Object aValue) {
        return aValue != null && aValue instanceof Boolean;
    }

    public static final boolean isString(ExprEvalGetValueNestedVars ctx, Object aValue) {
        return aValue != null && aValue instanceof String;
    }

    public static final boolean isEmpty(ExprEvalGetValueNestedVars ctx, Object aValue) {
        return isNull(ctx, aValue) || (aValue instanceof String && SBStrUtils.stringIsEmpty((String) aValue));
    }

    public static final boolean isNull(ExprEvalGetValueNestedVars ctx, Object aValue) {
        return aValue == null;
    }

    public static final Object setStringValue(ExprEvalGetValueNestedVars ctx, String aValue) {
        return aValue;
    }

    public static final Object setBoolValue(ExprEvalGetValueNestedVars ctx, boolean aValue) {
        return aValue;
    }

    /**
     * Returns null when neither operand is Boolean and either is null. If at least one side is
     * Boolean, both children are evaluated again through getBoolValue, so pairing a Boolean with a
     * non-empty non-Boolean value fails the cast.
     */
    public static final Object boolBinaryOperation(ExprEvalGetValueNestedVars ctx) {
        Object l_res = null;
        // result used when an error is swallowed by the exception handler
        boolean l_errorResult = false;

        try {
            if (((!isBoolean(ctx, ctx.Left)) && (!isBoolean(ctx, ctx.Right)))) {
                if ((isNull(ctx, ctx.Left)) || (isNull(ctx, ctx.Right))) {
                    return l_res;
                }
            } else {
                ctx.Left = getBoolValue(ctx, ctx.owner.FLeft);
                ctx.Right = getBoolValue(ctx, ctx.owner.FRight);
            }
            switch (ctx.owner.FOperation) {
                case opEQ:
                    // Equality compares string forms, with null read as "". Integer 5 and Double
                    // 5.0 therefore differ, because their texts are "5" and "5.0".
                    l_res = setBoolValue(ctx, (getStringValue(ctx, ctx.Left).equals(getStringValue(ctx, ctx.Right))));
                    break;
                case opGT:
                    // Two strings compare lexicographically. Otherwise a null or empty side gives
                    // false, and numbers compare as doubles through the negated test: !(right >=
                    // left) holds exactly when left > right. A NaN operand makes each of the four
                    // negated numeric tests true.
                    if (!((isString(ctx, ctx.Left) && isString(ctx, ctx.Right)))) {
                        if (((!isEmpty(ctx, ctx.Left)) && (!isEmpty(ctx, ctx.Right)))) {
                            l_res = setBoolValue(ctx, !(getNumbericValue(ctx, ctx.owner.FRight) >= getNumbericValue(ctx, ctx.owner.FLeft)));
                        } else {
                            l_res = setBoolValue(ctx, false);
                        }
                        break;
                    }
                    l_res = setBoolValue(ctx, !((getStringValue(ctx, ctx.Left)).compareTo(getStringValue(ctx, ctx.Right)) <= 0));
                    break;
                case opGTE:
                    if (!((isString(ctx, ctx.Left) && isString(ctx, ctx.Right)))) {
                        if (((!isEmpty(ctx, ctx.Left)) && (!isEmpty(ctx, ctx.Right)))) {
                            l_res = setBoolValue(ctx, !(getNumbericValue(ctx, ctx.owner.FRight) > getNumbericValue(ctx, ctx.owner.FLeft)));
                        } else {
                            l_res = setBoolValue(ctx, false);
                        }
                        break;
                    }
                    l_res = setBoolValue(ctx, !((getStringValue(ctx, ctx.Left)).compareTo(getStringValue(ctx, ctx.Right)) < 0));
                    break;
                case opLT:
                    if (!((isString(ctx, ctx.Left) && isString(ctx, ctx.Right)))) {
                        if (((!isEmpty(ctx, ctx.Left)) && (!isEmpty(ctx, ctx.Right)))) {
                            l_res = setBoolValue(ctx, !(getNumbericValue(ctx, ctx.owner.FRight) <= getNumbericValue(ctx, ctx.owner.FLeft)));
                        } else {
                            l_res = setBoolValue(ctx, false);
                        }
                        break;
                    }
                    l_res = setBoolValue(ctx, !((getStringValue(ctx, ctx.Left)).compareTo(getStringValue(ctx, ctx.Right)) >= 0));
                    break;
                case opLTE:
                    if (!((isString(ctx, ctx.Left) && isString(ctx, ctx.Right)))) {
                        if (((!isEmpty(ctx, ctx.Left)) && (!isEmpty(ctx, ctx.Right)))) {
                            l_res = setBoolValue(ctx, !(getNumbericValue(ctx, ctx.owner.FRight) < getNumbericValue(ctx, ctx.owner.FLeft)));
                        } else {
                            l_res = setBoolValue(ctx, false);
                        }
                        break;
                    }
                    l_res = setBoolValue(ctx, !((getStringValue(ctx, ctx.Left)).compareTo(getStringValue(ctx, ctx.Right)) > 0));
                    break;
                case opNEQ:
                    // NEQ sets the fallback to true, so if its comparison throws and the handler
                    // does not rethrow, the result is true. Every other operation falls back to
                    // false.
                    l_errorResult = true;
                    l_res = setBoolValue(ctx, !(getStringValue(ctx, ctx.Left).equals(getStringValue(ctx, ctx.Right))));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // defaultExceptionHandler is given the node's internal object ID and decides whether
            // the exception propagates. When it returns false, the error is replaced by the
            // fallback boolean.
            if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID())) {
                throw e;
            }
            l_res = setBoolValue(ctx, l_errorResult);
        }
        return l_res;
    }

    @Override
    public void Destroy() {
        {
            Object[] leftHolder = {FLeft};
            SBUtils.freeAndNil(leftHolder);
            FLeft = (TElCustomExpNode) leftHolder[0];
        }
        {
            Object[] rightHolder = {FRight};
            SBUtils.freeAndNil(rightHolder);
            FRight = (TElCustomExpNode) rightHolder[0];
        }
        super.Destroy();
    }

    public TElCustomExpNode getLeft() {
        return FLeft;
    }

    public TElExprOperation getOperation() {
        return FOperation;
    }

    public TElCustomExpNode getRight() {
        return FRight;
    }

    @Override
    public Object getValue() {
        // A fresh context is built on each call, so no evaluation state is kept between calls.
        ExprEvalGetValueNestedVars ctx = new ExprEvalGetValueNestedVars();
        Object l_result = null;

        ctx.outerLeft = null;
        ctx.outerRight = null;
        ctx.owner = this;

        ctx.Left = FLeft.getValue();
        // AND and OR evaluate the right operand lazily
        ctx.Right = (FRight != null) && (FOperation != TElExprOperation.opAND) && (FOperation != TElExprOperation.opOR) ? FRight.getValue() : null;
        try {
            switch (ctx.owner.FOperation) {
                // A null operand that FTreatEmptyAsFalse does not turn into false makes getBool
                // throw, which surfaces as EElExprCalcError.
                case opNOT:
                    l_result = setBoolValue(ctx, !getBool(ctx, getBoolValue(ctx, ctx.owner.FLeft)));
                    break;
                // A false left gives false without evaluating the right child. A true left returns
                // the right child's boolean, which can be null, and with no right child the result
                // stays null.
                case opAND:
                    if (getBool(ctx, getBoolValue(ctx, ctx.owner.FLeft))) {
                        if (ctx.owner.FRight != null) {
                            l_result = getBoolValue(ctx, ctx.owner.FRight);
                        }
                    } else {
                        l_result = setBoolValue(ctx, false);
                    }
                    break;
                case opOR:
                    // A true left gives true at once; otherwise the right child's boolean decides,
                    // following the same rules as AND.
                    if (getBool(ctx, getBoolValue(ctx, ctx.owner.FLeft))) {
                        l_result = setBoolValue(ctx, true);
                    } else {
                        if (ctx.owner.FRight != null) {
                            l_result = getBoolValue(ctx, ctx.owner.FRight);
                        }
                    }
                    break;
                case opNegative:
                    // A null operand leaves the result null; otherwise the left child is evaluated
                    // again and negated as a double, so true becomes -1.0.
                    if (isNull(ctx, ctx.Left)) {
                    } else {
                        l_result = setNumbericValue(ctx, -getNumbericValue(ctx, ctx.owner.FLeft));
                    }
                    break;
                case opPlus:
                    // Either side null gives null. Two strings go through ArrayHelper.concat, and
                    // every other pair adds as doubles, so "2" plus 3 fails the Number cast.
                    if (isNull(ctx, ctx.Left)) {
                    } else {
                        if (isNull(ctx, ctx.Right)) {
                        } else {
                            if ((isString(ctx, ctx.Left)) && (isString(ctx, ctx.Right))) {
                                String[] concatResult = new String[1];
                                ArrayHelper.initStrings(concatResult, 0);
                                concatResult[0] = "";
                                ArrayHelper.concat(getStringValue(ctx, ctx.Left), getStringValue(ctx, ctx.Right), concatResult);
                                l_result = setStringValue(ctx, concatResult[0]);
                            } else {
                                l_result = setNumbericValue(ctx, getNumbericValue(ctx, ctx.owner.FRight) + getNumbericValue(ctx, ctx.owner.FLeft));
                            }
                        }
                    }
                    break;
                case opEQ:
                case opGT:
                case opGTE:
                case opLT:
                case opLTE:
                case opNEQ:
                    l_result = boolBinaryOperation(ctx);
                    break;
                case opMul:
                case opMinus:
                case opDiv:
                case opMod:
                    l_result = mathBinaryOperation(ctx);
                    break;
                case opConcat:
                    // Unlike plus, concat accepts any non-null operands and passes their toString
                    // forms to ArrayHelper.concat.
                    if (isNull(ctx, ctx.Left)) {
                    } else {
                        if (isNull(ctx, ctx.Right)) {
                        } else {
                            {
                                String[] concatResult = new String[1];
                                ArrayHelper.initStrings(concatResult, 0);
                                concatResult[0] = "";
                                ArrayHelper.concat(getStringValue(ctx, ctx.Left), getStringValue(ctx, ctx.Right), concatResult);
                                l_result = setStringValue(ctx, concatResult[0]);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // An EElExprCalcError from a helper keeps its own message; any other exception is
            // wrapped once with this node's expression text.
            if (!(e instanceof EElExprCalcError)) {
                throw new EElExprCalcError(null, "Errror during evaluation of \"%s\" expression: %s", ctx.owner.getExpression(), e.getMessage());
            } else {
                throw e;
            }
        }
        return l_result;
    }

    public void setLeft(TElCustomExpNode value) {
        FLeft = value;
    }

    public void setOperation(TElExprOperation value) {
        FOperation = value;
    }

    public void setRight(TElCustomExpNode value) {
        FRight = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
