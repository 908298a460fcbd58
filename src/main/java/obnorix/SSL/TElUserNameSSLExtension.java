/*
 * Encodes TLS extension type 6 as one length byte followed by the UTF-8 bytes of FUserName, and
 * parses that layout back. FUserName is the only source for getExtensionData. setExtensionData
 * hands the raw buffer to the base class and updates FUserName only when the length byte matches
 * the rest exactly. The name accessors re-encode through getExtensionData, so they see at most 255
 * bytes of the name. No TLS 1.3 disposition is offered.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElUserNameSSLExtension extends TElCustomSSLExtension {
    
    String FUserName;
    
    @Override
    public EnumSet getTLS13SupportedDispositions() {
        // Empty set: no TLS 1.3 message may carry this extension.
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet __temp_call_result_1;
        
        __temp_call_result_1 = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        result.clear();
        result.addAll(__temp_call_result_1);
        return result;
    }
    
    @Override
    public void Destroy() {
        this.FUserName = "";
        this.clear();
        super.Destroy();
    }
    
    @Override
    public void assign(TElCustomSSLExtension Source) throws EConvertError {
        if (Source instanceof TElUserNameSSLExtension) {
            super.assign(Source);
            this.FUserName = ((TElUserNameSSLExtension)Source).FUserName;
        } else {
            throw new EConvertError("Invalid object type");
        }
    }
    
    public final String fGetUserName() {
        String result = "";
        
        byte[] lData = this.getExtensionData();
        if ((lData != null) && (lData.length != 0)) {
            // The name is decoded from a fresh encoding of FUserName; the Math.min bound stops the
            // read at the end of the buffer if it is shorter than the length byte claims.
            result = SBStrUtils.utf8ToStr(SBBufferUtils.cloneArray(lData, 1, Math.min(lData[0] & 0xff, lData.length - 1)));
        }
        return result;
    }
    
    public final void fSetUserName(String Value) {
        this.FUserName = Value;
        // Re-encodes and feeds the bytes back through setExtensionData so the base class holds
        // data that matches the new name.
        this.setExtensionData(this.getExtensionData());
    }
    
    @Override
    public byte[] getExtensionData() {
        byte[] result;
        int lLen;
        byte[] lName;
        result = (byte[]) ArrayHelper.setLength(new byte[0], new byte[1], false, true);
        lName = SBStrUtils.strToUTF8(this.FUserName);
        lLen = 0;
        if (lName != null) {
            lLen = lName.length;
        }
        result = (byte[]) ArrayHelper.setLength(result, 
        new byte[lLen + 1], false, true);
        // The length must fit one byte, so only the first 255 UTF-8 bytes are copied after the
        // length byte.
        if (lLen > 255) {
            lLen = 255;
        }
        result[0] = (byte) (lLen & 0xff);
        SBBufferUtils.sbMove(lName, 0, result, 1, lLen);
        // The temporary UTF-8 buffer is passed to releaseArray once its bytes have been moved into
        // result.
        byte[][] arrayForCleanup_lName = new byte[1][];
        ArrayHelper.initArrayElements(arrayForCleanup_lName, 0);
        arrayForCleanup_lName[0] = lName;
        SBUtils.releaseArray(arrayForCleanup_lName);
        return result;
    }

    @Override
    public int getExtensionType() {
        return 6;
    }
    
    public final String getName() {
        return this.fGetUserName();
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
        
        result = false;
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
        
        result = TSBSSLExtensionDisposition.tedUnknown;
        return result;
    }
    
    @Override
    public void setExtensionData(byte[] value) {
        byte[] lName;
        int lLen;
        int lUserNameLen;
        super.setExtensionData(value);
        lLen = 0;
        if (value != null) {
            lLen = value.length;
        }
        if (lLen < 1) {
            return; /* Exit point */
        }
        lUserNameLen = value[0] & 0xff;
        // The length byte must equal the remaining byte count exactly: 03 62 6F 62 yields "bob".
        // Otherwise FUserName keeps its previous value.
        if (lLen - 1 != lUserNameLen) {
            return; /* Exit point */
        }
        lName = SBBufferUtils.cloneArray(value, 1, lLen - 1);
        this.FUserName = SBStrUtils.utf8ToStr(lName);
        byte[][] arrayForCleanup_lName = new byte[1][];
        ArrayHelper.initArrayElements(arrayForCleanup_lName, 0);
        arrayForCleanup_lName[0] = lName;
        SBUtils.releaseArray(arrayForCleanup_lName);
    }
    
    @Override
    public void setExtensionType(int value) {
        
    }
    
    public final void setName(String value) {
        this.fSetUserName(value);
    }

}
