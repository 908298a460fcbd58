/*
 * Declares the method a Dagger component implements to inject a PreferencesCustomizationActivity.
 */
package com.symedor.signply.presentation.external;

public interface PreferencesCustomizationActivity_GeneratedInjector {
  void injectPreferencesCustomizationActivity(
      PreferencesCustomizationActivity preferencesCustomizationActivity);
}
