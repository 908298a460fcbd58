/*
 * Declares the hook a Hilt component uses to inject FirmarOnlineFirstStepsPreferenceFragment's
 * members.
 */
package com.symedor.signply.presentation.settings;

public interface FirmarOnlineFirstStepsPreferenceFragment_GeneratedInjector {
  void injectFirmarOnlineFirstStepsPreferenceFragment(
      FirmarOnlineFirstStepsPreferenceFragment firmarOnlineFirstStepsPreferenceFragment);
}
