/*
 * Sets BaseRemote's rxRetrofit through Dagger's MembersInjector interface, taking the object from
 * a Provider.
 */
package com.ixvitia.conductor.dataSources.remote;

import com.ixvitia.conductor.api.RXRetrofit;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class BaseRemote_MembersInjector implements MembersInjector<BaseRemote> {
  private final Provider<RXRetrofit> rxRetrofitProvider;

  public BaseRemote_MembersInjector(Provider<RXRetrofit> rxRetrofitProvider) {
    this.rxRetrofitProvider = rxRetrofitProvider;
  }

  public static MembersInjector<BaseRemote> create(Provider<RXRetrofit> rxRetrofitProvider) {
    return new BaseRemote_MembersInjector(rxRetrofitProvider);
  }

  @Override
  public void injectMembers(BaseRemote instance) {
    // The provider is asked on every injection, so whether instances share one RXRetrofit depends
    // on what it returns.
    injectRxRetrofit(instance, rxRetrofitProvider.get());
  }

  @InjectedFieldSignature("com.ixvitia.conductor.dataSources.remote.BaseRemote.rxRetrofit")
  public static void injectRxRetrofit(BaseRemote instance, RXRetrofit rxRetrofit) {
    instance.rxRetrofit = rxRetrofit;
  }
}
