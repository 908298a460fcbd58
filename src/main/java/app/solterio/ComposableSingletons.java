/*
 * Creates four Compose lambdas once, at class initialization, each wrapping the shared `instance`
 * of a content object so callers reuse one static field.
 */
package app.solterio;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons {

    /**
     * Each field name repeats the absolute value of the key passed first; `false` builds the
     * lambda untracked.
     */
    public static final ComposableLambda lambda419571914 = ComposableLambdaKt.composableLambdaInstance(419571914, false, ErrorTitle.instance);
    public static final ComposableLambda lambda1943334536 = ComposableLambdaKt.composableLambdaInstance(1943334536, false, ErrorBody.instance);
    public static final ComposableLambda lambda837525405 = ComposableLambdaKt.composableLambdaInstance(-837525405, false, ErrorAction.instance);
    public static final ComposableLambda lambda163560114 = ComposableLambdaKt.composableLambdaInstance(163560114, false, ErrorIcon.instance);
}
