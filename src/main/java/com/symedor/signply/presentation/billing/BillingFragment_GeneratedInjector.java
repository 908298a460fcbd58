/*
 * Declares the hook through which a BillingFragment receives its injected members.
 */
package com.symedor.signply.presentation.billing;

public interface BillingFragment_GeneratedInjector {
  void injectBillingFragment(BillingFragment billingFragment);
}
