/*
 * Declares the hook a Hilt component uses to inject PSCFragment.
 */
package com.symedor.signply.presentation.psc;

public interface PSCFragment_GeneratedInjector {
  void injectPSCFragment(PSCFragment pSCFragment);
}
