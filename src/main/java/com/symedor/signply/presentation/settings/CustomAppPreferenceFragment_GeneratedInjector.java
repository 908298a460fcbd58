/*
 * Declares the hook a Hilt component uses to inject CustomAppPreferenceFragment.
 */
package com.symedor.signply.presentation.settings;

public interface CustomAppPreferenceFragment_GeneratedInjector {
  void injectCustomAppPreferenceFragment(CustomAppPreferenceFragment customAppPreferenceFragment);
}
