package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

/**
 * Holds the recursive flag of a folder delete, passed to dsDeleteObject as its operation
 * parameter.
 */
class TElBoxDeleteParams extends TSBBaseObject {
    protected boolean FRecursive;

    public TElBoxDeleteParams(boolean recursive)
    {
        super();
        FRecursive = recursive;
    }

    public boolean getRecursive() {
        return FRecursive;
    }
}
