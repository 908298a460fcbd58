/*
 * Holds one Compose lambda, created once at class load by wrapping DialogLambda1.instance under a
 * fixed key, untracked.
 */
package app.pin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class DialogComposables {
    public static final ComposableLambda dialogLambda1 = ComposableLambdaKt.composableLambdaInstance(-1915610416, false, DialogLambda1.instance);
}
