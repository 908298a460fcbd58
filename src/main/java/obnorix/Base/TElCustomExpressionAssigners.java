/*
 * Holds a list of statement assigners parsed from one text and runs them in order. setText splits
 * the text into statements: each TElCustomExpressionAssigner consumes one and advances a shared
 * position. execute then calls each assigner's execute in list order. Assigners forward variable
 * and function lookups to this object, whose base hooks return null or do nothing.
 */
package obnorix.Base;

public class TElCustomExpressionAssigners extends TSBBaseObject {
    ArrayList FAssigners ;
    String FText ;
    protected boolean FTreatEmptyAsFalse;

    /**
     * Each slot is cleared before its assigner is freed, and then the list is emptied.
     */
    public final void clean()
    {

        int i;
        TElCustomExpressionAssigner assigner ;

        for (i = 0; i < FAssigners.getCount() - 1 + 1; i++)
        {
            assigner = (TElCustomExpressionAssigner)FAssigners.getItem(i);
            FAssigners.setItem(i, null);
            SBUtils.freeAndNil(new Object[]{assigner});
        }
        FAssigners.clear();
    }

    public final int getCount()
    {
        return FAssigners.getCount();
    };

    public boolean getTreatEmptyAsFalse()
    {
        return FTreatEmptyAsFalse;
    };

    /**
     * A parse error propagates from assigner.setText, leaving the statements parsed before it in
     * the list. TreatEmptyAsFalse is copied into each new assigner, so changing it later affects
     * only the next setText.
     */
    public void setText(String value)
    {
        clean();
        FText = value;
        int[] position = new int[1];
        position[0] = 1;
        TElCustomExpressionAssigner assigner;
        while (true)
        {
            assigner = new TElCustomExpressionAssigner();
            TElCustomExpressionEvaluator.skipSpace(FText, position);
            assigner.setTreatEmptyAsFalse(FTreatEmptyAsFalse);
            if (TElCustomExpressionEvaluator.eol(FText, position[0], SBStrUtils.EmptyString))
                break;
            assigner.setText(this, FText, position);
            FAssigners.add(assigner );
        };
        // Frees the assigner created on the last pass, which found the end of the text and was
        // never added to the list.
        SBUtils.freeAndNil(new Object[]{assigner});
    };

    public Object getFunctionResult(String category, String name, Object[] args)
    {
        return null;
    }

    public Object getVariableValue(String category, String name, Object[] args)
    {
        return null;
    }

    public void setVariableValue(String category, String name, Object[] args, Object value)
    {
    }

    public void setTreatEmptyAsFalse(boolean value)
    {
        FTreatEmptyAsFalse = value;
    };


    @Override
    public void Destroy()
    {
        clean();
        Object[] assignersRef = {FAssigners};
        SBUtils.freeAndNil(assignersRef);
        FAssigners = (ArrayList) assignersRef[0];
        super.Destroy();
    }

    public TElCustomExpressionAssigners()
    {
        FAssigners = new ArrayList();
        this.FTreatEmptyAsFalse  = true;
    }

    public TElCustomExpressionAssigners(TSBBaseObject owner)
    {
        this();
    }

    public final void execute()
    {
        int i;

        for (i = 0; i < FAssigners.getCount() - 1 + 1; i++)
        {
            ((TElCustomExpressionAssigner)FAssigners.getItem(i)).execute();
        }
    }

    public String getText()
    {
        return FText;
    };

}
