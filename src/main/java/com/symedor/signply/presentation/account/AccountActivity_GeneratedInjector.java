/*
 * Declares the hook through which an AccountActivity receives its injected members.
 */
package com.symedor.signply.presentation.account;

public interface AccountActivity_GeneratedInjector {
  void injectAccountActivity(AccountActivity accountActivity);
}
