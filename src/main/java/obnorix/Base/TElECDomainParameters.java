/*
 * Holds elliptic-curve domain parameters, either filled from a named-curve table entry or set
 * field by field, and checks whether they make a usable curve. reset gives a custom prime-field
 * curve with empty values and cofactor 1. setCurve and setCurveOID both reset first, so no value
 * of an earlier curve survives, then loadNamedCurve fills the fields from the Bouncy Castle X9
 * parameters. assign copies every field through cloneArray, while the plain setters keep the array
 * they are given.
 */
package obnorix.Base;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import app.crypto.support.DestructibleObject;

/**
 * Domain parameters of an elliptic curve: a named curve (setCurve / setCurveOID load its
 * parameters from the curve table) or explicit values set one by one. Big numbers are unsigned
 * big-endian byte arrays.
 */
public class TElECDomainParameters extends DestructibleObject
{
	int FCurve;
	byte[] FCurveOID;
	int FFieldType;
	int FField;
	byte[] FP, FA, FB, FN, FX, FY, FSeed;
	int FH, FM, FK1, FK2, FK3, FK4;

	public TElECDomainParameters()
	{
		reset();
	}

	public final void reset()
	{
		FCurve = SBECCommon.SB_EC_CUSTOM;
		FCurveOID = SBUtils.emptyArray();
		FFieldType = SBECCommon.SB_EC_FLD_TYPE_FP;
		FField = SBECCommon.SB_EC_FLD_CUSTOM;
		// All seven fields share the one array returned here; the setters replace a field rather
		// than write into it.
		FP = FA = FB = FN = FX = FY = FSeed = SBUtils.emptyArray();
		// Cofactor 1 until a named curve or setH says otherwise.
		FH = 1;
		FM = FK1 = FK2 = FK3 = FK4 = 0;
	}

	public final void assign(TElECDomainParameters source)
	{
		FCurve = source.FCurve;
		FCurveOID = SBBufferUtils.cloneArray(source.FCurveOID);
		FFieldType = source.FFieldType;
		FField = source.FField;
		FP = SBBufferUtils.cloneArray(source.FP);
		FA = SBBufferUtils.cloneArray(source.FA);
		FB = SBBufferUtils.cloneArray(source.FB);
		FN = SBBufferUtils.cloneArray(source.FN);
		FX = SBBufferUtils.cloneArray(source.FX);
		FY = SBBufferUtils.cloneArray(source.FY);
		FSeed = SBBufferUtils.cloneArray(source.FSeed);
		FH = source.FH;
		FM = source.FM;
		FK1 = source.FK1;
		FK2 = source.FK2;
		FK3 = source.FK3;
		FK4 = source.FK4;
	}

	/**
	 * The parameters make a curve: the field is set, a, b and the base point are present, the
	 * base point lies on the curve and N is non-zero.
	 */
	public final boolean check()
	{
		if (FFieldType == SBECCommon.SB_EC_FLD_TYPE_FP) {
			BigInteger p = SBECCommon.toBig(FP);
			// A prime field needs an odd p of at least two bits, so p of 0, 1 or any even value
			// fails.
			if (p.bitLength() < 2 || !p.testBit(0))
				return false;
		} else if (FFieldType != SBECCommon.SB_EC_FLD_TYPE_F2MP || FM <= 0 || FK1 <= 0)
			return false;
		if (FA.length == 0 || FB.length == 0 || FX.length == 0 || FY.length == 0 || SBECCommon.toBig(FN).signum() == 0)
			return false;
		// Any RuntimeException counts as failure, including the one Bouncy Castle throws for a
		// base point that is not on the curve.
		try {
			SBECCommon.curve(this).validatePoint(SBECCommon.toBig(FX), SBECCommon.toBig(FY));
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public final int getCurve() { return FCurve; }

	/** Selects a named curve by id and loads its parameters. */
	public final void setCurve(int value)
	{
		reset();
		FCurve = value;
		FCurveOID = SBECCommon.getOIDByCurve(value);
		loadNamedCurve();
	}

	public final byte[] getCurveOID() { return FCurveOID; }

	/** Selects a named curve by OID and loads its parameters. */
	public final void setCurveOID(byte[] value)
	{
		reset();
		FCurveOID = SBBufferUtils.cloneArray(value);
		// FCurve is whatever id the table gives for this OID, even for an OID it does not know.
		FCurve = SBECCommon.getCurveByOID(FCurveOID);
		loadNamedCurve();
	}

	void loadNamedCurve()
	{
		X9ECParameters ps = SBECCommon.namedCurve(FCurveOID);
		// An OID with no table entry keeps the reset values, apart from FCurve and FCurveOID.
		if (ps == null)
			return;
		ECCurve c = ps.getCurve();
		// Byte width used to pad A, B, X and Y alike, e.g. a 521-bit field gives (521 + 7) >>> 3 =
		// 66 bytes.
		int len = (c.getFieldSize() + 7) >>> 3;
		BigInteger n = ps.getN();
		int nLen = (n.bitLength() + 7) >>> 3;
		ECPoint g = ps.getG().normalize();
		if (c instanceof ECCurve.F2m) {
			ECCurve.F2m f = (ECCurve.F2m) c;
			ECDomainBinarySetter.setBinaryDomain(this, SBECCommon.SB_EC_FLD_TYPE_F2MP, SBECCommon.SB_EC_FLD_CUSTOM, f.getM(), f.getK1());
			FK2 = f.getK2();
			FK3 = f.getK3();
			// the reduction polynomial x^m + x^k3 + x^k2 + x^k1 + 1 stands as P
			BigInteger poly = BigInteger.ONE.setBit(FM).setBit(FK1);
			// Bouncy Castle gives k2 = 0 for a trinomial, so only a pentanomial adds k2 and k3,
			// e.g. m = 233, k1 = 74 stays x^233 + x^74 + 1.
			if (FK2 != 0)
				poly = poly.setBit(FK2).setBit(FK3);
			FP = SBECCommon.toBytes(poly, 0);
		} else
			ECDomainPrimeSetter.setPrimeDomain(this, SBECCommon.SB_EC_FLD_TYPE_FP, c.getField().getCharacteristic().toString(16), true, len);
		FA = SBECCommon.toBytes(c.getA().toBigInteger(), len);
		FX = SBECCommon.toBytes(g.getAffineXCoord().toBigInteger(), len);
		ECOrderSetter.setCurveB(this, SBECCommon.toBytes(c.getB().toBigInteger(), len), n.toString(16), true, nLen);
		byte[] y = SBECCommon.toBytes(g.getAffineYCoord().toBigInteger(), len);
		if (ps.hasSeed())
			ECSeedSetter.setCurveY(this, y, new BigInteger(1, ps.getSeed()).toString(16), true, ps.getSeed().length);
		else
			FY = y;
		// A table entry with no cofactor is taken as cofactor 1.
		FH = ps.getH() == null ? 1 : ps.getH().intValue();
	}

	public final int getFieldType() { return FFieldType; }
	public final void setFieldType(int value) { FFieldType = value; }
	public final int getField() { return FField; }
	public final void setField(int value) { FField = value; }
	public final byte[] getP() { return FP; }
	public final void setP(byte[] value) { FP = value; }
	public final byte[] getA() { return FA; }
	public final void setA(byte[] value) { FA = value; }
	public final byte[] getB() { return FB; }
	public final void setB(byte[] value) { FB = value; }
	public final byte[] getN() { return FN; }
	public final void setN(byte[] value) { FN = value; }
	public final byte[] getX() { return FX; }
	public final void setX(byte[] value) { FX = value; }
	public final byte[] getY() { return FY; }
	public final void setY(byte[] value) { FY = value; }
	public final byte[] getSeed() { return FSeed; }
	public final void setSeed(byte[] value) { FSeed = value; }
	public final int getH() { return FH; }
	public final void setH(int value) { FH = value; }
	public final int getM() { return FM; }
	public final void setM(int value) { FM = value; }
	public final int getK1() { return FK1; }
	public final void setK1(int value) { FK1 = value; }
	public final int getK2() { return FK2; }
	public final void setK2(int value) { FK2 = value; }
	public final int getK3() { return FK3; }
	public final void setK3(int value) { FK3 = value; }
	public final int getK4() { return FK4; }
	public final void setK4(int value) { FK4 = value; }

	/** Bits of the field: of P for a prime field, M for a binary one. */
	public final int getFieldBits()
	{
		// A binary field gives M, e.g. 233, even though its P holds one bit more.
		return FFieldType == SBECCommon.SB_EC_FLD_TYPE_F2MP ? FM : SBECCommon.toBig(FP).bitLength();
	}

	public final int getSubgroupBits()
	{
		// Counts significant bits only, so a 32-byte N with its top bit set gives 256.
		return SBECCommon.toBig(FN).bitLength();
	}
}
