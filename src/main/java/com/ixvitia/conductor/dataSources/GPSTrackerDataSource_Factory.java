/*
 * Builds GPSTrackerDataSource objects for Dagger. Each get call pulls one value from each of five
 * providers, passes four of them to the constructor through newInstance, then sets the RXRetrofit
 * value on the new object through BaseRemote_MembersInjector. The providers are stored unchanged
 * and asked again on every get, so whether callers share one instance depends on those providers.
 * create and newInstance are static entry points for callers that hold providers or ready values.
 */
package com.ixvitia.conductor.dataSources;

import com.ixvitia.conductor.api.RXRetrofit;
import com.ixvitia.conductor.dataSources.remote.BaseRemote_MembersInjector;
import com.ixvitia.conductor.dataprovider.PreferenceProvider;
import com.ixvitia.conductor.dataprovider.db.DataBaseHandler;
import com.ixvitia.conductor.repository.PendingAPIRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GPSTrackerDataSource_Factory implements Factory<GPSTrackerDataSource> {
  private final Provider<PreferenceProvider> preferenceProvider;

  private final Provider<GPSTrackerDataSource.RemoteSource> remoteSourceProvider;

  private final Provider<PendingAPIRepository> pendingProvider;

  private final Provider<DataBaseHandler> dataBaseHandlerProvider;

  private final Provider<RXRetrofit> rxRetrofitProvider;

  public GPSTrackerDataSource_Factory(Provider<PreferenceProvider> preferenceProvider,
      Provider<GPSTrackerDataSource.RemoteSource> remoteSourceProvider,
      Provider<PendingAPIRepository> pendingProvider,
      Provider<DataBaseHandler> dataBaseHandlerProvider,
      Provider<RXRetrofit> rxRetrofitProvider) {
    this.preferenceProvider = preferenceProvider;
    this.remoteSourceProvider = remoteSourceProvider;
    this.pendingProvider = pendingProvider;
    this.dataBaseHandlerProvider = dataBaseHandlerProvider;
    this.rxRetrofitProvider = rxRetrofitProvider;
  }

  @Override
  public GPSTrackerDataSource get() {
    // Constructor arguments are resolved and passed first, because the RXRetrofit field can only
    // be set on an object that already exists.
    GPSTrackerDataSource instance = newInstance(preferenceProvider.get(), remoteSourceProvider.get(), pendingProvider.get(), dataBaseHandlerProvider.get());
    // Field injection runs after the constructor returns, so the constructor itself cannot rely on
    // the RXRetrofit value.
    BaseRemote_MembersInjector.injectRxRetrofit(instance, rxRetrofitProvider.get());
    return instance;
  }

  public static GPSTrackerDataSource_Factory create(
      Provider<PreferenceProvider> preferenceProvider,
      Provider<GPSTrackerDataSource.RemoteSource> remoteSourceProvider,
      Provider<PendingAPIRepository> pendingProvider,
      Provider<DataBaseHandler> dataBaseHandlerProvider,
      Provider<RXRetrofit> rxRetrofitProvider) {
    return new GPSTrackerDataSource_Factory(preferenceProvider, remoteSourceProvider, pendingProvider, dataBaseHandlerProvider, rxRetrofitProvider);
  }

  /**
   * Calls the constructor directly with no provider lookups and no field injection, so an object
   * made here gets no RXRetrofit from this class.
   */
  public static GPSTrackerDataSource newInstance(PreferenceProvider preferenceProvider,
      GPSTrackerDataSource.RemoteSource remoteSource, PendingAPIRepository pending,
      DataBaseHandler dataBaseHandler) {
    return new GPSTrackerDataSource(preferenceProvider, remoteSource, pending, dataBaseHandler);
  }
}
