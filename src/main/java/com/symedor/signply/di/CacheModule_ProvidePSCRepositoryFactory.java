/*
 * Dagger factory that builds a PSCRepository from a PSCService, MyPreferences and a Context. get()
 * resolves the three providers on each call and passes the values, in that order, to
 * CacheModule.providePSCRepository through the static helper. That helper rejects a null result.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.api.psc.PSCService;
import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.psc.PSCRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvidePSCRepositoryFactory implements Factory<PSCRepository> {
  private final Provider<PSCService> pscServiceProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  private final Provider<Context> contextProvider;

  public CacheModule_ProvidePSCRepositoryFactory(Provider<PSCService> pscServiceProvider,
      Provider<MyPreferences> myPreferencesProvider, Provider<Context> contextProvider) {
    this.pscServiceProvider = pscServiceProvider;
    this.myPreferencesProvider = myPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PSCRepository get() {
    // The providers are read only here, at request time, never in the constructor.
    return providePSCRepository(pscServiceProvider.get(), myPreferencesProvider.get(), contextProvider.get());
  }

  public static CacheModule_ProvidePSCRepositoryFactory create(
      Provider<PSCService> pscServiceProvider, Provider<MyPreferences> myPreferencesProvider,
      Provider<Context> contextProvider) {
    return new CacheModule_ProvidePSCRepositoryFactory(pscServiceProvider, myPreferencesProvider, contextProvider);
  }

  public static PSCRepository providePSCRepository(PSCService pscService,
      MyPreferences myPreferences, Context context) {
    // checkNotNullFromProvides throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.providePSCRepository(pscService, myPreferences, context));
  }
}
