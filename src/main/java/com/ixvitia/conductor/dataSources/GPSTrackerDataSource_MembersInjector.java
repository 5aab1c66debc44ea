/*
 * Sets the RXRetrofit dependency on a GPSTrackerDataSource that already exists. It fetches a fresh
 * provider value on every injectMembers call and hands it to BaseRemote_MembersInjector, the same
 * field step the factory performs after construction.
 */
package com.ixvitia.conductor.dataSources;

import com.ixvitia.conductor.api.RXRetrofit;
import com.ixvitia.conductor.dataSources.remote.BaseRemote_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GPSTrackerDataSource_MembersInjector implements MembersInjector<GPSTrackerDataSource> {
  private final Provider<RXRetrofit> rxRetrofitProvider;

  public GPSTrackerDataSource_MembersInjector(Provider<RXRetrofit> rxRetrofitProvider) {
    this.rxRetrofitProvider = rxRetrofitProvider;
  }

  public static MembersInjector<GPSTrackerDataSource> create(
      Provider<RXRetrofit> rxRetrofitProvider) {
    return new GPSTrackerDataSource_MembersInjector(rxRetrofitProvider);
  }

  @Override
  public void injectMembers(GPSTrackerDataSource instance) {
    BaseRemote_MembersInjector.injectRxRetrofit(instance, rxRetrofitProvider.get());
  }
}
