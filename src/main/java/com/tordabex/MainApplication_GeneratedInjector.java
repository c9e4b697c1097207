/*
 * Declares the single method SingletonC uses to inject MainApplication.
 */
package com.tordabex;

public interface MainApplication_GeneratedInjector {
  void injectMainApplication(MainApplication mainApplication);
}
