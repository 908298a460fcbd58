/*
 * Keeps SSH keys in an in-memory list guarded by a shared read/write lock, and reads or writes
 * their public parts as line-based text. add stores a copy of each key, so the storage frees the
 * entries itself in remove, clear and Destroy. Loading splits the input into lines with ReadLine,
 * parses each line into a temporary key and adds a copy of it. Saving clones each stored key,
 * switches the clone to OpenSSH format and writes its encoded text. The InputStream, OutputStream
 * and file-name overloads wrap their target in a TElStream and call the TElStream versions.
 */
package obnorix.SSHCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;

public class TElSSHMemoryKeyStorage extends TElSSHCustomKeyStorage
{
    ArrayList FList = new ArrayList();
    /**
     * Skips leading CR/LF bytes and returns a copy of the following line; numbytes receives the count of bytes consumed.
     */
    public static final byte[] ReadLine($SBSSHKeyStorage$$_fpc_nestedvars$261 __frame, byte[] a, int startpos, int len, int[] numbytes)
    {
        int b = 0;
        byte[] result = new byte[0];
        int startCopy = 0;
        int lenCopy = 0;
        // numbytes counts both the skipped separators and the line bytes, so the caller can
        // advance past both by this one value.
        numbytes[0] = 0;
        // First loop skips any run of LF (10) and CR (13) bytes. Example: bytes CR LF 'a' 'b' CR
        // with len 5 skip two bytes here, so startpos moves to 'a'.
        while (len > 0) {
            // Masking with 0xff makes the byte unsigned before it is compared with 10 and 13.
            b = ((a[startpos] & 0xff) & 0xFF);
            if ((b == 10) || (b == 13)) {
                startpos++;
                len--;
                (numbytes[0])++;
            }
            else {
                break;
            }
        }
        startCopy = startpos;
        lenCopy = 0;
        // Second loop counts bytes up to the next CR or LF or the end of the range; that separator
        // is not consumed here but skipped at the start of the next call. In the example lenCopy
        // becomes 2 and numbytes 4.
        while (len > 0) {
            b = ((a[startpos] & 0xff) & 0xFF);
            if ((b != 10) && (b != 13)) {
                lenCopy++;
                startpos++;
                len--;
                (numbytes[0])++;
            }
            else {
                break;
            }
        }
        // When only separators were left, lenCopy is 0 and an empty array comes back, which
        // loadPublic skips.
        result = SBUtils.cloneArray(a, startCopy, lenCopy);
        return result;
    }
    public TElSSHMemoryKeyStorage()
    {
        super();
    }
    /**
     * Clears the collection and frees the list.
     */
    @Override
    public void Destroy()
    {
        // clear runs first so every stored key is freed before the list itself is released.
        clear();
        Object[] os = {FList};
        SBUtils.freeAndNil(os);
        FList = (ArrayList) os[0];
        super.Destroy();
    }
    /**
     * Adds a copy of the given key to the storage.
     */
    @Override
    public void add(TElSSHKey key)
    {
        TSBObject ko = new TSBObject();
        // A null key is ignored without any error.
        if (key != null) {
            // The write lock is held across the copy and the append, so readers never see a partly
            // added entry.
            FSharedResource.waitToWrite();
            try {
                // A new instance of the key's own type is created and given this storage's crypto
                // provider manager; key.copy then fills it through the ko holder, and the caller
                // keeps its original key.
                TElSSHKey localKey = key.createObjectInstance();
                localKey.setCryptoProviderManager(FCryptoProviderManager);
                TSBObject.assign((Object) localKey).fpcDeepCopy(ko);
                key.copy(ko);
                // The holder's value is read back because copy may replace the instance it was
                // given.
                localKey = (TElSSHKey) ko.value;
                FList.add_2(localKey);
            }
            finally {
                FSharedResource.done();
            }
        }
    }
    /**
     * Removes all the keys from the storage and frees them.
     */
    @Override
    public void clear()
    {
        TElSSHKey key = null;
        FSharedResource.waitToWrite();
        try {
            // Entries are taken from the front one at a time, removed from the list and then
            // freed; null entries are simply dropped.
            while (FList.getCount() > 0) {
                key = (TElSSHKey) FList.getItem(0);
                FList.removeAt(0);
                if (key == null) {
                    continue;
                }
                Object[] os = {key};
                SBUtils.freeAndNil(os);
                key = (TElSSHKey) os[0];
            }
        }
        finally {
            FSharedResource.done();
        }
    }
    /**
     * Number of keys in the collection.
     */
    @Override
    public int getCount()
    {
        int result;
        // Even a plain count takes the read lock, so it cannot overlap a writer changing the list.
        FSharedResource.waitToRead();
        try {
            result = FList.getCount();
        }
        finally {
            FSharedResource.done();
        }
        return result;
    }
    /**
     * Retrieves a key from the collection, or null if the index is past the end.
     */
    @Override
    public TElSSHKey getKey(int index)
    {
        TElSSHKey result = null;
        result = null;
        FSharedResource.waitToRead();
        try {
            // Only the upper bound is checked here: an index at or past the count yields null,
            // while a negative index goes to FList.getItem as it is.
            if (FList.getCount() <= index) {
                result = null;
            }
            else {
                // The stored instance itself is returned, not a copy, and remove or clear will
                // free it.
                result = (TElSSHKey) FList.getItem(index);
            }
        }
        finally {
            FSharedResource.done();
        }
        return result;
    }
    /**
     * Finds an index of a given key by its MD5 and SHA1 fingerprints, or -1.
     */
    @Override
    public int indexOf(TElSSHKey key)
    {
        byte[] md5 = new byte[0];
        byte[] sha1 = new byte[0];
        byte[] md52 = new byte[0];
        byte[] sha12 = new byte[0];
        int result = 0;
        // A stored key matches only if both its MD5 and its SHA-1 fingerprint equal those of the
        // given key; the first match wins.
        md5 = SBUtils.digestToBinary128(key.getFingerprintMD5());
        sha1 = SBUtils.digestToBinary160(key.getFingerprintSHA1());
        result = -1;
        // getCount and getKey each take the read lock on their own, so no lock is held across the
        // whole search.
        int ufor = getCount() - 1;
        int i = 0;
        if (ufor >= i) {
            // The loop runs i from 0 to ufor; with an empty storage ufor is -1, the body is
            // skipped and -1 is returned.
            do {
                md52 = SBUtils.digestToBinary128(getKey(i).getFingerprintMD5());
                sha12 = SBUtils.digestToBinary160(getKey(i).getFingerprintSHA1());
                if (SBUtils.compareContent(md5, md52) && SBUtils.compareContent(sha1, sha12)) {
                    result = i;
                    break;
                }
                i++;
            } 
            while (!(ufor == i - 1));
        }
        // The four digest buffers are released through one-element holders before returning.
        byte[][] md5Ref = new byte[1][];
        ArrayHelper.initArray(md5Ref, 0);
        md5Ref[0] = md5;
        SBUtils.releaseArray(md5Ref);
        byte[][] sha1Ref = new byte[1][];
        ArrayHelper.initArray(sha1Ref, 0);
        sha1Ref[0] = sha1;
        SBUtils.releaseArray(sha1Ref);
        byte[][] md52Ref = new byte[1][];
        ArrayHelper.initArray(md52Ref, 0);
        md52Ref[0] = md52;
        SBUtils.releaseArray(md52Ref);
        byte[][] sha12Ref = new byte[1][];
        ArrayHelper.initArray(sha12Ref, 0);
        sha12Ref[0] = sha12;
        SBUtils.releaseArray(sha12Ref);
        return result;
    }
    /**
     * Loads the public keys from the stream; the size argument is ignored.
     */
    @Override
    public int loadPublic(InputStream stream, int size)
    {
        int result = 0;
        // Passing size 0 makes the TElStream overload read the wrapper from its current position
        // to its end.
        TElMemoryStream ms = new TElMemoryStream(stream);
        try {
            result = loadPublic(ms, 0);
        }
        finally {
            // The wrapper stream is freed even when parsing throws.
            Object[] os = {ms};
            SBUtils.freeAndNil(os);
            ms = (TElMemoryStream) os[0];
        }
        return result;
    }
    /**
     * Loads the public keys from file.
     */
    @Override
    public int loadPublic(String fileName)
    {
        int result = 0;
        try {
            TElFileStream fs = new TElFileStream(fileName, "r", true);
            try {
                result = loadPublic(fs, 0);
            }
            finally {
                Object[] os = {fs};
                SBUtils.freeAndNil(os);
                fs = (TElFileStream) os[0];
            }
        }
        catch (java.lang.Exception e) {
            // Unless the default handler rethrows, any failure to open or read the file is
            // returned as code 3331 instead of an exception.
            if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
            result = 3331;
        }
        return result;
    }
    /**
     * Loads the public keys, one per line, from the stream. If size is zero, the rest of the stream is read.
     */
    @Override
    public int loadPublic(TElStream stream, int size)
    {
        int result = 0;
        $SBSSHKeyStorage$$_fpc_nestedvars$261 __frame = new $SBSSHKeyStorage$$_fpc_nestedvars$261();
        byte[] a = new byte[0];
        byte[] line = new byte[0];
        int rpos = 0;
        int rnum = 0;
        int cnt = 0;
        TElSSHKey key = null;
        byte[] empty = new byte[0];
        result = 0;
        // A size of 0 means the rest of the stream; for example length 100 at position 40 gives 60
        // bytes.
        if (size == 0) {
            size = (int)(stream.getLength() - stream.getPosition());
        }
        rpos = 0;
        // The buffer is sized to exactly size bytes, and the whole of it is handed to stream.read.
        a = (byte[]) ArrayHelper.resizeArray(empty, new byte[size], false, true);
        stream.read(a, 0, a != null ? a.length : 0);
        // Each pass takes one line at rpos and advances rpos by everything ReadLine consumed,
        // leading separators included, so the loop ends once the buffer is used up.
        while (rpos < (a != null ? a.length : 0)) {
            cnt = (a != null ? a.length : 0) - rpos;
            int[] rnumRef = {rnum};
            line = ReadLine(__frame, a, rpos, cnt, rnumRef);
            rnum = rnumRef[0];
            rpos += rnum;
            // An empty result only comes from trailing separators, so nothing is parsed for it.
            if ((line != null ? line.length : 0) > 0) {
                try {
                    key = new TElSSHKey();
                    try {
                        key.setCryptoProviderManager(FCryptoProviderManager);
                        // A nonzero parse code becomes the return value, so the method reports the
                        // last failing line's code while still adding every line that parsed; it
                        // returns 0 only if all lines parsed.
                        cnt = key.loadPublicKey(line, line != null ? line.length : 0);
                        if (cnt != 0) {
                            result = cnt;
                        }
                        else {
                            // add stores its own copy, which is why the temporary key is freed in
                            // finally whether or not it was added.
                            add(key);
                        }
                    }
                    finally {
                        Object[] os = {key};
                        SBUtils.freeAndNil(os);
                        key = (TElSSHKey) os[0];
                    }
                }
                catch (java.lang.Exception e){
                    // Unless the default handler rethrows, an exception from one line is dropped
                    // and the following lines are still read.
                    if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
                }
            }
        }
        byte[][] aRef = new byte[1][];
        ArrayHelper.initArray(aRef, 0);
        aRef[0] = a;
        SBUtils.releaseArray(aRef);
        byte[][] lineRef = new byte[1][];
        ArrayHelper.initArray(lineRef, 0);
        lineRef[0] = line;
        SBUtils.releaseArray(lineRef);
        return result;
    }
    /**
     * Removes a key from the collection and frees it.
     */
    @Override
    public void remove(int index)
    {
        TElSSHKey key = null;
        FSharedResource.waitToWrite();
        try {
            // An index at or past the count does nothing.
            if (FList.getCount() > index) {
                key = (TElSSHKey) FList.getItem(index);
                FList.removeAt(index);
                if (key != null) {
                    Object[] os = {key};
                    SBUtils.freeAndNil(os);
                    key = (TElSSHKey) os[0];
                }
            }
        }
        finally {
            FSharedResource.done();
        }
    }
    /**
     * Writes the public keys in OpenSSH format into the specified stream.
     */
    @Override
    public int savePublic(OutputStream stream) throws IOException
    {
        int result = 0;
        // Keys are first written into a memory stream, and then its buffer is copied to the Java
        // stream in one write of getSize bytes.
        TElMemoryStream ms = new TElMemoryStream();
        try {
            result = savePublic(ms);
            // The position is reset to the start before the buffer is copied out.
            ms.setPosition(0);
            stream.write(SBUtils.byteArrayToJByteArray(ms.getBuffer()), 0, (int)ms.getSize());
        }
        finally {
            Object[] os = {ms};
            SBUtils.freeAndNil(os);
            ms = (TElMemoryStream) os[0];
        }
        return result;
    }
    /**
     * Saves the public keys in OpenSSH format into the file.
     */
    @Override
    public int savePublic(String fileName)
    {
        int result = 0;
        try {
            TElFileStream fs = new TElFileStream(fileName, "rw", false);
            try {
                result = savePublic(fs);
            }
            finally {
                Object[] os = {fs};
                SBUtils.freeAndNil(os);
                fs = (TElFileStream) os[0];
            }
        }
        catch (java.lang.Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
            // File errors are reported as 3331, the same way as in loadPublic.
            result = 3331;
        }
        return result;
    }
    /**
     * Writes the public keys in OpenSSH format into the specified stream; keys that fail to encode are skipped.
     */
    @Override
    public int savePublic(TElStream stream)
    {
        int result = 0;
        TElSSHKey k = null;
        TSBInteger len = new TSBInteger();
        byte[] a = new byte[0];
        int ufor = 0;
        int i = 0;
        // With an empty storage ufor is -1 and nothing is written; the result stays 0 in every
        // case.
        ufor = getCount() - 1;
        i = 0;
        if (ufor >= i) {
            do {
                // Each key is cloned so that switching the format to OpenSSH leaves the stored key
                // unchanged; the clone is freed in finally.
                k = getKey(i).clone_2();
                try {
                    k.setKeyFormat(TSBSSHKeyFormat.kfOpenSSH);
                    // len is reset to 0 before the sizing call, which reports the needed byte
                    // count in len.
                    TSBInteger.assign(0).fpcDeepCopy(len);
                    // first call only obtains the required length
                    k.savePublicKey(a, len, TSBEOLMarker.emCRLF);
                    // The buffer is resized to exactly the reported length, so the second call
                    // writes the full text and only len bytes go to the stream.
                    a = (byte[]) ArrayHelper.resizeArray(a, new byte[TSBInteger.assign(len)], false, true);
                    if (k.savePublicKey(a, len, TSBEOLMarker.emCRLF) == 0) {
                        stream.write(a, 0, TSBInteger.assign(len));
                    }
                }
                finally {
                    Object[] os = {k};
                    SBUtils.freeAndNil(os);
                    k = (TElSSHKey) os[0];
                }
                i++;
            } 
            while (!(ufor == i - 1));
        }
        byte[][] aRef = new byte[1][];
        ArrayHelper.initArray(aRef, 0);
        aRef[0] = a;
        SBUtils.releaseArray(aRef);
        return result;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
