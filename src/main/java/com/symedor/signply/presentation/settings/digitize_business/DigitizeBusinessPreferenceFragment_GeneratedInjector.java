/*
 * Declares the single hook a Dagger component uses to inject a
 * DigitizeBusinessPreferenceFragment's members.
 */
package com.symedor.signply.presentation.settings.digitize_business;

public interface DigitizeBusinessPreferenceFragment_GeneratedInjector {
  void injectDigitizeBusinessPreferenceFragment(
      DigitizeBusinessPreferenceFragment digitizeBusinessPreferenceFragment);
}
