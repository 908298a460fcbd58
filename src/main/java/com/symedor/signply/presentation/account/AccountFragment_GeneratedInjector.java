/*
 * Declares the hook through which an AccountFragment receives its injected members.
 */
package com.symedor.signply.presentation.account;

public interface AccountFragment_GeneratedInjector {
  void injectAccountFragment(AccountFragment accountFragment);
}
