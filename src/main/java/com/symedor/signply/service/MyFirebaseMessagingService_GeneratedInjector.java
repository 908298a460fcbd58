/*
 * Declares the single method through which a MyFirebaseMessagingService receives its injected
 * fields.
 */
package com.symedor.signply.service;

public interface MyFirebaseMessagingService_GeneratedInjector {
  void injectMyFirebaseMessagingService(MyFirebaseMessagingService myFirebaseMessagingService);
}
