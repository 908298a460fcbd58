/*
 * Declares the one method a Dagger component implements to inject an ExternalIntentActivity.
 */
package com.symedor.signply.presentation.external;

public interface ExternalIntentActivity_GeneratedInjector {
  void injectExternalIntentActivity(ExternalIntentActivity externalIntentActivity);
}
