/*
 * Holds the error codes and object identifiers used for attribute certificates, plus two helpers
 * for the leading unused-bits byte of a bit string. Each identifier has a string form and a
 * TByteArrayConst field. The static block fills those fields when the class loads, and
 * internalFinalize clears them again with null-based values. acWriteBitString adds the leading
 * byte and acReadBitString strips it.
 */
package obnorix.Base;

public final class SBAttrCert
{
      static final String SWrongAttrCertFormat = "";
      static final String SMandatoryFieldMissing = "";
      static final String SWrongFieldValue = "";
      /**
       * The three error codes sit inside this facility value, taking low-byte values 1 to 3
       * (0x9201 to 0x9203).
       */
      public static final short ERROR_FACILITY_ATTRCERT = ((short)(0x9200));
      public static final int SB_ATTRCER_ERROR_WRONG_FORMAT = ((int)(0x9201));
      public static final int SB_ATTRCER_ERROR_FIELD_MISSING = ((int)(0x9202));
      public static final int SB_ATTRCER_ERROR_WRONG_FIELD = ((int)(0x9203));
      public static final String SB_OID_ATTRIBUTE_CERT_STR = "";
      /**
       * Each TByteArrayConst field is created here and filled later by internalInitialize. Field
       * initializers above the static block run first, so every field is non-null when that method
       * writes into it.
       */
      public static TByteArrayConst SB_OID_ATTRIBUTE_CERT = new TByteArrayConst();
      public static final String SB_OID_AC_AUDIT_IDENTITY_STR = "";
      public static TByteArrayConst SB_OID_AC_AUDIT_IDENTITY = new TByteArrayConst();
      public static final String SB_OID_AC_PROXYING_STR = "";
      public static TByteArrayConst SB_OID_AC_PROXYING = new TByteArrayConst();
      public static final String SB_OID_AC_TARGET_INFORMATION_STR = "";
      public static TByteArrayConst SB_OID_AC_TARGET_INFORMATION = new TByteArrayConst();
      public static final String SB_OID_AC_AA_CONTROLS_STR = "";
      public static TByteArrayConst SB_OID_AC_AA_CONTROLS = new TByteArrayConst();
      public static final String SB_OID_AC_AUTHENTICATION_INFO_STR = "";
      public static TByteArrayConst SB_OID_AC_AUTHENTICATION_INFO = new TByteArrayConst();
      public static final String SB_OID_AC_ACCESS_IDENTITY_STR = "";
      public static TByteArrayConst SB_OID_AC_ACCESS_IDENTITY = new TByteArrayConst();
      public static final String SB_OID_AC_CHARGING_IDENTITY_STR = "";
      public static TByteArrayConst SB_OID_AC_CHARGING_IDENTITY = new TByteArrayConst();
      public static final String SB_OID_AC_GROUP_STR = "";
      public static TByteArrayConst SB_OID_AC_GROUP = new TByteArrayConst();
      public static final String SB_OID_AC_ENC_ATTRS_STR = "";
      public static TByteArrayConst SB_OID_AC_ENC_ATTRS = new TByteArrayConst();
      public static final String SB_OID_AC_AT_ROLE_STR = "";
      public static TByteArrayConst SB_OID_AC_AT_ROLE = new TByteArrayConst();
      public static final String SB_OID_AC_AT_CLEARANCE_STR = "";
      public static TByteArrayConst SB_OID_AC_AT_CLEARANCE = new TByteArrayConst();
      public static final String SB_OID_AC_NO_REV_AVAIL_STR = "";
      public static TByteArrayConst SB_OID_AC_NO_REV_AVAIL = new TByteArrayConst();
/**
 * Runs at class load, so every identifier field is filled before any caller reads it.
 */
static
{
internalInitialize();
}
public static final void internalInitialize()
{
// The calls nest, so the innermost call runs first, starting from a constant built from a string.
// Each copyAndCreateConst call receives the previous result and one target field, and its return
// value feeds the next call. The fields are reached in declaration order, and the last result is
// passed to fpcDeepCopy for SB_OID_AC_NO_REV_AVAIL. Reordering the arguments would pair strings
// with different fields.
ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst(""),
SB_OID_ATTRIBUTE_CERT, ""), SB_OID_AC_AUDIT_IDENTITY, ""), SB_OID_AC_PROXYING, ""), SB_OID_AC_TARGET_INFORMATION, ""), SB_OID_AC_AA_CONTROLS, ""), SB_OID_AC_AUTHENTICATION_INFO, ""), SB_OID_AC_ACCESS_IDENTITY, ""), SB_OID_AC_CHARGING_IDENTITY, ""), SB_OID_AC_GROUP, ""), SB_OID_AC_ENC_ATTRS, ""), SB_OID_AC_AT_ROLE, ""), SB_OID_AC_AT_CLEARANCE, "").fpcDeepCopy(SB_OID_AC_NO_REV_AVAIL);
}
@SuppressWarnings("unused")
private static final void SBATTRCERT_$$_finalize_implicit()
{
}
/**
 * Drops a leading zero byte, the unused-bits count, and returns a copy of the rest. For example,
 * {0x00, 0xAB, 0xCD} gives {0xAB, 0xCD}, while {0x03, 0xAB} has a non-zero first byte and comes
 * back as an unchanged copy. Null or empty input skips the strip and goes straight to sbCopy.
 */
public static final byte[] acReadBitString(byte[] aSource)
{
byte[] result;if ((aSource != null)&&(aSource.length>0)&&((aSource[0]& 0xff)==0))
{
result = SBStrUtils.sbCopy(aSource,1,aSource.length-1);
}
else
{
result = SBStrUtils.sbCopy(aSource);
}
return result;
}
/**
 * This is the inverse of acReadBitString: {0xAB} becomes {0x00, 0xAB}, which reads back as {0xAB}.
 */
public static final byte[] acWriteBitString(byte[] aSource)
{
// First byte holds the number of unused bits, always 0
return SBBufferUtils.sbConcatArrays((byte)0, aSource);
}
public static final void internalFinalize()
{
// Each field in turn gets fpcDeepCopy applied from a constant built on a null array. The fields
// are taken in the same order internalInitialize fills them.
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_ATTRIBUTE_CERT);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_AUDIT_IDENTITY);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_PROXYING);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_TARGET_INFORMATION);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_AA_CONTROLS);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_AUTHENTICATION_INFO);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_ACCESS_IDENTITY);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_CHARGING_IDENTITY);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_GROUP);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_ENC_ATTRS);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_AT_ROLE);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_AT_CLEARANCE);
TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_AC_NO_REV_AVAIL);
}
}
