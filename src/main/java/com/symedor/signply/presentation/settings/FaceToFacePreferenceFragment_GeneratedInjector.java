/*
 * Declares the hook a Hilt component uses to inject FaceToFacePreferenceFragment.
 */
package com.symedor.signply.presentation.settings;

public interface FaceToFacePreferenceFragment_GeneratedInjector {
  void injectFaceToFacePreferenceFragment(FaceToFacePreferenceFragment faceToFacePreferenceFragment);
}
