/*
 * Holds the settings a PGP/MIME message reads when it is assembled: the sign, encrypt and compress
 * flags, algorithm numbers, header-recipient and header-signer handling, passphrases, armor
 * headers, encryption type and protection. The object owns its two string lists. It creates them
 * itself, frees them in Destroy, and its setters and assign copy contents into them instead of
 * swapping in the caller's list. The other fields are read and written directly by plain
 * accessors.
 */
package obnorix.PGP.MIME;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.PGP.TSBPGPEncryptionType;
import obnorix.PGP.TSBPGPProtectionType;

public class TElSimplePGPMIMEOptions extends TSBBaseObject
{
    protected boolean FCompressMessage;
    protected int FCompressionAlgorithm;
    protected int FCompressionLevel;
    protected boolean FEncryptMessage;
    protected int FHashAlgorithm;
    protected boolean FIgnoreHeaderRecipients;
    protected boolean FIgnoreHeaderSigners;
    protected boolean FSignMessage;
    protected boolean FUseNewFeatures;
    protected boolean FUseOldPackets;
    /**
     * The setters never replace this list, so a reference obtained from getPassphrases stays the
     * live list and sees later changes.
     */
    protected TElStringList FPassphrases = new TElStringList();
    protected TElStringList FArmorHeaders;
    protected TSBPGPEncryptionType FEncryptionType;
    protected TSBPGPProtectionType FProtection;
    protected int FSymmetricKeyAlgorithm;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Fields not set here keep Java defaults, so signing, encryption and compression start off and
     * the hash and compression algorithms start at 0. Only the symmetric key algorithm gets a
     * non-zero default, 3.
     */
    public TElSimplePGPMIMEOptions()
    {
        super();
        {
            // The armor header list starts with one Version line, built by joining the two
            // literals.
            Object temp = new TElStringList();
            ((TElStringList)temp).add((String)"Version: ObnoRix " + (String)"24.0.8970.0");
            FArmorHeaders = (TElStringList)temp;
        }
        FEncryptionType = TSBPGPEncryptionType.etPublicKey;
        FProtection = TSBPGPProtectionType.ptNormal;
        FSymmetricKeyAlgorithm = 3;
    }
    public static void fpc_init_typed_consts_helper() {}

    public void Destroy()
    {
        // Each list goes through its own one-slot array so freeAndNil can clear the reference,
        // which is then written back to the field. Both lists are freed before the inherited
        // teardown.
        Object[] os = { FPassphrases };
        SBUtils.freeAndNil(os);
        FPassphrases = (TElStringList)os[0];
        Object[] os1 = { FArmorHeaders };
        SBUtils.freeAndNil(os1);
        FArmorHeaders = (TElStringList)os1[0];
        super.Destroy();
    }
    /**
     * Source must not be null. Scalars are copied directly, but protection goes through
     * setProtection, so an override in a subclass also runs. The two lists take Source's contents
     * and keep their own list objects, so afterwards the two options objects hold separate lists.
     */
    public final void assign(TElSimplePGPMIMEOptions Source)
    {
        FSignMessage = Source.FSignMessage;
        FEncryptMessage = Source.FEncryptMessage;
        FCompressMessage = Source.FCompressMessage;
        FHashAlgorithm = Source.FHashAlgorithm;
        FCompressionAlgorithm = Source.FCompressionAlgorithm;
        FCompressionLevel = Source.FCompressionLevel;
        FIgnoreHeaderRecipients = Source.FIgnoreHeaderRecipients;
        FIgnoreHeaderSigners = Source.FIgnoreHeaderSigners;
        FSymmetricKeyAlgorithm = Source.FSymmetricKeyAlgorithm;
        FUseOldPackets = Source.FUseOldPackets;
        FUseNewFeatures = Source.FUseNewFeatures;
        FEncryptionType = Source.getEncryptionType();
        setProtection(Source.getProtection());
        getPassphrases().<TElStringList>assign(Source.getPassphrases());
        getArmorHeaders().assign(Source.getArmorHeaders());
    }
    public TElStringList getArmorHeaders()
    {
        return FArmorHeaders;
    }
    public boolean getCompressMessage()
    {
        return FCompressMessage;
    }
    public int getCompressionAlgorithm()
    {
        return FCompressionAlgorithm;
    }
    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }
    public boolean getEncryptMessage()
    {
        return FEncryptMessage;
    }
    public TSBPGPEncryptionType getEncryptionType()
    {
        // The starting value is overwritten at once, so the result is exactly the stored field.
        TSBPGPEncryptionType Result = TSBPGPEncryptionType.etPublicKey;
        Result = FEncryptionType;
        return Result;
    }
    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }
    public boolean getIgnoreHeaderRecipients()
    {
        return FIgnoreHeaderRecipients;
    }
    public boolean getIgnoreHeaderSigners()
    {
        return FIgnoreHeaderSigners;
    }
    public TElStringList getPassphrases()
    {
        return FPassphrases;
    }
    public TSBPGPProtectionType getProtection()
    {
        TSBPGPProtectionType Result = TSBPGPProtectionType.ptNone;
        Result = FProtection;
        return Result;
    }
    public boolean getSignMessage()
    {
        return FSignMessage;
    }
    public int getSymmetricKeyAlgorithm()
    {
        return FSymmetricKeyAlgorithm;
    }
    public boolean getUseNewFeatures()
    {
        return FUseNewFeatures;
    }
    public boolean getUseOldPackets()
    {
        return FUseOldPackets;
    }
    /**
     * Copies the contents of Value into the owned list instead of keeping Value, so the caller
     * keeps its own list.
     */
    public final void setArmorHeaders(TElStringList Value)
    {
        FArmorHeaders.<TElStringList>assign(Value);
    }
    public void setCompressMessage(boolean Value)
    {
        FCompressMessage = Value;
    }
    public void setCompressionAlgorithm(int Value)
    {
        FCompressionAlgorithm = Value;
    }
    public void setCompressionLevel(int Value)
    {
        FCompressionLevel = Value;
    }
    public void setEncryptMessage(boolean Value)
    {
        FEncryptMessage = Value;
    }
    public void setEncryptionType(TSBPGPEncryptionType Value)
    {
        FEncryptionType = Value;
    }
    public void setHashAlgorithm(int Value)
    {
        FHashAlgorithm = Value;
    }
    public void setIgnoreHeaderRecipients(boolean Value)
    {
        FIgnoreHeaderRecipients = Value;
    }
    public void setIgnoreHeaderSigners(boolean Value)
    {
        FIgnoreHeaderSigners = Value;
    }
    /**
     * Like setArmorHeaders, this copies contents, so the list returned by getPassphrases stays the
     * one in use.
     */
    public final void setPassphrases(TElStringList Value)
    {
        FPassphrases.<TElStringList>assign(Value);
    }
    public void setProtection(TSBPGPProtectionType Value)
    {
        FProtection = Value;
    }
    public void setSignMessage(boolean Value)
    {
        FSignMessage = Value;
    }
    public void setSymmetricKeyAlgorithm(int Value)
    {
        FSymmetricKeyAlgorithm = Value;
    }
    public void setUseNewFeatures(boolean Value)
    {
        FUseNewFeatures = Value;
    }
    public void setUseOldPackets(boolean Value)
    {
        FUseOldPackets = Value;
    }
}
