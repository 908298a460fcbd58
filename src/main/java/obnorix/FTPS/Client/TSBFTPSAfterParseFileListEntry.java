/*
 * Adapts a handler called with a raw list line, a TElFTPFileInfo and a TSBBoolean holder to
 * VirtualClassMethodInvoker, binding it by name and types and forwarding the four arguments as an
 * array.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSAfterParseFileListEntry extends VirtualClassMethodInvoker
{
    public TSBFTPSAfterParseFileListEntry(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsAfterParseFileListEntryCallback(DestructibleObject sender, String line, TElFTPFileInfo fileInfo, TSBBoolean handled);
    }

    public final void invoke(DestructibleObject sender, String line, TElFTPFileInfo fileInfo, TSBBoolean handled)
    {
        Object[] arguments = new Object[4];
        arguments[0] = sender;
        arguments[1] = line;
        arguments[2] = fileInfo;
        // handled goes into the array as the same holder object; no copy is made here.
        arguments[3] = handled;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSAfterParseFileListEntry(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSAfterParseFileListEntry(Callback callback)
    {
        // Binding matches on this exact name and type list, so they must change together with
        // Callback.
        new VirtualClassMethodInvoker(callback, "tsbftpsAfterParseFileListEntryCallback", new Class[]{DestructibleObject.class, String.class, TElFTPFileInfo.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPSAfterParseFileListEntry()
    {
    }

}
