/*
 * Filters incoming DTLS datagrams before any per-connection server exists. processRequest rotates
 * a random salt on a timer and hands each datagram to processClientHello, which parses a
 * ClientHello record and checks its cookie against a keyed hash built from the current or the
 * previous salt. A matching cookie makes createServerInstance build a TElDTLSServer, queue the
 * hello in FClientHelloList and, for a while, route that server's reads to onServerReceive so it
 * consumes the queued hello. A hello that parses but carries no matching cookie is answered with a
 * HelloVerifyRequest through the OnSend event. FLock guards FClientHelloList, while the salts are
 * read and replaced without it.
 */
package obnorix.SSLServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;

public class TElDTLSServerFactory extends TSBBaseObject
{
    /**
     * Tick count at the last salt rotation, truncated to int; processRequest measures the salt's
     * age from it with tickDiff.
     */
    protected int FSaltGenerationTime;
    protected TSBDTLSSendEvent FOnSend = new TSBDTLSSendEvent();
    protected TSBDTLSServerCreatedEvent FOnServerCreated = new TSBDTLSServerCreatedEvent();
    /**
     * Salt in use before the latest rotation, kept so that a cookie issued just before
     * generateNewSalt replaced FSalt still verifies.
     */
    protected byte[] FPrevSalt = new byte[0];
    protected byte[] FSalt = new byte[0];
    /**
     * Guards FClientHelloList; clearClientHelloList, createServerInstance and onServerReceive each
     * take it for writing.
     */
    protected TElSharedResource FLock;
    /**
     * Queued TElDTLSServerObjBufferPair entries, each a server plus the hello it has yet to read;
     * entries leave when onServerReceive serves them or clearClientHelloList frees them.
     */
    protected ArrayList FClientHelloList;

    public final void clearClientHelloList()
    {
        FLock.waitToWrite();
        try
        {
            for (int i = 0, stop = FClientHelloList.getCount() - 1; i <= stop; i++)
                ((TElDTLSServerObjBufferPair) FClientHelloList.getItem(i)).Free();
            FClientHelloList.clear();
        }
        finally
        {
            FLock.done();
        }
    }

    /**
     * Reached from processClientHello only after a cookie matched. The whole record, header
     * included, is queued, so the server parses the hello as it arrived on the wire.
     */
    public final void createServerInstance(byte[] clientHello, int clientHellooffset, int clientHellolen, byte[] addr, byte[] coookie, boolean isDTLS10) throws ClassNotFoundException
    {
        // Receives a copy of the server's current receive handler so the outer finally can restore
        // it once the queued hello has been read.
        TSBReceiveEvent oldOnReceive = new TSBReceiveEvent();
        TElDTLSServer server = new TElDTLSServer();

        server.setUseClientVerification(false);
        // Options bit 2 is set for a DTLS 1.0 hello (version bytes 01 00) and cleared for FE FF,
        // matching what processClientHello detected.
        int serverOptions = ((!isDTLS10) ? ((int)(server.getOptions() & ~2)) : ((int)(server.getOptions() | 2)));
        server.setOptions((short) serverOptions);

        // invoke the server-created event handler
        if (FOnServerCreated.method.method != null)
            FOnServerCreated.invoke(this, server, addr);

        // prepare the server to start a handshake
        server.open();
        
        // support the restarted handshake logic
        server.FServerSeqNum += 1L;
        // Both counters are bumped by one to follow the HelloVerifyRequest that
        // sendVerificationRequest already sent with record sequence and message sequence zero.
        server.dtlsIncHandshakeMessageSeq();

        // assign the hello verify received cookie
        server.FDTLSCookie = SBUtils.cloneArray(coookie);

        // route the server's reads to this factory while the client hello is fed in
        server.getOnReceive().fpcDeepCopy(oldOnReceive);
        try
        {
            // onServerReceive is looked up by its name and this exact parameter list, so renaming
            // it or changing its signature breaks the redirect.
            server.setOnReceive(new TSBReceiveEvent(this, "onServerReceive", new Class[]{
                EventSender.class,
                byte[].class,
                int.class,
                TSBInteger.class
            }));

            // push the client hello message
            FLock.waitToWrite();
            try
            {
                // The lock is held only around the add and is released before dataAvailable,
                // because onServerReceive takes the same lock when the server reads.
                FClientHelloList.add_2(new TElDTLSServerObjBufferPair(server, clientHello, clientHellooffset, clientHellolen));
            }
            finally
            {
                FLock.done();
            }

            // activate processing at server's end
            server.dataAvailable();
        }
        finally
        {
            // restore old onReceive
            server.setOnReceive(oldOnReceive);
        }
    }

    /**
     * Derives a 32-byte cookie by keying the hash object with salt and feeding it addr, the client
     * random and the session ID, in that order; null inputs contribute zero bytes. The same inputs
     * and salt always give the same cookie, so processClientHello can recompute and compare it
     * without storing issued cookies.
     */
    public final byte[] generateCookie(byte[] addr, byte[] clientRnd32, byte[] sessionID, byte[] salt)
    {

        byte[] result = new byte[0];
        byte[] sha = new byte[0];

        TElHashFunction hsh = null;
        TElHMACKeyMaterial key_mat = new TElHMACKeyMaterial(null);
        try
        {
            key_mat.setKey(salt);
            hsh = new TElHashFunction(29445, key_mat);

            hsh.update(addr, 0, addr != null ? addr.length : 0);
            hsh.update(clientRnd32, 0, clientRnd32 != null ? clientRnd32.length : 0);
            hsh.update(sessionID, 0, sessionID != null ? sessionID.length : 0);

            sha = hsh.finish();
            // result is sized to 32 bytes and exactly that many bytes are copied out of the
            // digest.
            result = (byte[])ArrayHelper.setLength(result, new byte[32], false, true);
            SBUtils.sbMove(sha, 0, result, 0, result != null ? result.length : 0);
            return result;
        }
        finally
        {
            // Runs even if hashing throws, freeing the hash and key objects and releasing the
            // digest buffer.
            Object[] _tempVar_hsh = new Object[]{hsh};
            SBUtils.freeAndNil(_tempVar_hsh);
            hsh = (TElHashFunction)_tempVar_hsh[0];
            Object[] _tempVar_key_mat = new Object[]{key_mat};
            SBUtils.freeAndNil(_tempVar_key_mat);
            key_mat = (TElHMACKeyMaterial)_tempVar_key_mat[0];
            byte[][] _tempVar_sha = new byte[1][];
            ArrayHelper.initArray(_tempVar_sha, (int)0);
            _tempVar_sha[0] = sha;
            SBUtils.releaseArray(_tempVar_sha);
            sha = _tempVar_sha[0];
        }
    }

    /**
     * Fills 64 random bytes and records the tick count. It then moves the current salt into
     * FPrevSalt before installing the new one, so after two calls both fields hold random data.
     */
    public final void generateNewSalt()
    {
        byte[] salt = new byte[0];
        try
        {
            // generate salt
            salt = (byte[])ArrayHelper.setLength(salt, new byte[64], false, true);
            SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);

            FSaltGenerationTime = (int)SBUtils.getTickCount();

            // shift the salts
            FPrevSalt = SBUtils.cloneArray(FSalt);
            FSalt = SBUtils.cloneArray(salt);
        }
        finally
        {
            byte[][] _tempVar_salt = new byte[1][];
            ArrayHelper.initArray(_tempVar_salt, (int)0);
            _tempVar_salt[0] = salt;
            SBUtils.releaseArray(_tempVar_salt);
            salt = _tempVar_salt[0];
        }
    }

    /**
     * Returns a separate event object that fpcDeepCopy fills from FOnSend, not the field itself;
     * getOnServerCreated below works the same way.
     */
    public TSBDTLSSendEvent getOnSend()
    {
        TSBDTLSSendEvent result = new TSBDTLSSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    public TSBDTLSServerCreatedEvent getOnServerCreated()
    {
        TSBDTLSServerCreatedEvent result = new TSBDTLSServerCreatedEvent();
        FOnServerCreated.fpcDeepCopy(result);
        return result;
    }

    /**
     * Serves as the server's receive handler only inside createServerInstance. It finds the first
     * queued pair whose server is sender, copies that pair's hello into buffer and sets actual to
     * its length. When no pair matches, actual is set to 0.
     */
    public final void onServerReceive(EventSender sender, byte[] buffer, int maxSize, TSBInteger actual)
    {
        // implemented in order to skip other serverInstances, in case someone tries to read
        FLock.waitToWrite();
        try
        {
            int idx = 0;
            while ((FClientHelloList.getCount() > idx) && (((TElDTLSServerObjBufferPair) FClientHelloList.getItem(idx)).getObj() != sender))
                idx++;

            if (FClientHelloList.getCount() <= idx)
            {
                TSBInteger.assign(0).fpcDeepCopy(actual);
                return;
            }

            // pick up the data from the specified item
            TElDTLSServerObjBufferPair item = (TElDTLSServerObjBufferPair) FClientHelloList.getItem(idx);
            byte[] tempBuffer = item.getBuffer();

            // A hello larger than maxSize is never split: actual becomes 0 and the entry is still
            // removed below, so that hello is lost.
            if ((tempBuffer != null ? tempBuffer.length : 0) > maxSize)
                TSBInteger.assign(0).fpcDeepCopy(actual);
            else
            {
                TSBInteger.assign(tempBuffer != null ? tempBuffer.length : 0).fpcDeepCopy(actual);
                SBUtils.sbMove(tempBuffer, 0, buffer, 0, TSBInteger.assign(actual));
            }

            // deallocate the processed item
            FClientHelloList.removeAt(idx);
            Object[] _tempVar_item = new Object[]{item};
            SBUtils.freeAndNil(_tempVar_item);
            item = (TElDTLSServerObjBufferPair)_tempVar_item[0];
        }
        finally
        {
            FLock.done();
        }
    }

    /**
     * Parses one DTLS record starting at clientHelloBufferOffset and returns silently at the first
     * unexpected field. Offsets used: 0 content type, 1-2 version, 3-4 epoch, 11-12 record length,
     * 13 handshake type, 14-16 message length, 19-21 fragment offset, 22-24 fragment length, 25-26
     * client version, 27-58 random, 59 session ID length.
     */
    public final void processClientHello(byte[] clientHello, int clientHelloBufferOffset, int clientHelloBufferLen, byte[] addr) throws ClassNotFoundException
    {
        byte[] clientRnd = new byte[0];
        byte[] sessionID = new byte[0];
        byte[] cookie = new byte[0];
        byte[] expectedCookie = new byte[0];
        byte[] prevCookie = new byte[0];
        boolean dtls10 = false;
        int ptr;
        int len;

        // verify the hello message
        try
        {
            // we expect a handshake record only
            if ((clientHelloBufferLen < 25) || ((clientHello[clientHelloBufferOffset] & 0xFF) != 22 /* ct_Handshake */))
                return;

            // FE FF takes the non-1.0 path; the only other pair accepted is 01 00, which sets
            // dtls10.
            if (((clientHello[clientHelloBufferOffset + 1] & 0xFF) != 0xFE) || ((clientHello[clientHelloBufferOffset + 2] & 0xFF) != 0xFF))
            {
                // check for DTLS 1.0 hello
                if ((clientHello[clientHelloBufferOffset + 1] & 0xFF) != 1 || (clientHello[clientHelloBufferOffset + 2] & 0xFF) != 0)
                    return;

                dtls10 = true;
            }

            // Only epoch zero is accepted.
            if (((clientHello[clientHelloBufferOffset + 3] & 0xFF) != 0) || ((clientHello[clientHelloBufferOffset + 4] & 0xFF) != 0))
                return;

            // Big-endian record length. Example: bytes 11-12 of 00 40 give 64, so the buffer must
            // hold at least 13 + 64 = 77 bytes.
            int len1 = (clientHello[clientHelloBufferOffset + 12] & 0xFF) | ((clientHello[clientHelloBufferOffset + 11] & 0xFF) << 8);

            if ((clientHelloBufferLen - 13) < len1)
                return;

            // check the protocol, version and length of the handshake message fragment
            if ((clientHello[clientHelloBufferOffset + 13] & 0xFF) != 1 /* hmt_client_hello */)
                return;

            int len2 = (clientHello[clientHelloBufferOffset + 16] & 0xFF) | ((clientHello[clientHelloBufferOffset + 15] & 0xFF) << 8) | ((clientHello[clientHelloBufferOffset + 14] & 0xFF) << 16);

            // Now the space left for the handshake body; with the 64 above, len1 becomes 52, and
            // the declared message length len2 must not exceed it.
            len1 -= 12; // skip the DTLS headers

            if (len1 < len2)
                return;

            int fragOffset = (clientHello[clientHelloBufferOffset + 21] & 0xFF) | ((clientHello[clientHelloBufferOffset + 20] & 0xFF) << 8) | ((clientHello[clientHelloBufferOffset + 19] & 0xFF) << 16);
            int fragLen = (clientHello[clientHelloBufferOffset + 24] & 0xFF) | ((clientHello[clientHelloBufferOffset + 23] & 0xFF) << 8) | ((clientHello[clientHelloBufferOffset + 22] & 0xFF) << 16);

            // only accept the first client hello fragment
            if (((fragOffset != 0) || (len2 != fragLen)) || (fragLen < 2))
                return;

            // check the version
            if (!(dtls10 && ((clientHello[clientHelloBufferOffset + 25] & 0xFF) == 1) && ((clientHello[clientHelloBufferOffset + 26] & 0xFF) == 0)) &&
                !(!dtls10 && ((clientHello[clientHelloBufferOffset + 25] & 0xFF) == 0xFE) && ((clientHello[clientHelloBufferOffset + 26] & 0xFF) == 0xFF)))
                return;

            // From here len2 counts the body bytes not yet consumed; after the 2 version bytes it
            // must still cover the 32-byte random.
            len2 -= 2;

            // check client random
            if (len2 < 32)
                return;

            clientRnd = (byte[])ArrayHelper.setLength(clientRnd, new byte[32], false, true);
            SBUtils.sbMove(clientHello, clientHelloBufferOffset + 27, clientRnd, 0, 32);

            len2 -= 32;
            if (len2 < 1)
                return;

            // retrieve the session id
            len = clientHello[clientHelloBufferOffset + 59] & 0xFF;
            // The session ID is capped at 32 bytes and must leave at least the cookie length byte,
            // hence len2 - 1.
            if (len > 32 || len > (len2 - 1))
                return;

            sessionID = (byte[])ArrayHelper.setLength(sessionID, new byte[len], false, true);
            ptr = clientHelloBufferOffset + 60;
            SBUtils.sbMove(clientHello, ptr, sessionID, 0, len);

            // After this step ptr points at the cookie length byte.
            len2 -= len + 1; // the session id and its length byte
            ptr += len;

            if (len2 < 1)
                return;

            // retrieve the cookie
            len = clientHello[ptr] & 0xFF;
            // Same 32-byte cap; generateCookie always yields 32 bytes, so a shorter cookie fails
            // the length test below.
            if ((len > 32) || (len > (len2 - 1)))
                return;

            ptr++;

            cookie = (byte[])ArrayHelper.setLength(cookie, new byte[len], false, true);
            SBUtils.sbMove(clientHello, ptr, cookie, 0, len);

            // generate cookie with current salt
            expectedCookie = generateCookie(addr, clientRnd, sessionID, FSalt);
            if (((expectedCookie != null ? expectedCookie.length : 0) == len) && SBUtils.compareMem(cookie, expectedCookie))
            {
                // emit a new server instance
                createServerInstance(clientHello, clientHelloBufferOffset, clientHelloBufferLen, addr, cookie, dtls10);
                return;
            }

            // generate cookie with previous salt
            prevCookie = generateCookie(addr, clientRnd, sessionID, FPrevSalt);
            // When both salts miss, the reply carries the cookie made with the current salt, so
            // the client's retry verifies against FSalt.
            if (((prevCookie != null ? prevCookie.length : 0) == len) && SBUtils.compareMem(cookie, prevCookie))
            {
                // emit a new server instance
                createServerInstance(clientHello, clientHelloBufferOffset, clientHelloBufferLen, addr, cookie, dtls10);
                return;
            }

            // send a verification request
            sendVerificationRequest(addr, expectedCookie, dtls10);
        }
        finally
        {
            byte[][] _tempVar_sessionID = new byte[1][];
            ArrayHelper.initArray(_tempVar_sessionID, (int)0);
            _tempVar_sessionID[0] = sessionID;
            SBUtils.releaseArray(_tempVar_sessionID);
            sessionID = _tempVar_sessionID[0];
            byte[][] _tempVar_cookie = new byte[1][];
            ArrayHelper.initArray(_tempVar_cookie, (int)0);
            _tempVar_cookie[0] = cookie;
            SBUtils.releaseArray(_tempVar_cookie);
            cookie = _tempVar_cookie[0];
            byte[][] _tempVar_clientRnd = new byte[1][];
            ArrayHelper.initArray(_tempVar_clientRnd, (int)0);
            _tempVar_clientRnd[0] = clientRnd;
            SBUtils.releaseArray(_tempVar_clientRnd);
            clientRnd = _tempVar_clientRnd[0];
            byte[][] _tempVar_expectedCookie = new byte[1][];
            ArrayHelper.initArray(_tempVar_expectedCookie, (int)0);
            _tempVar_expectedCookie[0] = expectedCookie;
            SBUtils.releaseArray(_tempVar_expectedCookie);
            expectedCookie = _tempVar_expectedCookie[0];
            byte[][] _tempVar_prevCookie = new byte[1][];
            ArrayHelper.initArray(_tempVar_prevCookie, (int)0);
            _tempVar_prevCookie[0] = prevCookie;
            SBUtils.releaseArray(_tempVar_prevCookie);
            prevCookie = _tempVar_prevCookie[0];
        }
    }

    public TElDTLSServerFactory()
    {
        // generateNewSalt does not use FLock, so calling it before FLock exists is fine.
        // It is called twice so that the previous salt is random as well.
        generateNewSalt();
        generateNewSalt();
        FLock = new TElSharedResource();
        FClientHelloList = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        // Must run before FLock and the list are freed, because it takes the lock and walks the
        // list.
        clearClientHelloList();

        Object[] _tempVar_FClientHelloList = new Object[]{FClientHelloList};
        SBUtils.freeAndNil(_tempVar_FClientHelloList);
        FClientHelloList = (ArrayList)_tempVar_FClientHelloList[0];
        Object[] _tempVar_FLock = new Object[]{FLock};
        SBUtils.freeAndNil(_tempVar_FLock);
        FLock = (TElSharedResource)_tempVar_FLock[0];
        byte[][] _tempVar_FPrevSalt = new byte[1][];
        ArrayHelper.initArray(_tempVar_FPrevSalt, (int)0);
        _tempVar_FPrevSalt[0] = FPrevSalt;
        SBUtils.releaseArray(_tempVar_FPrevSalt);
        FPrevSalt = _tempVar_FPrevSalt[0];
        byte[][] _tempVar_FSalt = new byte[1][];
        ArrayHelper.initArray(_tempVar_FSalt, (int)0);
        _tempVar_FSalt[0] = FSalt;
        SBUtils.releaseArray(_tempVar_FSalt);
        FSalt = _tempVar_FSalt[0];

        super.Destroy();
    }

    /**
     * Entry point for each datagram. Example: a salt made at tick 1000, checked at tick 301001, is
     * 300001 ticks old, which exceeds 300000, so a fresh salt is made before the hello is checked.
     */
    public final void processRequest(byte[] request, int offset, int len, byte[] addr) throws ClassNotFoundException
    {
        // regenerate the salt once it is older than 300000 ticks (unsigned comparison)
        if (Integer.compareUnsigned(SBUtils.tickDiff(FSaltGenerationTime, (int)SBUtils.getTickCount()), 300000) > 0)
            generateNewSalt();

        // attempt to process the client hello
        processClientHello(request, offset, len, addr);
    }

    /**
     * Builds a HelloVerifyRequest: a 13-byte record header, a 12-byte handshake header, 2 version
     * bytes, 1 cookie length byte and the cookie, hence cookie length + 28 bytes. The version
     * bytes follow dtls10, as in processClientHello.
     */
    public final void sendVerificationRequest(byte[] addr, byte[] cookie, boolean dtls10)
    {
        byte[] msg = new byte[0];

        int protId1, protId2;

        if (!dtls10)
        {
            protId1 = 0xFE;
            protId2 = 0xFF;
        }
        else
        {
            protId1 = 0x01;
            protId2 = 0x00;
        }
        try
        {
            // construct the verification request
            msg = (byte[])ArrayHelper.setLength(msg, new byte[(cookie != null ? cookie.length : 0) + 28], false, true);

            // Handshake body length is 2 version bytes plus the length byte plus the cookie; for a
            // 32-byte cookie len is 35, written as 00 00 23 into bytes 14-16.
            int len = (cookie != null ? cookie.length : 0) + 3;

            msg[0] = 0x16 /* handshake record */;
            msg[1] = (byte)protId1 /* protocol ID */;
            msg[2] = (byte)protId2;
            msg[3] = 0; // epoch
            msg[4] = 0;
            msg[5] = 0; // seq num
            msg[6] = 0;
            msg[7] = 0;
            msg[8] = 0;
            msg[9] = 0;
            msg[10] = 0;
            msg[11] = 0; // record length
            // The record length is fixed at 47, which is 12 + 35 for a 32-byte cookie, the size
            // generateCookie returns.
            msg[12] = 47;
            msg[13] = 3; // hello verify request message
            msg[14] = (byte)(0xFF & ((int)(((long)((long)len >>> 16) & 0x000000FF)) & 0xFF));
            msg[15] = (byte)(0xFF & ((int)(((long)((long)len >>> 8) & 0x000000FF)) & 0xFF));
            msg[16] = (byte)(0xFF & (len & 0x000000FF & 0xFF));
            // The message sequence and fragment offset are zero, describing a single unfragmented
            // message numbered 0.
            msg[17] = 0;
            msg[18] = 0;
            msg[19] = 0;
            msg[20] = 0;
            msg[21] = 0;
            msg[22] = msg[14];
            msg[23] = msg[15];
            msg[24] = msg[16]; // hello verify fragment length
            msg[25] = (byte)protId1;
            msg[26] = (byte)protId2; // server version
            msg[27] = (byte)(0xFF & (((cookie != null ? cookie.length : 0) & 0x000000FF) & 0xFF)); // cookie length
            SBUtils.sbMove(cookie, 0, msg, 28, cookie != null ? cookie.length : 0);

            // send the message
            if (FOnSend.method.method != null)
                FOnSend.invoke(this, msg, addr);
        }
        finally
        {
            byte[][] _tempVar_msg = new byte[1][];
            ArrayHelper.initArray(_tempVar_msg, (int)0);
            _tempVar_msg[0] = msg;
            SBUtils.releaseArray(_tempVar_msg);
            msg = _tempVar_msg[0];
        }
    }

    /**
     * Copies Value into the existing FOnSend object, so Value must not be null; setOnServerCreated
     * below does the same for its event.
     */
    public void setOnSend(TSBDTLSSendEvent Value)
    {
        Value.fpcDeepCopy(FOnSend);
    }

    public void setOnServerCreated(TSBDTLSServerCreatedEvent Value)
    {
        Value.fpcDeepCopy(FOnServerCreated);
    }

}
