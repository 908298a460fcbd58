/*
 * Screens incoming DTLS ClientHello records without keeping per-client state, and creates a
 * TElDTLSServer only once the client echoes a valid cookie. processRequest first rotates the salt
 * pair if it is old, then processClientHello parses the record. A missing or wrong cookie gets a
 * HelloVerifyRequest through sendVerificationRequest and the OnSend handler, while a matching one
 * goes to createServerInstance. That method parks the packet in FClientHelloList, points the new
 * server's receive handler at onServerReceive and calls dataAvailable, so the server reads the
 * stored hello back out. FLock guards the list, whose entries pair each new server with its
 * pending packet.
 */
package obnorix.SSL.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;

public class TElDTLSServerFactory
    extends TSBBaseObject
{
    /**
     * Salt from the rotation before FSalt; processClientHello still accepts cookies made with it,
     * so a cookie issued just before generateNewSalt keeps working.
     */
    protected byte[] FPrevSalt;
    /**
     * Current 64-byte random salt, the HMAC key for the cookies that sendVerificationRequest hands
     * out.
     */
    protected byte[] FSalt;
    /**
     * Tick count, truncated to int, of the last generateNewSalt call; processRequest measures the
     * salt's age from it.
     */
    protected int FSaltGenerationTime;
    protected TSBDTLSSendEvent FOnSend = new TSBDTLSSendEvent();
    protected TSBDTLSServerCreatedEvent FOnServerCreated = new TSBDTLSServerCreatedEvent();
    /**
     * Guards FClientHelloList; every access to the list takes its write side.
     */
    protected TElSharedResource FLock;
    /**
     * Holds TElDTLSServerObjBufferPair entries from createServerInstance until onServerReceive or
     * clearClientHelloList consumes them.
     */
    protected ArrayList FClientHelloList;
	
	
	/**
	 * Receive callback that createServerInstance installs on a new server: finds the pair whose
	 * server is sender, copies its stored ClientHello into buffer and reports the byte count
	 * through count. Each call consumes the pair, so a second read by the same server yields 0.
	 */
	public final void onServerReceive(DestructibleObject sender, byte[] buffer, int maxLength, TSBInteger count)
	{
	    int i = 0;
	    FLock.waitToWrite();
	    try
	    {
	        // Linear search by identity of the server object, not by client address.
	        while ((FClientHelloList.getCount() > i) && (((TElDTLSServerObjBufferPair)FClientHelloList.getItem(i)).FObj != sender))
	            i++;
	
	        // No pending packet for this server, so report 0 bytes and leave the list as it is.
	        if (FClientHelloList.getCount() <= i)
	        {
	            TSBInteger.assign(0).fpcDeepCopy(count);
	            return;
	        }
	
	        TElDTLSServerObjBufferPair pair = ((TElDTLSServerObjBufferPair)FClientHelloList.getItem(i));
	        // A stored hello longer than maxLength is not truncated: count becomes 0 and the pair
	        // is still removed below, so a 120-byte hello read with maxLength 100 is lost.
	        if (((pair.FBuffer!=null)?pair.FBuffer.length:0) > maxLength)
	        {
	            TSBInteger.assign(0).fpcDeepCopy(count);
	        }
	        else
	        {
	            TSBInteger.assign((pair.FBuffer!=null)?pair.FBuffer.length:0).fpcDeepCopy(count);
	            SBBufferUtils.sbMove(pair.FBuffer, 0, buffer, 0, TSBInteger.assign(count));
	        }
	        // Removed and freed in both branches, so each stored hello is delivered at most once.
	        FClientHelloList.removeAt(i);
	        Object[] objs = {pair};
	        SBUtils.freeAndNil(objs);
	    }
	    finally
	    {
	        FLock.done();
	    }
	}
	
    public TElDTLSServerFactory()
        
    {
        super();
        // Both salts start as empty arrays because generateNewSalt copies the current FSalt into
        // FPrevSalt. It is called twice so that the previous salt is random as well.
        FPrevSalt = new byte[0];
        FSalt = new byte[0];
        generateNewSalt();
        generateNewSalt();
        FLock = new TElSharedResource();
        FClientHelloList = new ArrayList();
    }
    
    
    /**
     * <p>Clears internal objects and releases memory.</p>
     */
    public void Destroy()
        
    {
        // Runs before the list and lock are freed, because it needs both to free each pending
        // pair.
        clearClientHelloList();
        {
            Object[] list = {FClientHelloList};
            SBUtils.freeAndNil(list);
            FClientHelloList = (ArrayList)list[0];
        }
        {
            Object[] lock = {FLock};
            SBUtils.freeAndNil(lock);
            FLock = (TElSharedResource)lock[0];
        }
        {
           byte[][] var = new byte[1][];
           ArrayHelper.initArrayElements(var, 0);
           var[0] = FPrevSalt;
           SBUtils.releaseArray(var);
           FPrevSalt = var[0];
        }
        {
        	byte[][] var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            var[0] = FSalt;
            SBUtils.releaseArray(var);
            FSalt = var[0];
        }
        super.Destroy();
    }
    
    /**
     * <p>Clears the list of incoming requests.</p>
     */
    public final void clearClientHelloList()
        
    {
        FLock.waitToWrite();
        try
        {
            // Frees every pending pair one by one, then empties the list in a single clear.
            for (int i = 0, stop_1 = FClientHelloList.getCount() - 1; i <= stop_1; i++)
            {
                ((TElDTLSServerObjBufferPair)FClientHelloList.getItem(i)).Free();
            }
            FClientHelloList.clear();
        }
        finally
        {
            FLock.done();
        }
    }
    
    /**
     * <p>Creates an internal server instance and processes the raised request.</p>
     */
    public final void createServerInstance(byte[] packet, int offset, int count,
    		byte[] address, byte[] cookie, boolean isPlainHandshake) throws ClassNotFoundException
    {
        // Receives a copy of the server's current receive handler so it can be put back after the
        // stored hello is read.
        TSBReceiveEvent originalHandler = new TSBReceiveEvent();
        TElDTLSServer server = new TElDTLSServer();
        server.setUseClientVerification(false);
        // option flag 2 marks the plain handshake mode
        server.setOptions((short)(
               isPlainHandshake ? (server.getOptions() | 2) :
                             (server.getOptions() & (short)(~2))));
        // The OnServerCreated handler runs before open, with the client address that the packet
        // came from.
        if (FOnServerCreated.method.method != null)
            FOnServerCreated.invoke(this, server, address);
        server.open();
        // Advances the record sequence number and the handshake message sequence by one before the
        // hello is replayed; sendVerificationRequest writes zero into both fields of the
        // HelloVerifyRequest it sends.
        server.FServerSeqNum = server.FServerSeqNum + 1L;
        server.dtlsIncHandshakeMessageSeq();
        // The cookie the client echoed, which processClientHello has already matched against one
        // of the two salts.
        server.FDTLSCookie = SBBufferUtils.cloneArray(cookie);

        // Temporarily replace the receive handler with our own so that the server
        // reads the stored client hello.
        server.getOnReceive().fpcDeepCopy(originalHandler);
        try
        {
            // Binds onServerReceive by name and parameter types; Class.forName("[B") is the class
            // of byte[], which is why this method declares ClassNotFoundException.
            TSBReceiveEvent event = new TSBReceiveEvent(this, "onServerReceive",
                   new Class[] {DestructibleObject.class,Class.forName("[B"),int.class, TSBInteger.class});
            server.setOnReceive(event);
            // Only the add is done under the lock; it is released before dataAvailable, whose
            // callback onServerReceive takes the same write lock.
            FLock.waitToWrite();
            try
            {
                // The pair keeps the bytes from offset to offset + count, the whole record, for
                // the server to read back.
                FClientHelloList.add_2(new TElDTLSServerObjBufferPair(server, packet, offset, count));
            }
            finally
            {
                FLock.done();
            }
            // This will invoke onServerReceive
            server.dataAvailable();
        }
        finally
        {
        	// Restored even if dataAvailable throws, so the server's later traffic goes to its
        	// original handler.
        	server.setOnReceive(originalHandler);
        }
    }
    
    /**
     * <p>Generates a cookie for the request.</p>
     */
    public final byte[] generateCookie(byte[] address, byte[] client_random, byte[] session_id, byte[] salt)
    {
        // The cookie depends only on address, client random, session id and one salt, so a client
        // that repeats the same ClientHello fields from the same address gets the same cookie
        // until the salt rotates.
        byte[] result = new byte[0];
        byte[] hashbuf = new byte[0];
        TElHMACKeyMaterial material = new TElHMACKeyMaterial(null);
        try
        {
            // keyed hash over the address, client random and session id, using the salt as key
            material.setKey(salt);
            TElHashFunction function = new TElHashFunction(29445, material);
            try
            {
                // Null inputs contribute zero bytes to the hash instead of failing.
                function.update(address, 0, (address!=null)?address.length:0);
                function.update(client_random, 0, (client_random!=null)?client_random.length:0);
                function.update(session_id, 0, (session_id!=null)?session_id.length:0);
                hashbuf = function.finish();
                // The output is fixed at 32 bytes copied from hashbuf, which fits the 32-byte
                // cookie limit in processClientHello.
                result = (byte[])ArrayHelper.resizeArray(result, new byte[32], false, true);
                SBBufferUtils.sbMove(hashbuf, 0, result, 0, (result!=null)?result.length:0);
            }
            finally
            {
                Object[] objs = {function};
                SBUtils.freeAndNil(objs);
            }
        }
        finally
        {
            Object[] objs = {material};
            SBUtils.freeAndNil(objs);
            byte[][] var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            // The intermediate hash is released only after result holds its own 32 bytes.
            var[0] = hashbuf;
            SBUtils.releaseArray(var);
        }
        return result;
    }
    
    /**
     * <p>Generates a new salt value used for cookie calculation.</p>
     */
    public final void generateNewSalt()
    {
        // Shifts FSalt into FPrevSalt and installs 64 fresh random bytes, so cookies made under
        // the two most recent salts are accepted.
        byte[] buf = new byte[0];
        try
        {
            buf = (byte[])ArrayHelper.resizeArray(buf, new byte[64], false, true);
            SBRandom.sbRndGenerate(buf, 0, (buf!=null)?buf.length:0);
            // The tick is recorded before the salts change; processRequest compares it with the
            // current tick to decide when to rotate again.
            FSaltGenerationTime = (int)SBDateUtils.getTickCount();
            FPrevSalt = SBBufferUtils.cloneArray(FSalt);
            FSalt = SBBufferUtils.cloneArray(buf);
        }
        finally
        {
        	byte[][] var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            var[0] = buf;
            SBUtils.releaseArray(var);
        }
    }
    
    /**
     * <p>Controls the method to be used for sending the outbound packets through the network.</p>
     */
    public obnorix.SSL.Server.TSBDTLSSendEvent getOnSend()
    {
    	// Returns a new event filled from FOnSend through fpcDeepCopy instead of the field itself.
    	TSBDTLSSendEvent res = new TSBDTLSSendEvent();
    	FOnSend.fpcDeepCopy(res);
    	return res;
    }
    
    /**
     * <p>Fires when the new instance of a server-side DTLS worker object is created by the
     * TElDTLSServerFactory class.</p>
     */
    public obnorix.SSL.Server.TSBDTLSServerCreatedEvent getOnServerCreated()
    {
        // Same pattern as getOnSend, for the server-created handler.
        TSBDTLSServerCreatedEvent res = new TSBDTLSServerCreatedEvent();
        FOnServerCreated.fpcDeepCopy(res);
        return res;
    }
    
    /**
     * <p>Analyzes a ClientHello message and decides if a server-side instance should be created
     * or further verification is needed.</p>
     */
    public final void processClientHello(byte[] packet, int offset, int count, byte[] address)
        throws ClassNotFoundException
    {
        // All work buffers start empty so the finally block can release them on whichever path the
        // method leaves.
        byte[] client_random = new byte[0];
        byte[] session_id = new byte[0];
        byte[] cookie = new byte[0];
        byte[] valid_cookie = new byte[0];
        byte[] prev_valid_cookie = new byte[0];
        boolean is_plain_handshake;
        try
        {
            // Needs at least the 13-byte record header plus the 12-byte handshake header (25
            // bytes) and content type 22, the DTLS handshake record type; any other packet is
            // ignored silently.
            if ((count >= 25) && 
                ((packet[offset] & 0xFF) == 22))
            {
                // Accepts record version bytes FE FF (DTLS 1.0 on the wire) or 1 0, and the second
                // pair selects plain handshake mode.
                if ((((packet[offset + 1] & 0xFF) == 0xFE) && ((packet[offset + 2] & 0xFF) == 0xFF))
                     || (((packet[offset + 1] & 0xFF) == 1) && ((packet[offset + 2] & 0xFF) == 0)))
                {
                	if (((packet[offset + 1] & 0xFF) == 0xFE))
                	{
                		is_plain_handshake = false;
                	}
                	else
                	{
                		is_plain_handshake = true;
                	}
                    // Only epoch 0 is accepted.
                    if ((packet[offset + 3] & 0xFF) != 0 || (packet[offset + 4] & 0xFF) != 0)
                        return;
                    // Record length from bytes 11-12, big-endian; the record must fit in count,
                    // for example count 200 allows payload_len up to 187.
                    int payload_len = (int)(packet[offset + 12] & 0xFF) | (int)(packet[offset + 11] & 0xFF) << 8;
                    if ((count - 13) < payload_len)
                        return;
                    // Handshake type 1 is ClientHello; other messages are dropped.
                    if ((packet[offset + 13] & 0xFF) != 1)
                        return;
                    // 24-bit big-endian body length at bytes 14-16.
                    int handshake_len = (int)(packet[offset + 16] & 0xFF) | (int)(packet[offset + 15] & 0xFF) << 8 | (int)(packet[offset + 14] & 0xFF) << 16;
                    // Subtracts the 12-byte handshake header so payload_len is the body space the
                    // record actually carries.
                    payload_len -= 12;
                    if (payload_len < handshake_len)
                        return;
                    // frag_1 is the fragment offset (bytes 19-21) and frag_2 the fragment length
                    // (bytes 22-24); only an unfragmented hello, with offset 0 and length equal to
                    // handshake_len, is processed.
                    int frag_1 = (int)(packet[offset + 21] & 0xFF) | (int)(packet[offset + 20] & 0xFF) << 8 | (int)(packet[offset + 19] & 0xFF) << 16;
                    int frag_2 = (int)(packet[offset + 24] & 0xFF) | (int)(packet[offset + 23] & 0xFF) << 8 | (int)(packet[offset + 22] & 0xFF) << 16;
                    if (frag_1 != 0 || handshake_len != frag_2)
                        return;
                    // From here each check makes sure the next field lies inside the declared body
                    // before it is read at a fixed offset.
                    if (handshake_len < 2)
                        return;
                    // The client_version at bytes 25-26 must match the record version chosen
                    // above.
                    if (is_plain_handshake)
                    {
                        if (((packet[offset + 25] & 0xFF) != 1) || ((packet[offset + 26] & 0xFF) != 0))
                            return;
                    }
                    else
                    {
                        if (((packet[offset + 25] & 0xFF) != 0xFE) || ((packet[offset + 26] & 0xFF) != 0xFF))
                            return;
                    }
                    // Room is needed for the 32-byte random after the 2 version bytes; the random
                    // starts at offset + 27.
                    if ((handshake_len - 2) < 32)
                        return;
                    client_random = (byte[])ArrayHelper.resizeArray(client_random, new byte[32], false, true);
                    SBBufferUtils.sbMove(packet, offset + 27, client_random, 0, (client_random!=null)?client_random.length:0);
                    if ((handshake_len - 2 - 32) < 1)
                        return;
                    // The session id length byte follows the random at offset + 59; lengths over
                    // 32 are rejected.
                    int session_len = packet[offset + 27 + ((client_random!=null)?client_random.length:0)] & 0xFF;
                    if (session_len > 32)
                        return;
                    if (session_len > (handshake_len - 2 - 32 - 1))
                        return;
                    session_id = (byte[])ArrayHelper.resizeArray(session_id, new byte[session_len], false, true);
                    SBBufferUtils.sbMove(packet, offset + 27 + ((client_random!=null)?client_random.length:0) + 1, session_id, 0, (session_id!=null)?session_id.length:0);
                    if ((handshake_len - 2 - 32 - 1 - session_len) < 1)
                        return;
                    // The cookie length byte sits at offset + 60 + session_len; at most 32 bytes,
                    // the size generateCookie produces.
                    int cookie_len = packet[offset + 27 + ((client_random!=null)?client_random.length:0) + 1 + session_len] & 0xFF;
                    if (cookie_len > 32)
                        return;
                    if (cookie_len > (handshake_len - 2 - 32 - 1 - session_len - 1))
                        return;
                    cookie = (byte[])ArrayHelper.resizeArray(cookie, new byte[cookie_len], false, true);
                    SBBufferUtils.sbMove(packet, offset + 27 + ((client_random!=null)?client_random.length:0) + 1 + session_len + 1, cookie, 0, (cookie!=null)?cookie.length:0);
                    // Expected cookies under both the current and the previous salt; a match with
                    // either lets the client through.
                    valid_cookie = generateCookie(address, client_random, session_id, FSalt);
                    prev_valid_cookie = generateCookie(address, client_random, session_id, FPrevSalt);
                    // A first ClientHello carries an empty cookie, so cookie_len 0 differs from
                    // both 32-byte expected cookies and a HelloVerifyRequest with the current-salt
                    // cookie is sent; the client's retry echoing those 32 bytes reaches
                    // createServerInstance.
                    if (((((valid_cookie!=null)?valid_cookie.length:0) != cookie_len) || !SBBufferUtils.compareMem(cookie, valid_cookie))
                         && ((((prev_valid_cookie!=null)?prev_valid_cookie.length:0) != cookie_len) || !SBBufferUtils.compareMem(cookie, prev_valid_cookie)))
                    {
                        sendVerificationRequest(address, valid_cookie, is_plain_handshake);
                    }
                    else
                    {
                        createServerInstance(packet, offset, count, address, cookie, is_plain_handshake);
                    }
                }
            }
        }
        finally
        {
        	// Releases every work buffer on every exit, including each early return above.
        	byte[][] var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            var[0] = session_id;
            SBUtils.releaseArray(var);

            var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            var[0] = cookie;
            SBUtils.releaseArray(var);

            var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            var[0] = client_random;
            SBUtils.releaseArray(var);

            var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            var[0] = valid_cookie;
            SBUtils.releaseArray(var);

            var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            var[0] = prev_valid_cookie;
            SBUtils.releaseArray(var);
        }
    }
    
    /**
     * <p>Processes the outside incoming DTLS server request.</p>
     * <p>When any incoming packet is received by the application, it should be passed to the
     * ProcessRequest method of this class.</p>
     */
    public final void processRequest(byte[] packet, int offset, int count, byte[] address)
        throws ClassNotFoundException
    {
        // Check up the salt period (unsigned comparison of the elapsed ticks).
        int curr_time = (int)SBDateUtils.getTickCount();
        if (Integer.compareUnsigned(SBDateUtils.tickDiff((int)FSaltGenerationTime, curr_time), 300000) > 0)
        {
            // Change the salt pair every five minutes or so.
            generateNewSalt();
        }
        // The salt is rotated before the cookie is checked, so a cookie issued two rotations ago
        // fails both comparisons.
        processClientHello(packet, offset, count, address);
    }
    
    /**
     * <p>Sends a HelloVerifyRequest carrying the given cookie to the client address.</p>
     */
    public final void sendVerificationRequest(byte[] address, byte[] cookie, boolean is_plain_handshake)
    {
        byte[] buf = new byte[0];
        int major;
		int minor;
        // Record and server version mirror the mode of the ClientHello: FE FF normally, 1 0 in
        // plain handshake mode.
        if (!is_plain_handshake)
        {
            major = 0xFE;
            minor = 0xFF;
        }
        else
        {
            major = 1;
            minor = 0;
        }
        try
        {
            // 13-byte record header + 12-byte handshake header + 2 version bytes + 1 cookie length
            // byte = 28, plus the cookie; 60 bytes for a 32-byte cookie.
            int m = ((cookie!=null)?cookie.length:0) + 28;
            buf = (byte[])ArrayHelper.resizeArray(buf, new byte[m], false, true);
            buf[0] = 22;
            buf[1] = (byte)major;
            buf[2] = (byte)minor;
            // zero epoch
            buf[3] = 0;
            buf[4] = 0;
            // zero sequence number
            buf[5] = 0;
            buf[6] = 0;
            buf[7] = 0;
            buf[8] = 0;
            buf[9] = 0;
            buf[10] = 0;
            // record length
            buf[11] = 0;
            // Fixed 47 = 12 + 3 + 32, the record length for the 32-byte cookie that generateCookie
            // returns.
            buf[12] = 47;
            // HelloVerifyRequest
            buf[13] = 3;
            // Body is version (2) + cookie length byte (1) + cookie, which is 35 for a 32-byte
            // cookie, split into three big-endian bytes below.
            int body_len = ((cookie!=null)?cookie.length:0) + 3;
            int len_high = body_len>>>16;
            buf[14] = (byte)(len_high & 255 & 0xFF);
            int len_mid = body_len>>>8;
            buf[15] = (byte)(len_mid & 255 & 0xFF);
            buf[16] = (byte)(body_len & 0xFF);
            // message_seq
            buf[17] = 0;
            buf[18] = 0;
            // fragment_offset
            buf[19] = 0;
            buf[20] = 0;
            buf[21] = 0;
            // fragment_length == length (since no fragmentation is used)
            buf[22] = buf[14];
            buf[23] = buf[15];
            buf[24] = buf[16];
            // Server version
            buf[25] = (byte)major;
            buf[26] = (byte)minor;
            // Cookie
            buf[27] = (byte)((cookie!=null)?cookie.length:0 & 0xFF);
            SBBufferUtils.sbMove(cookie, 0, buf, 28, (cookie!=null)?cookie.length:0);
            // Without an OnSend handler the packet is built and then discarded.
            if (FOnSend.method.method != null)
                FOnSend.invoke(this, buf, address);
        }
        finally
        {
        	byte[][] var = new byte[1][];
            ArrayHelper.initArrayElements(var, 0);
            var[0] = buf;
            SBUtils.releaseArray(var);
        }
    }
    
    /**
     * <p>Controls the method to be used for sending the outbound packets through the network.</p>
     */
    public void setOnSend(TSBDTLSSendEvent value)
    {
    	// Copies the handler of value into FOnSend; a null value throws NullPointerException.
    	value.fpcDeepCopy(FOnSend);
    }
    
    /**
     * <p>Fires when the new instance of a server-side DTLS worker object is created by the
     * TElDTLSServerFactory class.</p>
     */
    public void setOnServerCreated(TSBDTLSServerCreatedEvent value)
    {
    	value.fpcDeepCopy(FOnServerCreated);
    }
}
