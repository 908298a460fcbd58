/*
 * Holds twelve untracked Compose lambdas, each built once when the class is initialized by pairing
 * a fixed integer key with a shared lambda object. Reading any field initializes the class and
 * thus all twelve, which in turn initializes every source class named here.
 */
package app.pin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class SignatureComposables {
    /**
     * The integer tags the group the lambda opens in composition; the false argument turns
     * tracking off.
     */
    public static final ComposableLambda signatureLambda1 = ComposableLambdaKt.composableLambdaInstance(2027205139, false, CloseIconComposable.INSTANCE);
    public static final ComposableLambda signatureLambda2 = ComposableLambdaKt.composableLambdaInstance(-200621598, false, InfoIconLambda.instance);
    public static final ComposableLambda signatureLambda3 = ComposableLambdaKt.composableLambdaInstance(-1977029506, false, SignatureLambda3.instance);
    public static final ComposableLambda signatureLambda4 = ComposableLambdaKt.composableLambdaInstance(1613077469, false, AddIconLambda.instance);
    public static final ComposableLambda signatureLambda5 = ComposableLambdaKt.composableLambdaInstance(1328597845, false, SignatureLambda5.instance);
    public static final ComposableLambda signatureLambda6 = ComposableLambdaKt.composableLambdaInstance(1560266356, false, AccountBoxIconLambda.instance);
    /**
     * Sources mix INSTANCE and instance field names; both are plain static reads.
     */
    public static final ComposableLambda signatureLambda7 = ComposableLambdaKt.composableLambdaInstance(-109351856, false, EmptyContentLambda.instance);
    public static final ComposableLambda signatureLambda8 = ComposableLambdaKt.composableLambdaInstance(1739902385, false, SignatureLambda8.instance);
    public static final ComposableLambda signatureLambda9 = ComposableLambdaKt.composableLambdaInstance(817322188, false, SignatureLambda9.instance);
    /**
     * If any source class fails to initialize, this whole class fails to initialize with it.
     */
    public static final ComposableLambda signatureLambda10 = ComposableLambdaKt.composableLambdaInstance(-413209391, false, EmptyComposable.INSTANCE);
    public static final ComposableLambda signatureLambda11 = ComposableLambdaKt.composableLambdaInstance(1436044850, false, SignatureLambda11.instance);
    public static final ComposableLambda signatureLambda12 = ComposableLambdaKt.composableLambdaInstance(513464653, false, SignatureLambda12.instance);
}
