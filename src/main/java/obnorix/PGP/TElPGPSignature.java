/*
 * Wraps a PGP signature entity and its trust record, and exposes the entity's header fields and
 * subpacket list as typed properties that read or write particular subpacket types. The FReadOnly
 * flag splits the object's life into two modes. It starts editable after the default constructor.
 * It becomes read-only after loading, after construction from an entity or a read-only copy, and
 * after assignFromX509. While read-only, hashed subpackets cannot be added or removed and most
 * setters throw, and save and saveToStream write nothing until it is set. Loading and saving go
 * through the OnRead and OnWrite event records, which are copied into the entity just before each
 * call.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;

public class TElPGPSignature
    extends DestructibleObject
{
    /**
     * Mirrors the entity's old-packet flag. setUseOldPackets updates both together, and neither
     * assign nor the copy constructors carry it over.
     */
    boolean FUseOldPackets;
    /**
     * Read handler that load copies into the entity; load does nothing while its method is null.
     * The getter and setter exchange deep copies, never this record itself.
     */
    TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
    /**
     * Write handler used by save and saveOnePass. saveOnePassToStream swaps in a stream writer for
     * one call and restores this record afterwards.
     */
    TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
    /**
     * Owned entity holding every header field and the subpacket list. Destroy frees it, so no
     * member may be used after that.
     */
    TElPGPSignatureEntity FSignature = new TElPGPSignatureEntity();
    /**
     * Owned trust record. getTrust returns it as is rather than a copy, and update replaces its
     * content only when the other signature's trust flags are non-zero.
     */
    TElPGPTrust FTrust = new TElPGPTrust();
    /**
     * Mode switch read by the typed setters, addExtension and removeExtension for hashed
     * subpackets, and by save, saveToStream, saveOnePass, signerKeyID, getTextSignature and
     * getCreationTime.
     */
    boolean FReadOnly;
    /**
     * This flag and FStrictlyValid are only stored here: their setters and assign change them, and
     * nothing in this class computes them.
     */
    boolean FValidated;
    boolean FStrictlyValid;

    /**
     * Builds an editable, empty signature with hash algorithm 8 as the default. setHashAlgorithm
     * can change it while the signature is still editable.
     */
    public TElPGPSignature()
    {
        FSignature.setHashAlgorithm( 8 );
        FReadOnly = false;
        FValidated = false;
        FStrictlyValid = false;
    }

    /**
     * Looks up the static create__fpcvirtualclassmethod__ that takes one Class on cls through
     * invoker1. Its setup is deep-copied into invoker0, which then runs the call. The version
     * declared here returns a plain default-constructed signature.
     */
    public static TElPGPSignature create(
        Class cls)
    {
        CreateInvoker invoker0 = new CreateInvoker(), invoker1 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class });
        invoker1.fpcDeepCopy(invoker0);
        return invoker0.invoke(); 
    }

    /**
     * Lookup target of create(Class); it ignores cls and uses the default constructor.
     */
    public static TElPGPSignature create__fpcvirtualclassmethod__(
        final Class cls)
    {
        return new TElPGPSignature();
    }

    /**
     * Deletes the subpacket at a position in the whole list, whatever its type. Read-only mode
     * blocks only hashed subpackets, so an unhashed one can still be removed after loading. An
     * index out of range yields no subpacket and skips the guard, and the result then comes from
     * removeSubpacketByIndex.
     */
    public final boolean removeExtension(int index)
    {
        boolean result = false;
        TElPGPSignatureSubpacket ext = getExtensions(index);
        if ( (ext != null) && FReadOnly && ext.getHashed() )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        result = FSignature.getSubpackets().removeSubpacketByIndex(index);
        return result;
    }

    /**
     * Copies the other signature's entity but not its trust record, events or old-packet flag.
     * With copy_only_info false, the copy stays editable and its signature material is replaced by
     * two empty values. With copy_only_info true, it keeps the material and becomes read-only.
     */
    public TElPGPSignature(
        final TElPGPSignature copy,
        boolean copy_only_info)
    {
        super();        
        TSBPGPSignatureMaterial material;
        material = new TSBPGPSignatureMaterial();
        FSignature.setHashAlgorithm( 8 );
        FReadOnly = false;
        FValidated = false;
        FStrictlyValid = false;
        FSignature.assign( copy.FSignature );
        if ( !copy_only_info )
        {
            FReadOnly = false;
            material.Value0 = new byte[0];
            material.Value1 = new byte[0];
            FSignature.setSignatureMaterial( material );
        }
        else
            FReadOnly = true;
    }

    /**
     * Same lookup as create(Class), but for the overload that takes a Class and a
     * TElPGPSignatureEntity; the entity is passed through as the invoke argument.
     */
    public static TElPGPSignature create(
        Class cls,
        final TElPGPSignatureEntity signature)
    {
        CreateEntityInvoker invoker0 = new CreateEntityInvoker(), invoker1 = new CreateEntityInvoker(cls,  "create__fpcvirtualclassmethod__",
            new Class[] {Class.class, TElPGPSignatureEntity.class });
        invoker1.fpcDeepCopy(invoker0);
        return invoker0.invoke(signature);
    }

    /**
     * Lookup target for the entity overload; wraps the entity with the read-only constructor.
     */
    public static TElPGPSignature create__fpcvirtualclassmethod__(
        final Class cls,
        final TElPGPSignatureEntity signature)
    {
        return new TElPGPSignature(signature);
    }

    /**
     * Deletes the index-th subpacket among those of one extension type. The type is mapped to its
     * subpacket type byte, and a mapping of 0 returns false without touching the list. As in the
     * positional overload, only hashed subpackets are protected in read-only mode.
     */
    public final boolean removeExtension(
        final TSBPGPSignatureExtension type,
        int index)
    {
        boolean result;
        int sig_sub_pkt_type;
        TElPGPSignatureSubpacket ext = getExtensionByType(type, index);
        if ( (ext != null) && FReadOnly && ext.getHashed() )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");

        // The byte cast applies to the mapped value before the mask, so the type is kept as
        // 0..255: a mapping of 200 casts to -56 and is masked back to 200.
        sig_sub_pkt_type = (byte) SBPGPUtils.getSigSubpktTypeByExtension(type) & 0xFF;
        if ( sig_sub_pkt_type > 0 )
            result = FSignature.getSubpackets().removeSubpacket((byte)sig_sub_pkt_type, index);
        else
            result = false;            
        return result;
    }

    /**
     * Takes over the given entity's content through assign and starts read-only, like a loaded
     * signature.
     */
    public TElPGPSignature(
        final TElPGPSignatureEntity signature)
    {
        FSignature.setHashAlgorithm( 8 );
        FReadOnly = false;
        FValidated = false;
        FStrictlyValid = false;
        FSignature.assign(signature);
        FReadOnly = true;
    }

    /**
     * Frees the entity first, then the trust record, then the base object. Each one-element array
     * lets SBUtils.freeAndNil replace the slot, and the field is read back from it so it holds
     * whatever the helper left there.
     */
    @Override
    public void Destroy()
    {
        Object[] tempObjs;
        tempObjs = new Object[] {FSignature};
        SBUtils.freeAndNil(tempObjs);
        FSignature = (TElPGPSignatureEntity) tempObjs[0];
        tempObjs = new Object[] {FTrust};
        SBUtils.freeAndNil(tempObjs);
        FTrust = (TElPGPTrust) tempObjs[0];
        super.Destroy();
    }

    /**
     * Appends a new subpacket of the requested type and returns the value of the list's add;
     * assignFromX509 passes that value to getExtensions as a position. Read-only mode rejects only
     * hashed subpackets. No check is made for an existing subpacket of the same type, so repeated
     * calls add more than one. The typed setters guard against this by checking getExtensionCount
     * first.
     */
    public final int addExtension(
        final TSBPGPSignatureExtension type,
        boolean hashed,
        boolean critical)
    {
        TElPGPSignatureSubpacket ext_pkt;
        int result;
        if ( (FReadOnly) && hashed )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");

        // Ordinals 1 to 27 each select one subpacket class. Ordinal 0 and any other ordinal fall
        // to the default and give -1 with nothing added.
        switch ( type.fpcOrdinal() ) 
        {
        case 1:
            ext_pkt = new TElPGPCreationTimeSignatureSubpacket();
            break;
        case 2:
            ext_pkt = new TElPGPExpirationTimeSignatureSubpacket();
            break;
        case 3:
            ext_pkt = new TElPGPExportableCertificationSignatureSubpacket();
            break;
        case 4:
            ext_pkt = new TElPGPTrustSignatureSubpacket();
            break;
        case 5:
            ext_pkt = new TElPGPRegularExpressionSignatureSubpacket();
            break;
        case 6:
            ext_pkt = new TElPGPRevocableSignatureSubpacket();
            break;
        case 7:
            ext_pkt = new TElPGPKeyExpirationTimeSignatureSubpacket();
            break;
        case 8:
            ext_pkt = new TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket();
            break;
        case 9:
            ext_pkt = new TElPGPRevocationKeySignatureSubpacket();
            break;
        case 10:
            ext_pkt = new TElPGPIssuerKeyIDSignatureSubpacket();
            break;
        case 11:
            ext_pkt = new TElPGPNotationDataSignatureSubpacket();
            break;
        case 12:
            ext_pkt = new TElPGPPreferredHashAlgorithmsSignatureSubpacket();
            break;
        case 13:
            ext_pkt = new TElPGPPreferredCompressionAlgorithmsSignatureSubpacket();
            break;
        case 14:
            ext_pkt = new TElPGPKeyServerPreferencesSignatureSubpacket();
            break;
        case 15:
            ext_pkt = new TElPGPPreferredKeyServerSignatureSubpacket();
            break;
        case 16:
            ext_pkt = new TElPGPPrimaryUserIDSignatureSubpacket();
            break;
        case 17:
            ext_pkt = new TElPGPPolicyURLSignatureSubpacket();
            break;
        case 18:
            ext_pkt = new TElPGPKeyFlagsSignatureSubpacket();
            break;
        case 19:
            ext_pkt = new TElPGPSignersUserIDSignatureSubpacket();
            break;
        case 20:
            ext_pkt = new TElPGPReasonForRevocationSignatureSubpacket();
            break;
        case 21:
            ext_pkt = new TElPGPFeaturesSignatureSubpacket();
            break;
        case 22:
            ext_pkt = new TElPGPTargetSignatureSubpacket();
            break;
        case 23:
            ext_pkt = new TElPGPEmbeddedSignatureSignatureSubpacket();
            break;
        case 24:
            ext_pkt = new TElPGPX509SignatureSubpacket();
            break;
        case 25:
            ext_pkt = new TElPGPIssuerFPRSignatureSubpacket();
            break;
        case 26:
            ext_pkt = new TElPGPIntendedRecipientFPRSignatureSubpacket();
            break;
        case 27:
            ext_pkt = new TElPGPPreferredAEADCiphersuitesSignatureSubpacket();
            break;
        default:
            ext_pkt = null;
            break;
        } // end case (switch)
        
        if ( ext_pkt == null )
            result = -1;
        else
        {
            ext_pkt.setHashed(hashed);
            ext_pkt.setCritical(critical);
            result = FSignature.getSubpackets().add(ext_pkt);
        } 
        return result;
    }

    /**
     * Copies the entity, trust record and the three state flags from src; the events and the
     * old-packet flag stay as they were. The cast comes before the type test, so a null src passes
     * the cast, fails instanceof and raises the type-cast exception.
     */
    public final void assign(
        final TElPGPSignature src)
    {
        final TElPGPSignature source = (TElPGPSignature)src;
        if ( !((src instanceof TElPGPSignature)) )

            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        FSignature.assign( source.FSignature );
        FTrust.assign( source.FTrust );
        FReadOnly = source.FReadOnly;
        FValidated = source.FValidated;
        FStrictlyValid = source.FStrictlyValid;
    }

    /**
     * Turns this signature into a read-only wrapper around an X.509 certificate. It sets signature
     * class 16, version 6, the creation time from the certificate's start of validity, and an
     * expiration time in seconds from start to end of validity. It must be called while editable,
     * because setCreationTime and setExpirationTime throw in read-only mode. FReadOnly is set only
     * as the last step.
     */
    public final void assignFromX509(
        final TElX509Certificate cert)
    {
        TSBPGPSignatureMaterial sig_mat;
        sig_mat = new TSBPGPSignatureMaterial();
        FSignature.setSignatureClass( (byte) 16 );
        setVersion( (byte) 6 );
        setCreationTime( cert.getValidFrom() );
        setExpirationTime( SBPGPUtils.getExpirationTimeInSeconds( cert.getValidFrom(), cert.getValidTo() ) );
        // When bit value 4 of the included-extensions mask is set, the two key usage bits are
        // copied into a key-flags subpacket. That subpacket is created hashed and non-critical if
        // none exists, and the first one of its type is always the one written.
        if ( (cert.getExtensions().getIncluded() & 4) == 4 )
        {
            if ( getExtensionCount(TSBPGPSignatureExtension.seKeyFlags) == 0 )
                addExtension(TSBPGPSignatureExtension.seKeyFlags, true, false);
            ((TElPGPKeyFlagsSignatureSubpacket) getExtensionByType(
                TSBPGPSignatureExtension.seKeyFlags, 0)).setCertifyOtherKeys(cert.getExtensions().getKeyUsage().getKeyCertSign());
            ((TElPGPKeyFlagsSignatureSubpacket) getExtensionByType(
                TSBPGPSignatureExtension.seKeyFlags, 0)).setEncryptData(cert.getExtensions().getKeyUsage().getDataEncipherment());
        }
        // Every call adds a new hashed X.509 subpacket, and addExtension's result selects it. The
        // certificate is then cloned into that subpacket's certificate object. getX509Certificate
        // reads only the first X.509 subpacket.
        cert.clone(((TElPGPX509SignatureSubpacket) getExtensions(addExtension(
            TSBPGPSignatureExtension.seX509Certificate, true, false))).getCertificate(), true);
        // Hash algorithm 8 and public key algorithm 100 are fixed here. getIsX509Certificate needs
        // algorithm 100 together with the X.509 subpacket.
        FSignature.setHashAlgorithm( 8 );
        FSignature.setPublicKeyAlgorithm( 100 );
        FSignature.setLeftBits( (short) 0 );
        // The material gets a fixed three-byte first value; the second value is left as the new
        // record holds it.
        sig_mat.Value0 = (byte[])ArrayHelper.resize(sig_mat.Value0, new byte[3], false, true);
        sig_mat.Value0[0] = (byte) 0;
        sig_mat.Value0[1] = (byte) 1;
        sig_mat.Value0[2] = (byte) 1;
        FSignature.setSignatureMaterial( sig_mat );
        FReadOnly = true;
    }

    /**
     * Reverse of assign: copies this signature into dst. A null dst fails the instanceof test and
     * throws.
     */
    public final void assignTo(
        final TElPGPSignature dst)
    {
        final TElPGPSignature destination = (TElPGPSignature)dst;
        if ( !((dst instanceof TElPGPSignature)) )

            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        destination.assign(this);
    }

    /**
     * Removes every subpacket, hashed or not, with no read-only check.
     */
    public final void clearExtensions()
    {
        FSignature.getSubpackets().clear();
    }

    /**
     * Treats two signatures as equal when they share the public key algorithm, the signer key ID
     * and the material values counted by the switch; class, times and other subpackets are not
     * compared. signerKeyID returns eight zero bytes for any editable signature, so two editable
     * signatures with the same algorithm give identical key ID bytes.
     */
    public final boolean compare(
        final TElPGPSignature sign)
    {
        boolean result;
        byte id0[], id1[];
        int count;
        id0 = new byte[8];
        id1 = new byte[8];
        if ( sign.FSignature.getPublicKeyAlgorithm() != FSignature.getPublicKeyAlgorithm() )
            result = false;
        else
        {
            // Key IDs are copied into fresh 8-byte buffers before comparing; a mismatch returns
            // false at once.
            ArrayHelper.copy(signerKeyID(), id0);
            ArrayHelper.copy(sign.signerKeyID(), id1);
            result = SBPGPUtils.compareKeyID( id0, id1 );
            if ( !result )
                return result;
            // number of signature material values compared for the public key algorithm
            switch ( FSignature.getPublicKeyAlgorithm() ) 
            {
            case 1:
            case 3:
            case 25:
            case 26:
            case 27:
            case 28:
            case 100:
                count = 1;
                break;
            case 17:
            case 19:
            case 20:
            case 22:
                count = 2;
                break;
            default:
                // Algorithms not listed compare no material, so for them a matching key ID alone
                // gives true.
                count = 0;
                break;
            } // end case (switch)
            for (int i = 0; i < count; i++)
            {
                byte field0[], field1[];
                int len0, len1;
                TSBPGPSignatureMaterial material0 = new TSBPGPSignatureMaterial();
                // Each pass deep-copies both material records and reads its field from those
                // copies.
                FSignature.getSignatureMaterial().fpcDeepCopy(material0);
                TSBPGPSignatureMaterial material1 = new TSBPGPSignatureMaterial();
                sign.FSignature.getSignatureMaterial().fpcDeepCopy(material1);
                if ( i == 0 )
                {
                    field0 = material0.Value0;
                    field1 = material1.Value0;
                }
                else
                {
                    field0 = material0.Value1;
                    field1 = material1.Value1;
                }
                // A null value counts as length 0, so null and an empty array are equal. Equal
                // non-zero lengths are then compared byte by byte.
                len0 = (field0 != null) ? field0.length : 0;
                len1 = (field1 != null) ? field1.length : 0;
                if ( (len0 != len1) || ((len0 > 0) && !SBBufferUtils.compareMem(field0, 0, field1, 0, len0)) )
                    return false;
            }
            result = true;
        }
        return result;
    }

    /**
     * Maps signature classes 16, 17, 18 and 19 to 0, 1, 2 and 3. Every other class also returns 0,
     * so a result of 0 does not by itself show the class is 16; isUserCertification tells them
     * apart.
     */
    public final int getCertificationType()
    {
        int result;
        if ( (FSignature.getSignatureClass() & 0xFF) == 16 )
            result = 0;
        else
            if ( (FSignature.getSignatureClass() & 0xFF) == 17 )
                result = 1;
            else
                if ( (FSignature.getSignatureClass() & 0xFF) == 18 )
                    result = 2;
                else
                    if ( (FSignature.getSignatureClass() & 0xFF) == 19 )
                        result = 3;
                    else
                        result = 0;
        return result;
    }

    /**
     * While editable, returns the first creation-time subpacket's value, or emptyDateTime when
     * none exists, whatever the version. While read-only, versions 2 and 3 take the time from the
     * entity header. Versions 4 to 6 need the subpacket and throw without it, and any other
     * version throws.
     */
    public final Date getCreationTime()
    {
        Date result;
        TElPGPCreationTimeSignatureSubpacket ext=null;
        if ( !FReadOnly )
        {
            if ( getExtensionCount(TSBPGPSignatureExtension.seCreationTime) <= 0 )
            {
                result = SBDateUtils.emptyDateTime();
                return result;
            }

            ext = (TElPGPCreationTimeSignatureSubpacket) getExtensionByType(
                    TSBPGPSignatureExtension.seCreationTime, 0);
        }
        else
        {
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
            {
                result = FSignature.getCreationTime();
                return result;
            }
            else
                if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
                		(FSignature.getVersion() & 0xFF) == 6 )
                {
                    ext = (TElPGPCreationTimeSignatureSubpacket) getExtensionByType(
                        TSBPGPSignatureExtension.seCreationTime, 0);
                    if ( ext == null )

                        throw new EElPGPInvalidSignatureException("Invalid signature subpackets");
                }
                else
                    throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        }
        result = ext.getCreationTime();
        return result;
    }

    /**
     * For versions 4 to 6 reads the first expiration-time subpacket. Versions 2 and 3, or a
     * missing subpacket, give 0, and other versions throw. The other subpacket getters below use
     * the same version split with their own defaults.
     */
    public final int getExpirationTime()
    {
        int result;
        TElPGPExpirationTimeSignatureSubpacket ext = null;
        result = 0;
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPExpirationTimeSignatureSubpacket) getExtensionByType(
                    TSBPGPSignatureExtension.seExpirationTime, 0);
            if ( ext != null )
                result = ext.getExpirationTime();
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    /**
     * Defaults to true for versions 2 and 3 and when the subpacket is absent, so only an explicit
     * subpacket can make it false.
     */
    public final boolean getExportable()
    {
        boolean result;
        TElPGPExportableCertificationSignatureSubpacket ext = null;
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPExportableCertificationSignatureSubpacket) getExtensionByType(
                TSBPGPSignatureExtension.seExportable, 0);
            if ( ext != null )
                result = ext.getExportable();
            else
                result = true;
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                result = true;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    /**
     * Finds the index-th subpacket whose type byte matches the mapped extension type, or null. It
     * ignores the mode, so it serves editable and read-only signatures alike. Callers cast the
     * result to the subclass that addExtension creates for that type.
     */
    public final TElPGPSignatureSubpacket getExtensionByType(
        final TSBPGPSignatureExtension type,
        int index)
    {
        TElPGPSignatureSubpacket result;
        byte sub_type;
        sub_type = (byte) SBPGPUtils.getSigSubpktTypeByExtension(type);
        result = FSignature.getSubpackets().getSubpacket(sub_type, index);
        return result;
    }

    /**
     * Ordinal 0 counts the whole list regardless of type. Any other ordinal counts entries whose
     * unsigned type byte equals the mapped type, skipping null entries. Example: with two
     * regular-expression subpackets and one creation-time subpacket, seRegExp gives 2 and ordinal
     * 0 gives 3.
     */
    public final int getExtensionCount(
        final TSBPGPSignatureExtension type)
    {
        int result;
        int target_type;
        if ( type.fpcOrdinal() != 0 )
        {
            target_type = SBPGPUtils.getSigSubpktTypeByExtension(type) & 0xFF;
            result = 0;
            for (int stop1 = FSignature.getSubpackets().getCount() - 1, i1 = 0; i1 <= stop1; i1++)
                if ( (FSignature.getSubpackets().getItem(i1) != null) )
                    if ( (((TElPGPSignatureSubpacket) FSignature.getSubpackets().getItem(i1)).getSubpacketType() & 0xFF) == target_type )
                        result++;
        }
        else
            result = FSignature.getSubpackets().getCount();
        return result;
    }

    /**
     * Positional access over the whole list; a negative or too-large index returns null instead of
     * throwing.
     */
    public final TElPGPSignatureSubpacket getExtensions(
        int index)
    {
        TElPGPSignatureSubpacket result;
        result = null;
        if ( (index >= 0) && (FSignature.getSubpackets().getCount() > index) )

            result = (TElPGPSignatureSubpacket) FSignature.getSubpackets().getItem(index);
        return result;
    }

    public final int getHashAlgorithm()
    {
        int result;
        result = FSignature.getHashAlgorithm();
        return result;
    }

    public final boolean getIsTextSignature()
    {
        boolean result;
        result = getTextSignature();
        return result;
    }

    /**
     * True only when the public key algorithm is 100 and at least one X.509 subpacket exists,
     * which is the state assignFromX509 produces.
     */
    public final boolean getIsX509Certificate()
    {
        boolean result;
        if ( FSignature.getPublicKeyAlgorithm() == 100 )
            result = getExtensionByType(TSBPGPSignatureExtension.seX509Certificate, 
            	0) != null;
        else
            result = false;
        return result;
    }

    /**
     * Same version handling as getExpirationTime, reading the key-expiration subpacket; gives 0
     * when it is absent or for versions 2 and 3.
     */
    public final int getKeyExpirationTime()
    {
        int result;
        TElPGPKeyExpirationTimeSignatureSubpacket ext = null;
        result = 0;
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPKeyExpirationTimeSignatureSubpacket) getExtensionByType(
                    TSBPGPSignatureExtension.seKeyExpirationTime, 0);
            if ( ext != null )
                result = ext.getExpires();
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    /**
     * The mask keeps the low 16 bits, and the cast back to short keeps the same bit pattern.
     */
    public final short getLeftBits()
    {
        short getLeftBits_result;
        getLeftBits_result = (short) (FSignature.getLeftBits() & 0xFFFF);
        return getLeftBits_result;
    }

    /**
     * Returns a deep copy, so changing the result does not alter the handler this object uses;
     * setOnRead replaces it.
     */
    public TSBPGPReadEvent getOnRead()
    {
        TSBPGPReadEvent getOnRead_result = new TSBPGPReadEvent();
        FOnRead.fpcDeepCopy(getOnRead_result);
        return getOnRead_result;
    }

    /**
     * Deep copy as with getOnRead; setOnWrite is the way to change the stored handler.
     */
    public TSBPGPWriteEvent getOnWrite()
    {
        TSBPGPWriteEvent getOnWrite_result = new TSBPGPWriteEvent();
        FOnWrite.fpcDeepCopy(getOnWrite_result);
        return getOnWrite_result;
    }

    /**
     * Empty string when there is no policy URL subpacket, or for versions 2 and 3.
     */
    public final String getPolicyURL()
    {
        String result;
        TElPGPPolicyURLSignatureSubpacket ext=null;
        result = "";
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPPolicyURLSignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.sePolicyURL, 0);
            if ( ext != null )
                result = ext.getURL();
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    /**
     * False unless a primary-user-ID subpacket on a version 4 to 6 signature says true.
     */
    public final boolean getPrimaryUserID()
    {
        boolean result;
        TElPGPPrimaryUserIDSignatureSubpacket ext=null;
        result = false;
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPPrimaryUserIDSignatureSubpacket) getExtensionByType(
                    TSBPGPSignatureExtension.sePrimaryUserID, 0);
            if ( ext != null )
                result = ext.getPrimary();
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    /**
     * Returns only the comment text of the first reason-for-revocation subpacket. The empty string
     * covers an absent subpacket and versions 2 and 3.
     */
    public final String getReasonForRevocation()
    {
        String result;
        TElPGPReasonForRevocationSignatureSubpacket ext=null;
        result = "";
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPReasonForRevocationSignatureSubpacket) getExtensionByType(
                TSBPGPSignatureExtension.seReasonForRevocation, 0);
            if ( ext != null )
                result = ext.getComment();
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    /**
     * Reads the index-th regular-expression subpacket, whereas the other getters always read the
     * first of their type. An index past the end gives the empty string through the null check.
     */
    public final String getRegularExpression(
        int index)
    {
        String result;
        TElPGPRegularExpressionSignatureSubpacket ext=null;
        result = "";
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPRegularExpressionSignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.seRegExp, index);
            if ( ext != null )
                result = ext.getExpression();
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    public final int getRegularExpressionCount()
    {
        int result;
        result = getExtensionCount(TSBPGPSignatureExtension.seRegExp);
        return result;
    }

    /**
     * Like getExportable, defaults to true for versions 2 and 3 and when the subpacket is missing.
     */
    public final boolean getRevocable()
    {
        boolean result;
        TElPGPRevocableSignatureSubpacket ext=null;
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5 ||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPRevocableSignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.seRevocable, 0);
            if ( ext != null )
                result = ext.getRevocable();
            else
                result = true;
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                result = true;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    /**
     * True for classes 32, 40 and 48, the values tested by the three revocation checks.
     */
    public final boolean getRevocation()
    {
        boolean result;
        result = isKeyRevocation() || isSubkeyRevocation() || isUserRevocation();
        return result;
    }

    public final byte[] getSalt()
    {
        byte[] getSalt_result;
        getSalt_result = FSignature.getSalt();
        return getSalt_result;
    }

    /**
     * Masked to 0..255 so that classes above 127 are not returned as negative numbers.
     */
    public final int getSignatureClass()
    {
        int getSignatureClass_result;
        getSignatureClass_result = (FSignature.getSignatureClass() & 0xFF);
        return getSignatureClass_result;
    }

    /**
     * Empty string for versions 2 and 3, or when there is no signer-user-ID subpacket.
     */
    public final String getSignerUserID()
    {
        String result;
        TElPGPSignersUserIDSignatureSubpacket ext=null;
        result = "";
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPSignersUserIDSignatureSubpacket) getExtensionByType(
                TSBPGPSignatureExtension.seSignerUserID, 0);
            if ( ext != null )
                result = ext.getUserID();
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    public boolean getStrictlyValid()
    {
        boolean getStrictlyValid_result;
        getStrictlyValid_result = FStrictlyValid;
        return getStrictlyValid_result;
    }

    /**
     * Only a read-only signature of class 1 reports true. While editable the result is always
     * false, even if class 1 has been set.
     */
    public final boolean getTextSignature()
    {
        boolean result;
        if ( (FSignature != null) && FReadOnly )
            result = (FSignature.getSignatureClass() & 0xFF) == 1;
        else
            result = false;
        return result;
    }

    /**
     * Returns the owned trust record itself, so changes made through it affect this signature; it
     * must not be used after Destroy.
     */
    public TElPGPTrust getTrust()
    {
        TElPGPTrust getTrust_result;
        getTrust_result = FTrust;
        return getTrust_result;
    }

    /**
     * Reads the amount from the first trust subpacket, or 0 when it is absent. The unsigned value
     * goes back into a Java byte, so amounts above 127 come back negative: 200 is returned as -56,
     * and the caller needs & 0xFF to get 200.
     */
    public final byte getTrustAmount()
    {
        byte getTrustAmount_result;
        int ex;
        TElPGPTrustSignatureSubpacket ext = null;
        ex = 0;
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPTrustSignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.seTrust, 0);
            if ( ext != null )
                ex = ext.getAmount() & 0xFF;
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        getTrustAmount_result = (byte) ex;
        return getTrustAmount_result;
    }

    /**
     * Same pattern as getTrustAmount for the level byte of the same subpacket; levels above 127
     * likewise come back negative.
     */
    public final byte getTrustLevel()
    {
        byte getTrustLevel_result;
        int lvl;
        TElPGPTrustSignatureSubpacket ext = null;
        lvl = 0;
        if ( (FSignature.getVersion() & 0xFF) == 4 || (FSignature.getVersion() & 0xFF) == 5 ||
        		(FSignature.getVersion() & 0xFF) == 6 )
        {
            ext = (TElPGPTrustSignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.seTrust, 0);
            if ( ext != null )
                lvl = ext.getLevel() & 0xFF;
        }
        else
            if ( (FSignature.getVersion() & 0xFF) == 3 || (FSignature.getVersion() & 0xFF) == 2 )
                ;
            else
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        getTrustLevel_result = (byte) lvl;
        return getTrustLevel_result;
    }

    public boolean getUseOldPackets()
    {
        boolean getUseOldPackets_result;
        getUseOldPackets_result = FUseOldPackets;
        return getUseOldPackets_result;
    }

    public boolean getValidated()
    {
        boolean getValidated_result;
        getValidated_result = FValidated;
        return getValidated_result;
    }

    public final byte getVersion()
    {
        byte getVersion_result;
        getVersion_result = (byte) (FSignature.getVersion() & 0xFF);
        return getVersion_result;
    }

    /**
     * Null unless getIsX509Certificate holds; otherwise the certificate of the first X.509
     * subpacket.
     */
    public final TElX509Certificate getX509Certificate()
    {
        TElX509Certificate result;
        TElPGPX509SignatureSubpacket ext = null;
        if ( getIsX509Certificate() )
        {
            ext = (TElPGPX509SignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.seX509Certificate, 0);
            if ( ext != null )
                result = ext.getCertificate();
            else
                result = null;
        }
        else
            result = null;
        return result;
    }

    public final boolean isDirectKeySignature()
    {
        boolean result;
        result = (FSignature.getSignatureClass() & 0xFF) == 31;
        return result;
    }

    /**
     * Unsigned classes 0 and 1 both count as document signatures.
     */
    public final boolean isDocumentSignature()
    {
        boolean result;
        result = 
            (FSignature.getSignatureClass() & 0xFF) <= 1;
        return result;
    }

    public final boolean isKeyRevocation()
    {
        boolean result;
        result = (FSignature.getSignatureClass() & 0xFF) == 32;
        return result;
    }

    public final boolean isStandalone()
    {
        boolean result;
        result = (FSignature.getSignatureClass() & 0xFF) == 2;
        return result;
    }

    public final boolean isSubkeyBinding()
    {
        boolean result;
        result = (FSignature.getSignatureClass() & 0xFF) == 24;
        return result;
    }

    public final boolean isSubkeyRevocation()
    {
        boolean result;
        result = (FSignature.getSignatureClass() & 0xFF) == 40;
        return result;
    }

    public final boolean isTimestampSignature()
    {
        boolean result;
        result = (FSignature.getSignatureClass() & 0xFF) == 64;
        return result;
    }

    /**
     * Classes 16 to 19 inclusive, the four values that getCertificationType maps to 0..3.
     */
    public final boolean isUserCertification()
    {
        boolean result;
        result = 
            ((FSignature.getSignatureClass() & 0xFF) >= 16) && ((FSignature.getSignatureClass() & 0xFF) < 20);
        return result;
    }

    public final boolean isUserRevocation()
    {
        boolean result;
        result = (FSignature.getSignatureClass() & 0xFF) == 48;
        return result;
    }

    /**
     * Does nothing unless a read handler is set. Subpackets are cleared and the mode made editable
     * before the entity reads, and it becomes read-only afterwards. If the entity's load throws,
     * the object stays editable.
     */
    public final void load()
    {
        if ( FOnRead.method.method != null )
        {
            FReadOnly = false;
            FSignature.getSubpackets().clear();
            FSignature.setOnRead(FOnRead);
            FSignature.load(null, null);
            FReadOnly = true;
        }
    }

    /**
     * Same sequence as load, but reads from the given stream with no handler check.
     */
    public final void loadFromStream(
        final TElStream stream)
    {
        FReadOnly = false;
        FSignature.getSubpackets().clear();
        FSignature.loadFromStream(stream);
        FReadOnly = true;
    }

    /**
     * Writes nothing, and raises no error, when the signature is editable or no write handler is
     * set.
     */
    public final void save()
    {
        if ( (FOnWrite.method.method != null) && FReadOnly )
        {
            FSignature.setOnWrite(FOnWrite);
            FSignature.save(null, null);
        }
    }

    /**
     * Writes a one-pass signature header built from this signature's class and algorithms. It has
     * the same handler and read-only conditions as save, so an editable signature writes nothing.
     */
    public final void saveOnePass(
        boolean nested)
    {
        TElPGPOnePassSignatureEntity pass_sig;
        if ( (FOnWrite.method.method != null) && FReadOnly )
        {
            pass_sig = new TElPGPOnePassSignatureEntity();
            try
            {
                // Any version other than 6, including 4 and 5, is written as a version 3 header.
                if ( (getVersion() & 0xFF) != 6 )
                    pass_sig.setVersion( (byte) 3 );
                else
                    pass_sig.setVersion( (byte) 6 );
                pass_sig.setSignatureClass( (byte) (FSignature.getSignatureClass()&0xFF) );
                pass_sig.setHashAlgorithm( FSignature.getHashAlgorithm() );
                pass_sig.setPublicKeyAlgorithm( FSignature.getPublicKeyAlgorithm() );
                // The version 3 header carries the 8-byte signer key ID. A version 6 header
                // carries the salt and the signer fingerprint instead, and signerFingerprint gives
                // 32 zero bytes when no issuer-fingerprint subpacket exists.
                if ( (getVersion() & 0xFF) != 6 )
                    pass_sig.setKeyID( signerKeyID() );
                else
                {
                    pass_sig.setSalt( FSignature.getSalt() );
                    pass_sig.setFingerprint( signerFingerprint() );
                }
                // The stored byte is the inverse of the argument: nested false writes 1, and
                // nested true writes 0.
                if ( !nested )
                    pass_sig.setNested( (byte) 1 );
                else
                    pass_sig.setNested( (byte) 0 );
                pass_sig.setOnWrite( FOnWrite );
                pass_sig.save(null, null);
            }
            finally
            {
                // The temporary entity is freed even when its save throws.
                Object[] tempObjs = new Object[] {pass_sig};
                SBUtils.freeAndNil(tempObjs);
                pass_sig = (TElPGPOnePassSignatureEntity) tempObjs[0];
            } 
        } 
    }

    /**
     * Writes the one-pass header straight to a stream. It temporarily replaces FOnWrite with a
     * handler bound to the stream wrapper's write method and then calls saveOnePass. The previous
     * handler is deep-copied aside first and restored in finally, where the wrapper is also freed,
     * so an exception leaves FOnWrite as it was.
     */
    public final void saveOnePassToStream(
        final TElStream stream,
        boolean nested)
        throws ClassNotFoundException
    {
        TSBPGPWriteEvent old_write;
        VirtualClassMethodInvoker old_invoker;
        old_write = new TSBPGPWriteEvent();
        old_invoker = old_write;
        FOnWrite.fpcDeepCopy(old_invoker);
        TElPGPStreamIO sio = new TElPGPStreamIO(stream);
        try
        {
            // Class.forName("[B") names byte[], giving the parameter list object, object, byte
            // array, int, int used to look up write. It is the source of the declared
            // ClassNotFoundException.
            new TSBPGPWriteEvent(sio, "write", new Class[] { DestructibleObject.class,
                DestructibleObject.class, Class.forName("[B"), int.class, int.class }).fpcDeepCopy(FOnWrite);
            saveOnePass(nested);
        }
        finally
        {
            old_invoker.fpcDeepCopy(FOnWrite);
            Object[] tempObjs = new Object[] {sio};
            SBUtils.freeAndNil(tempObjs);
            sio = (TElPGPStreamIO) tempObjs[0];
        } 
    }

    /**
     * Writes nothing, with no error, while the signature is editable.
     */
    public final void saveToStream(
        final TElStream stream)
    {
        if ( FReadOnly )
            FSignature.saveToStream(stream);
    }

    /**
     * Allowed only when the current class is 0 or one of 16 to 19; any other class throws. Values
     * 0 to 3 set classes 16 to 19, and any other value leaves the class unchanged. There is no
     * read-only check. Example: class 0 with value 2 becomes class 18.
     */
    public final void setCertificationType(
        int value)
    {
        if ( !((FSignature.getSignatureClass() & 0xFF) == 0) )

            if ( !((FSignature.getSignatureClass() & 0xFF) == 16) )

                if ( !((FSignature.getSignatureClass() & 0xFF) == 17) )

                    if ( !((FSignature.getSignatureClass() & 0xFF) == 18) )

                        if ( !((FSignature.getSignatureClass() & 0xFF) == 19) )

                            throw new EElPGPException("Invalid signature type");
        switch ( value ) 
        {
        case 0:
            FSignature.setSignatureClass( (byte) 16 );
            break;
        case 1:
            FSignature.setSignatureClass( (byte) 17 );
            break;
        case 2:
            FSignature.setSignatureClass( (byte) 18 );
            break;
        case 3:
            FSignature.setSignatureClass( (byte) 19 );
            break;
        } // end case (switch)
    }

    /**
     * Follows the pattern of the other typed setters: it throws while read-only, adds a hashed
     * non-critical creation-time subpacket if none exists, and then writes into the first one. Any
     * further subpackets of the same type are left untouched.
     */
    public final void setCreationTime(
        final java.util.Date value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seCreationTime) == 0 )
            addExtension(TSBPGPSignatureExtension.seCreationTime, true, false);

        ((TElPGPCreationTimeSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seCreationTime, 0)).setCreationTime(value);
    }

    /**
     * Unlike the other setters, the expiration subpacket is created as critical. assignFromX509
     * passes a span in seconds here.
     */
    public final void setExpirationTime(
        int value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seExpirationTime) == 0 )
            addExtension(TSBPGPSignatureExtension.seExpirationTime, true, true);

        ((TElPGPExpirationTimeSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seExpirationTime, 0)).setExpirationTime(value);
    }

    public final void setExportable(
        boolean value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seExportable) == 0 )
            addExtension(TSBPGPSignatureExtension.seExportable, true, false);
        ((TElPGPExportableCertificationSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seExportable, 0)).setExportable(value);
    }

    /**
     * One of the header setters that check the mode; setSalt, setVersion and setCertificationType
     * do not.
     */
    public final void setHashAlgorithm(
        int value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        FSignature.setHashAlgorithm( value );
    }

    /**
     * Same pattern, writing into the first key-expiration subpacket and creating it hashed and
     * non-critical if absent.
     */
    public final void setKeyExpirationTime(
        int value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seKeyExpirationTime) == 0 )
            addExtension(TSBPGPSignatureExtension.seKeyExpirationTime, true, false);
        ((TElPGPKeyExpirationTimeSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seKeyExpirationTime, 0)).setExpires(value);
    }

    /**
     * Stores a deep copy of value, so later changes to value do not reach this object.
     */
    public void setOnRead(
        final TSBPGPReadEvent value)
    {
        value.fpcDeepCopy(FOnRead);
    }

    /**
     * Deep copy as in setOnRead; the copy is what save and saveOnePass use.
     */
    public void setOnWrite(
        final TSBPGPWriteEvent value)
    {
        value.fpcDeepCopy(FOnWrite);
    }

    public final void setPolicyURL(
        final String value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.sePolicyURL) == 0 )
            addExtension(TSBPGPSignatureExtension.sePolicyURL, true, false);
        ((TElPGPPolicyURLSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.sePolicyURL, 0)).setURL(value);
    }

    public final void setPrimaryUserID(
        boolean value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.sePrimaryUserID) == 0 )
            addExtension(TSBPGPSignatureExtension.sePrimaryUserID, true, false);
        ((TElPGPPrimaryUserIDSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.sePrimaryUserID, 0)).setPrimary(value);
    }

    public final void setReasonForRevocation(
        final String value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seReasonForRevocation) == 0 )
            addExtension(TSBPGPSignatureExtension.seReasonForRevocation, true, false);
        ((TElPGPReasonForRevocationSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seReasonForRevocation, 0)).setComment(value);
    }

    /**
     * Adds hashed regular-expression subpackets until one exists at index, then sets that one; the
     * others added on the way stay unset. Example: with none present and index 2, three are added
     * and the third receives value.
     */
    public final void setRegularExpression(
        int index,
        final String value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        while ( true )
        {
            if ( getExtensionCount(TSBPGPSignatureExtension.seRegExp) > index )

                break;
            addExtension(TSBPGPSignatureExtension.seRegExp, true, false);
        } 
        ((TElPGPRegularExpressionSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seRegExp, index)).setExpression(value);
    }

    /**
     * Grows the regular-expression subpackets to value by appending hashed ones, then trims from
     * the end, re-reading the count after each removal. Example: with 4 present and value 1,
     * positions 3, 2 and 1 are removed in that order.
     */
    public final void setRegularExpressionCount(
        int value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        while ( true )
        {
            if ( getExtensionCount(TSBPGPSignatureExtension.seRegExp) >= value )

                break;
            addExtension(TSBPGPSignatureExtension.seRegExp, true, false);
        } 
        // remove surplus expressions from the end
        for (int count = getExtensionCount(TSBPGPSignatureExtension.seRegExp); value < count;
                count = getExtensionCount(TSBPGPSignatureExtension.seRegExp))
            removeExtension(TSBPGPSignatureExtension.seRegExp, count - 1);
    }

    public final void setRevocable(
        boolean value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seRevocable) == 0 )
            addExtension(TSBPGPSignatureExtension.seRevocable, true, false);
        ((TElPGPRevocableSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seRevocable, 0)).setRevocable(value);
    }

    /**
     * No read-only check; the value is handed straight to the entity.
     */
    public final void setSalt(
        final byte[] value)
    {
        FSignature.setSalt(value);
    }

    public final void setSignerUserID(
        final String value)
    {
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seSignerUserID) == 0 )
            addExtension(TSBPGPSignatureExtension.seSignerUserID, true, false);
        ((TElPGPSignersUserIDSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seSignerUserID, 0)).setUserID(value);
    }

    public void setStrictlyValid(
        boolean value)
    {
        FStrictlyValid = value;
    }

    /**
     * The mask and cast back keep the bit pattern, so a byte from -128 to 127 is stored as the
     * unsigned amount 0 to 255.
     */
    public final void setTrustAmount(
        byte value)
    {
        int amount;
        amount = value & 0xFF;
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seTrust) == 0 )
            addExtension(TSBPGPSignatureExtension.seTrust, true, false);
        ((TElPGPTrustSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seTrust, 0)).setAmount( (byte) amount );
    }

    /**
     * Same as setTrustAmount but for the level. Both share the first trust subpacket, so setting
     * one may create it with the other field at its initial value.
     */
    public final void setTrustLevel(
        byte value)
    {
        int lvl;
        lvl = value & 0xFF;
        if ( FReadOnly )
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if ( getExtensionCount(TSBPGPSignatureExtension.seTrust) == 0 )
            addExtension(TSBPGPSignatureExtension.seTrust, true, false);
        ((TElPGPTrustSignatureSubpacket)
            getExtensionByType(TSBPGPSignatureExtension.seTrust, 0)).setLevel( (byte) lvl );
    }

    /**
     * Keeps the local flag and the entity's old-packet setting in step; there is no read-only
     * check.
     */
    public final void setUseOldPackets(
        boolean value)
    {
        FUseOldPackets = value;
        FSignature.setOldPacket( value );
    }

    public void setValidated(
        boolean value)
    {
        FValidated = value;
    }

    public final void setVersion(
        byte value)
    {
        // The XOR with 0x80000000 makes the signed comparison act as an unsigned test of value - 3
        // against 4. Version 6 gives 3 and passes, version 7 gives 4 and throws, and version 2
        // gives -1, which is the largest unsigned value, and throws. No read-only check is made.
        int get_value;
        get_value = value & 0xFF;
        // only versions 3 to 6 are accepted
        if ( ((get_value - 3) ^ 0x80000000) >= -2147483644 )
            throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        FSignature.setVersion( (byte) get_value );
    }

    /**
     * Accepts versions 4 to 6 only; 2 and 3 throw. Returns the first issuer-fingerprint
     * subpacket's value, or a zero-filled array of 20 bytes for version 4 and 32 bytes for
     * versions 5 and 6. Unlike signerKeyID, it behaves the same in both modes.
     */
    public final byte[] signerFingerprint()
    {
        byte[] result = new byte[0];
        byte[] fp;
        TElPGPIssuerFPRSignatureSubpacket ext=null;
        
        if ( ((FSignature.getVersion() & 0xFF) != 4) &&
                ((FSignature.getVersion() & 0xFF) != 5) &&
                ((FSignature.getVersion() & 0xFF) != 6)
                )
            throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        ext = (TElPGPIssuerFPRSignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.seIssuerFingerprint, 0);
        if ( ext == null )
        {
            fp = (byte[]) ((FSignature.getVersion() & 0xFF) == 4 ? ArrayHelper.resize(result, new byte[20], false, true)
            	: ArrayHelper.resize(result, new byte[32], false, true));
            SBBufferUtils.zeroBytes(fp);
        }
        else
            fp = ext.getFingerprint();
        return fp;
    }

    /**
     * Always 8 bytes. Editable signatures give all zeros. Read-only versions 2 and 3 copy the
     * header key ID. Versions 4 to 6 try the issuer-key-ID subpacket, then the key ID of the
     * issuer-fingerprint subpacket, then zeros. Other versions throw.
     */
    public final byte[] signerKeyID()
    {
        byte[] result = new byte[8];
        TElPGPIssuerKeyIDSignatureSubpacket ext_iss;
        TElPGPIssuerFPRSignatureSubpacket ext_fpr;
        if ( !FReadOnly )
            ArrayHelper.fill(result, 8, (byte) 0);
        else
        {
            if ( ((FSignature.getVersion() & 0xFF) == 3) || 
                    ((FSignature.getVersion() & 0xFF) == 2) )
                ArrayHelper.copy(FSignature.getKeyID(), result);
            else
            {
                if (((FSignature.getVersion() & 0xFF) == 4) || 
                    ((FSignature.getVersion() & 0xFF) == 5) ||
                    ((FSignature.getVersion() & 0xFF) == 6)
                    )
                {
                    ext_iss = (TElPGPIssuerKeyIDSignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.seIssuerKeyID, 0);
                    if ( ext_iss != null )
                        ArrayHelper.copy(ext_iss.getKeyID(), result);
                    else
                    {
                        ext_fpr = (TElPGPIssuerFPRSignatureSubpacket) getExtensionByType(TSBPGPSignatureExtension.seIssuerFingerprint, 0);
                        if (ext_fpr != null)
                            ArrayHelper.copy(ext_fpr.getKeyID(), result);
                        else
                            ArrayHelper.fill(result, 8, (byte) 0);
                    }
                }
                else
                    throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            }
        }
        return result;
    }

    /**
     * Copies trust from the other signature only when its inner trust flags are non-zero, so a
     * signature without trust flags leaves this one's trust unchanged.
     */
    public final void update(
        final TElPGPSignature signature)
    {
        if ( (signature.FTrust.FTrust.getFlags() & 0xFF) != 0 )
            FTrust.assign( signature.FTrust );
    }

    /**
     * Typed wrapper whose invoke calls the looked-up creation method with no arguments and casts
     * the result.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(
            MethodRecord method)
        {
            super(method);
        }

        public CreateInvoker(
            Object cls,
            String methodName,
            Class[] params)
        {
            super(cls, methodName, params);
        }

        public CreateInvoker()
        {
        }

        public final TElPGPSignature invoke()
        {
            return (TElPGPSignature) invokeObjectFunc(new Object[0]);
        }
    };

    /**
     * Typed wrapper for the entity overload, passing the entity as the single argument and casting
     * the result.
     */
    public static final class CreateEntityInvoker extends VirtualClassMethodInvoker
    {
        public CreateEntityInvoker(
            MethodRecord method)
        {
            super(method);
        }

        public CreateEntityInvoker(
            Object cls,
            String methodName,
            Class[] params)
        {
            super(cls, methodName, params);
        }

        public CreateEntityInvoker()
        {
        }

        public final TElPGPSignature invoke(
            final TElPGPSignatureEntity signature)
        {
            return (TElPGPSignature) invokeObjectFunc(new Object[] {signature});
        }
    };
    /**
     * Runs the empty initialization helper once, when the class is initialized.
     */
    static
    {
        fpc_init_typed_consts_helper();
    } 
    public static void fpc_init_typed_consts_helper() {
    } 
}
