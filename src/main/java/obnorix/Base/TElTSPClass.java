/*
 * Checks a DER-encoded message imprint against an expected hash. validateImprint parses the data
 * into an ASN.1 tree, walks to the algorithm identifier and the hashed message, and compares them
 * with the requested algorithm's OID and the given imprint. The parse tree exists only for the
 * call and is freed in a finally block.
 */
package obnorix.Base;

public class TElTSPClass extends TSBBaseObject
{
  public TElTSPClass()
  {
    super();
  }

  public TElTSPClass(TSBBaseObject AOwner)
  {
    super();
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
    //static constructor
  }

  @Override public void Destroy()
  {
    //destructor
    super.Destroy();
  }

  /**
   * Returns true only when data holds exactly one top-level constructed element with at least two
   * children. Its first child must be an algorithm sequence of one or two fields that starts with
   * an OBJECT IDENTIFIER equal to the OID for hashAlgorithm. Its second child must be an OCTET
   * STRING with the same length and bytes as imprint. Any other shape, an unknown algorithm or a
   * parse failure yields false.
   */
  public final boolean validateImprint(int hashAlgorithm, byte[] imprint, byte[] data)
  {
    TElASN1ConstrainedTag tempTSInfo;
    TElASN1ConstrainedTag tempInfo;
    TElASN1ConstrainedTag tempAlgorithm;
    TElASN1SimpleTag tempID;
    TElASN1SimpleTag tempImprint;
    byte[] tempBytes;
    int oldLen;
    boolean ok = false;
    boolean res;
    tempTSInfo = TElASN1ConstrainedTag.createInstance();
    try
    {
      res = true;
      tempBytes = SBUtils.emptyArray();
      try
      {
        ok = tempTSInfo.loadFromBuffer(data);
      }
      catch (Exception e)
      {
        // Exceptions the default handler claims are rethrown; others give a false result, and ok
        // stays false so the structure checks below are skipped.
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
        res = false;
      }
      if (ok && (tempTSInfo.getCount() == 1))
      {
        tempInfo = (TElASN1ConstrainedTag)(tempTSInfo.getField(0));
        if ((tempInfo == null) || !tempInfo.getIsConstrained() || (tempInfo.getCount() < 2))
          res = false;
        else
        {
          // hash algorithm identifier
          tempAlgorithm = (TElASN1ConstrainedTag)(tempInfo.getField(0));
          if ((tempAlgorithm == null) || !tempAlgorithm.getIsConstrained() || ((tempAlgorithm.getCount() != 1) && (tempAlgorithm.getCount() != 2)))
            res = false;
          else
          {
            tempID = (TElASN1SimpleTag)(tempAlgorithm.getField(0));
            // Low byte 6 is the universal OBJECT IDENTIFIER tag, and the check on the second child
            // uses 4, the OCTET STRING tag.
            ok = (tempID.getTagId() & 0xff) == 6;
            if (!ok)
              res = false;
            else
            {
              tempBytes = SBConstants.getOIDByHashAlgorithm(hashAlgorithm);
              // An algorithm with no known OID, null or empty, fails the check rather than
              // matching anything.
              if ((tempBytes != null) && (tempBytes.length != 0))
              {
                ok = SBBufferUtils.compareMem(tempID.getContent(), tempBytes);
                if (!ok)
                  res = false;
                else
                {
                  // hashed message
                  tempImprint = (TElASN1SimpleTag)tempInfo.getField(1);
                  ok = (tempImprint.getTagId() & 0xff) == 4;
                  if (!ok)
                    res = false;
                  else
                  {
                    // Lengths are compared first, with a null imprint or null content counted as
                    // length 0, before the byte comparison.
                    oldLen = imprint != null ? imprint.length : 0;
                    tempBytes = tempImprint.getContent();
                    ok = ((oldLen == (tempBytes != null ? tempBytes.length : 0)) && SBBufferUtils.compareMem(imprint, tempImprint.getContent()));
                    if (!ok)
                      res = false;
                  }
                }
              }
              else
                res = false;
            }
          }
        }
      }
      else
        res = false;
    }
    finally
    {
      Object[] localVars = new Object [] { tempTSInfo};
      SBUtils.freeAndNil(localVars);
      tempTSInfo = (TElASN1ConstrainedTag)localVars[0];
    }
    return res;
  }

}
