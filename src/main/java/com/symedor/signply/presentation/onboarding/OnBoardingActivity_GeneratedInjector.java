/*
 * Declares the method a Dagger component implements to inject an OnBoardingActivity.
 */
package com.symedor.signply.presentation.onboarding;

public interface OnBoardingActivity_GeneratedInjector {
  void injectOnBoardingActivity(OnBoardingActivity onBoardingActivity);
}
