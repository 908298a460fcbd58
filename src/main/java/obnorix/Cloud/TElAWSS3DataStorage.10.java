package obnorix.Cloud;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.TElHTTPUtils;

/**
 * AWS S3-compatible data storage.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage {
  /**
   * Algorithm name that prefixes the V4 string to sign and authorization value.
   */
  static String calculateAuthValueV4Sha256Id;
  
  /**
   * The HTTP client.
   */
  protected TElHTTPSClient FHTTPClient;
  
  /**
   * The key id.
   */
  protected String FKeyID;
  
  /**
   * The access key.
   */
  protected String FAccessKey;
  
  /**
   * Hash algorithm to use in V4 signing.
   */
  protected int FVersion4SignatureHashAlgorithm;
  
  /**
   * Hash value passed to the V4 signature calculation.
   */
  protected byte[] FLastV4SigHash;
  
  /**
   * Region identifier.
   */
  protected String FRegionID;
  
  /**
   * AWS V4 Authorization value calculation method
   */
  public final String calculateAuthValueV4(TElStringList data) {
    AwsS3NestedVars v = new AwsS3NestedVars();
    int i = -1;
    
    // Headers are dumped only when a dumper is set with a nonzero level.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (data != null)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", "Headers:");
      int lastHeader = data.getCount() - 1;
      if (lastHeader >= 0) {
        int j = -1;
        do {
          j++;
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", data.getString(j));
        } while (lastHeader > j);
      }
    }
    String result = "";
    String amzDate = "";
    String shortDate = "";
    String scope = "";
    String stringToSign = "";
    int hMACAlg = 0;
    byte[] signingKey = null;
    String signature = "";
    String region = "";
    String service = "";
    
    // only SHA-256 is supported
    if (FVersion4SignatureHashAlgorithm != 28932) {
      throw new EElAWSS3DataStorageError("Unsupported hash algorithm");
    }
    
    // Calculate the signature
    String[] tmp18 = {""};
    ArrayHelper.initStrings(tmp18, 0);
    tmp18[0] = "";

    // The return value becomes the last line of the string to sign. The header list reported as
    // SignedHeaders comes back through tmp18.
    signature = calculateSignatureV4(data, FLastV4SigHash, tmp18);
    String signedHeaders = tmp18[0];
    
    // Get AMZ Date
    int lastIndex = data.getCount() - 1;
    if (lastIndex >= 0) {
      do {
        i++;
        // The line must start with "x-amz-date: ", with the name in any case and one space after
        // the colon, because stringIndexOf counts from 1. Position 13 is the first character after
        // that 12-character prefix. Only the first matching header is used.
        if (SBStrUtils.stringIndexOf(SBStrUtils.stringToLower(data.getString(i)), "x-amz-date: ") == 1) {
          amzDate = SBStrUtils.stringSubstring(data.getString(i), 13);
          int idx = SBStrUtils.stringIndexOf(amzDate, (char) 84/*T*/);
          if (idx >= 1) {
            // For a timestamp shaped YYYYMMDDTHHMMSSZ, the 'T' is at position 9, so shortDate is
            // the first 8 characters. If there is no 'T' or no x-amz-date header, the date parts
            // stay empty and signing still goes on.
            shortDate = SBStrUtils.stringSubstring(amzDate, 1, idx - 1);
          } else {
            shortDate = "";
          }
          break;
        }
      } while (lastIndex > i);
    }
    // Calculate region and service
    region = FRegionID;
    service = "s3";
    
    // Calculate scope
    String[] tmp19 = {""};
    ArrayHelper.initStrings(tmp19, 0);
    tmp19[0] = "";
    
    String[] tmp20 = new String[6];
    ArrayHelper.initStrings(tmp20, 0);
    tmp20[0] = shortDate;
    tmp20[1] = "/";
    tmp20[2] = region;
    tmp20[3] = "/";
    tmp20[4] = service;
    tmp20[5] = "/aws4_request";

    // The result has the form shortDate/region/s3/aws4_request. The same scope goes into both the
    // string to sign and Credential, so the two always agree.
    ArrayHelper.concatAll(tmp19, tmp20);
    
    scope = tmp19[0];
    
    // Calculate StringToSign
    String[] tmp21 = {""};
    ArrayHelper.initStrings(tmp21, 0);
    tmp21[0] = "";
    
    String[] tmp22 = new String[7];
    ArrayHelper.initStrings(tmp22, 0);
    // This builds four newline-separated lines with no trailing newline: the algorithm name, the
    // full x-amz-date value, the scope, and the value returned by calculateSignatureV4.
    tmp22[0] = calculateAuthValueV4Sha256Id;
    tmp22[1] = "\n";
    tmp22[2] = amzDate;
    tmp22[3] = "\n";
    tmp22[4] = scope;
    tmp22[5] = "\n";
    tmp22[6] = signature;
    ArrayHelper.concatAll(tmp21, tmp22);
    
    stringToSign = tmp21[0];
    
    // Determine algo to use
    hMACAlg = SBConstants.getHMACAlgorithmByHashAlgorithm(FVersion4SignatureHashAlgorithm);
    
    // Calculate signing key
    String[] tmp23 = {""};
    ArrayHelper.initStrings(tmp23, 0);
    tmp23[0] = "";
    
    // Each HMAC output is the key for the next step: "AWS4" plus the access key, then date,
    // region, service and "aws4_request". Reordering these steps gives a different signing key.
    ArrayHelper.concatPair("AWS4", FAccessKey, tmp23);
    
    byte[] dateKey = calculateAuthValueV4Hmac(v, hMACAlg, SBStrUtils.strToUTF8(tmp23[0]), SBStrUtils.strToUTF8(shortDate));
    byte[] dateRegionKey = calculateAuthValueV4Hmac(v, hMACAlg, dateKey, SBStrUtils.strToUTF8(region));
    byte[] dateRegionServiceKey = calculateAuthValueV4Hmac(v, hMACAlg, dateRegionKey, SBStrUtils.strToUTF8(service));
    signingKey = calculateAuthValueV4Hmac(v, hMACAlg, dateRegionServiceKey, SBStrUtils.strToUTF8("aws4_request"));
    
    // Fill the signature
    signature = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(calculateAuthValueV4Hmac(v, hMACAlg, signingKey, SBStrUtils.strToUTF8(stringToSign))));
    
    // Construct completed string
    String[] tmp24 = {""};
    ArrayHelper.initStrings(tmp24, 0);
    tmp24[0] = "";
    
    String[] tmp25 = new String[9];
    ArrayHelper.initStrings(tmp25, 0);
    // This yields "<algorithm> Credential=<key id>/<scope>, SignedHeaders=<list>,
    // Signature=<signature>".
    tmp25[0] = calculateAuthValueV4Sha256Id;
    tmp25[1] = " Credential=";
    tmp25[2] = FKeyID;
    tmp25[3] = "/";
    tmp25[4] = scope;
    tmp25[5] = ", SignedHeaders=";
    tmp25[6] = signedHeaders;
    tmp25[7] = ", Signature=";
    tmp25[8] = signature;
    ArrayHelper.concatAll(tmp24, tmp25);
    
    result = tmp24[0];
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] tmp26 = {""};
      ArrayHelper.initStrings(tmp26, 0);
      tmp26[0] = "";
      ArrayHelper.concatPair("Result: ", result, tmp26);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", tmp26[0]);
    }
    
    return result;
  }
  
  /**
   * AWS Signature Calculation
   */
  public final String calculateSignature(String method,  String bucket,  String resourceId,  String subresource,  String contentMD5) {
    try {
      String result = "";
      TElHMACKeyMaterial key = null;
      TElHashFunction HF = null;
      byte[] pack = null;
      byte[][] packRef = null;
      TElStringList headers = null;
      String hName = "";
      String hValue = "";
      String lastHname = "";
      String lastHval = "";
      int i = 0;
      int c = 0;
      
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        String[] tmp1 = {""};
        ArrayHelper.initStrings(tmp1, 0);
        tmp1[0] = "";
        ArrayHelper.concatPair("Meth: ", method, tmp1);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp1[0]);
        String[] tmp2 = {""};
        ArrayHelper.initStrings(tmp2, 0);
        tmp2[0] = "";
        ArrayHelper.concatPair("Bucket: ", bucket, tmp2);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp2[0]);
        String[] tmp3 = {""};
        ArrayHelper.initStrings(tmp3, 0);
        tmp3[0] = "";
        ArrayHelper.concatPair("ResourceID: ", resourceId, tmp3);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp3[0]);
        String[] tmp4 = {""};
        ArrayHelper.initStrings(tmp4, 0);
        tmp4[0] = "";
        ArrayHelper.concatPair("SubResource: ", subresource, tmp4);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp4[0]);
        String[] tmp5 = {""};
        ArrayHelper.initStrings(tmp5, 0);
        tmp5[0] = "";
        ArrayHelper.concatPair("ContentMD5: ", contentMD5, tmp5);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp5[0]);
      }
      key = new TElHMACKeyMaterial(null);
      try {
        // The bytes of the access key are the HMAC key for the whole string to sign.
        key.setKey(SBUtils.bytesOfString(FAccessKey));
        
        // HMAC-SHA1
        HF = new TElHashFunction(29441, key);
        try {
          // 1. build string to sign
          
          // 1.1. verb
          pack = SBUtils.bytesOfString(method);
          // Once a buffer has been hashed, it goes to releaseArray through a one-element holder.
          HF.update(pack);
          packRef = new byte[1][];
          ArrayHelper.initByteArrays(packRef, 0);
          packRef[0] = pack;
          SBUtils.releaseArray(packRef);
          
          // The newline after each of verb, Content-MD5, content type and date is written even
          // when that field is empty. The string to sign therefore always opens with these four
          // lines in this order.
          HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
          
          // 1.2. Content-MD5 (if present)
          if ((contentMD5 != null) && (contentMD5.length() > 0)) {
            pack = SBUtils.bytesOfString(contentMD5);
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
          
          // 1.3. ContentType (if present)
          String contentType = FHTTPClient.getRequestParameters().getContentType();
          if (contentType != null && contentType.length() > 0) {
            pack = SBUtils.bytesOfString(FHTTPClient.getRequestParameters().getContentType());
            
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
          
          // 1.4. Date
          lastHval = TElHTTPUtils.dateTimeToHTTPTime(FHTTPClient.getRequestParameters().getDate());
          pack = SBUtils.bytesOfString(lastHval);
          HF.update(pack);
          
          packRef = new byte[1][];
          ArrayHelper.initByteArrays(packRef, 0);
          packRef[0] = pack;
          SBUtils.releaseArray(packRef);
          
          HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
          
          // 1.5. AMZ- headers
          headers = new TElStringList();
          try {
            int last = FHTTPClient.getRequestParameters().getCustomHeaders().getCount() - 1;
            if (last >= 0) {
              c = -1;
              do {
                  c++;
                  String header = FHTTPClient.getRequestParameters().getCustomHeaders().getString(c);
                  String[] tmp26 = new String[1];
                  ArrayHelper.initStrings(tmp26, 0);
                  String[] tmp27 = new String[1];
                  ArrayHelper.initStrings(tmp27, 0);
                  boolean splitOk = SBStrUtils.stringSplitPV(header, tmp26, tmp27, ':');
        
                  hName = tmp26[0];
                  hValue = tmp27[0];
                  if (splitOk) {
                    // Only leading whitespace is trimmed from the value, so trailing whitespace
                    // stays in the signed text.
                    hName = SBStrUtils.stringTrim(hName);
                    hValue = SBStrUtils.stringTrimStart(hValue);
                    // The name keeps the case it was given and only has to contain "x-amz-"
                    // somewhere. Header lines that do not split on ':' are skipped.
                    if (SBStrUtils.stringIndexOf(hName, "x-amz-") >= 1) {
                      // entries are "name[index]:value" so that sorting keeps the original order of equal names
                      String[] tmp28 = {""};
                      ArrayHelper.initStrings(tmp28, 0);
                      tmp28[0] = lastHval;
        
                      String[] tmp29 = new String[5];
                      ArrayHelper.initStrings(tmp29, 0);
                      tmp29[0] = hName;
                      tmp29[1] = "[";
                      // The index is always four hex digits, so index 10 becomes "000A", as in
                      // "x-amz-meta-a[000A]:v". Entries with the same name then sort by their
                      // original position.
                      tmp29[2] = SBUtils.intToHex(c, 4);
                      tmp29[3] = "]:";
                      tmp29[4] = hValue;
        
                      ArrayHelper.concatAll(tmp28, tmp29);
        
                      lastHval = tmp28[0];
                      
                      headers.add(lastHval);
                    }
                  }
        
              } while (last > c);
            }
            headers.sort();
            lastHname = "";
            lastHval = "";
            last = headers.getCount() - 1;
            if (last >= 0) {
              i = -1;
              do {
                  i++;
                  hValue = headers.getString(i);
                  String entry = headers.getString(i);
                  String[] tmp30 = new String[1];
                  ArrayHelper.initStrings(tmp30, 0);
                  String[] tmp31 = new String[1];
                  ArrayHelper.initStrings(tmp31, 0);
                  boolean splitOk = SBStrUtils.stringSplitPV(entry, tmp30, tmp31, ':');
              
                  hName = tmp30[0];
                  hValue = tmp31[0];
                  if (splitOk) {
                    // strip the "[index]" suffix
                    hName = SBStrUtils.stringSubstring(hName, 1, SBStrUtils.stringIndexOf(hName, (char) 91/*[*/) - 1);
                    // After sorting, entries with the same name sit next to each other and are
                    // folded into one "name:v1,v2" line. The pending line is hashed with its
                    // newline only when a different name begins.
                    if (SBStrUtils.compareStr(hName, lastHname) != 0) {
                      if ((!(lastHval == null) && lastHval.length() > 0)) {
                        pack = SBUtils.bytesOfString(lastHval);
                        HF.update(pack);
                        packRef = new byte[1][];
                        ArrayHelper.initByteArrays(packRef, 0);
                        packRef[0] = pack;
                        SBUtils.releaseArray(packRef);
              
                        HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
                      }
                      String[] tmp32 = {""};
                      ArrayHelper.initStrings(tmp32, 0);
                      tmp32[0] = lastHval;
              
                      String[] tmp33 = new String[3];
                      ArrayHelper.initStrings(tmp33, 0);
                      tmp33[0] = hName;
                      tmp33[1] = ":";
                      tmp33[2] = hValue;
              
                      ArrayHelper.concatAll(tmp32, tmp33);
              
                      lastHval = tmp32[0];
                      lastHname = hName;
                    }
                    else {
                      String[] tmp34 = {""};
                      ArrayHelper.initStrings(tmp34, 0);
                      tmp34[0] = lastHval;
              
                      String[] tmp35 = new String[3];
                      ArrayHelper.initStrings(tmp35, 0);
                      tmp35[0] = lastHval;
                      tmp35[1] = ",";
                      tmp35[2] = hValue;
              
                      ArrayHelper.concatAll(tmp34, tmp35);
              
                      lastHval = tmp34[0];
                    }
                  }
              
              } while (last > i);
            }
            else {
              lastHval = "";
            }
            // The last pending line is hashed here. With no x-amz- headers, nothing is written
            // between the date line and the resource.
            if ((!(lastHval == null) && lastHval.length() > 0)) {
              pack = SBUtils.bytesOfString(lastHval);
              HF.update(pack);
              packRef = new byte[1][];
              ArrayHelper.initByteArrays(packRef, 0);
              packRef[0] = pack;
              SBUtils.releaseArray(packRef);
        
              HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
            }
          }
          finally
          {
            // The header list is freed even when hashing throws.
            Object[] refs = {headers};
            SBUtils.freeAndNil(refs);
          }
          
          // 1.7. resource
          if (bucket != null && bucket.length() > 0) {
            // Only the bucket gets a leading slash. resourceId and subresource are appended with
            // no separator, so each must already carry its own.
            HF.update(TByteArrayConst.assign_2(SBConstants.SlashByteArray));
            
            pack = SBUtils.bytesOfString(bucket);
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          if (resourceId != null && resourceId.length() > 0) {
            pack = SBUtils.bytesOfString(resourceId);
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          if (subresource != null && subresource.length() > 0) {
            pack = SBUtils.bytesOfString(subresource);
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          // calculate sig
          pack = HF.finish();
          result = SBEncoding.base64EncodeArray(pack, false);
          packRef = new byte[1][];
          ArrayHelper.initByteArrays(packRef, 0);
          packRef[0] = pack;
          SBUtils.releaseArray(packRef);
        }
        finally
        {
          // The hash function is freed before the key material it was built with.
          Object[] refs = {HF};
          SBUtils.freeAndNil(refs);
        }
      } finally {
        Object[] refs = {key};
        SBUtils.freeAndNil(refs);
      }
      
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        String[] tmp36 = {""};
        ArrayHelper.initStrings(tmp36, 0);
        tmp36[0] = "";
        ArrayHelper.concatPair("Result: ", result, tmp36);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp36[0]);
      }
      
      return result;
    } catch (Throwable e) {
      // Any failure, checked or unchecked, leaves through rethrow.
      throw rethrow(e);
    }
  }
}
