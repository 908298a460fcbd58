/*
 * Holds three untracked Compose lambdas built once at class load, each pairing a PasswordLambda
 * instance with its own fixed integer key.
 */
package app.pin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Only static fields; nothing here runs after class initialization.
 */
public abstract class PasswordComposables {
    public static final ComposableLambda passwordLambda1 = ComposableLambdaKt.composableLambdaInstance(1297958645, false, PasswordLambda1.instance);
    public static final ComposableLambda passwordLambda2 = ComposableLambdaKt.composableLambdaInstance(-890603681, false, PasswordLambda2.instance);
    public static final ComposableLambda passwordLambda3 = ComposableLambdaKt.composableLambdaInstance(2058856637, false, PasswordLambda3.instance);
}
