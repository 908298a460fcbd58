/*
 * Keeps a pool of pre-generated key shares for the supported groups, so a handshake can take a
 * ready share instead of waiting for key generation. actualize tops the pool up to FDepth shares
 * per enabled group. getNextKeyShare removes a matching pooled share or generates one on the spot,
 * and releaseKeyShare puts a share back. The enabled-group list filters both refilling and
 * retrieval. actualize, clear, the getNext methods and releaseKeyShare read and change FShares
 * only under the FCS write lock, while key generation itself runs outside that lock.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElSSLKeyShareProvider extends TSBBaseObject 
{


    /**
     * Pooled TElSSLKeyShareInfo objects. The pool owns them until a getNext method removes one and
     * hands it to the caller, or clear frees them.
     */
    protected ArrayList FShares;
    /**
     * Lock guarding FShares. Every waitToWrite call is paired with done in a finally block, so an
     * exception never leaves it held.
     */
    protected TElSharedResource FCS;
    
    protected TSBSSLKeyShareProviderMode FMode;
    /**
     * Groups that actualize refills and that the getNext methods accept. It starts as a copy of
     * all entries of SB_KSP_SUPPORTED_GROUPS.
     */
    protected int[] FEnabledGroups;
    /**
     * Target number of pooled shares per enabled group that actualize fills up to.
     */
    protected int FDepth;
    
    public TSBSSLKeyShareProviderMode getMode() {
        return FMode;
    }
    
    public final void setMode(TSBSSLKeyShareProviderMode value) {
        
    }
    
    public int getDepth() {
        return FDepth;
    }
    
    public void setDepth(int value) {
        FDepth = value;
    }
    
    public TElSSLKeyShareProvider() {
        FShares = new ArrayList();
        FCS = new TElSharedResource();
        // Starts in on-demand mode with depth 2 and every supported group enabled. The pool stays
        // empty until actualize or releaseKeyShare adds shares.
        FMode = TSBSSLKeyShareProviderMode.kspmOnDemand;
        FDepth = 2;
        enableAllGroups();
    }
    
    @Override
    public void Destroy() {
        // clear must run first because it uses FCS and FShares, which are freed just after it.
        clear();
        {
            Object[] tmp8 = new Object[1];
            tmp8[0] = FCS;
            SBUtils.freeAndNil(tmp8);
            FCS = (TElSharedResource)tmp8[0];
        }
        {
            Object[] tmp9 = new Object[1];
            tmp9[0] = FShares;
            SBUtils.freeAndNil(tmp9);
            FShares = (ArrayList)tmp9[0];
        }
        FEnabledGroups = new int[0];
        super.Destroy();
    }
    
    public final void actualize() {
        // One counter per entry of SB_KSP_SUPPORTED_GROUPS at the same index. Every loop in this
        // class reads that table at indexes 0 to 9.
        int[] shareCounts = new int[10];
        boolean matches;
        {
            int i = 0;
            while (true) {
                shareCounts[i] = 0;
                {
                    if (i == 9) break;
                }
                i++;
            }
        }
        // Counting pass under the lock. A share whose algorithm is not in the supported table
        // matches no entry and is not counted.
        FCS.waitToWrite();
        try {
            int i = 0;
            int stop_2 = FShares.getCount() - 1;
            if (i <= stop_2) while (true) {
                {
                    TElSSLKeyShareInfo share = (TElSSLKeyShareInfo)FShares.getItem(i);
                    {
                        int j = 0;
                        while (true) {
                            matches = share.FKexAlgorithm == SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[j];
                            if (matches) {
                                shareCounts[j]++;
                                break;
                            }
                            if (j == 9) break;
                            j++;
                        }
                    }
                }
                if (i == stop_2) break;
                i++;
            }
        }
        finally {
            FCS.done();
        }
        {
            // Fill pass: for each enabled group, generate shares until its count reaches
            // getDepth(). Example: with depth 2 and one pooled share for a group, one new share is
            // made. Values 256 to 260 go to FFDHE generation, all others to the elliptic-curve
            // path.
            int i = 0;
            while (true) {
                if (isGroupEnabled(SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i])) {
                    while (getDepth() > shareCounts[i]) {
                        TElSSLKeyShareInfo share = null;
                        if ((SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i] < 256) || (SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i] > 260)) {
                            share = this.generateECDHEKeyShare(SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i]);
                        }
                        else {
                            share = this.generateFFDHEKeyShare(SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i]);
                        }
                        // The counter rises before each insert, so the loop runs exactly
                        // getDepth() minus the starting count times. Shares that other callers
                        // take meanwhile are not noticed, because the counts were taken earlier.
                        shareCounts[i]++;
                        // The lock is held only for the insert, not during generation, so other
                        // callers can take or return shares while a slow key generation runs.
                        FCS.waitToWrite();
                        try {
                            FShares.add_2(share);
                        }
                        finally {
                            FCS.done();
                        }
                    }
                }
                if (i == 9) break;
                i++;
            }
        }
    }
    
    public final void clear() {
        FCS.waitToWrite();
        try {
            // The inner finally empties the list even if freeing one share throws, and the outer
            // finally always releases the lock.
            try {
                {
                    int i = 0;
                    int stop_3 = FShares.getCount() - 1;
                    if (i <= stop_3) while (true) {
                        {
                            ((TElSSLKeyShareInfo)(FShares.getItem(i))).Free();
                        }
                        if (i == stop_3) break;
                        i++;
                    }
                }
            }
            finally {
                FShares.clear();
            }
        }
        finally {
            FCS.done();
        }
    }
    
    public final void enableAllGroups() {
        // Resizes to 10 slots and overwrites them, so earlier enable or disable calls are undone
        // and the order follows the supported table.
        FEnabledGroups = (int[]) ArrayHelper.setLength(FEnabledGroups, new int[10], false, true);
        {
            int i = 0;
            while (true) {
                FEnabledGroups[i] = SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i];
                {
                    if (i == 9) break;
                }
                i++;
            }
        }
    }
    
    public final void disableAllGroups() {
        // With an empty list isGroupEnabled is false for every group, so actualize makes nothing
        // and every getNext call throws.
        FEnabledGroups = new int[0];
    }
    
    /**
     * Linear scan of the supported table. It does not look at which groups are currently enabled.
     */
    public final boolean isGroupSupported(int group) {
        boolean result = false;
        int i = 0;
        while (true) {
            result = SBSSLCommon.SB_KSP_SUPPORTED_GROUPS[i] == group;
            if (result) {
                return true;
            }
            {
                if (i == 9) break;
            }
            i++;
        }
        return false;
    }
    
    public final boolean isGroupEnabled(int group) {
        boolean result = false;
        {
            int i = 0;
            // A null list counts as length 0, so the method returns false instead of failing.
            int stop_4 = (FEnabledGroups != null ? FEnabledGroups.length : 0) - 1;
            if (i <= stop_4) while (true) {
                result = FEnabledGroups[i] == group;
                if (result) {
                    return true;
                }
                if (i == stop_4) break;
                i++;
            }
        }
        return false;
    }
    
    public final void disableGroup(int group) {
        // Unsupported groups raise an error. A supported group that is not enabled leaves the list
        // unchanged, because the scan stops once i reaches l.
        if (!isGroupSupported(group)) {
            throw new EElSSLError(73743, "Group is not supported");
        }
        {
            int i = 0;
            int l = (FEnabledGroups != null ? FEnabledGroups.length : 0);
            while (true) {
                // Removes only the first match: later entries shift left by one place and the
                // array shrinks by one. Example: [A, B, C] with B disabled becomes [A, C].
                if ((i < l) && (FEnabledGroups[i] == group)) {
                    {
                        int j = i;
                        int stop_5 = l - 2;
                        if (j <= stop_5) while (true) {
                            FEnabledGroups[j] = FEnabledGroups[j + 1];
                            if (j == stop_5) break;
                            j++;
                        }
                    }
                    FEnabledGroups = (int[]) ArrayHelper.setLength(FEnabledGroups, new int[l - 1], false, true);
                    break;
                }
                else {
                    if (l <= i) break;
                    i++;
                }
            }
        }
    }
    
    public final void enableGroup(int group) {
        if (!isGroupSupported(group)) {
            throw new EElSSLError(73743, "Group is not supported");
        }
        // Appends at the end only when the group is missing, so this path never adds a duplicate;
        // enabling an already enabled group does nothing.
        if (!isGroupEnabled(group)) {
            int l = (FEnabledGroups != null ? FEnabledGroups.length : 0);
            FEnabledGroups = (int[]) ArrayHelper.setLength(FEnabledGroups, new int[l + 1], false, true);
            FEnabledGroups[l] = group;
        }
    }
    
    public final TElSSLKeyShareInfo generateECDHEKeyShare(int group) {
        TElSSLKeyShareInfo result = null;
        TElECKeyMaterial keyMaterial;
        TSBInteger pubLen;
        byte[] pub;
        TSBInteger prvLen;
        byte[] prv;
        byte[] seed25519;
        keyMaterial = null;
        prvLen = new TSBInteger();
        prv = SBUtils.emptyArray();
        pubLen = new TSBInteger();
        pub = SBUtils.emptyArray();
        seed25519 = SBUtils.emptyArray();
        result = null;
        try {
            // 0x1D and 0x1E are built directly with the 25519 and 448 scalar multiplications. Any
            // other value goes through TElECKeyMaterial, using the curve that getCurveByTlsCurve
            // maps it to.
            switch (group) {
                case 0x1D:{
                    result = new TElSSLKeyShareInfo();
                    result.setKexAlgorithm(0x1D);
                    result.FPrivateValue = (byte[]) ArrayHelper.setLength(result.FPrivateValue, new byte[32], false, true);
                    {
                        int i = 0;
                        while (true) {
                            // Each byte is taken from sbRndGenerate(0x0100) and masked to 8 bits,
                            // filling all 32 bytes.
                            result.FPrivateValue[i] = (byte)(SBRandom.sbRndGenerate(0x0100) & 255);
                            {
                                if (i == 31) break;
                            }
                            i++;
                        }
                    }
                    // Clamping: the low three bits of the first byte are cleared, and in the last
                    // byte the top bit is cleared and the next bit set. Read little-endian, the
                    // scalar is therefore a multiple of 8 with bit 254 as its highest set bit.
                    result.FPrivateValue[0] = (byte)((result.FPrivateValue[0] & 255) & 0xf8);
                    result.FPrivateValue[31] = (byte)((result.FPrivateValue[31] & 255) & 0x7f);
                    result.FPrivateValue[31] = (byte)((result.FPrivateValue[31] & 255) | 0x40);
                    try {
                        // The point is the little-endian encoding of 9, 32 bytes long; the loop
                        // zeroes bytes 1 to 31. The public value is the private scalar times this
                        // point.
                        seed25519 = (byte[]) ArrayHelper.setLength(seed25519, new byte[32], false, true);
                        seed25519[0] = 9;
                        {
                            int i = 0;
                            while (true) {
                                seed25519[i + 1] = 0;
                                {
                                    if (i == 30) break;
                                }
                                i++;
                            }
                        }
                        result.FPublicValue = (byte[]) ArrayHelper.setLength(result.FPublicValue, new byte[32], false, true);
                        SBEdMath.cryptoScalarMult25519(result.FPrivateValue, seed25519, result.FPublicValue);
                    }
                    finally {
                        // The temporary point buffer is released whether or not the multiplication
                        // throws.
                        byte[][] tmp1 = new byte[1][];
                        ArrayHelper.initializeArray(tmp1, 0);
                        {
                            tmp1[0] = seed25519;
                        }
                        SBUtils.releaseArray(tmp1);
                        seed25519 = tmp1[0];
                    }
                    break;
                }
                case 0x1E:{
                    result = new TElSSLKeyShareInfo();
                    result.setKexAlgorithm(0x1E);
                    // Same steps with 56-byte values and point 5; the loop below zeroes bytes 1 to
                    // 55.
                    result.FPrivateValue = (byte[]) ArrayHelper.setLength(result.FPrivateValue, new byte[56], false, true);
                    {
                        int i = 0;
                        while (true) {
                            result.FPrivateValue[i] = (byte)(SBRandom.sbRndGenerate(0x0100) & 255);
                            {
                                if (i == 55) break;
                            }
                            i++;
                        }
                    }
                    try {
                        seed25519 = (byte[]) ArrayHelper.setLength(seed25519, new byte[56], false, true);
                        seed25519[0] = 5;
                        {
                            int i = 0;
                            while (true) {
                                seed25519[i + 1] = 0;
                                {
                                    if (i == 54) break;
                                }
                                i++;
                            }
                        }
                        result.FPublicValue = (byte[]) ArrayHelper.setLength(result.FPublicValue, new byte[56], false, true);
                        SBEdMath.cryptoScalarMult448(result.FPrivateValue, seed25519, result.FPublicValue);
                    }
                    finally {
                        byte[][] tmp3 = new byte[1][];
                        ArrayHelper.initializeArray(tmp3, 0);
                        {
                            tmp3[0] = seed25519;
                        }
                        SBUtils.releaseArray(tmp3);
                        seed25519 = tmp3[0];
                    }
                    break;
                }
                default:{
                    keyMaterial = new TElECKeyMaterial();
                    keyMaterial.setCurve(SBSSLCommon.getCurveByTlsCurve(group));
                    keyMaterial.generate();
                    result = new TElSSLKeyShareInfo();
                    result.setKexAlgorithm(group);
                    // Two-pass export. The first saveSecret call, with an empty buffer and zero
                    // length, leaves the needed size in prvLen. The buffer is then allocated at
                    // that size, filled by the second call, and cut to the length that call
                    // reports. The public value below follows the same steps.
                    TSBInteger.assign(0).fpcDeepCopy(prvLen);
                    keyMaterial.saveSecret(prv, 0, prvLen);
                    prv = (byte[]) ArrayHelper.setLength(prv, new byte[TSBInteger.assign(prvLen)], false, true);
                    keyMaterial.saveSecret(prv, 0, prvLen);
                    prv = (byte[]) ArrayHelper.setLength(prv, new byte[TSBInteger.assign(prvLen)], false, true);
                    // Both values are cloned into the result, so it shares no buffer with the
                    // local arrays.
                    result.setPrivateValue(SBBufferUtils.cloneArray(prv));
                    TSBInteger.assign(0).fpcDeepCopy(pubLen);
                    keyMaterial.savePublic(pub, 0, pubLen);
                    pub = (byte[]) ArrayHelper.setLength(pub, new byte[TSBInteger.assign(pubLen)], false, true);
                    keyMaterial.savePublic(pub, 0, pubLen);
                    pub = (byte[]) ArrayHelper.setLength(pub, new byte[TSBInteger.assign(pubLen)], false, true);
                    result.setPublicValue(SBBufferUtils.cloneArray(pub));
                    break;
                }
            }
        }
        finally {
            {
                // The key material is freed on every exit, including when the curve lookup or
                // generation throws. For 0x1D and 0x1E it is still null here.
                Object[] tmp5 = new Object[1];
                tmp5[0] = keyMaterial;
                SBUtils.freeAndNil(tmp5);
                keyMaterial = (TElECKeyMaterial)tmp5[0];
            }
        }
        return result;
    }
    
    public final TElSSLKeyShareInfo generateFFDHEKeyShare(int group) {
        TElSSLKeyShareInfo result;
        TElDHKeyMaterial keyMaterial;
        int gidx;
        boolean found;
        result = null;
        keyMaterial = null;
        found = false;
        gidx = 0;
        {
            int i = 0;
            while (true) {
                // Looks the group up among the 5 entries of the FFDHE constants table. The
                // matching index selects the prime and generator, and an unknown group returns
                // null without generating anything.
                if (SBSSLCommon.SB_TLS13_FFDHE_GROUP_CONSTS[i] == group) {
                    found = true;
                    gidx = i;
                    break;
                }
                {
                    if (i == 4) break;
                }
                i++;
            }
        }
        if (!found) {
            return null;
        }
        try {
            keyMaterial = new TElDHKeyMaterial();
            // The prime is decoded from a hex string and the generator is a single byte.
            keyMaterial.setP(SBEncoding.base16DecodeString(SBSSLCommon.SB_TLS13_FFDHE_PRIMES[gidx]));
            keyMaterial.setG(SBBufferUtils.getByteArrayFromByte((byte)(SBSSLCommon.SB_TLS13_FFDHE_GENERATORS[gidx] & 255)));
            keyMaterial.setPreserveGroupParameters(true);
            // The key size in bits is the prime's byte length times 8; for example, a 256-byte
            // prime gives 2048.
            keyMaterial.generate((keyMaterial.getP() != null ? keyMaterial.getP().length : 0) << 3);
            result = new TElSSLKeyShareInfo();
            result.setKexAlgorithm(group);
            result.setPrivateValue(SBBufferUtils.cloneArray(keyMaterial.getX()));
            result.setPublicValue(SBBufferUtils.cloneArray(keyMaterial.getY()));
            // Left-pad the public value with zeros to the prime's length
            while ((keyMaterial.getP() != null ? keyMaterial.getP().length : 0) > (result.getPublicValue() != null ? result.getPublicValue().length : 0)) {
                // Example: a 255-byte public value with a 256-byte prime gets one leading zero
                // byte, which leaves its numeric value unchanged.
                result.setPublicValue(SBBufferUtils.sbConcatArrays((byte)0, result.getPublicValue()));
            }
        }
        finally {
            {
                // The DH key material is freed on every exit, including when generation throws.
                Object[] tmp7 = new Object[1];
                tmp7[0] = keyMaterial;
                SBUtils.freeAndNil(tmp7);
                keyMaterial = (TElDHKeyMaterial)tmp7[0];
            }
        }
        return result;
    }
    
    public final TElSSLKeyShareInfo getNextECDHEKeyShare(int group) {
        TElSSLKeyShareInfo result = null;
        // A disabled group throws even if shares for it are still in the pool.
        if (!isGroupEnabled(group)) {
            throw new EElSSLError(73744, "The specified group is disabled");
        }
        FCS.waitToWrite();
        try {
            {
                int i = 0;
                int stop_6 = FShares.getCount() - 1;
                if (i <= stop_6) while (true) {
                    // Takes the first pooled share of this group out of the list. The caller then
                    // owns it and may hand it back through releaseKeyShare.
                    if (((TElSSLKeyShareInfo)(FShares.getItem(i))).getKexAlgorithm() == group) {
                        result = (TElSSLKeyShareInfo)(FShares.getItem(i));
                        FShares.removeAt(i);
                        break;
                    }
                    if (i == stop_6) break;
                    i++;
                }
            }
        }
        finally {
            FCS.done();
        }
        // On a pool miss a fresh share is generated after the lock has been released, so a miss
        // costs a full key generation but does not block other callers.
        if (result == null) {
            result = generateECDHEKeyShare(group);
        }
        return result;
    }
    
    public final TElSSLKeyShareInfo getNextFFDHEKeyShare(int group) {
        TElSSLKeyShareInfo result = null;
        if (!isGroupEnabled(group)) {
            throw new EElSSLError(73744, "The specified group is disabled");
        }
        FCS.waitToWrite();
        try {
            {
                int i = 0;
                int stop_7 = FShares.getCount() - 1;
                if (i <= stop_7) while (true) {
                    // Same first-match removal as the elliptic-curve variant, limited to shares
                    // recorded with this group number.
                    if (((TElSSLKeyShareInfo)(FShares.getItem(i))).getKexAlgorithm() == group) {
                        result = (TElSSLKeyShareInfo)(FShares.getItem(i));
                        FShares.removeAt(i);
                        break;
                    }
                    if (i == stop_7) break;
                    i++;
                }
            }
        }
        finally {
            FCS.done();
        }
        // On a pool miss this falls back to generateFFDHEKeyShare, which returns null for a group
        // outside the FFDHE table.
        if (result == null) {
            result = generateFFDHEKeyShare(group);
        }
        return result;
    }
    
    public final TElSSLKeyShareInfo getNextKeyShare(int group) {
        TElSSLKeyShareInfo result;
        // Group numbers 256 to 260 take the FFDHE path and all others the elliptic-curve path, the
        // same split that actualize uses.
        if ((group < 256) || (group > 260)) {
            result = getNextECDHEKeyShare(group);
        }
        else {
            result = getNextFFDHEKeyShare(group);
        }
        return result;
    }
    
    public final void releaseKeyShare(TElSSLKeyShareInfo item) {
        FCS.waitToWrite();
        try {
            // Appended without checking its group, whether it is already pooled, or whether its
            // group is still enabled. A share put back this way can be handed out again by a later
            // getNext call.
            FShares.add_2(item);
        }
        finally {
            FCS.done();
        }
    }

}
