/*
 * Keeps the Object Group attribute as a string attribute that may appear more than once. The
 * second constructor also sets the value and the index, and the completeness check is the
 * inherited one.
 */
package obnorix.KMIP;

/**
 * KMIP Object Group Attribute
 * <para>Represents the Object Group attribute.</para>
 * 
 */
public class TElKMIPObjectGroupAttribute extends TElKMIPStringAttribute 
{
    
    
    
    @Override
    public boolean isSet()
    {
        boolean result = false;
        result = super.isSet();
        return result;
    }

    public TElKMIPObjectGroupAttribute()
    {
        super();
        FName = "Object Group";
        FMultiple = true;
    }
    
    public TElKMIPObjectGroupAttribute(String AObjectGroup, int AIndex)
    {
        super();
        FValue = AObjectGroup;
        FName = "Object Group";
        FMultiple = true;
        FIndex = AIndex;
    }

public static void fpc_init_typed_consts_helper()
	{
		
	}

static
{
	fpc_init_typed_consts_helper();
}
}
