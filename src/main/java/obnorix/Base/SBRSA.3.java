package obnorix.Base;

import support.ArrayHelper;

// This file is one excerpt of a large class. It holds the static routines that decode a private key
// and decrypt an RSA block. The rest of the class lives in other excerpts.
// Members used here and declared elsewhere:
//   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
public final class SBRSA {

    public static final boolean decodePrivateKey(byte[] encodedData,
                                                 byte[][] mod, int[] modLen,
                                                 byte[][] pubexp, int[] publen,
                                                 byte[][] priv, int[] privlen,
                                                 byte[][] p, int[] plen,
                                                 byte[][] q, int[] qlen,
                                                 byte[][] dP, int[] dPlen,
                                                 byte[][] dQ, int[] dQlen,
                                                 byte[][] qinv, int[] qinvlen)
    {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            // outer element must be a constructed SEQUENCE (0x30)
            if (!tag.loadFromBuffer(encodedData) || (tag.getCount() < 1) || ((tag.getField(0).getTagId() & 0xff) != 0x30) ||
                    (!tag.getField(0).getIsConstrained())) {
                return false;
            }
            TElASN1ConstrainedTag sec = ((TElASN1ConstrainedTag) (tag.getField(0)));
            if (sec.getCount() != 9) {
                return false;
            }
            // all nine elements must be primitive INTEGERs (0x02)
            for (int i = 0; i <= 8; i++) {
                if (((sec.getField(i).getTagId() & 0xff) != 0x02) || sec.getField(i).getIsConstrained()) {
                    return false;
                }
            }
            int elemLen;
            byte[] elemCont = ((TElASN1SimpleTag) sec.getField(0)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            if ((elemCont == null) || (elemLen != 1) || (elemCont[0] != 0)) {
                return false;
            }
            elemCont = ((TElASN1SimpleTag) sec.getField(1)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            boolean res = (elemLen <= modLen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(2)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= publen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(3)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= privlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(4)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= plen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(5)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= qlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(6)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= dPlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(7)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= dQlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(8)).getContent();
            elemLen = (elemCont != null) ? elemCont.length : 0;
            res = res && (elemLen <= qinvlen[0]);
            elemCont = ((TElASN1SimpleTag) sec.getField(1)).getContent();
            modLen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(2)).getContent();
            publen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(3)).getContent();
            privlen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(4)).getContent();
            plen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(5)).getContent();
            qlen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(6)).getContent();
            dPlen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(7)).getContent();
            dQlen[0] = (elemCont != null) ? elemCont.length : 0;
            elemCont = ((TElASN1SimpleTag) sec.getField(8)).getContent();
            qinvlen[0] = (elemCont != null) ? elemCont.length : 0;
            if (!res) {
                return res;
            }
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(1)).getContent(), 0, mod[0], 0, modLen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(2)).getContent(), 0, pubexp[0], 0, publen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(3)).getContent(), 0, priv[0], 0, privlen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(4)).getContent(), 0, p[0], 0, plen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(5)).getContent(), 0, q[0], 0, qlen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(6)).getContent(), 0, dP[0], 0, dPlen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(7)).getContent(), 0, dQ[0], 0, dQlen[0]);
            SBBufferUtils.sbMove(((TElASN1SimpleTag) sec.getField(8)).getContent(), 0, qinv[0], 0, qinvlen[0]);
            return res;
        } finally {
            Object[] tempObject1 = {tag};
            SBUtils.freeAndNil(tempObject1);
            tag = (TElASN1ConstrainedTag) tempObject1[0];
        }
    }

    public static final boolean decrypt(byte[] encodedData,
                                        byte[] privKey,
                                        byte[][] data, int[] dataLen,
                                        TElRSAAntiTimingParams antiTimingParams) {
        try {
            int outLen;
            int msgLen = 0;
            byte[] mod = new byte[0], blockcontent = new byte[0];
            TLInt ti1, ti2, ti3, ti4, ti5, ti6, ti7, ti8, ti9, ti10, ti11, ti12;
            TLInt bi, ri;
            TLInt[] ti1Ref = new TLInt[1];
            SBMath.lCreate(ti1Ref);
            ti1 = ti1Ref[0];
            TLInt[] ti3Ref = new TLInt[1];
            SBMath.lCreate(ti3Ref);
            ti3 = ti3Ref[0];
            TLInt[] ti4Ref = new TLInt[1];
            SBMath.lCreate(ti4Ref);
            ti4 = ti4Ref[0];
            TLInt[] ti5Ref = new TLInt[1];
            SBMath.lCreate(ti5Ref);
            ti5 = ti5Ref[0];
            TLInt[] ti6Ref = new TLInt[1];
            SBMath.lCreate(ti6Ref);
            ti6 = ti6Ref[0];
            TLInt[] ti7Ref = new TLInt[1];
            SBMath.lCreate(ti7Ref);
            ti7 = ti7Ref[0];
            TLInt[] ti8Ref = new TLInt[1];
            SBMath.lCreate(ti8Ref);
            ti8 = ti8Ref[0];
            TLInt[] ti2Ref = new TLInt[1];
            SBMath.lCreate(ti2Ref);
            ti2 = ti2Ref[0];
            TLInt[] ti10Ref = new TLInt[1];
            SBMath.lCreate(ti10Ref);
            ti10 = ti10Ref[0];
            TLInt[] ti9Ref = new TLInt[1];
            SBMath.lCreate(ti9Ref);
            ti9 = ti9Ref[0];
            TLInt[] ti12Ref = new TLInt[1];
            SBMath.lCreate(ti12Ref);
            ti12 = ti12Ref[0];
            TLInt[] ti11Ref = new TLInt[1];
            SBMath.lCreate(ti11Ref);
            ti11 = ti11Ref[0];
            TLInt[] biRef = new TLInt[1];
            SBMath.lCreate(biRef);
            bi = biRef[0];
            TLInt[] riRef = new TLInt[1];
            SBMath.lCreate(riRef);
            ri = riRef[0];
            boolean res = false;
            boolean errorres = true;
            try {
                TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                try {
                    if (tag.loadFromBuffer(privKey) && ((tag.getField(0).getIsConstrained()) && (tag.getCount() == 1))) {
                        TElASN1ConstrainedTag sec = ((TElASN1ConstrainedTag) (tag.getField(0)));
                        res = sec.getCount() == 9;
                        for (int i = 0; res && (i <= 8); i++) {
                            if ((sec.getField(i).getIsConstrained()) || ((sec.getField(i).getTagId() & 0xff) != 0x02)) {
                                res = false;
                            }
                        }
                        if (res) {
                            byte[] elemCont = ((TElASN1SimpleTag) sec.getField(1)).getContent();
                            int elemLen = (elemCont != null) ? elemCont.length : 0;
                            res = (elemLen <= dataLen[0]);
                            if (!res) {
                                elemCont = ((TElASN1SimpleTag) sec.getField(1)).getContent();
                                dataLen[0] = (elemCont != null) ? elemCont.length : 0;
                            } else {
                                ti11Ref[0] = ti1;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(1)).getContent());
                                ti1 = ti11Ref[0];
                                mod = ((TElASN1SimpleTag) sec.getField(1)).getContent();
                                ti11Ref[0] = ti3;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(3)).getContent());
                                ti3 = ti11Ref[0];
                                ti11Ref[0] = ti4;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(4)).getContent());
                                ti4 = ti11Ref[0];
                                ti11Ref[0] = ti5;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(5)).getContent());
                                ti5 = ti11Ref[0];
                                ti11Ref[0] = ti6;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(6)).getContent());
                                ti6 = ti11Ref[0];
                                ti11Ref[0] = ti7;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(7)).getContent());
                                ti7 = ti11Ref[0];
                                ti11Ref[0] = ti8;
                                SBMath.pointerToLInt(ti11Ref, ((TElASN1SimpleTag) sec.getField(8)).getContent());
                                ti8 = ti11Ref[0];
                                ti11Ref[0] = ti9;
                                SBMath.pointerToLInt(ti11Ref, encodedData);
                                ti9 = ti11Ref[0];
                                errorres = false;
                            }
                        }
                    }
                }
                finally {
                    Object[] tempObject2 = {tag};
                    SBUtils.freeAndNil(tempObject2);
                    tag = (TElASN1ConstrainedTag) tempObject2[0];
                }
                if (!errorres) {
                    if (antiTimingParams != null) {
                        antiTimingParams.getNextBlindingPair(bi, ri);
                    }
                    // blind the input, then decrypt with the CRT parameters
                    TLInt[] ti11Ref1 = {ti11};
                    SBMath.lMult(ti9, bi, ti11Ref1);
                    ti11 = ti11Ref1[0];
                    ti11Ref[0] = ti9;
                    SBMath.lModEx(ti11, ti1, ti11Ref);
                    ti9 = ti11Ref[0];
                    TLInt[] ti2Ref1 = {ti2};
                    SBMath.lmModPower(ti9, ti6, ti4, ti2Ref1, new TSBMathProgressFunc(), null, false);
                    ti2 = ti2Ref1[0];
                    TLInt[] ti10Ref1 = {ti10};
                    SBMath.lmModPower(ti9, ti7, ti5, ti10Ref1, new TSBMathProgressFunc(), null, false);
                    ti10 = ti10Ref1[0];
                    if (!SBMath.lGreater(ti2, ti10)) {
                        ti11Ref[0] = ti12;
                        SBMath.lSub(ti10, ti2, ti11Ref);
                        ti12 = ti11Ref[0];
                        if (!SBMath.lGreater(ti4, ti12)) {
                            ti11Ref[0] = ti11;
                            SBMath.lModEx(ti12, ti4, ti11Ref);
                            ti11 = ti11Ref[0];
                            ti11Ref[0] = ti12;
                            SBMath.lSub(ti4, ti11, ti11Ref);
                            ti12 = ti11Ref[0];
                            ti11Ref[0] = ti11;
                            SBMath.lCopy(ti11Ref, ti12);
                            ti11 = ti11Ref[0];
                        }
                        else {
                            ti11Ref[0] = ti11;
                            SBMath.lSub(ti4, ti12, ti11Ref);
                            ti11 = ti11Ref[0];
                        }
                    }
                    else {
                        ti11Ref[0] = ti11;
                        SBMath.lSub(ti2, ti10, ti11Ref);
                        ti11 = ti11Ref[0];
                    }
                    ti11Ref[0] = ti12;
                    SBMath.lMult(ti11, ti8, ti11Ref);
                    ti12 = ti11Ref[0];
                    ti11Ref[0] = ti11;
                    SBMath.lModEx(ti12, ti4, ti11Ref);
                    ti11 = ti11Ref[0];
                    ti11Ref[0] = ti7;
                    SBMath.lMult(ti11, ti5, ti11Ref);
                    ti7 = ti11Ref[0];
                    ti11Ref[0] = ti12;
                    SBMath.lAdd(ti10, ti7, ti11Ref);
                    ti12 = ti11Ref[0];
                    // remove the blinding factor
                    ti11Ref[0] = ti11;
                    SBMath.lMult(ti12, ri, ti11Ref);
                    ti11 = ti11Ref[0];
                    ti11Ref[0] = ti12;
                    SBMath.lModEx(ti11, ti1, ti11Ref);
                    ti12 = ti11Ref[0];
                    msgLen = (SBMath.lLength(ti12) * 4);
                    blockcontent = SBBufferUtils.newByteArray(msgLen);
                    byte[][] blockcontentRef = new byte[1][];
                    ArrayHelper.initArray(blockcontentRef, 0);
                    blockcontentRef[0] = blockcontent;
                    int[] msgLenRef = {msgLen};
                    SBMath.lIntToPointer(ti12, blockcontentRef, msgLenRef);
                    blockcontent = blockcontentRef[0];
                    msgLen = msgLenRef[0];
                }
            }
            finally {
                SBMath.lDestroy(new TLInt[]{ti1});
                SBMath.lDestroy(new TLInt[]{ti3});
                SBMath.lDestroy(new TLInt[]{ti4});
                SBMath.lDestroy(new TLInt[]{ti5});
                SBMath.lDestroy(new TLInt[]{ti6});
                SBMath.lDestroy(new TLInt[]{ti7});
                SBMath.lDestroy(new TLInt[]{ti8});
                SBMath.lDestroy(new TLInt[]{ti2});
                SBMath.lDestroy(new TLInt[]{ti10});
                SBMath.lDestroy(new TLInt[]{ti9});
                SBMath.lDestroy(new TLInt[]{ti12});
                SBMath.lDestroy(new TLInt[]{ti11});
                SBMath.lDestroy(new TLInt[]{bi});
                SBMath.lDestroy(new TLInt[]{ri});
            }
            if (!errorres) {
                blockcontent = (byte[]) ArrayHelper.resizeArray(blockcontent, new byte[msgLen], false, true);

                if (mod != null)
                    outLen = mod.length;
                else
                    outLen = 0;
                // align the decrypted block to the modulus length
                if (outLen >= msgLen) {
                    if (outLen > msgLen) {
                        int delta = (outLen - msgLen);
                        blockcontent = (byte[]) ArrayHelper.resizeArray(blockcontent, new byte[outLen], false, true);
                        SBBufferUtils.sbMove(blockcontent, 0, blockcontent, delta, msgLen);
                        SBBufferUtils.fillChar(blockcontent, 0, (byte) (delta), 0);
                    }
                }
                else {
                    SBBufferUtils.sbMove(blockcontent, msgLen - outLen, blockcontent, 0, outLen);
                    blockcontent = (byte[]) ArrayHelper.resizeArray(blockcontent, new byte[outLen], false, true);
                }
                int rStartPos = 0;
                while ((rStartPos < outLen) && ((mod[rStartPos]) == 0)) {
                    rStartPos++;
                }
                // expect 00 02, then at least eight padding bytes up to a zero separator
                if ((outLen > rStartPos + 1) && ((blockcontent[rStartPos]) == 0)
                        && ((blockcontent[rStartPos + 1]) == 2)) {
                    int eStartPos = (rStartPos + 2);
                    while ((blockcontent.length > eStartPos) && ((blockcontent[eStartPos]) != 0)) {
                        eStartPos++;
                    }
                    if ((eStartPos < blockcontent.length) && ((eStartPos - rStartPos - 2) >= 8)) {
                        SBBufferUtils.sbMove(blockcontent, eStartPos + 1, data[0], 0, blockcontent.length - eStartPos - 1);
                        dataLen[0] = (blockcontent.length - eStartPos - 1);
                        res = true;
                    }
                }
            }
            return res;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }
}
