/*
 * Interface with a single void method that takes a MainActivity, so an implementing component
 * receives the activity instance through it.
 */
package com.symedor.signply.presentation;

public interface MainActivity_GeneratedInjector {
void injectMainActivity(MainActivity mainActivity);
}
