/*
 * Holds the cached state of one client TLS session: session ID and ticket, master secret, version
 * values, cipher-suite data, negotiated extensions, OCSP responses, TLS 1.3 tickets, free-form
 * string parameters and an expiry time. The lifetime constructor stamps the expiry, and update()
 * can only push it later. Byte arrays are stored through SBBufferUtils.cloneArray. Extension, OCSP
 * and ticket inputs are copied into instances the entry creates itself, and those instances are
 * freed when the input is null, empty or disabled. Destroy releases every owned object and array,
 * then calls the base Destroy.
 */
package obnorix.SSL.Client;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.SSL.TElPSKExchangeModesSSLExtension;
import obnorix.SSL.TElSSLSessionTicketManager;
import obnorix.SSL.TElServerNameSSLExtension;
import obnorix.SSL.TSSLVersion;

public class TElSSLSessionCacheEntry extends TSBBaseObject
{
	/**
	 * Replaced wholesale by setCipherSuites; getCipherSuites hands out this same array, so writes
	 * through it change the entry.
	 */
	protected boolean[] FCipherSuites;
	protected TElStringList FCustomParams;
	/**
	 * Set only by the lifetime constructor and update(); it stays null when the no-argument
	 * constructor is used.
	 */
	protected Date FExpiresAt;
	protected TElOCSPResponseStorage FKnownOCSPs;
	protected byte[] FMasterSecret;
	protected int FMaxFragmentLength;
	protected TElPSKExchangeModesSSLExtension FPSKExchangeModes;
	protected TElServerNameSSLExtension FServerName;
	protected byte[] FSessionID;
	protected byte[] FSessionTicket;
	protected boolean FStatelessTLS;
	protected TElSSLSessionTicketManager FTLS13SessionTickets;
	protected short FVersion;
	protected short FVersions;
	/**
	 * Getters return a new instance filled by fpcDeepCopy, and setters fill these existing
	 * instances from the argument, so these field objects are never handed out.
	 */
	protected TSSL2CipherSuite FSSL2CipherSuite = new TSSL2CipherSuite();
	protected TSSL3CipherSuite FSSL3CipherSuite = new TSSL3CipherSuite();
	protected TSSLVersion FSSLVersion = new TSSLVersion();
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
  /**
   * Leaves every field at its Java default (null arrays and expiry, FVersion 0), unlike the
   * lifetime constructor; only the three record fields are pre-built by their initializers.
   */
  public TElSSLSessionCacheEntry()
  {
  }
  
  /**
   * lifetime is in seconds from the current UTC time; e.g. 3600 gives an entry that expires one
   * hour after construction.
   */
  public TElSSLSessionCacheEntry(int lifetime)
  {
    FExpiresAt = SBDateUtils.dateTimeAddSeconds(SBDateUtils.dateTimeUtcNow(), lifetime);
    FCipherSuites = new boolean[0];
    FCustomParams = null;
    FKnownOCSPs = null;
    FMasterSecret = SBUtils.emptyArray();
    FMaxFragmentLength = 0;
    FPSKExchangeModes = null;
    FServerName = null;
    FSessionID = (byte[]) SBUtils.emptyArray();
    FSessionTicket = (byte[]) SBUtils.emptyArray();
    FSSLVersion.Major = 0; FSSLVersion.Minor = 0;
    FStatelessTLS = false;
    FTLS13SessionTickets = null;
    FVersion = 1;
    FVersions = 0;
  }

  @Override
  public void Destroy()
  {
		// Each owned object goes through a one-element array so freeAndNil can replace the
		// reference; the field is then reassigned from that slot.
		Object[] tempObjects__ = new Object[1];
		tempObjects__[0] = FTLS13SessionTickets;
		SBUtils.freeAndNil(tempObjects__);
		FTLS13SessionTickets = (TElSSLSessionTicketManager)tempObjects__[0];
		tempObjects__[0] = FServerName;
		SBUtils.freeAndNil(tempObjects__);
		FServerName = (TElServerNameSSLExtension)tempObjects__[0];
		tempObjects__[0] = FPSKExchangeModes;
		SBUtils.freeAndNil(tempObjects__);
		FPSKExchangeModes = (TElPSKExchangeModesSSLExtension)tempObjects__[0];
		tempObjects__[0] = FKnownOCSPs;
		SBUtils.freeAndNil(tempObjects__);
		FKnownOCSPs = (TElOCSPResponseStorage)tempObjects__[0];
		tempObjects__[0] = FCustomParams;
		SBUtils.freeAndNil(tempObjects__);
		FCustomParams = (TElStringList)tempObjects__[0];
		// Byte and flag arrays are passed to releaseArray the same way, after the objects, and the
		// base Destroy runs last.
		byte[][] tempObject__0 = new byte[1][];
		ArrayHelper.initRef(tempObject__0, 0);
		tempObject__0[0] = FSessionTicket;
		SBUtils.releaseArray(tempObject__0);
		FSessionTicket = tempObject__0[0];
		byte[][] tempObject__1 = new byte[1][];
		ArrayHelper.initRef(tempObject__1, 0);
		tempObject__1[0] = FSessionID;
		SBUtils.releaseArray(tempObject__1);
		FSessionID = tempObject__1[0];
		byte[][] tempObject__2 = new byte[1][];
		ArrayHelper.initRef(tempObject__2, 0);
		tempObject__2[0] = FMasterSecret;
		SBUtils.releaseArray(tempObject__2);
		FMasterSecret = tempObject__2[0];
		boolean[][] tempObject__3 = new boolean[1][];
		ArrayHelper.initRef(tempObject__3, 0);
		tempObject__3[0] = FCipherSuites;
		SBUtils.releaseArray(tempObject__3);
		FCipherSuites = tempObject__3[0];
		super.Destroy();
  }

  public boolean[] getCipherSuites()
  {
    return FCipherSuites;
  }

  /**
   * Returns the empty string when no parameter was ever set, because only setCustomParam creates
   * the list; otherwise the result is the list's value lookup for AName.
   */
  public final String getCustomParam(final String AName)
  {
    String Result = SBStrUtils.EmptyString;
    if (FCustomParams != null)
    {
      Result = FCustomParams.value(AName);
    }
    return Result;
  }

  public Date getExpiresAt()
  {
    return FExpiresAt;
  }

  public TElOCSPResponseStorage getKnownOCSPs()
  {
    return FKnownOCSPs;
  }

  /**
   * Returns the stored array itself, not a copy; getSessionID and getSessionTicket do the same.
   */
  public byte[] getMasterSecret()
  {
    return FMasterSecret;
  }

  public int getMaxFragmentLength()
  {
    return FMaxFragmentLength;
  }

  public TElPSKExchangeModesSSLExtension getPSKExchangeModes()
  {
    return FPSKExchangeModes;
  }

  /**
   * Each call builds a new object, so changing the result does not alter the entry.
   */
  public TSSL2CipherSuite getSSL2CipherSuite()
  {
	  TSSL2CipherSuite toR = new TSSL2CipherSuite();
	  FSSL2CipherSuite.fpcDeepCopy(toR);
	  return toR;
  }

  public TSSL3CipherSuite getSSL3CipherSuite() 
  {
	  TSSL3CipherSuite toR = new TSSL3CipherSuite();
	  FSSL3CipherSuite.fpcDeepCopy(toR);
    return toR;
  }

  public TSSLVersion getSSLVersion()
  {
	  TSSLVersion toR = new TSSLVersion();
	  FSSLVersion.fpcDeepCopy(toR);
    return toR;
  }

  public TElServerNameSSLExtension getServerName()
  {
    return FServerName;
  }

  public byte[] getSessionID()
  {
    return FSessionID;
  }
  
  public byte[] getSessionTicket() { return FSessionTicket; }

  
  public boolean getStatelessTLS() { return FStatelessTLS; }

  
  public TElSSLSessionTicketManager getTLS13SessionTickets()
  {
    return FTLS13SessionTickets;
  }

  
  public short getVersion() { return FVersion; }
  
  public short getVersions() { return FVersions; }
  
  /**
   * A null argument gives a zero-length array; otherwise the array is resized to value.length and
   * filled index by index, e.g. {true,false,true} yields three flags in the same order. The lower
   * bound is always 0, so i - idx_l1_ equals i.
   */
  public final void setCipherSuites(boolean[] value)
  {
	int idx_l1_ = 0;
	int idx_h1_ = value != null ? value.length : 0;
	FCipherSuites = (boolean[])ArrayHelper.resize(FCipherSuites, new boolean[idx_h1_ - idx_l1_], false, true);
    for (int i = idx_l1_; i < idx_h1_; i++)
    {
      FCipherSuites[i - idx_l1_] = value[i];
    }
  }

  /**
   * Creates the list on first use, which is why getCustomParam must null-check it.
   */
  public final void setCustomParam(final String AName, final String AValue)
  {
    if (FCustomParams == null)
    {
      FCustomParams = new TElStringList();
    }
    FCustomParams.setValue(AName, AValue);
  }

  /**
   * Null or empty input frees the current storage, leaving the field without one. Otherwise an
   * existing storage is cleared and reused, or a new one is made, and Value's responses are
   * exported into it, so the entry never holds Value itself.
   */
  public final void setKnownOCSPs(TElOCSPResponseStorage Value)
  {
    if ((Value == null) || (Value.getCount() == 0))
    {
		Object[] tempObjects__ = new Object[1];
		tempObjects__[0] = FKnownOCSPs;
		SBUtils.freeAndNil(tempObjects__);
		FKnownOCSPs = (TElOCSPResponseStorage)tempObjects__[0];
    }
    else
    {
      if (FKnownOCSPs != null)
      {
        FKnownOCSPs.clear();
      }
      else
      {
        FKnownOCSPs = new TElOCSPResponseStorage();
      }
      Value.exportTo(FKnownOCSPs);
    }
  }

  /**
   * Keeps whatever cloneArray returns for value; setSessionID and setSessionTicket store their
   * arguments the same way.
   */
  public final void setMasterSecret(byte[] value) 
  {
    FMasterSecret = (byte[]) SBBufferUtils.cloneArray(value);
  }

  public void setMaxFragmentLength(int value)
  {
	  FMaxFragmentLength = value;
  }

  /**
   * A null or disabled extension drops the owned instance; an enabled one is assigned into an
   * owned instance created on demand. setServerName follows the same rule, and
   * setTLS13SessionTickets tests for a zero ticket count in place of the disabled flag.
   */
  public final void setPSKExchangeModes(TElPSKExchangeModesSSLExtension value)
  {
    if ((value == null) || (!value.getEnabled()))
    {
		Object[] tempObjects__ = new Object[1];
		tempObjects__[0] = FPSKExchangeModes;
		SBUtils.freeAndNil(tempObjects__);
		FPSKExchangeModes = (TElPSKExchangeModesSSLExtension)tempObjects__[0];
    }
    else
    {
      if (FPSKExchangeModes == null)
      {
        FPSKExchangeModes = new TElPSKExchangeModesSSLExtension();
      }
      FPSKExchangeModes.assign(value);
    }
  }

  /**
   * value must be non-null; its contents are copied into the existing field object rather than
   * replacing it.
   */
  public void setSSL2CipherSuite(TSSL2CipherSuite value)
  {
	  value.fpcDeepCopy(FSSL2CipherSuite);
  }

  public void setSSL3CipherSuite(TSSL3CipherSuite value)
  {
	  value.fpcDeepCopy(FSSL3CipherSuite);
  }

  public void setSSLVersion(TSSLVersion value)
  {
	  value.fpcDeepCopy(FSSLVersion);
  }

  public final void setServerName(TElServerNameSSLExtension value)
  {
    if ((value == null) || (!value.getEnabled()))
    {
		Object[] tempObjects__ = new Object[1];
		tempObjects__[0] = FServerName;
		SBUtils.freeAndNil(tempObjects__);
		FServerName = (TElServerNameSSLExtension)tempObjects__[0];
    }
    else
    {
      if (FServerName == null)
      {
        FServerName = new TElServerNameSSLExtension();
      }
      FServerName.assign(value);
    }
  }

  public final void setSessionID(byte[] value)
  {
    FSessionID = (byte[])SBBufferUtils.cloneArray(value);
  }
  
  public final void setSessionTicket(byte[] value)
  {
    FSessionTicket = (byte []) SBBufferUtils.cloneArray(value);
  }
  
  public void setStatelessTLS(boolean value)
  {
    FStatelessTLS = value;
  }
  
  public final void setTLS13SessionTickets(TElSSLSessionTicketManager value)
  {
    if ((value == null) || (value.getCount() == 0))
    {
		Object[] tempObjects__ = new Object[1];
		tempObjects__[0] = FTLS13SessionTickets;
		SBUtils.freeAndNil(tempObjects__);
		FTLS13SessionTickets = (TElSSLSessionTicketManager)tempObjects__[0];
    }
    else
    {
      if (FTLS13SessionTickets == null)
      {
        FTLS13SessionTickets = new TElSSLSessionTicketManager();
      }
      FTLS13SessionTickets.assign(value);
    }
  }
  
  public void setVersion(short value)
  {
    FVersion = value;
  }
  
  public void setVersions(short value)
  {
    FVersions = value;
  }
  
  /**
   * Only ever moves the expiry later: with expiry 600 s away, update(300) keeps it, while
   * update(900) sets it to 900 s from now.
   */
  public final void update(int lifetime)
  {
    Date newExpiresAt = SBDateUtils.dateTimeAddSeconds(SBDateUtils.dateTimeUtcNow(), lifetime);
    if (SBDateUtils.dateTimeAfter(newExpiresAt, FExpiresAt))
    {
      FExpiresAt = newExpiresAt;
    }
  }
}
