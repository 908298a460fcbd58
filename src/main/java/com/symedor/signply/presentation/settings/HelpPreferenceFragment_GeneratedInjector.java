/*
 * Declares the hook a Hilt component uses to inject HelpPreferenceFragment.
 */
package com.symedor.signply.presentation.settings;

public interface HelpPreferenceFragment_GeneratedInjector {
  void injectHelpPreferenceFragment(HelpPreferenceFragment helpPreferenceFragment);
}
