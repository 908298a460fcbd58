/*
 * Static helpers for DNS wire data map numeric opcodes, response codes and record types to the
 * library's enums and back. They also read and write domain names, IP addresses and
 * length-prefixed strings in byte buffers, and compare or slice dotted names label by label.
 * Writers take the target as Buffer[0] and the position as Index[0], both in one-element arrays,
 * so the caller sees the advanced position; writeLabel, writeString and writeIPv4Address store
 * straight into Buffer[0], so it must already have room. readDomainName likewise advances
 * Offset[0] past the name it decodes. compareDomainNames walks names right to left through
 * getNextLabel, and writeDomainName emits each label through writeLabel using a shared state
 * object.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.lang.reflect.Method;

/**
 * Has no fields; every method is static and works only on its arguments.
 */
public final class SBDNSSECUtils {
    /**
     * Returns the label that ends at the 1-based position From[0] and moves From[0] to just before
     * the dot that precedes it, or to -1 when no dot is left, so repeated calls yield labels right
     * to left. Example with "a.bc" and From[0] = 4: the scan stops at the dot at position 2,
     * returns "bc" and sets From[0] to 1; the next call returns "a" and sets From[0] to -1. A
     * trailing dot yields an empty label first.
     */
    public static final String getNextLabel(DNSSECUtilsCompareDomainNamesNestedVars vars, String Domain, int[] From) {
        String Result = "";
        int i = 0;
        i = From[0];
        // 46 is '.'; i stops on the position of the dot, or at 0 when the label reaches the start
        // of the string.
        while (i >= 1 && Domain.charAt(i - 1) != 46) {
            i--;
        }
        if (i >= 1) {
            Result = SBStrUtils.stringSubstring(Domain, i + 1, From[0] - i);
        }
        else if (From[0] >= 1) {
            Result = SBStrUtils.stringSubstring(Domain, 1, From[0]);
        }
        else {
            Result = SBStrUtils.EmptyString;
        }
        From[0] = i - 1;
        return Result;
    }

    /**
     * Writes the length byte B, then B bytes of Data from Start, into Buffer[0] at Index[0],
     * advancing Index[0] by B + 1. With B = 0 it writes the single zero byte that ends a
     * wire-format name. B is read as unsigned through & 0xFF.
     */
    public static final void writeLabel(final DNSSECUtilsWriteDomainNameNestedVars vars) {
        vars.Buffer[0][vars.Index[0]] = (byte) ((vars.B & 0xFF));
        vars.Index[0] = vars.Index[0] + 1;
        if ((vars.B & 0xFF) > 0) {
            SBBufferUtils.sbMove(vars.Data, vars.Start, vars.Buffer[0], vars.Index[0], vars.B & 0xFF);
            vars.Index[0] = vars.Index[0] + (vars.B & 0xFF);
        }
    }

    private static final void SBDNSSECUTILS_$$_finalize() {
    }

    /**
     * Throws EElDNSSECError 42800 when Index is not a valid position in Buffer; a null buffer
     * counts as length 0, so every Index fails on it. Example: a 12-byte buffer accepts 0 to 11
     * and rejects 12.
     */
    public static final void checkBufferBounds(byte[] Buffer, int Index) {
        if ((Buffer != null ? Buffer.length : 0) <= Index) {
            throw new EElDNSSECError(42800, "Out of buffer. Offset: %d. Buffer size: %d", Index, (Buffer != null ? Buffer.length : 0));
        }
    }

    /**
     * Reports whether the list holds at least one entry after getSystemNameServers has added to
     * it; entries already in the list before the call count too. Any throwable makes the result
     * false.
     */
    public static final boolean checkSystemNameServers(TElStringList Result, boolean ipv6) {
        boolean Result2 = false;
        try {
            getSystemNameServers(Result, ipv6);
            if (Result.getCount() > 0) {
                Result2 = true;
            }
        }
        catch (Throwable ignore) {
        }
        return Result2;
    }

    public static final int compareDomainNames(String Name1, String Name2) {
        int Result = 0;
        DNSSECUtilsCompareDomainNamesNestedVars vars = new DNSSECUtilsCompareDomainNamesNestedVars();
        if (!(SBStrUtils.sameText(Name1, Name2))) {
            int Pos1 = (Name1 == null) ? 0 : Name1.length();
            int Pos2 = (Name2 == null) ? 0 : Name2.length();
            // An empty or null Name1 sorts first (-1); an empty or null Name2 against a non-empty
            // Name1 sorts second (1).
            if (Pos1 >= 1) {
                if (Pos2 >= 1) {
                    String Label1 = "";
                    String Label2 = "";
                    // Each pass takes the next label from the right of both names; the loop ends
                    // at the first difference or when either name runs out of labels.
                    do {
                        int[] tempVar;
                        tempVar = new int[]{Pos1};
                        Label1 = getNextLabel(vars, Name1, tempVar);
                        Pos1 = tempVar[0];
                        tempVar = new int[]{Pos2};
                        Label2 = getNextLabel(vars, Name2, tempVar);
                        Pos2 = tempVar[0];
                        Result = Label1.compareToIgnoreCase(Label2);
                    } while (!(Result != 0 || Pos1 < 1 || Pos2 < 1));
                    String[] tempStrings = new String[1];
                    ArrayHelper.initStrings(tempStrings, 0);
                    tempStrings[0] = Label1;
                    SBUtils.releaseString(tempStrings);
                    tempStrings = new String[1];
                    ArrayHelper.initStrings(tempStrings, 0);
                    tempStrings[0] = Label2;
                    SBUtils.releaseString(tempStrings);
                }
                else {
                    Result = 1;
                }
            }
            else {
                Result = -1;
            }
            // Labels matched as far as both names went; the one that still has labels is longer
            // and sorts after.
            if (Result == 0) {
                if ((Pos1 < 1 && Pos2 >= 1)) {
                    Result = -1;
                }
                else if ((Pos2 < 1 && Pos1 >= 1)) {
                    Result = 1;
                }
            }
        }
        return Result;
    }

    /**
     * Returns the rightmost LabelCount labels of DomainName by counting dots from the end; "a.b.c"
     * with 2 stops at the dot before "b" and returns "b.c". Empty or null names and a count of 0
     * give an empty string; a negative count never reaches 0 in the loop, so it returns the whole
     * name.
     */
    public static final String extractLabels(String DomainName, int LabelCount) {
        String Result = "";
        int i = 0;
        if ((DomainName != null && DomainName.length() != 0 && LabelCount != 0)) {
            for (i = DomainName.length(); i >= 1; i--) {
                if (DomainName.charAt(i - 1) == 46) {
                    LabelCount--;
                    if (LabelCount == 0) {
                        // i is the 1-based position of the dot, so i + 1 is the first character of
                        // the kept labels.
                        Result = SBStrUtils.stringSubstring(DomainName, i + 1);
                        return Result;
                    }
                }
            }
            // fewer labels than requested: the whole name is returned
            Result = DomainName;
        }
        else {
            Result = SBStrUtils.EmptyString;
            return Result;
        }
        return Result;
    }

    /**
     * Fills result with the Android system properties net.dns1 to net.dns4, skipping empty or null
     * values, by reflection on android.os.SystemProperties.get. Where that class or method is
     * absent, as on a non-Android JVM, or any call fails, the exception is swallowed and the list
     * keeps whatever was added before the failure.
     */
    public static final void getSystemNameServers(TElStringList result, boolean ipv6) {
        try {
            Class SystemClass = Class.forName("android.os.SystemProperties");
            Method Method = SystemClass.getMethod("get", String.class);
            int Idx = 0;
            String Server = "";
            do {
                Idx++;
                String[] Key = new String[1];
                ArrayHelper.initStrings(Key, 0);
                Key[0] = "";
                // Key[0] becomes "net.dns" followed by the index, e.g. net.dns1 on the first pass.
                ArrayHelper.concat("net.dns", SBStrUtils.intToStr(Idx), Key);
                // SystemProperties.get is static, so the receiver passed to invoke is null.
                Server = (String) Method.invoke(null, new Object[]{Key[0]});
                if (Server != null && Server.length() > 0) {
                    result.add(Server);
                }
            } while (Idx < 4);
        }
        catch (Throwable ignore) {
        }
    }

    /**
     * Formats the first 16 bytes of IPv6 as eight 4-digit hex groups joined by ':', reading each
     * 16-bit group with SBUtils.swapUInt16 at byte offsets 0, 2, ..., 14; runs of zero groups are
     * not shortened. The array must hold at least 16 bytes.
     */
    public static final String iPv6ToString(byte[] IPv6) {
        String Result = "";
        int Index = 0;
        int Word = 0;
        Index = 1;
        while (true) {
            Word = SBUtils.swapUInt16(IPv6, Index - 1) & 0xFFFF;
            if (Index > 1) {
                Result = Result + ':';
            }
            Result = Result + SBUtils.intToHex(Word, 4);
            Index += 2;
            // Index runs 1, 3, ..., 15; reaching 17 means all eight groups are written.
            if (Index == 17) {
                break;
            }
        }
        return Result;
    }

    public static final boolean isSubdomain(String DomainName, String CoreName) {
        boolean Result = false;
        int Idx = 0;
        String DotName = "";
        // With an empty CoreName this is true when stringIndexOf returns a value below 1 for '.';
        // otherwise the suffix test below runs with an empty suffix, which passes only when
        // DomainName ends with a dot.
        Result = SBStrUtils.stringIsEmpty(CoreName) && SBStrUtils.stringIndexOf(DomainName, (char) 46) < 1;
        if (!(Result)) {
            Idx = (DomainName == null ? 0 : DomainName.length()) - (CoreName == null ? 0 : CoreName.length());
            Result = Idx >= 0;
            if (Result) {
                DotName = DomainName.substring(Idx);
                Result = CoreName.equalsIgnoreCase(DotName);
                if (Result && Idx > 0) {
                    // the suffix must start right after a dot
                    Result = DomainName.charAt(Idx - 1) == 46;
                }
            }
        }
        return Result;
    }

    /**
     * Counts labels as the number of dots plus one, then drops one when the name starts with '*'
     * (42). Example: "*.example.com" has two dots, giving 3, minus the wildcard gives 2. A
     * trailing dot adds a label, so "com." counts 2. Empty or null gives 0.
     */
    public static final int labelCount(String DomainName) {
        int Result = 0;
        int Idx = 0;
        Result = 0;
        if ((DomainName == null || DomainName.length() == 0)) {
            return Result;
        }
        Idx = -1;
        // Idx moves one past the last dot found before each search, so the same dot is never
        // counted twice.
        do {
            Idx++;
            Result += 1;
            Idx = DomainName.indexOf(".", Idx);
        } while (Idx >= 0);
        // a leading wildcard label is not counted
        if (DomainName.charAt(0) == 42) {
            Result = Result - 1;
        }
        return Result;
    }

    /**
     * Maps the header opcode to the enum: 0, 1, 2, 4 and 5 have their own values, while 3 and
     * every other value become dnsUnknownOperation. The byte is read unsigned through & 0xFF.
     */
    public static final TSBDNSOperationCode opCodeToOperationCode(byte OpCode) {
        TSBDNSOperationCode Result = TSBDNSOperationCode.dnsStandardQuery;
        switch (OpCode & 0xFF) {
            case 0: {
                Result = TSBDNSOperationCode.dnsStandardQuery;
                break;
            }
            case 1: {
                Result = TSBDNSOperationCode.dnsInverseQuery;
                break;
            }
            case 2: {
                Result = TSBDNSOperationCode.dnsStatusRequest;
                break;
            }
            case 4: {
                Result = TSBDNSOperationCode.dnsNotification;
                break;
            }
            case 5: {
                Result = TSBDNSOperationCode.dnsUpdate;
                break;
            }
            default: {
                Result = TSBDNSOperationCode.dnsUnknownOperation;
                break;
            }
        }
        return Result;
    }

    /**
     * Maps enum ordinals 1 to 5 to the wire opcodes 0, 1, 2, 4 and 5; any other ordinal throws
     * EElDNSSECError 42803.
     */
    public static final byte operationCodeToOpCode(TSBDNSOperationCode OperationCode) {
        byte Result = (byte) 0;
        switch (OperationCode.fpcOrdinal()) {
            case 1: {
                Result = (byte) 0;
                break;
            }
            case 2: {
                Result = (byte) 1;
                break;
            }
            case 3: {
                Result = (byte) 2;
                break;
            }
            case 4: {
                Result = (byte) 4;
                break;
            }
            case 5: {
                Result = (byte) 5;
                break;
            }
            default: {
                throw new EElDNSSECError(42803, "Invalid operation code");
            }
        }
        return Result;
    }

    /**
     * Maps a numeric response code to the enum. Code 16 has two meanings chosen by isTSIG:
     * dnsSignatureFailure for a TSIG error, dnsInvalidVersion otherwise. Unlisted codes from 3841
     * to 4095 (3841 + 254) become dnsPrivate and all other unlisted codes dnsUnknownResponse; e.g.
     * 4000 is private, while 23 and 4096 are unknown.
     */
    public static final TSBDNSResponseCode rCodeToResponseCode(int RCode, boolean isTSIG) {
        TSBDNSResponseCode Result = TSBDNSResponseCode.dnsNoError;
        switch (RCode) {
            case 0: {
                Result = TSBDNSResponseCode.dnsNoError;
                break;
            }
            case 1: {
                Result = TSBDNSResponseCode.dnsInvalidRequest;
                break;
            }
            case 2: {
                Result = TSBDNSResponseCode.dnsServerError;
                break;
            }
            case 3: {
                Result = TSBDNSResponseCode.dnsNameError;
                break;
            }
            case 4: {
                Result = TSBDNSResponseCode.dnsNotImplemented;
                break;
            }
            case 5: {
                Result = TSBDNSResponseCode.dnsQueryRefused;
                break;
            }
            case 6: {
                Result = TSBDNSResponseCode.dnsNameExists;
                break;
            }
            case 7: {
                Result = TSBDNSResponseCode.dnsRRSetExists;
                break;
            }
            case 8: {
                Result = TSBDNSResponseCode.dnsRRSetNotExists;
                break;
            }
            case 9: {
                Result = TSBDNSResponseCode.dnsNotAuthoritative;
                break;
            }
            case 10: {
                Result = TSBDNSResponseCode.dnsNotInZone;
                break;
            }
            case 16: {
                Result = isTSIG ? TSBDNSResponseCode.dnsSignatureFailure : TSBDNSResponseCode.dnsInvalidVersion;
                break;
            }
            case 17: {
                Result = TSBDNSResponseCode.dnsKeyNotRecognized;
                break;
            }
            case 18: {
                Result = TSBDNSResponseCode.dnsSignatureTimeout;
                break;
            }
            case 19: {
                Result = TSBDNSResponseCode.dnsInvalidKeyMode;
                break;
            }
            case 20: {
                Result = TSBDNSResponseCode.dnsDuplicateKeyName;
                break;
            }
            case 21: {
                Result = TSBDNSResponseCode.dnsAlgorithmNotSupported;
                break;
            }
            case 22: {
                Result = TSBDNSResponseCode.dnsBadTruncation;
                break;
            }
            default: {
                if (RCode < 3841 || RCode > 3841 + 254) {
                    Result = TSBDNSResponseCode.dnsUnknownResponse;
                    return Result;
                }
                Result = TSBDNSResponseCode.dnsPrivate;
                break;
            }
        }
        return Result;
    }

    /**
     * Decodes the wire-format name at Offset[0] and leaves Offset[0] just past it: after the zero
     * terminator, or after the two bytes of a compression pointer. The starting offset bounds
     * every pointer the name may follow.
     */
    public static final String readDomainName(byte[] Response, int[] Offset) {
        return readDomainName(Response, Offset, Offset[0]);
    }

    private static String readDomainName(byte[] Response, int[] Offset, int Start) {
        String Result = SBStrUtils.EmptyString;
        int Len = 0;
        int Ofs = 0;
        String[] Joined;
        do {
            if ((Response != null ? Response.length : 0) <= Offset[0]) {
                return Result;
            }
            Len = Response[Offset[0]] & 0xFF;
            Offset[0]++;
            // Length bytes 64 to 255 all take this branch; only the low six bits of this byte go
            // into the offset.
            if (Len > 63) {
                // compression pointer: the low six bits and the next byte give the offset of the rest,
                // which must lie before the start of the name being read
                Len = ((short) ((short) Len & 0x3F)) << 8;
                if (Response.length > Offset[0]) {
                    Ofs = Len | (Response[Offset[0]] & 0xFF);
                    Offset[0]++;
                    if (Ofs >= Start) {
                        return Result;
                    }
                    if (Result != null && Result.length() > 0) {
                        Joined = new String[1];
                        ArrayHelper.initStrings(Joined, 0);
                        Joined[0] = Result;
                        ArrayHelper.concat(Result, ".", Joined);
                        Result = Joined[0];
                    }
                    Joined = new String[1];
                    ArrayHelper.initStrings(Joined, 0);
                    Joined[0] = Result;
                    // The target is read with a fresh offset array, so the caller's Offset[0]
                    // stays just after the pointer; a pointer to an empty name leaves a trailing
                    // dot on a non-empty Result.
                    ArrayHelper.concat(Result, readDomainName(Response, new int[]{Ofs}, Ofs), Joined);
                    Result = Joined[0];
                }
                return Result;
            }
            if (Len > 0) {
                if (Response.length <= Offset[0]) {
                    return Result;
                }
                // A label longer than what remains is cut to the remaining bytes, so the read
                // never runs past Response.
                Len = (int) SBUtils.min((long) Len, (long) (Response.length - Offset[0])) & 0xFF;
                if (Result != null && Result.length() > 0) {
                    Joined = new String[1];
                    ArrayHelper.initStrings(Joined, 0);
                    Joined[0] = Result;
                    ArrayHelper.concat(Result, ".", Joined);
                    Result = Joined[0];
                }
                Joined = new String[1];
                ArrayHelper.initStrings(Joined, 0);
                Joined[0] = Result;
                ArrayHelper.concat(Result, SBUtils.stringOfBytes(Response, Offset[0], Len), Joined);
                Result = Joined[0];
                Offset[0] += Len;
            }
        } while (Len != 0);
        return Result;
    }

    /**
     * Maps a numeric record type to the enum; 255 becomes dnsAll and any code not listed becomes
     * dnsUnknownResource.
     */
    public static final TSBDNSResourceType resourceCodeToType(int ResourceCode) {
        TSBDNSResourceType Result = TSBDNSResourceType.dnsIPv4Address;
        switch (ResourceCode) {
            case 1: {
                Result = TSBDNSResourceType.dnsIPv4Address;
                break;
            }
            case 2: {
                Result = TSBDNSResourceType.dnsNameServer;
                break;
            }
            case 5: {
                Result = TSBDNSResourceType.dnsCanonicalName;
                break;
            }
            case 6: {
                Result = TSBDNSResourceType.dnsStartOfAuthority;
                break;
            }
            case 11: {
                Result = TSBDNSResourceType.dnsWellKnownService;
                break;
            }
            case 12: {
                Result = TSBDNSResourceType.dnsDomainNamePointer;
                break;
            }
            case 13: {
                Result = TSBDNSResourceType.dnsHostInfo;
                break;
            }
            case 14: {
                Result = TSBDNSResourceType.dnsMailInfo;
                break;
            }
            case 15: {
                Result = TSBDNSResourceType.dnsMailExchange;
                break;
            }
            case 16: {
                Result = TSBDNSResourceType.dnsTextStrings;
                break;
            }
            case 28: {
                Result = TSBDNSResourceType.dnsIPv6Address;
                break;
            }
            case 33: {
                Result = TSBDNSResourceType.dnsServiceLocation;
                break;
            }
            case 41: {
                Result = TSBDNSResourceType.dnsExtensions;
                break;
            }
            case 43: {
                Result = TSBDNSResourceType.dnsDelegationSigner;
                break;
            }
            case 46: {
                Result = TSBDNSResourceType.dnsSignature;
                break;
            }
            case 47: {
                Result = TSBDNSResourceType.dnsNextSecure;
                break;
            }
            case 48: {
                Result = TSBDNSResourceType.dnsPublicKey;
                break;
            }
            case 50: {
                Result = TSBDNSResourceType.dnsNextSecure3;
                break;
            }
            case 51: {
                Result = TSBDNSResourceType.dnsNextSecure3Param;
                break;
            }
            case 255: {
                Result = TSBDNSResourceType.dnsAll;
                break;
            }
            default: {
                Result = TSBDNSResourceType.dnsUnknownResource;
                break;
            }
        }
        return Result;
    }

    /**
     * Maps enum ordinals 1 to 20 to type codes, in the same ascending order as the cases of
     * resourceCodeToType; any other ordinal throws EElDNSSECError 42802.
     */
    public static final int resourceTypeToCode(TSBDNSResourceType ResourceType) {
        int Result = 0;
        switch (ResourceType.fpcOrdinal()) {
            case 1: {
                Result = 1;
                break;
            }
            case 2: {
                Result = 2;
                break;
            }
            case 3: {
                Result = 5;
                break;
            }
            case 4: {
                Result = 6;
                break;
            }
            case 5: {
                Result = 11;
                break;
            }
            case 6: {
                Result = 12;
                break;
            }
            case 7: {
                Result = 13;
                break;
            }
            case 8: {
                Result = 14;
                break;
            }
            case 9: {
                Result = 15;
                break;
            }
            case 10: {
                Result = 16;
                break;
            }
            case 11: {
                Result = 28;
                break;
            }
            case 12: {
                Result = 33;
                break;
            }
            case 13: {
                Result = 41;
                break;
            }
            case 14: {
                Result = 43;
                break;
            }
            case 15: {
                Result = 46;
                break;
            }
            case 16: {
                Result = 47;
                break;
            }
            case 17: {
                Result = 48;
                break;
            }
            case 18: {
                Result = 50;
                break;
            }
            case 19: {
                Result = 51;
                break;
            }
            case 20: {
                Result = 255;
                break;
            }
            default: {
                throw new EElDNSSECError(42802, "Invalid resource type");
            }
        }
        return Result;
    }

    /**
     * Maps enum ordinals 1 to 19 to response codes; ordinals 12 and 13 both give 16, the one code
     * that rCodeToResponseCode splits by isTSIG. Any other ordinal throws EElDNSSECError 42804;
     * outputs never exceed 22, so codes from the private range cannot be produced.
     */
    public static final int responseCodeToRCode(TSBDNSResponseCode ResponseCode) {
        int Result = 0;
        switch (ResponseCode.fpcOrdinal()) {
            case 1: {
                Result = 0;
                break;
            }
            case 2: {
                Result = 1;
                break;
            }
            case 3: {
                Result = 2;
                break;
            }
            case 4: {
                Result = 3;
                break;
            }
            case 5: {
                Result = 4;
                break;
            }
            case 6: {
                Result = 5;
                break;
            }
            case 7: {
                Result = 6;
                break;
            }
            case 8: {
                Result = 7;
                break;
            }
            case 9: {
                Result = 8;
                break;
            }
            case 10: {
                Result = 9;
                break;
            }
            case 11: {
                Result = 10;
                break;
            }
            case 12:
            case 13: {
                Result = 16;
                break;
            }
            case 14: {
                Result = 17;
                break;
            }
            case 15: {
                Result = 18;
                break;
            }
            case 16: {
                Result = 19;
                break;
            }
            case 17: {
                Result = 20;
                break;
            }
            case 18: {
                Result = 21;
                break;
            }
            case 19: {
                Result = 22;
                break;
            }
            default: {
                throw new EElDNSSECError(42804, "Invalid response code");
            }
        }
        return Result;
    }

    public static final void writeDomainName(String DomainName, byte[][] Buffer, int[] Index) {
        DNSSECUtilsWriteDomainNameNestedVars vars = new DNSSECUtilsWriteDomainNameNestedVars();
        vars.outerData = new byte[0];
        vars.outerB = 0;
        vars.outerStart = 0;
        vars.Index = Index;
        vars.Buffer = Buffer;
        vars.Data = SBUtils.bytesOfString(DomainName);
        vars.B = 0;
        vars.Start = 0;
        int tempVar = 0;
        // B counts the bytes of the current label and Start is its first byte; the count is kept
        // modulo 256.
        for (int I = tempVar, stop = (vars.Data != null ? vars.Data.length : 0) - 1; I <= stop; I++) {
            if ((vars.Data[I] & 0xFF) == 46) {
                writeLabel(vars);
                vars.B = 0;
                // The next label starts at the byte after the dot (I + 1).
                vars.Start = I + 2 - 1;
            }
            else {
                vars.B = (byte) (((vars.B & 0xFF) + 1) & 0xFF);
            }
        }
        // Writes the last label, which has no dot after it; skipped when the name ends with a dot.
        if ((vars.B & 0xFF) > 0) {
            writeLabel(vars);
            vars.B = 0;
        }
        // terminating zero-length label
        writeLabel(vars);
        byte[][] tempArray = new byte[1][];
        ArrayHelper.initArrays(tempArray, 0);
        tempArray[0] = vars.Data;
        SBUtils.releaseArray(tempArray);
        vars.Data = tempArray[0];
    }

    public static final void writeIPv4Address(String IPv4, byte[][] Buffer, int[] Index) {
        String[] Parts = new String[0];
        ArrayHelper.initStrings(Parts, 0);
        Parts = SBStrUtils.stringSplit(IPv4, (char) 46, true);
        if (Parts == null || Parts.length != 4) {
            String[][] tempArray = new String[1][];
            ArrayHelper.initArrays(tempArray, 0);
            tempArray[0] = Parts;
            SBUtils.releaseArray(tempArray);
            throw new EElDNSSECError(42816, "Invalid IPv4 address: %s", IPv4);
        }
        for (int I = 1; I <= 4; I++) {
            // Octets before a failing part are already written, and Index[0] has already moved
            // past them, when the error is raised.
            try {
                int Octet = Integer.parseInt(Parts[I - 1]);
                if (Octet > 255) {
                    throw new NumberFormatException(Parts[I - 1]);
                }
                Buffer[0][Index[0]] = (byte) ((Octet & 0xFF));
            }
            catch (Exception ex) {
                // When defaultExceptionHandler returns true the original exception propagates;
                // otherwise it is logged at debug level if a dumper is active and replaced by the
                // DNSSEC error.
                if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                    throw ex;
                }
                TElDumper Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "Base", "SBDNSSECUtils", "", "WriteIPv4Address", ex);
                }
                String[][] tempArray = new String[1][];
                ArrayHelper.initArrays(tempArray, 0);
                tempArray[0] = Parts;
                SBUtils.releaseArray(tempArray);
                throw new EElDNSSECError(42816, "Invalid IPv4 address: %s", IPv4);
            }
            Index[0] = Index[0] + 1;
        }
    }

    /**
     * Writes an IPv6 address given as exactly eight colon-separated hex groups, one 16-bit word
     * per group through SBUtils.swapUInt16, which receives Buffer and Index; this loop never moves
     * Index itself. Another group count, or a group strToInt cannot parse, raises EElDNSSECError
     * 42817.
     */
    public static final void writeIPv6Address(String IPv6, byte[][] Buffer, int[] Index) {
        String[] Parts = new String[0];
        String[] S = { "" };
        int I = 0;
        int TmpWord = 0;
        ArrayHelper.initStrings(Parts, 0);
        Parts = SBStrUtils.stringSplit(IPv6, (char) 58, true);
        if (Parts == null || Parts.length != 8) {
            String[][] tempArray = new String[1][];
            ArrayHelper.initArrays(tempArray, 0);
            tempArray[0] = Parts;
            SBUtils.releaseArray(tempArray);
            throw new EElDNSSECError(42817, "Invalid IPv6 address or unsupported format: %s", IPv6);
        }
        I = 1;
        while (true) {
            try {
                S = new String[1];
                ArrayHelper.initStrings(S, 0);
                S[0] = "";
                // "$" marks the group as hexadecimal for strToInt
                ArrayHelper.concat("$", Parts[I - 1], S);
                TmpWord = SBStrUtils.strToInt(S[0]);
                // Only the low 16 bits of the parsed value are kept, so a group with more than
                // four hex digits loses its upper bits.
                SBUtils.swapUInt16((short) (TmpWord & 0xFFFF), Buffer, Index);
            }
            catch (Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                    throw ex;
                }
                TElDumper Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "Base", "SBDNSSECUtils", "", "WriteIPv6Address", ex);
                }
                String[][] tempArray = new String[1][];
                ArrayHelper.initArrays(tempArray, 0);
                tempArray[0] = Parts;
                SBUtils.releaseArray(tempArray);
                throw new EElDNSSECError(42817, SBStrUtils.format("Invalid IPv6 address or unsupported format: %s", new Object[]{IPv6}));
            }
            if (I < 8) {
                I++;
            }
            else {
                break;
            }
        }
    }

    /**
     * Writes Data as a length-prefixed byte string: one length byte, then the bytes, advancing
     * Index[0] by Len + 1. An empty or null Data gives a single zero byte. The length byte holds
     * only the low 8 bits of Len.
     */
    public static final void writeString(String Data, byte[][] Buffer, int[] Index) {
        int Len = 0;
        byte[] TmpData = SBUtils.bytesOfString(Data);
        Len = TmpData != null ? TmpData.length : 0;
        Buffer[0][Index[0]] = (byte) ((Len & 0xFF));
        Index[0] = Index[0] + 1;
        if (Len > 0) {
            SBBufferUtils.sbMove(TmpData, 0, Buffer[0], Index[0], Len);
            Index[0] = Index[0] + Len;
        }
        byte[][] tempArray = new byte[1][];
        ArrayHelper.initArrays(tempArray, 0);
        tempArray[0] = TmpData;
        SBUtils.releaseArray(tempArray);
    }

}
