/*
 * Represents one DNS question: a name plus a numeric type code and its enum form, which the two
 * setters keep matched. read parses the name, a two-byte type code and a class field that must
 * equal 1, and moves the caller's index past them. write emits the name, then the type code, then
 * class 1. The name is encoded as plain labels by writeDomain, or, for the type with ordinal 6, by
 * writeAddress. writeAddress picks the IPv6 or IPv4 writer from the name's text.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElDNSQuestion extends TSBBaseObject
{
    int FCode;
    String FName;
    TSBDNSResourceType FType;

    public TElDNSQuestion()
    {
        super();
        FCode = 0;
        FName = SBStrUtils.EmptyString;
        FType = TSBDNSResourceType.dnsUnknownResource;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public void assign(TElDNSQuestion src)
    {
        // No null check: a null src fails here. The name is shared, not copied.
        FCode = src.FCode;
        FName = src.FName;
        FType = src.FType;
    }

    public String getName()
    {
        return FName;
    }

    public int getResourceCode()
    {
        return FCode;
    }

    public TSBDNSResourceType getResourceType()
    {
        TSBDNSResourceType result;
        result = TSBDNSResourceType.dnsUnknownResource;
        result = FType;
        return result;
    }

    public void read(byte[] buffer, int[] index)
    {
        int[] localIndex;
        localIndex = new int[1];

        // Bounds are checked before each field, so a truncated buffer stops at the first field
        // that is missing.
        SBDNSSECUtils.checkBufferBounds(buffer, index[0]);
        localIndex[0] = index[0];
        FName = SBDNSSECUtils.readDomainName(buffer, localIndex);
        index[0] = localIndex[0];
        SBDNSSECUtils.checkBufferBounds(buffer, index[0]);
        // setResourceCode also maps the code to FType, so both stay in step.
        setResourceCode(((int)(SBUtils.swapUInt16(buffer, index[0]) & 0xffff)));
        index[0] = index[0] + 2;
        SBDNSSECUtils.checkBufferBounds(buffer, index[0]);
        // Only class 1 is accepted, and anything else raises error 42805. The index moves past the
        // class only after this check passes.
        if (((int)(SBUtils.swapUInt16(buffer, index[0]) & 0xffff)) != 1)
            throw new EElDNSSECError(42805, "Unknown question class: %d (0x%0:.4x)", ((int)(SBUtils.swapUInt16(buffer, index[0]) & 0xffff)));
        index[0] = index[0] + 2;
    }

    public void setName(String value)
    {
        FName = value;
    }

    public final void setResourceCode(int value)
    {
        // Only a changed code triggers the enum lookup; setting the same code again leaves FType
        // untouched.
        if (FCode != value)
        {
            FCode = value;
            FType = SBDNSSECUtils.resourceCodeToType(value);
        }
    }

    public final void setResourceType(TSBDNSResourceType value)
    {
        if (value.fpcOrdinal() != FType.fpcOrdinal())
        {
            FType = value;
            // The enum with ordinal 0 maps to code 0 and bypasses resourceTypeToCode.
            FCode =(value.fpcOrdinal() == 0) ? 0 : SBDNSSECUtils.resourceTypeToCode(value);
        }
    }

    public void write(TElStream dst)
    {
        byte[] aStr;
        byte[][] rLocalAStr;

        aStr = SBUtils.emptyArray();
        // Ordinal 6 sends the name through writeAddress; every other type is written as plain
        // labels.
        if (FType.fpcOrdinal() != 6)
            writeDomain(dst);
        else
            writeAddress(dst);
        rLocalAStr = new byte[1][];
        ArrayHelper.initByteArrays(rLocalAStr,0);
        rLocalAStr[0] = aStr;
        // The holder form of swapUInt16 fills aStr with the two bytes of the code; only those 2
        // bytes go to the stream. Class 1 is written the same way just below.
        SBUtils.swapUInt16((short)(FCode & 0xffff), rLocalAStr);
        aStr = rLocalAStr[0];
        dst.write(aStr, 0, 2);
        rLocalAStr = new byte[1][];
        ArrayHelper.initByteArrays(rLocalAStr,0);
        rLocalAStr[0] = aStr;
        SBUtils.swapUInt16((short)(0x1 & 0xffff), rLocalAStr);
        aStr = rLocalAStr[0];
        dst.write(aStr, 0, 2);
        rLocalAStr = new byte[1][];
        ArrayHelper.initByteArrays(rLocalAStr,0);
        rLocalAStr[0] = aStr;
        
        SBUtils.releaseArray(rLocalAStr);
    }

    public void writeAddress(TElStream dst)
    {
        // Any of the three matches, with a SBStrUtils.stringIndexOf result of 1 or more, selects
        // the IPv6 writer; otherwise the IPv4 reverse form is used.
        if (((SBStrUtils.stringIndexOf(FName, (char)(0x3a))) >= 1) || ((SBStrUtils.stringIndexOf(FName, ".IP6.")) >= 1) || ((SBStrUtils.stringIndexOf(FName, ".ip6.")) >= 1))
            writeIPv6Address(dst);
        else
            writeIPv4Address(dst);
    }

    public void writeDomain(TElStream dst)
    {
        byte[] aStr;
        String sStr;
        String sAcsKey;
        String[] Parts2;
        String[] rLocalParts2;

        int iLen;
        int iFS;
        int iCS;
        byte[][] rLocalAStr;
        sStr = FName;

        // An empty or null name writes only the terminating zero byte.
        if ((!(sStr == null)) && (sStr.length() > 0))
        {
            sAcsKey = SBDNSSEC.G_DNSLocalSuffix;
            // Appends G_DNSLocalSuffix only when the suffix is set and stringIndexOf finds neither
            // a dot nor the suffix in the name, with results below 1.
            if ((!(sAcsKey == null)) && (sAcsKey.length() > 0) && ((SBStrUtils.stringIndexOf(FName, (char)(0x2e))) < 1) && ((SBStrUtils.stringIndexOf(FName, SBDNSSEC.G_DNSLocalSuffix)) < 1))
            {
                rLocalParts2 = new String[1];
                ArrayHelper.initStrings(rLocalParts2,0);
                rLocalParts2[0] = "";
                ArrayHelper.concat(FName, SBDNSSEC.G_DNSLocalSuffix, rLocalParts2);
               Parts2 = rLocalParts2;
                aStr = SBUtils.bytesOfString(Parts2[0]);
                rLocalParts2 = new String[1];
                ArrayHelper.initStrings(rLocalParts2,0);
                rLocalParts2[0] = Parts2[0];
                
                SBUtils.releaseString(rLocalParts2);
            }
            else
                aStr = SBUtils.bytesOfString(FName);
            iLen = (aStr != null ? aStr.length : 0);
            iFS = 0;
            // Each dot-separated part becomes a length byte followed by its bytes. "a.bc" gives 01
            // 'a' 02 'b' 'c', and the zero written after the block ends the name.
            while (iFS < iLen)
            {
                iCS = iFS;
                while ((iCS < iLen) && ((int)(aStr[iCS] & 0xff) != 0x2e))
                    iCS = iCS + 1;
                dst.writeByte((byte)((iCS - iFS) & 0xff));
                dst.write(aStr, iFS, (iCS - iFS) & 0xff);
                iFS = iCS + 1;
            }
            
            rLocalAStr = new byte[1][];
            ArrayHelper.initByteArrays(rLocalAStr,0);
            
            rLocalAStr[0] = aStr;
            SBUtils.releaseArray(rLocalAStr);
        }
        dst.writeByte((byte)0);
    }

    public void writeIPv4Address(TElStream dst)
    {
        String sRev;
        byte[] aStr;
        byte[] f;
        byte[] b;
        byte[][] rLocalAStr;

        int iFS;
        int iCS;
        int iLen;
        byte[] g;
        
        aStr = null;
        b = new byte[0];
        f = new byte[13];
        g = new byte[0];
        // f holds a fixed 13-byte sequence that is written once, after the reversed labels.
        f = (byte[])ArrayHelper.resize(g, f, false, true);

        f[0] = (byte)(7);
        f[1] = (byte)(73);
        f[2] = (byte)(78);
        f[3] = (byte)(45);
        f[4] = (byte)(65);
        f[5] = (byte)(68);
        f[6] = (byte)(68);
        f[7] = (byte)(82);
        f[8] = (byte)(4);
        f[9] = (byte)(65);
        f[10] = (byte)(82);
        f[11] = (byte)(80);
        f[12] = (byte)(65);
        // Names that already contain ".in-addr.arpa", in lower or upper case, are written
        // unchanged by writeDomain.
        if (((SBStrUtils.stringIndexOf(FName, ".in-addr.arpa")) < 1) && ((SBStrUtils.stringIndexOf(FName, SBStrUtils.upperCase(".in-addr.arpa"))) < 1))
        {
            sRev = FName;
            if ((!(sRev == null)) && (sRev.length() > 0))
            {
                aStr = SBUtils.bytesOfString(FName);
                iFS = (aStr != null ? aStr.length : 0) - 1;

                // labels are written in reverse order, followed by the suffix
                while (true)
                {
                    iCS = iFS;
                    while ((iCS >= 0) && ((int)(aStr[iCS] & 0xff) != 0x2e))
                        iCS = iCS - 1;

                    iLen = (iFS - iCS) & 0xff;
                    b = (byte[])ArrayHelper.resize(b, new byte[1], false, true);

                    b[0] = (byte)iLen;
                    dst.write(b, 0, 1);
                    dst.write(aStr, iCS + 1, iLen);
                    iFS = iCS - 1;
                    // iCS below 0 means the first label has been written, so the suffix follows
                    // and the scan stops.
                    if (iCS < 0)
                    {
                        rLocalAStr = new byte[1][];
                        ArrayHelper.initByteArrays(rLocalAStr,0);
                        
                        rLocalAStr[0] = aStr;
                        SBUtils.releaseArray(rLocalAStr);
                        dst.write(f, 0, 13);
                        break;
                    }

                }
            }
            // Runs even for an empty name, so the output always ends with a zero byte.
            b = (byte[])ArrayHelper.resize(b, new byte[1], false, true);

            b[0] = (byte)(0);
            dst.write(b, 0, 1);
        }
        else
            writeDomain(dst);
    }

    public void writeIPv6Address(TElStream dst)
    {
        throw new EElNotImplementedError("Not implemented");
    }

	
}
