/*
 * Declares the single hook a Hilt component uses to inject
 * AssociateDeviceFirmarOnlinePreferenceFragment's members.
 */
package com.symedor.signply.presentation.settings;

public interface AssociateDeviceFirmarOnlinePreferenceFragment_GeneratedInjector {
  void injectAssociateDeviceFirmarOnlinePreferenceFragment(
      AssociateDeviceFirmarOnlinePreferenceFragment associateDeviceFirmarOnlinePreferenceFragment);
}
