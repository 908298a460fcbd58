/*
 * Holds the fields of a DKIM key record published in DNS and converts between them and the
 * tag=value text form. load resets every field through clear, splits the text on semicolons into
 * name=value rows, applies the known tags and finally hands the p value to an RSA public key; save
 * does the reverse, asking the key to serialise itself first and then appending version, key,
 * optional tags and service type. Both return an integer status in which 0 means success. The
 * public key object belongs to the record and is released through SBUtils.freeAndNil before it is
 * replaced.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBString;

public class TElDKDNSRecord extends TSBBaseObject {
  String FAlgorithms;
  boolean FExactMode;
  String FKeyGranularity;
  String FNotes;
  String FServiceType;
  boolean FTestMode;
  String FVersion;
  /**
   * Null until a key is created, loaded or assigned; clear and a rejected key in load set it back
   * to null.
   */
  TElDKPublicKey FPublicKey = null; 

  
  /**
   * Runs clear so a new record starts with version DKIM1, service type and granularity "*", and
   * algorithms "sha256;sha1".
   */
  public TElDKDNSRecord() {
    super();
    clear();	
  }
  
  @Override
  public void Destroy() {
    clear();
    super.Destroy();
  }
  
  /**
   * Copies granularity, notes and test mode, frees the current key and replaces it with a clone of
   * the source key, then copies the source key's flags into that clone; version, algorithms, exact
   * mode and service type keep their current values.
   */
  public void assign(TElDKDNSRecord record) {
    FKeyGranularity = record.FKeyGranularity;
    FNotes = record.FNotes;
    FTestMode = record.FTestMode;
    // freeAndNil takes a one-element array so it can null the slot; reading the slot back is what
    // clears the field.
    Object[] keyRef = {FPublicKey};
    SBUtils.freeAndNil(keyRef);
    FPublicKey = (TElDKPublicKey) keyRef[0];
    FPublicKey = record.FPublicKey.clone();
    FPublicKey.assign(record.FPublicKey);
  }
  
  /**
   * Frees the key and restores defaults; FKeyGranularity is emptied and later set to "*", so it
   * ends as "*".
   */
  public final void clear() {
    FKeyGranularity = "";
    FNotes = "";
    Object[] keyRef = {FPublicKey};
    SBUtils.freeAndNil(keyRef);
    FPublicKey = (TElDKPublicKey) keyRef[0];
    FTestMode = false;
    FServiceType = "*";
    FExactMode = false;
    FVersion = "DKIM1";
    FAlgorithms = "sha256;sha1";
    FKeyGranularity = "*";
  }
  
  /**
   * Any type other than 0 leaves the record without a key, which makes save return 3.
   */
  public final void createPublicKey(short type) {
    Object[] keyRef = {FPublicKey};
    SBUtils.freeAndNil(keyRef);
    FPublicKey = (TElDKPublicKey) keyRef[0];
    // key type 0 is RSA
    if (type == 0) {
      FPublicKey = new TElDKRSAPublicKey();
    }
  }
  
  /**
   * DNS record algorithm.
   */
  public String getAlgorithms() {
    return FAlgorithms;
  }

  
  /**
   * Specifies additional mode(s) of use for the key.
   */
  public boolean getExactMode() {
    return FExactMode;
  }

  
  /**
   * Key granularity.
   */
  public String getKeyGranularity() {
    return FKeyGranularity;
  }

  /**
   * Key granularity.
   */
  public void setKeyGranularity(String value) {
    FKeyGranularity = value;
  }

  
  /**
   * Human-readable comment.
   */
  public String getNotes() {
    return FNotes;
  }

  /**
   * Human-readable comment.
   */
  public void setNotes(String value) {
    FNotes = value;
  }

  
  /**
   * Public key.
   */
  public TElDKPublicKey getPublicKey() {
    return FPublicKey;
  }

  
  /**
   * Service type.
   */
  public String getServiceType() {
    return FServiceType;
  }

  /**
   * Service type.
   */
  public void setServiceType(String value) {
    FServiceType = value;
  }

  
  /**
   * Specifies whether DKIM signatures for a domain are considered to be experimental.
   */
  public boolean getTestMode() {
    return FTestMode;
  }

  
  /**
   * Record version.
   */
  public String getVersion() {
    return FVersion;
  }

  
  /**
   * Returns 1 for null or empty input, 2 when no name=value row exists or the v value is rejected,
   * 4 for a k value other than rsa, 3 when no p tag appears, 5 when the key rejects the p value,
   * and 0 otherwise; fields parsed before an early return stay set.
   */
  public final int load(String data) {
    int result = 0;
    String s;
    String name = "";
    String value = "";
    String p;
    boolean suppCrypto;
    TElStringList rows = null;
    
    // Clearing first makes tags missing from the text fall back to defaults instead of keeping
    // values from an earlier load.
    clear();
    result = 1;
    
    if ((data == null) || (data.length() == 0)) {
      return result;
    }
    try {
    
      rows = new TElStringList();
      suppCrypto = false;
      
      // Cuts data at each ';' (char 59), trims each piece and keeps only pieces containing '='
      // (char 61); for example "v=DKIM1; k=rsa; p=AB;" yields three rows, and the empty piece
      // after the trailing ';' is dropped.
      do {
        int i = SBStrUtils.stringIndexOf(data, (char)(59));
        if (i >= 1) {
          s = SBStrUtils.stringSubstring(data, 1, i - 1);
          data = SBStrUtils.stringSubstring(data, i + 1);	
        }
        else {
          // No separator left: the remainder is the last piece, and emptying data ends the loop.
          String empty = SBStrUtils.EmptyString;
          s = data;
          data = empty;
        }
        
        s = SBStrUtils.stringTrim(s);
        
        if (SBStrUtils.stringIndexOf(s, (char)(61)) >= 1) {
          rows.add(s);
        }
        
      } while (!((data == null) || (data.length() == 0)));
      
      if (rows.getCount() == 0) {
        result = 2;
        return result;
      }
      
      p = SBStrUtils.EmptyString;
      int lastIndex = rows.getCount() - 1;
      // The name is the text before the first '=', trimmed at its end and lowercased; the value is
      // everything after it, trimmed at its start, so a value may itself contain '='. Tags other
      // than v, g, k, n, p and t are skipped, and a repeated g, n or p overwrites the earlier one.
      for (int index = 0; index <= lastIndex; index++) {
        s = rows.getString(index);
        int i = SBStrUtils.stringIndexOf(s, (char)(61));
        name = SBStrUtils.stringTrimEnd(SBStrUtils.stringSubstring(s, 1, i - 1));
        name = SBStrUtils.stringToLower(name);
        value = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, i + 1));
        
        // The v tag is only checked; FVersion keeps the DKIM1 set by clear.
        if (SBStrUtils.stringEquals(name, "v")) {
          if (!SBStrUtils.stringEquals(value, "DKIM1", true)) {
            // an invalid version means that we cannot parse the record
            result = 2;
            return result;
          }
        }
        else if (SBStrUtils.stringEquals(name, "g")) {
          FKeyGranularity = value;
        }
        else if (SBStrUtils.stringEquals(name, "k")) {
          if (!SBStrUtils.stringEquals(value, "rsa", true)) {
            result = 4;
            return result;
          }
          
          FPublicKey = new TElDKRSAPublicKey();
        }
        else if (SBStrUtils.stringEquals(name, "n")) {
          FNotes = value;
        }
        else if (SBStrUtils.stringEquals(name, "p")) {
          // The key text is parsed only after all rows, so p may come before or after k.
          p = value;
          suppCrypto = true;
        }
        else if (SBStrUtils.stringEquals(name, "t")) {
          // Splits the t value on ':' (char 58): y sets test mode, s sets exact mode, and other
          // flags are ignored, so "y:s" sets both.
          do {
            i = SBStrUtils.stringIndexOf(value, (char)(58));
            if (i >= 1) {
              s = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(value, 1, i - 1));
              value = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(value, i + 1));
          	}
            else {
              s = SBStrUtils.stringTrim(value);
              value = SBStrUtils.EmptyString;
            }
            
            if (SBStrUtils.stringEquals(s, "y")) {
              FTestMode = true;
            }
            else if (SBStrUtils.stringEquals(s, "s")) {
              FExactMode = true;
            }
            
          } while (!((value == null) || (value.length() == 0)));
        }
        
      }
      
      // Passes the loop variables to SBUtils.releaseString in the one-element array form it takes.
      String[] sRef = new String[1];
      ArrayHelper.initStrings(sRef, 0);
      sRef[0] = s;
      SBUtils.releaseString(sRef);
      String[] nameRef = new String[1];
      ArrayHelper.initStrings(nameRef, 0);
      nameRef[0] = name;
      SBUtils.releaseString(nameRef);
      String[] valueRef = new String[1];
      ArrayHelper.initStrings(valueRef, 0);
      valueRef[0] = value;
      SBUtils.releaseString(valueRef);
      
      // A record without a p tag yields 3 even when every other tag parsed.
      if (!suppCrypto) {
        result = 3;
        return result;
      }
      
      // Without a k tag the key defaults to RSA.
      if (FPublicKey == null) {
        FPublicKey = new TElDKRSAPublicKey();
      }
      
      // A rejected key is freed, so getPublicKey returns null alongside status 5.
      if (!FPublicKey.load(p)) {
        Object[] keyRef = {FPublicKey};
        SBUtils.freeAndNil(keyRef);
        FPublicKey = (TElDKPublicKey) keyRef[0];
        result = 5;
      }
      else {
        result = 0;
      }
      
      String[] pRef = new String[1];
      ArrayHelper.initStrings(pRef, 0);
      pRef[0] = p;
      SBUtils.releaseString(pRef);
      
      return result;
    } finally {
    
      // Runs on every exit, early returns included, so the row list is released on all paths.
      Object[] rowsRef = {rows};
      SBUtils.freeAndNil(rowsRef);
      rows = (TElStringList) rowsRef[0];
    }
  }
  
  /**
   * Writes the record into data and returns 0, or 3 without a key, 5 when the key fails to
   * serialise, and 4 for a key type other than 0; data is emptied first, so every failure leaves
   * it empty.
   */
  public final int save(TSBString data) {
    int result = 0;
    StringBuilder sb = null;
    TSBString key = new TSBString();
    
    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(data);
    
    if (FPublicKey != null) {
      if (!FPublicKey.save(key)) {
        result = 5;
        return result;
      }
      
    }
    else {
      result = 3;
      return result;
    }
    try {
    
      sb = new StringBuilder();
      
      // mandatory parameter - DNS record version
      sb.append("v=");
      sb.append(FVersion);
      sb.append((char)(59));
      
      // mandatory parameter - public key (key type 0 is RSA)
      if (FPublicKey.getKeyType() == 0) {
        sb.append("k=rsa;p=");
      }
      else {
        result = 4;
        return result;
      }
      
      // key already holds the serialised key from the save call above.
      sb.append(TSBString.assign(key));
      
      // optional parameters
      
      if (!SBStrUtils.stringIsEmpty(FKeyGranularity)) {
        // Each optional part gets a leading ';' when text is present; after the mandatory part
        // that always holds, so parts are joined by single semicolons.
        if (sb.length() != 0) {
          sb.append((char)(59));
        }
        sb.append("g=");
        sb.append(FKeyGranularity);
      }
      
      if (!SBStrUtils.stringIsEmpty(FNotes)) {
        if (sb.length() != 0) {
          sb.append((char)(59));
        }
        sb.append("n=");
        sb.append(FNotes);
      }
      
      // Test and exact mode are written as y, s, or y:s, the form load splits on ':'.
      if (FTestMode || FExactMode) {
        if (sb.length() != 0) {
          sb.append((char)(59));
        }
        sb.append("t=");
        
        if (FTestMode) {
          sb.append((char)(121));
        }
        
        if (FExactMode) {
        	if (!FTestMode) {
              sb.append((char)(115));
            }
        	else {
              sb.append(":s");
            }

        }
        

      }
      
      // A service type that is empty, or neither "*" nor email, is replaced by "*" in the field
      // itself, so save changes the record; "chat" becomes "*" and is written as s=*.
      if (SBStrUtils.stringIsEmpty(FServiceType) || ((!SBStrUtils.stringEquals(FServiceType, "*")) && (!SBStrUtils.stringEquals(FServiceType, "email", true)))) {
        FServiceType = "*";
      }
      
      if (sb.length() != 0) {
        sb.append((char)(59));
      }
      sb.append("s=");
      sb.append(FServiceType);
      
      // With default fields, a key serialised as K and test mode on, data becomes
      // v=DKIM1;k=rsa;p=K;g=*;t=y;s=*.
      TSBString.assign(sb.toString()).fpcDeepCopy(data);
      
      result = 0;
      return result;
    } finally {
    
      // Releases the builder on every exit, including the return of 4.
      Object[] sbRef = {sb};
      SBUtils.freeAndNil(sbRef);
      sb = (StringBuilder) sbRef[0];
    }
  }
  
  /**
   * DNS record algorithm.
   */
  public void setAlgorithms(String value) {
    FAlgorithms = value;
  }

  /**
   * Specifies additional mode(s) of use for the key.
   */
  public void setExactMode(boolean value) {
    FExactMode = value;
  }

  /**
   * Specifies whether DKIM signatures for a domain are considered to be experimental.
   */
  public void setTestMode(boolean value) {
    FTestMode = value;
  }

  /**
   * Record version.
   */
  public void setVersion(String value) {
    FVersion = value;
  }

  
  static {
    // The helper has an empty body, so loading the class does nothing beyond this call.
    fpc_init_typed_consts_helper();
    
  }
  
    public static void fpc_init_typed_consts_helper() {
  }
    
}
