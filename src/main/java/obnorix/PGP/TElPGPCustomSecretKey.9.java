package obnorix.PGP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TLInt;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBInteger;

public class TElPGPCustomSecretKey extends DestructibleObject
{
	/**
	 * Builds a new key pair for the given OpenPGP public-key algorithm. It writes the public parts
	 * into both FKey and FPublicKey and stores the secret values as key data. It then marks both
	 * keys read-only and protects the secret part with the passphrase. Accepted algorithms are 1
	 * to 3, 16 to 20, 22 and 25 to 28, and any other value throws. A second call throws, because
	 * both keys are read-only after the first success.
	 */
	public final void generate(String passphrase, int keySize, int algorithm, 
		byte version, int expires)
	{
		try
		{
			TSBInteger secretSize = new TSBInteger();
			// The version byte is read as unsigned, so (byte)-6 becomes 250 rather than a negative
			// number. Anything from 4 up takes the version 4 and later path below.
			int keyVersion = version & 255;
			byte[] publicExponent = new byte[0];
			byte[] modulus = new byte[0];
			byte[] privateExponent = new byte[0];
			byte[] primeP = new byte[0];
			byte[] primeQ = new byte[0];
			byte[] generator = new byte[0];
			byte[] exponent1 = new byte[0];
			byte[] exponent2 = new byte[0];
			byte[] coefficient = new byte[0];
			byte[] publicValue = new byte[0];
			byte[] secretValue = new byte[0];
			byte[] secret = new byte[0];
			byte[] keyData = new byte[0];
			byte[] mpiValue = new byte[0];
			SBUtils.checkLicenseKey();
			if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
			{
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
			}
			// Checked before the lock is taken, so a read-only key fails without touching the
			// lock.
			if (FReadOnly || FPublicKey.FReadOnly)
			{
				throw new EElPGPKeyException("Cannot modify key");
			}
			// Released in the finally below, both on success and on any throw after this point.
			acquireLock();
			try
			{
				mpiValue = new byte[0];
				setPassphrase("");
				int curve = 0;
				if (algorithm >= 1 && algorithm <= 3)
				{
					// RSA
					if (!(keySize <= 8192 && keySize >= 512))
					{
						throw new EElPGPUserException("Invalid key size");
					}
					TLInt[] modulusRef = new TLInt[1];
					SBMath.lCreate(modulusRef);
					TLInt modulusInt = modulusRef[0];
					TLInt[] exponentRef = new TLInt[1];
					SBMath.lCreate(exponentRef);
					TLInt exponentInt = exponentRef[0];
					TLInt[] privateExponentRef = new TLInt[1];
					SBMath.lCreate(privateExponentRef);
					TLInt privateExponentInt = privateExponentRef[0];
					TLInt[] primePRef = new TLInt[1];
					SBMath.lCreate(primePRef);
					TLInt primePInt = primePRef[0];
					TLInt[] primeQRef = new TLInt[1];
					SBMath.lCreate(primeQRef);
					TLInt primeQInt = primeQRef[0];
					TLInt[] coefficientRef = new TLInt[1];
					SBMath.lCreate(coefficientRef);
					TLInt coefficientInt = coefficientRef[0];
					TLInt[] gcdRef = new TLInt[1];
					SBMath.lCreate(gcdRef);
					TLInt gcdInt = gcdRef[0];
					try
					{
						TElPublicKeyMaterial material = FGenerationKM;
						if (material == null)
						{
							material = new TElRSAKeyMaterial();
							material.generate(keySize);
						}
						else
						{
							if (!(material instanceof TElRSAKeyMaterial))
							{
								throw new EElPGPKeyException("Invalid data");
							}
							((TElRSAKeyMaterial)material).endGenerate();
						}
						// The first saveSecret runs with an empty buffer and a size of 0. The
						// secretSize it leaves is the size allocated for the second call, which
						// fills the buffer. Without the first call, secret stays empty.
						TSBInteger.assign(0).fpcDeepCopy(secretSize);
						((TElRSAKeyMaterial)material).saveSecret(secret, 0, secretSize);
						secret = (byte[])ArrayHelper.resize(secret, new byte[TSBInteger.assign(secretSize)], false, true);
						((TElRSAKeyMaterial)material).saveSecret(secret, 0, secretSize);
						TElRSAKeyMaterial rsaMaterial = (TElRSAKeyMaterial)material;
						int secretLength = TSBInteger.assign(secretSize);
						byte[][] modulusOut = new byte[1][];
						ArrayHelper.allocateAt(modulusOut, 0);
						modulusOut[0] = modulus;
						int[] modulusSize = new int[]{0};
						byte[][] publicExponentOut = new byte[1][];
						ArrayHelper.allocateAt(publicExponentOut, 0);
						publicExponentOut[0] = publicExponent;
						int[] publicExponentSize = new int[]{0};
						byte[][] privateExponentOut = new byte[1][];
						ArrayHelper.allocateAt(privateExponentOut, 0);
						privateExponentOut[0] = privateExponent;
						int[] privateExponentSize = new int[]{0};
						byte[][] primePOut = new byte[1][];
						ArrayHelper.allocateAt(primePOut, 0);
						primePOut[0] = primeP;
						int[] primePSize = new int[]{0};
						byte[][] primeQOut = new byte[1][];
						ArrayHelper.allocateAt(primeQOut, 0);
						primeQOut[0] = primeQ;
						int[] primeQSize = new int[]{0};
						byte[][] exponent1Out = new byte[1][];
						ArrayHelper.allocateAt(exponent1Out, 0);
						exponent1Out[0] = exponent1;
						int[] exponent1Size = new int[]{0};
						byte[][] exponent2Out = new byte[1][];
						ArrayHelper.allocateAt(exponent2Out, 0);
						exponent2Out[0] = exponent2;
						int[] exponent2Size = new int[]{0};
						byte[][] coefficientOut = new byte[1][];
						ArrayHelper.allocateAt(coefficientOut, 0);
						coefficientOut[0] = coefficient;
						int[] coefficientSize = new int[]{0};
						// first pass only reports the component sizes
						rsaMaterial.decodePrivateKey(secret, 0, secretLength,
							modulusOut, 0, modulusSize, publicExponentOut, 0, publicExponentSize,
							privateExponentOut, 0, privateExponentSize, primePOut, 0, primePSize,
							primeQOut, 0, primeQSize, exponent1Out, 0, exponent1Size,
							exponent2Out, 0, exponent2Size, coefficientOut, 0, coefficientSize);
						modulus = modulusOut[0];
						int modulusLength = modulusSize[0];
						publicExponent = publicExponentOut[0];
						int publicExponentLength = publicExponentSize[0];
						privateExponent = privateExponentOut[0];
						int privateExponentLength = privateExponentSize[0];
						primeP = primePOut[0];
						int primePLength = primePSize[0];
						primeQ = primeQOut[0];
						int primeQLength = primeQSize[0];
						exponent1 = exponent1Out[0];
						int exponent1Length = exponent1Size[0];
						exponent2 = exponent2Out[0];
						int exponent2Length = exponent2Size[0];
						coefficient = coefficientOut[0];
						int coefficientLength = coefficientSize[0];
						// Each buffer is sized to the length the first pass reported. The second
						// pass writes into these and is told their lengths.
						modulus = (byte[])ArrayHelper.resize(modulus, new byte[modulusLength], false, true);
						publicExponent = (byte[])ArrayHelper.resize(publicExponent, new byte[publicExponentLength], false, true);
						privateExponent = (byte[])ArrayHelper.resize(privateExponent, new byte[privateExponentLength], false, true);
						primeP = (byte[])ArrayHelper.resize(primeP, new byte[primePLength], false, true);
						primeQ = (byte[])ArrayHelper.resize(primeQ, new byte[primeQLength], false, true);
						exponent1 = (byte[])ArrayHelper.resize(exponent1, new byte[exponent1Length], false, true);
						exponent2 = (byte[])ArrayHelper.resize(exponent2, new byte[exponent2Length], false, true);
						coefficient = (byte[])ArrayHelper.resize(coefficient, new byte[coefficientLength], false, true);
						rsaMaterial = (TElRSAKeyMaterial)material;
						secretLength = TSBInteger.assign(secretSize);
						modulusOut = new byte[1][];
						ArrayHelper.allocateAt(modulusOut, 0);
						modulusOut[0] = modulus;
						modulusSize = new int[]{modulusLength};
						publicExponentOut = new byte[1][];
						ArrayHelper.allocateAt(publicExponentOut, 0);
						publicExponentOut[0] = publicExponent;
						publicExponentSize = new int[]{publicExponentLength};
						privateExponentOut = new byte[1][];
						ArrayHelper.allocateAt(privateExponentOut, 0);
						privateExponentOut[0] = privateExponent;
						privateExponentSize = new int[]{privateExponentLength};
						primePOut = new byte[1][];
						ArrayHelper.allocateAt(primePOut, 0);
						primePOut[0] = primeP;
						primePSize = new int[]{primePLength};
						primeQOut = new byte[1][];
						ArrayHelper.allocateAt(primeQOut, 0);
						primeQOut[0] = primeQ;
						primeQSize = new int[]{primeQLength};
						exponent1Out = new byte[1][];
						ArrayHelper.allocateAt(exponent1Out, 0);
						exponent1Out[0] = exponent1;
						exponent1Size = new int[]{exponent1Length};
						exponent2Out = new byte[1][];
						ArrayHelper.allocateAt(exponent2Out, 0);
						exponent2Out[0] = exponent2;
						exponent2Size = new int[]{exponent2Length};
						coefficientOut = new byte[1][];
						ArrayHelper.allocateAt(coefficientOut, 0);
						coefficientOut[0] = coefficient;
						rsaMaterial.decodePrivateKey(secret, 0, secretLength,
							modulusOut, 0, modulusSize, publicExponentOut, 0, publicExponentSize,
							privateExponentOut, 0, privateExponentSize, primePOut, 0, primePSize,
							primeQOut, 0, primeQSize, exponent1Out, 0, exponent1Size,
							exponent2Out, 0, exponent2Size, coefficientOut, 0,
							new int[]{coefficientLength});
						modulus = modulusOut[0];
						modulusLength = modulusSize[0];
						publicExponent = publicExponentOut[0];
						publicExponentLength = publicExponentSize[0];
						privateExponent = privateExponentOut[0];
						privateExponentLength = privateExponentSize[0];
						primeP = primePOut[0];
						primePLength = primePSize[0];
						primeQ = primeQOut[0];
						primeQLength = primeQSize[0];
						exponent1 = exponent1Out[0];
						exponent2 = exponent2Out[0];
						coefficient = coefficientOut[0];
						TLInt[] target = {modulusInt};
						SBMath.pointerToLInt(target, modulus, 0, modulusLength);
						modulusInt = target[0];
						target = new TLInt[]{exponentInt};
						SBMath.pointerToLInt(target, publicExponent, 0, publicExponentLength);
						exponentInt = target[0];
						target = new TLInt[]{privateExponentInt};
						SBMath.pointerToLInt(target, privateExponent, 0, privateExponentLength);
						privateExponentInt = target[0];
						target = new TLInt[]{primePInt};
						SBMath.pointerToLInt(target, primeP, 0, primePLength);
						primePInt = target[0];
						target = new TLInt[]{primeQInt};
						SBMath.pointerToLInt(target, primeQ, 0, primeQLength);
						primeQInt = target[0];
						TLInt[] gcdOut = new TLInt[]{gcdInt};
						TLInt[] coefficientIntOut = new TLInt[]{coefficientInt};
						// The fourth secret value written below, u, is whatever this call leaves
						// in coefficientInt from p and q. The coefficient bytes decoded above are
						// not used for it.
						SBMath.lgcd(primePInt, primeQInt, gcdOut, coefficientIntOut);
						gcdInt = gcdOut[0];
						coefficientInt = coefficientIntOut[0];
						mpiValue = SBPGPUtils.writeMPInt(modulusInt);
						FKey.setRSAPublicModulus(mpiValue);
						FPublicKey.FKey.setRSAPublicModulus(SBStrUtils.copy(mpiValue));
						mpiValue = SBPGPUtils.writeMPInt(exponentInt);
						FKey.setRSAPublicExponent(mpiValue);
						FPublicKey.FKey.setRSAPublicExponent(SBStrUtils.copy(mpiValue));
						// secret part: d, p, q, u as consecutive MPIs
						mpiValue = SBPGPUtils.writeMPInt(privateExponentInt);
						// A null MPI counts as zero bytes, so the append adds nothing rather than
						// failing.
						int mpiLength = (mpiValue != null) ? mpiValue.length : 0;
						// The secret MPIs are appended in the order d, p, q, u, which is the order
						// OpenPGP defines for RSA secret key material. If they encode to 258, 130,
						// 130 and 130 bytes, keyData grows to 258, 388, 518 and finally 648 bytes.
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[mpiLength], false, true);
						SBBufferUtils.sbMove(mpiValue, 0, keyData, 0, mpiLength);
						int keyDataLength = mpiLength;
						mpiValue = SBPGPUtils.writeMPInt(primePInt);
						mpiLength = (mpiValue != null) ? mpiValue.length : 0;
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[keyDataLength + mpiLength], false, true);
						SBBufferUtils.sbMove(mpiValue, 0, keyData, keyDataLength, mpiLength);
						keyDataLength += mpiLength;
						mpiValue = SBPGPUtils.writeMPInt(primeQInt);
						mpiLength = (mpiValue != null) ? mpiValue.length : 0;
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[keyDataLength + mpiLength], false, true);
						SBBufferUtils.sbMove(mpiValue, 0, keyData, keyDataLength, mpiLength);
						keyDataLength += mpiLength;
						mpiValue = SBPGPUtils.writeMPInt(coefficientInt);
						mpiLength = (mpiValue != null) ? mpiValue.length : 0;
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[keyDataLength + mpiLength], false, true);
						SBBufferUtils.sbMove(mpiValue, 0, keyData, keyDataLength, mpiLength);
						keyDataLength += mpiLength;
						// Only keys below version 6 get the two-byte checksum. Version 6 key data
						// ends with the last MPI.
						if (keyVersion < 6)
						{
							// The checksum covers keyData before the two bytes are added, so it is
							// taken before the resize.
							short checksum = SBPGPUtils.calculateChecksum(keyData);
							keyData = (byte[])ArrayHelper.resize(keyData, new byte[keyDataLength + 2], false, true);
							// The checksum is stored high byte first, so 0x1A2B becomes the bytes
							// 0x1A, 0x2B.
							keyData[keyDataLength] = (byte)((checksum & 65535) >>> 8 & 255);
							keyData[keyDataLength + 1] = (byte)(checksum & 255);
						}
						importKeyMaterial(material);
						// When a pre-started generation was supplied, material is that same
						// object. It is freed through the field, and freeAndNil's result is
						// written back, so FGenerationKM follows the freed object.
						if (FGenerationKM != null)
						{
							Object[] freed = {FGenerationKM};
							SBUtils.freeAndNil(freed);
							FGenerationKM = (TElPublicKeyMaterial)freed[0];
						}
						else
						{
							Object[] freed = {material};
							SBUtils.freeAndNil(freed);
						}
					}
					finally
					{
						// Runs even when generation or decoding throws, so every TLInt created
						// above is destroyed on all paths.
						SBMath.lDestroy(new TLInt[]{modulusInt});
						SBMath.lDestroy(new TLInt[]{exponentInt});
						SBMath.lDestroy(new TLInt[]{privateExponentInt});
						SBMath.lDestroy(new TLInt[]{primePInt});
						SBMath.lDestroy(new TLInt[]{primeQInt});
						SBMath.lDestroy(new TLInt[]{coefficientInt});
						SBMath.lDestroy(new TLInt[]{gcdInt});
					}
					curve = 0;
				}
				else if (algorithm == 16 || algorithm == 20)
				{
					// ElGamal
					if (!(keySize <= 8192 && keySize >= 512))
					{
						throw new EElPGPUserException("Invalid key size");
					}
					// Versions below 4 are raised to 6 for every algorithm except RSA. A version 3
					// key can therefore only come out of the RSA branch.
					if (keyVersion < 4)
					{
						keyVersion = 6;
					}
					TLInt[] primeRef = new TLInt[1];
					SBMath.lCreate(primeRef);
					TLInt primeInt = primeRef[0];
					TLInt[] generatorRef = new TLInt[1];
					SBMath.lCreate(generatorRef);
					TLInt generatorInt = generatorRef[0];
					TLInt[] secretRef = new TLInt[1];
					SBMath.lCreate(secretRef);
					TLInt secretInt = secretRef[0];
					TLInt[] publicRef = new TLInt[1];
					SBMath.lCreate(publicRef);
					TLInt publicInt = publicRef[0];
					TElPublicKeyMaterial material = FGenerationKM;
					if (material != null)
					{
						if (!(material instanceof TElElGamalKeyMaterial))
						{
							throw new EElPGPKeyException("Invalid data");
						}
						((TElElGamalKeyMaterial)material).endGenerate();
					}
					else
					{
						material = new TElElGamalKeyMaterial();
						material.generate(keySize);
					}
					// The four components are read out before the material is freed a few lines
					// down. The TLInt conversions after the free use only these local arrays.
					primeP = SBStrUtils.copy(((TElElGamalKeyMaterial)material).getP());
					generator = SBStrUtils.copy(((TElElGamalKeyMaterial)material).getG());
					publicValue = SBStrUtils.copy(((TElElGamalKeyMaterial)material).getY());
					secretValue = SBStrUtils.copy(((TElElGamalKeyMaterial)material).getX());
					importKeyMaterial(material);
					if (FGenerationKM == null)
					{
						Object[] freed = {material};
						SBUtils.freeAndNil(freed);
					}
					else
					{
						Object[] freed = {FGenerationKM};
						SBUtils.freeAndNil(freed);
						FGenerationKM = (TElPublicKeyMaterial)freed[0];
					}
					TLInt[] target = new TLInt[]{primeInt};
					SBMath.pointerToLInt(target, primeP, 0, (primeP != null) ? primeP.length : 0);
					primeInt = target[0];
					target = new TLInt[]{generatorInt};
					SBMath.pointerToLInt(target, generator, 0, (generator != null) ? generator.length : 0);
					generatorInt = target[0];
					target = new TLInt[]{publicInt};
					SBMath.pointerToLInt(target, publicValue, 0, (publicValue != null) ? publicValue.length : 0);
					publicInt = target[0];
					target = new TLInt[]{secretInt};
					SBMath.pointerToLInt(target, secretValue, 0, (secretValue != null) ? secretValue.length : 0);
					secretInt = target[0];
					mpiValue = SBPGPUtils.writeMPInt(primeInt);
					FKey.setElGamalPrime(mpiValue);
					FPublicKey.FKey.setElGamalPrime(SBStrUtils.copy(mpiValue));
					mpiValue = SBPGPUtils.writeMPInt(generatorInt);
					FKey.setElGamalGroupGenerator(mpiValue);
					FPublicKey.FKey.setElGamalGroupGenerator(SBStrUtils.copy(mpiValue));
					mpiValue = SBPGPUtils.writeMPInt(publicInt);
					FKey.setElGamalPublicKeyValue(mpiValue);
					FPublicKey.FKey.setElGamalPublicKeyValue(SBStrUtils.copy(mpiValue));
					mpiValue = SBPGPUtils.writeMPInt(secretInt);
					int mpiLength = (mpiValue != null) ? mpiValue.length : 0;
					keyData = (byte[])ArrayHelper.resize(keyData, new byte[mpiLength], false, true);
					SBBufferUtils.sbMove(mpiValue, 0, keyData, 0, mpiLength);
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[mpiLength + 2], false, true);
						keyData[mpiLength] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[mpiLength + 1] = (byte)(checksum & 255);
					}
					SBMath.lDestroy(new TLInt[]{primeInt});
					SBMath.lDestroy(new TLInt[]{generatorInt});
					SBMath.lDestroy(new TLInt[]{secretInt});
					SBMath.lDestroy(new TLInt[]{publicInt});
					curve = 0;
				}
				else if (algorithm == 17)
				{
					// DSA
					if (keySize <= 8192 && keySize % 128 == 0)
					{
						if (keyVersion < 4)
						{
							keyVersion = 6;
						}
						TElPublicKeyMaterial material = FGenerationKM;
						if (material == null)
						{
							TElDSAKeyMaterial dsaMaterial = new TElDSAKeyMaterial();
							material = dsaMaterial;
							// FQBits is passed through as the second generate argument.
							dsaMaterial.generate(keySize, FQBits);
						}
						else
						{
							if (!(material instanceof TElDSAKeyMaterial))
							{
								throw new EElPGPKeyException("Invalid data");
							}
							((TElDSAKeyMaterial)material).endGenerate();
						}
						// The same size-then-fill pattern as for RSA.
						TSBInteger.assign(0).fpcDeepCopy(secretSize);
						((TElDSAKeyMaterial)material).saveSecret(secret, 0, secretSize);
						secret = (byte[])ArrayHelper.resize(secret, new byte[TSBInteger.assign(secretSize)], false, true);
						((TElDSAKeyMaterial)material).saveSecret(secret, 0, secretSize);
						TElDSAKeyMaterial dsaMaterial = (TElDSAKeyMaterial)material;
						int secretLength = TSBInteger.assign(secretSize);
						byte[][] primePOut = new byte[1][];
						ArrayHelper.allocateAt(primePOut, 0);
						primePOut[0] = primeP;
						int[] primePSize = new int[]{0};
						byte[][] primeQOut = new byte[1][];
						ArrayHelper.allocateAt(primeQOut, 0);
						primeQOut[0] = primeQ;
						int[] primeQSize = new int[]{0};
						byte[][] generatorOut = new byte[1][];
						ArrayHelper.allocateAt(generatorOut, 0);
						generatorOut[0] = generator;
						int[] generatorSize = new int[]{0};
						byte[][] publicValueOut = new byte[1][];
						ArrayHelper.allocateAt(publicValueOut, 0);
						publicValueOut[0] = publicValue;
						int[] publicValueSize = new int[]{0};
						byte[][] secretValueOut = new byte[1][];
						ArrayHelper.allocateAt(secretValueOut, 0);
						secretValueOut[0] = secretValue;
						int[] secretValueSize = new int[]{0};
						// first pass only reports the component sizes
						dsaMaterial.decodePrivateKey(secret, 0, secretLength,
							primePOut, 0, primePSize, primeQOut, 0, primeQSize,
							generatorOut, 0, generatorSize, publicValueOut, 0, publicValueSize,
							secretValueOut, 0, secretValueSize);
						primeP = primePOut[0];
						int primePLength = primePSize[0];
						primeQ = primeQOut[0];
						int primeQLength = primeQSize[0];
						generator = generatorOut[0];
						int generatorLength = generatorSize[0];
						publicValue = publicValueOut[0];
						int publicValueLength = publicValueSize[0];
						secretValue = secretValueOut[0];
						int secretValueLength = secretValueSize[0];
						primeP = (byte[])ArrayHelper.resize(primeP, new byte[primePLength], false, true);
						primeQ = (byte[])ArrayHelper.resize(primeQ, new byte[primeQLength], false, true);
						generator = (byte[])ArrayHelper.resize(generator, new byte[generatorLength], false, true);
						publicValue = (byte[])ArrayHelper.resize(publicValue, new byte[publicValueLength], false, true);
						secretValue = (byte[])ArrayHelper.resize(secretValue, new byte[secretValueLength], false, true);
						dsaMaterial = (TElDSAKeyMaterial)material;
						secretLength = TSBInteger.assign(secretSize);
						primePOut = new byte[1][];
						ArrayHelper.allocateAt(primePOut, 0);
						primePOut[0] = primeP;
						primePSize = new int[]{primePLength};
						primeQOut = new byte[1][];
						ArrayHelper.allocateAt(primeQOut, 0);
						primeQOut[0] = primeQ;
						primeQSize = new int[]{primeQLength};
						generatorOut = new byte[1][];
						ArrayHelper.allocateAt(generatorOut, 0);
						generatorOut[0] = generator;
						generatorSize = new int[]{generatorLength};
						publicValueOut = new byte[1][];
						ArrayHelper.allocateAt(publicValueOut, 0);
						publicValueOut[0] = publicValue;
						publicValueSize = new int[]{publicValueLength};
						secretValueOut = new byte[1][];
						ArrayHelper.allocateAt(secretValueOut, 0);
						secretValueOut[0] = secretValue;
						secretValueSize = new int[]{secretValueLength};
						dsaMaterial.decodePrivateKey(secret, 0, secretLength,
							primePOut, 0, primePSize, primeQOut, 0, primeQSize,
							generatorOut, 0, generatorSize, publicValueOut, 0, publicValueSize,
							secretValueOut, 0, secretValueSize);
						primeP = primePOut[0];
						primePLength = primePSize[0];
						primeQ = primeQOut[0];
						primeQLength = primeQSize[0];
						generator = generatorOut[0];
						generatorLength = generatorSize[0];
						publicValue = publicValueOut[0];
						publicValueLength = publicValueSize[0];
						secretValue = secretValueOut[0];
						secretValueLength = secretValueSize[0];
						// The buffers are resized again to the lengths the second pass reported,
						// before they are written as MPIs.
						primeP = (byte[])ArrayHelper.resize(primeP, new byte[primePLength], false, true);
						primeQ = (byte[])ArrayHelper.resize(primeQ, new byte[primeQLength], false, true);
						generator = (byte[])ArrayHelper.resize(generator, new byte[generatorLength], false, true);
						publicValue = (byte[])ArrayHelper.resize(publicValue, new byte[publicValueLength], false, true);
						secretValue = (byte[])ArrayHelper.resize(secretValue, new byte[secretValueLength], false, true);
						// The material is freed right after import. Everything below uses only the
						// local byte arrays.
						importKeyMaterial(material);
						if (FGenerationKM == null)
						{
							Object[] freed = {material};
							SBUtils.freeAndNil(freed);
						}
						else
						{
							Object[] freed = {FGenerationKM};
							SBUtils.freeAndNil(freed);
							FGenerationKM = (TElPublicKeyMaterial)freed[0];
						}
						// These are plain byte arrays, hence writeMPInt2 rather than the
						// TLInt-based writeMPInt used for RSA and ElGamal.
						FKey.setDSAPublicPrime(SBPGPUtils.writeMPInt2(primeP));
						FKey.setDSAPublicGroupOrder(SBPGPUtils.writeMPInt2(primeQ));
						FKey.setDSAPublicGroupGenerator(SBPGPUtils.writeMPInt2(generator));
						FKey.setDSAPublicKeyValue(SBPGPUtils.writeMPInt2(publicValue));
						FPublicKey.FKey.setDSAPublicPrime(SBStrUtils.copy(FKey.getDSAPublicPrime()));
						FPublicKey.FKey.setDSAPublicGroupOrder(SBStrUtils.copy(FKey.getDSAPublicGroupOrder()));
						FPublicKey.FKey.setDSAPublicGroupGenerator(SBStrUtils.copy(FKey.getDSAPublicGroupGenerator()));
						FPublicKey.FKey.setDSAPublicKeyValue(SBStrUtils.copy(FKey.getDSAPublicKeyValue()));
						keyData = SBPGPUtils.writeMPInt2(secretValue);
						int length = (keyData != null) ? keyData.length : 0;
						if (keyVersion < 6)
						{
							short checksum = SBPGPUtils.calculateChecksum(keyData);
							keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
							keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
							keyData[length + 1] = (byte)(checksum & 255);
						}
						curve = 0;
					}
					else
					{
						throw new EElPGPUserException("Invalid key size");
					}
				}
				else if (algorithm == 18 || algorithm == 19)
				{
					// ECDH / ECDSA
					curve = FCurve;
					// An FCurve of 0 means no curve was chosen, so one is picked from keySize.
					if (curve == 0)
					{
						curve = SBPGPUtils.pgpCurveByBits(keySize);
					}
					if (keyVersion < 4)
					{
						keyVersion = 6;
					}
					TElPublicKeyMaterial material = FGenerationKM;
					if (material != null)
					{
						if (!(material instanceof TElECKeyMaterial))
						{
							throw new EElPGPKeyException("Invalid data");
						}
						((TElECKeyMaterial)material).endGenerate();
					}
					else
					{
						TElECKeyMaterial ecMaterial = new TElECKeyMaterial();
						material = ecMaterial;
						// The curve OID is set before generate(), which takes no curve argument.
						// Curve 5 goes through pgpc25519Generate instead.
						ecMaterial.setCurveOID(SBPGPUtils.oidByPGPCurve(curve));
						if (curve != 5)
						{
							ecMaterial.generate();
						}
						else
						{
							SBPGPKeys.pgpc25519Generate(ecMaterial, true);
						}
					}
					importKeyMaterial(material);
					byte[] q = ((TElECKeyMaterial)material).getQ();
					// A single byte of value 64 goes in front of the point for curve 5, and only
					// when the point is non-empty. An empty Q is passed on unchanged.
					if (curve == 5 && q != null && q.length > 0)
					{
						q = SBBufferUtils.sbConcatArrays((byte)64, q);
					}
					byte[] publicPoint = SBPGPUtils.writeMPInt2(q);
					FKey.setECPublicKey(publicPoint);
					FPublicKey.FKey.setECPublicKey(publicPoint);
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(curve));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					// The KDF hash and KEK cipher are set only for algorithm 18. Algorithm 19 keys
					// carry neither.
					if (algorithm == 18)
					{
						FKey.setKDFHashAlgorithm((byte)(SBPGPUtils.hashAlgorithmByPGPCurve(curve) & 255));
						FKey.setKEKSymmetricAlgorithm((byte)(SBPGPUtils.symmetricAlgorithmByPGPCurve(curve) & 255));
						FPublicKey.FKey.setKDFHashAlgorithm((byte)(FKey.getKDFHashAlgorithm() & 255));
						FPublicKey.FKey.setKEKSymmetricAlgorithm((byte)(FKey.getKEKSymmetricAlgorithm() & 255));
					}
					keyData = SBPGPUtils.writeMPInt2(((TElECKeyMaterial)material).getD());
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					if (FGenerationKM == null)
					{
						Object[] freed = {material};
						SBUtils.freeAndNil(freed);
					}
					else
					{
						Object[] freed = {FGenerationKM};
						SBUtils.freeAndNil(freed);
						FGenerationKM = (TElPublicKeyMaterial)freed[0];
					}
				}
				else if (algorithm == 22)
				{
					// EdDSA
					curve = FCurve;
					// Without a configured curve, algorithm 22 uses curve 4.
					if (curve == 0)
					{
						curve = 4;
					}
					if (keyVersion < 4)
					{
						keyVersion = 6;
					}
					TElPublicKeyMaterial material = FGenerationKM;
					if (material != null)
					{
						if (!(material instanceof TElEdDSAKeyMaterial))
						{
							throw new EElPGPKeyException("Invalid data");
						}
						((TElEdDSAKeyMaterial)material).endGenerate();
					}
					else
					{
						material = new TElEdDSAKeyMaterial();
						material.generate(0);
					}
					importKeyMaterial(material);
					// Algorithm 22 wraps the public share with createPoint and writes it as an
					// MPI. Algorithms 27 and 28 below store the share as it is.
					FKey.setEDDSAPublicKey(SBPGPUtils.writeMPInt2(SBPGPUtils.createPoint(((TElEdDSAKeyMaterial)material).getPublicShare())));
					FPublicKey.FKey.setEDDSAPublicKey(SBPGPUtils.writeMPInt2(SBPGPUtils.createPoint(((TElEdDSAKeyMaterial)material).getPublicShare())));
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(curve));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					keyData = SBPGPUtils.writeMPInt2(((TElEdDSAKeyMaterial)material).getSecretShare());
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					if (FGenerationKM == null)
					{
						Object[] freed = {material};
						SBUtils.freeAndNil(freed);
					}
					else
					{
						Object[] freed = {FGenerationKM};
						SBUtils.freeAndNil(freed);
						FGenerationKM = (TElPublicKeyMaterial)freed[0];
					}
				}
				else if (algorithm == 25)
				{
					// X25519
					if (keyVersion < 6)
					{
						keyVersion = 6;
					}
					// Always generates fresh material. FGenerationKM is not consulted for
					// algorithms 25 and 26.
					TElECKeyMaterial ecMaterial = new TElECKeyMaterial();
					SBPGPKeys.pgpc25519Generate(ecMaterial, false);
					importKeyMaterial(ecMaterial);
					FKey.setECPublicKey(ecMaterial.getQ());
					FPublicKey.FKey.setECPublicKey(ecMaterial.getQ());
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(4));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					keyData = ecMaterial.getD();
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					Object[] freed = {ecMaterial};
					SBUtils.freeAndNil(freed);
					curve = 4;
				}
				else if (algorithm == 26)
				{
					// X448
					if (keyVersion < 6)
					{
						keyVersion = 6;
					}
					TElECKeyMaterial ecMaterial = new TElECKeyMaterial();
					SBPGPKeys.pgpc448Generate(ecMaterial);
					importKeyMaterial(ecMaterial);
					FKey.setECPublicKey(ecMaterial.getQ());
					FPublicKey.FKey.setECPublicKey(ecMaterial.getQ());
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(8));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					keyData = ecMaterial.getD();
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					Object[] freed = {ecMaterial};
					SBUtils.freeAndNil(freed);
					curve = 8;
				}
				else if (algorithm == 27 || algorithm == 28)
				{
					// Ed25519 / Ed448
					if (keyVersion < 6)
					{
						keyVersion = 6;
					}
					TElPublicKeyMaterial material = FGenerationKM;
					if (material != null)
					{
						if (!(material instanceof TElEdDSAKeyMaterial))
						{
							throw new EElPGPKeyException("Invalid data");
						}
						((TElEdDSAKeyMaterial)material).endGenerate();
					}
					else
					{
						TElEdDSAKeyMaterial edMaterial = new TElEdDSAKeyMaterial();
						material = edMaterial;
						if (algorithm == 27)
						{
							edMaterial.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
						}
						else
						{
							edMaterial.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
						}
						material.generate(0);
					}
					importKeyMaterial(material);
					// Stored as getPublicShare returns it, with no MPI wrapping, unlike algorithm
					// 22.
					FKey.setEDDSAPublicKey(((TElEdDSAKeyMaterial)material).getPublicShare());
					FPublicKey.FKey.setEDDSAPublicKey(((TElEdDSAKeyMaterial)material).getPublicShare());
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(algorithm == 27 ? 4 : 8));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					keyData = ((TElEdDSAKeyMaterial)material).getSecretShare();
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					if (FGenerationKM == null)
					{
						Object[] freed = {material};
						SBUtils.freeAndNil(freed);
					}
					else
					{
						Object[] freed = {FGenerationKM};
						SBUtils.freeAndNil(freed);
						FGenerationKM = (TElPublicKeyMaterial)freed[0];
					}
					// The curve set here decides the hash and cipher picked for protection below.
					curve = (algorithm == 27) ? 4 : 8;
				}
				else
				{
					throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
				}
				// The key starts unprotected, and the plain keyData is set below. changeProtection
				// at the end applies the passphrase and the chosen algorithms.
				FKey.setS2KUsage((byte)0);
				FKey.setIV(null);
				FKey.setSymmetricAlgorithm((byte)0);
				// Both halves get the same timestamp and expiry, so they describe one key pair.
				FKey.setTimestamp(SBPGPUtils.utcTime());
				FPublicKey.setTimeStamp(FKey.getTimestamp());
				FKey.setExpires(expires);
				FPublicKey.setExpires(expires);
				// Keeps the low 8 bits. Any algorithm value outside the accepted list has already
				// thrown above.
				byte algorithmByte = (byte)(algorithm & 255);
				FKey.setPublicKeyAlgorithm(algorithmByte);
				FPublicKey.FKey.setPublicKeyAlgorithm(algorithmByte);
				int symmetricAlgorithm;
				int hashAlgorithm;
				if (keyVersion >= 4)
				{
					FKey.setVersion(keyVersion);
					FPublicKey.FKey.setVersion(keyVersion);
					// RSA, ElGamal and DSA use fixed choices, with the cipher depending on whether
					// the version reaches 6. Every curve-based algorithm takes both values from
					// its curve.
					if (algorithm != 19 && algorithm != 18 && algorithm != 22 && algorithm != 27 && algorithm != 28
						&& algorithm != 25 && algorithm != 26)
					{
						symmetricAlgorithm = keyVersion >= 6 ? 7 : 3;
						hashAlgorithm = 8;
					}
					else
					{
						hashAlgorithm = SBPGPUtils.hashAlgorithmByPGPCurve(curve);
						symmetricAlgorithm = SBPGPUtils.symmetricAlgorithmByPGPCurve(curve);
					}
				}
				else
				{
					// Reached only for RSA with a requested version below 4. Such keys get version
					// 3 and the old packet format on both halves.
					FKey.setVersion(3);
					FPublicKey.FKey.setVersion(3);
					FKey.setOldPacket(true);
					FPublicKey.FKey.setOldPacket(true);
					symmetricAlgorithm = 1;
					hashAlgorithm = 1;
				}
				FKey.setEncryptedKey(keyData);
				// Set before changeProtection. From here on, another generate call on this key or
				// its public key throws at the read-only check.
				FReadOnly = true;
				FPublicKey.FReadOnly = true;
				changeProtection(passphrase, TSBPGPProtectionType.ptNormal, symmetricAlgorithm, hashAlgorithm);
			}
			finally
			{
				// Runs on success and on failure. The lock is released first. Then every scratch
				// buffer goes to releaseArrays, including ones the chosen branch never filled.
				releaseLock();
				byte[][] keyDataHolder = new byte[1][];
				ArrayHelper.allocateAt(keyDataHolder, 0);
				keyDataHolder[0] = keyData;
				byte[][] mpiValueHolder = new byte[1][];
				ArrayHelper.allocateAt(mpiValueHolder, 0);
				mpiValueHolder[0] = mpiValue;
				byte[][] secretHolder = new byte[1][];
				ArrayHelper.allocateAt(secretHolder, 0);
				secretHolder[0] = secret;
				SBUtils.releaseArrays(keyDataHolder, mpiValueHolder, secretHolder);
				byte[][] publicExponentHolder = new byte[1][];
				ArrayHelper.allocateAt(publicExponentHolder, 0);
				publicExponentHolder[0] = publicExponent;
				byte[][] modulusHolder = new byte[1][];
				ArrayHelper.allocateAt(modulusHolder, 0);
				modulusHolder[0] = modulus;
				byte[][] privateExponentHolder = new byte[1][];
				ArrayHelper.allocateAt(privateExponentHolder, 0);
				privateExponentHolder[0] = privateExponent;
				byte[][] primePHolder = new byte[1][];
				ArrayHelper.allocateAt(primePHolder, 0);
				primePHolder[0] = primeP;
				byte[][] primeQHolder = new byte[1][];
				ArrayHelper.allocateAt(primeQHolder, 0);
				primeQHolder[0] = primeQ;
				byte[][] generatorHolder = new byte[1][];
				ArrayHelper.allocateAt(generatorHolder, 0);
				generatorHolder[0] = generator;
				SBUtils.releaseArrays(publicExponentHolder, modulusHolder, privateExponentHolder, primePHolder, primeQHolder, generatorHolder);
				byte[][] exponent1Holder = new byte[1][];
				ArrayHelper.allocateAt(exponent1Holder, 0);
				exponent1Holder[0] = exponent1;
				byte[][] exponent2Holder = new byte[1][];
				ArrayHelper.allocateAt(exponent2Holder, 0);
				exponent2Holder[0] = exponent2;
				byte[][] coefficientHolder = new byte[1][];
				ArrayHelper.allocateAt(coefficientHolder, 0);
				coefficientHolder[0] = coefficient;
				byte[][] secretValueHolder = new byte[1][];
				ArrayHelper.allocateAt(secretValueHolder, 0);
				secretValueHolder[0] = secretValue;
				byte[][] publicValueHolder = new byte[1][];
				ArrayHelper.allocateAt(publicValueHolder, 0);
				publicValueHolder[0] = publicValue;
				SBUtils.releaseArrays(exponent1Holder, exponent2Holder, coefficientHolder, secretValueHolder, publicValueHolder);
			}
		}
		catch (Throwable thrown)
		{
			// Lets checked exceptions from the calls above leave the method without being
			// declared.
			throw rethrowUnchecked(thrown);
		}
	}
	
	/**
	 * The public half. generate writes every public part to this key as well as to FKey.
	 */
	protected TElPGPCustomPublicKey FPublicKey;
	
	/**
	 * Material from a generation started elsewhere. When set, generate finishes it with
	 * endGenerate instead of creating new material. It must match the algorithm or generate throws
	 * "Invalid data", and it is freed afterwards. It is not used for algorithms 25 and 26.
	 */
	protected TElPublicKeyMaterial FGenerationKM = null;
	
	protected TElPGPSecretKeyEntity FKey;
	
	/**
	 * Passed as the second argument when DSA material is generated here.
	 */
	protected int FQBits;
	
	/**
	 * 0 means unset. Algorithms 18 and 19 then choose a curve from keySize, and algorithm 22 uses
	 * curve 4.
	 */
	protected int FCurve;
	
	/**
	 * Set by generate on this key and on FPublicKey. While it is set, generate throws "Cannot
	 * modify key".
	 */
	boolean FReadOnly;
	
}
