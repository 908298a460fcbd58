/*
 * Builds and parses the body of TLS extension type 14 (use_srtp): a list of 16-bit SRTP protection
 * profile identifiers behind a two-byte byte-count, then one MKI length byte and the MKI.
 * getExtensionData writes FSrtpProtectionProfiles and FSrtpMKI in that layout. setExtensionData
 * first resets both fields to empty arrays, then fills them from the buffer, stopping without
 * error at the first inconsistency. The same two fields are also read and written by addProfile,
 * assign and the plain getters and setters.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElUseSRTPSSLExtension extends TElCustomSSLExtension {
    
    /**
     * Master key identifier; getExtensionData truncates it in place to 255 bytes because its
     * length is written as a single byte.
     */
    byte[] FSrtpMKI;
    /**
     * Profile identifiers; each value is written as two bytes, so only its low 16 bits reach the
     * wire.
     */
    int[] FSrtpProtectionProfiles;
    
    @Override
    public EnumSet getTLS13SupportedDispositions() {
        // Covers every constant declared from tedClientHello through tedEncryptedExtensions,
        // inclusive, in enum order.
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet __temp_call_result_1;
        
        __temp_call_result_1 = EnumSet.range(TSBSSLExtensionDisposition.tedClientHello, 
        TSBSSLExtensionDisposition.tedEncryptedExtensions);
        result.clear();
        result.addAll(__temp_call_result_1);
        return result;
    }
    
    @Override
    public void Destroy() {
        this.clear();
        super.Destroy();
    }
    
    /**
     * Grows the array by one slot and stores profile in the last slot; a null array counts as
     * empty, and duplicates are not checked.
     */
    public final void addProfile(int profile) {
        int lLen;
        
        lLen = (this.FSrtpProtectionProfiles != null ? this.FSrtpProtectionProfiles.length : 0);
        this.FSrtpProtectionProfiles = (int[]) ArrayHelper.setLength(this.FSrtpProtectionProfiles, new int[lLen + 1], false, true);
        this.FSrtpProtectionProfiles[lLen] = profile;
    }
    
    @Override
    public void assign(TElCustomSSLExtension Source) throws EConvertError {
        if (Source instanceof TElUseSRTPSSLExtension) {
            super.assign(Source);
            this.FSrtpMKI = SBBufferUtils.cloneArray(((TElUseSRTPSSLExtension)Source).FSrtpMKI);
            this.FSrtpProtectionProfiles = SBBufferUtils.cloneArray(((TElUseSRTPSSLExtension)Source).FSrtpProtectionProfiles);
        } else {
            throw new EConvertError("Invalid object type");
        }
    }
    
    @Override
    public byte[] getExtensionData() {
        byte[] result;
        int i;
        int lLast;
        byte[] lProfiles;
        int lLen;
        
        result = SBUtils.emptyArray();
        // lLast is -1 for a null or empty list, so the loop is skipped and result stays empty.
        lLast = (this.FSrtpProtectionProfiles != null ? this.FSrtpProtectionProfiles.length : 0) - 1;
        if (lLast >= 0) {
            i = -1;
            do {
                ++i;
                // Each profile is written high byte first, so 0x0001 becomes 00 01.
                result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.getByteArrayFromBytes((byte) (this.FSrtpProtectionProfiles[i] >>> 8 & 0xff), (byte) (this.FSrtpProtectionProfiles[i] & 0xff)));
            } while (!(i >= lLast));
        }
        lLen = 0;
        if (result != null) {
            lLen = result.length;
        }
        // With no profiles, the list is written as length 2 with one zero profile, bytes 00 02 00
        // 00.
        if (lLen <= 0) {
            lProfiles = SBBufferUtils.sbConcatArrays(SBBufferUtils.<Byte>getByteArrayFromBytes((byte) 0, (byte) 2), SBBufferUtils.<Byte>getByteArrayFromBytes((byte) 0, (byte) 0));
        } else {
            // The prefix counts bytes, not profiles: two profiles give 00 04.
            lProfiles = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromBytes((byte) (lLen >>> 8 & 0xff), (byte) (lLen & 0xff)), result);
        }
        if ((this.FSrtpMKI != null) && (this.FSrtpMKI.length > 255)) {
            this.FSrtpMKI = (byte[]) ArrayHelper.setLength(this.FSrtpMKI, new byte[255], false, true);
        }
        // A null MKI is written as a single length byte of 0.
        return SBBufferUtils.sbConcatArrays(lProfiles, SBBufferUtils.sbConcatArrays((byte) ((this.FSrtpMKI != null ? this.FSrtpMKI.length : 0) & 0xff), this.FSrtpMKI));
    }
    
    public byte[] getSrtpMKI() {
        return this.FSrtpMKI;
    }
    
    public int[] getSrtpProtectionProfiles() {
        return this.FSrtpProtectionProfiles;
    }
    
    @Override
    public boolean getSupportedByTLS10() {
        boolean result;
        
        result = true;
        return result;
    }
    
    @Override
    public boolean getSupportedByTLS13() {
        boolean result;
        
        result = true;
        return result;
    }
    
    @Override
    public boolean getTLS13AllowedInHelloRetryRequest() {
        boolean result;
        
        result = false;
        return result;
    }
    
    @Override
    public TSBSSLExtensionDisposition getTLS13Disposition() {
        TSBSSLExtensionDisposition result;
        
        result = TSBSSLExtensionDisposition.tedClientHello;
        return result;
    }
    
    @Override
    public void setExtensionData(byte[] value) {
        int lProfLen;
        int i;
        int lLen;
        int lMKILen;
        super.setExtensionData(value);
        this.FSrtpProtectionProfiles = new int[0];
        this.FSrtpMKI = new byte[0];
        lLen = 0;
        if (value != null) {
            lLen = value.length;
        }
        if (lLen < 3) {
            return; /* Exit point */
        }
        lProfLen = ((value[0] & 0xff) << 8) | (value[1] & 0xff);
        // An odd byte count or a list running past the buffer leaves the profiles empty.
        if ((lProfLen % 2 != 0) || (lProfLen + 2 > lLen)) {
            return; /* Exit point */
        }
        this.FSrtpProtectionProfiles = (int[]) ArrayHelper.setLength(this.FSrtpProtectionProfiles, new int[lProfLen / 2], false, true);
        i = 2;
        while (lProfLen > 0) {
            // (i - 2) / 2 maps a byte offset to a slot: for 00 04 00 01 00 02 01 AA the profiles
            // become [1, 2] and i ends at 6.
            this.FSrtpProtectionProfiles[(i - 2) / 2] = ((value[i] & 0xff) << 8) | (value[i + 1] & 0xff);
            i += 2;
            lProfLen -= 2;
        }
        // When the buffer ends right after the list, the profiles are kept and the MKI stays
        // empty.
        if (i + 1 > lLen) {
            return; /* Exit point */
        }
        lMKILen = value[i] & 0xff;
        // In the example, the MKI length 1 fits, so FSrtpMKI becomes AA; an MKI longer than the
        // remaining bytes is dropped.
        if (i + 1 + lMKILen > lLen) {
            return; /* Exit point */
        }
        this.FSrtpMKI = SBBufferUtils.cloneArray(value, i + 1, lMKILen);
    }

    @Override
    public int getExtensionType() {
        return 14;
    }

    @Override
    public void setExtensionType(int value) {
        
    }

    /**
     * Stores the given reference as is; getExtensionData may later truncate it in place.
     */
    public void setSrtpMKI(byte[] value) {
        this.FSrtpMKI = value;
    }
    
    public void setSrtpProtectionProfiles(int[] value) {
        this.FSrtpProtectionProfiles = value;
    }
}
