/*
 * Wraps a simple MIME message so that assembling it applies PGP/MIME signing, encryption and
 * compression. Keyrings, three event handlers and an options object are held on the message.
 * doAssemble builds a new part handler on every call, copies into it the keyrings, the options it
 * reads and the event handlers, attaches it to the main part, and only then runs the inherited
 * assembly. Settings must therefore be in place before doAssemble; a later change affects only the
 * next assembly.
 */
package obnorix.PGP.MIME;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;

public class TElSimplePGPMIMEMessage extends TElSimpleMIMEMessage
{
    /**
     * Keyrings are stored by reference as given; they are neither copied nor freed by this class.
     */
    protected TElPGPKeyring FEncryptingKeys;
    protected TElPGPKeyring FSigningKeys;
    // events
    protected TSBPGPKeyNotFoundEvent FOnEncryptingKeyNotFound = new TSBPGPKeyNotFoundEvent();
    protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
    protected TSBPGPKeyNotFoundEvent FOnSigningKeyNotFound = new TSBPGPKeyNotFoundEvent();
    // options
    protected TElSimplePGPMIMEOptions FPGPMIMEOptions = new TElSimplePGPMIMEOptions();

    static
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {}

    public void Destroy()
    {
        // The one-slot array lets freeAndNil clear the reference, and the slot is written back to
        // the field before the inherited teardown. The options object is owned here because
        // setPGPMIMEOptions copies into it rather than replacing it.
        Object[] os = { FPGPMIMEOptions };
        SBUtils.freeAndNil(os);
        FPGPMIMEOptions = (TElSimplePGPMIMEOptions)os[0];
        super.Destroy();
    }
    /**
     * Assemble the whole message in the provided stream.
     */
    public int doAssemble(TElStream stream)
    {
        TElMessage message = getMessage();
        TElMessagePartHandlerPGPMime PGPMIMEHandler = new TElMessagePartHandlerPGPMime(null);
        PGPMIMEHandler.setEncryptingKeys(getEncryptingKeys());
        PGPMIMEHandler.setSigningKeys(FSigningKeys);
        // The handler is attached before the inherited doAssemble call at the end, so it is
        // already on the main part when that call runs.
        message.getMainPart().setMessagePartHandler(PGPMIMEHandler);
        PGPMIMEHandler.setIgnoreHeaderRecipients(FPGPMIMEOptions.getIgnoreHeaderRecipients());
        PGPMIMEHandler.setIgnoreHeaderSigners(FPGPMIMEOptions.getIgnoreHeaderSigners());
        PGPMIMEHandler.setCompressionAlgorithm(FPGPMIMEOptions.getCompressionAlgorithm());
        PGPMIMEHandler.setHashAlgorithm(FPGPMIMEOptions.getHashAlgorithm());
        PGPMIMEHandler.setSymmetricKeyAlgorithm(FPGPMIMEOptions.getSymmetricKeyAlgorithm());
        PGPMIMEHandler.setUseNewFeatures(FPGPMIMEOptions.getUseNewFeatures());
        PGPMIMEHandler.setUseOldPackets(FPGPMIMEOptions.getUseOldPackets());
        PGPMIMEHandler.setEncryptionType(FPGPMIMEOptions.getEncryptionType());
        PGPMIMEHandler.setPassphrases(FPGPMIMEOptions.getPassphrases());
        PGPMIMEHandler.setArmorHeaders(FPGPMIMEOptions.getArmorHeaders());
        PGPMIMEHandler.setProtection(FPGPMIMEOptions.getProtection());
        // Each stored event is copied into the handler's matching field, so callbacks raised
        // through the handler reach the events set on this message.
        FOnKeyPassphrase.<TSBPGPKeyPassphraseEvent>fpcDeepCopy(PGPMIMEHandler.FOnKeyPassphrase);
        FOnEncryptingKeyNotFound.<TSBPGPKeyNotFoundEvent>fpcDeepCopy(PGPMIMEHandler.FOnEncryptingKeyNotFound);
        FOnSigningKeyNotFound.<TSBPGPKeyNotFoundEvent>fpcDeepCopy(PGPMIMEHandler.FOnSigningKeyNotFound);
        // These flags are read straight from the option fields, and all three default to false, so
        // with unchanged options the handler gets false for sign, encrypt and compress.
        PGPMIMEHandler.setSign(FPGPMIMEOptions.FSignMessage);
        PGPMIMEHandler.setEncrypt(FPGPMIMEOptions.FEncryptMessage);
        PGPMIMEHandler.setCompress(FPGPMIMEOptions.FCompressMessage);
        return super.doAssemble(stream);
    }
    public TElPGPKeyring getEncryptingKeys()
    {
        return FEncryptingKeys;
    }
    public TSBPGPKeyNotFoundEvent getOnEncryptingKeyNotFound()
    {
        TSBPGPKeyNotFoundEvent Result = new TSBPGPKeyNotFoundEvent();
        FOnEncryptingKeyNotFound.<TSBPGPKeyNotFoundEvent>fpcDeepCopy(Result);
        return Result;
    }
    public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
    {
        TSBPGPKeyPassphraseEvent Result = new TSBPGPKeyPassphraseEvent();
        FOnKeyPassphrase.<TSBPGPKeyPassphraseEvent>fpcDeepCopy(Result);
        return Result;
    }
    public TSBPGPKeyNotFoundEvent getOnSigningKeyNotFound()
    {
        TSBPGPKeyNotFoundEvent Result = new TSBPGPKeyNotFoundEvent();
        FOnSigningKeyNotFound.<TSBPGPKeyNotFoundEvent>fpcDeepCopy(Result);
        return Result;
    }
    public TElSimplePGPMIMEOptions getPGPMIMEOptions()
    {
        return FPGPMIMEOptions;
    }
    public TElPGPKeyring getSigningKeys()
    {
        return FSigningKeys;
    }
    public final void setEncryptingKeys(TElPGPKeyring value)
    {
        FEncryptingKeys = value;
    }
    /**
     * The copy starts from value, so a null argument throws NullPointerException and the stored
     * event stays unchanged.
     */
    public void setOnEncryptingKeyNotFound(TSBPGPKeyNotFoundEvent value)
    {
        value.<TSBPGPKeyNotFoundEvent>fpcDeepCopy(FOnEncryptingKeyNotFound);
    }
    public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value)
    {
        value.<TSBPGPKeyPassphraseEvent>fpcDeepCopy(FOnKeyPassphrase);
    }
    public void setOnSigningKeyNotFound(TSBPGPKeyNotFoundEvent value)
    {
        value.<TSBPGPKeyNotFoundEvent>fpcDeepCopy(FOnSigningKeyNotFound);
    }
    /**
     * Copies every setting from value into the existing options object, so later changes to value
     * do not reach this message.
     */
    public final void setPGPMIMEOptions(TElSimplePGPMIMEOptions value)
    {
        FPGPMIMEOptions.assign(value);
    }
    public final void setSigningKeys(TElPGPKeyring value)
    {
        FSigningKeys = value;
    }
}
