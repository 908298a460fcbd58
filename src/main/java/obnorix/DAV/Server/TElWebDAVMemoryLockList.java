/*
 * Keeps WebDAV locks in an in-memory list guarded by a read/write shared resource, and writes them
 * to or reads them from an XML document. Callers bracket access with enter(readOnly) and done().
 * saveToStream and loadFromStream take that bracket themselves, while add, remove, the find
 * methods and index access do not. Enumeration by URL goes through a handle from findFirst that
 * stores the URL and the next index to scan; findNext advances it and findClose frees it. Loading
 * keeps only locks whose unlock time falls after the saved timestamp.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.DAV.TElWebDAVLock;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * The in-memory implementation of the lock list.
 */
public class TElWebDAVMemoryLockList extends TElWebDAVCustomLockList {

    /**
     * Read/write shared resource: enter chooses waitToWrite or waitToRead, and done releases
     * whichever was taken.
     */
    protected TElSharedResource FMutex = new TElSharedResource();
    /**
     * Holds TElWebDAVLock objects in insertion order; getLockByIndex and the find handles refer to
     * positions in this list.
     */
    protected ArrayList FList = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Runs in two passes, first collecting locks whose getUnlocked() is true and then removing
     * them, so no removal shifts indexes while the first loop scans. Returns the number removed:
     * with 5 locks of which 2 are unlocked it returns 2 and leaves 3. The removed lock objects are
     * not freed here. It does not enter the mutex; loadFromStream calls it while holding write
     * access.
     */
    public final int cleanup() {
        int result;
        ArrayList listForCleanup;
        listForCleanup = new ArrayList();
        try {
            int i;
            int j;
            for (i = 0, j = FList.getCount() - 1; i <= j; i++) {
                if (((TElWebDAVLock) (FList.getItem(i))).getUnlocked()) {
                    listForCleanup.add_2(FList.getItem(i));
                }
            }
            result = listForCleanup.getCount();
            for (i = 0, j = listForCleanup.getCount() - 1; i <= j; i++) {
                FList.remove(listForCleanup.getItem(i));
            }
        } finally {
            // Only the temporary list is freed, and it is freed even if the scan throws.
            Object[] listRef = {listForCleanup};
            SBUtils.freeAndNil(listRef);
            listForCleanup = (ArrayList) listRef[0];
        }
        return result;
    }

    @Override
    public void Destroy() {
        int i;
        int j;
        // The shared resource is disabled before the held locks, the list and the resource itself
        // are freed, so the list owns its locks at destruction.
        FMutex.setEnabled(false);
        for (i = 0, j = FList.getCount() - 1; i <= j; i++) {
            Object[] lockRef = {(TElWebDAVLock) (FList.getItem(i))};
            SBUtils.freeAndNil(lockRef);
        }
        Object[] listRef = {FList};
        SBUtils.freeAndNil(listRef);
        FList = (ArrayList) listRef[0];
        Object[] mutexRef = {FMutex};
        SBUtils.freeAndNil(mutexRef);
        FMutex = (TElSharedResource) mutexRef[0];
        super.Destroy();
    }

    @Override
    public void add(TElWebDAVLock Lock) {
        FList.add_2(Lock);
    }

    @Override
    public void done() {
        FMutex.done();
    }

    @Override
    public void enter(boolean ReadOnly) {
        // false requests exclusive write access; true allows concurrent readers.
        if (!ReadOnly) {
            FMutex.waitToWrite();
        } else {
            FMutex.waitToRead();
        }
    }

    @Override
    public void findClose(DestructibleObject FindHandle) {
        // A null handle is ignored, so findClose can follow a findFirst that found nothing.
        if (FindHandle != null) {
            Object[] handleRef = {(TElWebDAVFindMemoryLockHandle) FindHandle};
            SBUtils.freeAndNil(handleRef);
        }
    }

    @Override
    public ArrayList findAll(String FileURL) {
        ArrayList result;
        int i;
        int j;
        result = new ArrayList();
        for (i = 0, j = FList.getCount() - 1; i <= j; i++) {
            if (((TElWebDAVLock) (FList.getItem(i))).locksURL(FileURL)) {
                result.add_2(FList.getItem(i));
            }
        }
        return result;
    }

    @Override
    public TElWebDAVLock find(String Token) {
        int i;
        int j;
        for (i = 0, j = FList.getCount() - 1; i <= j; i++) {
            String token = ((TElWebDAVLock) (FList.getItem(i))).getToken();
            int flags = ArrayHelper.flags;
            // Exact string match on the token; the first match wins, and null is returned when
            // none matches.
            if (token.equals(Token)) {
                return ((TElWebDAVLock) (FList.getItem(i)));
            }
        }
        return null;
    }

    @Override
    public TElWebDAVLock findFirst(DestructibleObject[] FindHandle, String FileURL) {

        int i;
        int j;
        for (i = 0, j = FList.getCount() - 1; i <= j; i++) {
            if (((TElWebDAVLock) (FList.getItem(i))).locksURL(FileURL)) {
                TElWebDAVFindMemoryLockHandle resultHandle = new TElWebDAVFindMemoryLockHandle();
                resultHandle.URL = FileURL;
                resultHandle.LastIndex = i + 1;
                FindHandle[0] = resultHandle;
                return ((TElWebDAVLock) (FList.getItem(i)));
            }
        }
        return null;
    }

    @Override
    public TElWebDAVLock findNext(DestructibleObject FindHandle) {
        TElWebDAVFindMemoryLockHandle ResultHandle = null;
        int i;
        int j;
        j = FList.getCount() - 1;
        ResultHandle = ((TElWebDAVFindMemoryLockHandle) FindHandle);
        // Resumes at the stored LastIndex, so the handle must come from findFirst; stored
        // positions are not adjusted if the list changes between calls.
        for (i = ResultHandle.LastIndex; i <= j; i++) {
            if (((TElWebDAVLock) (FList.getItem(i))).locksURL(ResultHandle.URL)) {
                ResultHandle.LastIndex = i + 1;
                return ((TElWebDAVLock) (FList.getItem(i)));
            }
        }
        // When nothing more matches, the handle is left unchanged and null is returned.
        return null;
    }

    @Override
    public TElWebDAVLock getLockByIndex(int Index) {
        return ((TElWebDAVLock) (FList.getItem(Index)));
    }

    @Override
    public int getLockCount() {
        return FList.getCount();
    }

    @Override
    public void loadFromStream(TElStream Stream, boolean ReadOnly) {
        TElXMLDOMDocument Document = null;
        TElXMLDOMElement Snapshot = null;
        Date Timestamp = null;
        TElWebDAVLock Lock = null;
        TElXMLDOMNode curNode;
        Document = new TElXMLDOMDocument();
        enter(false);
        try {
            // With ReadOnly set, unlocked entries are purged first.
            if (ReadOnly) {
                cleanup();
            }
            Document.loadFromStream(Stream);
            String localName = Document.getDocumentElement().getLocalName();
            int flags = ArrayHelper.flags;
            // The root must be WebDAVBlackbox in the namespace that saveToStream writes; any
            // mismatch raises error 178178.
            if (!(localName.equals("WebDAVBlackbox")
                    && Document.getDocumentElement().getNamespaceURI().equals("http://www.obnorix.com/"))) {
                throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
            }
            Snapshot = SBXMLUtils.findChildElementByLocalName(Document.getDocumentElement(), "Timestamp");
            if (Snapshot == null) {
                throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
            }

            // A timestamp that fails to parse is reported as the structure error unless the
            // default handler accepts the exception; in that case the original exception is
            // rethrown.
            try {
                Timestamp = TElHTTPUtils.httpTimeToDateTime(Snapshot.getTextContent());
            } catch (Exception e) {
                if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
                }
                throw e;
            }
            Snapshot = SBXMLUtils.findChildElementByLocalName(Document.getDocumentElement(), "Locks");
            if (Snapshot == null) {
                throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
            }

            // Every child of Locks is cast to an element and parsed as one lock.
            curNode = Snapshot.getFirstChild();
            while (curNode != null) {
                Lock = TElWebDAVLock.loadFromXML(((TElXMLDOMElement) (curNode)));
                // Strict comparison: a lock unlocking one minute after the snapshot is kept, while
                // one unlocking at or before the snapshot is dropped.
                if (Lock.getUnlockTime().compareTo(Timestamp) > 0) {
                    this.add(Lock);
                }
                curNode = curNode.getNextSibling();
            }
        } finally {
            Object[] documentRef = {Document};
            SBUtils.freeAndNil(documentRef);
            Document = (TElXMLDOMDocument) documentRef[0];
            done();
        }
    }

    @Override
    public void remove(TElWebDAVLock Lock) {
        FList.remove(Lock);
    }

    @Override
    public void saveToStream(TElStream Stream) {
        TElXMLDOMDocument Document = null;
        TElXMLDOMElement Snapshot = null;
        TElXMLDOMElement Head = null;
        TElXMLDOMNode Node = null;
        int i;
        int j;
        Document = new TElXMLDOMDocument();
        enter(true);
        try {
            Document.appendChild(Document.createElementNS("http://www.obnorix.com/", "WebDAVBlackbox"));
            Snapshot = Document.createElement("Timestamp");
            Snapshot.setTextContent(TElHTTPUtils.dateTimeToHTTPTime(SBDateUtils.utcNow()));
            Document.getDocumentElement().appendChild(Snapshot);
            Head = Document.createElement("Locks");
            Node = Document.getDocumentElement().appendChild(Head);
            for (i = 0, j = getLockCount() - 1; i <= j; i++) {
                Snapshot = Document.createElement("Lock");
                // The lock's own XML becomes the inner content of its Lock wrapper element.
                Snapshot.setInnerXML(getLockByIndex(i).toXML(true, "", true, false));
                Node.appendChild(Snapshot);
            }
            Document.saveToStream(Stream);
        } finally {
            Object[] documentRef = {Document};
            SBUtils.freeAndNil(documentRef);
            Document = (TElXMLDOMDocument) documentRef[0];
            done();
        }
    }
}
