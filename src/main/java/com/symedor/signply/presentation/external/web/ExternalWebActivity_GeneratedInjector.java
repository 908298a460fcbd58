/*
 * Declares the method a Dagger component implements to inject an ExternalWebActivity.
 */
package com.symedor.signply.presentation.external.web;

public interface ExternalWebActivity_GeneratedInjector {
  void injectExternalWebActivity(ExternalWebActivity externalWebActivity);
}
