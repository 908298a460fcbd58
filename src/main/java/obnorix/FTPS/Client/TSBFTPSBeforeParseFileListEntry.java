/*
 * Adapts a handler given a list line, a TElFTPFileInfo and a TSBBoolean skip holder to
 * VirtualClassMethodInvoker; the Callback constructor binds it by name and types, and invoke
 * forwards the four values as an array.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSBeforeParseFileListEntry extends VirtualClassMethodInvoker
{
    public TSBFTPSBeforeParseFileListEntry(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsBeforeParseFileListEntryCallback(DestructibleObject sender, String line, TElFTPFileInfo fileInfo, TSBBoolean skip);
    }

    public final void invoke(DestructibleObject sender, String line, TElFTPFileInfo fileInfo, TSBBoolean skip)
    {
        Object[] arguments = new Object[4];
        arguments[0] = sender;
        arguments[1] = line;
        arguments[2] = fileInfo;
        // skip enters the array as the same holder object, not a copy.
        arguments[3] = skip;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSBeforeParseFileListEntry(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSBeforeParseFileListEntry(Callback callback)
    {
        // The name string and Class list must stay in step with the Callback method for binding to
        // find it.
        new VirtualClassMethodInvoker(callback, "tsbftpsBeforeParseFileListEntryCallback", new Class[]{DestructibleObject.class, String.class, TElFTPFileInfo.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPSBeforeParseFileListEntry()
    {
    }

}
