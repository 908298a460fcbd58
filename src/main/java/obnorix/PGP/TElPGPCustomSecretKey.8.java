package obnorix.PGP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBInteger;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPGPCustomSecretKey extends DestructibleObject {
	protected TElPGPSecretKeyEntity FKey;
    
    int FKeyHashAlgorithm;

    /**
     * Copies the secret part of this PGP key into key, picking the layout by the OpenPGP
     * public-key algorithm id. key must be the material subclass that the id's case casts to, or a
     * ClassCastException follows. An id with no case leaves key untouched and throws nothing. A
     * null secret, or one shorter than a 2-byte length header, throws EElPGPKeyException.
     */
    public final void exportSecretKeyMaterial(TElPublicKeyMaterial key) {
        TSBInteger encodedSize = new TSBInteger();
        byte[] secret = getSecretData();
        if (secret != null && secret.length >= 2) {
            byte[] mod = new byte[0], pub_exp = new byte[0], secret_exp = new byte[0], p = new byte[0], q = new byte[0];
            byte[] oid = null, point = null;
            byte[] publicGroupGeneratorValue = new byte[0];
            byte[] publicKeyValue = new byte[0];
            byte[] secretExp = new byte[0];
            byte[] encoded = new byte[0];
            int l = 0;
            try {
                int id = FKey.getPublicKeyAlgorithm() & 255;
                // OpenPGP public-key algorithm identifiers
                switch (id) {
                    case 1:
                    case 2:
                    case 3: {
                        byte[] modulusValue = FKey.getRSAPublicModulus();
                        // Each MPI is a 2-byte bit count followed by the magnitude, and mpIntSize
                        // counts both. For 00 11 01 00 01 (17 bits) it gives 5, so 3 bytes are
                        // copied from offset 2.
                        mod = (byte[]) ArrayHelper.setLength(mod, new byte[SBPGPUtils.mpIntSize(modulusValue, 0, (modulusValue) != null ? ((modulusValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(modulusValue, 2, mod, 0, (mod) != null ? ((mod).length) : (0));
                        byte[] exponentValue = FKey.getRSAPublicExponent();
                        pub_exp = (byte[]) ArrayHelper.setLength(pub_exp, new byte[SBPGPUtils.mpIntSize(exponentValue, 0, (exponentValue) != null ? ((exponentValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(exponentValue, 2, pub_exp, 0, (pub_exp) != null ? ((pub_exp).length) : (0));
                        // The secret holds back-to-back MPIs. l is the offset just past the first
                        // one, which is where the second begins.
                        l = SBPGPUtils.mpIntSize(secret, 0, (secret) != null ? ((secret).length) : (0));
                        p = (byte[]) ArrayHelper.setLength(p, new byte[l - 2], false, true);
                        SBBufferUtils.sbMove(secret, 2, p, 0, (p) != null ? ((p).length) : (0));
                        // The second MPI is sized from offset l over the remaining secret.length -
                        // l bytes, so l must already point past the first.
                        q = (byte[]) ArrayHelper.setLength(q, new byte[SBPGPUtils.mpIntSize(secret, l, ((secret) != null ? ((secret).length) : (0)) - l) - 2], false, true);
                        SBBufferUtils.sbMove(secret, l + 2, q, 0, (q) != null ? ((q).length) : (0));
                        // This moves l past the second MPI, header included. It relies on q.length
                        // + 2 equalling that MPI's mpIntSize.
                        l = l + ((q) != null ? ((q).length) : (0)) + 2;
                        secret_exp = (byte[]) ArrayHelper.setLength(secret_exp, new byte[SBPGPUtils.mpIntSize(secret, l, ((secret) != null ? ((secret).length) : (0)) - l) - 2], false, true);
                        SBBufferUtils.sbMove(secret, l + 2, secret_exp, 0, (secret_exp) != null ? ((secret_exp).length) : (0));
                        // encodedSize must be 0 and encoded empty so the first call only reports
                        // the size it needs.
                        TSBInteger.assign(0).fpcDeepCopy(encodedSize);
                        // first call only reports the required buffer size
                        ((TElRSAKeyMaterial)key).encodePrivateKey(mod,
                                0, (mod) != null ? (mod).length : 0, pub_exp,
                                0, (pub_exp) != null ? (pub_exp).length : 0, p,
                                0, (p) != null ? (p).length : 0, q,
                                0, (q) != null ? (q).length : 0, secret_exp,
                                0, (secret_exp) != null ? (secret_exp).length : 0, encoded,
                                0, encodedSize);

						// The buffer gets the reported size before the second call writes into it.
						encoded = (byte[]) ArrayHelper.setLength(encoded, new byte[TSBInteger.assign(encodedSize)], false, true);

						((TElRSAKeyMaterial)key).encodePrivateKey(mod,
                                0, (mod) != null ? (mod).length : 0, pub_exp,
                                0, (pub_exp) != null ? (pub_exp).length : 0, p, 0,
                                (p) != null ? (p).length : 0, q, 0, (q) != null ?
                                        (q).length : 0, secret_exp, 0, (secret_exp) != null ?
                                (secret_exp).length : 0, encoded, 0, encodedSize);
                        // The buffer is trimmed to the length actually written, which may be less
                        // than the size reported first.
                        encoded = (byte[]) ArrayHelper.setLength(encoded, new byte[TSBInteger.assign(encodedSize)], false, true);
                        key.loadSecret(encoded, 0, (encoded) != null ? (encoded).length : 0);
                    } break;
                    case 17: {
                    	byte[] primeValue = FKey.getDSAPublicPrime();
                    	p = (byte[]) ArrayHelper.setLength(p, new byte[SBPGPUtils.mpIntSize(primeValue, 0, (primeValue) != null ? ((primeValue).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(primeValue, 2, p, 0, (p) != null ? ((p).length) : (0));
                    	byte[] groupOrderValue = FKey.getDSAPublicGroupOrder();
                    	q = (byte[]) ArrayHelper.setLength(q, new byte[SBPGPUtils.mpIntSize(groupOrderValue, 0, (groupOrderValue) != null ? ((groupOrderValue).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(groupOrderValue, 2, q, 0, (q) != null ? ((q).length) : (0));
                    	byte[] generatorValue = FKey.getDSAPublicGroupGenerator();
                    	publicGroupGeneratorValue = (byte[]) ArrayHelper.setLength(publicGroupGeneratorValue, new byte[SBPGPUtils.mpIntSize(generatorValue, 0, (generatorValue) != null ? ((generatorValue).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(generatorValue, 2, publicGroupGeneratorValue, 0, (publicGroupGeneratorValue) != null ? ((publicGroupGeneratorValue).length) : (0));
                    	byte[] keyValue = FKey.getDSAPublicKeyValue();
                    	publicKeyValue = (byte[]) ArrayHelper.setLength(publicKeyValue, new byte[SBPGPUtils.mpIntSize(keyValue, 0, (keyValue) != null ? ((keyValue).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(keyValue, 2, publicKeyValue, 0, (publicKeyValue) != null ? ((publicKeyValue).length) : (0));
                    	secretExp = (byte[]) ArrayHelper.setLength(secretExp, new byte[SBPGPUtils.mpIntSize(secret, 0, (secret) != null ? ((secret).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(secret, 2, secretExp, 0, (secretExp) != null ? ((secretExp).length) : (0));
                        // The DSA encoder takes the output through a one-element array and the
                        // size through outBufferSize. After each call the array is read back from
                        // encodedRef[0].
                        int[] outBufferSize = {0};
                        byte[][] encodedRef = new byte[1][];
                        ArrayHelper.initArray(encodedRef, 0);
                        encodedRef[0] = encoded;
                        // first call only reports the required buffer size
                        ((TElDSAKeyMaterial)key).encodePrivateKey(p,
                                0, (p) != null ? (p).length : 0, q,
                                0, (q) != null ? (q).length : 0, publicGroupGeneratorValue,

                                0, (publicGroupGeneratorValue) != null ? (publicGroupGeneratorValue).length : 0, publicKeyValue,
                                0, (publicKeyValue) != null ? (publicKeyValue).length : 0, secretExp,
                                0, (secretExp) != null ? (secretExp).length : 0, encodedRef,
                                0, outBufferSize);
                        // The first call only reports the size. Taking back encodedRef[0] keeps
                        // encoded pointing at whatever array the call left there.
                        encoded = encodedRef[0];

						// The buffer gets the size from the first call before the second call
						// fills it.
						encoded = (byte[]) ArrayHelper.setLength(encoded, new byte[outBufferSize[0]], false, true);

                        encodedRef = new byte[1][];
                        ArrayHelper.initArray(encodedRef, 0);
                        encodedRef[0] = encoded;
						((TElDSAKeyMaterial)key).encodePrivateKey(p,
                                0, (p) != null ? (p).length : 0, q, 0,
                                (q) != null ? (q).length : 0,
                                publicGroupGeneratorValue, 0, (publicGroupGeneratorValue) != null ?
                                (publicGroupGeneratorValue).length : 0, publicKeyValue,
                                0, (publicKeyValue) != null ? (publicKeyValue).length : 0,
                                secretExp, 0,
                                (secretExp) != null ? (secretExp).length : 0,
                                encodedRef, 0, outBufferSize);
                        encoded = encodedRef[0];
                        // This trims to the size the second call reports before loading.
                        encoded = (byte[]) ArrayHelper.setLength(encoded, new byte[outBufferSize[0]], false, true);
                        key.loadSecret(encoded, 0, (encoded) != null ? (encoded).length : 0);
                        // -1 means no hash algorithm is set, so the key material keeps its own.
                        if (FKeyHashAlgorithm != -1)
                        {
                        	((TElDSAKeyMaterial)key).setHashAlgorithm(SBPGPUtils.translateMDAlgorithmFromPGP(FKeyHashAlgorithm));
                        }
                    } break;

                    case 18:
                    case 19:
                    {
                        // The curve OID is set before the points are assigned.
                        oid = FKey.getCurveOID();
                        ((TElECKeyMaterial)key).setCurveOID(oid);
                        point = FKey.getKeyMaterial(0);
                        // Raw points are switched on only for this one curve value, before Q and D
                        // are set.
                        if (getCurve() == 5)
                            ((TElECKeyMaterial)key).setRawPoints(true);
                        ((TElECKeyMaterial)key).setQ(SBPGPUtils.extractPoint(point, true));
                        ((TElECKeyMaterial)key).setD(SBPGPUtils.extractPoint(secret, false));
                    }
                    break;

                    case 22:
                    {
                        // The EdDSA public share is unwrapped with extractPoint. The secret share
                        // is unwrapped with the same false flag.
                        point = SBPGPUtils.extractPoint(FKey.getKeyMaterial(0), false);
                        ((TElEdDSAKeyMaterial)key).setPublicShare(point);
                        ((TElEdDSAKeyMaterial)key).setSecretShare(SBPGPUtils.extractPoint(secret, false));
                    }
                    break;

                    // Here the public value and secret are passed through as they are, with no MPI
                    // header stripped.
                    case 25:
                    {
                        ((TElECKeyMaterial)key).setRawPoints(true);
                        ((TElECKeyMaterial)key).setCurve(25167);
                        ((TElECKeyMaterial)key).setQ(FKey.getKeyMaterial(0));
                        ((TElECKeyMaterial)key).setD(secret);
                    }
                    break;

                    case 26:
                    {
                        ((TElECKeyMaterial)key).setRawPoints(true);
                        ((TElECKeyMaterial)key).setCurve(25168);
                        ((TElECKeyMaterial)key).setQ(FKey.getKeyMaterial(0));
                        ((TElECKeyMaterial)key).setD(secret);
                    }
                    break;

                    // The variant is set before the shares. The public share and secret are passed
                    // unparsed.
                    case 27:
                    {
                        ((TElEdDSAKeyMaterial)key).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                        ((TElEdDSAKeyMaterial)key).setPublicShare(FKey.getKeyMaterial(0));
                        ((TElEdDSAKeyMaterial)key).setSecretShare(secret);
                    }
                    break;

                    case 28:
                    {
                        ((TElEdDSAKeyMaterial)key).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                        ((TElEdDSAKeyMaterial)key).setPublicShare(FKey.getKeyMaterial(0));
                        ((TElEdDSAKeyMaterial)key).setSecretShare(secret);
                    }
                    break;

                    // Elgamal is read like DSA but without a group order: prime, generator, public
                    // value, then the secret MPI at offset 0. It loads straight from these parts,
                    // with no encode pass.
                    case 16:
                    case 20: {
                        byte[] primeValue = FKey.getElGamalPrime();
                        p = (byte[]) ArrayHelper.setLength(p, new byte[SBPGPUtils.mpIntSize(primeValue, 0, (primeValue) != null ? ((primeValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(primeValue, 2, p, 0, (p) != null ? ((p).length) : (0));
                        byte[] generatorValue = FKey.getElGamalGroupGenerator();
                        publicGroupGeneratorValue = (byte[]) ArrayHelper.setLength(publicGroupGeneratorValue, new byte[SBPGPUtils.mpIntSize(generatorValue, 0, (generatorValue) != null ? ((generatorValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(generatorValue, 2, publicGroupGeneratorValue, 0, (publicGroupGeneratorValue) != null ? ((publicGroupGeneratorValue).length) : (0));
                        byte[] keyValue = FKey.getElGamalPublicKeyValue();
                        publicKeyValue = (byte[]) ArrayHelper.setLength(publicKeyValue, new byte[SBPGPUtils.mpIntSize(keyValue, 0, (keyValue) != null ? ((keyValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(keyValue, 2, publicKeyValue, 0, (publicKeyValue) != null ? ((publicKeyValue).length) : (0));
                        secretExp = (byte[]) ArrayHelper.setLength(secretExp, new byte[SBPGPUtils.mpIntSize(secret, 0, (secret) != null ? ((secret).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(secret, 2, secretExp, 0, (secretExp) != null ? ((secretExp).length) : (0));
                        ((TElElGamalKeyMaterial)key).loadSecret(p, 0, (p) != null ? (p).length : 0, publicGroupGeneratorValue,

                                0,
                                (publicGroupGeneratorValue) != null ? (publicGroupGeneratorValue).length : 0, publicKeyValue, 0, (publicKeyValue) != null ? (publicKeyValue).length : 0, secretExp, 0, (secretExp) != null ? (secretExp).length :
                                        0);
                    } break;
                }
            } finally {
                // This runs whether or not a case throws. Every local buffer, the secret included,
                // goes to SBUtils.releaseArrays here, so a buffer added in a case must be added to
                // this list too.
                byte[][] secretRef = new byte[1][];
                ArrayHelper.initArray(secretRef, 0);
                secretRef[0] = secret;
                byte[][] encodedRef = new byte[1][];
                ArrayHelper.initArray(encodedRef, 0);
                encodedRef[0] = encoded;
                SBUtils.releaseArrays(secretRef, encodedRef);
                byte[][] modRef = new byte[1][];
                ArrayHelper.initArray(modRef, 0);
                modRef[0] = mod;
                byte[][] pubExpRef = new byte[1][];
                ArrayHelper.initArray(pubExpRef, 0);
                pubExpRef[0] = pub_exp;
                byte[][] pRef = new byte[1][];
                ArrayHelper.initArray(pRef, 0);
                pRef[0] = p;
                byte[][] qRef = new byte[1][];
                ArrayHelper.initArray(qRef, 0);
                qRef[0] = q;
                byte[][] secretExpRsaRef = new byte[1][];
                ArrayHelper.initArray(secretExpRsaRef, 0);
                secretExpRsaRef[0] = secret_exp;
                byte[][] generatorRef = new byte[1][];
                ArrayHelper.initArray(generatorRef, 0);
                generatorRef[0] = publicGroupGeneratorValue;
                byte[][] secretExpRef = new byte[1][];
                ArrayHelper.initArray(secretExpRef, 0);
                secretExpRef[0] = secretExp;
                byte[][] publicKeyValueRef = new byte[1][];
                ArrayHelper.initArray(publicKeyValueRef, 0);
                publicKeyValueRef[0] = publicKeyValue;
                SBUtils.releaseArrays(modRef, pubExpRef, pRef, qRef, secretExpRsaRef, generatorRef, secretExpRef, publicKeyValueRef);
            }
        }
        else
            throw new EElPGPKeyException("Invalid PGP key data");
    }
}
