/*
 * Lets several writers fill separate ranges of one stream by growing the base stream once and
 * handing out part streams for sub-ranges. The constructor records the stream's current length and
 * extends it by the given size; acquirePart then creates and registers a part for a range, passing
 * that original length along. Registered parts are owned here and freed by releasePart,
 * releaseAllParts or Destroy, each under FCS.
 */
package obnorix.FTPSClient;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElMultipartStreamAccess extends TSBBaseObject {
    protected ArrayList FAcquiredParts;
    protected TElSharedResource FCS;
    protected TElStream FBaseStream;
    protected long FSize;
    protected long FOrigSize;

    public TElMultipartStreamAccess() {
        super();
    }

    public TElMultipartStreamAccess(TElStream baseStream, long size) {
        super();
        FAcquiredParts = new ArrayList();
        FCS = new TElSharedResource();
        FBaseStream = baseStream;
        FSize = size;
        FOrigSize = FBaseStream.getLength();
        // For example, a stream of length 100 given size 1003 is set to length 1103 before any
        // part is written.
        FBaseStream.setLength(FOrigSize + size);
    }

    @Override
    public void Destroy() {
        releaseAllParts();
        // freeAndNil releases the object and clears the array slot
        Object[] acquiredParts = {FAcquiredParts};
        SBUtils.freeAndNil(acquiredParts);
        FAcquiredParts = (ArrayList) acquiredParts[0];
        Object[] cs = {FCS};
        SBUtils.freeAndNil(cs);
        FCS = (TElSharedResource) cs[0];
        // The base stream is only dropped, not freed; it stays with whoever passed it in.
        FBaseStream = null;
        super.Destroy();
    }

    public final TElStream acquirePart(long startPos, long endPos) {
        FCS.waitToWrite();
        try {
            TElMultipartStreamPart part = new TElMultipartStreamPart(this, FBaseStream, FOrigSize, startPos, endPos);
            FAcquiredParts.add(part);
            return part;
        } finally {
            FCS.done();
        }
    }

    public final void releaseAllParts() {
        FCS.waitToWrite();
        try {
            for (int i = 0, last = FAcquiredParts.getCount() - 1; i <= last; i++) {
                TElStream part = (TElStream) FAcquiredParts.getItem(i);
                // The slot is cleared before the part is freed, so the list never holds a freed
                // part.
                FAcquiredParts.setItem(i, null);
                SBUtils.freeAndNil(new Object[]{part});
            }
            FAcquiredParts.clear();
        } finally {
            FCS.done();
        }
    }

    public final void releasePart(TElStream part) {
        FCS.waitToWrite();
        try {
            int index = FAcquiredParts.indexOf(part);
            // A part that isn't registered here is ignored and not freed.
            if (index >= 0) {
                FAcquiredParts.removeAt(index);
                SBUtils.freeAndNil(new Object[]{part});
            }
        } finally {
            FCS.done();
        }
    }


}
