/*
 * Dagger module that gives the app singleton instances of three services. It supplies a Retrofit
 * wrapper built from stored preferences, a download client with a fixed base address, and a
 * database handler.
 */
package com.ixvitia.conductor.di.module

import android.content.Context
import com.ixvitia.conductor.api.RXRetrofit
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import com.ixvitia.conductor.dataprovider.db.DataBaseHandler
import com.ixvitia.conductor.utils.downloader.DownloadClient
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
class ApplicationModule {
    @Provides
    @Singleton
    fun rxAPIInterface(preference: PreferenceProvider): RXRetrofit {
        return RXRetrofit(preference)
    }

    @Provides
    @Singleton
    fun downloadClient(): DownloadClient {
        return DownloadClient("https://trackapi.service.example//api/")
    }

    @Provides
    @Singleton
    fun dataBaseHandler(@ApplicationContext context: Context): DataBaseHandler {
        return DataBaseHandler(context)
    }
}
