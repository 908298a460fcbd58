package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 Fires before an entry from directory listing response is parsed.
 */
public final class TSBFTPSBeforeParseFileListEntry extends MethodPointer
{
    public TSBFTPSBeforeParseFileListEntry()
    {
        super();
    }

    public TSBFTPSBeforeParseFileListEntry(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSBeforeParseFileListEntry(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * Keep this signature in step with the name string and Class array in the callback
     * constructor.
     */
    public interface Callback
    {
        void tsbftpsBeforeParseFileListEntryCallback(EventSender Sender,
                                                     String Entry,
                                                     TElFTPFileInfo FileInfo,
                                                     TSBBoolean Valid);
    }

    /**
     * Only the copied method survives; the temporary MethodPointer is discarded.
     */
    public TSBFTPSBeforeParseFileListEntry(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsBeforeParseFileListEntryCallback", new Class[] { EventSender.class, java.lang.String.class, TElFTPFileInfo.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Sender of the event.
     @param Entry Raw listing entry.
     @param FileInfo File information.
     @param Valid Whether the entry is valid.
     */
    public final void invoke(EventSender Sender,
                             String Entry,
                             TElFTPFileInfo FileInfo,
                             TSBBoolean Valid)
    {
        // The argument order must match the callback. FileInfo and Valid are the caller's
        // instances, not copies.
        invokeObjectFunc(new java.lang.Object[] { Sender, Entry, FileInfo, Valid });
    }


}
