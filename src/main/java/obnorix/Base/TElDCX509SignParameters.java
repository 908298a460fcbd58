/*
 * Holds X.509 signing settings: the algorithm, a DSA raw-format flag and PSS options. It converts
 * them to and from a relative distinguished name, with each setting stored as an entry under its
 * own OID. saveToRDN always writes the algorithm, writes the DSA flag only when it is true, and
 * writes the five PSS entries only when PSS is on. loadFromRDN walks every entry and sets the
 * field whose OID matches, leaving the other fields unchanged. Integers are stored as
 * little-endian 64-bit byte arrays and booleans through dcBoolToByteArray.
 */
package obnorix.Base;

public class TElDCX509SignParameters extends TSBBaseObject {

  /**
   * The integers start at 0 and the flags at false, and these defaults remain when an RDN lacks
   * the matching entries.
   */
  protected int FSignatureAlgorithm = 0;
  protected boolean FDSASignatureRawFormat = false;
  protected boolean FUsePSS = false;
  protected boolean FFixedPSSParams = false;
  protected int FSaltSize = 0;
  protected int FTrailerField = 0;
  protected int FMGFAlgorithm = 0;

  public static final void addBooleanParameter(
      DCDefX509SaveToRDNVars context,
      byte[] OID,
      boolean Value) {
    addParameter(context, OID, SBDC.dcBoolToByteArray(Value));
  }

  public static final void addIntegerParameter(
      DCDefX509SaveToRDNVars context,
	  byte[] OID,
	  int Value) {
    // The int is widened to a 64-bit little-endian array; for example, 32 becomes the bytes 20 00
    // 00 00 00 00 00 00.
    addParameter(context, OID, SBBufferUtils.getByteArrayFromInt64LE(Value));
  }

  public static final void addParameter(
      DCDefX509SaveToRDNVars context,
	  byte[] OID,
	  byte[] Value) {
    context.Rdn.add(OID, Value, (byte)0);
  }

  public TElDCX509SignParameters() {
    super();
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  public boolean getDSASignatureRawFormat()
  {
    return FDSASignatureRawFormat;
  }

  public boolean getFixedPSSParams()
  {
    return FFixedPSSParams;
  }

  public int getMGFAlgorithm()
  {
    return FMGFAlgorithm;
  }

  public int getSaltSize()
  {
    return FSaltSize;
  }

  public int getSignatureAlgorithm()
  {
    return FSignatureAlgorithm;
  }

  public int getTrailerField()
  {
    return FTrailerField;
  }

  public boolean getUsePSS()
  {
    return FUsePSS;
  }

  public final void loadFromRDN(TElRelativeDistinguishedName RDN) {
    int i = 0;
    // For an empty RDN, last is -1; the if guard is needed because a do-while would otherwise run
    // once at index 0.
    int last = RDN.getCount() - 1;
    if (last >= 0) 
    {
      do 
      {
        // OIDs are compared by content through an else-if chain, so each entry sets at most one
        // field, and entries with unknown OIDs are ignored. If an OID repeats, the later entry
        // wins.
        if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_X509_SIGNATURE_ALGORITHM)) 
        {
          // Reads a little-endian 64-bit value from offset 0 and narrows it to int with the cast.
          FSignatureAlgorithm = (int)SBBufferUtils.getInt64FromByteArrayLE(RDN.getValue(i), 0);
        }
        else
        {
          if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_X509_DSA_SIGNATURE_RAW_FORMAT)) 
          {
        	  FDSASignatureRawFormat = SBDC.dcByteArrayToBool(RDN.getValue(i), false);
          }
          else
          {
            if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_X509_USE_PSS)) 
            {
            	FUsePSS = SBDC.dcByteArrayToBool(RDN.getValue(i), FUsePSS);
            }
            else
            {
              if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_X509_FIXED_PSS_PARAMS)) 
              {
            	  FFixedPSSParams = SBDC.dcByteArrayToBool(RDN.getValue(i), FFixedPSSParams);
              }
              else
              {
                if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_X509_PSS_SALT_SIZE)) 
                {
              	  FSaltSize = (int)SBBufferUtils.getInt64FromByteArrayLE(RDN.getValue(i), 0);
                }
                else
                {
                  if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_X509_PSS_TRAILER_FIELD)) 
                  {
                	  FTrailerField = (int)SBBufferUtils.getInt64FromByteArrayLE(RDN.getValue(i), 0);
                  }
                  else
                  {
                    if (SBBufferUtils.compareContent(RDN.getOID(i), SBDCPKIConstants.SB_OID_DC_X509_PSS_MGF_ALGORITHM)) 
                    {
                      FMGFAlgorithm = (int)SBBufferUtils.getInt64FromByteArrayLE(RDN.getValue(i), 0);
                    }
                  }
                }
              }
            }
          }
        }
        i++;
      } 
      while (!(i > last));
    }
  }

  public final void saveToRDN(TElRelativeDistinguishedName RDN) {
    // The context wraps the target RDN so the helpers add entries to it; anything the RDN already
    // holds is kept.
    DCDefX509SaveToRDNVars context = new DCDefX509SaveToRDNVars();
    context.Rdn = RDN;
    addIntegerParameter(context, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_X509_SIGNATURE_ALGORITHM), FSignatureAlgorithm);
    if (FDSASignatureRawFormat) 
    {
      addBooleanParameter(context, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_X509_DSA_SIGNATURE_RAW_FORMAT), FDSASignatureRawFormat);
    }
    // The fixed-params flag, salt size, trailer field and MGF algorithm are written only when
    // UsePSS is true; otherwise a later load leaves those fields at their current values.
    if (FUsePSS) 
    {
      addBooleanParameter(context, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_X509_USE_PSS), FUsePSS);
      addBooleanParameter(context, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_X509_FIXED_PSS_PARAMS), FFixedPSSParams);
      addIntegerParameter(context, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_X509_PSS_SALT_SIZE), FSaltSize);
      addIntegerParameter(context, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_X509_PSS_TRAILER_FIELD), FTrailerField);
      addIntegerParameter(context, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_X509_PSS_MGF_ALGORITHM), FMGFAlgorithm);
    }
  }

  public void setDSASignatureRawFormat(boolean newValue)
  {
    FDSASignatureRawFormat = newValue;
  }

  public void setFixedPSSParams(boolean newValue)
  {
    FFixedPSSParams = newValue;
  }

  public void setMGFAlgorithm(int newValue)
  {
    FMGFAlgorithm = newValue;
  }

  public void setSaltSize(int newValue)
  {
    FSaltSize = newValue;
  }

  public void setSignatureAlgorithm(int newValue)
  {
    FSignatureAlgorithm = newValue;
  }

  public void setTrailerField(int newValue)
  {
    FTrailerField = newValue;
  }

  public void setUsePSS(boolean newValue)
  {
    FUsePSS = newValue;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }


}
