/*
 * Declares the hook a Hilt component uses to inject PSCFragmentDetail.
 */
package com.symedor.signply.presentation.psc.detail;

public interface PSCFragmentDetail_GeneratedInjector {
  void injectPSCFragmentDetail(PSCFragmentDetail pSCFragmentDetail);
}
