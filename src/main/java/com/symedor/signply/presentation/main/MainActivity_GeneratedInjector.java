/*
 * Declares the method a Dagger component implements to inject a MainActivity.
 */
package com.symedor.signply.presentation.main;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
