/*
 * Pairs an access method, held as bytes, with a general name that gives the access location.
 * setAccessMethod stores a copy, but getAccessMethod returns the stored array itself; the general
 * name is created here and freed in Destroy.
 */
package obnorix.Base;

public class TElAccessDescription extends TSBBaseObject
{
	protected byte[] FAccessMethod;
	protected TElGeneralName FGeneralName;
	
	public TElAccessDescription()
	{
		super();
		FGeneralName = new TElGeneralName();
	}
	
	@Override
	public void Destroy()
	{
		Object[] holder = {FGeneralName};
		SBUtils.freeAndNil(holder);
		FGeneralName = (TElGeneralName)holder[0];
		super.Destroy();
	}
	
	public TElGeneralName getAccessLocation()
	{
		
		return FGeneralName;
	}
	
	public byte[] getAccessMethod()
	{
		
		return FAccessMethod;
	}
	
	public final void setAccessMethod(byte[] value)
	{
		
		FAccessMethod = SBBufferUtils.cloneArray(value);
	}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
