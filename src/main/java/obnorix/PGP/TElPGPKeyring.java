/*
 * Holds an in-memory PGP keyring as two lists, standalone public keys and secret keys, with reads
 * and changes to the lists guarded by a shared read/write resource. Loading pulls bytes through a
 * read event and checks the first meaningful byte to tell armored input from binary. It then feeds
 * packets to a stream processor whose packet callbacks build key objects, and copies of those keys
 * go into the lists. Saving pushes each key's serialized bytes either straight to the write event
 * or through an armoring stream, with FMiddleSpool as the handoff buffer. The public view lists
 * the standalone public keys first and then the public halves of the secret keys; lookups by key
 * ID, fingerprint, user ID or template walk that view or the secret list.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public class TElPGPKeyring extends TSBBaseObject
{
  /**
   * Appends kr to the result list only when it isn't there yet, so a key matched by several checks
   * (key ID and fingerprint, say) is listed once.
   */
  public static final void addKey(ListState state, DestructibleObject kr) {
    if (state.ListOfKeys.indexOf(kr) < 0) state.ListOfKeys.add_2(kr);
  }
  /**
   * Bit flags; only bit 0x04 is used here, as the keyring-wide write-trust switch copied onto each
   * key while it is saved.
   */
  int FWriteFlags;
  /**
   * Packet parser used by load(); its OnRead and OnPacket handlers are set again on every load.
   */
  TElPGPStreamProcessor FProcessor;
  /**
   * Read/write guard around the key lists: changes take waitToWrite, lookups take waitToRead, and
   * both are released with done(). Calls nest, e.g. addPublicKey holds the write side while
   * getPublicCount takes the read side.
   */
  TElSharedResource FSharedResource;
  /**
   * Standalone public keys; addSecretKey removes a public entry once its matching secret key is
   * added.
   */
  ArrayList FPublicList;
  /**
   * Secret keys; the public half of each one forms the tail of the public view exposed by
   * getPublicCount and getPublicKeys.
   */
  ArrayList FSecretList;
  /**
   * Stream that onSelfRead reads from and onSelfWrite writes to; set only while load or save
   * handles one stream, and null otherwise.
   */
  TElStream FActiveStream;
  boolean FUsePadding;
  TSBPGPReadEvent FOnRead;
  TSBPGPWriteEvent FOnWrite;
  /**
   * Dearmoring stream used when load() finds armored input.
   */
  DestructibleObject FStream;
  /**
   * Armoring stream used by savePublic and saveSecret when armor is requested.
   */
  DestructibleObject FArmoringStream;
  /**
   * Key being built from packets during a load; it is added to the lists when the next key packet
   * starts or the input ends, then freed, because the lists hold copies.
   */
  TElPGPPublicKey FLastPublic;
  TElPGPSecretKey FLastSecret;
  /**
   * Set by onStreamFinish when the dearmoring stream ends a block, and by the save methods once
   * every key is written, so the spool readers can report the last chunk.
   */
  boolean FStreamFinished;
  /**
   * Bytes handed out by onSelfRead before anything is read from FActiveStream; holds the single
   * byte consumed while probing for armor or for the next block.
   */
  byte[] FSpool;
  /**
   * Handoff buffer: during an armored load it holds dearmored bytes waiting for the processor;
   * during an armored save it holds key bytes waiting for the armoring stream.
   */
  byte[] FMiddleSpool;
  /**
   * Armor boundary text; empty means the save methods choose the default public or private key
   * block boundary.
   */
  String FArmorBoundary;
  boolean FSaveSecretKeySignatures;
  /**
   * Armor headers written on save; when the list is empty a single default Version header is
   * written instead.
   */
  TElStringList FArmorHeaders;
  public TElPGPKeyring() {
    this(null);
  }
  public final TElFindPublicKeyByIDResult findPublicKeyByID(String keyID, int index) {
    TElFindPublicKeyByIDResult Result = new TElFindPublicKeyByIDResult();
    // When the ID starts with 0x it is shortened with stringSubstring, and the remaining text is
    // then decoded as hexadecimal into raw key ID bytes.
    if (SBStrUtils.stringStartsWith(keyID, "0x")) keyID = SBStrUtils.stringSubstring(keyID, 3);
    byte[] buf = SBEncoding.base16DecodeString(keyID);
    // The search result is deep-copied into Result, so the returned object is separate from the
    // one the search built.
    internalFindPublicKeyByID(buf, index).fpcDeepCopy(Result);
    byte[][] bufRef = new byte[1][];
    ArrayHelper.initArrays(bufRef, 0);
    bufRef[0] = buf;
    // The decoded bytes and the local keyID string are released once the lookup is done; only the
    // local variable is handed over, not the caller's.
    SBUtils.releaseArray(bufRef);
    String[] keyIDRef = new String[1];
    ArrayHelper.initStrings(keyIDRef, 0);
    keyIDRef[0] = keyID;
    SBUtils.releaseString(keyIDRef);
    return Result;
  }
  public final TElFindSecretKeyByIDResult findSecretKeyByID(String keyID, int index) {
    TElFindSecretKeyByIDResult Result = new TElFindSecretKeyByIDResult();
    // Same parsing as the public lookup by string, but the search covers only the secret list.
    if (SBStrUtils.stringStartsWith(keyID, "0x")) keyID = SBStrUtils.stringSubstring(keyID, 3);
    byte[] buf = SBEncoding.base16DecodeString(keyID);
    internalFindSecretKeyByID(buf, index).fpcDeepCopy(Result);
    byte[][] bufRef = new byte[1][];
    ArrayHelper.initArrays(bufRef, 0);
    bufRef[0] = buf;
    SBUtils.releaseArray(bufRef);
    String[] keyIDRef = new String[1];
    ArrayHelper.initStrings(keyIDRef, 0);
    keyIDRef[0] = keyID;
    SBUtils.releaseString(keyIDRef);
    return Result;
  }
  public final void listKeys(boolean pblcOnly, String template, ArrayList listOfKeys) {
    // Delegates with subkeys of user-ID matches left out of the result.
    listKeys(pblcOnly, template, false, listOfKeys);
  }
  public final void load()
  throws ClassNotFoundException {
    new TSBBoolean();
    // LoadState carries the one-byte read buffer B, its Written count and the Last flag, which
    // isKeyArmored and the block-skipping loop below share.
    LoadState state = new LoadState();
    state.hiddenBuffer = new byte[0];
    state.hiddenWritten = 0;
    state.keyring = this;
    SBUtils.checkLicenseKey();
    // Throws EElLicenseError when swSLicenseKeySet reports a key and package 2 is not included in
    // it.
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    // Without a read handler nothing is loaded and the method returns quietly.
    if (state.keyring.FOnRead.method.method != null) {
      SBRandom.sbRndSeed(SBUtils.emptyArray());
      try {
        // The write side is held for the whole load because pending keys are added to the lists
        // while packets arrive.
        state.keyring.FSharedResource.waitToWrite();
        // Armored path: the dearmoring stream pulls raw text through FOnRead, and its decoded
        // output lands in onStreamWrite, which fills FMiddleSpool and drives the processor. The
        // processor pulls from that spool in onProcessorRead, and onStreamFinish marks the end of
        // each armored block.
        if (isKeyArmored(state)) {
          ((TElPGPStream) state.keyring.FStream).setOnRead(state.keyring.FOnRead);
          ((TElPGPStream) state.keyring.FStream).setOnWrite(new TSBPGPWriteEvent(state.keyring, "onStreamWrite", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE }));
          ((TElPGPStream) state.keyring.FStream).setOnFinish(new TNotifyEvent(state.keyring, "onStreamFinish", new Class[] { DestructibleObject.class }));
          ((TElPGPDearmoringStream) state.keyring.FStream).setMultiPart(true);
          // One pass per armored block; multi-part mode lets several blocks in one input be read
          // in sequence.
          do {
            // Per-block state is reset so a finished block and its leftover bytes don't carry into
            // the next one.
            state.keyring.FStreamFinished = false;
            state.keyring.FMiddleSpool = new byte[0];
            state.keyring.FProcessor.setOnRead(new TSBPGPReadEvent(state.keyring, "onProcessorRead", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class }));
            // The processor is put in async mode here, unlike on the binary path, because it is
            // fed piece by piece through the dataAvailable calls in onStreamWrite.
            state.keyring.FProcessor.setAsyncMode(true);
            state.keyring.FLastPublic = null;
            state.keyring.FLastSecret = null;
            // Each block starts with the keyring's onPacket as packet handler, because a key built
            // in the previous block has redirected it to that key's onKeyPacket.
            state.keyring.FProcessor.setOnPacket(new TSBPGPPacketEvent(state.keyring, "onPacket", new Class[] { DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class }));
            state.keyring.FProcessor.process(null, null);
            ((TElPGPStream) state.keyring.FStream).process(null, null);
            while (!state.keyring.FStreamFinished) ((TElPGPStream) state.keyring.FStream).dataAvailable();
            // The key whose packets close the block has no later key packet to flush it, so it is
            // added here; addPublicKey keeps a copy, so the pending object is freed and the field
            // nulled.
            if (state.keyring.FLastPublic != null) {
              state.keyring.addPublicKey(state.keyring.FLastPublic);
              Object[] lastPublicRef = new Object[] { state.keyring.FLastPublic };
              SBUtils.freeAndNil(lastPublicRef);
              state.keyring.FLastPublic = (TElPGPPublicKey) lastPublicRef[0];
            }
            if (state.keyring.FLastSecret != null) {
              state.keyring.addSecretKey(state.keyring.FLastSecret);
              Object[] lastSecretRef = new Object[] { state.keyring.FLastSecret };
              SBUtils.freeAndNil(lastSecretRef);
              state.keyring.FLastSecret = (TElPGPSecretKey) lastSecretRef[0];
            }
            // The spool and Last are reset before scanning for the next block, so bytes from the
            // finished block are not served again.
            state.keyring.FSpool = new byte[0];
            TSBBoolean.assign(false).fpcDeepCopy(state.Last);
            // skip ahead to the start of the next armored block
            do {
              // Reads use a count of 1, so nothing past the '-' is consumed; Last also ends the
              // scan when the input runs out.
              byte[][] bufRef = new byte[1][];
              ArrayHelper.initArrays(bufRef, 0);
              bufRef[0] = state.B;
              int[] writtenRef = new int[] { state.Written };
              state.keyring.FOnRead.invoke(state.keyring, null, bufRef, 1, writtenRef, state.Last);
              state.B = bufRef[0];
              state.Written = writtenRef[0];
              // A zero-byte read clears B[0], so a stale '-' from an earlier read can't end the
              // scan.
              if (state.Written == 0) state.B[0] = 0;
            } while (!TSBBoolean.or((state.B[0] & 0xFF) == 0x2D, state.Last));
            // The '-' that starts the next armor header has already been consumed, so it is put
            // into FSpool; onSelfRead hands it back first and the dearmoring stream sees the whole
            // header line.
            if (state.Written > 0) {
              state.keyring.FSpool = (byte[]) ArrayHelper.resize(state.keyring.FSpool, new byte[1], false, true);
              state.keyring.FSpool[0] = (byte) (state.B[0] & 0xFF);
            }
          } while (!TSBBoolean.assign(state.Last));
        } else {
          // Binary path: the processor reads straight from FOnRead in synchronous mode and parses
          // all packets in one process call. When FOnRead is onSelfRead, as load(TElStream, ...)
          // sets it, the probe byte that isKeyArmored left in FSpool is returned first.
          state.keyring.FProcessor.setOnRead(state.keyring.FOnRead);
          state.keyring.FLastPublic = null;
          state.keyring.FLastSecret = null;
          state.keyring.FProcessor.setAsyncMode(false);
          state.keyring.FProcessor.setOnPacket(new TSBPGPPacketEvent(state.keyring, "onPacket", new Class[] { DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class }));
          state.keyring.FProcessor.process(null, null);
          // The last key of the input is flushed here, because onPacket adds a pending key only
          // when the next key packet arrives.
          if (state.keyring.FLastPublic != null) {
            state.keyring.addPublicKey(state.keyring.FLastPublic);
            Object[] lastPublicRef = new Object[] { state.keyring.FLastPublic };
            SBUtils.freeAndNil(lastPublicRef);
            state.keyring.FLastPublic = (TElPGPPublicKey) lastPublicRef[0];
          }
          if (state.keyring.FLastSecret != null) {
            state.keyring.addSecretKey(state.keyring.FLastSecret);
            Object[] lastSecretRef = new Object[] { state.keyring.FLastSecret };
            SBUtils.freeAndNil(lastSecretRef);
            state.keyring.FLastSecret = (TElPGPSecretKey) lastSecretRef[0];
          }
        }
      } finally 
      {
        // Releases the write side and the probe buffer even when parsing throws.
        state.keyring.FSharedResource.done();
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initArrays(bufRef, 0);
        bufRef[0] = state.B;
        SBUtils.releaseArray(bufRef);
        state.B = bufRef[0];
      }
    }
  }
  /**
   * Write handler given to each key during an armored save. The spool is resized to its old length
   * plus count, and the new bytes are moved in at offset MiddleSpoolCount, after the existing
   * ones. The armoring stream is then pumped until it has taken every byte through onStreamRead.
   * Example: with an empty spool and a 300-byte write, the spool grows to 300 and dataAvailable
   * repeats until its length is 0.
   */
  public final void onKeyWrite(DestructibleObject sender, DestructibleObject origin, byte[] buf, int offset, int count) {
    int MiddleSpoolCount = ( FMiddleSpool != null ? FMiddleSpool.length : 0 );
    byte[] oldSpool = FMiddleSpool;
    FMiddleSpool = (byte[]) ArrayHelper.resize(oldSpool, new byte[MiddleSpoolCount + count], false, true);
    SBBufferUtils.sbMove(buf, offset, FMiddleSpool, MiddleSpoolCount, count);
    for (;;) {
      if (FMiddleSpool != null && FMiddleSpool.length > 0)
        ((TElPGPArmoringStream) FArmoringStream).dataAvailable();
       else
        break;
    }
  }
  /**
   * Top-level packet handler during a load. Each call first flushes the pending key, then starts a
   * new one for a secret key packet (tag 5) or a public key packet (tag 6). Tags 10 and 21 are
   * accepted and ignored, and any other tag throws EElPGPInvalidPGPKeyringPacketSequence.
   */
  public final void onPacket(DestructibleObject sender, byte packetType, TElPGPEntity[] ent, TSBBoolean stop) {
    try {
      FSharedResource.waitToWrite();
      // A new top-level packet means the previous key is complete; the add methods store a copy,
      // so the pending object is freed afterwards.
      if (FLastPublic != null) {
        addPublicKey(FLastPublic);
        Object[] lastPublicRef = new Object[] { FLastPublic };
        SBUtils.freeAndNil(lastPublicRef);
        FLastPublic = (TElPGPPublicKey) lastPublicRef[0];
      }
      if ( FLastSecret != null ) {
        addSecretKey(FLastSecret);
        Object[] lastSecretRef = new Object[] { FLastSecret };
        SBUtils.freeAndNil(lastSecretRef);
        FLastSecret = (TElPGPSecretKey) lastSecretRef[0];
      }
      int packetTag = (packetType & 0xFF);
      if (packetTag == 5) {
        FLastSecret = new TElPGPSecretKey();
        // The keyring's own onPacket handler is stored in the new key's FOnLastPacket, and the
        // processor's OnPacket is pointed at the key's onKeyPacket, so the packets that follow go
        // to the key.
        new TSBPGPPacketEvent(this, "onPacket", new Class[] { DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class }).fpcDeepCopy(FLastSecret.FOnLastPacket);
        ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(FLastSecret, "onKeyPacket", new Class[] { DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class }));
        TElPGPEntity[] entRef = new TElPGPEntity[] { ent[0] };
        // The key packet itself is handed to the new key at once, because the processor has
        // already delivered it here. ent is passed through a one-element array so that an entity
        // replaced by onKeyPacket reaches the caller.
        FLastSecret.onKeyPacket(sender, packetType, entRef, stop);
        ent[0] = entRef[0];
      } else if (packetTag == 6)  {
        // Same hand-over as for tag 5, with a public key object.
        FLastPublic = new TElPGPPublicKey();
        new TSBPGPPacketEvent(this, "onPacket", new Class[] { DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class }).fpcDeepCopy(FLastPublic.FOnLastPacket);
        ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(FLastPublic, "onKeyPacket", new Class[] { DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class }));
        TElPGPEntity[] entRef = new TElPGPEntity[] { ent[0] };
        FLastPublic.onKeyPacket(sender, packetType, entRef, stop);
        ent[0] = entRef[0];
      } else if (packetTag != 10 && packetTag != 21) throw new EElPGPInvalidPGPKeyringPacketSequence("Invalid keyring packet sequence");
    } finally 
    {
      // done() runs even when an unexpected tag throws, so this method doesn't leave the write
      // side held.
      FSharedResource.done();
    }
  }
  /**
   * Read handler for the processor on the armored load path. It moves up to count bytes from the
   * front of FMiddleSpool into buf[0], shifts the rest down and shrinks the spool. Example: with
   * 10 bytes spooled and count 4, written is 4, six bytes move to the front, and the spool length
   * becomes 6.
   */
  public final void onProcessorRead(DestructibleObject sender, DestructibleObject origin, byte[][] buf, int count, int[] written, TSBBoolean last) {
    int MiddleSpoolCount = ( FMiddleSpool != null ? FMiddleSpool.length : 0 );
    written[0] = (int)SBUtils.min(count, MiddleSpoolCount);
    SBBufferUtils.sbMove(FMiddleSpool, 0, buf[0], 0, written[0]);
    SBBufferUtils.sbMove(FMiddleSpool, written[0], FMiddleSpool, 0, MiddleSpoolCount-written[0]);
    byte[] oldSpool = FMiddleSpool;
    FMiddleSpool = (byte[]) ArrayHelper.resize(oldSpool, new byte[MiddleSpoolCount - written[0]], false, true);
    // last mirrors FStreamFinished alone; unlike onStreamRead, it does not wait for the spool to
    // be empty.
    TSBBoolean lastValue = TSBBoolean.assign(FStreamFinished);
    lastValue.fpcDeepCopy(last);
  }
  /**
   * Read handler installed by load(TElStream, ...). Bytes left in FSpool are served first, with
   * last false. Next, reads come from FActiveStream, with last true once its position reaches its
   * size. With no active stream it returns 0 bytes and last true.
   */
  public final void onSelfRead(DestructibleObject sender, DestructibleObject origin, byte[][] buf, int count, int[] written, TSBBoolean last) {
    // True when FSpool is empty.
    if (!(!(FSpool == null || FSpool.length <= 0))) {
      if (!(FActiveStream == null)) {
        written[0] = FActiveStream.read(buf[0], 0, count);
        // Example: a 100-byte stream read with count 64 gives written 64 and last false; the next
        // read gives 36 and last true.
        TSBBoolean lastValue = TSBBoolean.assign((SBStreams.streamSize(FActiveStream) <= FActiveStream.getPosition()));
        lastValue.fpcDeepCopy(last);
      } else {
        TSBBoolean lastValue = TSBBoolean.assign(true);
        lastValue.fpcDeepCopy(last);
        written[0] = 0;
      }
    } else {
      // At most count spooled bytes are handed out; the remainder is shifted to the front and the
      // array is shrunk to match.
      written[0] = (int)SBUtils.min(count, ( FSpool != null ? FSpool.length : 0 ));
      SBBufferUtils.sbMove(FSpool, 0, buf[0], 0, written[0]);
      SBBufferUtils.sbMove(FSpool, written[0], FSpool, 0, (  FSpool != null ? FSpool.length : 0 )-written[0]);
      byte[] oldSpool = FSpool;
      FSpool = (byte[]) ArrayHelper.resize(oldSpool, new byte[(  FSpool != null ? FSpool.length : 0 ) - written[0]], false, true);
      // last stays false while spooled bytes are served, since FActiveStream may still hold more.
      TSBBoolean lastValue = TSBBoolean.assign(false);
      lastValue.fpcDeepCopy(last);
    }
  }
  /**
   * Write handler installed by save(TElStream, ...); output goes to FActiveStream and is dropped
   * when none is set.
   */
  public final void onSelfWrite(DestructibleObject sender, DestructibleObject origin, byte[] buf, int offset, int count) {
    if (FActiveStream != null) FActiveStream.write(buf, offset, count);
  }
  public final void onStreamFinish(DestructibleObject sender) {
    // load() calls dataAvailable on the dearmoring stream until this turns true.
    FStreamFinished = true;
  }
  /**
   * Read handler for the armoring stream during a save. It serves bytes from FMiddleSpool like
   * onProcessorRead, but reports last only once writing is finished and the spool is empty, so the
   * armoring stream doesn't close the block while bytes remain.
   */
  public final void onStreamRead(DestructibleObject sender, DestructibleObject origin, byte[][] buf, int count, int[] written, TSBBoolean last) {
    int MiddleSpoolCount = ( FMiddleSpool != null ? FMiddleSpool.length : 0 );
    written[0] = (int)SBUtils.min(count, MiddleSpoolCount);
    SBBufferUtils.sbMove(FMiddleSpool, 0, buf[0], 0, written[0]);
    SBBufferUtils.sbMove(FMiddleSpool, written[0], FMiddleSpool, 0, MiddleSpoolCount-written[0]);
    byte[] oldSpool = FMiddleSpool;
    FMiddleSpool = (byte[]) ArrayHelper.resize(oldSpool, new byte[MiddleSpoolCount - written[0]], false, true);
    TSBBoolean lastValue = TSBBoolean.assign((FStreamFinished && (FMiddleSpool == null || FMiddleSpool.length == 0)));
    lastValue.fpcDeepCopy(last);
  }
  /**
   * Write handler for the dearmoring stream during a load: decoded bytes are appended to
   * FMiddleSpool, and the processor is pumped with dataAvailable until it has drained the spool
   * through onProcessorRead.
   */
  public final void onStreamWrite(DestructibleObject sender, DestructibleObject origin, byte[] buf, int offset, int count) {
    int MiddleSpoolCount = ( FMiddleSpool != null ? FMiddleSpool.length : 0 );
    byte[] oldSpool = FMiddleSpool;
    FMiddleSpool = (byte[]) ArrayHelper.resize(oldSpool, new byte[MiddleSpoolCount + count], false, true);
    SBBufferUtils.sbMove(buf, offset, FMiddleSpool, MiddleSpoolCount, count);
    for (;;) {
      if (FMiddleSpool != null && FMiddleSpool.length > 0)
        FProcessor.dataAvailable();
       else
        break;
    }
  }
  /**
   * index is into the public view. Below the public list count it frees and removes a standalone
   * public key. Past that count it selects a secret key, which is freed and removed only when
   * removeAssociatedSecrets is true. Example: with 2 public and 3 secret keys, index 3 with the
   * flag set removes secret key 1; without the flag it returns false.
   */
  public final boolean removePublicKey(int index, boolean removeAssociatedSecrets) {
    boolean Result = false;
    try {
      FSharedResource.waitToWrite();
      if (index < 0 || FPublicList.getCount() <= index) {
        // A negative index also lands here, and since the public count is then greater than index,
        // it returns false.
        if (!removeAssociatedSecrets || FPublicList.getCount() > index) return false;
        if (FSecretList.getCount() + FPublicList.getCount() <= index) return false;
        ((TElPGPSecretKey) FSecretList.getItem(index-FPublicList.getCount())).Free();
        FSecretList.removeAt(index-FPublicList.getCount());
      } else {
        ((TElPGPPublicKey) FPublicList.getItem(index)).Free();
        FPublicList.removeAt(index);
      }
      Result = true;
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * Removes the list entry for a valid index and returns true; a negative index, or one at or past
   * the secret count, returns false with nothing changed.
   */
  public final boolean removeSecretKey(int index) {
    boolean Result = false;
    try {
      FSharedResource.waitToWrite();
      Result = (index >= 0) && (FSecretList.getCount() > index);
      if (Result) FSecretList.removeAt(index);
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * Serializes into two memory streams with save(TElStream, ...), then copies each one into the
   * matching Java stream. A null Java stream skips only its copy, and both memory streams are
   * freed in the finally blocks. Checked exceptions from the Java streams are rethrown unchecked
   * through rethrow.
   */
  public final void save(java.io.OutputStream publicKeyStream, java.io.OutputStream secretKeyStream, boolean armor) {
    try {
      TElMemoryStream pstr = new TElMemoryStream();
      try {
        TElMemoryStream sstr = new TElMemoryStream();
        try {
          save(pstr, sstr, armor);
          // The length written is getSize(), not the buffer length.
          if (publicKeyStream != null) publicKeyStream.write(SBUtils.byteArrayToJByteArray(pstr.getBuffer()), 0, (int) pstr.getSize());
          if (secretKeyStream != null) secretKeyStream.write(SBUtils.byteArrayToJByteArray(sstr.getBuffer()), 0, (int) sstr.getSize());
        } finally 
        {
          Object[] sstrRef = new Object[] { sstr };
          SBUtils.freeAndNil(sstrRef);
          sstr = (TElMemoryStream) sstrRef[0];
        }
      } finally 
      {
        Object[] pstrRef = new Object[] { pstr };
        SBUtils.freeAndNil(pstrRef);
        pstr = (TElMemoryStream) pstrRef[0];
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }
  /**
   * aOwner is not used. Defaults: write trust on, padding off, secret-key signatures not saved,
   * and an empty boundary so that the save methods pick a default.
   */
  public TElPGPKeyring(DestructibleObject aOwner) {
    super();
    FOnWrite = new TSBPGPWriteEvent();
    FOnRead = new TSBPGPReadEvent();
    FPublicList = new ArrayList();
    FSecretList = new ArrayList();
    FProcessor = new TElPGPStreamProcessor();
    FSaveSecretKeySignatures = false;
    FStream = new TElPGPDearmoringStream();
    FArmoringStream = new TElPGPArmoringStream();
    FSharedResource = new TElSharedResource();
    FArmorBoundary = "";
    FArmorHeaders = new TElStringList();
    setWriteTrust(true);
    FUsePadding = false;
  }
  public final TElFindPublicKeyByIDResult findPublicKeyByID(byte[] keyID64, int index) {
    TElFindPublicKeyByIDResult Result = new TElFindPublicKeyByIDResult();
    // keyID64 is converted with keyID2Array before the search, and the converted copy is released
    // afterwards.
    byte[] keyID = SBPGPUtils.keyID2Array(keyID64);
    internalFindPublicKeyByID(keyID, index).fpcDeepCopy(Result);
    byte[][] keyIDRef = new byte[1][];
    ArrayHelper.initArrays(keyIDRef, 0);
    keyIDRef[0] = keyID;
    SBUtils.releaseArray(keyIDRef);
    return Result;
  }
  public final TElFindSecretKeyByIDResult findSecretKeyByID(byte[] keyID64, int index) {
    TElFindSecretKeyByIDResult Result = new TElFindSecretKeyByIDResult();
    byte[] keyID = SBPGPUtils.keyID2Array(keyID64);
    internalFindSecretKeyByID(keyID, index).fpcDeepCopy(Result);
    byte[][] keyIDRef = new byte[1][];
    ArrayHelper.initArrays(keyIDRef, 0);
    keyIDRef[0] = keyID;
    SBUtils.releaseArray(keyIDRef);
    return Result;
  }
  /**
   * Fills listOfKeys with keys matching template, which is either a bare value or a name/value
   * pair split by stringSplitPV. An empty name runs the key ID, fingerprint and user ID checks in
   * that order. The names keyid, userid, fingerprint and fp each pick one check; any other name
   * matches nothing. listOfKeys is cleared first, so none of its earlier contents remain.
   */
  public final void listKeys(boolean pblcOnly, String template, boolean includeSubkeysMatchingUserIdTemplate, ArrayList listOfKeys) {
    ListState state = new ListState();
    state.hiddenValue = "";
    state.hiddenKeyOnly = false;
    state.IncludeSubkeysMatchingUserIDTemplateInResult = includeSubkeysMatchingUserIdTemplate;
    state.keyring = this;
    state.PublicOnly = pblcOnly;
    state.ListOfKeys = listOfKeys;
    listOfKeys.clear();
    String[] name = new String[1];
    ArrayHelper.initStrings(name, 0);
    String[] value = new String[1];
    ArrayHelper.initStrings(value, 0);
    boolean split = SBStrUtils.stringSplitPV(template, name, value);
    String fieldName = name[0];
    state.Value = value[0];
    // Without a split the whole template is the value; a split with an empty value returns at once
    // with an empty list, before the lock is taken.
    if (!split) state.Value = template; else if (SBStrUtils.stringIsEmpty(state.Value)) return;
    // A value longer than 8 characters that starts with 0x or 0X has its prefix cut with
    // stringSubstring and is marked KeyOnly. KeyOnly makes the fingerprint and user ID checks
    // return at once, leaving only the key ID check.
    if (state.Value != null && state.Value.length() > 8 && state.Value.charAt(0) == '0') {
      char[] prefixChar = new char[] { state.Value.charAt(1) };
      if (SBStrUtils.lowerCase(new String(prefixChar)).equals("x")) {
        state.Value = SBStrUtils.stringSubstring(state.Value, 3);
        state.KeyOnly = true;
      } else state.KeyOnly = false;
    } else state.KeyOnly = false;
    // The read side is held while the lists are walked; the finally releases it together with the
    // name and value strings.
    state.keyring.FSharedResource.waitToRead();
    try {
      String selector = fieldName;
      if (SBStrUtils.stringIsEmpty(fieldName)) {
        checkKeyID(state);
        checkFingerprint(state);
        checkUserID(state);
      } else if (selector.equals("keyid")) {
        checkKeyID(state);
      } else if (selector.equals("userid")) {
        checkUserID(state);
      } else if (selector.equals("fingerprint") || selector.equals("fp"))  {
        checkFingerprint(state);
      }
    } finally 
    {
      String[] nameRef = new String[1];
      ArrayHelper.initStrings(nameRef, 0);
      nameRef[0] = fieldName;
      SBUtils.releaseString(nameRef);
      String[] valueRef = new String[1];
      ArrayHelper.initStrings(valueRef, 0);
      valueRef[0] = state.Value;
      SBUtils.releaseString(valueRef);
      state.Value = valueRef[0];
      state.keyring.FSharedResource.done();
    }
  }
  /**
   * The Java streams are wrapped in memory streams and handed to load(TElStream, ...) with
   * clearFirst passed through; both wrappers are freed even when loading throws.
   */
  public final void load(java.io.InputStream publicKeyStream, java.io.InputStream secretKeyStream, boolean clearFirst) {
    TElMemoryStream pstr = new TElMemoryStream(publicKeyStream);
    try {
      TElMemoryStream sstr = new TElMemoryStream(secretKeyStream);
      try {
        load(pstr, sstr, clearFirst);
      } finally 
      {
        Object[] sstrRef = new Object[] { sstr };
        SBUtils.freeAndNil(sstrRef);
        sstr = (TElMemoryStream) sstrRef[0];
      }
    } finally 
    {
      Object[] pstrRef = new Object[] { pstr };
      SBUtils.freeAndNil(pstrRef);
      pstr = (TElMemoryStream) pstrRef[0];
    }
  }
  /**
   * Finds the first entry in the public view that compare() matches and removes it through
   * removePublicKey(int, ...). A match in the secret tail is therefore removed only when
   * removeAssociatedSecrets is true. Returns false on an empty keyring or when nothing matches.
   */
  public final boolean removePublicKey(TElPGPPublicKey aKey, boolean removeAssociatedSecrets) {
    boolean Result = false;
    try {
      FSharedResource.waitToWrite();
      int count = getPublicCount() - 1;
      if (count < 0) return Result;
      int i = -1;
      do {
        i = i+1;
        if ((aKey.compare(getPublicKeys(i)))) {
          Result = removePublicKey(i, removeAssociatedSecrets);
          return Result;
        }
      } while (!( count <= i));
      return Result;
    } finally 
    {
      FSharedResource.done();
    }
  }
  /**
   * Removes the first secret key that compare() matches, through removeSecretKey(int); returns
   * false when the list is empty or nothing matches.
   */
  public final boolean removeSecretKey(TElPGPSecretKey aKey) {
    boolean Result = false;
    try {
      FSharedResource.waitToWrite();
      int count = FSecretList.getCount() - 1;
      if (count < 0) return Result;
      int i = -1;
      do {
        i = i+1;
        if ((aKey.compare(getSecretKeys(i)))) {
          Result = removeSecretKey(i);
          return Result;
        }
      } while (!( count <= i));
      return Result;
    } finally 
    {
      FSharedResource.done();
    }
  }
  /**
   * Opens a file stream in rw mode only for a non-empty path. A missing path passes null, which
   * makes save(TElStream, ...) skip that half. Each file stream is freed in its own finally.
   */
  public final void save(String publicKeyPath, String secretKeyPath, boolean armor) {
    try {
      FSharedResource.waitToRead();
      TElFileStream pstr = null;
      if (publicKeyPath != null && publicKeyPath.length() != 0) pstr = new TElFileStream(publicKeyPath, "rw", false);
      try {
        TElFileStream sstr = null;
        if (secretKeyPath != null && secretKeyPath.length() != 0) sstr = new TElFileStream(secretKeyPath, "rw", false);
        try {
          save(pstr, sstr, armor);
        } finally 
        {
          if (sstr != null) {
            Object[] sstrRef = new Object[] { sstr };
            SBUtils.freeAndNil(sstrRef);
            sstr = (TElFileStream) sstrRef[0];
          }
        }
      } finally 
      {
        if (pstr != null) {
          Object[] pstrRef = new Object[] { pstr };
          SBUtils.freeAndNil(pstrRef);
          pstr = (TElFileStream) pstrRef[0];
        }
      }
    } finally 
    {
      FSharedResource.done();
    }
  }

  /**
   * Clears first if asked, then loads the public file and the secret file in two separate passes.
   * Each pass uses clearFirst false, so the second keeps the keys from the first. An empty path
   * skips its file.
   */
  public final void load(String publicKeyPath, String secretKeyPath, boolean clearFirst) {
    try {
      FSharedResource.waitToWrite();
      if (clearFirst) clear();
      if (publicKeyPath != null && publicKeyPath.length() > 0) {
        TElFileStream pstr = new TElFileStream(publicKeyPath, "r", false);
        try {
          load(pstr, null, false);
        } finally 
        {
          Object[] pstrRef = new Object[] { pstr };
          SBUtils.freeAndNil(pstrRef);
          pstr = (TElFileStream) pstrRef[0];
        }
      }
      if (!SBStrUtils.stringIsEmpty(secretKeyPath)) {
        TElFileStream sstr = new TElFileStream(secretKeyPath, "r", false);
        try {
          load(null, sstr, false);
        } finally 
        {
          Object[] sstrRef = new Object[] { sstr };
          SBUtils.freeAndNil(sstrRef);
          sstr = (TElFileStream) sstrRef[0];
        }
      }
    } finally 
    {
      FSharedResource.done();
    }
  }
  /**
   * Replaces the write handler with onSelfWrite for the duration, so savePublic and saveSecret
   * write into FActiveStream, which points at pstr and then sstr. The caller's handler is copied
   * aside first and restored in the finally, and FActiveStream is cleared there too. A null stream
   * skips that half.
   */
  public final void save(TElStream pstr, TElStream sstr, boolean armor) {
    try {
      TSBPGPWriteEvent onWrite = new TSBPGPWriteEvent();
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      SBRandom.sbRndSeed(SBUtils.emptyArray());
      try {
        FSharedResource.waitToRead();
        // getOnWrite returns a copy, so replacing FOnWrite below leaves the saved handler intact.
        getOnWrite().fpcDeepCopy(onWrite);
        setOnWrite(new TSBPGPWriteEvent(this, "onSelfWrite", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE }));
        try {
          if (pstr != null) {
            FActiveStream = pstr;
            savePublic(armor);
          }
          if (sstr != null) {
            FActiveStream = sstr;
            saveSecret(armor);
          }
        } finally 
        {
          onWrite.fpcDeepCopy(FOnWrite);
          FActiveStream = null;
        }
      } finally 
      {
        FSharedResource.done();
      }
    } catch (Throwable e) {
      // Checked exceptions, such as ClassNotFoundException from the handler setup, pass through
      // unchecked.
      throw rethrow(e);
    }
  }
  public final void load(TElStream pstr, TElStream sstr, boolean clearFirst) {
    try {
      TSBPGPReadEvent onRead = new TSBPGPReadEvent();
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      try {
        FSharedResource.waitToWrite();
        if (clearFirst) clear();
        // A stream already at its end is dropped, so no load() runs for it. Example: an empty
        // stream has size 0 and position 0, so it is set to null.
        if (pstr != null && SBStreams.streamSize(pstr) <= pstr.getPosition()) pstr = null;
        if (sstr != null && SBStreams.streamSize(sstr) <= sstr.getPosition()) sstr = null;
        // FOnRead is copied aside before onSelfRead replaces it, and restored in the finally.
        FOnRead.fpcDeepCopy(onRead);
        setOnRead(new TSBPGPReadEvent(this, "onSelfRead", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class }));
        try {
          if (pstr != null) {
            FActiveStream = pstr;
            // load() reads through onSelfRead from FActiveStream, so the armor probe runs
            // separately for each stream.
            load();
          }
          if (sstr != null) {
            FActiveStream = sstr;
            load();
          }
        } finally 
        {
          onRead.fpcDeepCopy(FOnRead);
          FActiveStream = null;
        }
      } finally 
      {
        FSharedResource.done();
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }
  public final void listKeys(boolean pblcOnly, String[] templates, boolean includeSubkeysMatchingUserIdTemplate, ArrayList listOfKeys) {
    listKeys(pblcOnly, templates, includeSubkeysMatchingUserIdTemplate, false, listOfKeys);
  }
  public final void listKeys(boolean pblcOnly, String[] templates, boolean includeSubkeysMatchingUserIdTemplate, boolean exact, ArrayList listOfKeys) {
    listOfKeys.clear();
    ArrayList ks = new ArrayList();
    try {
      // A null or empty templates array returns with listOfKeys already cleared.
      int count = ( templates!=null ? templates.length : 0 )-1;
      if (count < 0) return;
      int i = -1;
      do {
        i = i+1;
        // ks is cleared by each inner call. Example: template A matches k1 and k2, and B matches
        // k2 and k3; with exact false the result is k1, k2, k3, and with exact true it is only k2.
        listKeys(pblcOnly, templates[i], includeSubkeysMatchingUserIdTemplate, ks);
        // The first template's results seed the list. When exact is
        // false, later results are added without duplicates. When it is true, only entries matched
        // by every template are kept, and the loop stops once none remain.
        if (i == 0) for (int count1 = ks.getCount()-1, i1 = 0; i1 <= count1; i1++) listOfKeys.add_2(ks.getItem(i1)); else if (!(exact)) for (int count1 = ks.getCount()-1, i2 = 0; i2 <= count1; i2++) {
          if (listOfKeys.indexOf(ks.getItem(i2)) < 0) listOfKeys.add_2(ks.getItem(i2));
        } else for (int i3 = listOfKeys.getCount()-1; i3 >= 0; i3--) if (ks.indexOf(listOfKeys.getItem(i3)) < 0) listOfKeys.removeAt(i3);
      } while (!((exact) && (listOfKeys.getCount() == 0)) && !( count <= i));
    } finally 
    {
      Object[] ksRef = new Object[] { ks };
      SBUtils.freeAndNil(ksRef);
      ks = (ArrayList) ksRef[0];
    }
  }
  public static final boolean isSameKey(KeyIdState state, byte[] keyID) {
    // Formats keyID as text with keyID2Str, in short or long form according to Is4, and compares
    // it with the search value ignoring case.
    return sameText(state.parent, state.parent.Value, SBPGPUtils.keyID2Str(keyID, state.Is4));
  }
  /**
   * Adds every key or subkey whose formatted fingerprint equals the value, ignoring case, and does
   * nothing when KeyOnly is set. A true PublicOnly flag walks the secret list; false walks
   * getPublicKeys, which spans both lists. The subkeys of each primary key are checked whether or
   * not the primary matched.
   */
  public static final void checkFingerprint(ListState state) {
    int count;
    int i;
    if (!(!state.KeyOnly)) return;
    if (!(!state.PublicOnly)) {
      count = state.keyring.getSecretCount()-1;
      if (count >= 0) {
        i = -1;
        do {
          i = i+1;
          if ((sameText(state, state.Value, SBPGPUtils.keyFP2Str(state.keyring.getSecretKeys(i).keyFP())))) addKey(state, state.keyring.getSecretKeys(i));
          int count1 = state.keyring.getSecretKeys(i).getSubkeyCount()-1;
          if (count1 < 0) continue;
          int i1 = -1;
          do {
            i1 = i1+1;
            if ((sameText(state, state.Value, SBPGPUtils.keyFP2Str(state.keyring.getSecretKeys(i).getSubkey(i1).keyFP())))) addKey(state, state.keyring.getSecretKeys(i).getSubkey(i1));
          } while (!( count1 <= i1));
        } while (!( count <= i));
      }
    } else {
      count = state.keyring.getPublicCount()-1;
      if (count >= 0) {
        i = -1;
        do {
          i = i+1;
          if ((sameText(state, state.Value, SBPGPUtils.keyFP2Str(state.keyring.getPublicKeys(i).keyFP())))) addKey(state, state.keyring.getPublicKeys(i));
          int count1 = state.keyring.getPublicKeys(i).getSubkeyCount()-1;
          if (count1 < 0) continue;
          int i2 = -1;
          do {
            i2 = i2+1;
            if ((sameText(state, state.Value, SBPGPUtils.keyFP2Str(state.keyring.getPublicKeys(i).getSubkey(i2).keyFP())))) addKey(state, state.keyring.getPublicKeys(i).getSubkey(i2));
          } while (!( count1 <= i2));
        } while (!( count <= i));
      }
    }
  }
  /**
   * The value length picks the form: 8 characters compare against the short key ID text, 16
   * against the long one, and any other length adds nothing. The list choice and subkey walk are
   * the same as in checkFingerprint.
   */
  public static final void checkKeyID(ListState state) {
    int count;
    int i;
    // Reused buffer that receives each key's ID in turn.
    byte[] keyID = new byte[8];
    KeyIdState idstate = new KeyIdState();
    idstate.hiddenIs4 = false;
    idstate.parent = state;
    if (idstate.parent.Value != null && idstate.parent.Value.length() == 8) idstate.Is4 = true; else if (idstate.parent.Value != null && idstate.parent.Value.length() == 16) idstate.Is4 = false; else return;
    if (!(!idstate.parent.PublicOnly)) {
      count = idstate.parent.keyring.getSecretCount()-1;
      if (count >= 0) {
        i = -1;
        do {
          i = i+1;
          ArrayHelper.copyArray(idstate.parent.keyring.getSecretKeys(i).keyID(), keyID);
          if ((isSameKey(idstate, keyID))) addKey(idstate.parent, idstate.parent.keyring.getSecretKeys(i));
          int count1 = idstate.parent.keyring.getSecretKeys(i).getSubkeyCount()-1;
          if (count1 < 0) continue;
          int i1 = -1;
          do {
            i1 = i1+1;
            ArrayHelper.copyArray(idstate.parent.keyring.getSecretKeys(i).getSubkey(i1).keyID(), keyID);
            if ((isSameKey(idstate, keyID))) addKey(idstate.parent, idstate.parent.keyring.getSecretKeys(i).getSubkey(i1));
          } while (!( count1 <= i1));
        } while (!( count <= i));
      }
    } else {
      count = idstate.parent.keyring.getPublicCount()-1;
      if (count >= 0) {
        i = -1;
        do {
          i = i+1;
          ArrayHelper.copyArray(idstate.parent.keyring.getPublicKeys(i).keyID(), keyID);
          if ((isSameKey(idstate, keyID))) addKey(idstate.parent, idstate.parent.keyring.getPublicKeys(i));
          int count1 = idstate.parent.keyring.getPublicKeys(i).getSubkeyCount()-1;
          if (count1 < 0) continue;
          int i2 = -1;
          do {
            i2 = i2+1;
            ArrayHelper.copyArray(idstate.parent.keyring.getPublicKeys(i).getSubkey(i2).keyID(), keyID);
            if ((isSameKey(idstate, keyID))) addKey(idstate.parent, idstate.parent.keyring.getPublicKeys(i).getSubkey(i2));
          } while (!( count1 <= i2));
        } while (!( count <= i));
      }
    }
  }
  /**
   * For each key, the first user ID that userIDCorrespondsToEmail accepts adds the key. When
   * IncludeSubkeysMatchingUserIDTemplateInResult is set, all its subkeys are added too. The
   * labeled block is then left so the next key is checked. Secret keys are matched through the
   * user IDs of their public half.
   */
  public static final void checkUserID(ListState state) {
    int count;
    int i;
    if (!(!state.KeyOnly)) return;
    if (!(!state.PublicOnly)) {
      count = state.keyring.getSecretCount()-1;
      if (count >= 0) {
        i = -1;
        do {
          i = i+1;
          outerloop:
          {
            int count1 = state.keyring.getSecretKeys(i).getPublicKey().getUserIDCount()-1;
            // A key with no user IDs goes straight to the next key through the outer loop's
            // condition.
            if (count1 < 0) continue;
            int i1 = -1;
            do {
              i1 = i1+1;
              if ((SBPGPUtils.userIDCorrespondsToEmail(state.keyring.getSecretKeys(i).getPublicKey().getUserID(i1).getName(), state.Value))) {
                addKey(state, state.keyring.getSecretKeys(i));
                if (!(state.IncludeSubkeysMatchingUserIDTemplateInResult)) break outerloop;
                int count2 = state.keyring.getSecretKeys(i).getSubkeyCount()-1;
                if (count2 < 0) break outerloop;
                int i2 = -1;
                do {
                  i2 = i2+1;
                  addKey(state, state.keyring.getSecretKeys(i).getSubkey(i2));
                } while (!( count2 <= i2));
                break outerloop;
              }
            } while (!( count1 <= i1));
          }
        } while (!( count <= i));
      }
    } else {
      count = state.keyring.getPublicCount()-1;
      if (count >= 0) {
        i = -1;
        do {
          i = i+1;
          outerloop:
          {
            int count1 = state.keyring.getPublicKeys(i).getUserIDCount()-1;
            if (count1 < 0) continue;
            int i1 = -1;
            do {
              i1 = i1+1;
              if ((SBPGPUtils.userIDCorrespondsToEmail(state.keyring.getPublicKeys(i).getUserID(i1).getName(), state.Value))) {
                addKey(state, state.keyring.getPublicKeys(i));
                if (!(state.IncludeSubkeysMatchingUserIDTemplateInResult)) break outerloop;
                int count2 = state.keyring.getPublicKeys(i).getSubkeyCount()-1;
                if (count2 < 0) break outerloop;
                int i2 = -1;
                do {
                  i2 = i2+1;
                  addKey(state, state.keyring.getPublicKeys(i).getSubkey(i2));
                } while (!( count2 <= i2));
                break outerloop;
              }
            } while (!( count1 <= i1));
          }
        } while (!( count <= i));
      }
    }
  }
  public static final boolean sameText(ListState state, String text1, String text2) {
    // Case-insensitive comparison; state is not consulted.
    return text1.compareToIgnoreCase(text2) == 0;
  }
  /**
   * Reads one byte at a time through FOnRead until it gets a byte with the high bit set, a '-'
   * (0x2D), or the last chunk. The byte found is kept in FSpool so the parser can read it again.
   * Returns true only for '-'; a high-bit byte means binary input, and an input with neither
   * returns false.
   */
  public static final boolean isKeyArmored(LoadState state) {
    boolean Result = false;
    if (state.keyring.FOnRead.method.method != null) {
      state.keyring.FSpool = new byte[0];
      TSBBoolean.assign(false).fpcDeepCopy(state.Last);
      // B is sized for one byte, the count passed to each read.
      state.B = (byte[]) ArrayHelper.resize(state.B, new byte[1], false, true);
      // a set high bit starts a binary packet, '-' starts an armor header
      do {
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initArrays(bufRef, 0);
        bufRef[0] = state.B;
        int[] writtenRef = new int[] { state.Written };
        state.keyring.FOnRead.invoke(state.keyring, null, bufRef, 1, writtenRef, state.Last);
        state.B = bufRef[0];
        state.Written = writtenRef[0];
        // A read of zero bytes clears B[0], so leftover data can't satisfy the byte test.
        if (state.Written == 0) state.B[0] = 0;
      } while (!TSBBoolean.or(((state.B[0] & 0x80) == 0x80) || ((state.B[0] & 0xFF) == 0x2D), state.Last));
      // Nothing is spooled when the final read returned no bytes.
      if (state.Written > 0) {
        state.keyring.FSpool = (byte[]) ArrayHelper.resize(state.keyring.FSpool, new byte[1], false, true);
        state.keyring.FSpool[0] = (byte) (state.B[0] & 0xFF);
        if ((state.B[0] & 0xFF) == 0x2D) Result = true;
      }
    }
    return Result;
  }
  public static void fpc_init_typed_consts_helper() {
  }
  @Override
  public void Destroy() {
    // Frees every key in both lists, then the lists, processor, streams, header list and shared
    // resource, and releases the spools and boundary before the base Destroy runs.
    int count = FPublicList.getCount()-1;
    if (count >= 0) {
      int i = -1;
      do {
        i = i+1;
        ((TElPGPPublicKey) FPublicList.getItem(i)).Free();
      } while (!( count <= i));
    }
    count = FSecretList.getCount()-1;
    if (count >= 0) {
      int i = -1;
      do {
        i = i+1;
        ((TElPGPSecretKey) FSecretList.getItem(i)).Free();
      } while (!( count <= i));
    }
    Object[] publicListRef = new Object[] { FPublicList };
    SBUtils.freeAndNil(publicListRef);
    FPublicList = (ArrayList) publicListRef[0];
    Object[] secretListRef = new Object[] { FSecretList };
    SBUtils.freeAndNil(secretListRef);
    FSecretList = (ArrayList) secretListRef[0];
    Object[] processorRef = new Object[] { FProcessor };
    SBUtils.freeAndNil(processorRef);
    FProcessor = (TElPGPStreamProcessor) processorRef[0];
    Object[] streamRef = new Object[] { FStream };
    SBUtils.freeAndNil(streamRef);
    FStream = (DestructibleObject) streamRef[0];
    Object[] armoringStreamRef = new Object[] { FArmoringStream };
    SBUtils.freeAndNil(armoringStreamRef);
    FArmoringStream = (DestructibleObject) armoringStreamRef[0];
    Object[] armorHeadersRef = new Object[] { FArmorHeaders };
    SBUtils.freeAndNil(armorHeadersRef);
    FArmorHeaders = (TElStringList) armorHeadersRef[0];
    Object[] sharedResourceRef = new Object[] { FSharedResource };
    SBUtils.freeAndNil(sharedResourceRef);
    FSharedResource = (TElSharedResource) sharedResourceRef[0];
    FActiveStream = null;
    FLastPublic = null;
    FLastSecret = null;
    byte[][] spoolRef = new byte[1][];
    ArrayHelper.initArrays(spoolRef, 0);
    spoolRef[0] = FSpool;
    SBUtils.releaseArray(spoolRef);
    FSpool = spoolRef[0];
    byte[][] middleSpoolRef = new byte[1][];
    ArrayHelper.initArrays(middleSpoolRef, 0);
    middleSpoolRef[0] = FMiddleSpool;
    SBUtils.releaseArray(middleSpoolRef);
    FMiddleSpool = middleSpoolRef[0];
    String[] boundaryRef = new String[1];
    ArrayHelper.initStrings(boundaryRef, 0);
    boundaryRef[0] = FArmorBoundary;
    SBUtils.releaseString(boundaryRef);
    FArmorBoundary = boundaryRef[0];
    super.Destroy();
  }
  /**
   * When compare() matches an entry in the public view, including a secret key's public half, that
   * entry is updated from aKey and its index returned. Otherwise a copy made by assignTo is stored
   * and its FPublicList index returned. The caller keeps aKey. Example: with 2 public keys and 1
   * secret key whose public half matches, index 2 is updated and returned.
   */
  public final int addPublicKey(TElPGPPublicKey aKey) {
    int Result = 0;
    try {
      FSharedResource.waitToWrite();
      int count = getPublicCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          if ((aKey.compare(getPublicKeys(i)))) {
            getPublicKeys(i).update(aKey);
            Result = i;
            return Result;
          }
        } while (!( count <= i));
      }
      TElPGPPublicKey kcopy = new TElPGPPublicKey();
      aKey.assignTo(kcopy);
      Result = FPublicList.add_2(kcopy);
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * A matching secret key is updated in place and its index returned. Otherwise a copy is
   * appended, and a standalone public key matching the copy's public half is searched for. If one
   * is found, its data is merged into the copy, syncImplicitProps runs, and the public entry is
   * removed, so the pair appears once, as a secret key with its public half.
   */
  public final int addSecretKey(TElPGPSecretKey aKey) {
    int Result = 0;
    try {
      FSharedResource.waitToWrite();
      int count = getSecretCount()-1;
      if (count >= 0) {
        // Result doubles as the loop index, so a match returns its position directly.
        Result = -1;
        do {
          Result = Result+1;
          if ((aKey.compare(getSecretKeys(Result)))) {
            getSecretKeys(Result).update(aKey);
            return Result;
          }
        } while (!( count <= Result));
      }
      TElPGPSecretKey kcopy = new TElPGPSecretKey();
      aKey.assignTo(kcopy);
      Result = FSecretList.add_2(kcopy);
      count = FPublicList.getCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          if ((((TElPGPPublicKey) FPublicList.getItem(i)).compare(kcopy.getPublicKey()))) {
            kcopy.getPublicKey().update(((TElPGPPublicKey) FPublicList.getItem(i)));
            kcopy.syncImplicitProps();
            FPublicList.removeAt(i);
            return Result;
          }
        } while (!( count <= i));
      }
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * A certificate without a private key becomes a public key, and one with a private key becomes a
   * secret key. The temporary key is filled by assignFromX509, added as a copy, then freed; the
   * index from the add method is returned.
   */
  public final int addX509Certificate(TElX509Certificate aCertificate) {
    int Result = 0;
    FSharedResource.waitToWrite();
    try {
      if (!(aCertificate.getPrivateKeyExists())) {
        TElPGPPublicKey pk = new TElPGPPublicKey();
        try {
          pk.assignFromX509(aCertificate);
          Result = addPublicKey(pk);
        } finally 
        {
          Object[] keyRef = new Object[] { pk };
          SBUtils.freeAndNil(keyRef);
          pk = (TElPGPPublicKey) keyRef[0];
        }
      } else {
        TElPGPSecretKey pk = new TElPGPSecretKey();
        try {
          pk.assignFromX509(aCertificate);
          Result = addSecretKey(pk);
        } finally 
        {
          Object[] keyRef = new Object[] { pk };
          SBUtils.freeAndNil(keyRef);
          pk = (TElPGPSecretKey) keyRef[0];
        }
      }
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * True only when every secret key and every key in the public view report their async operation
   * finished; after the first false, && skips the remaining calls. An empty keyring gives true.
   */
  public final boolean asyncOperationFinished() {
    boolean Result = false;
    FSharedResource.waitToRead();
    try {
      Result = true;
      int count = getSecretCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          Result = Result && getSecretKeys(i).asyncOperationFinished();
        } while (!( count <= i));
      }
      count = getPublicCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          Result = Result && getPublicKeys(i).asyncOperationFinished();
        } while (!( count <= i));
      }
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * Cancels preparation on every secret key, then on every key in the public view, which again
   * includes the secret keys' public halves.
   */
  public final void cancelPreparation()
  throws InterruptedException  {
    FSharedResource.waitToRead();
    try {
      int count = getSecretCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          getSecretKeys(i).cancelPreparation();
        } while (!( count <= i));
      }
      count = getPublicCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          getPublicKeys(i).cancelPreparation();
        } while (!( count <= i));
      }
    } finally 
    {
      FSharedResource.done();
    }
  }
  /**
   * Frees each key before clearing its list, under the write side.
   */
  public final void clear() {
    try {
      FSharedResource.waitToWrite();
      int count = FPublicList.getCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          ((TElPGPPublicKey) FPublicList.getItem(i)).Free();
        } while (!( count <= i));
      }
      FPublicList.clear();
      count = FSecretList.getCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          ((TElPGPSecretKey) FSecretList.getItem(i)).Free();
        } while (!( count <= i));
      }
      FSecretList.clear();
    } finally 
    {
      FSharedResource.done();
    }
  }
  /**
   * Secret keys go first, so that when the public view follows, each secret key's public half
   * matches the entry already in aDestination and addPublicKey merges it instead of adding it
   * again. The add methods store copies, so this keyring keeps its own keys.
   */
  public final void exportTo(TElPGPKeyring aDestination) {
    try {
      FSharedResource.waitToRead();
      int count = FSecretList.getCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          aDestination.addSecretKey(getSecretKeys(i));
        } while (!( count <= i));
      }
      count = FPublicList.getCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          aDestination.addPublicKey(getPublicKeys(i));
        } while (!( count <= i));
      }
    } finally 
    {
      FSharedResource.done();
    }
  }
  /**
   * Scans the public view from startIndex and returns the index of the first key with a user ID
   * that userIDCorrespondsToEmail accepts, or -1. A startIndex past the last key returns -1
   * without scanning.
   */
  public final int findPublicKeyByEmailAddress(String emailAddress, int startIndex) {
    int Result = -1;
    try {
      FSharedResource.waitToRead();
      int count = getPublicCount()-1;
      if (count >= startIndex) {
        startIndex = startIndex-1;
        do {
          startIndex = startIndex+1;
          int count1 = getPublicKeys(startIndex).getUserIDCount()-1;
          if (count1 >= 0) {
            int i = -1;
            do {
              i = i+1;
              if ((SBPGPUtils.userIDCorrespondsToEmail(getPublicKeys(startIndex).getUserID(i).getName(), emailAddress))) {
                Result = startIndex;
                return Result;
              }
            } while (!( count1 <= i));
          }
        } while (!( count <= startIndex));
      }
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * Returns the first primary key or subkey in the public view whose fingerprint compareKeyFP
   * matches, or null. The stored object is returned, and no lock is taken beyond those inside the
   * getters.
   */
  public final TElPGPCustomPublicKey findPublicKeyByFP(byte[] keyFP) {
    int count = getPublicCount()-1;
    if (count >= 0) {
      int i = -1;
      do {
        i = i+1;
        if ((SBPGPUtils.compareKeyFP(keyFP, getPublicKeys(i).keyFP()))) return getPublicKeys(i);
        int count1 = getPublicKeys(i).getSubkeyCount()-1;
        if (count1 < 0) continue;
        int i1 = -1;
        do {
          i1 = i1+1;
          if ((SBPGPUtils.compareKeyFP(keyFP, getPublicKeys(i).getSubkey(i1).keyFP()))) return getPublicKeys(i).getSubkey(i1);
        } while (!( count1 <= i1));
      } while (!( count <= i));
    }
    return null;
  }
  /**
   * Same search as findPublicKeyByEmailAddress over the secret list, matching the user IDs of each
   * secret key's public half.
   */
  public final int findSecretKeyByEmailAddress(String emailAddress, int startIndex) {
    int Result = -1;
    try {
      FSharedResource.waitToRead();
      int count = getSecretCount()-1;
      if (count >= startIndex) {
        startIndex = startIndex-1;
        do {
          startIndex = startIndex+1;
          int count1 = getSecretKeys(startIndex).getPublicKey().getUserIDCount()-1;
          if (count1 >= 0) {
            int i = -1;
            do {
              i = i+1;
              if ((SBPGPUtils.userIDCorrespondsToEmail(getSecretKeys(startIndex).getPublicKey().getUserID(i).getName(), emailAddress))) {
                Result = startIndex;
                return Result;
              }
            } while (!( count1 <= i));
          }
        } while (!( count <= startIndex));
      }
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * Fingerprint search over secret keys and their subkeys, by the same rules as findPublicKeyByFP.
   */
  public final TElPGPCustomSecretKey findSecretKeyByFP(byte[] keyFP) {
    int count = getSecretCount()-1;
    if (count >= 0) {
      int i = -1;
      do {
        i = i+1;
        if ((SBPGPUtils.compareKeyFP(keyFP, getSecretKeys(i).keyFP()))) return getSecretKeys(i);
        int count1 = getSecretKeys(i).getSubkeyCount()-1;
        if (count1 < 0) continue;
        int i1 = -1;
        do {
          i1 = i1+1;
          if ((SBPGPUtils.compareKeyFP(keyFP, getSecretKeys(i).getSubkey(i1).keyFP()))) return getSecretKeys(i).getSubkey(i1);
        } while (!( count1 <= i1));
      } while (!( count <= i));
    }
    return null;
  }
  public String getArmorBoundary() {
    return FArmorBoundary;
  }
  public TElStringList getArmorHeaders() {
    return FArmorHeaders;
  }
  public TSBPGPReadEvent getOnRead() {
    // Returns a copy, so changing it does not change the installed handler.
    TSBPGPReadEvent temp = new TSBPGPReadEvent();
    FOnRead.fpcDeepCopy(temp);
    return temp;
  }
  public TSBPGPWriteEvent getOnWrite() {
    TSBPGPWriteEvent temp = new TSBPGPWriteEvent();
    FOnWrite.fpcDeepCopy(temp);
    return temp;
  }
  public final int getPublicCount() {
    int Result = 0;
    try {
      FSharedResource.waitToRead();
      // Size of the public view: standalone public keys plus one per secret key for its public
      // half. Example: 2 public and 3 secret keys give 5.
      Result = FSecretList.getCount() + FPublicList.getCount();
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  public final TElPGPPublicKey getPublicKeys(int index) {
    TElPGPPublicKey Result = null;
    try {
      FSharedResource.waitToRead();
      if (index < 0 || FPublicList.getCount() <= index) {
        // Indices past the public list map into the secret list. Example: with 2 public and 3
        // secret keys, index 3 gives secret key 1's public half, while index 5 or a negative index
        // gives null.
        if (FPublicList.getCount() <= index && (FSecretList.getCount() + FPublicList.getCount() > index)) Result = ((TElPGPSecretKey) FSecretList.getItem(index-FPublicList.getCount())).getPublicKey(); else Result = null;
      } else Result = ((TElPGPPublicKey) FPublicList.getItem(index));
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  public boolean getSaveSecretKeySignatures() {
    return FSaveSecretKeySignatures;
  }
  public final int getSecretCount() {
    int Result = 0;
    try {
      FSharedResource.waitToRead();
      Result = FSecretList.getCount();
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  public final TElPGPSecretKey getSecretKeys(int index) {
    TElPGPSecretKey Result = null;
    try {
      FSharedResource.waitToRead();
      // An index out of range gives null rather than an exception.
      if (index < 0 || FSecretList.getCount() <= index) Result = null; else Result = ((TElPGPSecretKey) FSecretList.getItem(index));
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  public boolean getUsePadding() {
    return FUsePadding;
  }
  public final boolean getWriteTrust() {
    return (FWriteFlags & 0x04) != 0;
  }
  /**
   * Walks the public view, each primary key and then its subkeys, converting each 8-byte ID with
   * keyID2Array before comparing. Example: index 1 with three matches. The first match lowers
   * index to 0, the second becomes Key, and the third only lowers index further; Total ends at 3.
   */
  public final TElFindPublicKeyByIDResult internalFindPublicKeyByID(byte[] keyID, int index) {
    TElFindPublicKeyByIDResult Result = new TElFindPublicKeyByIDResult();
    byte[] cur = new byte[8];
    SBUtils.emptyArray();
    try {
      FSharedResource.waitToRead();
      Result.Total = 0;
      Result.Key = null;
      int count = getPublicCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          ArrayHelper.copyArray(getPublicKeys(i).keyID(), cur);
          if (SBPGPUtils.compareKeyIDArrays(SBPGPUtils.keyID2Array(cur), keyID)) {
            Result.Total++;
            if (index != 0 || Result.Key != null) index--; else Result.Key = getPublicKeys(i);
          }
          int count1 = getPublicKeys(i).getSubkeyCount()-1;
          if (count1 < 0) continue;
          int i1 = -1;
          do {
            i1 = i1+1;
            ArrayHelper.copyArray(getPublicKeys(i).getSubkey(i1).keyID(), cur);
            if (SBPGPUtils.compareKeyIDArrays(SBPGPUtils.keyID2Array(cur), keyID)) {
              Result.Total++;
              if (index != 0 || Result.Key != null) index--; else Result.Key = getPublicKeys(i).getSubkey(i1);
            }
          } while (!( count1 <= i1));
        } while (!( count <= i));
      }
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * Same walk over the secret list only. Total counts every match. Key is the match at position
   * index, counted from 0.
   */
  public final TElFindSecretKeyByIDResult internalFindSecretKeyByID(byte[] keyID, int index) {
    TElFindSecretKeyByIDResult Result = new TElFindSecretKeyByIDResult();
    byte[] cur = new byte[8];
    SBUtils.emptyArray();
    try {
      FSharedResource.waitToRead();
      Result.Total = 0;
      Result.Key = null;
      int count = FSecretList.getCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          ArrayHelper.copyArray(getSecretKeys(i).keyID(), cur);
          if (SBPGPUtils.compareKeyIDArrays(SBPGPUtils.keyID2Array(cur), keyID)) {
            Result.Total++;
            if (index != 0 || Result.Key != null) index--; else Result.Key = getSecretKeys(i);
          }
          int count1 = getSecretKeys(i).getSubkeyCount()-1;
          if (count1 < 0) continue;
          int i1 = -1;
          do {
            i1 = i1+1;
            ArrayHelper.copyArray(getSecretKeys(i).getSubkey(i1).keyID(), cur);
            if (SBPGPUtils.compareKeyIDArrays(SBPGPUtils.keyID2Array(cur), keyID)) {
              Result.Total++;
              if (index != 0 || Result.Key != null) index--; else Result.Key = getSecretKeys(i).getSubkey(i1);
            }
          } while (!( count1 <= i1));
        } while (!( count <= i));
      }
    } finally 
    {
      FSharedResource.done();
    }
    return Result;
  }
  /**
   * Calls prepareForEncryption on every key in the public view, the public halves of secret keys
   * included.
   */
  public final void prepareForEncryption(boolean optimize) {
    FSharedResource.waitToRead();
    try {
      int count = getPublicCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          getPublicKeys(i).prepareForEncryption(optimize);
        } while (!( count <= i));
      }
    } finally 
    {
      FSharedResource.done();
    }
  }
  /**
   * Calls prepareForSigning on every secret key.
   */
  public final void prepareForSigning(boolean optimize) {
    FSharedResource.waitToRead();
    try {
      int count = getSecretCount()-1;
      if (count >= 0) {
        int i = -1;
        do {
          i = i+1;
          getSecretKeys(i).prepareForSigning(optimize);
        } while (!( count <= i));
      }
    } finally 
    {
      FSharedResource.done();
    }
  }
  /**
   * Writes every key in the public view, secret keys' public halves included, and does nothing
   * without a write handler. With armor, each key's output goes through onKeyWrite into
   * FMiddleSpool and on to the armoring stream, which reads it with onStreamRead and writes
   * armored text to FOnWrite. Without armor, each key writes to FOnWrite directly.
   */
  public final void savePublic(boolean armor)
  throws ClassNotFoundException {
    if (FOnWrite.method.method != null) {
      try {
        FSharedResource.waitToRead();
        if (armor) {
          ((TElPGPArmoringStream) FArmoringStream).setOnRead(new TSBPGPReadEvent(this, "onStreamRead", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class }));
          ((TElPGPArmoringStream) FArmoringStream).setOnWrite(FOnWrite);
          // An empty FArmorBoundary selects the public key block boundary.
          if (FArmorBoundary == null || FArmorBoundary.length() == 0) ((TElPGPArmoringStream) FArmoringStream).setBoundary("PGP PUBLIC KEY BLOCK"); else ((TElPGPArmoringStream) FArmoringStream).setBoundary(FArmorBoundary);
          ((TElPGPArmoringStream) FArmoringStream).getHeaders().clear();
          // The headers are cleared first, so headers from an earlier save don't carry over.
          if (FArmorHeaders.getCount() != 0) ((TElPGPArmoringStream) FArmoringStream).getHeaders().assign(FArmorHeaders); else ((TElPGPArmoringStream) FArmoringStream).getHeaders().add("Version: ObnoRix 24");
          // Reset before process so onStreamRead doesn't report the end while keys are still being
          // written.
          FStreamFinished = false;
          FMiddleSpool = new byte[0];
          ((TElPGPArmoringStream) FArmoringStream).process(null, null);
          boolean all5 = true;
          int count = getPublicCount()-1;
          if (count >= 0) {
            int i = -1;
            do {
              i = i+1;
              getPublicKeys(i).setUsePadding(FUsePadding);
              new TSBPGPWriteEvent(this, "onKeyWrite", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE }).fpcDeepCopy(getPublicKeys(i).FOnWrite);
              // The key's flags are saved, and bit 0x04 is set or cleared to match this keyring's
              // write-trust setting. The saved flags are put back after the key is written, so the
              // key's own setting survives.
              int prevFlags = getPublicKeys(i).FWriteFlags & 0xFF;
              if (!(getWriteTrust())) getPublicKeys(i).FWriteFlags = (byte) (getPublicKeys(i).FWriteFlags & 0xFB); else getPublicKeys(i).FWriteFlags = (byte) ((getPublicKeys(i).FWriteFlags & 0xFF | 0x04) & 0xFF);
              getPublicKeys(i).save();
              getPublicKeys(i).FWriteFlags = (byte) prevFlags;
              // all5 stays true only if every key is version 5 or later, in which case the
              // armoring stream is told not to write its CRC.
              if ( getPublicKeys(i).getVersion() < 5 ) all5 = false;
            } while (!( count <= i));
          }
          // Marks the input complete, then pumps until the spool is empty, so onStreamRead can
          // report last and the armoring stream can finish the block.
          FStreamFinished = true;
          if (all5) ((TElPGPArmoringStream) FArmoringStream).setSaveCRC(false);
          for (;;) {
            ((TElPGPArmoringStream) FArmoringStream).dataAvailable();
            if (!(FMiddleSpool != null && FMiddleSpool.length != 0)) break;
          }
        } else {
          int count = getPublicCount()-1;
          // An empty public view returns here; the finally still releases the read side.
          if (count < 0) return;
          int i1 = -1;
          do {
            i1 = i1+1;
            getPublicKeys(i1).setUsePadding(FUsePadding);
            FOnWrite.fpcDeepCopy(getPublicKeys(i1).FOnWrite);
            int prevFlags = getPublicKeys(i1).FWriteFlags & 0xFF;
            if (!(getWriteTrust())) getPublicKeys(i1).FWriteFlags = (byte) (getPublicKeys(i1).FWriteFlags & 0xFB); else getPublicKeys(i1).FWriteFlags = (byte) ((getPublicKeys(i1).FWriteFlags & 0xFF | 0x04) & 0xFF);
            getPublicKeys(i1).save();
            getPublicKeys(i1).FWriteFlags = (byte) prevFlags;
          } while (!( count <= i1));
        }
      } finally 
      {
        FSharedResource.done();
      }
    }
  }
  /**
   * Same flow as savePublic over the secret list, with the private key block as default boundary
   * and one extra flag step; the CRC decision uses the version of each secret key's public half.
   */
  public final void saveSecret(boolean armor)
  throws ClassNotFoundException {
    if (FOnWrite.method.method != null) {
      try {
        FSharedResource.waitToRead();
        if (armor) {
          ((TElPGPArmoringStream) FArmoringStream).setOnRead(new TSBPGPReadEvent(this, "onStreamRead", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class }));
          ((TElPGPArmoringStream) FArmoringStream).setOnWrite(FOnWrite);
          if (FArmorBoundary == null || FArmorBoundary.length() == 0) ((TElPGPArmoringStream) FArmoringStream).setBoundary("PGP PRIVATE KEY BLOCK"); else ((TElPGPArmoringStream) FArmoringStream).setBoundary(FArmorBoundary);
          ((TElPGPArmoringStream) FArmoringStream).getHeaders().clear();
          if (FArmorHeaders.getCount() != 0) ((TElPGPArmoringStream) FArmoringStream).getHeaders().assign(FArmorHeaders); else ((TElPGPArmoringStream) FArmoringStream).getHeaders().add("Version: ObnoRix 24");
          FStreamFinished = false;
          FMiddleSpool = new byte[0];
          ((TElPGPArmoringStream) FArmoringStream).process(null, null);
          boolean all5 = true;
          int count = FSecretList.getCount()-1;
          if (count >= 0) {
            int i = -1;
            do {
              i = i+1;
              int prevFlags = getSecretKeys(i).getWriteFlags() & 0xFF;
              if (!(getWriteTrust())) getSecretKeys(i).setWriteFlags((byte) (getSecretKeys(i).getWriteFlags() & 0xFB)); else getSecretKeys(i).setWriteFlags((byte) ((getSecretKeys(i).getWriteFlags() & 0xFF | 0x04) & 0xFF));
              // When secret-key signatures are not to be saved, bit 0x01 is also set for this save
              // and undone with the other flags afterwards.
              if (!(FSaveSecretKeySignatures)) getSecretKeys(i).setWriteFlags((byte) ((getSecretKeys(i).getWriteFlags() & 0xFF | 0x01) & 0xFF));
              new TSBPGPWriteEvent(this, "onKeyWrite", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE }).fpcDeepCopy(getSecretKeys(i).FOnWrite);
              getSecretKeys(i).save();
              getSecretKeys(i).setWriteFlags((byte) prevFlags);
              if ( getSecretKeys(i).getPublicKey().getVersion() < 5 ) all5 = false;
            } while (!( count <= i));
          }
          FStreamFinished = true;
          if (all5) ((TElPGPArmoringStream) FArmoringStream).setSaveCRC(false);
          for (;;) {
            ((TElPGPArmoringStream) FArmoringStream).dataAvailable();
            if (!(FMiddleSpool != null && FMiddleSpool.length != 0)) break;
          }
        } else {
          int count = getSecretCount()-1;
          if (count < 0) return;
          int i1 = -1;
          do {
            i1 = i1+1;
            int prevFlags = getSecretKeys(i1).getWriteFlags() & 0xFF;
            if (!(getWriteTrust())) getSecretKeys(i1).setWriteFlags((byte) (getSecretKeys(i1).getWriteFlags() & 0xFB)); else getSecretKeys(i1).setWriteFlags((byte) ((getSecretKeys(i1).getWriteFlags() & 0xFF | 0x04) & 0xFF));
            if (!(FSaveSecretKeySignatures)) getSecretKeys(i1).setWriteFlags((byte) ((getSecretKeys(i1).getWriteFlags() & 0xFF | 0x01) & 0xFF));
            FOnWrite.fpcDeepCopy(getSecretKeys(i1).FOnWrite);
            getSecretKeys(i1).save();
            getSecretKeys(i1).setWriteFlags((byte) prevFlags);
          } while (!( count <= i1));
        }
      } finally 
      {
        FSharedResource.done();
      }
    }
  }
  public void setArmorBoundary(String value) {
    FArmorBoundary = value;
  }
  public void setOnRead(TSBPGPReadEvent value) {
    // The handler is copied into FOnRead, so later changes to value have no effect.
    value.fpcDeepCopy(FOnRead);
  }
  public void setOnWrite(TSBPGPWriteEvent value) {
    value.fpcDeepCopy(FOnWrite);
  }
  public void setSaveSecretKeySignatures(boolean value) {
    FSaveSecretKeySignatures = value;
  }
  public void setUsePadding(boolean value) {
    FUsePadding = value;
  }
  public final void setWriteTrust(boolean value) {
    // Only bit 0x04 changes; the other bits stay as they are.
    if (!value) FWriteFlags = (int) (FWriteFlags & ~0x04); else FWriteFlags = (int) (FWriteFlags | 0x04);
  }
  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  static {
    fpc_init_typed_consts_helper();
  }
}
