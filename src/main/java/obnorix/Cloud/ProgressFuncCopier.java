/*
 * Creates an empty TSBDataStorageProgressFunc, passes it to fpcDeepCopy on the given instance, and
 * returns the new object; a null argument throws NullPointerException.
 */
package obnorix.Cloud;

public abstract class ProgressFuncCopier {
    public static TSBDataStorageProgressFunc copyProgressFunc(TSBDataStorageProgressFunc paramTSBDataStorageProgressFunc) {
        TSBDataStorageProgressFunc localTSBDataStorageProgressFunc = new TSBDataStorageProgressFunc();
        paramTSBDataStorageProgressFunc.fpcDeepCopy(localTSBDataStorageProgressFunc);
        return localTSBDataStorageProgressFunc;
    }
}
