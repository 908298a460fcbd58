package obnorix.Base;

/** The eight components of an RSA private key as TElRSAKeyMaterial.decodePrivateKey returns them. */
public class TElRSADecodedPrivateKey
{
	public byte[] N;
	public byte[] E;
	public byte[] D;
	public byte[] P;
	public byte[] Q;
	public byte[] DP;
	public byte[] DQ;
	public byte[] QInv;
}
