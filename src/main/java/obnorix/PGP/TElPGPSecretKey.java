/*
 * Holds a PGP secret key with its secret subkeys and the public key it owns. It can generate such
 * a key, bind users to it, read it from a packet stream, fill it from an X.509 certificate, and
 * write it out. Reading runs a stream processor whose packet handler is switched from method to
 * method as the expected packet kind changes, and the FLast* fields carry the object being filled
 * from one callback to the next. After each packet is parsed, onPacketFinish files it under the
 * primary key, a user or a subkey. Generation runs either in one generate call or split across
 * beginGenerate and endGenerate, which share FGeneratedSubkey.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCertificateError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;

public class TElPGPSecretKey extends TElPGPCustomSecretKey {

    protected TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
    protected TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
    /**
     * Receives packets that neither the user handlers nor the subkey handlers accept; when it has
     * no method assigned, those packets are dropped instead.
     */
    protected TSBPGPPacketEvent FOnLastPacket = new TSBPGPPacketEvent();
    /**
     * Fired by doBeforeSign just before each signature this class creates is computed, so a caller
     * can adjust the signature first.
     */
    protected TSBPGPBeforeSignEvent FOnBeforeSign = new TSBPGPBeforeSignEvent();
    /**
     * Owns the stored subkeys, which are copies made by addSubkey; clearLists and removeSubkey
     * free them.
     */
    protected ArrayList FSubkeys = new ArrayList();
    /**
     * Set by beginGenerate and taken over by the eight-argument generate, which clears this field
     * and frees the object once it has been copied into the list.
     */
    protected TElPGPSecretSubkey FGeneratedSubkey = null;
    /**
     * Parser used by load; the constructor installs onKeyPacket as its first packet handler.
     */
    protected TElPGPStreamProcessor FProcessor;
    /**
     * In save, bit 4 turns on trust packet output and bit 1 suppresses every signature packet;
     * saveToStream forces the value to 1 while its keyring writes.
     */
    protected byte FWriteFlags;
    protected boolean FWriteOldPrefix;
    protected String FArmorBoundary;
    protected TElStringList FArmorHeaders;

    /**
     * Parse state shared by the packet callbacks: the signature being read, plus the subkey, user
     * and trust slot that the next signature or trust packet belongs to.
     */
    TElPGPSignature FLastSignature;
    TElPGPSecretSubkey FLastSubkey;
    TElPGPTrust FLastTrust;
    TElPGPCustomUser FLastUser;

    /**
     * Does nothing when no handler is assigned, so every signing path can call it unconditionally.
     */
    public final void doBeforeSign(TElPGPSignature signature, DestructibleObject target) {
        if (FOnBeforeSign.method.method != null) {
            FOnBeforeSign.invoke(this, signature, target);
        }
    }

    /**
     * Generates a primary key, then one subkey bound to it, then one user ID self-signed with the
     * primary key. The order matters because both signatures are made with the new primary key.
     * The whole sequence runs under the key's lock.
     */
    public final void generate(String userName, int bits, int algorithm, int subkeyBits, int subkeyAlgorithm, String userID, byte keyVersion, int expirationDays) {
        int keyVersion2;
        TElPGPSecretSubkey subkey;
        byte subkeyVersion;
        TElPGPSignature signature;
        TElPGPUserID uid;
        Object[] ref;
        // Masks the signed byte so that a caller's negative byte becomes a large unsigned value;
        // for example, -1 becomes 255 and is rejected by the range check below.
        keyVersion2 = keyVersion & 0xff;
        SBUtils.checkLicenseKey();

        // Fails when a license key is set but does not include the package checked here.
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " +
                    "Please check if you have a license for the components that you are trying to use.");
        }

        // Read-only is set once a key has been loaded, converted or completed, so generation
        // cannot overwrite it.
        if (FReadOnly || FPublicKey.FReadOnly) {
            throw new EElPGPKeyException("Cannot modify key");
        }
        // Only versions 4 to 6 are allowed here because a subkey is produced; the six-argument
        // overload also accepts version 3.
        if (keyVersion2 < 4 || keyVersion2 > 6) {
            throw new EElPGPKeyException("Unsupported version");
        }
        this.acquireLock();
        try {
            // When beginGenerate already started a subkey, that object is finished instead of a
            // new one being made. The field is cleared because the finally block below frees the
            // object.
            if (FGeneratedSubkey != null) {
                subkey = FGeneratedSubkey;
                FGeneratedSubkey = null;
            } else {
                subkey = new TElPGPSecretSubkey();
            }
            subkeyVersion = (byte) keyVersion2;
            // Produces the primary key material first, because the subkey binding signature and
            // the user ID signature below are both made with it.
            this.generate(userName, bits, algorithm, (byte) keyVersion2, expirationDays);
            // Version 6 keys get a direct-key signature carrying default preferences before
            // anything else is bound.
            if (keyVersion2 == 6) {
                this.addDirectKeySignature(true);
            }

            signature = new TElPGPSignature();
            try {
                // The subkey copies the primary's curve only when the primary has a nonzero curve
                // and the subkey algorithm is one of the three listed.
                if ((FCurve != 0) && ((subkeyAlgorithm == 18) ||
                        (subkeyAlgorithm == 19) ||
                        (subkeyAlgorithm == 22))) {
                    subkey.setCurve(FCurve);
                }
                subkey.generate(userName, subkeyBits, subkeyAlgorithm, subkeyVersion, expirationDays);
                // Adds a key expiration subpacket only for version 4 to 6 subkeys and a nonzero
                // day count; zero days leaves the signature without expiration.
                if (((subkey.FKey.getVersion() == 4) ||
                        (subkey.FKey.getVersion() == 5) ||
                        (subkey.FKey.getVersion() == 6)) &&
                        (expirationDays != 0)) {
                    signature.setKeyExpirationTime(SBPGPUtils.convertDaysToSeconds(expirationDays));
                }

                // Lets the handler adjust the binding signature, signs the subkey's public key
                // with it, attaches it to the subkey, and only then stores the subkey through
                // addSubkey.
                this.doBeforeSign(signature, subkey.getPublicKey());
                this.sign(subkey.getPublicKey(), signature, null);
                subkey.getPublicKey().addSignature(signature);

                this.addSubkey(subkey);
            }
            finally {
                // Frees both temporaries even when signing fails. addSubkey stores a copy, so
                // freeing the local subkey leaves the list entry in place.
                ref = new Object[]{signature};
                SBUtils.freeAndNil(ref);
                signature = (TElPGPSignature) ref[0];
                ref = new Object[]{subkey};
                SBUtils.freeAndNil(ref);
                subkey = (TElPGPSecretSubkey) ref[0];
            }

            // Second phase: a user ID carrying a primary-user-ID subpacket, self-signed and added
            // to the public key.
            signature = new TElPGPSignature();
            uid = new TElPGPUserID();
            try {
                uid.setName(userID);

                TElPGPPrimaryUserIDSignatureSubpacket primarySubpacket = new TElPGPPrimaryUserIDSignatureSubpacket();
                // The subpacket goes into the hashed area and is marked critical, so the signature
                // covers it.
                primarySubpacket.setHashed(true);
                primarySubpacket.setCritical(true);
                primarySubpacket.setPrimary(true);
                signature.FSignature.getSubpackets().add(primarySubpacket);

                if (((getPublicKey().FKey.getVersion() == 4) ||
                        (getPublicKey().FKey.getVersion() == 5) ||
                        (getPublicKey().FKey.getVersion() == 6)) &&
                        (expirationDays != 0)) {
                    signature.setKeyExpirationTime(SBPGPUtils.convertDaysToSeconds(expirationDays));
                }

                // The handler sees the signature before it is computed, so anything it adds to the
                // signature is covered by the signature.
                this.doBeforeSign(signature, uid);
                this.sign(getPublicKey(), uid, signature, signature.getCertificationType());
                uid.addSignature(signature);

                this.getPublicKey().addUserID(uid);
            }
            finally {
                ref = new Object[]{signature};
                SBUtils.freeAndNil(ref);
                signature = (TElPGPSignature) ref[0];
                ref = new Object[]{uid};
                SBUtils.freeAndNil(ref);
                uid = (TElPGPUserID) ref[0];
            }
        }
        finally {
            // Releases the lock whether either phase succeeded or threw.
            this.releaseLock();
        }
    }

    /**
     * First handler during load: the stream must open with a secret key packet.
     */
    public final void onKeyPacket(DestructibleObject sender, byte packetType, TElPGPEntity[] packet, TSBBoolean deleteIt) {

        // Masks the tag; the range test below then drops tags 60 to 63 without processing them.
        packetType = (byte) (packetType & 0xff);
        if (packetType < 60 || packetType >= 64) {
            // Tag 14 is also dropped; setting the slot to null tells the processor there is no
            // entity to fill.
            if (packetType == 14) {
                packet[0] = null;
            } else if (packetType == 5) {
                // Hands FKey to the processor to fill. The handler then switches to
                // onKeySignaturePacket, and onPacketFinish is registered for the rest of the
                // stream.
                packet[0] = FKey;
                ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(this, "onKeySignaturePacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
                ((TElPGPStreamProcessor) sender).setOnPacketProcessed(new TSBPGPPacketProcessedEvent(this, "onPacketFinish", new Class[]{DestructibleObject.class, TElPGPEntity.class, TSBBoolean.class}));
            } else {
                // Any other leading packet aborts the load.
                throw new EElPGPInvalidPGPSecretKeyPacketSequence("Invalid secret key packet sequence");
            }
        } else {
            packet[0] = null;
        }

    }

    /**
     * Handles packets that follow the primary key: its trust packet and its direct signatures,
     * until the first packet of another kind ends this section.
     */
    public final void onKeySignaturePacket(DestructibleObject sender, byte packetType, TElPGPEntity[] packet, TSBBoolean deleteIt) {

        packetType = (byte) (packetType & 0xff);
        if (packetType < 60 || packetType >= 64) {
            if (packetType == 14) {
                packet[0] = null;
            } else if (packetType == 12) {
                // A trust packet needs a pending slot. onPacketFinish clears FLastTrust after each
                // trust packet, so two trust packets in a row fail here.
                if (FLastTrust == null) {
                    throw new EElPGPInvalidPGPSecretKeyPacketSequence("Invalid secret key packet sequence");
                }
                // The processor fills the trust object that already exists on the key or on the
                // last filed signature.
                packet[0] = FLastTrust.FTrust;

                // Clears deleteIt for trust packets, whose entity belongs to an existing object.
                TSBBoolean.assign(false).fpcDeepCopy(deleteIt);
            } else if (packetType == 2) {
                // A new signature is filled by the processor and later filed by onPacketFinish.
                FLastSignature = new TElPGPSignature();
                packet[0] = FLastSignature.FSignature;
            } else {
                ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(this, "onUserPacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
                // Any other tag ends the key's signature section. The handler moves to
                // onUserPacket and this same packet is passed on at once through a one-element
                // array, so it is not skipped.
                TElPGPEntity[] _packet = new TElPGPEntity[]{
                        packet[0]};
                onUserPacket(sender, packetType, _packet, deleteIt);
                packet[0] = _packet[0];
            }
        } else {
            packet[0] = null;
        }

    }

    /**
     * Runs after each packet is parsed and files the entity according to its type, then updates
     * the FLast* state so that following trust or signature packets attach to the right object.
     */
    public final void onPacketFinish(DestructibleObject sender, TElPGPEntity packet, TSBBoolean deleteIt) {

        int idx;
        TElPublicKeyMaterial pkm;
        Object[] ref;

        // A null packet, meaning one the handlers dropped, is ignored.
        if (packet != null) {
            // Sets deleteIt for every non-null finished entity.
            TSBBoolean.assign(true).fpcDeepCopy(deleteIt);

            switch (packet.getPacketType() & 0xff) {
                case 2: // signature
                    // The signature is attached by precedence: first to the current user, else to
                    // the current subkey, else directly to the primary key.
                    FLastSignature.FReadOnly = true;

                    if (FLastUser == null) {
                        if (FLastSubkey == null) {
                            // Looks up the stored entry by the index that addSignature returns and
                            // takes its trust slot, so a following trust packet fills that entry's
                            // trust.
                            FLastTrust = FPublicKey.getSignatures(FPublicKey.addSignature(FLastSignature)).FTrust;
                        } else {
                            FLastTrust = FLastSubkey.FPublicKey.getSignatures(FLastSubkey.FPublicKey.addSignature(FLastSignature)).FTrust;
                            // A subkey signature may update that subkey's expiration time.
                            FLastSubkey.refreshKeyExpirationTime(FLastSignature);
                        }
                    } else {
                        FLastTrust = FLastUser.getSignature(FLastUser.addSignature(FLastSignature)).FTrust;
                        // A user certification may update the primary key's expiration time.
                        refreshKeyExpirationTime(FLastSignature);
                    }
                    // The parsed signature is freed here; its stored entry stays reachable by
                    // index.
                    ref = new Object[]{FLastSignature};
                    SBUtils.freeAndNil(ref);
                    FLastSignature = (TElPGPSignature) ref[0];
                    break;

                case 5: // secret key
                    // Round-trips the parsed secret material through export and import on this
                    // key; the temporary material is freed even if the import fails.
                    pkm = exportKeyMaterial(true);
                    try {
                        importKeyMaterial(pkm);
                    }
                    finally {
                        ref = new Object[]{pkm};
                        SBUtils.freeAndNil(ref);
                        pkm = (TElPublicKeyMaterial) ref[0];
                    }

                    // Locks both halves and copies the public part of the parsed packet into the
                    // public key.
                    FReadOnly = true;
                    FPublicKey.FReadOnly = true;
                    FPublicKey.FKey.assignFromSecret(FKey);

                    // After the primary key only its own trust slot is pending, and no user or
                    // subkey is current.
                    FLastTrust = FPublicKey.FTrust;
                    FLastSignature = null;
                    FLastSubkey = null;

                    FLastUser = null;
                    break;

                case 7: // secret subkey
                    // Same export and import round-trip for the parsed subkey.
                    pkm = FLastSubkey.exportKeyMaterial(true);
                    try {
                        FLastSubkey.importKeyMaterial(pkm);
                    }
                    finally {
                        ref = new Object[]{pkm};
                        SBUtils.freeAndNil(ref);
                        pkm = (TElPublicKeyMaterial) ref[0];
                    }
                    FLastSubkey.FReadOnly = true;
                    FLastSubkey.FPublicKey.FReadOnly = true;
                    FLastSubkey.FPublicKey.FKey.assignFromSecret(FLastSubkey.FKey);

                    // addSubkey either stores a copy or merges into a matching subkey, and returns
                    // the index either way. The parsed object is freed and FLastSubkey is pointed
                    // at the stored entry, so the subkey's signatures and trust attach to the kept
                    // object.
                    idx = addSubkey(FLastSubkey);
                    ref = new Object[]{FLastSubkey};
                    SBUtils.freeAndNil(ref);
                    FLastSubkey = (TElPGPSecretSubkey) ref[0];
                    FLastSubkey = getSubkey(idx);
                    FLastTrust = FLastSubkey.FPublicKey.FTrust;
                    FLastSignature = null;

                    FLastUser = null;
                    break;

                case 12: // trust
                    // A trust packet consumes the pending slot, so another trust packet without
                    // something new in between is rejected.
                    FLastTrust = null;
                    break;

                case 13: // user ID
                case 17: // user attribute
                    // The processor has filled the user's packet; it is locked before being
                    // stored.
                    FLastUser.FReadOnly = true;

                    // User attributes synchronize their images before they are stored. Both
                    // branches store a copy, free the parsed user, and re-point FLastUser at the
                    // stored entry by index.
                    if (!(FLastUser instanceof TElPGPUserID)) {
                        ((TElPGPUserAttr) FLastUser).synchronizeImages();
                        idx = getPublicKey().addUserAttr(((TElPGPUserAttr) FLastUser));
                        ref = new Object[]{FLastUser};
                        SBUtils.freeAndNil(ref);
                        FLastUser = (TElPGPCustomUser) ref[0];

                        FLastUser = getPublicKey().getUserAttr(idx);
                    } else {
                        idx = getPublicKey().addUserID(((TElPGPUserID) FLastUser));
                        ref = new Object[]{FLastUser};
                        SBUtils.freeAndNil(ref);
                        FLastUser = (TElPGPCustomUser) ref[0];
                        FLastUser = getPublicKey().getUserID(idx);
                    }

                    // The stored user's trust slot becomes pending, and its following signatures
                    // attach to it through FLastUser.
                    FLastTrust = FLastUser.FTrust;
                    FLastSignature = null;
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Handles the subkey section: each subkey packet starts a new subkey. Any other tag goes to
     * the application handler, or is dropped.
     */
    public final void onSubkeyPacket(DestructibleObject sender, byte packetType, TElPGPEntity[] packet, TSBBoolean deleteIt) {

        packetType = (byte) (packetType & 0xff);
        if (packetType < 60 || packetType >= 64) {
            if (packetType == 14) {
                packet[0] = null;
            } else if (packetType == 7) {
                // Creates the subkey whose FKey the processor fills. Its signatures and trust are
                // then read by onSubkeySignaturePacket.
                FLastSubkey = new TElPGPSecretSubkey();
                packet[0] = FLastSubkey.FKey;
                ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeySignaturePacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
            } else { // pass it to the application if needed

                // With an application handler, that handler becomes the processor's handler for
                // the rest of the stream and also receives this packet. Without one, the packet is
                // discarded and deleteIt is set.
                if (FOnLastPacket.method.method != null) {
                    ((TElPGPStreamProcessor) sender).setOnPacket(FOnLastPacket);
                    TElPGPEntity[] _packet = new TElPGPEntity[]{
                            packet[0]};

                    FOnLastPacket.invoke(sender, packetType, _packet, deleteIt);
                    packet[0] = _packet[0];

                } else {
                    packet[0] = null;
                    TSBBoolean.assign(true).fpcDeepCopy(deleteIt);
                }
            }

        } else {
            packet[0] = null;
        }

    }

    /**
     * Mirrors onKeySignaturePacket for subkeys. A packet of another kind returns control to
     * onSubkeyPacket, so one subkey can follow another.
     */
    public final void onSubkeySignaturePacket(DestructibleObject sender, byte packetType, TElPGPEntity[] packet, TSBBoolean deleteIt) {

        packetType = (byte) (packetType & 0xff);
        if (packetType < 60 || packetType >= 64) {
            if (packetType == 14) {
                packet[0] = null;
            } else if (packetType == 12) {
                // Trust packets need a pending slot, which is the subkey's own or that of its last
                // filed signature.
                if (FLastTrust == null) {
                    throw new EElPGPInvalidPGPSecretKeyPacketSequence("Invalid secret key packet sequence");
                }
                packet[0] = FLastTrust.FTrust;

                TSBBoolean.assign(false).fpcDeepCopy(deleteIt);
            } else if (packetType == 2) {
                FLastSignature = new TElPGPSignature();
                packet[0] = FLastSignature.FSignature;
            } else {
                ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeyPacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
                TElPGPEntity[] _packet = new TElPGPEntity[]{
                        packet[0]};
                onSubkeyPacket(sender, packetType, _packet, deleteIt);
                packet[0] = _packet[0];
            }
        } else {
            packet[0] = null;
        }

    }

    /**
     * Handles the section after the primary key's signatures: user IDs, user attributes, and the
     * first subkey. Anything else goes to the application handler, or is dropped.
     */
    public final void onUserPacket(DestructibleObject sender, byte packetType, TElPGPEntity[] packet, TSBBoolean deleteIt) {


        packetType = (byte) (packetType & 0xff);
        if (packetType < 60 || packetType >= 64) {
            if (packetType == 14) {
                packet[0] = null;
            } else if (packetType == 13) {
                // FLastUser records the new user, so that onPacketFinish can store it and its
                // following signatures attach to it.
                TElPGPUserID id = new TElPGPUserID();
                FLastUser = id;
                packet[0] = id.FPacket;
                ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(this, "onUserSignaturePacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
            } else if ((FKey.getVersion() == 4 || FKey.getVersion() == 5 || FKey.getVersion() == 6) && packetType == 17) {
                TElPGPUserAttr attr = new TElPGPUserAttr();
                FLastUser = attr;
                packet[0] = attr.FPacket;
                ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(this, "onUserSignaturePacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
            } else if ((FKey.getVersion() == 4 || FKey.getVersion() == 5 || FKey.getVersion() == 6) && packetType == 7) {
                ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeyPacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
                TElPGPEntity[] _packet = new TElPGPEntity[]{
                        packet[0]};
                onSubkeyPacket(sender, packetType, _packet, deleteIt);
                packet[0] = _packet[0];
            } else { // pass it to the application if needed

                // Unhandled packets go to the application handler, which then takes over the
                // stream. Without a handler they are dropped and deleteIt is set.
                if (FOnLastPacket.method.method != null) {
                    ((TElPGPStreamProcessor) sender).setOnPacket(FOnLastPacket);
                    TElPGPEntity[] _packet = new TElPGPEntity[]{
                            packet[0]};

                    FOnLastPacket.invoke(sender, packetType, _packet, deleteIt);

                    packet[0] = _packet[0];
                } else {
                    packet[0] = null;
                    TSBBoolean.assign(true).fpcDeepCopy(deleteIt);
                }
            }
        } else {
            packet[0] = null;
        }

    }

    /**
     * Reads the trust and signature packets that follow a user ID or attribute. Any other tag
     * hands control back to onUserPacket, so the next user or the first subkey is handled there.
     */
    public final void onUserSignaturePacket(DestructibleObject sender, byte packetType, TElPGPEntity[] packet, TSBBoolean deleteIt) {

        packetType = (byte) (packetType & 0xff);
        if (packetType < 60 || packetType >= 64) {
            if (packetType == 14) // do nothing
            {
                packet[0] = null;
            } else if (packetType == 12) {
                // Without a pending trust slot, a trust packet here breaks the expected sequence
                // and aborts the load.
                if (FLastTrust == null) {
                    throw new EElPGPInvalidPGPSecretKeyPacketSequence("Invalid secret key packet sequence");
                }
                packet[0] = FLastTrust.FTrust;

                TSBBoolean.assign(false).fpcDeepCopy(deleteIt);
            } else if (packetType == 2) {
                FLastSignature = new TElPGPSignature();
                packet[0] = FLastSignature.FSignature;
            } else {
                ((TElPGPStreamProcessor) sender).setOnPacket(new TSBPGPPacketEvent(this, "onUserPacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
                TElPGPEntity[] _packet = new TElPGPEntity[]{
                        packet[0]};
                onUserPacket(sender, packetType, _packet, deleteIt);
                packet[0] = _packet[0];
            }
        } else {
            packet[0] = null;
        }

    }

    /**
     * Builds an empty key whose public half points back to it, with a parser ready to start at
     * onKeyPacket.
     */
    public TElPGPSecretKey() {
        super();

        FProcessor = new TElPGPStreamProcessor();
        FProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onKeyPacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));

        FPublicKey = new TElPGPPublicKey();
        ((TElPGPPublicKey) FPublicKey).FSecretKey = this;

        // Resets the fallback packet handler to an empty event, so unhandled packets are dropped
        // until a handler is assigned.
        new TSBPGPPacketEvent().fpcDeepCopy(FOnLastPacket);


        FWriteFlags = (byte) 0;
        FWriteOldPrefix = false;
        FArmorBoundary = "";
        FArmorHeaders = new TElStringList();
    }

    @SuppressWarnings("unchecked")
    public static TElPGPSecretKey create(Class fpcVIClass) {
        TElPGPSecretKey.CreateInvoker invoker = new TElPGPSecretKey.CreateInvoker();
        new TElPGPSecretKey.CreateInvoker(fpcVIClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);

        return invoker.invoke();
    }

    @SuppressWarnings("unchecked")
    public static TElPGPSecretKey create__fpcvirtualclassmethod__(Class fpcVIClass) {
        return new TElPGPSecretKey();
    }

    /**
     * Empty; it runs once from the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void Destroy() {
        Object[] ref;
        clearLists();
        ref = new Object[]{FProcessor};
        SBUtils.freeAndNil(ref);
        FProcessor = (TElPGPStreamProcessor) ref[0];
        ref = new Object[]{FSubkeys};
        SBUtils.freeAndNil(ref);
        FSubkeys = (ArrayList) ref[0];
        ref = new Object[]{FArmorHeaders};
        SBUtils.freeAndNil(ref);
        FArmorHeaders = (TElStringList) ref[0];
        if (FGeneratedSubkey != null) {
            ref = new Object[]{FGeneratedSubkey};
            SBUtils.freeAndNil(ref);
            FGeneratedSubkey = (TElPGPSecretSubkey) ref[0];
        }
        super.Destroy();
    }

    /**
     * Adds a direct-key self-signature to the public key. With useDefaults the signature first
     * receives fixed preference subpackets: eight symmetric, ten hash and two compression entries,
     * plus six AEAD ciphersuite pairs, each in the listed order.
     */
    public final void addDirectKeySignature(boolean useDefaults) {
        TElPGPSignature signature;

        signature = new TElPGPSignature();
        try {
            if (useDefaults) {
                // Each preference extension is added through addExtension and then fetched back by
                // the index it returns, so that its entries can be set.
                TElPGPSignatureSubpacket subpacket = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.sePreferredSymAlg, true, false));
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferredCount(8);
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferred(0, (byte) 1);
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferred(1, (byte) 2);
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferred(2, (byte) 3);
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferred(3, (byte) 4);
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferred(4, (byte) 7);
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferred(5, (byte) 8);
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferred(6, (byte) 9);
                ((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) subpacket).setPreferred(7, (byte) 10);

                subpacket = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.sePreferredHashAlg, true, false));
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferredCount(10);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(0, (byte) 1);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(1, (byte) 2);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(2, (byte) 3);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(3, (byte) 8);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(4, (byte) 9);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(5, (byte) 10);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(6, (byte) 11);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(7, (byte) 12);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(8, (byte) 13);
                ((TElPGPPreferredHashAlgorithmsSignatureSubpacket) subpacket).setPreferred(9, (byte) 14);

                subpacket = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.sePreferredComprAlg, true, false));
                ((TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) subpacket).setPreferredCount(2);
                ((TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) subpacket).setPreferred(0, (byte) 1);
                ((TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) subpacket).setPreferred(1, (byte) 3);

                subpacket = signature.getExtensions(signature.addExtension(TSBPGPSignatureExtension.sePreferredAEADCiphersuites, true, false));
                ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) subpacket).addCiphersuite(7, 2);
                ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) subpacket).addCiphersuite(7, 3);
                ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) subpacket).addCiphersuite(9, 2);
                ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) subpacket).addCiphersuite(9, 3);
                ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) subpacket).addCiphersuite(8, 2);
                ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) subpacket).addCiphersuite(8, 3);
            }

            // The handler can change the subpackets before directSign computes the signature over
            // the public key; the signature is attached afterwards.
            this.doBeforeSign(signature, getPublicKey());
            this.directSign(getPublicKey(), signature);
            this.getPublicKey().addSignature(signature);

        }
        finally {
            // The temporary signature is freed even when signing fails.
            Object[] ref = {signature};
            SBUtils.freeAndNil(ref);
            signature = (TElPGPSignature) ref[0];
        }

    }

    /**
     * Stores a copy of the subkey and returns its index. A subkey that compares equal to an
     * existing entry updates that entry in place and returns its index, so loading the same subkey
     * twice keeps one entry.
     */
    public final int addSubkey(TElPGPSecretSubkey key) {
        int result;
        int i;
        TElPGPSecretSubkey nkey;

        // -1 is returned only when isValidSubkey rejects the key, which its shown body never does.
        result = -1;

        // Version 2 and 3 primary keys cannot carry subkeys.
        if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2)) {
            throw new EElPGPInvalidKeyException("Invalid key version");
        }

        if (!isValidSubkey(key)) {
            return result;
        }

        for (i = 0; i <= getSubkeyCount() - 1; i++) {
            if (key.compare(getSubkey(i))) {
                getSubkey(i).update(key);
                return i;
            }
        }


        // The caller keeps ownership of key; the list holds a separate object filled by assign.
        nkey = new TElPGPSecretSubkey();
        nkey.assign(key);

        // Links the copy and its public half to this key and its public key, so each subkey can
        // reach its primary.
        nkey.FSupkey = this;
        nkey.getPublicKey().FSupkey = getPublicKey();

        syncImplicitProps();

        result = FSubkeys.add_2(nkey);

        return result;
    }

    @Override
    public void assign(TElPGPCustomSecretKey source) {
        super.assign(source);

        if (!(source instanceof TElPGPSecretKey)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        FProcessor.assign(((TElPGPSecretKey) source).FProcessor);
        // Removes subkeys from the front until none remain; each removal frees the subkey.
        while (FSubkeys.getCount() > 0) {
            this.removeSubkey(0);
        }
        for (int i = 0; i <= ((TElPGPSecretKey) source).getSubkeyCount() - 1; i++) {
            this.addSubkey(((TElPGPSecretKey) source).getSubkey(i));
        }
        FWriteFlags = (byte) (((TElPGPSecretKey) source).FWriteFlags & 0xff);
        FArmorBoundary = ((TElPGPSecretKey) source).FArmorBoundary;
        FArmorHeaders.assign(((TElPGPSecretKey) source).FArmorHeaders);

    }

    /**
     * Turns a certificate with a private key into this secret key. The public half comes from the
     * certificate; the secret part is either taken as key material or rebuilt from the raw private
     * key buffer. The key is read-only afterwards.
     */
    public final void assignFromX509(TElX509Certificate source) {
        byte[] buffer = new byte[0];
        byte[] tmp = new byte[0];
        byte[] secretData = new byte[0];
        int keyType, len, i;
        boolean decoded;
        TElRSAKeyMaterial rkm;
        TElDSAKeyMaterial dkm;
        Object[] ref;

        byte[] mpi_n = new byte[0];
        byte[] mpi_e = new byte[0];
        byte[] mpi_d = new byte[0];
        byte[] mpi_p = new byte[0];
        byte[] mpi_q = new byte[0];
        byte[] mpi_u = new byte[0];
        byte[] mpi_dp = new byte[0];
        byte[] mpi_dq = new byte[0];

        byte[] mpi_g = new byte[0];
        byte[] mpi_x = new byte[0];
        byte[] mpi_y = new byte[0];

        // A read-only key, for example one already loaded, cannot be overwritten.
        if ((FReadOnly) || (getPublicKey().FReadOnly)) {
            throw new EElPGPKeyException("Cannot modify key");
        }
        if (!source.getPrivateKeyExists()) {
            throw new EElPGPKeyException("Private key is not available");
        }


        this.acquireLock();
        try {
            tmp = new byte[0];

            // The public key is filled first and its header fields are mirrored into FKey, so both
            // halves agree on version, timestamp, expiry and algorithm.
            getPublicKey().assignFromX509(source);
            FKey.setVersion(getPublicKey().FKey.getVersion());
            FKey.setTimestamp(getPublicKey().FKey.getTimestamp());
            FKey.setExpires(getPublicKey().FKey.getExpires());
            FKey.setPublicKeyAlgorithm((byte) (getPublicKey().FKey.getPublicKeyAlgorithm() & 0xff));
            // S2K usage and symmetric algorithm are both set to zero here.
            FKey.setS2KUsage((byte) 0);
            FKey.setSymmetricAlgorithm((byte) 0);
            // Copies the six public material slots, numbered 0 to 5, from the public key into the
            // secret key packet.
            for (i = 0; i <= 5; i++) {
                FKey.setKeyMaterial(i, SBStrUtils.copy(getPublicKey().FKey.getKeyMaterial(i)));
            }

            // When the private key cannot be exported as bytes, the certificate's key material
            // object is imported with the header values set above.
            if (!source.getPrivateKeyExtractable()) {
                this.importKeyMaterial(source.getKeyMaterial(), FKey.getTimestamp(), FKey.getVersion(), FKey.getExpires());
            } else {
                // the first call only reports the required buffer size
                byte[][] bufferRef = {buffer};
                int[] sizeRef = {0};
                // The size reported by the first call is used to allocate the buffer for the
                // second call, and the buffer is trimmed to the length the second call returns.
                source.saveKeyToBuffer(bufferRef, sizeRef);
                buffer = bufferRef[0];
                len = sizeRef[0];
                buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[len], false, true);
                bufferRef = new byte[][]{buffer};
                sizeRef = new int[]{len};
                source.saveKeyToBuffer(bufferRef, sizeRef);
                buffer = bufferRef[0];
                len = sizeRef[0];
                buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[len], false, true);

                keyType = source.getPublicKeyAlgorithm();

                // Types 0 to 3 are read as RSA and types 4 and 5 as DSA; type 6 raises a
                // not-implemented error, and any other type raises an unsupported-algorithm error.
                switch (keyType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        rkm = new TElRSAKeyMaterial();
                        try {
                            byte[][] nRef = {mpi_n};
                            int[] nSize = {0};
                            byte[][] eRef = {mpi_e};
                            int[] eSize = {0};
                            byte[][] dRef = {mpi_d};
                            int[] dSize = {0};
                            byte[][] pRef = {mpi_p};
                            int[] pSize = {0};
                            byte[][] qRef = {mpi_q};
                            int[] qSize = {0};
                            byte[][] dpRef = {mpi_dp};
                            int[] dpSize = {0};
                            byte[][] dqRef = {mpi_dq};
                            int[] dqSize = {0};
                            byte[][] uRef = {mpi_u};
                            int[] uSize = {0};
                            // the first call only reports the component sizes
                            rkm.decodePrivateKey(buffer, 0, len, nRef, 0, nSize, eRef, 0, eSize, dRef, 0, dSize,
                                    pRef, 0, pSize, qRef, 0, qSize, dpRef, 0, dpSize, dqRef, 0, dqSize,
                                    uRef, 0, uSize);
                            mpi_n = nRef[0];
                            mpi_e = eRef[0];
                            mpi_d = dRef[0];
                            mpi_p = pRef[0];
                            mpi_q = qRef[0];
                            mpi_dp = dpRef[0];
                            mpi_dq = dqRef[0];
                            mpi_u = uRef[0];
                            if (!(nSize[0] > 0 && eSize[0] > 0 && dSize[0] > 0 && pSize[0] > 0 && qSize[0] > 0
                                    && dpSize[0] > 0 && dqSize[0] > 0 && uSize[0] > 0)) {
                                throw new EElCertificateError("Invalid X.509 certificate");
                            }
                            // The outputs are sized from the first pass; the second call then
                            // fills them.
                            mpi_n = (byte[]) ArrayHelper.setLength(mpi_n, new byte[nSize[0]], false, true);
                            mpi_e = (byte[]) ArrayHelper.setLength(mpi_e, new byte[eSize[0]], false, true);
                            mpi_d = (byte[]) ArrayHelper.setLength(mpi_d, new byte[dSize[0]], false, true);
                            mpi_p = (byte[]) ArrayHelper.setLength(mpi_p, new byte[pSize[0]], false, true);
                            mpi_q = (byte[]) ArrayHelper.setLength(mpi_q, new byte[qSize[0]], false, true);
                            mpi_dp = (byte[]) ArrayHelper.setLength(mpi_dp, new byte[dpSize[0]], false, true);
                            mpi_dq = (byte[]) ArrayHelper.setLength(mpi_dq, new byte[dqSize[0]], false, true);
                            mpi_u = (byte[]) ArrayHelper.setLength(mpi_u, new byte[uSize[0]], false, true);

                            nRef[0] = mpi_n;
                            eRef[0] = mpi_e;
                            dRef[0] = mpi_d;
                            pRef[0] = mpi_p;
                            qRef[0] = mpi_q;
                            dpRef[0] = mpi_dp;
                            dqRef[0] = mpi_dq;
                            uRef[0] = mpi_u;
                            decoded = rkm.decodePrivateKey(buffer, 0, len, nRef, 0, nSize, eRef, 0, eSize, dRef, 0, dSize,
                                    pRef, 0, pSize, qRef, 0, qSize, dpRef, 0, dpSize, dqRef, 0, dqSize,
                                    uRef, 0, uSize);
                            mpi_n = nRef[0];
                            mpi_e = eRef[0];
                            mpi_d = dRef[0];
                            mpi_p = pRef[0];
                            mpi_q = qRef[0];
                            mpi_dp = dpRef[0];
                            mpi_dq = dqRef[0];
                            mpi_u = uRef[0];
                            if (!decoded) {
                                throw new EElCertificateError("Invalid X.509 certificate");
                            }
                            // Trims the components that are kept to the lengths the second call
                            // reported. dp and dq are decoded but not placed in the secret data.
                            mpi_d = (byte[]) ArrayHelper.setLength(mpi_d, new byte[dSize[0]], false, true);
                            mpi_p = (byte[]) ArrayHelper.setLength(mpi_p, new byte[pSize[0]], false, true);
                            mpi_q = (byte[]) ArrayHelper.setLength(mpi_q, new byte[qSize[0]], false, true);
                            mpi_u = (byte[]) ArrayHelper.setLength(mpi_u, new byte[uSize[0]], false, true);
                        }
                        finally {
                            ref = new Object[]{rkm};
                            SBUtils.freeAndNil(ref);
                            rkm = (TElRSAKeyMaterial) ref[0];
                        }


                        // The secret data is the MPI encodings of d, p, q and u, one after
                        // another. For example, encodings of 258, 130, 130 and 130 bytes make len
                        // go 258, 388, 518, 648, and each piece is copied at len minus its own
                        // length.
                        tmp = SBPGPUtils.writeMPInt2(mpi_d);


                        len = (tmp != null) ? tmp.length : 0;
                        secretData = (byte[]) ArrayHelper.setLength(secretData, new byte[len], false, true);
                        SBBufferUtils.sbMove(tmp, 0, secretData, 0, len);
                        tmp = SBPGPUtils.writeMPInt2(mpi_p);


                        len = len + ((tmp != null) ? tmp.length : 0);
                        secretData = (byte[]) ArrayHelper.setLength(secretData, new byte[len], false, true);
                        // A null encoding counts as zero bytes, so it adds no length and copies
                        // nothing.
                        SBBufferUtils.sbMove(tmp, 0, secretData, len - ((tmp != null) ? tmp.length : 0), ((tmp != null) ? tmp.length : 0));
                        tmp = SBPGPUtils.writeMPInt2(mpi_q);


                        len = len + ((tmp != null) ? tmp.length : 0);
                        secretData = (byte[]) ArrayHelper.setLength(secretData, new byte[len], false, true);
                        SBBufferUtils.sbMove(tmp, 0, secretData, len - ((tmp != null) ? tmp.length : 0), ((tmp != null) ? tmp.length : 0));

                        tmp = SBPGPUtils.writeMPInt2(mpi_u);


                        len = len + ((tmp != null) ? tmp.length : 0);
                        secretData = (byte[]) ArrayHelper.setLength(secretData, new byte[len], false, true);
                        SBBufferUtils.sbMove(tmp, 0, secretData, len - ((tmp != null) ? tmp.length : 0), ((tmp != null) ? tmp.length : 0));

                        setSecretData(secretData);
                        break;
                    case 4:
                    case 5:
                        dkm = new TElDSAKeyMaterial();
                        try {
                            byte[][] pRef = {mpi_p};
                            int[] pSize = {0};
                            byte[][] qRef = {mpi_q};
                            int[] qSize = {0};
                            byte[][] gRef = {mpi_g};
                            int[] gSize = {0};
                            byte[][] yRef = {mpi_y};
                            int[] ySize = {0};
                            byte[][] xRef = {mpi_x};
                            int[] xSize = {0};
                            // the first call only reports the component sizes
                            dkm.decodePrivateKey(buffer, 0, len, pRef, 0, pSize, qRef, 0, qSize, gRef, 0, gSize,
                                    yRef, 0, ySize, xRef, 0, xSize);
                            mpi_p = pRef[0];
                            mpi_q = qRef[0];
                            mpi_g = gRef[0];
                            mpi_y = yRef[0];
                            mpi_x = xRef[0];
                            if (pSize[0] <= 0 || qSize[0] <= 0 || gSize[0] <= 0 || ySize[0] <= 0 || xSize[0] <= 0) {
                                throw new EElCertificateError("Invalid X.509 certificate");
                            }
                            mpi_p = (byte[]) ArrayHelper.setLength(mpi_p, new byte[pSize[0]], false, true);
                            mpi_q = (byte[]) ArrayHelper.setLength(mpi_q, new byte[qSize[0]], false, true);
                            mpi_g = (byte[]) ArrayHelper.setLength(mpi_g, new byte[gSize[0]], false, true);
                            mpi_y = (byte[]) ArrayHelper.setLength(mpi_y, new byte[ySize[0]], false, true);
                            mpi_x = (byte[]) ArrayHelper.setLength(mpi_x, new byte[xSize[0]], false, true);

                            pRef[0] = mpi_p;
                            qRef[0] = mpi_q;
                            gRef[0] = mpi_g;
                            yRef[0] = mpi_y;
                            xRef[0] = mpi_x;
                            decoded = dkm.decodePrivateKey(buffer, 0, len, pRef, 0, pSize, qRef, 0, qSize, gRef, 0, gSize,
                                    yRef, 0, ySize, xRef, 0, xSize);
                            mpi_p = pRef[0];
                            mpi_q = qRef[0];
                            mpi_g = gRef[0];
                            mpi_y = yRef[0];
                            mpi_x = xRef[0];
                            if (!decoded) {
                                throw new EElCertificateError("Invalid X.509 certificate");
                            }
                            mpi_x = (byte[]) ArrayHelper.setLength(mpi_x, new byte[xSize[0]], false, true);
                            secretData = SBPGPUtils.writeMPInt2(mpi_x);
                            setSecretData(secretData);
                        }
                        finally {
                            ref = new Object[]{dkm};
                            SBUtils.freeAndNil(ref);
                            dkm = (TElDSAKeyMaterial) ref[0];
                        }
                        break;
                    case 6:
                        throw new EElPGPNotImplementedException("Internal exception [%d]");
                    default:
                        throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
                }
            }
            // Marked read-only only after the secret data is set; on an exception the key stays
            // writable.
            FReadOnly = true;
        }
        finally {
            // The lock is released, and every temporary buffer and component array is cleared, on
            // both the success and the failure path.
            this.releaseLock();
            SBUtils.releaseArrays(new byte[][]{buffer}, new byte[][]{tmp}, new byte[][]{secretData});
            SBUtils.releaseArrays(new byte[][]{mpi_n}, new byte[][]{mpi_p}, new byte[][]{mpi_e},
                    new byte[][]{mpi_q}, new byte[][]{mpi_u}, new byte[][]{mpi_g});
            SBUtils.releaseArrays(new byte[][]{mpi_x}, new byte[][]{mpi_y}, new byte[][]{mpi_d},
                    new byte[][]{mpi_dp}, new byte[][]{mpi_dq});
        }

    }

    @Override
    public void assignTo(TElPGPCustomSecretKey target) {
        if (!(target instanceof TElPGPSecretKey)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPSecretKey) target).assign(this);
    }

    @Override
    public boolean asyncOperationFinished() {
        boolean result;

        result = super.asyncOperationFinished();
        for (int i = 0; i <= getSubkeyCount() - 1; i++) {
            if ((result) && (getSubkey(i).asyncOperationFinished())) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Starts background generation of the primary key and of one subkey; endGenerate finishes
     * both.
     */
    public final void beginGenerate(int userBits, int userAlgorithm, int subkeyBits, int subkeyAlgorithm) throws InterruptedException {


        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " +
                    "Please check if you have a license for the components that you are trying to use.");
        }

        if (FReadOnly || FPublicKey.FReadOnly) {
            throw new EElPGPKeyException("Cannot modify key");
        }
        // A non-null FGenerationKM means a generation is already running; a second call would
        // overwrite its state.
        if (FGenerationKM != null) {
            throw new EElPGPInvalidOperationException("Key is already being generated");
        }
        this.beginGenerate(userBits, userAlgorithm);
        try {
            FGeneratedSubkey = new TElPGPSecretSubkey();
            FGeneratedSubkey.beginGenerate(subkeyBits, subkeyAlgorithm);

        } catch (Throwable e) {
            try {
                Object[] ref = {FGeneratedSubkey};
                SBUtils.freeAndNil(ref);
                FGeneratedSubkey = (TElPGPSecretSubkey) ref[0];
                throw e;
            } finally {
                this.cancelGeneration();
            }
        }
    }

    /**
     * Adds a user ID or user attribute to the public key and certifies the stored entry with a new
     * self-signature. Objects of any other type are ignored.
     */
    public final void bindUser(TElPGPCustomUser user) {
        TElPGPSignature signature = new TElPGPSignature();
        try {
            int idx;
            TElPGPCustomUser boundUser;
            if ((user instanceof TElPGPUserID)) {

                idx = getPublicKey().addUserID((TElPGPUserID) user);

                doBeforeSign(signature, user);
                // Signs the entry stored at idx, not the object passed in, and then locks that
                // entry.
                sign(getPublicKey(), getPublicKey().getUserID(idx), signature, signature.getCertificationType());

                getPublicKey().getUserID(idx).FReadOnly = true;
                boundUser = getPublicKey().getUserID(idx);

            } else if ((user instanceof TElPGPUserAttr)) {
                idx = getPublicKey().addUserAttr((TElPGPUserAttr) user);
                doBeforeSign(signature, user);

                sign(getPublicKey(), getPublicKey().getUserAttr(idx), signature, signature.getCertificationType());
                getPublicKey().getUserAttr(idx).FReadOnly = true;
                boundUser = getPublicKey().getUserAttr(idx);

            } else {
                // Nothing is added for other types; the finally block still frees the unused
                // signature.
                return;
            }

            // The signature is attached to the locked stored entry, whichever kind of user it is.
            boundUser.addSignature(signature);
        } finally {
            Object[] ref = {signature};
            SBUtils.freeAndNil(ref);
            signature = (TElPGPSignature) ref[0];
        }

    }

    @Override
    public void cancelPreparation() throws InterruptedException {
        super.cancelPreparation();

        for (int i = 0; i <= getSubkeyCount() - 1; i++) {
            getSubkey(i).cancelPreparation();
        }
    }

    /**
     * Frees each non-null subkey and empties the list. Users and signatures on the public key are
     * not touched here.
     */
    public void clearLists() {
        for (int i = 0; i <= FSubkeys.getCount() - 1; i++)
            if (FSubkeys.getItem(i) != null) {
                ((TElPGPSecretSubkey) FSubkeys.getItem(i)).Free();
            }

        FSubkeys.clear();
    }

    /**
     * Finishes a generation begun with beginGenerate, using the bit sizes and algorithms recorded
     * then. With a pending subkey it calls the eight-argument generate, which takes over
     * FGeneratedSubkey; otherwise it calls the six-argument one.
     */
    public final void endGenerate(String userName, String userID, byte keyVersion, int expirationDays) {
        int keyVersion2;
        TElPGPCustomSecretKey subkey;
        int userBits, userAlgorithm;
        keyVersion2 = keyVersion & 0xff;

        // Fails unless beginGenerate has set up generation state.
        if (FGenerationKM == null) {
            throw new EElPGPKeyException("Key is not being generated, use BeginGenerate() method");
        }

        subkey = FGeneratedSubkey;
        userBits = FGenerationBits;
        userAlgorithm = FGenerationAlgorithm;

        if (subkey != null) {
            this.generate(userName, userBits, userAlgorithm, subkey.FGenerationBits,
                    subkey.FGenerationAlgorithm, userID, (byte) keyVersion2, expirationDays);
        } else {
            this.generate(userName, userBits, userAlgorithm, userID, (byte) keyVersion2,
                    expirationDays);
        }
    }

    public String getArmorBoundary() {
        return FArmorBoundary;
    }

    public TElStringList getArmorHeaders() {
        return FArmorHeaders;
    }

    /**
     * Returns a copy of the handler, so changing the result does not affect this key; use
     * setOnBeforeSign to replace it.
     */
    public TSBPGPBeforeSignEvent getOnBeforeSign() {
        TSBPGPBeforeSignEvent result = new TSBPGPBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPReadEvent getOnRead() {
        TSBPGPReadEvent result = new TSBPGPReadEvent();
        FOnRead.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPWriteEvent getOnWrite() {
        TSBPGPWriteEvent result = new TSBPGPWriteEvent();
        FOnWrite.fpcDeepCopy(result);
        return result;
    }

    public final TElPGPPublicKey getPublicKey() {
        return (TElPGPPublicKey) FPublicKey;
    }

    /**
     * Returns null for an index outside 0 to count minus 1 instead of throwing.
     */
    public final TElPGPSecretSubkey getSubkey(int index) {
        if (index < 0 || (FSubkeys.getCount() <= index)) {
            return null;
        }
        return (TElPGPSecretSubkey) FSubkeys.getItem(index);
    }

    public final int getSubkeyCount() {
        return FSubkeys.getCount();
    }

    public byte getWriteFlags() {
        return (byte) (FWriteFlags & 0xff);
    }

    public boolean getWriteOldPrefix() {
        return FWriteOldPrefix;
    }

    /**
     * Accepts every subkey; addSubkey calls it before storing anything.
     */
    public final boolean isValidSubkey(TElPGPSecretSubkey key) {
        return true;
    }

    /**
     * Clears all subkeys and public key lists, unlocks both halves, and reparses the key from the
     * OnRead source through the packet handlers. Without an OnRead handler, the key is left empty
     * and writable.
     */
    public void load() throws ClassNotFoundException {

        this.acquireLock();
        try {
            clearLists();
            getPublicKey().clearLists();
            FReadOnly = false;
            getPublicKey().FReadOnly = false;

            if (FOnRead.method.method != null) {
                try {
                    FProcessor.setOnRead(FOnRead);
                    // Resets the parser to its start state, because the previous load left it
                    // pointing at a later handler.
                    FProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onKeyPacket", new Class[]{DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
                    FProcessor.process(null, null);
                }
                finally {
                    // The parse state is cleared even when parsing throws, so a later load does
                    // not attach packets to stale objects.
                    FLastSignature = null;
                    FLastUser = null;
                    FLastSubkey = null;
                }
            }
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * The stream is freed even when loading fails.
     */
    public final void loadFromFile(String fileName) {
        TElFileStream stream;
        stream = new TElFileStream(fileName, "r", false);
        try {
            loadFromStream(stream);
        }
        finally {
            Object[] ref = {stream};
            SBUtils.freeAndNil(ref);
            stream = (TElFileStream) ref[0];
        }
    }

    /**
     * Parses the stream as a keyring and copies in its first secret key; any further secret keys
     * are ignored. A keyring with no secret keys raises an invalid-data error.
     */
    public void loadFromStream(TElStream source) {
        TElPGPKeyring keyring;

        keyring = new TElPGPKeyring();
        try {
            keyring.load(null, source, true);
            if (keyring.getSecretCount() > 0) {
                assign(keyring.getSecretKeys(0));
            } else {
                throw new EElPGPInvalidKeyException("Invalid PGP key data");
            }
        }
        finally {
            Object[] ref = {keyring};
            SBUtils.freeAndNil(ref);
            keyring = (TElPGPKeyring) ref[0];
        }
    }

    @Override
    public void prepareForSigning(boolean osslProvider) {
        super.prepareForSigning(osslProvider);
        for (int i = 0; i <= getSubkeyCount() - 1; i++) {
            getSubkey(i).prepareForSigning(osslProvider);
        }
    }

    /**
     * Writes the key packet by packet through OnWrite. The order is: key, its trust, direct
     * signatures, each user ID, each user attribute, then subkeys for version 4 to 6. Each trust
     * packet follows its owner when write flag bit 4 is set. Nothing is written without an OnWrite
     * handler.
     */
    public void save() {
        byte[] encrKey;
        int i, j, k, l, m;

        // Only a read-only key is complete enough to save, meaning one that was loaded, converted
        // or generated.
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        // An empty encrypted key means the secret part cannot be written.
        encrKey = FKey.getEncryptedKey();
        if (encrKey == null || (encrKey.length == 0)) {
            throw new EElPGPKeyException("Private key material is not exportable");
        }
        this.acquireLock();
        try {
            // The primary key and the subkeys below are written in the old packet format.
            FKey.setOldPacket(true);
            if (FOnWrite.method.method != null) {
                FKey.setOnWrite(FOnWrite);
                FKey.save(null, null);

                // Bit 4 of the write flags enables trust output; for example, flags 5 write trust
                // packets and skip signatures.
                boolean writeTrust = (((short) (((short) (FWriteFlags & 0xff)) & 4)) != 0);
                TElPGPTrust trust = FPublicKey.FTrust;
                if (writeTrust) {
                    trust.FTrust.setOnWrite(FOnWrite);
                    trust.FTrust.save(null, null);
                }

                // Bit 1 suppresses every signature, including user and subkey signatures; user and
                // subkey packets are still written.
                boolean noSelfSignatures = (((short) (((short) (FWriteFlags & 0xff)) & 1)) != 0);
                if (!noSelfSignatures) {
                    for (i = 0; i <= getPublicKey().getSignatureCount() - 1; i++) {
                        // Null entries in the lists are skipped rather than written.
                        if (getPublicKey().getSignatures(i) == null) {
                            continue;
                        }
                        getPublicKey().getSignatures(i).FSignature.setOnWrite(FOnWrite);
                        getPublicKey().getSignatures(i).FSignature.save(null, null);
                        trust = getPublicKey().getSignatures(i).FTrust;
                        if (writeTrust) {
                            trust.FTrust.setOnWrite(FOnWrite);
                            trust.FTrust.save(null, null);
                        }
                    }
                }

                for (j = 0; j <= getPublicKey().getUserIDCount() - 1; j++) {
                    if (getPublicKey().getUserID(j) == null) {
                        continue;
                    }
                    TElPGPEntity packet = getPublicKey().getUserID(j).FPacket;
                    packet.setOnWrite(FOnWrite);
                    packet.save(null, null);
                    trust = getPublicKey().getUserID(j).FTrust;
                    if (writeTrust) {
                        trust.FTrust.setOnWrite(FOnWrite);
                        trust.FTrust.save(null, null);
                    }
                    if (noSelfSignatures) {
                        continue;
                    }
                    for (k = 0; k <= getPublicKey().getUserID(j).getSignatureCount() - 1; k++) {
                        if (getPublicKey().getUserID(j).getSignature(k)==null) {
                            continue;
                        }
                        getPublicKey().getUserID(j).getSignature(k).FSignature.setOnWrite(FOnWrite);
                        getPublicKey().getUserID(j).getSignature(k).FSignature.save(null, null);
                        trust = getPublicKey().getUserID(j).getSignature(k).FTrust;
                        if (writeTrust) {
                            trust.FTrust.setOnWrite(FOnWrite);
                            trust.FTrust.save(null, null);
                        }
                    }
                }

                for (l = 0; l <= getPublicKey().getUserAttrCount() - 1; l++) {
                    if (getPublicKey().getUserAttr(l) == null) {
                        continue;
                    }
                    TElPGPEntity _packet = getPublicKey().getUserAttr(l).FPacket;
                    _packet.setOnWrite(FOnWrite);
                    _packet.save(null, null);
                    trust = getPublicKey().getUserAttr(l).FTrust;
                    if (writeTrust) {
                        trust.FTrust.setOnWrite(FOnWrite);
                        trust.FTrust.save(null, null);
                    }

                    if (noSelfSignatures) {
                        continue;
                    }

                    for (m = 0; m <= getPublicKey().getUserAttr(l).getSignatureCount() - 1; m++) {
                        if (getPublicKey().getUserAttr(l).getSignature(m)==null) {
                            continue;
                        }
                        getPublicKey().getUserAttr(l).getSignature(m).FSignature.setOnWrite(FOnWrite);
                        getPublicKey().getUserAttr(l).getSignature(m).FSignature.save(null, null);
                        trust = getPublicKey().getUserAttr(l).getSignature(m).FTrust;
                        if (writeTrust) {
                            trust.FTrust.setOnWrite(FOnWrite);
                            trust.FTrust.save(null, null);
                        }

                    }
                }

                // Subkeys are written only for version 4 to 6 primary keys, each followed by its
                // trust and its binding signatures.
                if ((FKey.getVersion() == 4) ||
                        (FKey.getVersion() == 5) ||
                        (FKey.getVersion() == 6)) {
                    for (i = 0; i <= getSubkeyCount() - 1; i++) {
                        if (getSubkey(i) == null) {
                            continue;
                        }
                        getSubkey(i).FKey.setOnWrite(FOnWrite);
                        getSubkey(i).FKey.setOldPacket(true);
                        getSubkey(i).FKey.save(null, null);
                        trust = getSubkey(i).FPublicKey.FTrust;
                        if (writeTrust) {
                            trust.FTrust.setOnWrite(FOnWrite);
                            trust.FTrust.save(null, null);
                        }
                        if (noSelfSignatures) {
                            continue;
                        }

                        for (m = 0; m <= getSubkey(i).getPublicKey().getSignatureCount() - 1; m++) {
                            if (getSubkey(i).getPublicKey().getSignatures(m)==null) {
                                continue;
                            }
                            getSubkey(i).getPublicKey().getSignatures(m).FSignature.setOnWrite(FOnWrite);
                            getSubkey(i).getPublicKey().getSignatures(m).FSignature.save(null, null);
                            trust = getSubkey(i).getPublicKey().getSignatures(m).FTrust;
                            if (writeTrust) {
                                trust.FTrust.setOnWrite(FOnWrite);
                                trust.FTrust.save(null, null);
                            }

                        }
                    }
                }

            }
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Only a read-only key can be saved; the file stream is freed even when writing fails.
     */
    public final void saveToFile(String fileName, boolean armor) {
        TElFileStream stream;
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }

        stream = new TElFileStream(fileName, "rw", false);
        try {
            saveToStream(stream, armor);
        }
        finally {
            Object[] ref = {stream};
            SBUtils.freeAndNil(ref);
            stream = (TElFileStream) ref[0];
        }
    }

    /**
     * Writes the key through a temporary keyring, optionally armored. For version 2 and 3 keys
     * with the old prefix enabled and armoring on, a plain-text summary line precedes the output.
     */
    public void saveToStream(TElStream destination, boolean armor) {
        byte[] encrKey;
        TElPGPKeyring keyring;
        String buffer, idStr, headerStr, dateStr, userIDStr;
        String[] strRef;
        byte[] bytes;
        int flags;

        encrKey = FKey.getEncryptedKey();
        // Refuses to write when the secret part has no encrypted key bytes.
        if (encrKey == null || (encrKey.length == 0)) {
            throw new EElPGPKeyException("Private key material is not exportable");
        }
        if (getWriteOldPrefix() && (FKey.getVersion() < 4) && (armor)) {
            strRef = new String[]{"Type Bits/KeyID    Date       User ID\r\n"};
            ArrayHelper.concat("Type Bits/KeyID    Date       User ID\r\n", "sec  ", strRef);
            headerStr = strRef[0];
            // The summary uses the first user ID's name, or "Unknown" when the key has no public
            // key or no user IDs.
            if ((getPublicKey() != null) && (getPublicKey().getUserIDCount() > 0)) {
                userIDStr = getPublicKey().getUserID(0).getName();
            } else {
                userIDStr = "Unknown";
            }

            dateStr = SBDateUtils.formatDateTime("yyyy/MM/dd", getTimeStamp());

            strRef = new String[]{headerStr};
            // Builds the line from the key size in bits, a slash, the key ID, the date and the
            // user name, followed by two line breaks.
            ArrayHelper.concatMulti(strRef, new String[]{headerStr, Integer.toString(getBitsInKey()), "/",
                    SBPGPUtils.keyID2Str(keyID(), true)});
            idStr = strRef[0];

            strRef = new String[]{idStr};
            ArrayHelper.concatMulti(strRef, new String[]{idStr, " ", dateStr, " ", userIDStr, "\r\n\r\n"});
            buffer = strRef[0];
            bytes = SBUtils.bytesOfString(buffer);
            destination.write(bytes, 0, ((bytes != null) ? bytes.length : 0));

            SBUtils.releaseString(new String[]{buffer});
            SBUtils.releaseString(new String[]{userIDStr});
            SBUtils.releaseString(new String[]{dateStr});

            SBUtils.releaseArray(new byte[][]{bytes});
        }
        keyring = new TElPGPKeyring();
        try {
            // Saves the caller's flags and forces them to 1 while the keyring writes this key,
            // then restores them afterwards. The keyring is also told not to write trust packets.
            flags = FWriteFlags & 0xff;
            FWriteFlags = 1;
            keyring.setWriteTrust(false);
            keyring.addSecretKey(this);
            keyring.setArmorBoundary(FArmorBoundary);
            keyring.getArmorHeaders().assign(FArmorHeaders);
            keyring.save(null, destination, armor);
        }
        finally {
            Object[] ref = {keyring};
            SBUtils.freeAndNil(ref);
            keyring = (TElPGPKeyring) ref[0];
        }
        FWriteFlags = (byte) flags;
    }

    public void setArmorBoundary(String armorBoundary) {
        FArmorBoundary = armorBoundary;
    }

    public void setOnBeforeSign(TSBPGPBeforeSignEvent handler) {
        // Copies the handler into the field; later changes to the passed object have no effect
        // here.
        handler.fpcDeepCopy(FOnBeforeSign);
    }

    public void setOnRead(TSBPGPReadEvent handler) {
        handler.fpcDeepCopy(FOnRead);
    }

    public void setOnWrite(TSBPGPWriteEvent handler) {
        handler.fpcDeepCopy(FOnWrite);
    }

    public void setWriteFlags(byte writeFlags) {
        // Stores all eight bits unchanged; save tests only bits 1 and 4.
        FWriteFlags = (byte) (writeFlags & 0xff);
    }

    public void setWriteOldPrefix(boolean writeOldPrefix) {
        FWriteOldPrefix = writeOldPrefix;
    }

    @Override
    public void syncImplicitProps() {
        int i;

        super.syncImplicitProps();
        for (i = 0; i <= getSubkeyCount() - 1; i++) {
            getSubkey(i).syncImplicitProps();
        }
    }

    @Override
    public void update(TElPGPCustomSecretKey source) {
        int i;

        if (!(source instanceof TElPGPSecretKey)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        super.update(source);

        for (i = 0; i <= ((TElPGPSecretKey) source).getSubkeyCount() - 1; i++) {
            this.addSubkey((TElPGPSecretSubkey) ((TElPGPSecretKey) source).FSubkeys.getItem(i));
        }

        getPublicKey().update(((TElPGPSecretKey) source).getPublicKey());
        // Resyncs after the merge, so subkeys added above pick up the current primary-key
        // properties.
        syncImplicitProps();
    }

    /**
     * Frees and removes the subkey at index; returns false, doing nothing, for an index outside
     * the list.
     */
    public final boolean removeSubkey(int index) {
        boolean result;

        result = (0 <= index) && (FSubkeys.getCount() > index);
        if (result) {
            this.getSubkey(index).Free();
            FSubkeys.removeAt(index);
        }
        return result;
    }

    /**
     * Generates a primary key with a single self-signed user ID and no subkey. Versions 3 to 6 are
     * accepted; unlike the eight-argument overload, this method takes no lock.
     */
    public final void generate(String userName, int userBits, int userAlgorithm, String userID, byte keyVersion, int expirationDays) {
        int keyVersion2;
        TElPGPSignature signature;
        TElPGPUserID uid;
        Object[] ref;

        keyVersion2 = keyVersion & 0xff;

        // check the license key before calling the protected method
        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " +
                    "Please check if you have a license for the components that you are trying to use.");
        }

        if (FReadOnly || FPublicKey.FReadOnly) {
            throw new EElPGPKeyException("Cannot modify key");
        }
        // Version 3 is allowed here because no subkey is made.
        if (keyVersion2 < 3 || keyVersion2 > 6) {
            throw new EElPGPKeyException("Unsupported version");
        }

        this.generate(userName, userBits, userAlgorithm, (byte) keyVersion2, expirationDays);
        if (keyVersion2 == 6) {
            this.addDirectKeySignature(true);
        }

        signature = new TElPGPSignature();
        uid = new TElPGPUserID();
        try {
            uid.setName(userID);

            // Version 3 keys write the user ID and its signature in the old packet format and get
            // neither a primary-user-ID subpacket nor an expiration subpacket.
            if (keyVersion2 <= 3) {
                uid.FPacket.setOldPacket(true);
                signature.FSignature.setOldPacket(true);

            } else {
                TElPGPPrimaryUserIDSignatureSubpacket primarySubpacket = new TElPGPPrimaryUserIDSignatureSubpacket();
                primarySubpacket.setHashed(true);
                primarySubpacket.setCritical(true);
                primarySubpacket.setPrimary(true);
                signature.FSignature.getSubpackets().add(primarySubpacket);

                // The expiration subpacket is added only for version 4 to 6 public keys and a
                // nonzero day count.
                if (((getPublicKey().FKey.getVersion() == 4) ||
                        (getPublicKey().FKey.getVersion() == 5) ||
                        (getPublicKey().FKey.getVersion() == 6))
                        && (expirationDays != 0)) {
                    signature.setKeyExpirationTime(SBPGPUtils.convertDaysToSeconds(expirationDays));
                }
            }

            this.doBeforeSign(signature, uid);
            this.sign(getPublicKey(), uid, signature, signature.getCertificationType());
            uid.addSignature(signature);

            this.getPublicKey().addUserID(uid);
        }
        finally {
            // The user ID and signature are freed in the finally block, on both success and
            // failure.
            ref = new Object[]{signature};
            SBUtils.freeAndNil(ref);
            signature = (TElPGPSignature) ref[0];
            ref = new Object[]{uid};
            SBUtils.freeAndNil(ref);
            uid = (TElPGPUserID) ref[0];
        }
    }

    /**
     * A subkey that is not in the list gives index -1, so nothing is removed and the result is
     * false.
     */
    public final boolean removeSubkey(TElPGPSecretSubkey subkey) {
        return removeSubkey(FSubkeys.indexOf(subkey));
    }

    /**
     * Removes the index-th subkey, counting from zero, whose fingerprint matches. For example,
     * with index 1 the first match decrements index to 0 and the second match is removed. A
     * negative index acts like 0; the result is false when there are too few matches.
     */
    public final boolean removeSubkey(byte[] keyFP, int index) {
        int i;

        for (i = 0; i <= FSubkeys.getCount() - 1; i++) {
            if (SBPGPUtils.compareKeyFP(getSubkey(i).keyFP(), keyFP)) {
                if (index <= 0) {
                    return removeSubkey(i);
                } else {
                    index--;
                }
            }
        }
        return false;
    }

    /**
     * Invoker used by create to reach the class-level constructor method.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {

        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object vclassInstance, String methodName, Class[] paramTypes) {
            super(vclassInstance, methodName, paramTypes);
        }

        public CreateInvoker() { }

        /**
         * Calls the bound method with no arguments and casts the result to a TElPGPSecretKey.
         */
        public final TElPGPSecretKey invoke() {
            return (TElPGPSecretKey) invokeObjectFunc(new Object[] { });
        }
    }

    static {
        // Runs the empty initializer helper once when the class loads.
        fpc_init_typed_consts_helper();
    }
}
