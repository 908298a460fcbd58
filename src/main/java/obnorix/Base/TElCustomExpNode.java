/*
 * Base expression-tree node that records its evaluator and the start and end positions of its
 * source text; in this base class getValue yields null.
 */
package obnorix.Base;

public class TElCustomExpNode extends TSBBaseObject {
    protected TElCustomExpressionEvaluator FEvaluator;
    protected int FBegPos;
    protected int FEndPos;

    public TElCustomExpNode(TElCustomExpressionEvaluator evaluator, int begPos, int endPos)
    {
        FEvaluator = evaluator;
        FBegPos = begPos;
        FEndPos = endPos;
    }

    public TElCustomExpNode() {

    }

    public int getBegPos()
    {
        return FBegPos;
    };

    public int getEndPos()
    {
        return FEndPos;
    };

    public Object getValue()
    {
        return null;
    };

    /**
     * Takes FEndPos - FBegPos characters of the evaluator's expression, starting at FBegPos; a
     * node spanning 3 to 7 returns four characters.
     */
    public final String getExpression()
    {
        return (SBStrUtils.stringSubstring(FEvaluator.FExpression, FBegPos, FEndPos - FBegPos));
    };

    public void setBegPos(int newValue)
    {
        FBegPos = newValue;
    };

    public void setEndPos(int newValue)
    {
        FEndPos = newValue;
    }
}
