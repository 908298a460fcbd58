/*
 * Encodes and decodes a TLS extension whose body is a list of byte strings held in FProtocolList.
 * getExtensionData writes a two-byte big-endian total length followed by each entry behind a
 * one-byte length prefix, and setExtensionData parses that layout back into the list. The type
 * number is fixed at 16, and setExtensionType ignores its argument. Destroy frees the list, so the
 * object must not be used afterwards.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

public class TElAppLayerProtocolNegotiationSSLExtension extends TElCustomSSLExtension
{
    /**
     * Owned by this object: created in the constructor and released in Destroy, and
     * getProtocolList hands out this same instance.
     */
    protected TElByteArrayList FProtocolList;
    
    public TElAppLayerProtocolNegotiationSSLExtension()
    {
        FProtocolList = new TElByteArrayList();
    }
    
    @Override    
    public EnumSet getTLS13SupportedDispositions()
    {
        // A new set is built on each call, so a caller can modify the returned set without
        // affecting later calls.
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);

        EnumSet dispositions = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\ua000");
        result.clear();
        result.addAll(dispositions);
        return result;
    }
    
    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array so it can write the reference back, and reading
        // ref[0] stores that result in the field before the superclass teardown runs.
        Object[] ref = {FProtocolList};
        SBUtils.freeAndNil(ref);
        FProtocolList = (TElByteArrayList) ref[0];
        super.Destroy();
    }
    
    @Override
    public void assign(TElCustomSSLExtension origin) throws EConvertError
    {
        TElAppLayerProtocolNegotiationSSLExtension src = null;
        // Any other type, including null, throws EConvertError before this object's state is
        // touched.
        if (origin instanceof TElAppLayerProtocolNegotiationSSLExtension)
            src = ((TElAppLayerProtocolNegotiationSSLExtension) (origin));
        else
            throw new EConvertError("Invalid object type");
        
        super.assign(origin);
        
        FProtocolList.clear();
        
        FProtocolList.assign(src.getProtocolList());
    }
    
    @Override
    public void clear()
    {
        super.clear();
        
        FProtocolList.clear();
    }
    
    @Override
    public byte[] getExtensionData()
    {
        byte[] result = null;
        int Len = 0;
        
        // Each protocol name is prefixed with its one-byte length
        byte[] buf = new byte[0];
        // An empty list skips the loop, and buf stays a zero-length array.
        for (int stop19 = (FProtocolList.getCount() - 1), i = 0; i <= stop19; i++)
        {
            byte[] ptr = FProtocolList.getItem(i);
            int ItemLen = 0;
            // A null entry is given a length of zero in its prefix.
            if (ptr != null)
                ItemLen = ptr.length;
            
            // Only the low eight bits of the length are written, so a 5-byte name gets prefix 5
            // and a 300-byte one gets 44.
            buf = SBBufferUtils.sbConcatArrays(buf, SBBufferUtils.sbConcatArrays(((byte) (ItemLen & 0xff)), FProtocolList.getItem(i)));
        }
        
        if (buf != null)
            Len = buf.length;
        
        // The whole list is prefixed with its two-byte big-endian length
        result = SBBufferUtils.sbConcatArrays(((byte) ((Len >>> 8) & 0xff)), ((byte) (Len & 0xff)), buf);
        
        // An empty list gives the two bytes 00 00, and entries "h2" and "http/1.1" give 00 0C
        // followed by the 12 bytes 02 h 2 08 h t t p / 1 . 1.
        return result;
    }
    
    @Override
    public int getExtensionType()
    {
        // Fixed at 16, the TLS type number for application-layer protocol negotiation.
        return 16;
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it appear in the next
     * getExtensionData.
     */
    public TElByteArrayList getProtocolList()
    {
        return FProtocolList;
    }
    
    /**
     * These flag overrides return constants and do not depend on the list's contents.
     */
    @Override
    public boolean getSupportedByTLS10()
    {
        return true;
    }
    
    @Override
    public boolean getSupportedByTLS13()
    {
        return true;
    }
    
    @Override
    public boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }
    
    @Override
    public TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedClientHello;
    }
    
    @Override
    public void setExtensionData(byte[] newData)
    {
        byte[] Temp = null;
        
        // The superclass receives the data even when it cannot be parsed below. Its clear empties
        // the list first, so parsing never appends to old entries.
        super.setExtensionData(newData);
        // Null, or fewer than two bytes, returns with the list empty.
        if (newData == null)
            return;
        
        if (newData.length < 2)
            return;
        
        // Big-endian length of everything after the first two bytes; for example, bytes 00 0C mean
        // 12.
        int Len = ((newData[0] & 0xff) << 8) | (newData[1] & 0xff);
        
        // The declared length must match exactly, so any shorter or longer array is left unparsed
        // with an empty list.
        if (Len + 2 != newData.length)
            return;
        
        int i = 2;
        
        // Trace for 00 05 02 68 32 01 41: Len is 5 and 5+2=7 passes; at i=2 a 2-byte entry is
        // added and i becomes 5; a 1-byte entry is then added and i reaches 7, which ends the
        // loop.
        while (newData.length > i)
        {
            int ProtocolLen = newData[i] & 0xff;
            i++;
            // An entry whose prefix runs past the end stops parsing, and entries added before it
            // stay in the list.
            if (i + ProtocolLen > newData.length)
                return;
            
            Temp = SBBufferUtils.cloneArray(newData, i, ProtocolLen);
            
            // A zero length adds an empty array.
            FProtocolList.add(Temp);
            i = i + ProtocolLen;
        }
    }
    
    @Override
    public void setExtensionType(int newType)
    {
        // The extension type is fixed
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
