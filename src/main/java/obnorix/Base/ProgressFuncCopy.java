/*
 * Creates a TSBProgressFunc and passes it to the argument's fpcDeepCopy; nothing is returned.
 */
package obnorix.Base;

public abstract class ProgressFuncCopy
{
	public static void copyProgressFunc(TSBProgressFunc ProgressFunc)
	{
		TSBProgressFunc result = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(result);
	}
}
