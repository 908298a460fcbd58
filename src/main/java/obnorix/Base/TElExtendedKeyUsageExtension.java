/*
 * Models an extended key usage certificate extension: nine boolean flags for well-known key
 * purposes, plus a list of other purpose identifiers kept as raw bytes. setValue parses an encoded
 * SEQUENCE of OBJECT IDENTIFIERs after clearing earlier state. It sets the flag for each
 * recognised identifier and appends any other identifier to the custom list. getTotalUsageCount
 * adds the set flags to the custom count. Custom entries are reached by index, with bounds checks
 * that throw EElCertificateError.
 */
package obnorix.Base;

public class TElExtendedKeyUsageExtension extends TElCustomExtension
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  protected boolean FServerAuthentication;
  protected boolean FClientAuthentication;
  protected boolean FCodeSigning;
  protected boolean FEmailProtection;
  protected boolean FTimeStamping;
  protected boolean FOCSPSigning;
  protected boolean FSmartCardLogon;
  protected boolean FKeyPurposeClientAuth;
  protected boolean FKeyPurposeKDC;
  /**
   * Holds the content bytes of unrecognised purpose identifiers in the order they were added.
   * Neither setValue nor addCustomUsage checks for duplicates before adding.
   */
  protected TElByteArrayList FCustomUsages;
  
  public TElExtendedKeyUsageExtension()
  {
    FCustomUsages = new TElByteArrayList();
  }
  
  /**
   * Maps a flag to 1 or 0 so the flags can be summed; the vars argument is not read.
   */
  public static final int countUsage(UsageVars vars, boolean flag)
  {
    if (flag)
      return 1;
    else
      return 0;
  }
  
  @Override
  public void Destroy()
  {
    // freeAndNil receives the reference in a one-element array and clears it there
    Object[] ref = {FCustomUsages};
    SBUtils.freeAndNil(ref);
    // Writing the array slot back gives the field whatever freeAndNil left there, before the
    // superclass teardown runs.
    FCustomUsages = (TElByteArrayList)ref[0];
    super.Destroy();
  }
  
  /**
   * The array goes to the list without cloneArray, whereas setCustomUsage passes its argument
   * through cloneArray first.
   */
  public final int addCustomUsage(byte[] usage)
  {
    return FCustomUsages.add(usage);
  }
  
  @Override
  public void clear()
  {
    FServerAuthentication = false;
    FClientAuthentication = false;
    FCodeSigning = false;
    FEmailProtection = false;
    FTimeStamping = false;
    FOCSPSigning = false;
    FSmartCardLogon = false;
    FKeyPurposeClientAuth = false;
    FKeyPurposeKDC = false;
    // Emptying the custom list here is what lets setValue start from a blank state.
    clearCustomUsages();
  }
  
  public final void clearCustomUsages()
  {
    FCustomUsages.clear();
  }
  
  public boolean getClientAuthentication()
  {
    return FClientAuthentication;
  }
  
  public boolean getCodeSigning()
  {
    return FCodeSigning;
  }
  
  public final byte[] getCustomUsage(int index)
  {
    byte[] result;
    // Valid indexes run from 0 to count-1; with two entries, index 2 or -1 throws.
    if (index < 0 || FCustomUsages.getCount() <= index)
      throw new EElCertificateError("List index out of bounds");
    // The caller gets the result of cloneArray rather than the stored array itself.
    result = SBBufferUtils.cloneArray(FCustomUsages.getItem(index));
    return result;
  }
  
  public final int getCustomUsageCount()
  {
    int result = FCustomUsages.getCount();
    return result;
  }
  
  public boolean getEmailProtection()
  {
    return FEmailProtection;
  }
  
  public boolean getKeyPurposeClientAuth()
  {
    return FKeyPurposeClientAuth;
  }
  
  public boolean getKeyPurposeKDC()
  {
    return FKeyPurposeKDC;
  }
  
  public boolean getOCSPSigning()
  {
    return FOCSPSigning;
  }
  
  @Override
  public byte[] getOID()
  {
    byte[] result = SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE);
    return result;
  }
  
  public boolean getServerAuthentication()
  {
    return FServerAuthentication;
  }
  
  public boolean getSmartCardLogon()
  {
    return FSmartCardLogon;
  }
  
  public boolean getTimeStamping()
  {
    return FTimeStamping;
  }
  
  public final int getTotalUsageCount()
  {
    UsageVars vars = new UsageVars();
    // Example: with ServerAuthentication and CodeSigning set and two custom entries, the sum is 1
    // + 1 + 2 = 4.
    int result = countUsage(vars, getKeyPurposeKDC()) + countUsage(vars, getKeyPurposeClientAuth()) + countUsage(vars, getSmartCardLogon()) + countUsage(vars, getOCSPSigning()) + countUsage(vars, getTimeStamping()) + countUsage(vars, getEmailProtection()) + countUsage(vars, getCodeSigning()) + countUsage(vars, getClientAuthentication()) + countUsage(vars, getServerAuthentication()) + getCustomUsageCount();
    return result;
  }
  
  public final void removeCustomUsage(int index)
  {
    if (index < 0 || FCustomUsages.getCount() <= index)
      throw new EElCertificateError("List index out of bounds");
    FCustomUsages.delete(index);
  }
  
  public void setClientAuthentication(boolean value)
  {
    FClientAuthentication = value;
  }
  
  public void setCodeSigning(boolean value)
  {
    FCodeSigning = value;
  }
  
  public final void setCustomUsage(int index, byte[] usage)
  {
    if (index < 0 || FCustomUsages.getCount() <= index)
      throw new EElCertificateError("List index out of bounds");
    FCustomUsages.setItem(index, SBBufferUtils.cloneArray(usage));
  }
  
  public void setEmailProtection(boolean value)
  {
    FEmailProtection = value;
  }
  
  public void setKeyPurposeClientAuth(boolean value)
  {
    FKeyPurposeClientAuth = value;
  }
  
  public void setKeyPurposeKDC(boolean value)
  {
    FKeyPurposeKDC = value;
  }
  
  public void setOCSPSigning(boolean value)
  {
    FOCSPSigning = value;
  }
  
  /**
   * The body is empty, so getOID keeps returning the extended key usage constant whatever is
   * passed here.
   */
  @Override
  public void setOID(byte[] oid)
  {
  }
  
  public void setServerAuthentication(boolean value)
  {
    FServerAuthentication = value;
  }
  
  public void setSmartCardLogon(boolean value)
  {
    FSmartCardLogon = value;
  }
  
  public void setTimeStamping(boolean value)
  {
    FTimeStamping = value;
  }
  
  @Override
  public void setValue(byte[] value)
  {
    byte[] oid;
    int j1, i;
    TElASN1ConstrainedTag ext = null;
    
    super.setValue(value);
    // The superclass stores the value first; clear then drops flags and custom entries left from
    // any earlier value.
    clear();
    
    SBUtils.emptyArray();
    
    ext = TElASN1ConstrainedTag.createInstance();
    try
    {
      // 48 = SEQUENCE
      if (!ext.loadFromBuffer(value) || ext.getCount() != 1 || !ext.getField(0).checkType((byte)48, true))
        raiseInvalidExtensionError();
      else
      {
        // j1 is the last element index. An empty SEQUENCE gives -1, the loop is skipped, and every
        // flag stays cleared.
        j1 = ((TElASN1ConstrainedTag)ext.getField(0)).getCount() - 1;
        // The loop visits indexes 0 through j1 and breaks once i reaches j1; three elements give
        // j1 = 2 and visits 0, 1, 2.
        if (j1 >= 0)
          for (i = 0; ; ++i)
          {
            // 6 = OBJECT IDENTIFIER
            if (!((TElASN1ConstrainedTag)ext.getField(0)).getField(i).checkType((byte)6, false))
              raiseInvalidExtensionError();
            else
            {
              // The identifier's content bytes are tested against each known constant in turn. The
              // first match sets its flag, and a repeated known identifier just sets it again. An
              // unknown identifier is appended to the custom list.
              oid = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)ext.getField(0)).getField(i)).getContent();
              if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERVER_AUTH))
                FServerAuthentication = true;
              else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CLIENT_AUTH))
                FClientAuthentication = true;
              else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CODE_SIGNING))
                FCodeSigning = true;
              else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EMAIL_PROT))
                FEmailProtection = true;
              else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TIME_STAMPING))
                FTimeStamping = true;
              else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_OCSP_SIGNING))
                FOCSPSigning = true;
              else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SMART_CARD_LOGON))
                FSmartCardLogon = true;
              else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_KEY_PURPOSE_CLIENT_AUTH))
                FKeyPurposeClientAuth = true;
              else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_KEY_PURPOSE_KDC))
                FKeyPurposeKDC = true;
              else
                FCustomUsages.add(oid);
            }
            
            if (j1 <= i)
              break;
          }
      }
    }
    finally
    {
      // The parsed tag is released in finally, so it is freed both after a full parse and when an
      // exception leaves the try block.
      Object[] ref = {ext};
      SBUtils.freeAndNil(ref);
      ext = (TElASN1ConstrainedTag)ref[0];
    }
  }
}
