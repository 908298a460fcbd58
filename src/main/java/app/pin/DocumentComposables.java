/*
 * Holds three untracked Compose lambdas, each created once when the class loads by wrapping a
 * DocumentLambda instance under its own fixed integer key.
 */
package app.pin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Abstract, so it cannot be instantiated directly; callers read the static fields.
 */
public abstract class DocumentComposables {
    public static final ComposableLambda documentLambda1 = ComposableLambdaKt.composableLambdaInstance(-1003248770, false, DocumentLambda1.instance);
    public static final ComposableLambda documentLambda2 = ComposableLambdaKt.composableLambdaInstance(99672949, false, DocumentLambda2.instance);
    public static final ComposableLambda documentLambda3 = ComposableLambdaKt.composableLambdaInstance(646065590, false, DocumentLambda3.instance);
}
