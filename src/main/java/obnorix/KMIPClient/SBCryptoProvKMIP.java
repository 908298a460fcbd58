/*
 * Static helpers and constants for the KMIP crypto provider. kmipCryptoProvider creates a single
 * shared provider instance on first use and registers it globally. kmipMode and kmipPadding turn
 * the mode and padding integers stored by TElKMIPCryptoContext into other numeric codes, and
 * return -1 for values they do not list. getDefaultKeyAndBlockLengths looks up fixed default key
 * and block sizes by algorithm id. truncateZeros strips leading zero bytes from a buffer.
 */
package obnorix.KMIPClient;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;

public final class SBCryptoProvKMIP
{
	/**
	 * Message texts kept for provider errors.
	 */
	static final String SUnsupportedAttribute = "Unsupported attribute";
	static final String SSessionNotFound = "KMIP session not found";
	static final String SObjectIsNotKey = "Object is not a key";
	
	/**
	 * Shared provider instance; it stays null until the first call to kmipCryptoProvider.
	 */
	static TElCustomCryptoProvider G_KMIPCryptoProv;	
	
	/**
	 * TElKMIPCryptoContext.setContextProp compares the padding property value with these two
	 * constants to pick padding 1 or 2.
	 */
	static TByteArrayConst SB_ALGSCHEME_PKCS5 = new TByteArrayConst();	
	static TByteArrayConst SB_ALGSCHEME_ANSIX923 = new TByteArrayConst();
	
	private static final void SBCRYPTOPROVKMIP_$$_finalize_implicit()
	{
	}
	
	/**
	 * Results come back through index 0 of the two one-element arrays, so both arrays need at
	 * least one slot. For example, algId 28679 gives a key size of 32 and a block size of 16. A 0
	 * means no default for that size, and an id not in the table gets 0 for both.
	 */
	public static final void getDefaultKeyAndBlockLengths(int algId, int[] defaultKeySize, int[] defaultBlockSize)
	{
		switch (algId)
		{
			case 28673:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 0;
				break;
			}
			case 28674:
			{
				defaultKeySize[0] = 8;
				defaultBlockSize[0] = 8;
				break;
			}
			case 28675:
			{
				defaultKeySize[0] = 24;
				defaultBlockSize[0] = 8;
				break;
			}
			case 28676:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 8;
				break;
			}
			case 28677:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28678:
			{
				defaultKeySize[0] = 24;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28679:
			{
				defaultKeySize[0] = 32;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28688:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 8;
				break;
			}
			// These two ids share one entry, with no default key size and a block size of 16.
			case 28689:
			case 28690:
			{
				defaultKeySize[0] = 0;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28691:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 8;
				break;
			}
			case 28693:
			{
				defaultKeySize[0] = 0;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28694:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28695:
			{
				defaultKeySize[0] = 24;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28696:
			{
				defaultKeySize[0] = 32;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28697:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28698:
			{
				defaultKeySize[0] = 24;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28699:
			{
				defaultKeySize[0] = 32;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28700:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28701:
			{
				defaultKeySize[0] = 24;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28702:
			{
				defaultKeySize[0] = 32;
				defaultBlockSize[0] = 16;
				break;
			}
			case 28704:
			case 28705:
			{
				defaultKeySize[0] = 16;
				defaultBlockSize[0] = 16;
				break;
			}
			default:
			{
				defaultKeySize[0] = 0;
				defaultBlockSize[0] = 0;
				break;
			}
		}
	}

	/**
	 * The first null check skips the lock once the instance exists. The second check, made under
	 * the lock, stops two threads that both saw null from each creating a provider. The finally
	 * block releases the lock even when construction throws. In that case the field stays null, so
	 * a later call tries again.
	 */
	public static final TElCustomCryptoProvider kmipCryptoProvider()
	{
		if (G_KMIPCryptoProv == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_KMIPCryptoProv == null)
				{ 
					G_KMIPCryptoProv = new TElKMIPCryptoProvider();
					SBUtils.registerGlobalObject(G_KMIPCryptoProv, 110, null);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		
		return G_KMIPCryptoProv;
	}

	/**
	 * For example, mode 6 returns 8 and mode 2 returns 1. Modes 0, 1 and any value above 7 return
	 * -1.
	 */
	public static final int kmipMode(int mode)
	{
		switch (mode)
		{
			case 2:
			{
				return 1;
			}
			case 3:
			{
				return 4;
			}
			case 4:
			{
				return 6;
			}
			case 5:
			{
				return 2;
			}
			case 6:
			{
				return 8;
			}
			case 7:
			{
				return 9;
			}
			default:
			{
				return -1;
			}
		}
	}

	/**
	 * Padding 1, which setContextProp stores for PKCS5, returns 3, and padding 2 (ANSIX923)
	 * returns 6. Padding 0, stored for an empty padding value, returns -1.
	 */
	public static final int kmipPadding(int padding)
	{
		switch (padding)
		{
			case 1:
			{
				return 3;
			}
			case 2:
			{
				return 6;
			}
			default:
			{
				return -1;
			}
		}
	}
	
	/**
	 * Only the first vectorLen bytes are examined and copied, so vectorLen must not exceed
	 * vector.length. For example, {0,0,5,7} with vectorLen 4 stops at i = 2 and returns {5,7}. An
	 * all-zero input leaves i equal to vectorLen and gives an empty copy.
	 */
	public static final byte[] truncateZeros(byte[] vector, int vectorLen)
	{
		int i = 0;
		while (i <= vectorLen - 1 && (int)(vector[i] & 0xFF) == 0)
		{
			i++;
		}
		
		return SBUtils.cloneArray(vector, i, vectorLen - i);
	}
}
