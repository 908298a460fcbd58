/*
 * Declares the hook a Hilt component uses to inject MainSettingsFragment.
 */
package com.symedor.signply.presentation.settings;

public interface MainSettingsFragment_GeneratedInjector {
  void injectMainSettingsFragment(MainSettingsFragment mainSettingsFragment);
}
