/*
 * Declares the hook a Hilt component uses to inject FirmarOnlinePreferenceFragment.
 */
package com.symedor.signply.presentation.settings;

public interface FirmarOnlinePreferenceFragment_GeneratedInjector {
  void injectFirmarOnlinePreferenceFragment(
      FirmarOnlinePreferenceFragment firmarOnlinePreferenceFragment);
}
