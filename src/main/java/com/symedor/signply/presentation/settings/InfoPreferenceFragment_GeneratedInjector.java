/*
 * Declares the hook a Hilt component uses to inject InfoPreferenceFragment.
 */
package com.symedor.signply.presentation.settings;

public interface InfoPreferenceFragment_GeneratedInjector {
  void injectInfoPreferenceFragment(InfoPreferenceFragment infoPreferenceFragment);
}
