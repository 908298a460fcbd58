package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 Fires after an entry from directory listing response has been parsed.
 */
public final class TSBFTPSAfterParseFileListEntry extends MethodPointer
{
    public TSBFTPSAfterParseFileListEntry()
    {
        super();
    }

    public TSBFTPSAfterParseFileListEntry(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSAfterParseFileListEntry(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * This method's name and parameter types must match the string and Class array used in the
     * callback constructor.
     */
    public interface Callback
    {
        void tsbftpsAfterParseFileListEntryCallback(EventSender Sender,
                                                    String Entry,
                                                    TElFTPFileInfo FileInfo,
                                                    TSBBoolean Valid);
    }

    /**
     * The temporary MethodPointer is discarded after the copy.
     */
    public TSBFTPSAfterParseFileListEntry(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsAfterParseFileListEntryCallback", new Class[] { EventSender.class, java.lang.String.class, TElFTPFileInfo.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Sender of the event.
     @param Entry Raw listing entry.
     @param FileInfo Parsed file information.
     @param Valid Whether the entry is valid.
     */
    public final void invoke(EventSender Sender,
                             String Entry,
                             TElFTPFileInfo FileInfo,
                             TSBBoolean Valid)
    {
        // FileInfo and Valid reach the handler as the caller's own instances, in declared order,
        // so the caller sees what the handler leaves in them.
        invokeObjectFunc(new java.lang.Object[] { Sender, Entry, FileInfo, Valid });
    }


}
