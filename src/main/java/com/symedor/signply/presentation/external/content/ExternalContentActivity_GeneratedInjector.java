/*
 * Declares the method a Dagger component implements to inject an ExternalContentActivity.
 */
package com.symedor.signply.presentation.external.content;

public interface ExternalContentActivity_GeneratedInjector {
  void injectExternalContentActivity(ExternalContentActivity externalContentActivity);
}
