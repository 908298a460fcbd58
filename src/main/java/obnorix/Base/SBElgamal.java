/*
 * Implements ElGamal key generation, signing, verification, encryption and decryption over TLInt
 * values, and DER encoding and decoding of keys and signatures. externalGenerate passes through
 * intExternalGenerate to a BigInteger safe-prime routine and converts its byte results into TLInt
 * outputs. generate instead builds p as 2·i·(chosen primes)+1, so every prime factor of p−1 is
 * known when it tests generator candidates. wienerQBits and its table size the primes in generate
 * and the random exponent in encrypt. The decode methods and encodeResult share one buffer rule:
 * when a caller's capacity is too small, the needed length is written back and false is returned.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * All members are static, so the class holds no per-key state; callers pass every key part and
 * output in as arguments.
 */
public final class SBElgamal
{
	static final String SB_ELGAMAL_OID = "";
	// Each row holds a modulus bit length and the exponent bit length used for it.
	static int[][] wienerQBitsMap;

	/**
	 * Builds the 19×2 table that wienerQBits scans from row 0 upward, returning the first row
	 * whose first column is at least the requested modulus length. The rows must therefore be in
	 * ascending order of that column, or a later, tighter row would never be reached.
	 */
	static
	{
		int[] dimensions = {19, 2};
		// Array.newInstance with dimensions {19, 2} yields an int[19][2], so every row exists with
		// two zeroed slots before it is filled.
		wienerQBitsMap = (int[][])Array.newInstance(int.class, dimensions);
		// Each call fills the two ints of one row: the modulus bound and the exponent length that
		// goes with it.
		ArrayHelper.fillFromString("", wienerQBitsMap[0], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[1], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[2], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[3], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[4], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[5], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[6], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[7], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[8], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[9], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[10], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[11], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[12], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[13], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[14], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[15], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[16], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[17], 2);
		ArrayHelper.fillFromString("", wienerQBitsMap[18], 2);
	}

	/**
	 * Always returns true, so callers may always take the externalGenerate path.
	 */
	public static final boolean externalGenerationSupported()
	{
		return true;
	}


	/**
	 * Fills the caller's p, g, x and y from one run of the BigInteger generator. It returns true
	 * only when all four conversions finish. On an exception, defaultExceptionHandler decides
	 * whether to rethrow it; otherwise false is returned and the outputs may be partly filled.
	 */
	public static final boolean externalGenerate(int modulusLength, TLInt p, TLInt g, TLInt x, TLInt y, TSBMathProgressFunc progressFunc, DestructibleObject owner)
	{
		progressFunc.fpcDeepCopy(new TSBMathProgressFunc());
		boolean result = false;
		byte[] rawP = new byte[0];
		byte[] rawG = new byte[0];
		byte[] rawX = new byte[0];
		byte[] rawY = new byte[0];
		try
		{
			// One-element arrays act as by-reference slots, so the callee can replace the buffer
			// and the new array can be read back afterwards.
			byte[][] _rawP = new byte[1][]; ArrayHelper.initArray(_rawP, 0); _rawP[0] = rawP;
			byte[][] _rawG = new byte[1][]; ArrayHelper.initArray(_rawG, 0); _rawG[0] = rawG;
			byte[][] _rawX = new byte[1][]; ArrayHelper.initArray(_rawX, 0); _rawX[0] = rawX;
			byte[][] _rawY = new byte[1][]; ArrayHelper.initArray(_rawY, 0); _rawY[0] = rawY;
			intExternalGenerate(modulusLength, _rawP, _rawG, _rawX, _rawY);
			rawP = _rawP[0];
			rawG = _rawG[0];
			rawX = _rawX[0];
			rawY = _rawY[0];
			try
			{
				// Each raw big-endian buffer is loaded into the matching TLInt object that the
				// caller owns; the TLInt references themselves are not replaced.
				SBMath.pointerToLInt(new TLInt[]{p}, rawP);
				SBMath.pointerToLInt(new TLInt[]{g}, rawG);
				SBMath.pointerToLInt(new TLInt[]{x}, rawX);
				SBMath.pointerToLInt(new TLInt[]{y}, rawY);
			}
			finally
			{
				// The raw buffers, including the private x, are released in finally, so they are
				// cleared even when a conversion throws.
				byte[][] mem__rawP = new byte[1][]; ArrayHelper.initArray(mem__rawP, 0); mem__rawP[0] = rawP;
				byte[][] mem__rawG = new byte[1][]; ArrayHelper.initArray(mem__rawG, 0); mem__rawG[0] = rawG;
				byte[][] mem__rawX = new byte[1][]; ArrayHelper.initArray(mem__rawX, 0); mem__rawX[0] = rawX;
				byte[][] mem__rawY = new byte[1][]; ArrayHelper.initArray(mem__rawY, 0); mem__rawY[0] = rawY;
				SBUtils.releaseArrays(mem__rawP, mem__rawG, mem__rawX, mem__rawY);
			}
			result = true;
		}
		catch (Exception e)
		{
			// A true result from the handler means the exception should propagate; false means it
			// is swallowed and the method reports failure.
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw e;
			}
		}
		return result;
	}


	/**
	 * The inner routine takes its outputs in the order p, g, y, x, while this method takes p, g,
	 * x, y. The holders are matched by name, so x still receives the private value and y the
	 * public one.
	 */
	public static final void intExternalGenerate(int modulusLength, byte[][] p, byte[][] g, byte[][] x, byte[][] y)
	{
		byte[][] _p = new byte[1][]; ArrayHelper.initArray(_p, 0);
		byte[][] _g = new byte[1][]; ArrayHelper.initArray(_g, 0);
		byte[][] _y = new byte[1][]; ArrayHelper.initArray(_y, 0);
		byte[][] _x = new byte[1][]; ArrayHelper.initArray(_x, 0);
		intExternalGenerateJava(modulusLength, _p, _g, _y, _x);
		p[0] = _p[0];
		g[0] = _g[0];
		y[0] = _y[0];
		x[0] = _x[0];
	}


	/**
	 * Generates a safe prime p = 2q+1 with q prime. It then picks g as a random square modulo p,
	 * picks the private x in [2^159, q−2], and sets y = g^x mod p. For example, modulusLength 1024
	 * gives a 1023-bit q and a 1024-bit p. modulusLength must be large enough that q exceeds
	 * 2^159+2; otherwise createRandomInRange throws.
	 */
	public static final boolean intExternalGenerateJava(int modulusLength, byte[][] p, byte[][] g, byte[][] y, byte[][] x)
	{
		boolean result = false;
		// Outputs start as null, so a swallowed exception leaves no partial key behind.
		p[0] = null;
		g[0] = null;
		y[0] = null;
		x[0] = null;
		try
		{
			Random rnd = new SecureRandom();
			BigInteger l1 = BigInteger.valueOf(1);
			BigInteger l2 = BigInteger.valueOf(2);
			int qLen = modulusLength - 1;
			while (true)
			{
				// This BigInteger constructor returns a probable prime of exactly qLen bits, so
				// 2q+1 has exactly modulusLength bits.
				BigInteger q = new BigInteger(qLen, 2, rnd);
				BigInteger iP = q.shiftLeft(1).add(l1);
				// Both numbers are rechecked at certainty 20, which is stronger than the certainty
				// of 2 used to draw q. The loop repeats until p and q both pass.
				if (iP.isProbablePrime(20) && q.isProbablePrime(20))
				{
					BigInteger right = iP.subtract(l2);
					BigInteger iG;
					do
					{
						// The base h is drawn from [2, p−2], and squaring it modulo p puts g among
						// the quadratic residues. A result of 1 is rejected and redrawn.
						BigInteger left = createRandomInRange(l2, right, rnd);
						iG = left.modPow(l2, iP);
					}
					while (iG.equals(l1));
					// The private exponent stays below q−1 and has at least 160 bits.
					BigInteger privX = createRandomInRange(l1.shiftLeft(159), q.subtract(l2), rnd);
					BigInteger pubY = iG.modPow(privX, iP);
					// BigInteger.toByteArray is big-endian two's complement and may carry a
					// leading zero byte. The two SB conversions turn it into this library's
					// integer byte form.
					p[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(iP.toByteArray()));
					g[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(iG.toByteArray()));
					y[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(pubY.toByteArray()));
					x[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privX.toByteArray()));
					return true;
				}
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw e;
			}
			return result;
		}
	}


	/**
	 * Returns a random value in [left, right]. Equal bounds return left, and left > right throws.
	 * When left has more than half of right's bits, the method shifts to [0, right−left], because
	 * drawing full-width numbers would rarely land in a narrow band near right. For example,
	 * left=2 and right=100 (7 bits) gives 2 ≤ 3.5, so 7-bit numbers 0..127 are drawn and 2..100
	 * are accepted.
	 */
	public static final BigInteger createRandomInRange(BigInteger left, BigInteger right, Random rnd)
	{
		try
		{
			BigInteger res = left;
			int result = res.compareTo(right);
			if (result < 0)
			{
				BigInteger l0 = BigInteger.valueOf(0);
				// The threshold is half of right's bit length. For example, right of 1024 bits
				// sends any left above 512 bits to the offset branch.
				double bargRndRange = right.bitLength() * 0.5;
				boolean bp1Large = left.bitLength() > bargRndRange;
				if (bp1Large)
				{
					BigInteger range = right.subtract(left);
					// The recursive call has left 0, whose bit length is 0, so it always takes the
					// sampling branch and never recurses again.
					BigInteger rndIn = createRandomInRange(l0, range, rnd);
					res = rndIn.add(left);
					return res;
				}
				else
				{
					int iternum = 0;
					while (true)
					{
						iternum = iternum + 1;
						// The draw is uniform over [0, 2^bitLength − 1]. Values outside [left,
						// right] are rejected, with up to 1000 tries.
						BigInteger candidate = new BigInteger(right.bitLength(), rnd);
						if (candidate.compareTo(res) >= 0 && candidate.compareTo(right) <= 0)
						{
							res = candidate;
							return res;
						}
						if (iternum < 1000)
						{
							continue;
						}
						break;
					}
					// After 1000 rejections the fallback draws fewer bits than right−left has. If
					// b is the bit length of right−left, the draw is below 2^(b−1) ≤ right−left,
					// so the result stays in [left, right).
					res = right.subtract(res);
					res = new BigInteger(res.bitLength() - 1, rnd);
					res = res.add(left);
				}
			}
			else if (result > 0)
			{
				throw new Exception("");
			}
			return res;
		}
		catch (Throwable e)
		{
			// Wraps nothing: checked exceptions pass to the caller unchanged and undeclared.
			throw rethrow(e);
		}
	}


	/**
	 * Works only for modulusLength ≥ 512; shorter lengths return false without touching the
	 * outputs. It splits the length into primeCount primes of qLen1 bits plus one prime i of pLen
	 * bits. For example, if wienerQBits returned 200 for 1024: qLen=823, primeCount=4, qLen1=205,
	 * pLen=204, atomsCount=max(14,15)=15. A search then looks for a subset whose product gives a
	 * prime of exactly modulusLength bits.
	 */
	public static final boolean generate(int modulusLength, TLInt p, TLInt g, TLInt x, TLInt y, TSBMathProgressFunc progressFunc, DestructibleObject owner)
	{
		try
		{
			NestedVars nested = new NestedVars();
			TSBMathProgressFunc localProgressFunc = new TSBMathProgressFunc();
			// The caller's progress callback is copied into a local object, and that copy is
			// passed to every math call below.
			progressFunc.fpcDeepCopy(localProgressFunc);
			boolean result = false;
			byte[] rPFact = new byte[0];
			TLInt[] iPFact = new TLInt[0];
			if (modulusLength >= 512)
			{
				int mWienerQLen = wienerQBits(modulusLength);
				int qLen = modulusLength - mWienerQLen - 1;
				int primeCount = qLen / mWienerQLen;
				int qLen1 = qLen / primeCount;
				int pLen = modulusLength - qLen1 * primeCount;
				// Spare primes beyond primeCount let nextPermutation try other subsets before all
				// primes are regenerated. The array also needs two free slots, for i and for the
				// factor 2, once the subset is packed to the front.
				int atomsCount = primeCount * 3 + 2;
				if (atomsCount < 15)
				{
					atomsCount = 15;
				}
				iPFact = (TLInt[])ArrayHelper.setLength(iPFact, new TLInt[atomsCount], false, true);
				rPFact = (byte[])ArrayHelper.setLength(rPFact, new byte[atomsCount], false, true);
				TLInt[] _i = new TLInt[1]; SBMath.lCreate(_i); TLInt i = _i[0];
				TLInt[] _nZ = new TLInt[1]; SBMath.lCreate(_nZ); TLInt nZ = _nZ[0];
				TLInt[] _nY = new TLInt[1]; SBMath.lCreate(_nY); TLInt nY = _nY[0];
				TLInt[] _nB = new TLInt[1]; SBMath.lCreate(_nB); TLInt nB = _nB[0];
				TLInt[] _nX1 = new TLInt[1]; SBMath.lCreate(_nX1); TLInt nX1 = _nX1[0];
				// Every slot gets its own TLInt object, and each is destroyed in finally.
				for (int j = 0; j <= atomsCount - 1; j++)
				{
					TLInt[] _factor = new TLInt[1];
					SBMath.lCreate(_factor);
					iPFact[j] = _factor[0];
				}
				boolean primeFound = false;
				// The candidate prime is built in place of p.
				TLInt iQ = p;
				try
				{
					outer:
					while (true)
					{
						try
						{
							// i gets pLen bits and every spare prime gets qLen1 bits. Any
							// EElMathException from these calls ends generation with result false.
							SBMath.lGenPrimeEx(i, pLen, false, localProgressFunc, owner, true);
							for (int j = 0; j <= atomsCount - 1; j++)
							{
								SBMath.lGenPrimeEx(iPFact[j], qLen1, false, localProgressFunc, owner, false);
							}
						}
						catch (EElMathException e)
						{
							break outer;
						}
						// The first selection marks slots 0..primeCount−1. nextPermutation keeps
						// the number of marked slots the same, so each candidate uses exactly
						// primeCount spare primes.
						for (int j = primeCount; j <= atomsCount - 1; j++)
						{
							rPFact[j] = 0;
						}
						for (int j = 0; j <= primeCount - 1; j++)
						{
							rPFact[j] = 1;
						}
						int tooShort = 0;
						int tooLong = 0;
						while (true)
						{
							// Candidate is 2 * i * (selected factors) + 1.
							TLInt[] _nX = {iQ};
							SBMath.lMultSh(i, 2, _nX);
							TLInt nX = _nX[0];
							// Each marked prime is multiplied into nX1 and then copied back into
							// nX, because the product is written to a separate object from its
							// input.
							for (int j = 0; j <= atomsCount - 1; j++)
							{
								if ((rPFact[j] & 0xff) == 1)
								{
									TLInt[] _product = {nX1};
									SBMath.lMult(nX, iPFact[j], _product);
									nX1 = _product[0];
									TLInt[] _copy = {nX};
									SBMath.lCopy(_copy, nX1);
									nX = _copy[0];
								}
							}
							TLInt[] _iQ = {nX};
							SBMath.lAdd(nX, 1, _iQ);
							iQ = _iQ[0];
							// The bit count of the candidate decides whether its length is
							// adjusted, it is tested for primality, or it is skipped.
							int canbe = SBMath.lBitCount(iQ);
							// The tooShort counter rises only while candidates are short. After 20
							// short ones, i is regenerated one bit longer and both counters reset.
							// The branch below does the same for long candidates with one bit
							// less.
							if (modulusLength > canbe && ++tooShort >= 20)
							{
								pLen++;
								try
								{
									SBMath.lGenPrimeEx(i, pLen, false, localProgressFunc, owner, true);
									tooLong = 0;
									tooShort = 0;
								}
								catch (EElMathException e)
								{
									break outer;
								}
							}
							if (modulusLength < canbe && ++tooLong >= 20)
							{
								pLen--;
								try
								{
									SBMath.lGenPrimeEx(i, pLen, false, localProgressFunc, owner, true);
									tooLong = 0;
									tooShort = 0;
								}
								catch (EElMathException e)
								{
									break outer;
								}
							}
							if (modulusLength == canbe)
							{
								try
								{
									// Lets the handler below catch EElMathException.
									if (false)
									{
										throw (EElMathException)null;
									}
									// Only a candidate of exactly modulusLength bits is tested for
									// primality.
									if (SBMath.lIsPrime(iQ, localProgressFunc, owner, true))
									{
										primeFound = true;
									}
								}
								catch (EElMathException e)
								{
									break outer;
								}
							}
							if (!primeFound)
							{
								byte[][] _rPFact = new byte[1][]; ArrayHelper.initArray(_rPFact, 0); _rPFact[0] = rPFact;
								// When the candidate is not prime, the next subset of the same
								// size is tried with the same primes. Once nextPermutation runs
								// out, control falls through to the outer loop.
								boolean hasNext = nextPermutation(nested, _rPFact);
								rPFact = _rPFact[0];
								if (hasNext)
								{
									continue;
								}
							}
							if (!primeFound)
							{
								// Reached only when every subset has failed; the outer loop then
								// regenerates i and all spare primes.
								continue outer;
							}
							TLInt[] _nZ1 = {nZ};
							// nZ holds p−1, the value whose prime factors are tested against each
							// generator candidate.
							SBMath.lSub(iQ, 1, _nZ1);
							nZ = _nZ1[0];
							// Move the selected factors to the front, followed by i.
							int exponentLeft = 0;
							for (int j = 0; j <= atomsCount - 1; j++)
							{
								if ((rPFact[j] & 0xff) == 1)
								{
									if (exponentLeft != j)
									{
										TLInt[] _left = {iPFact[exponentLeft]};
										TLInt[] _right = {iPFact[j]};
										SBMath.lSwap(_left, _right);
										iPFact[exponentLeft] = _left[0];
										iPFact[j] = _right[0];
									}
									exponentLeft = exponentLeft + 1;
								}
							}
							// Swapping i into the slot after the packed factors moves the
							// unselected prime that sat there into i. That prime is destroyed in
							// finally like the others.
							TLInt[] _last = {iPFact[exponentLeft]};
							TLInt[] _big = {i};
							SBMath.lSwap(_last, _big);
							iPFact[exponentLeft] = _last[0];
							i = _big[0];
							int factorCount = exponentLeft + 1;
							// The slot after i is overwritten with the small integer 2. The factor
							// list 0..factorCount now holds every prime of p−1 = 2·i·(selected
							// primes).
							TLInt two = iPFact[factorCount];
							two.Length = 1;
							two.Digits[0] = 2;
							// g is set to 4 and then incremented before each test, so the
							// candidates are 5, 6, 7 and so on.
							g.Digits[0] = 4;
							g.Length = 1;
							boolean generatorFound = false;
							while (true)
							{
								g.Digits[0]++;
								// For each prime f, this computes g^((p−1)/f) mod p. A result of 1
								// rejects the candidate, and g passes only when no prime gives 1.
								for (int j = 0; j <= factorCount; j++)
								{
									TLInt[] _quotient = {nY};
									TLInt[] _remainder = {nB};
									SBMath.lDivMod(nZ, iPFact[j], _quotient, _remainder);
									nY = _quotient[0];
									nB = _remainder[0];
									try
									{
										// Lets the handler below catch EElMathException.
										if (false)
										{
											throw (EElMathException)null;
										}
										TLInt[] _power = {nB};
										SBMath.lmModPower(g, nY, iQ, _power, localProgressFunc, owner, true);
										nB = _power[0];
									}
									catch (EElMathException e)
									{
										break outer;
									}
									TLInt[] _trimmed = {nB};
									// Trimming normalises the length of the result before lIsOne
									// compares it.
									SBMath.lTrim(_trimmed);
									nB = _trimmed[0];
									if (SBMath.lIsOne(nB))
									{
										break;
									}
									// The flag is set only after the last prime, the factor 2, has
									// also given a result other than 1.
									if (factorCount == j)
									{
										generatorFound = true;
									}
								}
								if (!generatorFound)
								{
									continue;
								}
								TLInt[] _x = {x};
								// The length argument is pLen·2/8; for example, pLen 204 gives 51.
								// The random value is written into the caller's x object.
								SBRandom.sbRndGenerateLInt(_x[0], pLen << 1 >>> 3);
								TLInt privX = _x[0];
								// Shifting right until x is no longer greater than p keeps the
								// private exponent within the modulus.
								while (SBMath.lGreater(privX, iQ))
								{
									TLInt[] _shr = {privX};
									SBMath.lShr(_shr);
									privX = _shr[0];
								}
								TLInt[] _enabled = {privX};
								SBMath.lEnableFirstBit(_enabled);
								privX = _enabled[0];
								try
								{
									// Lets the handler below catch EElMathException.
									if (false)
									{
										throw (EElMathException)null;
									}
									// y is written into the caller's object. Setting result and
									// leaving the outer loop marks success, and finally still
									// runs.
									SBMath.lmModPower(g, privX, iQ, new TLInt[]{y}, localProgressFunc, owner, true);
									result = true;
									break outer;
								}
								catch (EElMathException e)
								{
									break outer;
								}
							}
						}
					}
				}
				finally
				{
					// Only temporaries are destroyed here; p, g, x and y stay with the caller.
					byte[][] mem__rPFact = new byte[1][]; ArrayHelper.initArray(mem__rPFact, 0); mem__rPFact[0] = rPFact;
					SBUtils.releaseArray(mem__rPFact);
					SBMath.lDestroy(new TLInt[]{nY});
					SBMath.lDestroy(new TLInt[]{nB});
					SBMath.lDestroy(new TLInt[]{i});
					SBMath.lDestroy(new TLInt[]{nZ});
					SBMath.lDestroy(new TLInt[]{nX1});
					for (int j = 0; j <= atomsCount - 1; j++)
					{
						TLInt[] _factor = {iPFact[j]};
						SBMath.lDestroy(_factor);
						iPFact[j] = _factor[0];
					}
				}
				return result;
			}
			// Reached only for modulusLength below 512, which always returns false.
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}


	/**
	 * Signs the integer k with private x: a random exponent is drawn per signature, r = g^exponent
	 * mod p, and s = (k − r·x)·m mod in, where m comes from lgcd. The method returns false without
	 * computing anything if k, g or x is greater than p.
	 */
	public static final boolean sign(TLInt k, TLInt p, TLInt g, TLInt x, TLInt r, TLInt s)
	{
		try
		{
			boolean result = false;
			TLInt ik = null;
			TLInt m = null;
			TLInt j = null;
			TLInt in = null;
			TLInt l = null;
			TLInt out = null;
			if (SBMath.lGreater(k, p) || SBMath.lGreater(g, p) || SBMath.lGreater(x, p))
			{
				return result;
			}
			TLInt[] _ik = new TLInt[1]; SBMath.lCreate(_ik); ik = _ik[0];
			TLInt[] _m = new TLInt[1]; SBMath.lCreate(_m); m = _m[0];
			TLInt[] _j = new TLInt[1]; SBMath.lCreate(_j); j = _j[0];
			TLInt[] _in = new TLInt[1]; SBMath.lCreate(_in); in = _in[0];
			TLInt[] _l = new TLInt[1]; SBMath.lCreate(_l); l = _l[0];
			TLInt[] _out = new TLInt[1]; SBMath.lCreate(_out); out = _out[0];

			try
			{
				TLInt[] _in1 = {in};
				// in is computed once from p and out, and it serves as the modulus for the s
				// arithmetic.
				SBMath.lSub(p, out, _in1);
				in = _in1[0];
				while (true)
				{
					TLInt[] _ik1 = {ik};
					// The random exponent uses p's length, is halved until it is no greater than
					// p, and then gets lEnableFirstBit applied.
					SBMath.lGenerate(_ik1, SBMath.lLength(p));
					ik = _ik1[0];
					while (SBMath.lGreater(ik, p))
					{
						TLInt[] _shr = {ik};
						SBMath.lShr(_shr);
						ik = _shr[0];
					}
					TLInt[] _ik2 = {ik};
					SBMath.lEnableFirstBit(_ik2);
					ik = _ik2[0];

					TLInt[] _j1 = {j};
					TLInt[] _m1 = {m};
					// lgcd returns the gcd in j and a second value in m, which later multiplies s.
					// Exponents whose gcd with in is not one are redrawn.
					SBMath.lgcd(ik, in, _j1, _m1);
					j = _j1[0];
					m = _m1[0];

					if (SBMath.lIsOne(j) == false)
					{
						continue;
					}

					TLInt[] _r = {r};
					// r is written into the caller's object and read back through rValue.
					SBMath.lmModPower(g, ik, p, _r, new TSBMathProgressFunc(), null, false);
					TLInt rValue = _r[0];
					TLInt[] _j2 = {j};
					SBMath.lMult(rValue, x, _j2);
					j = _j2[0];
					TLInt[] _l1 = {l};
					// l = r·x mod in, so 0 ≤ l < in.
					SBMath.lModEx(j, in, _l1);
					l = _l1[0];
					// Adding in when k ≤ l keeps j − l positive, since l < in. For example, with
					// in=10, k=3 and l=7, j becomes 13 and the difference is 6.
					if (SBMath.lGreater(k, l))
					{
						TLInt[] _j3 = {j};
						SBMath.lCopy(_j3, k);
						j = _j3[0];
					}
					else
					{
						TLInt[] _j3 = {j};
						SBMath.lAdd(k, in, _j3);
						j = _j3[0];
					}

					TLInt[] _s = {s};
					SBMath.lSub(j, l, _s);
					TLInt sValue = _s[0];
					TLInt[] _j4 = {j};
					SBMath.lMult(sValue, m, _j4);
					j = _j4[0];
					// The final reduction writes into sValue, which is the caller's s object.
					SBMath.lModEx(j, in, new TLInt[]{sValue});
					return true;
				}
			}
			finally
			{
				SBMath.lDestroy(new TLInt[]{ik});
				SBMath.lDestroy(new TLInt[]{m});
				SBMath.lDestroy(new TLInt[]{j});
				SBMath.lDestroy(new TLInt[]{in});
				SBMath.lDestroy(new TLInt[]{l});
				SBMath.lDestroy(new TLInt[]{out});
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}


	/**
	 * Checks g^k ≡ y^r · r^s (mod p). It returns false early if any input is greater than p, and
	 * otherwise reports whether the two sides match.
	 */
	public static final boolean verify(TLInt k, TLInt p, TLInt g, TLInt y, TLInt r, TLInt s)
	{
		boolean result = false;
		TLInt i = null;
		TLInt j = null;
		TLInt l = null;
		if (SBMath.lGreater(k, p) || SBMath.lGreater(g, p) || SBMath.lGreater(y, p) || SBMath.lGreater(r, p) || SBMath.lGreater(s, p))
		{
			return result;
		}
		TLInt[] _i = new TLInt[1]; SBMath.lCreate(_i); i = _i[0];
		TLInt[] _j = new TLInt[1]; SBMath.lCreate(_j); j = _j[0];
		TLInt[] _l = new TLInt[1]; SBMath.lCreate(_l); l = _l[0];

		try
		{
			TLInt[] _i1 = {i};
			// i = y^r mod p and j = r^s mod p; their product is then reduced back into i.
			SBMath.lmModPower(y, r, p, _i1, new TSBMathProgressFunc(), null, false);
			i = _i1[0];
			TLInt[] _j1 = {j};
			SBMath.lmModPower(r, s, p, _j1, new TSBMathProgressFunc(), null, false);
			j = _j1[0];
			TLInt[] _l1 = {l};
			SBMath.lMult(i, j, _l1);
			l = _l1[0];
			TLInt[] _i2 = {i};
			SBMath.lModEx(l, p, _i2);
			i = _i2[0];
			TLInt[] _j2 = {j};
			SBMath.lmModPower(g, k, p, _j2, new TSBMathProgressFunc(), null, false);
			j = _j2[0];
			// j now holds g^k mod p, and the result is true exactly when it equals the reduced
			// product.
			result = SBMath.lEqual(j, i);
		}
		finally
		{
			SBMath.lDestroy(new TLInt[]{i});
			SBMath.lDestroy(new TLInt[]{j});
			SBMath.lDestroy(new TLInt[]{l});
		}
		return result;
	}


	/**
	 * Advances a 0/1 selection to the next one with the same number of ones and returns false when
	 * no next one exists. For example, [1,1,0,0] becomes [1,0,1,0], then [0,1,1,0], then
	 * [1,0,0,1]. A null, empty or all-zero array, or one whose first run of ones ends at the last
	 * slot, returns false unchanged.
	 */
	public static final boolean nextPermutation(NestedVars nested, byte[][] s)
	{
		boolean result = false;
		int len = s[0] != null ? s[0].length : 0;
		int none = 0;
		int pos = 0;
		// The first loop skips leading zeros and the second walks the first run of ones, so pos
		// ends just past that run.
		while (pos < len && ((s[0][pos] & 0xff) == none))
		{
			pos = pos + 1;
		}
		int lenOfZeros = pos;
		while (pos < len && ((s[0][pos] & 0xff) != none))
		{
			pos = pos + 1;
		}
		int lenOfOnes = pos - lenOfZeros;
		if (len > pos)
		{
			// The zero after the run becomes one. lenOfOnes−1 ones move to the front and the rest
			// of the run is cleared, which keeps the count of ones unchanged.
			s[0][pos] = (byte)(s[0][pos - 1] & 0xff);
			for (int j = 0; j <= lenOfOnes - 2; j++)
			{
				s[0][j] = (byte)(s[0][j + lenOfZeros] & 0xff);
			}
			for (int j = lenOfOnes - 1; j <= pos - 1; j++)
			{
				s[0][j] = 0;
			}
			result = true;
		}
		return result;
	}


	/**
	 * Makes a big-endian magnitude usable as DER INTEGER content by prefixing 0x00 when the top
	 * bit is set, so the value stays positive. For example, [0x80,0x01] becomes [0x00,0x80,0x01].
	 * Null or empty input gives the single byte 0x00.
	 */
	public static final byte[] formatIntegerValue(byte[] val)
	{
		byte[] result = new byte[0];
		int ilen = val != null ? val.length : 0;
		if (ilen != 0)
		{
			if ((val[0] & 0xff) < 0x80)
			{
				result = (byte[])ArrayHelper.setLength(result, new byte[ilen], false, true);
				SBBufferUtils.sbMove(val, 0, result, 0, ilen);
			}
			else
			{
				result = (byte[])ArrayHelper.setLength(result, new byte[ilen + 1], false, true);
				SBBufferUtils.sbMove(val, 0, result, 1, ilen);
				result[0] = (byte)0;
			}
		}
		else
		{
			result = SBBufferUtils.getByteArrayFromByte((byte)0);
		}
		return result;
	}


	/**
	 * Builds SEQUENCE { SEQUENCE { OID, SEQUENCE { INTEGER p, INTEGER g } }, BIT STRING }, where
	 * the BIT STRING holds 0x00 followed by the DER INTEGER for y. The result and the length
	 * handling come from the final saveToBuffer call on the caller's buffer and length.
	 */
	public static final boolean encodePublicKey(byte[] p, byte[] g, byte[] y, byte[][] publicKey, int[] publicKeyLen)
	{
		try
		{
			boolean result = false;
			byte[] rawPublicKey = new byte[0];
			TElASN1SimpleTag tag1 = null;
			TElASN1ConstrainedTag tag3 = TElASN1ConstrainedTag.createInstance();
			try
			{
				tag3.setTagId((byte)48);
				// addField(true) adds a constructed child and getField returns it, so each step
				// descends one level into the tree.
				TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag)tag3.getField(tag3.addField(true));
				tag2.setTagId((byte)48);
				tag1 = (TElASN1SimpleTag)tag2.getField(tag2.addField(false));
				tag1.setTagId((byte)6);
				tag1.setContent(SBStrUtils.strToOID(""));
				// tag2 is moved to the inner SEQUENCE, which receives p and g.
				tag2 = (TElASN1ConstrainedTag)tag2.getField(tag2.addField(true));
				tag2.setTagId((byte)48);
				tag1 = (TElASN1SimpleTag)tag2.getField(tag2.addField(false));
				tag1.setTagId((byte)2);
				tag1.setContent(formatIntegerValue(p));
				tag1 = (TElASN1SimpleTag)tag2.getField(tag2.addField(false));
				tag1.setTagId((byte)2);
				tag1.setContent(formatIntegerValue(g));

				TElASN1SimpleTag tag4 = TElASN1SimpleTag.createInstance();
				try
				{
					tag4.setTagId((byte)2);
					tag4.setContent(formatIntegerValue(y));
					int[] rawPublicKeyLen = new int[]{0};
					byte[][] _rawPublicKey2 = new byte[1][]; ArrayHelper.initArray(_rawPublicKey2, 0); _rawPublicKey2[0] = rawPublicKey;
					// The first save uses an empty buffer to learn the encoded size. The buffer is
					// then sized, saved into again, and trimmed to the length actually written.
					tag4.saveToBuffer(_rawPublicKey2, rawPublicKeyLen); rawPublicKey = _rawPublicKey2[0];
					rawPublicKey = (byte[])ArrayHelper.setLength(rawPublicKey, new byte[rawPublicKeyLen[0]], false, true);
					{
						byte[][] _rawPublicKey = new byte[1][]; ArrayHelper.initArray(_rawPublicKey, 0); _rawPublicKey[0] = rawPublicKey;
						tag4.saveToBuffer(_rawPublicKey, rawPublicKeyLen); rawPublicKey = _rawPublicKey[0];
					}
					rawPublicKey = (byte[])ArrayHelper.setLength(rawPublicKey, new byte[rawPublicKeyLen[0]], false, true);
				}
				finally
				{
					Object[] __tag4 = new Object[]{ tag4 };
					SBUtils.freeAndNil(__tag4);
					tag4 = (TElASN1SimpleTag)__tag4[0];
				}
				tag1 = (TElASN1SimpleTag)tag3.getField(tag3.addField(false));
				tag1.setTagId((byte)3);
				// The leading 0 is the BIT STRING's count of unused bits.
				tag1.setContent(SBBufferUtils.sbConcatArrays((byte)0, rawPublicKey));
				byte[][] _publicKey = new byte[1][]; ArrayHelper.initArray(_publicKey, 0); _publicKey[0] = publicKey[0];
				result = tag3.saveToBuffer(_publicKey, publicKeyLen); publicKey[0] = _publicKey[0];
			}
			finally
			{
				Object[] __tag3 = new Object[]{ tag3 };
				SBUtils.freeAndNil(__tag3);
				tag3 = (TElASN1ConstrainedTag)__tag3[0];
				byte[][] mem__rawPublicKey6 = new byte[1][]; ArrayHelper.initArray(mem__rawPublicKey6, 0); mem__rawPublicKey6[0] = rawPublicKey;
				SBUtils.releaseArray(mem__rawPublicKey6);
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}


	/**
	 * Extracts p, g and y from the layout written by encodePublicKey. If the input is longer than
	 * any of the three capacities, all three lengths are set to the input length and false is
	 * returned; that bound is enough for every part. Malformed structure returns false without
	 * changing lengths.
	 */
	public static final boolean decodePublicKey(byte[] publicKey, byte[][] p, int[] pLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen)
	{
		boolean result = false;
		int bufLen = publicKey != null ? publicKey.length : 0;
		if ((bufLen > pLen[0]) || (bufLen > gLen[0]) || (bufLen > yLen[0]))
		{
			pLen[0] = bufLen;
			gLen[0] = bufLen;
			yLen[0] = bufLen;
			return result;
		}
		TElASN1ConstrainedTag tag2 = new TElASN1ConstrainedTag();
		try
		{
			if ((tag2.loadFromBuffer(publicKey) == false) || (tag2.getCount() != 1) || (tag2.getField(0).checkType((byte)(48), true) == false) || (((TElASN1ConstrainedTag)(tag2.getField(0))).getCount() != 2) || (((TElASN1ConstrainedTag)(tag2.getField(0))).getField(0).checkType((byte)(48), true) == false) || (((TElASN1ConstrainedTag)(tag2.getField(0))).getField(1).checkType((byte)(3), false) == false))
			{
				return result;
			}
			TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)(tag2.getField(0))).getField(0);
			if ((tag1.getCount() != 2) || (tag1.getField(0).checkType((byte)(6), false) == false) || (tag1.getField(1).checkType((byte)(48), true) == false) || (SBBufferUtils.compareContent(((TElASN1SimpleTag)(tag1.getField(0))).getContent(), SBStrUtils.strToOID("")) == false))
			{
				return result;
			}
			TElASN1ConstrainedTag tag3 = (TElASN1ConstrainedTag)tag1.getField(1);
			if ((tag3.getCount() != 2) || (tag3.getField(0).checkType((byte)(2), false) == false) || (tag3.getField(1).checkType((byte)(2), false) == false))
			{
				return result;
			}
			byte[] contentP = ((TElASN1SimpleTag)(tag3.getField(0))).getContent();
			// After the structure checks, each part's size is compared with its capacity. The
			// lengths are always updated to the sizes found, so a failed call tells the caller how
			// much room to provide.
			boolean resFail = (contentP != null ? contentP.length : 0) > pLen[0];
			if (resFail == false)
			{
				byte[] contentG = ((TElASN1SimpleTag)(tag3.getField(1))).getContent();
				resFail = (contentG != null ? contentG.length : 0) > gLen[0];
			}
			if (resFail == false)
			{
				// This check uses the whole BIT STRING content, which is longer than the y INTEGER
				// inside it. A capacity that passes here is therefore enough for the copy below.
				byte[] contentY = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tag2.getField(0))).getField(1))).getContent();
				resFail = (contentY != null ? contentY.length : 0) > yLen[0];
			}
			byte[] newP = ((TElASN1SimpleTag)(tag3.getField(0))).getContent();
			pLen[0] = newP != null ? newP.length : 0;
			byte[] newG = ((TElASN1SimpleTag)(tag3.getField(1))).getContent();
			gLen[0] = newG != null ? newG.length : 0;
			byte[] newY = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tag2.getField(0))).getField(1))).getContent();
			yLen[0] = newY != null ? newY.length : 0;
			if (resFail)
			{
				return result;
			}
			SBBufferUtils.sbMove(((TElASN1SimpleTag)(tag3.getField(0))).getContent(), 0, p[0], 0, pLen[0]);
			SBBufferUtils.sbMove(((TElASN1SimpleTag)(tag3.getField(1))).getContent(), 0, g[0], 0, gLen[0]);
			byte[] rawY = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tag2.getField(0))).getField(1))).getContent();
			// Skip the unused-bits byte of the BIT STRING.
			if (rawY != null && rawY.length > 0 && ((rawY[0] & 0xFF) == 0))
			{
				rawY = SBBufferUtils.cloneArray(rawY, 1, rawY.length - 1);
			}
			// The BIT STRING payload is itself a DER INTEGER, so its inner value is parsed out and
			// yLen is reset to that value's length.
			rawY = SBASN1Tree.asn1ReadSimpleValue(rawY, new int[]{0});
			int tmp3 = rawY != null ? rawY.length : 0;
			yLen[0] = tmp3;
			SBBufferUtils.sbMove(rawY, 0, y[0], 0, yLen[0]);
			result = true;
		}
		finally
		{
			Object[] __tag2 = new Object[]{ tag2 };
			SBUtils.freeAndNil(__tag2);
			tag2 = (TElASN1ConstrainedTag)__tag2[0];
		}
		return result;
	}


	/**
	 * Builds SEQUENCE { INTEGER 0, SEQUENCE { OID, SEQUENCE { INTEGER p, INTEGER g } }, BIT STRING
	 * }, where the BIT STRING holds 0x00 followed by the DER INTEGER for x. It uses the same
	 * two-pass sizing as encodePublicKey.
	 */
	public static final boolean encodePrivateKey(byte[] p, byte[] g, byte[] x, byte[][] privateKey, int[] privateKeyLen)
	{
		try
		{
			boolean result = false;
			byte[] rawPrivateKey = new byte[0];
			TElASN1SimpleTag tag1 = null;
			TElASN1ConstrainedTag tag2 = TElASN1ConstrainedTag.createInstance();
			try
			{
				tag2.setTagId((byte)48);
				tag1 = (TElASN1SimpleTag)tag2.getField(tag2.addField(false));
				tag1.setTagId((byte)2);
				SBASN1Tree.asn1WriteInteger(tag1, 0);

				TElASN1ConstrainedTag tag3 = (TElASN1ConstrainedTag)tag2.getField(tag2.addField(true));
				tag3.setTagId((byte)48);
				tag1 = (TElASN1SimpleTag)tag3.getField(tag3.addField(false));
				tag1.setTagId((byte)6);
				tag1.setContent(SBStrUtils.strToOID(""));
				tag3 = (TElASN1ConstrainedTag)tag3.getField(tag3.addField(true));
				tag3.setTagId((byte)48);
				tag1 = (TElASN1SimpleTag)tag3.getField(tag3.addField(false));
				tag1.setTagId((byte)2);
				tag1.setContent(formatIntegerValue(p));
				tag1 = (TElASN1SimpleTag)tag3.getField(tag3.addField(false));
				tag1.setTagId((byte)2);
				tag1.setContent(formatIntegerValue(g));

				TElASN1SimpleTag tag4 = TElASN1SimpleTag.createInstance();
				try
				{
					tag4.setTagId((byte)2);
					tag4.setContent(formatIntegerValue(x));
					int[] rawPrivateKeyLen = new int[]{0};
					byte[][] _rawPrivateKey2 = new byte[1][]; ArrayHelper.initArray(_rawPrivateKey2, 0); _rawPrivateKey2[0] = rawPrivateKey;
					tag4.saveToBuffer(_rawPrivateKey2, rawPrivateKeyLen); rawPrivateKey = _rawPrivateKey2[0];
					rawPrivateKey = (byte[])ArrayHelper.setLength(rawPrivateKey, new byte[rawPrivateKeyLen[0]], false, true);
					{
						byte[][] _rawPrivateKey = new byte[1][]; ArrayHelper.initArray(_rawPrivateKey, 0); _rawPrivateKey[0] = rawPrivateKey;
						tag4.saveToBuffer(_rawPrivateKey, rawPrivateKeyLen); rawPrivateKey = _rawPrivateKey[0];
					}
					rawPrivateKey = (byte[])ArrayHelper.setLength(rawPrivateKey, new byte[rawPrivateKeyLen[0]], false, true);
				}
				finally
				{
					Object[] __tag4 = new Object[]{ tag4 };
					SBUtils.freeAndNil(__tag4);
					tag4 = (TElASN1SimpleTag)__tag4[0];
				}
				tag1 = (TElASN1SimpleTag)tag2.getField(tag2.addField(false));
				tag1.setTagId((byte)3);
				tag1.setContent(SBBufferUtils.sbConcatArrays((byte)0, rawPrivateKey));
				byte[][] _privateKey = new byte[1][]; ArrayHelper.initArray(_privateKey, 0); _privateKey[0] = privateKey[0];
				result = tag2.saveToBuffer(_privateKey, privateKeyLen); privateKey[0] = _privateKey[0];
			}
			finally
			{
				Object[] __tag2 = new Object[]{ tag2 };
				SBUtils.freeAndNil(__tag2);
				tag2 = (TElASN1ConstrainedTag)__tag2[0];
				byte[][] mem__rawPrivateKey6 = new byte[1][]; ArrayHelper.initArray(mem__rawPrivateKey6, 0); mem__rawPrivateKey6[0] = rawPrivateKey;
				SBUtils.releaseArray(mem__rawPrivateKey6);
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}


	/**
	 * Mirrors decodePublicKey for the layout written by encodePrivateKey. It also requires three
	 * top-level fields and a leading INTEGER equal to 0, and takes x from the third field.
	 */
	public static final boolean decodePrivateKey(byte[] privateKey, byte[][] p, int[] pLen, byte[][] g, int[] gLen, byte[][] x, int[] xLen)
	{
		boolean result = false;
		int bufLen = privateKey != null ? privateKey.length : 0;
		if ((bufLen > pLen[0]) || (bufLen > gLen[0]) || (bufLen > xLen[0]))
		{
			pLen[0] = bufLen;
			gLen[0] = bufLen;
			xLen[0] = bufLen;
			return result;
		}
		TElASN1ConstrainedTag tag2 = new TElASN1ConstrainedTag();
		try
		{
			if ((tag2.loadFromBuffer(privateKey) == false) || (tag2.getCount() != 1) || (tag2.getField(0).checkType((byte)(48), true) == false) || (((TElASN1ConstrainedTag)(tag2.getField(0))).getCount() != 3) || (((TElASN1ConstrainedTag)(tag2.getField(0))).getField(0).checkType((byte)(2), false) == false) || (((TElASN1ConstrainedTag)(tag2.getField(0))).getField(1).checkType((byte)(48), true) == false) || (((TElASN1ConstrainedTag)(tag2.getField(0))).getField(2).checkType((byte)(3), false) == false))
			{
				return result;
			}
			// A first INTEGER other than 0 is rejected before any lengths are updated.
			if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag2.getField(0)).getField(0)) != 0)
			{
				return result;
			}
			TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)(tag2.getField(0))).getField(1);
			if ((tag1.getCount() != 2) || (tag1.getField(0).checkType((byte)(6), false) == false) || (tag1.getField(1).checkType((byte)(48), true) == false) || (SBBufferUtils.compareContent(((TElASN1SimpleTag)(tag1.getField(0))).getContent(), SBStrUtils.strToOID("")) == false))
			{
				return result;
			}
			TElASN1ConstrainedTag tag3 = (TElASN1ConstrainedTag)tag1.getField(1);
			if ((tag3.getCount() != 2) || (tag3.getField(0).checkType((byte)(2), false) == false) || (tag3.getField(1).checkType((byte)(2), false) == false))
			{
				return result;
			}
			byte[] contentP = ((TElASN1SimpleTag)(tag3.getField(0))).getContent();
			boolean resFail = (contentP != null ? contentP.length : 0) > pLen[0];
			if (resFail == false)
			{
				byte[] contentG = ((TElASN1SimpleTag)(tag3.getField(1))).getContent();
				resFail = (contentG != null ? contentG.length : 0) > gLen[0];
			}
			if (resFail == false)
			{
				byte[] contentX = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tag2.getField(0))).getField(2))).getContent();
				resFail = (contentX != null ? contentX.length : 0) > xLen[0];
			}
			byte[] newP = ((TElASN1SimpleTag)(tag3.getField(0))).getContent();
			pLen[0] = newP != null ? newP.length : 0;
			byte[] newG = ((TElASN1SimpleTag)(tag3.getField(1))).getContent();
			gLen[0] = newG != null ? newG.length : 0;
			byte[] newX = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tag2.getField(0))).getField(2))).getContent();
			xLen[0] = newX != null ? newX.length : 0;
			if (resFail)
			{
				return result;
			}
			SBBufferUtils.sbMove(((TElASN1SimpleTag)(tag3.getField(0))).getContent(), 0, p[0], 0, pLen[0]);
			SBBufferUtils.sbMove(((TElASN1SimpleTag)(tag3.getField(1))).getContent(), 0, g[0], 0, gLen[0]);
			byte[] rawX = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(tag2.getField(0))).getField(2))).getContent();
			// Skip the unused-bits byte of the BIT STRING.
			if (rawX != null && rawX.length > 0 && ((rawX[0] & 0xFF) == 0))
			{
				rawX = SBBufferUtils.cloneArray(rawX, 1, rawX.length - 1);
			}
			rawX = SBASN1Tree.asn1ReadSimpleValue(rawX, new int[]{0});

			int tmp3 = rawX != null ? rawX.length : 0;
			xLen[0] = tmp3;

			SBBufferUtils.sbMove(rawX, 0, x[0], 0, xLen[0]);
			result = true;
		}
		finally
		{
			Object[] __tag2 = new Object[]{ tag2 };
			SBUtils.freeAndNil(__tag2);
			tag2 = (TElASN1ConstrainedTag)__tag2[0];
		}
		return result;
	}


	/**
	 * Encodes SEQUENCE { INTEGER r, INTEGER s }. The needed capacity is the raw lengths plus a
	 * fixed 16 bytes. If the caller's capacity is smaller, that number is written back and false
	 * is returned. Both r and s must be non-empty, because their first bytes are read.
	 */
	public static final boolean encodeResult(byte[] r, byte[] s, byte[][] signature, int[] signatureLen)
	{
		boolean result = false;
		byte[] rawR = new byte[0];
		byte[] rawS = new byte[0];
		int sLen = s != null ? s.length : 0;
		int rLen = r != null ? r.length : 0;
		if (signatureLen[0] < rLen + sLen + 2 + 2 + 12)
		{
			signatureLen[0] = rLen + sLen + 2 + 2 + 12;
			return result;
		}
		// A zero byte is prefixed when the top bit is set, the same rule formatIntegerValue
		// applies, so r reads as positive.
		if (((r[0] & 0xFF) < 0x80))
		{
			rawR = (byte[])ArrayHelper.setLength(rawR, new byte[rLen], false, true);
			SBBufferUtils.sbMove(r, 0, rawR, 0, rLen);
		}
		else
		{
			rawR = (byte[])ArrayHelper.setLength(rawR, new byte[rLen + 1], false, true);
			SBBufferUtils.sbMove(r, 0, rawR, 1, rLen);
			rawR[0] = 0;
		}
		if (((s[0] & 0xFF) < 0x80))
		{
			rawS = (byte[])ArrayHelper.setLength(rawS, new byte[sLen], false, true);
			SBBufferUtils.sbMove(s, 0, rawS, 0, sLen);
		}
		else
		{
			rawS = (byte[])ArrayHelper.setLength(rawS, new byte[sLen + 1], false, true);
			SBBufferUtils.sbMove(s, 0, rawS, 1, sLen);
			rawS[0] = (byte)0;
		}
		TElASN1ConstrainedTag tag1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag1.setTagId((byte)48);
			TElASN1SimpleTag tag2 = (TElASN1SimpleTag)tag1.getField(tag1.addField(false));
			tag2.setTagId((byte)2);
			tag2.setContent(rawR);
			tag2 = (TElASN1SimpleTag)tag1.getField(tag1.addField(false));
			tag2.setTagId((byte)2);
			tag2.setContent(rawS);
			byte[][] _signature = new byte[1][]; ArrayHelper.initArray(_signature, 0); _signature[0] = signature[0];
			result = tag1.saveToBuffer(_signature, signatureLen); signature[0] = _signature[0];
		}
		finally
		{
			Object[] __tag1 = new Object[]{ tag1 };
			SBUtils.freeAndNil(__tag1);
			tag1 = (TElASN1ConstrainedTag)__tag1[0];
		}
		// The padded copies are released after the tag is freed, on the normal return path.
		byte[][] mem__rawR6 = new byte[1][]; ArrayHelper.initArray(mem__rawR6, 0); mem__rawR6[0] = rawR;
		SBUtils.releaseArray(mem__rawR6);
		byte[][] mem__rawS7 = new byte[1][]; ArrayHelper.initArray(mem__rawS7, 0); mem__rawS7[0] = rawS;
		SBUtils.releaseArray(mem__rawS7);
		return result;
	}
	

	/**
	 * Accepts only one top-level SEQUENCE that holds exactly two primitive INTEGERs. Their
	 * contents are returned as stored, including any leading zero padding. If either part exceeds
	 * its capacity, both lengths are set to the sizes found and false is returned.
	 */
	public static final boolean decodeResult(byte[] signature, byte[][] r, int[] rLen, byte[][] s, int[] sLen)
	{
		boolean result = false;
		byte[] rawR = new byte[0];
		byte[] rawS = new byte[0];
		TElASN1ConstrainedTag tag1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			if ((tag1.loadFromBuffer(signature) == false) || (tag1.getIsConstrained() == false) || (tag1.getCount() != 1))
			{
				return result;
			}
			TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag)tag1.getField(0);
			if (((tag2.getTagId() & 0xff) != 48) || (tag2.getCount() != 2) || tag2.getField(0).getIsConstrained() || tag2.getField(1).getIsConstrained() || ((tag2.getField(0).getTagId() & 0xff) != 2) || ((tag2.getField(1).getTagId() & 0xff) != 2))
			{
				return result;
			}
			rawR = ((TElASN1SimpleTag)tag2.getField(0)).getContent();
			rawS = ((TElASN1SimpleTag)tag2.getField(1)).getContent();
			if (
			(rawR != null ? rawR.length : 0) > rLen[0] ||
				(rawS != null ? rawS.length : 0) > sLen[0]
			)
			{
				rLen[0] = rawR != null ? rawR.length : 0;
				sLen[0] = rawS != null ? rawS.length : 0;
				return result;
			}
			SBBufferUtils.sbMove(rawR, 0, r[0], 0, rawR != null ? rawR.length : 0);
			rLen[0] = rawR != null ? rawR.length : 0;
			SBBufferUtils.sbMove(rawS, 0, s[0], 0, rawS != null ? rawS.length : 0);
			sLen[0] = rawS != null ? rawS.length : 0;
			result = true;
		}
		finally
		{
			Object[] __tag1 = new Object[]{ tag1 };
			SBUtils.freeAndNil(__tag1);
			tag1 = (TElASN1ConstrainedTag)__tag1[0];
			byte[][] mem__rawR6 = new byte[1][]; ArrayHelper.initArray(mem__rawR6, 0); mem__rawR6[0] = rawR;
			SBUtils.releaseArray(mem__rawR6);
			byte[][] mem__rawS7 = new byte[1][]; ArrayHelper.initArray(mem__rawS7, 0); mem__rawS7[0] = rawS;
			SBUtils.releaseArray(mem__rawS7);
		}
		return result;
	}


	/**
	 * ElGamal-encrypts m under y: a = g^k mod p and b = y^k·m mod p, with k redrawn until lgcd
	 * reports a gcd of one. It returns false if m, g or y is greater than p.
	 */
	public static final boolean encrypt(TLInt m, TLInt p, TLInt g, TLInt y, TLInt a, TLInt b)
	{
		try
		{
			boolean result = false;
			TLInt k = null;
			TLInt m1 = null;
			TLInt j = null;
			TLInt k1 = null;
			TLInt x = null;
			if (SBMath.lGreater(m, p) || SBMath.lGreater(g, p) || SBMath.lGreater(y, p))
			{
				return result;
			}
			TLInt[] _k = new TLInt[1]; SBMath.lCreate(_k); k = _k[0];
			TLInt[] _m1 = new TLInt[1]; SBMath.lCreate(_m1); m1 = _m1[0];
			TLInt[] _j = new TLInt[1]; SBMath.lCreate(_j); j = _j[0];
			TLInt[] _k1 = new TLInt[1]; SBMath.lCreate(_k1); k1 = _k1[0];
			TLInt[] _x = new TLInt[1]; SBMath.lCreate(_x); x = _x[0];

			try
			{
				// The shift by 5 multiplies lLength(p) by 32 to give bits, and len rounds
				// wienerQBits up to whole 32-bit units. For example, 32 gives 1024 bits, and if
				// wienerQBits returned 200 then len = 231>>>5 = 7.
				int bits = SBMath.lLength(p) << 5;
				int len = (wienerQBits(bits) + 31) >>> 5;
				while (true)
				{
					TLInt[] _kGen = {k};
					SBMath.lGenerate(_kGen, len);
					k = _kGen[0];
					TLInt[] _kBit = {k};
					SBMath.lEnableFirstBit(_kBit);
					k = _kBit[0];
					TLInt[] _jSub = {j};
					SBMath.lSub(p, x, _jSub);
					j = _jSub[0];

					TLInt[] _m1Gcd = {m1};
					TLInt[] _k1Gcd = {k1};
					SBMath.lgcd(k, j, _m1Gcd, _k1Gcd);
					m1 = _m1Gcd[0];
					k1 = _k1Gcd[0];

					if (SBMath.lIsOne(m1) == false)
					{
						continue;
					}

					// a is written straight into the caller's object; b gets the reduced product
					// in the same way.
					SBMath.lmModPower(g, k, p, new TLInt[]{a}, new TSBMathProgressFunc(), null, false);
					TLInt[] _m1Pow = {m1};
					SBMath.lmModPower(y, k, p, _m1Pow, new TSBMathProgressFunc(), null, false);
					m1 = _m1Pow[0];
					TLInt[] _jMult = {j};
					SBMath.lMult(m1, m, _jMult);
					j = _jMult[0];
					SBMath.lModEx(j, p, new TLInt[]{b});
					return true;
				}
			}
			finally
			{
				SBMath.lDestroy(new TLInt[]{k});
				SBMath.lDestroy(new TLInt[]{m1});
				SBMath.lDestroy(new TLInt[]{j});
				SBMath.lDestroy(new TLInt[]{k1});
				SBMath.lDestroy(new TLInt[]{x});
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}


	/**
	 * Computes m = l^x · b mod p, where l is the second output of lgcd(a, p). With a = g^k and b =
	 * y^k·m from encrypt, this returns m when l is a's inverse modulo p. It returns false if g, x,
	 * a or b is greater than p.
	 */
	public static final boolean decrypt(TLInt p, TLInt g, TLInt x, TLInt a, TLInt b, TLInt m)
	{
		try
		{
			boolean result = false;
			TLInt j = null;
			TLInt l = null;
			if (SBMath.lGreater(g, p) || SBMath.lGreater(x, p) || SBMath.lGreater(a, p) || SBMath.lGreater(b, p))
			{
				return result;
			}
			TLInt[] _j = new TLInt[1]; SBMath.lCreate(_j); j = _j[0];
			TLInt[] _l = new TLInt[1]; SBMath.lCreate(_l); l = _l[0];

			try
			{
				TLInt[] _jGcd = {j};
				TLInt[] _lGcd = {l};
				SBMath.lgcd(a, p, _jGcd, _lGcd);
				j = _jGcd[0];
				l = _lGcd[0];
				TLInt[] _jPow = {j};
				SBMath.lmModPower(l, x, p, _jPow, new TSBMathProgressFunc(), null, false);
				j = _jPow[0];
				TLInt[] _lMult = {l};
				SBMath.lMult(b, j, _lMult);
				l = _lMult[0];
				SBMath.lModEx(l, p, new TLInt[]{m});
				result = true;
			}
			finally
			{
				SBMath.lDestroy(new TLInt[]{j});
				SBMath.lDestroy(new TLInt[]{l});
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}


	/**
	 * Returns the exponent length for the first table row whose bound is at least modulusLength.
	 * The do-while checks all 19 rows, 0 through 18. Past the last row the result is
	 * modulusLength/8 + 200; for example, 20000 gives 2700.
	 */
	public static final int wienerQBits(int modulusLength)
	{
		int i = -1;
		do
		{
			i = i + 1;
			if (wienerQBitsMap[i][0] >= modulusLength)
			{
				return wienerQBitsMap[i][1];
			}
		}
		while (i < 18);
		return (modulusLength >>> 3) + 200;
	}


	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so any throwable, checked or not, propagates
		// unchanged. The RuntimeException return type lets callers write "throw rethrow(e)" so the
		// compiler sees the path end.
		throw (T)thrown;
	}

	/** Frame of generate for its nested nextPermutation; they share no variables. */
	static final class NestedVars
	{
	}
}
