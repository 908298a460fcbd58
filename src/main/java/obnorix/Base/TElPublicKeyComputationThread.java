/*
 * Runs public-key computations on a background thread for an owner token: DSA, RSA and Elgamal key
 * generation, prime generation, DSA signing, and Elgamal encryption and signing. execute picks one
 * method by the ordinal of the owner's FTokenType. That method reads its inputs from the owner and
 * writes its results straight into the owner's fields, and execute then calls the owner's
 * onThreadTerminate. FFinished is set only as the last step of a successful computation, so the
 * owner can tell a completed run from a failed or cut-short one. Each generation and
 * modular-exponentiation call gets a progress callback bound to progressHandler, so terminating
 * the thread can stop the work early.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElPublicKeyComputationThread extends TElThread
{
  /**
   * Key or prime size in bits, read by the generation methods; for example, dsaGeneration and
   * rsaGeneration derive byte sizes as FBits >>> 3.
   */
  int FBits;
  /**
   * Token that both supplies the inputs (P, Q, K and so on) and receives every result; all methods
   * except the constructors dereference it without a null check.
   */
  TElPublicKeyComputationToken FOwner;
  /**
   * Base for the modular powers in dsaSign, elgamalEncrypt and elgamalSign; within this class it
   * is only created, read and destroyed.
   */
  TLInt FElgG;
  /**
   * Value raised to the power k in elgamalEncrypt; it is created in the constructors and released
   * in Destroy like FElgG.
   */
  TLInt FElgY;
  /**
   * Becomes true only after the selected computation has stored all of its results in the owner;
   * failed or handled-exception paths leave it false.
   */
  boolean FFinished;

  /**
   * Runs the helper once at class load; the helper body is empty.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Main constructor, binding the thread to the token it fills in.
   */
  public TElPublicKeyComputationThread(TElPublicKeyComputationToken owner)
  {
// Passes true as the createSuspended argument, so the owner chooses when the thread starts.
super(true);
FOwner = owner;
// lCreate returns the new number through slot 0 of a one-element array; the same holder pattern
// emulates by-reference arguments throughout this class.
TLInt[] ElgGHolder = new TLInt[] { null };
SBMath.lCreate(ElgGHolder);
FElgG = ElgGHolder[0];
TLInt[] ElgYHolder = new TLInt[] { null };
SBMath.lCreate(ElgYHolder);
FElgY = ElgYHolder[0];
FFinished = false;
  }

  // Lets long computations stop once the thread has been terminated.
  public final boolean progressHandler(DestructibleObject Sender)
  {
boolean result;

result = !getTerminated();

return result;
  }

  /**
   * Builds a thread with no owner; execute and every computation method dereference FOwner, so an
   * owner must be set before the thread runs.
   */
  public TElPublicKeyComputationThread(boolean createSuspended)
  {
super(createSuspended);
FOwner = null;
TLInt[] ElgGHolder = new TLInt[] { null };
SBMath.lCreate(ElgGHolder);
FElgG = ElgGHolder[0];
TLInt[] ElgYHolder = new TLInt[] { null };
SBMath.lCreate(ElgYHolder);
FElgY = ElgYHolder[0];
FFinished = false;
  }

  /**
   * Leaves FElgG and FElgY null and FOwner unset, unlike the other two constructors.
   */
  public TElPublicKeyComputationThread()
  {
  }

  // Virtual constructor: dispatched to create__fpcvirtualclassmethod__ of the given class.
  public static TElPublicKeyComputationThread create(Class cls, boolean createSuspended)
  {
__fpc_virtualclassmethod_pv_t113 invoker = new __fpc_virtualclassmethod_pv_t113();
new __fpc_virtualclassmethod_pv_t113(cls, "create__fpcvirtualclassmethod__",
    new Class[] { Class.class, boolean.class }).fpcDeepCopy(invoker);
return invoker.invoke(createSuspended);
  }

  /**
   * Default target of the virtual create; the resulting thread has no owner.
   */
  public static TElPublicKeyComputationThread create__fpcvirtualclassmethod__(Class cls,
      boolean createSuspended)
  {
return new TElPublicKeyComputationThread(createSuspended);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
TLInt[] ElgGHolder = new TLInt[] { FElgG };
SBMath.lDestroy(ElgGHolder);
FElgG = ElgGHolder[0];
TLInt[] ElgYHolder = new TLInt[] { FElgY };
SBMath.lDestroy(ElgYHolder);
FElgY = ElgYHolder[0];
super.Destroy();
  }

  public final void dsaGeneration()
  {
TSBMathProgressFunc ProgressFunc;
int BitLen;
byte[] DSAP = new byte[0];
int PSize;
byte[] DSAQ = new byte[0];
int QSize;
byte[] DSAG = new byte[0];
int GSize;
byte[] DSAY = new byte[0];
int YSize;
byte[] DSAX = new byte[0];
int XSize;
byte[] KeyBlob = new byte[0];
int KeyBlobSize;

try {
// Byte sizes come from the bit size; for example, FBits = 1024 gives BitLen 128, PSize 132 and
// KeyBlobSize 132 * 4 + 85 = 613.
BitLen = FBits >>> 3;

PSize = BitLen + 4;

KeyBlobSize = (PSize << 2) + 85;

DSAP = (byte[])ArrayHelper.setLength(DSAP, new byte[PSize], false, true);

// Q is given a fixed 20-byte buffer, independent of FBits.
DSAQ = (byte[])ArrayHelper.setLength(DSAQ, new byte[20], false, true);

DSAG = (byte[])ArrayHelper.setLength(DSAG, new byte[PSize], false, true);

DSAY = (byte[])ArrayHelper.setLength(DSAY, new byte[PSize], false, true);

DSAX = (byte[])ArrayHelper.setLength(DSAX, new byte[PSize], false, true);

KeyBlob = (byte[])ArrayHelper.setLength(KeyBlob, new byte[KeyBlobSize], false, true);

// Each buffer and its size go in one-element arrays because SBDSA.generate may replace a buffer or
// report a smaller used size; both are read back right after the call.
byte[][] DSAPRef = new byte[1][];
ArrayHelper.initElements(DSAPRef, 0);
DSAPRef[0] = DSAP;
int[] PSizeRef = new int[] { PSize };
byte[][] DSAQRef = new byte[1][];
ArrayHelper.initElements(DSAQRef, 0);
DSAQRef[0] = DSAQ;
int[] QSizeRef = new int[] { 20 };
byte[][] DSAGRef = new byte[1][];
ArrayHelper.initElements(DSAGRef, 0);
DSAGRef[0] = DSAG;
int[] GSizeRef = new int[] { PSize };
byte[][] DSAYRef = new byte[1][];
ArrayHelper.initElements(DSAYRef, 0);
DSAYRef[0] = DSAY;
int[] YSizeRef = new int[] { PSize };
byte[][] DSAXRef = new byte[1][];
ArrayHelper.initElements(DSAXRef, 0);
DSAXRef[0] = DSAX;
int[] XSizeRef = new int[] { PSize };
byte[][] KeyBlobRef = new byte[1][];
ArrayHelper.initElements(KeyBlobRef, 0);
KeyBlobRef[0] = KeyBlob;
int[] KeyBlobSizeRef = new int[] { KeyBlobSize };
  ProgressFunc = new TSBMathProgressFunc(this, "progressHandler", new Class[] { DestructibleObject.class });
// Passing this as the last argument makes the thread the sender seen by progressHandler; a false
// result throws, so none of the owner's fields are touched on failure.
boolean Generated = SBDSA.generate(FBits, DSAPRef, PSizeRef, DSAQRef, QSizeRef, DSAGRef, GSizeRef, DSAYRef, YSizeRef, DSAXRef, XSizeRef, KeyBlobRef, KeyBlobSizeRef, ProgressFunc, this);
DSAP = DSAPRef[0];
PSize = PSizeRef[0];
DSAQ = DSAQRef[0];
QSize = QSizeRef[0];
DSAG = DSAGRef[0];
GSize = GSizeRef[0];
DSAY = DSAYRef[0];
YSize = YSizeRef[0];
DSAX = DSAXRef[0];
XSize = XSizeRef[0];
KeyBlob = KeyBlobRef[0];
KeyBlobSize = KeyBlobSizeRef[0];
if (!Generated)
{
throw new EElPublicKeyAsyncCalculatorError("DSA generation failed");
}

// Converts each returned byte buffer to the owner's big integer using the size reported by
// generate, not the allocated size.
TLInt[] PRef = new TLInt[] { FOwner.FDSAP };
SBMath.pointerToLInt(PRef, DSAP, PSize);
FOwner.FDSAP = PRef[0];

TLInt[] QRef = new TLInt[] { FOwner.FDSAQ };
SBMath.pointerToLInt(QRef, DSAQ, QSize);
FOwner.FDSAQ = QRef[0];

TLInt[] GRef = new TLInt[] { FOwner.FDSAG };
SBMath.pointerToLInt(GRef, DSAG, GSize);
FOwner.FDSAG = GRef[0];

TLInt[] XRef = new TLInt[] { FOwner.FDSAX };
SBMath.pointerToLInt(XRef, DSAX, XSize);
FOwner.FDSAX = XRef[0];

TLInt[] YRef = new TLInt[] { FOwner.FDSAY };
SBMath.pointerToLInt(YRef, DSAY, YSize);
FOwner.FDSAY = YRef[0];

// Resizes the owner's blob to the length generate reported before copying, so the copy never runs
// past either array.
FOwner.FKeyBlob = (byte[])ArrayHelper.setLength(FOwner.FKeyBlob, new byte[KeyBlobSize], false, true);

SBBufferUtils.sbMove(KeyBlob, 0, FOwner.FKeyBlob, 0, KeyBlobSize);

// Set only after all five numbers and the blob are stored in the owner.
FFinished = true;
} finally {
// Runs on both success and exception, so every working buffer, including the private value X and
// the blob, is handed to releaseArray.
byte[][] DSAPRelease = new byte[1][];
ArrayHelper.initElements(DSAPRelease, 0);
DSAPRelease[0] = DSAP;
SBUtils.releaseArray(DSAPRelease);
byte[][] DSAQRelease = new byte[1][];
ArrayHelper.initElements(DSAQRelease, 0);
DSAQRelease[0] = DSAQ;
SBUtils.releaseArray(DSAQRelease);
byte[][] DSAGRelease = new byte[1][];
ArrayHelper.initElements(DSAGRelease, 0);
DSAGRelease[0] = DSAG;
SBUtils.releaseArray(DSAGRelease);
byte[][] DSAYRelease = new byte[1][];
ArrayHelper.initElements(DSAYRelease, 0);
DSAYRelease[0] = DSAY;
SBUtils.releaseArray(DSAYRelease);
byte[][] DSAXRelease = new byte[1][];
ArrayHelper.initElements(DSAXRelease, 0);
DSAXRelease[0] = DSAX;
SBUtils.releaseArray(DSAXRelease);
byte[][] KeyBlobRelease = new byte[1][];
ArrayHelper.initElements(KeyBlobRelease, 0);
KeyBlobRelease[0] = KeyBlob;
SBUtils.releaseArray(KeyBlobRelease);
}
  }

  public final void dsaSign()
  {
TSBMathProgressFunc ProgressFunc;

// Fills FDSAK from Q and the owner's FDSAT1 and FDSAR; this call has no progress callback and sits
// outside the try below.
SBDSA.generateBelowQ(FOwner.FDSAQ, FOwner.FDSAK, FOwner.FDSAT1, FOwner.FDSAR);
try {
  ProgressFunc = new TSBMathProgressFunc(this, "progressHandler", new Class[] { DestructibleObject.class });
TLInt[] T1Ref = new TLInt[] { FOwner.FDSAT1 };
// Computes FElgG ^ FDSAK mod FDSAP into FDSAT1, which can stop early through progressHandler.
SBMath.lmModPower(FElgG, FOwner.FDSAK, FOwner.FDSAP, T1Ref, ProgressFunc, null, true);
FOwner.FDSAT1 = T1Ref[0];
}catch (Exception E){
// If the handler returns true the exception propagates; otherwise the method returns without
// computing R or setting FFinished.
if (SBBaseClasses.defaultExceptionHandler(E, ""))
throw E;
return;
}

TLInt[] RRef = new TLInt[] { FOwner.FDSAR };
// R is the power just computed reduced mod Q, stored into the owner's FDSAR.
SBMath.lModEx(FOwner.FDSAT1, FOwner.FDSAQ, RRef);
FOwner.FDSAR = RRef[0];

FFinished = true;
  }

  public final void elgamalEncrypt()
  {
TLInt k;
TLInt k1;
TLInt rtmp;
TLInt kt;
TSBMathProgressFunc ProgressFunc;

// Four working numbers are created up front and destroyed in the finally below whatever happens.
TLInt[] kHolder = new TLInt[] { null };
SBMath.lCreate(kHolder);
k = kHolder[0];

TLInt[] k1Holder = new TLInt[] { null };
SBMath.lCreate(k1Holder);
k1 = k1Holder[0];

TLInt[] rtmpHolder = new TLInt[] { null };
SBMath.lCreate(rtmpHolder);
rtmp = rtmpHolder[0];

TLInt[] ktHolder = new TLInt[] { null };
SBMath.lCreate(ktHolder);
kt = ktHolder[0];

try {
// Draws a random k with as many digits as FElgP, then halves it until it is no greater than FElgP.
do{TLInt[] kGenRef = new TLInt[] { k };
SBMath.lGenerate(kGenRef, FOwner.FElgP.Length);
k = kGenRef[0];
while(SBMath.lGreater(k, FOwner.FElgP))
{
TLInt[] kShrRef = new TLInt[] { k };
SBMath.lShr(kShrRef);
k = kShrRef[0];
}
// Setting the lowest bit makes k odd before the coprimality test.
k.Digits[0]|= 1;

TLInt[] k1SubRef = new TLInt[] { k1 };
// k1 is FElgP minus kt; lgcd then writes the result checked by the loop into FElgT1.
SBMath.lSub(FOwner.FElgP, kt, k1SubRef);
k1 = k1SubRef[0];

TLInt[] T1Ref = new TLInt[] { FOwner.FElgT1 };
TLInt[] rtmpRef = new TLInt[] { rtmp };
SBMath.lgcd(k, k1, T1Ref, rtmpRef);
FOwner.FElgT1 = T1Ref[0];
rtmp = rtmpRef[0];
}while(!((FOwner.FElgT1.Length==1)&&(FOwner.FElgT1.Digits[0]==1)));

try {
  ProgressFunc = new TSBMathProgressFunc(this, "progressHandler", new Class[] { DestructibleObject.class });
TLInt[] ARef = new TLInt[] { FOwner.FElgA };
// Computes A = FElgG ^ k mod FElgP into the owner's FElgA.
SBMath.lmModPower(FElgG, k, FOwner.FElgP, ARef, ProgressFunc, null, true);
FOwner.FElgA = ARef[0];

TLInt[] T1PowRef = new TLInt[] { FOwner.FElgT1 };
// FElgT1 is reused: after the loop it held the gcd result, and now it is overwritten with FElgY ^
// k mod FElgP.
SBMath.lmModPower(FElgY, k, FOwner.FElgP, T1PowRef, ProgressFunc, null, true);
FOwner.FElgT1 = T1PowRef[0];

FFinished = true;
}catch (Exception E){
// A handled exception that the handler does not rethrow leaves FFinished false; the finally still
// destroys the four temporaries.
if (SBBaseClasses.defaultExceptionHandler(E, ""))
throw E;
}
} finally {
// Fresh holders are passed, so the local variables are not updated by lDestroy; they go out of
// scope right after.
SBMath.lDestroy(new TLInt[] { k });
SBMath.lDestroy(new TLInt[] { k1 });
SBMath.lDestroy(new TLInt[] { rtmp });
SBMath.lDestroy(new TLInt[] { kt });
}
  }

  public final void elgamalGeneration()
  {
TSBMathProgressFunc ProgressFunc;

  ProgressFunc = new TSBMathProgressFunc(this, "progressHandler", new Class[] { DestructibleObject.class });
// SBElgamal.generate fills FElgP, FElgT1, FElgT2 and FElgT3 in place; a false result throws before
// FFinished is set.
if (!SBElgamal.generate(FBits, FOwner.FElgP, FOwner.FElgT1, FOwner.FElgT2, FOwner.FElgT3, ProgressFunc, this))
{
throw new EElPublicKeyAsyncCalculatorError("Elgamal generation failed");
}
FFinished = true;
  }

  public final void elgamalSign()
  {
TLInt k;
TLInt k1;
TLInt r2;
TSBMathProgressFunc ProgressFunc;

TLInt[] kHolder = new TLInt[] { null };
SBMath.lCreate(kHolder);
k = kHolder[0];

TLInt[] k1Holder = new TLInt[] { null };
SBMath.lCreate(k1Holder);
k1 = k1Holder[0];

TLInt[] r2Holder = new TLInt[] { null };
SBMath.lCreate(r2Holder);
r2 = r2Holder[0];

try {
TLInt[] T2Ref = new TLInt[] { FOwner.FElgT2 };
// FElgT2 is set to FElgP minus r2 and serves as the modulus candidate k must be coprime to.
SBMath.lSub(FOwner.FElgP, r2, T2Ref);
FOwner.FElgT2 = T2Ref[0];

// Same draw as elgamalEncrypt: random k of FElgP's digit count, halved until not above FElgP, then
// forced odd.
do{TLInt[] kGenRef = new TLInt[] { k };
SBMath.lGenerate(kGenRef, FOwner.FElgP.Length);
k = kGenRef[0];
while(SBMath.lGreater(k, FOwner.FElgP))
{
TLInt[] kShrRef = new TLInt[] { k };
SBMath.lShr(kShrRef);
k = kShrRef[0];
}
k.Digits[0]|= 1;

TLInt[] k1Ref = new TLInt[] { k1 };
TLInt[] KInvRef = new TLInt[] { FOwner.FElgKInv };
// lgcd writes the value tested by the loop into k1 and a second result into the owner's FElgKInv,
// which stays there for the owner.
SBMath.lgcd(k, FOwner.FElgT2, k1Ref, KInvRef);
k1 = k1Ref[0];
FOwner.FElgKInv = KInvRef[0];
}while(!((k1.Length==1)&&(k1.Digits[0]==1)));

try {
  ProgressFunc = new TSBMathProgressFunc(this, "progressHandler", new Class[] { DestructibleObject.class });
TLInt[] ARef = new TLInt[] { FOwner.FElgA };
// Unlike elgamalEncrypt, this passes the thread itself as the progress sender.
SBMath.lmModPower(FElgG, k, FOwner.FElgP, ARef, ProgressFunc, this, true);
FOwner.FElgA = ARef[0];

FFinished = true;
}catch (Exception E){
if (SBBaseClasses.defaultExceptionHandler(E, ""))
throw E;
}
} finally {
SBMath.lDestroy(new TLInt[] { k });
SBMath.lDestroy(new TLInt[] { k1 });
SBMath.lDestroy(new TLInt[] { r2 });
}
  }

  @Override
  public void execute()
  {
try{
  // Ordinal mapping: 0 DSA generation, 1 DSA sign, 2 Elgamal encrypt, 3 Elgamal generation, 4
  // Elgamal sign, 5 prime generation, 6 RSA generation; any other ordinal runs nothing and leaves
  // FFinished false.
  int TokenType = FOwner.FTokenType.fpcOrdinal();
  switch (TokenType)
  {
    case 2:
      elgamalEncrypt();
    break;
    case 4:
      elgamalSign();
    break;
    case 1:
      dsaSign();
    break;
    case 5:
      primeGeneration();
    break;
    case 0:
      dsaGeneration();
    break;
    case 6:
      rsaGeneration();
    break;
    case 3:
      elgamalGeneration();
    break;
  }
}catch (Exception E){
// If the handler returns true the exception leaves execute and onThreadTerminate is not called;
// otherwise it is swallowed and the owner is still notified.
if (SBBaseClasses.defaultExceptionHandler(E, ""))
throw E;
}
  // Called after both success and a swallowed failure, so the owner must check FFinished to tell
  // them apart.
  FOwner.onThreadTerminate(this);
  }

  public final void primeGeneration()
  {
TSBMathProgressFunc ProgressFunc;

try {
  ProgressFunc = new TSBMathProgressFunc(this, "progressHandler", new Class[] { DestructibleObject.class });
// Passes FBits divided by 32 as the size argument; for example, 1024 bits gives 32. The prime is
// written into the owner's FPrime.
SBMath.lGenPrime(FOwner.FPrime, FBits >>> 5, false, ProgressFunc, null, true);
FFinished = true;
}catch (Exception E){
if (SBBaseClasses.defaultExceptionHandler(E, ""))
throw E;
}
  }

  public final void rsaGeneration()
  {
TSBMathProgressFunc ProgressFunc;
int BitLen;
int PrivExpSize;
int PubExpSize;
int ModulusSize;
int Prime1Size;
int Prime2Size;
int Exp1Size;
int Exp2Size;
int CoeffSize;
byte[] RSAM = new byte[0];
byte[] RSAPrivExp = new byte[0];
byte[] RSAPubExp = new byte[0];
byte[] KeyBlob = new byte[0];
byte[] RSAPrime1 = new byte[0];
byte[] RSAPrime2 = new byte[0];
byte[] RSAExp1 = new byte[0];
byte[] RSAExp2 = new byte[0];
byte[] RSACoeff = new byte[0];
int KeyBlobSize;

try {
// For example, FBits = 1024 gives BitLen 128, a modulus and exponent buffer size of 132, and
// KeyBlobSize 512 + 65 + 69 = 646.
BitLen = FBits >>> 3;

ModulusSize = BitLen + 4;

PrivExpSize = BitLen + 4;

PubExpSize = BitLen + 4;

KeyBlobSize = (BitLen << 2) + ((FBits >>> 4) + 1) + 69;

RSAM = (byte[])ArrayHelper.setLength(RSAM, new byte[ModulusSize], false, true);

RSAPrivExp = (byte[])ArrayHelper.setLength(RSAPrivExp, new byte[ModulusSize], false, true);

RSAPubExp = (byte[])ArrayHelper.setLength(RSAPubExp, new byte[ModulusSize], false, true);

KeyBlob = (byte[])ArrayHelper.setLength(KeyBlob, new byte[KeyBlobSize], false, true);

byte[][] RSAMRef = new byte[1][];
ArrayHelper.initElements(RSAMRef, 0);
RSAMRef[0] = RSAM;
int[] ModulusSizeRef = new int[] { ModulusSize };
byte[][] PubExpRef = new byte[1][];
ArrayHelper.initElements(PubExpRef, 0);
PubExpRef[0] = RSAPubExp;
int[] PubExpSizeRef = new int[] { PubExpSize };
byte[][] PrivExpRef = new byte[1][];
ArrayHelper.initElements(PrivExpRef, 0);
PrivExpRef[0] = RSAPrivExp;
int[] PrivExpSizeRef = new int[] { PrivExpSize };
byte[][] KeyBlobRef = new byte[1][];
ArrayHelper.initElements(KeyBlobRef, 0);
KeyBlobRef[0] = KeyBlob;
int[] KeyBlobSizeRef = new int[] { KeyBlobSize };
  ProgressFunc = new TSBMathProgressFunc(this, "progressHandler", new Class[] { DestructibleObject.class });
// Produces the modulus, both exponents and a key blob; the blob size is read back because the
// later decode and copy depend on it.
boolean Generated = SBRSA.generate(FBits, RSAMRef, ModulusSizeRef, PubExpRef, PubExpSizeRef, PrivExpRef, PrivExpSizeRef, KeyBlobRef, KeyBlobSizeRef, ProgressFunc, this);
RSAM = RSAMRef[0];
RSAPubExp = PubExpRef[0];
RSAPrivExp = PrivExpRef[0];
KeyBlob = KeyBlobRef[0];
KeyBlobSize = KeyBlobSizeRef[0];
if (!Generated)
{
throw new EElPublicKeyAsyncCalculatorError("RSA generation failed");
}

// Each CRT component buffer is BitLen bytes, which decodePrivateKey may shrink through its size
// slot.
RSAPrime1 = (byte[])ArrayHelper.setLength(RSAPrime1, new byte[BitLen], false, true);

RSAPrime2 = (byte[])ArrayHelper.setLength(RSAPrime2, new byte[BitLen], false, true);

RSAExp1 = (byte[])ArrayHelper.setLength(RSAExp1, new byte[BitLen], false, true);

RSAExp2 = (byte[])ArrayHelper.setLength(RSAExp2, new byte[BitLen], false, true);

RSACoeff = (byte[])ArrayHelper.setLength(RSACoeff, new byte[BitLen], false, true);

// Re-sizes the blob to the size generate reported, so decodePrivateKey sees only the used bytes.
KeyBlob = (byte[])ArrayHelper.setLength(KeyBlob, new byte[KeyBlobSize], false, true);

RSAM = (byte[])ArrayHelper.setLength(RSAM, new byte[ModulusSize], false, true);

RSAPubExp = (byte[])ArrayHelper.setLength(RSAPubExp, new byte[ModulusSize], false, true);

RSAPrivExp = (byte[])ArrayHelper.setLength(RSAPrivExp, new byte[ModulusSize], false, true);

byte[][] RSAMOut = new byte[1][];
ArrayHelper.initElements(RSAMOut, 0);
RSAMOut[0] = RSAM;
int[] ModulusSizeOut = new int[] { ModulusSize };
byte[][] PubExpOut = new byte[1][];
ArrayHelper.initElements(PubExpOut, 0);
PubExpOut[0] = RSAPubExp;
int[] PubExpSizeOut = new int[] { PubExpSize };
byte[][] PrivExpOut = new byte[1][];
ArrayHelper.initElements(PrivExpOut, 0);
PrivExpOut[0] = RSAPrivExp;
int[] PrivExpSizeOut = new int[] { PrivExpSize };
byte[][] Prime1Out = new byte[1][];
ArrayHelper.initElements(Prime1Out, 0);
Prime1Out[0] = RSAPrime1;
int[] Prime1SizeOut = new int[] { BitLen };
byte[][] Prime2Out = new byte[1][];
ArrayHelper.initElements(Prime2Out, 0);
Prime2Out[0] = RSAPrime2;
int[] Prime2SizeOut = new int[] { BitLen };
byte[][] Exp1Out = new byte[1][];
ArrayHelper.initElements(Exp1Out, 0);
Exp1Out[0] = RSAExp1;
int[] Exp1SizeOut = new int[] { BitLen };
byte[][] Exp2Out = new byte[1][];
ArrayHelper.initElements(Exp2Out, 0);
Exp2Out[0] = RSAExp2;
int[] Exp2SizeOut = new int[] { BitLen };
byte[][] CoeffOut = new byte[1][];
ArrayHelper.initElements(CoeffOut, 0);
CoeffOut[0] = RSACoeff;
int[] CoeffSizeOut = new int[] { BitLen };
// Splits the blob into modulus, exponents, both primes, both CRT exponents and the coefficient,
// each with its actual length.
boolean Decoded = SBRSA.decodePrivateKey(KeyBlob, RSAMOut, ModulusSizeOut, PubExpOut, PubExpSizeOut, PrivExpOut, PrivExpSizeOut, Prime1Out, Prime1SizeOut, Prime2Out, Prime2SizeOut, Exp1Out, Exp1SizeOut, Exp2Out, Exp2SizeOut, CoeffOut, CoeffSizeOut);
RSAM = RSAMOut[0];
ModulusSize = ModulusSizeOut[0];
RSAPubExp = PubExpOut[0];
PubExpSize = PubExpSizeOut[0];
RSAPrivExp = PrivExpOut[0];
PrivExpSize = PrivExpSizeOut[0];
RSAPrime1 = Prime1Out[0];
Prime1Size = Prime1SizeOut[0];
RSAPrime2 = Prime2Out[0];
Prime2Size = Prime2SizeOut[0];
RSAExp1 = Exp1Out[0];
Exp1Size = Exp1SizeOut[0];
RSAExp2 = Exp2Out[0];
Exp2Size = Exp2SizeOut[0];
RSACoeff = CoeffOut[0];
CoeffSize = CoeffSizeOut[0];
// Only a successful decode copies the blob and converts all eight numbers into the owner; a failed
// decode throws and leaves the owner's RSA fields as they were.
if (Decoded)
{
FOwner.FKeyBlob = (byte[])ArrayHelper.setLength(FOwner.FKeyBlob, new byte[KeyBlobSize], false, true);

SBBufferUtils.sbMove(KeyBlob, 0, FOwner.FKeyBlob, 0, KeyBlobSize);

TLInt[] MRef = new TLInt[] { FOwner.FRSAM };
SBMath.pointerToLInt(MRef, RSAM, ModulusSize);
FOwner.FRSAM = MRef[0];

TLInt[] PrivExpLRef = new TLInt[] { FOwner.FRSAPrivExp };
SBMath.pointerToLInt(PrivExpLRef, RSAPrivExp, PrivExpSize);
FOwner.FRSAPrivExp = PrivExpLRef[0];

TLInt[] PubExpLRef = new TLInt[] { FOwner.FRSAPubExp };
SBMath.pointerToLInt(PubExpLRef, RSAPubExp, PubExpSize);
FOwner.FRSAPubExp = PubExpLRef[0];

TLInt[] Prime1LRef = new TLInt[] { FOwner.FRSAPrime1 };
SBMath.pointerToLInt(Prime1LRef, RSAPrime1, Prime1Size);
FOwner.FRSAPrime1 = Prime1LRef[0];

TLInt[] Prime2LRef = new TLInt[] { FOwner.FRSAPrime2 };
SBMath.pointerToLInt(Prime2LRef, RSAPrime2, Prime2Size);
FOwner.FRSAPrime2 = Prime2LRef[0];

TLInt[] Exp1LRef = new TLInt[] { FOwner.FRSAExp1 };
SBMath.pointerToLInt(Exp1LRef, RSAExp1, Exp1Size);
FOwner.FRSAExp1 = Exp1LRef[0];

TLInt[] Exp2LRef = new TLInt[] { FOwner.FRSAExp2 };
SBMath.pointerToLInt(Exp2LRef, RSAExp2, Exp2Size);
FOwner.FRSAExp2 = Exp2LRef[0];

TLInt[] CoeffLRef = new TLInt[] { FOwner.FRSACoeff };
SBMath.pointerToLInt(CoeffLRef, RSACoeff, CoeffSize);
FOwner.FRSACoeff = CoeffLRef[0];

FFinished = true;
}else{
throw new EElPublicKeyAsyncCalculatorError("RSA private key decoding failed");
}
} finally {
// Releases all nine working buffers on both success and exception, including the private exponent,
// primes and blob.
byte[][] RSAMRelease = new byte[1][];
ArrayHelper.initElements(RSAMRelease, 0);
RSAMRelease[0] = RSAM;
SBUtils.releaseArray(RSAMRelease);
byte[][] PrivExpRelease = new byte[1][];
ArrayHelper.initElements(PrivExpRelease, 0);
PrivExpRelease[0] = RSAPrivExp;
SBUtils.releaseArray(PrivExpRelease);
byte[][] PubExpRelease = new byte[1][];
ArrayHelper.initElements(PubExpRelease, 0);
PubExpRelease[0] = RSAPubExp;
SBUtils.releaseArray(PubExpRelease);
byte[][] KeyBlobRelease = new byte[1][];
ArrayHelper.initElements(KeyBlobRelease, 0);
KeyBlobRelease[0] = KeyBlob;
SBUtils.releaseArray(KeyBlobRelease);
byte[][] Prime1Release = new byte[1][];
ArrayHelper.initElements(Prime1Release, 0);
Prime1Release[0] = RSAPrime1;
SBUtils.releaseArray(Prime1Release);
byte[][] Prime2Release = new byte[1][];
ArrayHelper.initElements(Prime2Release, 0);
Prime2Release[0] = RSAPrime2;
SBUtils.releaseArray(Prime2Release);
byte[][] Exp1Release = new byte[1][];
ArrayHelper.initElements(Exp1Release, 0);
Exp1Release[0] = RSAExp1;
SBUtils.releaseArray(Exp1Release);
byte[][] Exp2Release = new byte[1][];
ArrayHelper.initElements(Exp2Release, 0);
Exp2Release[0] = RSAExp2;
SBUtils.releaseArray(Exp2Release);
byte[][] CoeffRelease = new byte[1][];
ArrayHelper.initElements(CoeffRelease, 0);
CoeffRelease[0] = RSACoeff;
SBUtils.releaseArray(CoeffRelease);
}
  }

  /**
   * Typed wrapper that lets create call a class's create__fpcvirtualclassmethod__ and receive the
   * thread type without casting at the call site.
   */
  public static final class __fpc_virtualclassmethod_pv_t113 extends VirtualClassMethodInvoker
  {
    public __fpc_virtualclassmethod_pv_t113(MethodRecord pMethodRecord) {
      super(pMethodRecord);
    }

    public __fpc_virtualclassmethod_pv_t113(Object pObject, String pMethodName, Class[] pParamTypes) {
      super(pObject, pMethodName, pParamTypes);
    }

    public __fpc_virtualclassmethod_pv_t113() {
    }

    public final TElPublicKeyComputationThread invoke(boolean CreateSuspended) {
      // Boxes the flag into the argument array and casts the returned object to the thread type.
      return (TElPublicKeyComputationThread)invokeObjectFunc(new Object[] { CreateSuspended });
    }
  }
}
