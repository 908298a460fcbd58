/*
 * Holds the vendor-id SFTP extension: vendor name, product name, product version and a 64-bit
 * build number. These fields are stored alongside the extension's raw type and data bytes.
 * saveToBuffer encodes them into FExtData as three length-prefixed strings followed by eight
 * big-endian bytes for the build number. loadFromBuffer reads that layout back when FExtType
 * matches the vendor-id type. The constructor fills the version fields from a fixed version string
 * and calls saveToBuffer, so a new instance already holds encoded data.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSH.SBSSHUtils;

public class TElSftpVendorIDExtension extends TSBSftpExtendedAttribute   {
  String FVendorName = "Example Vendor Ltd.";
  String FProductName = "ObnoRix";
  String FProductVersion;
  long  FBuildNumber;
  
  /**
   * Builds an instance through a virtual class method invoker made from cls and the name
   * create__fpcvirtualclassmethod__, rather than calling the constructor directly.
   */
  public static TElSftpVendorIDExtension create(Class cls){
  __fpc_virtualclassmethod_pv_t260 curr = new __fpc_virtualclassmethod_pv_t260(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class});
  return curr.invoke();
}

  /**
   * Ignores cls and returns a plain instance, which has already encoded its default fields.
   */
  public static TElSftpVendorIDExtension create__fpcvirtualclassmethod__(Class cls){
    return new TElSftpVendorIDExtension();
  }

  @Override
  public void assign(TSBSftpExtendedAttribute Source){
    TElSftpVendorIDExtension asrc;
    super.assign(Source);
    if (!(Source instanceof TElSftpVendorIDExtension) )
      throw new EElSFTPError("Invalid parameter");
    asrc = (TElSftpVendorIDExtension)(Source instanceof TElSftpVendorIDExtension ? Source : null);
    FVendorName = asrc.FVendorName;
    FProductName = asrc.FProductName;
    FProductVersion = asrc.FProductVersion;
    FBuildNumber = asrc.FBuildNumber;
  }
  
  public long  getBuildNumber(){
    long  result;
    result =  0L;
    result = FBuildNumber;
    return result;
  }
  
  public String getProductName(){
    String result;
    result = "";
    result = FProductName;
    return result;
  }
  
  public String getProductVersion(){
    String result;
    result = "";
    result = FProductVersion;
    return result;
  }
  
  public String getVendorName(){
    String result;
    result = "";
    result = FVendorName;
    return result;
  }
  
  @Override
  public boolean loadFromBuffer(){
    boolean result;
    int  fl;
    int  idx;
    result = false;
    result =  false;
    if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_VENDOR_ID))
      {
        fl = (FExtData!=null?FExtData.length:0);
        if (fl >= 20) {
          try {
            FVendorName = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, 0,  (int)  ( fl)), 
              FUseUTF8, FRemoteEncodingToLocal);
            // Each string is a 4-byte length followed by its bytes, so the next field starts
            // length + 4 further on. For example, a 5-byte vendor name puts the product name at
            // index 9.
            idx = SBSSHUtils.readLength(FExtData, 0,  (int)  ( fl)) + 4;
            FProductName = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, idx,  (int)  ( fl)), 
              FUseUTF8, FRemoteEncodingToLocal);
            idx += SBSSHUtils.readLength(FExtData, idx,  (int)  ( fl)) + 4;
            FProductVersion = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, idx,  (int)  ( fl)), 
              FUseUTF8, FRemoteEncodingToLocal);
            idx += SBSSHUtils.readLength(FExtData, idx,  (int)  ( fl)) + 4;
            FBuildNumber = SBSSHUtils.readUINT64(FExtData, idx,  (int)  ( fl));
            result = true;
          } catch (Exception _e_) {
            // A read failure goes to the default exception handler, which decides whether to
            // rethrow. If it does not, the method returns false, and fields read before the
            // failure may already have been replaced.
            if (SBBaseClasses.defaultExceptionHandler(_e_, ""))
              throw _e_;
          }
        }
      }
    return result;
  }
  
  @Override
  public void saveToBuffer(){
    byte[][] name = new byte[][]{null};
    byte[][] uname = new byte[][]{null};
    byte[][] codename = new byte[][]{null};
    byte[][] codeversion = new byte[][]{null};
    byte[][] codebuildno = new byte[][]{null};
    try {
      FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VENDOR_ID);
      name[0] = SBSSHCommon.sshEncodeString(FVendorName, FUseUTF8, FRemoteEncodingFromLocal);
      uname[0] = SBSSHUtils.writeString(name[0], false);
      codename[0] = SBSSHCommon.sshEncodeString(FProductName, FUseUTF8, FRemoteEncodingFromLocal);
      codename[0] = SBSSHUtils.writeString(codename[0], false);
      codeversion[0] = SBSSHCommon.sshEncodeString(FProductVersion, FUseUTF8, FRemoteEncodingFromLocal);
      codeversion[0] = SBSSHUtils.writeString(codeversion[0], false);
      codebuildno[0] = SBBufferUtils.getByteArrayFromInt64BE(FBuildNumber);
      FExtData = SBBufferUtils.sbConcatArrays(uname[0], codename[0], codeversion[0], codebuildno[0]);
    }
finally{
      byte[][] inp_uname = new byte[][]{uname[0]};
      SBUtils.releaseArray(inp_uname);
    uname[0] = inp_uname[0];
      byte[][] inp_name = new byte[][]{name[0]};
      SBUtils.releaseArray(inp_name);
    name[0] = inp_name[0];
      byte[][] inp_codename = new byte[][]{codename[0]};
      SBUtils.releaseArray(inp_codename);
    codename[0] = inp_codename[0];
      byte[][] inp_codebuildno = new byte[][]{codebuildno[0]};
      SBUtils.releaseArray(inp_codebuildno);
    codebuildno[0] = inp_codebuildno[0];
      byte[][] inp_codeversion = new byte[][]{codeversion[0]};
      SBUtils.releaseArray(inp_codeversion);
    codeversion[0] = inp_codeversion[0];
    }
  }
  
  public void setBuildNumber(long  Value){
    FBuildNumber = Value;
  }
  
  public void setProductName(String Value){
    FProductName = Value;
  }
  
  public void setProductVersion(String Value){
    FProductVersion = Value;
  }
  
  public void setVendorName(String Value){
    FVendorName = Value;
  }
  
  @Override
  public void Destroy(){
    super.Destroy();
    String[] inp_FVendorName = new String[]{FVendorName};
    SBUtils.releaseString(inp_FVendorName);
    FVendorName = inp_FVendorName[0];
    String[] inp_FProductName = new String[]{FProductName};
    SBUtils.releaseString(inp_FProductName);
    FProductName = inp_FProductName[0];
    String[] inp_FProductVersion = new String[]{FProductVersion};
    SBUtils.releaseString(inp_FProductVersion);
    FProductVersion = inp_FProductVersion[0];
  }
  
  /**
   * Fills the default version fields from a fixed version string and encodes them.
   */
  public TElSftpVendorIDExtension(){
    String s1 = "";
    int  minor;
    int  major;
    int  build;
    int  revision;
    s1 = "24.0.8970.0";
    // each call consumes the next number of the version string
    String[] inp_s1 = new String[]{s1};
    major = SBSftpCommon.readNextIntLex(inp_s1);
    minor = SBSftpCommon.readNextIntLex(inp_s1);
    build = SBSftpCommon.readNextIntLex(inp_s1);
    revision = SBSftpCommon.readNextIntLex(inp_s1);
    String[] inp_FProductVersion = new String[]{FProductVersion};
    // The product version keeps only the major and minor numbers, joined by a dot.
    ArrayHelper.concatStrings(inp_FProductVersion, new String[]{SBStrUtils.intToStr(major), ".", SBStrUtils.intToStr(minor)});
    FProductVersion = inp_FProductVersion[0];
    // Packs the four numbers into 16 bits each, with major highest. For 24.0.8970.0 this gives (24
    // << 48) | (0 << 32) | (8970 << 16) | 0.
    FBuildNumber = (((long)(minor)) << 32) 
      | (((long)(major)) << 48)
     | (((long)(build)) << 16)
     | (((long)(revision)));
    // Encoding here means FExtData is ready from the start. The setters do not re-encode, so
    // saveToBuffer must be called again after a field changes.
    saveToBuffer();
  }
  /**
   * Typed invoker for create: invoke runs the bound method with no arguments and casts its result.
   */
  public static final class __fpc_virtualclassmethod_pv_t260 extends VirtualClassMethodInvoker {
    
    public __fpc_virtualclassmethod_pv_t260(Object Self, String methodName, Class[] types){
     super(Self,methodName,types);
    }
    public __fpc_virtualclassmethod_pv_t260(MethodRecord m){ super(m); }
    public __fpc_virtualclassmethod_pv_t260(){ super(); }
    public final TElSftpVendorIDExtension invoke(){
      return (TElSftpVendorIDExtension)invokeObjectFunc(new java.lang.Object[0]);
    }
  }
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  
}
