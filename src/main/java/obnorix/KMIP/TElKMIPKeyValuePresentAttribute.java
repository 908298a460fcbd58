/*
 * Read-only boolean attribute named "Key Value Present", whose value may be passed to the second
 * constructor.
 */
package obnorix.KMIP;

public class TElKMIPKeyValuePresentAttribute extends TElKMIPBooleanAttribute
{
    public TElKMIPKeyValuePresentAttribute()
    {
        super();
        this.clear();
        this.FName = "Key Value Present";
        this.FReadOnly = true;

    }

    public TElKMIPKeyValuePresentAttribute(boolean AKeyValuePresent)
    {
        this();
        this.setValue(AKeyValuePresent);

    }

    /**
     * Accepts the same four object type codes, 2, 4, 5 and 7, as the key value location attribute
     * and rejects every other code.
     */
    public boolean isSupportedObject(int AObjectType)
    {
        boolean result = false;
        switch (AObjectType)
        {
            case 2:
            case 4:
            case 5:
            case 7:
            {
                result = true;
                break;
            }
            default:
            {
                result = false;
            }
        }
        return result;
    }


}
