/*
 * Returns a new progress function that the given one fills through its fpcDeepCopy, source first,
 * target as argument.
 */
package obnorix.Base;

public abstract class ProgressFuncCloner
{
	public static TSBProgressFunc cloneProgressFunc(TSBProgressFunc ProgressFunc)
	{
		TSBProgressFunc result = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(result);
		return result;
	}
}
