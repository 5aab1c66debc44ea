/*
 * Every property is lazy and reads the ones it needs, so first touching tripDetailsDataSource also
 * creates preferenceProvider, rxRetrofit, dataBaseHandler and pendingAPIRepository as each is
 * needed. These objects last as long as the process, while the view model factory builds fresh
 * per-screen parts around the calling activity, so two screens share the database and server
 * client but not their permission or NFC helpers.
 */
package com.ixvitia.conductor

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixvitia.conductor.dataSources.GPSTrackerDataSource_Factory
import com.ixvitia.conductor.dataSources.MainViewModelDataSource
import com.ixvitia.conductor.dataSources.PendingAPIDataSource
import com.ixvitia.conductor.dataSources.TechnicalSupportViewModelDataSource
import com.ixvitia.conductor.dataSources.TripDetailsViewModelDataSource
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import com.ixvitia.conductor.di.module.ApplicationModule
import com.ixvitia.conductor.repository.PendingAPIRepository
import com.ixvitia.conductor.repository.ResourceProvider
import com.ixvitia.conductor.utils.location.BootReceiver
import com.ixvitia.conductor.utils.nfc.NFCSource
import com.ixvitia.conductor.viewmodel.AboutUsViewModel
import com.ixvitia.conductor.viewmodel.MainViewModel
import com.ixvitia.conductor.viewmodel.TechnicalSupportViewModel
import com.ixvitia.conductor.viewmodel.TripDetailsViewModel

/**
 * The app's component: it creates each singleton once, on first use, and builds the screens' view
 * models on them.
 */
class ConductorApplication : Application() {
    /**
     * Its builders are called only inside the lazy blocks below, so each runs at most once per
     * process.
     */
    private val module = ApplicationModule()
    val preferenceProvider by lazy { PreferenceProvider(this) }
    val rxRetrofit by lazy { module.rxAPIInterface(preferenceProvider) }
    val downloadClient by lazy { module.downloadClient() }
    val dataBaseHandler by lazy { module.dataBaseHandler(this) }
    /**
     * Declared as the interface, so gpsTrackerDataSource and tripDetailsDataSource share this one
     * instance through it.
     */
    val pendingAPIRepository: PendingAPIRepository by lazy { PendingAPIDataSource(preferenceProvider, rxRetrofit, dataBaseHandler) }
    val gpsTrackerDataSource by lazy {
        // Each lambda is passed as a provider returning the lazy singleton, and get builds one
        // GPSTrackerDataSource on them; rxRetrofit fills two slots because it implements several
        // RemoteSource interfaces.
        GPSTrackerDataSource_Factory.create({ preferenceProvider }, { rxRetrofit }, { pendingAPIRepository }, { dataBaseHandler }, { rxRetrofit }).get()
    }
    val technicalSupportDataSource by lazy { TechnicalSupportViewModelDataSource(preferenceProvider, rxRetrofit) }
    val tripDetailsDataSource by lazy { TripDetailsViewModelDataSource(preferenceProvider, rxRetrofit, dataBaseHandler, pendingAPIRepository) }

    /**
     * Hands the receiver the same PreferenceProvider the rest of the app uses, so it sees the same
     * stored settings.
     */
    fun inject(receiver: BootReceiver) {
        receiver.preference = preferenceProvider
    }

    /**
     * The activity is what only the screen has: it asks for permissions and holds the NFC reader.
     */
    fun viewModelFactory(activity: ComponentActivity) = object : ViewModelProvider.Factory {
        // Each branch builds exactly the class it matches, so the unchecked cast to T holds; an
        // unlisted class throws IllegalArgumentException when a screen first asks for it.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            MainViewModel::class.java -> MainViewModel(MainViewModelDataSource(activity, rxRetrofit), preferenceProvider)
            TripDetailsViewModel::class.java -> TripDetailsViewModel(NFCSource(activity), tripDetailsDataSource, dataBaseHandler)
            TechnicalSupportViewModel::class.java -> TechnicalSupportViewModel(technicalSupportDataSource, ResourceProvider(this@ConductorApplication))
            AboutUsViewModel::class.java -> AboutUsViewModel(MainViewModelDataSource(activity, rxRetrofit))
            else -> throw IllegalArgumentException("Unknown view model $modelClass")
        } as T
    }
}
