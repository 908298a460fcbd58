package obnorix.KMIPCommon;

import helpers.ArrayHelper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

public final class SBKMIPEncodingCommon {
    public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_STORAGE_STATUS_MASK = new TByteArrayConst();

	/**
	 * Renders a bit mask as names joined by divider. Only value > 0 is decoded, so 0 or any
	 * negative value returns "" without checking type. Names are appended in the order of the
	 * tests below, not in bit order: 0x3 gives "Verify" before "Sign".
	 */
	public static final String getMaskAsText(byte[] type, int value, String divider) {
        String result = "";
        // The unknown-type error is raised only from inside this branch, so an unknown type with
        // value 0 still returns "".
        if (value > 0) {
            if (SBUtils.compareContent(type, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))) {
                if ((value & 0x2) != 0) {
                    result = result + camelCase("Verify") + (divider == null ? "" : divider);
                }
                // Sign (0x1) is tested after Verify (0x2), and Encrypt (0x4) after Decrypt (0x8).
                // Reordering these tests changes the produced text.
                if ((value & 0x1) != 0) {
                    result = result + camelCase("Sign") + (divider == null ? "" : divider);
                }
                if ((value & 0x8) != 0) {
                    result = result + camelCase("Decrypt") + (divider == null ? "" : divider);
                }
                if ((value & 0x4) != 0) {
                    result = result + camelCase("Encrypt") + (divider == null ? "" : divider);
                }
                if ((value & 0x10) != 0) {
                    result = result + camelCase("Wrap Key") + (divider == null ? "" : divider);
                }
                if ((value & 0x20) != 0) {
                    result = result + camelCase("Unwrap Key") + (divider == null ? "" : divider);
                }
                if ((value & 0x40) != 0) {
                    result = result + camelCase("Export") + (divider == null ? "" : divider);
                }
                if ((value & 0x80) != 0) {
                    result = result + camelCase("MAC Generate") + (divider == null ? "" : divider);
                }
                if ((value & 0x100) != 0) {
                    result = result + camelCase("MAC Verify") + (divider == null ? "" : divider);
                }
                if ((value & 0x200) != 0) {
                    result = result + camelCase("Derive Key") + (divider == null ? "" : divider);
                }
                if ((value & 0x400) != 0) {
                    result = result + camelCase("Content Commitment (Non Repudiation)") + (divider == null ? "" : divider);
                }
                if ((value & 0x800) != 0) {
                    result = result + camelCase("Key Agreement") + (divider == null ? "" : divider);
                }
                if ((value & 0x1000) != 0) {
                    result = result + camelCase("Certificate Sign") + (divider == null ? "" : divider);
                }
                if ((value & 0x2000) != 0) {
                    result = result + camelCase("CRL Sign") + (divider == null ? "" : divider);
                }
                if ((value & 0x4000) != 0) {
                    result = result + camelCase("Generate Cryptogram") + (divider == null ? "" : divider);
                }
                if ((value & 0x8000) != 0) {
                    result = result + camelCase("Validate Cryptogram") + (divider == null ? "" : divider);
                }
                if ((value & 0x10000) != 0) {
                    result = result + camelCase("Translate Encrypt") + (divider == null ? "" : divider);
                }
                if ((value & 0x20000) != 0) {
                    result = result + camelCase("Translate Decrypt") + (divider == null ? "" : divider);
                }
                if ((value & 0x40000) != 0) {
                    result = result + camelCase("Translate Wrap") + (divider == null ? "" : divider);
                }
                if ((value & 0x80000) != 0) {
                    result = result + camelCase("Translate Unwrap") + (divider == null ? "" : divider);
                }
            } else {
                // Storage status knows only bits 0x1 and 0x2. Other set bits add nothing to the
                // text.
                if (SBUtils.compareContent(type, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK))) {
                    if ((value & 0x1) != 0) {
                        result = result + camelCase("On-line storage") + (divider == null ? "" : divider);
                    }
                    if ((value & 0x2) != 0) {
                        result = result + camelCase("Archival storage") + (divider == null ? "" : divider);
                    }
                } else {
                    throw new EElKMIPError("Unknown Enumeration");
                }
            }
            // strip the trailing divider (1-based start index)
            result = SBStrUtils.stringRemove(result, (result == null ? 0 : result.length()) - ((divider == null ? 0 : divider.length()) - 1));
        }
        return result;
    }

	/**
	 * Parses separ-delimited tokens and ORs their values, so repeated or overlapping names give
	 * the same result as a single one. Empty tokens are skipped, so an empty value string returns
	 * 0.
	 */
	public static final int getMaskValue(byte[] type, String value, String separ) {
        int result = 0;
        int val = 0;
        byte[] bval = new byte[0];
        TElStringTokenizer tok = new TElStringTokenizer();
        TElStringList tokl = null;
        try {
            tok.setReturnEmptyTokens(false);
            tok.setDelimiters(separ);
            tok.setSourceString(value);
            tokl = tok.getAll();
            val = 0;
            for (int index = 0; index <= tokl.getCount() - 1; index++) {
                // The index is 1-based, so the hex path is taken only when the token starts with
                // "0x".
                if (SBStrUtils.stringIndexOf(tokl.getString(index), "0x") == 1) {
                    String str = SBStrUtils.stringRemove(tokl.getString(index), 1, 2);
                    // first call queries the required size, second one converts
                    int[] bvalSize = {0};
                    SBUtils.stringToBinary(str, bval, bvalSize);
                    bval = (byte[])ArrayHelper.copyArray(bval, new byte[bvalSize[0]], false, true);
                    SBUtils.stringToBinary(str, bval, bvalSize);
                    bval = (byte[])ArrayHelper.copyArray(bval, new byte[bvalSize[0]], false, true);
                    // The hex text must decode to exactly four bytes, which means eight hex
                    // digits. "0x1" is rejected, while "0x00000005" is accepted.
                    if (bvalSize[0] == 4) {
                        // The bytes are read big-endian: 00 00 01 02 gives 0x102, which is 258.
                        val = ((((bval[0] & 0xFF) & 255) << 24) | (((bval[1] & 0xFF) & 255) << 16) | (((bval[2] & 0xFF) & 255) << 8) | ((bval[3] & 0xFF) & 255));
                    } else {
                        throw new EElKMIPError("Invalid integer value");
                    }
                } else {
                    // Named tokens need a known type. A string made only of hex tokens never
                    // reaches the unknown-type error.
                    if (SBUtils.compareContent(type, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK))) {
                        val = cryptographicUsageMaskValue(tokl.getString(index));
                    } else {
                        if (SBUtils.compareContent(type, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_STORAGE_STATUS_MASK))) {
                            val = storageStatusMaskValue(tokl.getString(index));
                        } else {
                            throw new EElKMIPError("Unknown Enumeration");
                        }
                    }
                }
                result = result | val;
            }
        } finally {
            Object[] tempObject = {tok};
			SBUtils.freeAndNil(tempObject);
			tok = (TElStringTokenizer)tempObject[0];
            Object[] tempList = {tokl};
            SBUtils.freeAndNil(tempList);
            tokl = (TElStringList)tempList[0];
        }
        return result;
    }
}
