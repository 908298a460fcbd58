package obnorix.Base;

import support.ArrayHelper;

// This file is an excerpt of the TElX509Certificate class. It holds the keyCorresponds check, which
// decides whether a private key byte array matches this certificate's public key material.
// Members used here and declared elsewhere in the class:
//   public final TElDSSParams getDSSParams()
//   public final TElRSAParams getRSAParams()
//   public final boolean getDSSParams(byte[][] holder1, int[] sizes1, byte[][] holder2, int[] sizes2, byte[][] holder3, int[] sizes3, byte[][] holder4, int[] sizes4)
//   public final boolean getRSAParams(byte[][] holder1, int[] sizes1, byte[][] holder2, int[] sizes2)
//   public TElPublicKeyMaterial getKeyMaterial()
//   public final int getPublicKeyAlgorithm()
//   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
public class TElX509Certificate extends TSBBaseObject 
 {
	public final boolean keyCorresponds(final byte[] key)
	{
		try
		{
			// Shared buffers, released at the end.
			// RSA: Buf1 and Buf2 come from the certificate, Buf3..Buf5 from the private key.
			// DSA: Buf1..Buf4 come from the certificate, Buf5..Buf9 from the private key.
			byte [] Buf1 = new byte [0];
			byte [] Buf2 = new byte [0];
			byte [] Buf3 = new byte [0];
			byte [] Buf4 = new byte [0];
			byte [] Buf5 = new byte [0];
			byte [] Buf6 = new byte [0];
			byte [] Buf7 = new byte [0];
			byte [] Buf8 = new byte [0];
			byte [] Buf9 = new byte [0];
			boolean result;

			try
			{
				switch (getPublicKeyAlgorithm())
				{
					case 0:
					case 11:
					case 12:
					{
						// RSA: each value is read twice, first to learn its size, then to fill it
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [0], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [0], false, true);
						int Sz1;
						int Sz2;
						{
							byte[][] Holder1 = new byte[1][];
							ArrayHelper.initElement(Holder1, 0);
							Holder1[0] = Buf1;
							int[] Size1 = {0};
							byte[][] Holder2 = new byte[1][];
							ArrayHelper.initElement(Holder2, 0);
							Holder2[0] = Buf2;
							int[] Size2 = {0};
							getRSAParams(Holder1, Size1, Holder2, Size2);
							Buf1 = Holder1[0];
							Sz1 = Size1[0];
							Buf2 = Holder2[0];
							Sz2 = Size2[0];
						}
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [Sz1], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [Sz2], false, true);
						{
							byte[][] Holder1 = new byte[1][];
							ArrayHelper.initElement(Holder1, 0);
							Holder1[0] = Buf1;
							int[] Size1 = {Sz1};
							byte[][] Holder2 = new byte[1][];
							ArrayHelper.initElement(Holder2, 0);
							Holder2[0] = Buf2;
							int[] Size2 = {Sz2};
							getRSAParams(Holder1, Size1, Holder2, Size2);
							Buf1 = Holder1[0];
							Sz1 = Size1[0];
							Buf2 = Holder2[0];
							Sz2 = Size2[0];
						}
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [Sz1], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [Sz2], false, true);

						//  Load corresponding values from PrivateKey
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [0], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [0], false, true);
						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [0], false, true);
						int Sz3;
						int Sz4;
						int Sz5;
						{
							byte[][] Holder3 = new byte[1][];
							ArrayHelper.initElement(Holder3, 0);
							Holder3[0] = Buf3;
							int[] Size3 = {0};
							byte[][] Holder4 = new byte[1][];
							ArrayHelper.initElement(Holder4, 0);
							Holder4[0] = Buf4;
							int[] Size4 = {0};
							byte[][] Holder5 = new byte[1][];
							ArrayHelper.initElement(Holder5, 0);
							Holder5[0] = Buf5;
							int[] Size5 = {0};
							SBRSA.decodePrivateKey(key, Holder3, Size3, Holder4, Size4, Holder5, Size5);
							Buf3 = Holder3[0];
							Sz3 = Size3[0];
							Buf4 = Holder4[0];
							Sz4 = Size4[0];
							Buf5 = Holder5[0];
							Sz5 = Size5[0];
						}
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [Sz3], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [Sz4], false, true);
						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [Sz5], false, true);
						boolean result_rsa_dec;
						{
							byte[][] Holder3 = new byte[1][];
							ArrayHelper.initElement(Holder3, 0);
							Holder3[0] = Buf3;
							int[] Size3 = {Sz3};
							byte[][] Holder4 = new byte[1][];
							ArrayHelper.initElement(Holder4, 0);
							Holder4[0] = Buf4;
							int[] Size4 = {Sz4};
							byte[][] Holder5 = new byte[1][];
							ArrayHelper.initElement(Holder5, 0);
							Holder5[0] = Buf5;
							int[] Size5 = {Sz5};
							result_rsa_dec = SBRSA.decodePrivateKey(key, Holder3, Size3, Holder4, Size4, Holder5, Size5);
							Buf3 = Holder3[0];
							Sz3 = Size3[0];
							Buf4 = Holder4[0];
							Sz4 = Size4[0];
							Buf5 = Holder5[0];
						}
						if (!result_rsa_dec)
						{
							result = false;
							break;
						}

						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [Sz3], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [Sz4], false, true);
						if (SBX509.compareInt32Mem(Buf3, Buf1) && SBX509.compareInt32Mem(Buf2, Buf4))
							result = true;
						else
							result = false;
					}
					break;

					case 4:
					{
						// DSA: each value is read twice, first to learn its size, then to fill it
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [0], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [0], false, true);
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [0], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [0], false, true);
						int Sz1;
						int Sz2;
						int Sz3;
						int Sz4;
						{
							byte[][] Holder1 = new byte[1][];
							ArrayHelper.initElement(Holder1, 0);
							Holder1[0] = Buf1;
							int[] Size1 = {0};
							byte[][] Holder2 = new byte[1][];
							ArrayHelper.initElement(Holder2, 0);
							Holder2[0] = Buf2;
							int[] Size2 = {0};
							byte[][] Holder3 = new byte[1][];
							ArrayHelper.initElement(Holder3, 0);
							Holder3[0] = Buf3;
							int[] Size3 = {0};
							byte[][] Holder4 = new byte[1][];
							ArrayHelper.initElement(Holder4, 0);
							Holder4[0] = Buf4;
							int[] Size4 = {0};
							getDSSParams(Holder1, Size1, Holder2, Size2, Holder3, Size3, Holder4, Size4);
							Buf1 = Holder1[0];
							Sz1 = Size1[0];
							Buf2 = Holder2[0];
							Sz2 = Size2[0];
							Buf3 = Holder3[0];
							Sz3 = Size3[0];
							Buf4 = Holder4[0];
							Sz4 = Size4[0];
						}
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [Sz1], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [Sz2], false, true);
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [Sz3], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [Sz4], false, true);
						{
							byte[][] Holder1 = new byte[1][];
							ArrayHelper.initElement(Holder1, 0);
							Holder1[0] = Buf1;
							int[] Size1 = {Sz1};
							byte[][] Holder2 = new byte[1][];
							ArrayHelper.initElement(Holder2, 0);
							Holder2[0] = Buf2;
							int[] Size2 = {Sz2};
							byte[][] Holder3 = new byte[1][];
							ArrayHelper.initElement(Holder3, 0);
							Holder3[0] = Buf3;
							int[] Size3 = {Sz3};
							byte[][] Holder4 = new byte[1][];
							ArrayHelper.initElement(Holder4, 0);
							Holder4[0] = Buf4;
							int[] Size4 = {Sz4};
							getDSSParams(Holder1, Size1, Holder2, Size2, Holder3, Size3, Holder4, Size4);
							Buf1 = Holder1[0];
							Sz1 = Size1[0];
							Buf2 = Holder2[0];
							Sz2 = Size2[0];
							Buf3 = Holder3[0];
							Sz3 = Size3[0];
							Buf4 = Holder4[0];
							Sz4 = Size4[0];
						}
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [Sz1], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [Sz2], false, true);
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [Sz3], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [Sz4], false, true);

						//  Load corresponding values from PrivateKey
						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [0], false, true);
						Buf6 = (byte[]) ArrayHelper.resize(Buf6, new byte [0], false, true);
						Buf7 = (byte[]) ArrayHelper.resize(Buf7, new byte [0], false, true);
						Buf8 = (byte[]) ArrayHelper.resize(Buf8, new byte [0], false, true);
						Buf9 = (byte[]) ArrayHelper.resize(Buf9, new byte [0], false, true);
						int Sz5;
						int Sz6;
						int Sz7;
						int Sz8;
						int Sz9;
						{
							byte[][] Holder5 = new byte[1][];
							ArrayHelper.initElement(Holder5, 0);
							Holder5[0] = Buf5;
							int[] Size5 = {0};
							byte[][] Holder6 = new byte[1][];
							ArrayHelper.initElement(Holder6, 0);
							Holder6[0] = Buf6;
							int[] Size6 = {0};
							byte[][] Holder7 = new byte[1][];
							ArrayHelper.initElement(Holder7, 0);
							Holder7[0] = Buf7;
							int[] Size7 = {0};
							byte[][] Holder8 = new byte[1][];
							ArrayHelper.initElement(Holder8, 0);
							Holder8[0] = Buf8;
							int[] Size8 = {0};
							byte[][] Holder9 = new byte[1][];
							ArrayHelper.initElement(Holder9, 0);
							Holder9[0] = Buf9;
							int[] Size9 = {0};
							SBDSA.decodePrivateKey(key, Holder5, Size5, Holder6, Size6, Holder7, Size7, Holder8, Size8, Holder9, Size9);
							Buf5 = Holder5[0];
							Sz5 = Size5[0];
							Buf6 = Holder6[0];
							Sz6 = Size6[0];
							Buf7 = Holder7[0];
							Sz7 = Size7[0];
							Buf8 = Holder8[0];
							Sz8 = Size8[0];
							Buf9 = Holder9[0];
							Sz9 = Size9[0];
						}
						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [Sz5], false, true);
						Buf6 = (byte[]) ArrayHelper.resize(Buf6, new byte [Sz6], false, true);
						Buf7 = (byte[]) ArrayHelper.resize(Buf7, new byte [Sz7], false, true);
						Buf8 = (byte[]) ArrayHelper.resize(Buf8, new byte [Sz8], false, true);
						Buf9 = (byte[]) ArrayHelper.resize(Buf9, new byte [Sz9], false, true);
						boolean result_dss_dec;
						{
							byte[][] Holder5 = new byte[1][];
							ArrayHelper.initElement(Holder5, 0);
							Holder5[0] = Buf5;
							int[] Size5 = {Sz5};
							byte[][] Holder6 = new byte[1][];
							ArrayHelper.initElement(Holder6, 0);
							Holder6[0] = Buf6;
							int[] Size6 = {Sz6};
							byte[][] Holder7 = new byte[1][];
							ArrayHelper.initElement(Holder7, 0);
							Holder7[0] = Buf7;
							int[] Size7 = {Sz7};
							byte[][] Holder8 = new byte[1][];
							ArrayHelper.initElement(Holder8, 0);
							Holder8[0] = Buf8;
							int[] Size8 = {Sz8};
							byte[][] Holder9 = new byte[1][];
							ArrayHelper.initElement(Holder9, 0);
							Holder9[0] = Buf9;
							result_dss_dec = SBDSA.decodePrivateKey(key, Holder5, Size5, Holder6, Size6, Holder7, Size7, Holder8, Size8, Holder9, new int[]{Sz9});
							Buf5 = Holder5[0];
							Sz5 = Size5[0];
							Buf6 = Holder6[0];
							Sz6 = Size6[0];
							Buf7 = Holder7[0];
							Sz7 = Size7[0];
							Buf8 = Holder8[0];
							Sz8 = Size8[0];
							Buf9 = Holder9[0];
						}
						if (!result_dss_dec)
						{
							result = false;
							break;
						}

						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [Sz5], false, true);
						Buf6 = (byte[]) ArrayHelper.resize(Buf6, new byte [Sz6], false, true);
						Buf7 = (byte[]) ArrayHelper.resize(Buf7, new byte [Sz7], false, true);
						Buf8 = (byte[]) ArrayHelper.resize(Buf8, new byte [Sz8], false, true);
						if (SBX509.compareInt32Mem(Buf1, Buf5) && SBX509.compareInt32Mem(Buf2, Buf6) && SBX509.compareInt32Mem(Buf3, Buf7) && SBX509.compareInt32Mem(Buf4, Buf8))
							result = true;
						else
							result = false;
					}
					break;

					case 21:
					{
						// EC: load the private key into a copy of the certificate's key material and compare
						result = false;
						try
						{
							TElECKeyMaterial material = new TElECKeyMaterial();
							try
							{
								material.assign(getKeyMaterial());
								material.loadSecret(key, 0, (key != null) ? key.length : 0);
								result = material.equals(getKeyMaterial(), true);
							}
							finally
							{
								Object[] materialHolder = {material};
								SBUtils.freeAndNil(materialHolder);
								material = (TElECKeyMaterial) materialHolder[0];
							}
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
						}
					}
					break;

					case 23:
					case 24:
					{
						// No check is made for these algorithms
						result = true;
					}
					break;

					default:
					{
						result = false;
					}
					break;
				}
			}
			finally
			{
				byte[][] Holder1 = new byte[1][];
				ArrayHelper.initElement(Holder1, 0);
				Holder1[0] = Buf1;
				byte[][] Holder2 = new byte[1][];
				ArrayHelper.initElement(Holder2, 0);
				Holder2[0] = Buf2;
				byte[][] Holder3 = new byte[1][];
				ArrayHelper.initElement(Holder3, 0);
				Holder3[0] = Buf3;
				byte[][] Holder4 = new byte[1][];
				ArrayHelper.initElement(Holder4, 0);
				Holder4[0] = Buf4;
				byte[][] Holder5 = new byte[1][];
				ArrayHelper.initElement(Holder5, 0);
				Holder5[0] = Buf5;
				byte[][] Holder6 = new byte[1][];
				ArrayHelper.initElement(Holder6, 0);
				Holder6[0] = Buf6;
				byte[][] Holder7 = new byte[1][];
				ArrayHelper.initElement(Holder7, 0);
				Holder7[0] = Buf7;
				byte[][] Holder8 = new byte[1][];
				ArrayHelper.initElement(Holder8, 0);
				Holder8[0] = Buf8;
				byte[][] Holder9 = new byte[1][];
				ArrayHelper.initElement(Holder9, 0);
				Holder9[0] = Buf9;
				SBUtils.releaseArrays(Holder1, Holder2, Holder3, Holder4, Holder5, Holder6, Holder7, Holder8, Holder9);
			}

			return result;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}


}
