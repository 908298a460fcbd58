/*
 * Holds one subtree of a name constraint: a general name FBase plus integer minimum and maximum.
 * FBase is created by the constructor and released in Destroy.
 */
package obnorix.Base;

public class TElNameConstraint extends TSBBaseObject
{
	/**
	 * Callers fill this instance in place, as readGeneralSubtrees does through loadFromTag.
	 */
	protected TElGeneralName FBase;
	protected int FMinimum;
	protected int FMaximum;

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		Object[] tempVar = {FBase};
		SBUtils.freeAndNil(tempVar);
		FBase = (TElGeneralName) tempVar[0];
		super.Destroy();
	}

	public TElGeneralName getBase()
	{
		return FBase;
	}

	public int getMinimum()
	{
		return FMinimum;
	}

	public void setMinimum(int value)
	{
		FMinimum = value;
	}

	public int getMaximum()
	{
		return FMaximum;
	}

	public void setMaximum(int value)
	{
		FMaximum = value;
	}

	public TElNameConstraint()
	{
		super();
		FBase = new TElGeneralName();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
