package obnorix.PGP;

import runtime.ArrayHelper;
import app.crypto.support.DestructibleObject;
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

/**
 A container for a custom PGP secret key entity.
 */
public class TElPGPCustomSecretKey extends DestructibleObject 
{
	/* The secret key entity being stored. */
	protected obnorix.PGP.TElPGPSecretKeyEntity FKey;

	/**
	 Exports the key as key material.
	 
	 @param publicPartOnly whether only the public part is exported
	 @return the key material, or null if the secret data is missing or the
	 key algorithm is not supported.
	 */
	public final TElPublicKeyMaterial exportKeyMaterial(boolean publicPartOnly) 
	{
		try
		{
			TSBInteger extractedLen = new TSBInteger();
			TElPublicKeyMaterial result = null;
			byte []  buf1 = new byte[0];
			byte []  modulus = new byte[0];
			byte []  exp = new byte[0];
			byte []  expPrivate = new byte[0];
			byte []  p = new byte[0];
			byte []  q = new byte[0];
			byte []  genPoint = new byte[0];
			byte []  privateValue = new byte[0];
			byte []  pubKey = new byte[0];
			byte []  outBuffer = new byte[0];
			int algorithm = 0;
			int Count = 0;

			try {
				buf1 = SBUtils.emptyArray();
				// With publicPartOnly, buf1 stays empty; no public-only branch reads it.
				if (!publicPartOnly)
				{
					buf1 = this.getSecretData();
					// Fewer than 2 bytes cannot hold even one MPI length header, so the method
					// returns null (result is still null here) rather than parse past the end.
					if (((buf1) == null) || (buf1.length < 2))
						return result;
				}

				// Masking with 0xff reads the algorithm ID as an unsigned byte in 0..255, so an ID
				// above 127 cannot turn negative and fall into the RSA range check below.
				algorithm = (this.FKey.getPublicKeyAlgorithm() & 0xff);
				if (algorithm < 1)
					return result;
				if (algorithm <= 3)
				{
					modulus = this.FKey.getRSAPublicModulus();
					byte[] rsaModulus = modulus;
					// The working array is reset so the resize builds a fresh array of exactly
					// Count bytes, and the copy reads from the key's array kept in rsaModulus.
					modulus = new byte[0];
					// mpIntSize counts the 2-byte MPI bit-length header, so subtracting 2 leaves
					// the value bytes copied from offset 2. For example, a 2048-bit modulus gives
					// 258 - 2 = 256 bytes.
					Count = SBPGPUtils.mpIntSize(rsaModulus, 0, ( ((rsaModulus) != null) ? rsaModulus.length : 0) ) - 2;
					modulus = (byte[])ArrayHelper.resize(modulus, new byte [Count], false, true);
					SBBufferUtils.sbMove(rsaModulus, 2, modulus, 0, Count);
					byte[] rsaExponent = this.FKey.getRSAPublicExponent();
					Count = SBPGPUtils.mpIntSize( rsaExponent, 0, ( ((rsaExponent) != null) ? rsaExponent.length : 0) ) - 2;
					exp = (byte[])ArrayHelper.resize(exp, new byte [Count], false, true);
					SBBufferUtils.sbMove(rsaExponent, 2, exp, 0, Count);
					if (!publicPartOnly)
					{
						// the secret MPIs follow one another in the secret data
						int offset = SBPGPUtils.mpIntSize(buf1, 0, ( ((buf1) != null) ? buf1.length : 0) );
						// offset is the full size of the first secret MPI, header included. If
						// that MPI takes 258 bytes, the exponent gets 256 bytes and the next MPI
						// starts at 258.
						Count = offset - 2;
						expPrivate = (byte[])ArrayHelper.resize(expPrivate, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, 2, expPrivate, 0, Count);
						Count = SBPGPUtils.mpIntSize(buf1, offset, ( ((buf1) != null) ? buf1.length : 0) - offset) - 2;
						p = (byte[])ArrayHelper.resize(p, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, offset + 2, p, 0, Count);
						// Step over p's header and value so offset lands on the q MPI. The secret
						// MPIs must stay in this order.
						offset += Count + 2;
						Count = SBPGPUtils.mpIntSize(buf1, offset, ( ((buf1) != null) ? buf1.length : 0) - offset) - 2;
						q = (byte[])ArrayHelper.resize(q, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, offset + 2, q, 0, Count);
						TElRSAKeyMaterial rSAKeyMaterial = new TElRSAKeyMaterial();
						// extractedLen starts at 0 so the first encodePrivateKey call, given an
						// empty outBuffer, only reports the size it needs.
						TSBInteger.assign(0).fpcDeepCopy(extractedLen);
						rSAKeyMaterial.encodePrivateKey(modulus, 0, ( ((modulus) != null) ? modulus.length : 0), exp, 0, ( ((exp) != null) ? exp.length : 0), expPrivate, 0, ( ((expPrivate) != null) ? expPrivate.length : 0), p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), outBuffer, 0, extractedLen);
						// Resize to the size reported by the first call; the second call then
						// fills the buffer.
						outBuffer = (byte[])ArrayHelper.resize(outBuffer, new byte [TSBInteger.assign(extractedLen)], false, true);
						rSAKeyMaterial.encodePrivateKey(modulus, 0, ( ((modulus) != null) ? modulus.length : 0), exp, 0, ( ((exp) != null) ? exp.length : 0), expPrivate, 0, ( ((expPrivate) != null) ? expPrivate.length : 0), p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), outBuffer, 0, extractedLen);
						// Trim to the length the second call reports, so loadSecret sees no
						// trailing bytes.
						outBuffer = (byte[])ArrayHelper.resize(outBuffer, new byte [TSBInteger.assign(extractedLen)], false, true);
						rSAKeyMaterial.loadSecret(outBuffer, 0, ( ((outBuffer) != null) ? outBuffer.length : 0));
						result = rSAKeyMaterial;
					}
					else
					{
						TElRSAKeyMaterial rSAKeyMaterial = new TElRSAKeyMaterial();
						rSAKeyMaterial.loadPublic(modulus, 0, ( ((modulus) != null) ? modulus.length : 0), exp, 0, ( ((exp) != null) ? exp.length : 0));
						result = rSAKeyMaterial;
					}

					return result;
				}
				else if ((algorithm == 16) || (algorithm == 20))
				{
					byte[] elGamalPrime = this.FKey.getElGamalPrime();
					Count = SBPGPUtils.mpIntSize(elGamalPrime, 0, ( ((elGamalPrime) != null) ? elGamalPrime.length : 0) ) - 2;
					p = (byte[])ArrayHelper.resize(p, new byte [Count], false, true);
					SBBufferUtils.sbMove(elGamalPrime, 2, p, 0, Count);
					byte[] elGamalGenerator = this.FKey.getElGamalGroupGenerator();
					Count = SBPGPUtils.mpIntSize(elGamalGenerator, 0, ( ((elGamalGenerator) != null) ? elGamalGenerator.length : 0) ) - 2;
					genPoint = (byte[])ArrayHelper.resize(genPoint, new byte [Count], false, true);
					SBBufferUtils.sbMove(elGamalGenerator, 2, genPoint, 0, Count);
					byte[] elGamalPublic = this.FKey.getElGamalPublicKeyValue();
					Count = SBPGPUtils.mpIntSize(elGamalPublic, 0, ( ((elGamalPublic) != null) ? elGamalPublic.length : 0) ) - 2;
					pubKey = (byte[])ArrayHelper.resize(pubKey, new byte [Count], false, true);
					SBBufferUtils.sbMove(elGamalPublic, 2, pubKey, 0, Count);
					if (publicPartOnly)
					{
						TElElGamalKeyMaterial elGamalKeyMaterial = new TElElGamalKeyMaterial();
						result = elGamalKeyMaterial;
						elGamalKeyMaterial.loadPublic(p, 0, ( ((p) != null) ? p.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0));
					}
					else
					{
						Count = SBPGPUtils.mpIntSize(buf1, 0, ( ((buf1) != null) ? buf1.length : 0) ) - 2;
						privateValue = (byte[])ArrayHelper.resize(privateValue, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, 2, privateValue, 0, Count);
						TElElGamalKeyMaterial elGamalKeyMaterial = new TElElGamalKeyMaterial();
						result = elGamalKeyMaterial;
						elGamalKeyMaterial.loadSecret(p, 0, ( ((p) != null) ? p.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0), privateValue, 0, ( ((privateValue) != null) ? privateValue.length : 0));
					}

					return result;
				}
				else if (algorithm == 17)
				{
					byte[] dsaPrime = this.FKey.getDSAPublicPrime();
					Count = SBPGPUtils.mpIntSize(dsaPrime, 0, ( ((dsaPrime) != null) ? dsaPrime.length : 0) ) - 2;
					p = (byte[])ArrayHelper.resize(p, new byte [Count], false, true);
					SBBufferUtils.sbMove(dsaPrime, 2, p, 0, Count);
					byte[] dsaOrder = this.FKey.getDSAPublicGroupOrder();
					Count = SBPGPUtils.mpIntSize(dsaOrder, 0, ( ((dsaOrder) != null) ? dsaOrder.length : 0) ) - 2;
					q = (byte[])ArrayHelper.resize(q, new byte [Count], false, true);
					SBBufferUtils.sbMove(dsaOrder, 2, q, 0, Count);
					byte[] dsaGenerator = this.FKey.getDSAPublicGroupGenerator();
					Count = SBPGPUtils.mpIntSize(dsaGenerator, 0, ( ((dsaGenerator) != null) ? dsaGenerator.length : 0) ) - 2;
					genPoint = (byte[])ArrayHelper.resize(genPoint, new byte [Count], false, true);
					SBBufferUtils.sbMove(dsaGenerator, 2, genPoint, 0, Count);
					byte[] dsaPublic = this.FKey.getDSAPublicKeyValue();
					Count = SBPGPUtils.mpIntSize(dsaPublic, 0, ( ((dsaPublic) != null) ? dsaPublic.length : 0) ) - 2;
					pubKey = (byte[])ArrayHelper.resize(pubKey, new byte [Count], false, true);
					SBBufferUtils.sbMove(dsaPublic, 2, pubKey, 0, Count);
					if (publicPartOnly)
					{
						TElDSAKeyMaterial dsaKey = new TElDSAKeyMaterial();
						result = dsaKey;
						dsaKey.importPublicKey(p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0));
					}
					else
					{
						Count = SBPGPUtils.mpIntSize(buf1, 0, ( ((buf1) != null) ? buf1.length : 0) ) - 2;
						privateValue = (byte[])ArrayHelper.resize(privateValue, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, 2, privateValue, 0, Count);
						TElDSAKeyMaterial dsaKey = new TElDSAKeyMaterial();
						// The one-element arrays carry outBuffer and its length in and out of
						// encodePrivateKey. As with RSA, the first call sizes the buffer and the
						// second fills it.
						byte[][] refarg__1 = new byte[][] { outBuffer };
						int[] refarg__2 = {0};
						dsaKey.encodePrivateKey(p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0), privateValue, 0, ( ((privateValue) != null) ? privateValue.length : 0),  refarg__1, 0, refarg__2);
						outBuffer =  refarg__1[0];
						Count =  refarg__2[0];
						outBuffer = (byte[])ArrayHelper.resize(outBuffer, new byte [Count], false, true);
						refarg__1 = new byte[][] { outBuffer };
						refarg__2 = new int[] { Count };
						dsaKey.encodePrivateKey(p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0), privateValue, 0, ( ((privateValue) != null) ? privateValue.length : 0),  refarg__1, 0, refarg__2);
						outBuffer =  refarg__1[0];
						// Trim to the length the filling call reports before loading.
						outBuffer = (byte[])ArrayHelper.resize(outBuffer, new byte [refarg__2[0]], false, true);
						dsaKey.loadSecret(outBuffer, 0, ( ((outBuffer) != null) ? outBuffer.length : 0));
						result = dsaKey;
					}

					return result;
				}
				else if ((algorithm == 18) || (algorithm == 19))
				{
					TElECKeyMaterial eCKeyMaterial = new TElECKeyMaterial();
					result = eCKeyMaterial;
					eCKeyMaterial.setCurveOID(this.FKey.getCurveOID());
					byte[] keyMaterial = this.FKey.getKeyMaterial(0);
					// When getCurve() returns 5, the EC material takes Q and D as raw points.
					if (this.getCurve() == 5)
						eCKeyMaterial.setRawPoints(true);
					//ECC points
					eCKeyMaterial.setQ(SBPGPUtils.extractPoint(keyMaterial, false));
					if (!publicPartOnly)
					{
						//ECC points
						eCKeyMaterial.setD(SBPGPUtils.extractPoint(buf1, false));
					}

					return result;
				}
				else if (algorithm == 22)
				{
					TElEdDSAKeyMaterial edDSAKeyMaterial = new TElEdDSAKeyMaterial();
					result = edDSAKeyMaterial;
					edDSAKeyMaterial.setPublicShare(SBPGPUtils.extractPoint(this.FKey.getKeyMaterial(0), false));
					if (!publicPartOnly)
					{
						//ECC points
						edDSAKeyMaterial.setSecretShare(SBPGPUtils.extractPoint(buf1, false));
					}

					return result;
				}
				else if ((algorithm == 25) || (algorithm == 26))
				{
					TElECKeyMaterial eCKeyMaterial = new TElECKeyMaterial();
					result = eCKeyMaterial;
					// Here Q and D are passed as stored, with no MPI parsing, so they are always
					// treated as raw points.
					eCKeyMaterial.setRawPoints(true);
					// The curve constant depends only on which of the two algorithm IDs is
					// present.
					eCKeyMaterial.setCurve((algorithm == 25) ? 25167 : 25168);
					eCKeyMaterial.setQ(this.FKey.getKeyMaterial(0));
					if (!publicPartOnly)
						eCKeyMaterial.setD(buf1);
					return result;
				}
				else if ((algorithm == 27) || (algorithm == 28))
				{
					TElEdDSAKeyMaterial edDSAKeyMaterial = new TElEdDSAKeyMaterial();
					result = edDSAKeyMaterial;
					if (algorithm == 27)
						edDSAKeyMaterial.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
					else
						edDSAKeyMaterial.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
					// The public share is key material 0 as stored, and the secret share is buf1
					// unparsed.
					edDSAKeyMaterial.setPublicShare(this.FKey.getKeyMaterial(0));
					if (!publicPartOnly)
						edDSAKeyMaterial.setSecretShare(buf1);
					return result;
				}

				// Any algorithm ID not matched above, including 4 to 15, gives null.
				return null;
			}
			finally
			{
				// This runs on every return and on exceptions, so every working buffer is released
				// whichever branch was taken.
				SBUtils.releaseArrays(new byte [][] { buf1 }, new byte [][] { outBuffer });
				SBUtils.releaseArrays(new byte [][] { modulus }, new byte [][] { exp }, new byte [][] { expPrivate }, new byte [][] { p }, new byte [][] { q }, new byte [][] { genPoint }, new byte [][] { privateValue }, new byte [][] { pubKey });
			}
		}
		catch (Throwable undeclared)
		{
			// checked exceptions of the callees are passed on undeclared
			throw rethrow(undeclared);
		}
	}
}
