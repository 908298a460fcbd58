/*
 * Returns a new TElSet that the given set fills through its fpcDeepCopy.
 */
package obnorix.Base;

public abstract class TElSetCopier
{
	public static TElSet copySet(TElSet set)
	{
		TElSet result = new TElSet();
		set.fpcDeepCopy(result);
		return result;
	}
}
