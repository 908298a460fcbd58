/*
 * Collects default lengths and message texts for code in this package, plus one static routine
 * that writes a search parameter to the global dumper. The routine writes nothing unless a dumper
 * is installed and its level ordinal is non-zero. Otherwise it emits Name, Count and Multiple
 * lines, then a Type line chosen by the parameter's numeric data type, followed by the values for
 * that type. All output goes through the same six routing arguments.
 */
package obnorix.KMIP.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public final class SBKMIPBuiltInServer {
    /**
     * Default lengths are package-private; those that fit in a byte are declared byte, while the
     * elliptic-curve and public-key defaults exceed 127 and so are short.
     */
    final static byte SB_KMIP_DEFAULT_ID_LENGTH = 10;
    final static byte SB_KMIP_DEFAULT_CORRELATION_LENGTH = 10;
    final static byte SB_KMIP_DEFAULT_GROUP_LENGTH = 10;
    final static byte SB_KMIP_DEFAULT_CERT_CRYPTO_LENGTH = 32;
    final static short SB_KMIP_DEFAULT_ECKEY_CRYPTO_LENGTH = 521;
    final static short SB_KMIP_DEFAULT_PUBLICKEY_CRYPTO_LENGTH = 2048;
    final static String SB_KMIP_CUSTOM_ATTRIBUTE_LIST_NAME = "Custom Attribute List";
    /**
     * Fixed message texts for error cases, reachable from any class in this package.
     */
    final static String SIncorrectAttributes = "Incorrect attributes for search";
    final static String SEmptyStoreFileName = "StoreFileName must not be empty";
    final static String SErrorSavingData = "Error saving data";
    final static String SIllegalObjectType = "Illegal object type";
    final static String SIllegalCryptoAlgorithm = "Illegal crypto algorithm";
    final static String SIllegalHashAlgorithm = "Illegal hash algorithm";
    final static String SIllegalHMACAlgorithm = "Illegal HMAC algorithm";
    final static String SMismatchedCryptoAlgorithm = "Mismatched crypto algorithm";
    final static String SMultiPartPrivateKeyDecryptNotSupport = "Multi-part decryption with private key not supported";
    final static String SMultiPartCCMDecryptNotSupport = "Multi-part decryption in CCM mode not supported";
    final static String SMultiPartCCMEncryptNotSupport = "Multi-part encryption in CCM mode not supported";
    final static String SMultiPartPublicKeyEncryptNotSupport = "Multi-part encryption with public key not supported";
    final static String SMultiPartSignatureVerifyNotSupport = "Multi-part signature verify not supported";

    /**
     * Every member is static, so an instance holds no state.
     */
    public SBKMIPBuiltInServer() {
    }

    /**
     * The six string arguments are passed unchanged to every write call; searchParam is read with
     * no null check, so it must be non-null whenever the dumper is active.
     */
    public static final void dumperKMIPSearchParam(TSBDumperDetailLevel detailLevel,
                                             String category,
                                             String section,
                                             String group,
                                             String subject,
                                             String group1,
                                             TElKMIPSearchParam searchParam) {
        TElDumper dumper = SBDumper.Dumper;
        // The dumper is read once for this check; a null dumper or a level whose ordinal is 0
        // suppresses all output, so the getters are never called in that case.
        if ((dumper != null) && dumper.getLevel().fpcOrdinal() != 0) {
            // each line is built into a one-element string buffer before it is written
            String[] nameText = new String[1];
            // The slot is initialised and set to empty so concat has a defined target; its result
            // is read back from element 0, e.g. a name key1 yields Name: key1.
            ArrayHelper.initStrings(nameText, 0);
            nameText[0] = "";
            ArrayHelper.concat("Name: ", searchParam.getName(), nameText);
            SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, nameText[0]);

            String[] countText = new String[1];
            ArrayHelper.initStrings(countText, 0);
            countText[0] = "";
            // The integer count is turned into text first, so a count of 5 prints Count: 5.
            ArrayHelper.concat("Count: ", SBStrUtils.intToStr(searchParam.getCount()), countText);
            SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, countText[0]);

            String[] multipleText = new String[1];
            ArrayHelper.initStrings(multipleText, 0);
            multipleText[0] = "";
            // The multiple flag is rendered through sbBoolToStr.
            ArrayHelper.concat("Multiple: ", SBUtils.sbBoolToStr(searchParam.getMultiple()), multipleText);
            SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, multipleText[0]);

            // Codes 0 to 4 select String, Integer, DateTime, Boolean and ByteArray output; any
            // other code leaves the dump at the three common lines, with no Type line.
            switch (searchParam.getDataType()) {
                case 0: {
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, "Type: String");
                    String[] valueText = new String[1];
                    ArrayHelper.initStrings(valueText, 0);
                    valueText[0] = "";
                    ArrayHelper.concat("Value: ", searchParam.getStringValue(), valueText);
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, valueText[0]);
                    break;
                }
                case 1: {
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, "Type: Integer");
                    String[] minText = new String[1];
                    ArrayHelper.initStrings(minText, 0);
                    minText[0] = "";
                    // Integer searches carry a range, so both bounds are written, min before max,
                    // each on its own line.
                    ArrayHelper.concat("Min value: ", SBStrUtils.intToStr(searchParam.getMinIntValue()), minText);
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, minText[0]);
                    String[] maxText = new String[1];
                    ArrayHelper.initStrings(maxText, 0);
                    maxText[0] = "";
                    ArrayHelper.concat("Max value: ", SBStrUtils.intToStr(searchParam.getMaxIntValue()), maxText);
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, maxText[0]);
                    break;
                }
                case 2: {
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, "Type: DateTime");
                    String[] minText = new String[1];
                    ArrayHelper.initStrings(minText, 0);
                    minText[0] = "";
                    // DateTime bounds go through dateTimeToString, in the same min-then-max order
                    // as the integer case.
                    ArrayHelper.concat("Min value: ", SBDateUtils.dateTimeToString(searchParam.getMinDateTimeValue()), minText);
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, minText[0]);
                    String[] maxText = new String[1];
                    ArrayHelper.initStrings(maxText, 0);
                    maxText[0] = "";
                    ArrayHelper.concat("Max value: ", SBDateUtils.dateTimeToString(searchParam.getMaxDateTimeValue()), maxText);
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, maxText[0]);
                    break;
                }
                case 3: {
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, "Type: Boolean");
                    String[] valueText = new String[1];
                    ArrayHelper.initStrings(valueText, 0);
                    valueText[0] = "";
                    // Boolean parameters have a single value, written the same way as the Multiple
                    // flag.
                    ArrayHelper.concat("Value: ", SBUtils.sbBoolToStr(searchParam.getBoolValue()), valueText);
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, valueText[0]);
                    break;
                }
                case 4: {
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, "Type: ByteArray");
                    SBDumper.Dumper.writeString(detailLevel, category, section, group, subject, group1, "Value:");
                    byte[] byteValue = searchParam.getByteValue();
                    // The length comes from a second getByteValue call; a null array gives length
                    // 0, so writeBinary is asked for no bytes after the Value: header line.
                    byte[] lengthSource = searchParam.getByteValue();
                    SBDumper.Dumper.writeBinary(detailLevel, category, section, group, subject, group1, byteValue, 0, lengthSource != null ? lengthSource.length : 0);
                    break;
                }
            }

        }
    }
}
