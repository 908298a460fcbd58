/*
 * Contributes DocumentViewModel to an unqualified map of ViewModel keyed by its fully qualified
 * class name, and adds the same name to an unqualified set of strings, so the two entries must
 * stay in step.
 */
package com.symedor.signply.presentation.documents;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DocumentViewModel_HiltModules {
  private DocumentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.documents.DocumentViewModel")
    public abstract ViewModel binds(DocumentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must equal the StringKey on binds exactly so that the map key and set entry agree.
      return "com.symedor.signply.presentation.documents.DocumentViewModel";
    }
  }
}
