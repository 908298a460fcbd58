/*
 * Parses and runs a single statement: either an assignment of an expression to a variable, or a
 * bare function call, ending in a space or semicolon. internalPrepare builds FRoot and FVariable,
 * and execute evaluates FRoot and stores the result in FVariable. When FParent is set, variable
 * and function lookups are forwarded to that collection instead of the inherited evaluator.
 */
package obnorix.Base;

public class TElCustomExpressionAssigner extends TElExpressionEvaluator {
    /**
     * Owning collection; when it is null, the inherited lookups are used.
     */
    TElCustomExpressionAssigners FParent ;
    /**
     * Target of the assignment; it is null for a function-call statement.
     */
    TElVariableExpNode FVariable ;

    /**
     * Prepares lazily when no tree exists yet; for a function-call statement the value is computed
     * and then discarded.
     */
    public final void execute()
    {
        if (FRoot == null)
            prepare();
        Object value ;
        if (FRoot != null)
        {
            value = FRoot.getValue();
            if (FVariable != null)
                FVariable.setValue(value);
        };
    }

    @Override
    public Object getVariableValue(String category, String name, Object[] args)
    {
        if (FParent == null)
            return super.getVariableValue(category, name, args);
        else
            return FParent.getVariableValue(category, name, args);
    }

    @Override
    public void setVariableValue(String category, String name, Object[] args, Object value)
    {
        if (FParent == null)
            super.setVariableValue(category, name, args, value);
        else
            FParent.setVariableValue(category, name, args, value);
    }

    @Override
    public Object getFunctionResult(String category, String name, Object[] args)
    {
        if (FParent == null)
            return super.getFunctionResult(category, name, args);
        else
            return FParent.getFunctionResult(category, name, args);
    }

    /**
     * Positions are 1-based: the character at position p is charAt(p - 1). prepareEnd enters at
     * the start of the statement and leaves one past its terminator. Every syntax error raises
     * EElExprParsingError, naming what was expected and the text found there.
     */
    public final void internalPrepare(int[] prepareEnd)
    {
        int tmp;
        int[] tmpEnd = new int[1];
        String str ;
        TElCustomExpNode expr ;
        TElCustomExpressionEvaluator.skipSpace(FExpression, prepareEnd);
        tmp = prepareEnd[0];
        tmpEnd[0] = tmp;
        expr = extractNamedNode(FExpression, tmpEnd);
        prepareEnd[0] = tmpEnd[0];
        if (expr != null)
        {
            if (expr instanceof TElVariableExpNode)
            {
                FVariable = (TElVariableExpNode)expr;
                TElCustomExpressionEvaluator.skipSpace(FExpression, prepareEnd);
                // After skipping spaces, the position must point at '='; in "x = 1;" it is 3, and
                // charAt(2) is '='. A position beyond the end of the text also counts as a missing
                // '='.
                if (prepareEnd[0] > FExpression.length() || FExpression.charAt(prepareEnd[0] - 1) != '=')
                {
                    str = extractLiteralOrOperation(FExpression, prepareEnd);
                    throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Assignment", str , prepareEnd[0]);
                };
                prepareEnd[0]++;
                TElCustomExpressionEvaluator.skipSpace(FExpression, prepareEnd);
                tmp = prepareEnd[0];
                tmpEnd[0] = tmp;
                // The right side is parsed up to a space or semicolon. A null tree means nothing
                // parsable followed '=', and the error then reports the text at the start of the
                // right side.
                FRoot = parse(FExpression, tmpEnd, " ;", (byte)100);
                prepareEnd[0] = tmpEnd[0];
                if (FRoot == null)
                {
                    tmpEnd[0] = tmp;
                    str = extractLiteralOrOperation(FExpression, tmpEnd);
                    throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Expression", str, tmpEnd[0]);
                }
            }
            else
            if (expr instanceof TElFunctionExpNode)
            {
                FVariable = null;
                FRoot = expr;
            }
            else
            {
                tmpEnd[0] = tmp;
                str = extractLiteralOrOperation(FExpression, tmpEnd);
                throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Variable or function", str, tmpEnd[0]);
            };
            TElCustomExpressionEvaluator.skipSpace(FExpression, prepareEnd);
            // The statement must end at the end of the text or at a terminator, which is stepped
            // over so the next statement starts after it.
            if (TElCustomExpressionEvaluator.eol(FExpression, prepareEnd[0], " ;"))
                prepareEnd[0]++;
            else
            {
                str = extractLiteralOrOperation(FExpression, prepareEnd);
                throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Semicolon", str, prepareEnd[0]);
            }
        }
        else
        {
            tmpEnd[0] = tmp;
            str = extractLiteralOrOperation(FExpression, tmpEnd);
            throw new EElExprParsingError(null, "%s expected but \"%s\" found", "Variable or function", str, tmpEnd[0]);
        }
    }

    @Override
    public void prepare()
    {
        // Standalone use parses FExpression from its first character.
        int[] prepareEnd = new int[1];
        prepareEnd[0] = 1;
        internalPrepare(prepareEnd);
    }

    public TElCustomExpressionAssigner()
    {
    }
    public TElCustomExpressionAssigner(TSBBaseObject owner) {
        super(owner);
    }

    @Override
    public void setExpression(String value)
    {
        FExpression = value;
    };

    /**
     * Parses one statement of a shared text starting at lastPos and advances lastPos past it.
     * FExpression is narrowed to that statement's own text only after parsing finishes.
     */
    public void setText(TElCustomExpressionAssigners parent, String text, int[] lastPos)
    {
        FParent = parent;
        int[] prepareEnd = new int[1];
        int startPos = lastPos[0];
        prepareEnd[0] = startPos;
        FExpression = text;
        internalPrepare(prepareEnd);
        lastPos[0] = prepareEnd[0];
        FExpression = SBStrUtils.stringSubstring(text, startPos, lastPos[0] - startPos);
    }

}
