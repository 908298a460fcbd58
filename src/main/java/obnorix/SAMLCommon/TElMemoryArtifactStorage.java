/*
 * Maps artifacts to message strings in an in-memory dictionary guarded by a shared resource. Reads
 * take it with waitToRead and writes with waitToWrite, and every method releases it with done in a
 * finally block, so an exception inside the dictionary call still frees the lock.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;

public class TElMemoryArtifactStorage extends TElCustomArtifactStorage {

    protected TElDictionary FDict;
    protected TElSharedResource FMtx;

    public TElMemoryArtifactStorage() {
        super();
        FDict = new TElDictionary();
        FMtx = new TElSharedResource();
    }

    public boolean add(byte[] artifact, String message) {
        boolean result;

        result = false;
        FMtx.waitToWrite();
        try {
            // The message is wrapped in a TElStringValue, and the result is whatever the
            // dictionary's add reports.
            result = FDict.add(artifact, new TElStringValue(message));
        } finally {
            FMtx.done();
        }

        return result;
    }

    public void clear() {
        FMtx.waitToWrite();
        try {
            FDict.clear();
        } finally {
            FMtx.done();
        }
    }

    public String get(byte[] artifact) {
        String result;
        TElStringValue xmlValue;

        FMtx.waitToRead();
        try {
            xmlValue = (TElStringValue) FDict.getItem(artifact);
            // An unknown artifact yields the empty string rather than null, so it looks the same
            // as a stored empty message.
            if (xmlValue == null)
                result = SBStrUtils.EmptyString;
            else {
                result = xmlValue.getValue();
            }
        } finally {
            FMtx.done();
        }

        return result;
    }

    @Override
    public void Destroy() {
        // freeAndNil works on a one-element holder array, and each field is then read back from
        // the holder so it takes whatever freeAndNil leaves there.
        Object[] dictHolder = {FDict};
        SBUtils.freeAndNil(dictHolder);
        FDict = (TElDictionary) dictHolder[0];
        Object[] mtxHolder = {FMtx};
        SBUtils.freeAndNil(mtxHolder);
        FMtx = (TElSharedResource) mtxHolder[0];

        super.Destroy();
    }

    @Override
    public int getCount() {
        int result;

        result = 0;
        FMtx.waitToRead();
        try {
            result = FDict.getCount();
        } finally {
            FMtx.done();
        }

        return result;
    }
}
