package obnorix.PGPMIME;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.PGP.TSBPGPEncryptionType;
import obnorix.PGP.TSBPGPProtectionType;

/**
 * The class represents simplified PGP MIME processing options.
 */
public class TElSimplePGPMIMEOptions extends TSBBaseObject
{
    /**
     * The setters for the two lists copy into the lists this object already holds and never
     * replace them, so references from the getters stay valid.
     */
    protected boolean FUseOldPackets;
    protected boolean FUseNewFeatures;
    /**
     * The passphrase list is created at field initialisation and the armor header list in the
     * constructor; both belong to this object and are released in Destroy.
     */
    protected TElStringList FPassphrases = new TElStringList();
    protected int FHashAlgorithm;
    protected boolean FCompressMessage;
    protected boolean FEncryptMessage;
    protected TSBPGPEncryptionType FEncryptionType;
    protected TElStringList FArmorHeaders;
    protected boolean FIgnoreHeaderSigners;
    protected boolean FIgnoreHeaderRecipients;
    protected boolean FSignMessage;
    protected TSBPGPProtectionType FProtection;
    protected int FCompressionAlgorithm;
    protected int FCompressionLevel;
    protected int FSymmetricKeyAlgorithm;

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Creates a new instance of the option class.
     *
     */
    public TElSimplePGPMIMEOptions()
    {
        super();
        FArmorHeaders = new TElStringList();
        // Every new instance starts with this one header line, and setArmorHeaders or assign
        // replace it along with the rest of the list.
        FArmorHeaders.add("Version: ObnoRix 20.0.7919.0");
        FEncryptionType = TSBPGPEncryptionType.etPublicKey;
        FProtection = TSBPGPProtectionType.ptNormal;
        // This is the only numeric option given a non-zero default; the hash algorithm,
        // compression algorithm and compression level start at 0.
        FSymmetricKeyAlgorithm = 3;
    }

    /**
     * Destroys the options object.
     *
     */
    @Override
    public void Destroy()
    {
        // freeAndNil receives a one-element array so that it can change the reference it was
        // given. The element is read back so the field holds whatever was left there.
        Object[] triPassphrases0 = {FPassphrases};
        SBUtils.freeAndNil(triPassphrases0);
        FPassphrases = (TElStringList) triPassphrases0[0];
        Object[] triArmorHeaders1 = {FArmorHeaders};
        SBUtils.freeAndNil(triArmorHeaders1);
        FArmorHeaders = (TElStringList) triArmorHeaders1[0];
        // The owned lists are released before the base object is destroyed.
        super.Destroy();
    }

    /**
     * Returns arbitrary headers that are about to be included as the ARMOR header into the PGP packet.
     *
     */
    public TElStringList getArmorHeaders() 
    {
        // This returns the live list, not a copy, so changes made through it alter these options
        // directly.
        return this.FArmorHeaders;
    }

    /**
     * Use the property to specify if the message should be compressed.
     *
     * <p>
     * By default the property is set to false. Set it to true if you want
     * your message sent over MIME in compressed form.
     * 
     */
    public boolean getCompressMessage() 
    {
        return this.FCompressMessage;
    }

    /**
     * Use the property to select a compression algorithm which will be used in message compression.
     *
     */
    public int getCompressionAlgorithm() 
    {
        return this.FCompressionAlgorithm;
    }

    /**
     * Use the property to specify compression level which will be used during compression.
     *
     */
    public int getCompressionLevel() 
    {
        return this.FCompressionLevel;
    }

    /**
     * Use the property to specify if encryption should be used during data packaging.
     *
     * <p>
     * By default the property is set to false. Set it to true if you would
     * want to protect data from undesired disclosure.
     * 
     */
    public boolean getEncryptMessage() 
    {
        return this.FEncryptMessage;
    }

    /**
     * An encryption type, which will be used during message encryption.
     *
     */
    public TSBPGPEncryptionType getEncryptionType() 
    {
        return this.FEncryptionType;
    }

    /**
     * Use the property to determine the hash algorithm used in message integrity protection.
     *
     */
    public int getHashAlgorithm() 
    {
        return this.FHashAlgorithm;
    }

    /**
     * The property is responsible for indicating whether keys on recipients stored in the MIME header should be ignored.
     *
     * <p>
     * This property allows to choose whether to use keys on recipients stored
     * in the MIME header of the e-mail document.
     * 
     */
    public boolean getIgnoreHeaderRecipients() 
    {
        return this.FIgnoreHeaderRecipients;
    }

    /**
     * The property is responsible for indicating whether keys on signers stored in the MIME header should be ignored.
     *
     * <p>
     * This property allows to choose whether to use keys on signers stored in
     * the MIME header of the e-mail document.
     * 
     */
    public boolean getIgnoreHeaderSigners() 
    {
        return this.FIgnoreHeaderSigners;
    }

    /**
     * A list of passphrases that will be used in PGP symmetric encryption.
     *
     */
    public TElStringList getPassphrases() 
    {
        // This returns the live list, so passphrases can be added here without calling
        // setPassphrases.
        return this.FPassphrases;
    }

    /**
     * A type of integrity protection used on the message.
     *
     */
    public TSBPGPProtectionType getProtection() 
    {
        return this.FProtection;
    }

    /**
     * Use the property to specify if the message should be signed during MIME preparation.
     *
     * <p>
     * By default the property is set to false. Digital signing is used to
     * ensure data integrity and/or message origin.
     * 
     */
    public boolean getSignMessage() 
    {
        return this.FSignMessage;
    }

    /**
     * Represents the symmetric cipher to use when encrypting the data.
     *
     */
    public int getSymmetricKeyAlgorithm() 
    {
        return this.FSymmetricKeyAlgorithm;
    }

    /**
     * Use the property to instruct the component to use newer PGP format features.
     *
     * <p>
     * By default the property is set to false.
     * 
     */
    public boolean getUseNewFeatures() 
    {
        return this.FUseNewFeatures;
    }

    /**
     * Use the property to instruct the component to pack data into deprecated OpenPGP packets.
     *
     * <p>
     * By default the property is set to false.
     * 
     */
    public boolean getUseOldPackets() 
    {
        return this.FUseOldPackets;
    }

    /**
     * Assigns another master option object to the instance.
     *
     */
    public final void assign(TElSimplePGPMIMEOptions options)
    {
        // A null argument throws NullPointerException on this first line, before any field has
        // been changed.
        FSignMessage = options.FSignMessage;
        FEncryptMessage = options.FEncryptMessage;
        FCompressMessage = options.FCompressMessage;
        FHashAlgorithm = options.FHashAlgorithm;
        FCompressionAlgorithm = options.FCompressionAlgorithm;
        FCompressionLevel = options.FCompressionLevel;
        FIgnoreHeaderRecipients = options.FIgnoreHeaderRecipients;
        FIgnoreHeaderSigners = options.FIgnoreHeaderSigners;
        FSymmetricKeyAlgorithm = options.FSymmetricKeyAlgorithm;
        FUseOldPackets = options.FUseOldPackets;
        FUseNewFeatures = options.FUseNewFeatures;
        FEncryptionType = options.getEncryptionType();
        // This goes through the setter rather than the field, so a subclass override of
        // setProtection also runs during assign.
        setProtection(options.getProtection());
        // The lists are filled by assign on this object's own lists, so both instances keep
        // separate list objects and no reference is shared.
        getPassphrases().assign(options.getPassphrases());
        getArmorHeaders().assign(options.getArmorHeaders());
    }

    /**
     * Sets arbitrary headers that are about to be included as the ARMOR header into the PGP packet.
     *
     */
    public final void setArmorHeaders(TElStringList value) 
    {
        // The caller's list is not stored; only its contents are assigned into the list this
        // object owns.
        FArmorHeaders.assign(value);
    }

    /**
     * Use the property to specify if the message should be compressed.
     *
     * <p>
     * By default the property is set to false. Set it to true if you want
     * your message sent over MIME in compressed form.
     * 
     */
    public void setCompressMessage(boolean value)
    {
        FCompressMessage = value;
    }

    /**
     * Use the property to select a compression algorithm which will be used in message compression.
     *
     */
    public void setCompressionAlgorithm(int value)
    {
        FCompressionAlgorithm = value;
    }

    /**
     * Use the property to specify compression level which will be used during compression.
     *
     */
    public void setCompressionLevel(int value)
    {
        FCompressionLevel = value;
    }

    /**
     * Use the property to specify if encryption should be used during data packaging.
     *
     * <p>
     * By default the property is set to false. Set it to true if you would
     * want to protect data from undesired disclosure.
     * 
     */
    public void setEncryptMessage(boolean value)
    {
        FEncryptMessage = value;
    }

    /**
     * An encryption type, which will be used during message encryption.
     *
     */
    public void setEncryptionType(TSBPGPEncryptionType value)
    {
        this.FEncryptionType = value;
    }

    /**
     * Use the property to determine the hash algorithm used in message integrity protection.
     *
     */
    public void setHashAlgorithm(int value)
    {
        this.FHashAlgorithm = value;
    }

    /**
     * The property is responsible for indicating whether keys on recipients stored in the MIME header should be ignored.
     *
     * <p>
     * This property allows to choose whether to use keys on recipients stored
     * in the MIME header of the e-mail document.
     * 
     */
    public void setIgnoreHeaderRecipients(boolean value)
    {
        FIgnoreHeaderRecipients = value;
    }

    /**
     * The property is responsible for indicating whether keys on signers stored in the MIME header should be ignored.
     *
     * <p>
     * This property allows to choose whether to use keys on signers stored in
     * the MIME header of the e-mail document.
     * 
     */
    public void setIgnoreHeaderSigners(boolean value)
    {
        FIgnoreHeaderSigners = value;
    }

    /**
     * A list of passphrases that will be used in PGP symmetric encryption.
     *
     */
    public final void setPassphrases(TElStringList value) 
    {
        // This works like setArmorHeaders: the owned list stays in place and only its contents are
        // assigned from value.
        FPassphrases.assign(value);
    }

    /**
     * A type of integrity protection used on the message.
     *
     */
    public void setProtection(TSBPGPProtectionType value)
    {
        this.FProtection = value;
    }

    /**
     * Use the property to specify if the message should be signed during MIME preparation.
     *
     * <p>
     * By default the property is set to false. Digital signing is used to
     * ensure data integrity and/or message origin.
     * 
     */
    public void setSignMessage(boolean value)
    {
        FSignMessage = value;
    }

    /**
     * Represents the symmetric cipher to use when encrypting the data.
     *
     */
    public void setSymmetricKeyAlgorithm(int value)
    {
        this.FSymmetricKeyAlgorithm = value;
    }

    /**
     * Use the property to instruct the component to use newer PGP format features.
     *
     * <p>
     * By default the property is set to false.
     * 
     */
    public void setUseNewFeatures(boolean value)
    {
        this.FUseNewFeatures = value;
    }

    /**
     * Use the property to instruct the component to pack data into deprecated OpenPGP packets.
     *
     * <p>
     * By default the property is set to false.
     * 
     */
    public void setUseOldPackets(boolean value)
    {
        this.FUseOldPackets = value;
    }

    static
    {
        // The helper has an empty body, so loading the class runs no other initialisation.
        fpc_init_typed_consts_helper();
    }
}
