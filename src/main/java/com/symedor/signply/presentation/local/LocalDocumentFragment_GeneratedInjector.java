/*
 * Declares the method a Dagger component implements to inject a LocalDocumentFragment.
 */
package com.symedor.signply.presentation.local;

public interface LocalDocumentFragment_GeneratedInjector {
  void injectLocalDocumentFragment(LocalDocumentFragment localDocumentFragment);
}
