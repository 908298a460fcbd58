package obnorix.PDF;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElPDFFile extends DestructibleObject {
    protected TElPDFXRefs FXrefs;

    protected TElPDFArray fRoot;

    protected String FNewLine;

    protected byte[] FZlibOutputBuf;

    protected boolean FContainsObjectStreams;

    public final TElPDFIndirect loadObjFromObjStream(int ANum, int AObjStm, int AGen) {
        try {
            TZlibContext zctx = new TZlibContext();
            TElPDFRefSortedArray refs;
            TElPDFStream stm;
            int index;
            String filter;
            byte[] tmpBuf;
            TElPDFObject obj;

            refs = (TElPDFRefSortedArray) fRoot;
            TElPDFRef ref = refs.find(AObjStm, 0);
            stm = (ref != null) && (ref.getObj() != null)
                    && (ref.getObj().getObj() instanceof TElPDFStream) ?
                    (TElPDFStream) ref.getObj().getObj() : null;
            if (stm == null) {
                return null;
            }
            if ((stm.FDecompressed == null) || (stm.FDecompressed.length == 0)) {
                if (stm.getDict() == null) {
                    throw new EElPDFError
                            (720903,
                                    "Invalid object stream");
                }
                if (
                        SBStrUtils.compareStr
                                (SBPDFCore.getNameObjectFromDictionary(
                                        stm.getDict(),
                                        "Type", "", true),
                                        "ObjStm") != 0) {
                    throw new EElPDFError
                            (720903,
                                    "Invalid object stream");
                }
                int objCount = SBPDFCore.getIntObjectFromDictionary
                        (stm.getDict(),
                                "N", 0, true);
                int objFirst = SBPDFCore.getIntObjectFromDictionary(
                        stm.getDict(),
                        "First", 0, true);
                filter = SBPDFCore.getNameObjectFromDictionary(stm.getDict(),
                        "Filter", "", false);
                if ((filter == null) || (filter.length() == 0)) {
                    // the filter may also be given as an array; its first entry is used
                    String tf = "Filter";
                    TElPDFObject tmpObj2 = stm.getDict().getItemByName(tf);
                    TElPDFObject tmpObj3 = tmpObj2;
                    if (tmpObj3 instanceof TElPDFArray) {
                        TElPDFArray arr2 = (TElPDFArray) tmpObj3;
                        if (arr2.getCount() > 0L) {
                            tmpObj3 = arr2.getItem(0L);
                        }
                    }
                    if (tmpObj3 instanceof TElPDFName) {
                        filter = ((TElPDFName) tmpObj3).getName();
                    }
                }
                if (SBStrUtils.compareStr(filter, "FlateDecode") != 0) {
                    FZlibOutputBuf = stm.getStream();
                }
                else {
                    SBZlib.initializeDecompressionEx(zctx, true);
                    try {
                        FZlibOutputBuf = new byte[0];
                        tmpBuf = stm.getStream();
                        SBZlib.decompressEx
                                (zctx, tmpBuf, (tmpBuf != null) ? tmpBuf.length : 0,
                                        new TSBZLibOutputFunc
                                                (this, "handleZlibOutput",
                                                        new Class[] {Class.forName("[B"), Integer.TYPE, DestructibleObject.class}),
                                        null);
                    }
                    finally {
                        SBZlib.finalizeDecompressionEx(zctx);
                    }
                }
                // every object number and offset pair takes at least one byte of the stream
                int dataLen = (FZlibOutputBuf != null) ? FZlibOutputBuf.length : 0;
                if ((objCount < 0) || (objCount > dataLen)) {
                    throw new EElPDFError
                            (720903,
                                    "Invalid object stream");
                }
                stm.FDecompressed = FZlibOutputBuf;
                TElMemoryStream tmpStm = new TElMemoryStream();
                try {
                    SBStreams.streamWrite(tmpStm, FZlibOutputBuf);
                    tmpStm.setPosition(0L);
                    stm.FObjNumbers = (int[]) ArrayHelper.resize(stm.FObjNumbers, new int[objCount], false, true);
                    stm.FObjOffsets = (int[]) ArrayHelper.resize(stm.FObjOffsets, new int[objCount], false, true);
                    // the stream starts with pairs of object number and offset
                    int lastPair = (objCount) - 1;
                    if (lastPair >= 0) {
                        index = -1;
                        do {
                            index++;
                            obj = read1Obj(tmpStm);
                            if ((!(obj instanceof TElPDFReal))
                                    || (!((TElPDFReal) obj).getIsInt())) {
                                throw new EElPDFError
                                        (720903,
                                                "Invalid object stream");
                            }
                            int tmpInt = (int) ((TElPDFReal) obj).getIntValue();
                            stm.FObjNumbers[index] = tmpInt;
                            obj = read1Obj(tmpStm);
                            if ((!(obj instanceof TElPDFReal))
                                    || (!((TElPDFReal) obj).getIsInt())) {
                                throw new EElPDFError
                                        (720903,
                                                "Invalid object stream");
                            }
                            tmpInt = (int) ((TElPDFReal) obj).getIntValue();
                            stm.FObjOffsets[index] = tmpInt;
                        } while (!(lastPair <= index));
                    }
                    stm.FObjs = (TElPDFObject[]) ArrayHelper.resize(stm.FObjs, new TElPDFObject[objCount], false, true);
                    int lastObj = ((stm.FObjs != null) ?
                            stm.FObjs.length : 0) - 1;
                    if (lastObj >= 0) {
                        index = -1;
                        do {
                            index++;
                            stm.FObjs[index] = null;
                        } while (!(lastObj <= index));
                    }
                    int lastNum = ((stm.FObjNumbers != null) ?
                            stm.FObjNumbers.length : 0) - 1;
                    if (lastNum >= 0) {
                        index = -1;
                        do {
                            index++;
                            tmpStm.setPosition(
                                    objFirst + stm.FObjOffsets[index]);
                            do {
                                obj = read1Obj(tmpStm);
                            } while (!(!((obj instanceof TElPDFComment))));
                            if (obj != null) {
                                if ((obj.sp_after == null) || (obj.sp_after.length == 0)) {
                                    obj.sp_after = SBUtils.bytesOfString
                                            (getNewLine());
                                }
                                else if (SBStrUtils.sbPos(
                                        SBUtils.bytesOfString(getNewLine()),
                                        obj.sp_after, 0) < 0) {
                                    obj.sp_after = SBBufferUtils.sbConcatArrays(obj.sp_after,
                                            SBUtils.bytesOfString(getNewLine()));
                                }

                                TElPDFIndirect ind = new TElPDFIndirect
                                        (this);
                                ind.fObjN = stm.FObjNumbers[index];
                                ind.fGenN = 0;
                                ind.fObj = obj;
                                ind.FCompressed = true;
                                ind.FStreamObjNumber = AObjStm;
                                ind.FStreamObjIndex = index;
                                obj.FParent = ind;
                                stm.FObjs[index] = ind;
                            }
                        } while (!(lastNum <= index));
                    }
                }
                finally {
                    Object[] tmpRef = {tmpStm};
                    SBUtils.freeAndNil(tmpRef);
                    tmpStm = (TElMemoryStream) tmpRef[0];
                }
            }
            int lastEntry = ((stm.FObjNumbers != null) ?
                    stm.FObjNumbers.length : 0) - 1;
            if (lastEntry >= 0) {
                index = -1;
                do {
                    index++;
                    if (stm.FObjNumbers[index] == ANum) {
                        return (TElPDFIndirect) stm.FObjs[index];
                    }
                } while (!(lastEntry <= index));
            }
            return null;
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final byte[] pdf_eol() {
        return SBUtils.bytesOfString(FNewLine);
    }

    public final TElPDFXRef processCrossRefStream(TElPDFStream AStream) {
        try {
            CrossRefReadState state = new CrossRefReadState();
            TZlibContext zctx = new TZlibContext();
            String filter = "";
            byte[] data = new byte[0];
            try {
                byte[] dec;
                TElPDFDictionary decodeParms;
                TElPDFXRef result;
                int predictor;
                int colors;
                int objCount;
                int[] w;
                int[] x;
                int n;
                int startObj;
                int finishObj;
                int i;
                int pos;
                TElPDFArray arr;
                TElPDFArray index;

                if (AStream.getDict() == null) {
                    throw new EElPDFError(720906,
                        "Invalid cross-reference stream: %s", "Illegal stream dictionary");
                }
                filter = SBPDFCore.getNameObjectFromDictionary(
                    AStream.getDict(), "Filter", "", false);
                if (SBStrUtils.compareStr(filter, "FlateDecode") != 0) {
                    if ((filter != null) && (filter.length() > 0)) {
                        throw new EElPDFError(720920, "Unsupported encoding filter");
                    }
                    FZlibOutputBuf = AStream.getStream();
                }
                else {
                    byte[] tmpBuf = AStream.getStream();
                    SBZlib.initializeDecompressionEx(zctx, true);
                    try {
                        try {
                            FZlibOutputBuf = new byte[0];
                            SBZlib.decompressEx(zctx, tmpBuf,
                                (tmpBuf != null) ? tmpBuf.length : 0,
                                new TSBZLibOutputFunc
                                    (this, "handleZlibOutput",
                                    new Class[] {Class.forName("[B"), Integer.TYPE, DestructibleObject.class}),
                                null);
                        }
                        finally {
                            SBZlib.finalizeDecompressionEx(zctx);
                        }
                    }
                    catch (Exception e) {
                        if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                            throw new EElPDFError(720924,
                                "Decompression error: %s", e.getMessage());
                        }
                        throw e;
                    }
                    decodeParms = SBPDFCore.getDictionaryObjectFromDictionary(
                        AStream.getDict(), "DecodeParms", false);
                    if (decodeParms == null) {
                        predictor = 1;
                        colors = 1;
                    }
                    else {
                        predictor = SBPDFCore.getIntObjectFromDictionary(decodeParms,
                            "Predictor", 1, false);
                        if (predictor <= 1)
                            colors = 1;
                        else {
                            colors = SBPDFCore.getIntObjectFromDictionary(decodeParms,
                                "Columns", 1, false);
                        }
                    }
                    if (predictor != 1) {
                        if (!SBPDFUtils.isPNGPredictor(predictor)) {
                            throw new EElPDFError(720927,
                                "Unsupported predictor algorithm: %d", predictor);
                        }
                        dec = FZlibOutputBuf;
                        FZlibOutputBuf = SBPDFUtils.decodePNG(dec, 0, (dec != null) ?
                            dec.length : 0, colors, 1, 8);
                    }
                }

                result = new TElPDFXRef(this);
                result.fTrailer = AStream.getDict();
                result.FStreamUsed = true;
                result.FStream = AStream;
                try {
                    objCount = SBPDFCore.getIntObjectFromDictionary(
                        AStream.getDict(), "Size", 0, true);
                    index = SBPDFCore.getArrayObjectFromDictionary(
                        AStream.getDict(), "Index", false);
                    if (index == null) {
                        index = new TElPDFArray(this);
                        SBPDFCore.addIntObjectToArray(index, 0);
                        SBPDFCore.addIntObjectToArray(index, objCount);
                        AStream.getDict().add(SBUtils.bytesOfString("Index"), index);
                    }
                    else {
                        if (index.getCount() % 2L == 1L) {
                            throw new EElPDFError(720921,
                                "Invalid index");
                        }
                        for (n = 0; n <= ((index.getCount()) - 1); n++) {
                            if (!(index.getItem(n) instanceof TElPDFReal)) {
                                throw new EElPDFError(720921,
                                    "Invalid index");
                            }
                        }
                    }
                    arr = SBPDFCore.getArrayObjectFromDictionary(
                        AStream.getDict(), "W", true);
                    if ((arr.getCount() != 3L) || (!(arr.getItem(0L) instanceof TElPDFReal))
                        || (!(arr.getItem(1L) instanceof TElPDFReal)) ||
                        (!(arr.getItem(2L) instanceof TElPDFReal))) {
                        throw new EElPDFError(720922,
                            "Invalid W entry in a cross-reference stream");
                    }
                    w = new int[3];
                    w[0] = (int) ((TElPDFReal) arr.getItem(0L)).getIntValue();
                    w[1] = (int) ((TElPDFReal) arr.getItem(1L)).getIntValue();
                    w[2] = (int) ((TElPDFReal) arr.getItem(2L)).getIntValue();
                    objCount = (int) ((index.getCount() >>> 1) - 1L);
                    pos = 0;

                    // Index holds pairs of first object number and entry count
                    for (n = 0; n <= objCount; n++) {
                        startObj = (int) ((TElPDFReal) index.getItem(n << 1)).getIntValue();
                        finishObj = (int) (((TElPDFReal) index.getItem(
                            (n << 1) + 1)).getIntValue() - 1L);
                        for (i = 0; i <= finishObj; i++) {
                            x = new int[] { pos };
                            int fieldType = readField(state, FZlibOutputBuf,
                                x, w[0], 1);
                            long offset = readFieldInt64(state, FZlibOutputBuf,
                                x, w[1], 0L);
                            int gen = readField(state, FZlibOutputBuf,
                                x, w[2], 0);
                            pos = x[0];
                            switch (fieldType) {
                                case 0:
                                    FXrefs.addXRef(startObj, 0, 0L, false, false);
                                    break;
                                case 1:
                                    FXrefs.addXRef(startObj, gen, offset, false, false);
                                    break;
                                case 2:
                                    FXrefs.addXRef(startObj, 0, (int) offset, gen, false, false);
                                    FContainsObjectStreams = true;
                                    break;
                            }
                            startObj++;
                        }
                    }
                }
                catch (Exception e) {
                    if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw new EElPDFError(720906,
                            "Invalid cross-reference stream: %s", e.getMessage());
                    }
                    throw e;
                }
                return result;
            }
            finally {
                byte[][] dataRef = new byte[1][];
                ArrayHelper.initByteArrays(dataRef, 0);
                dataRef[0] = data;
                SBUtils.releaseArray(dataRef);
                String[] filterRef = new String[1];
                ArrayHelper.initStrings(filterRef, 0);
                filterRef[0] = filter;
                SBUtils.releaseString(filterRef);
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

}
