/*
 * Shared by ConductorApplication with RXRetrofit and the data sources, so a value written here is
 * seen by all, e.g. a new base URL reaches the next RXRetrofit call. Every setter uses apply,
 * which updates the in-memory values at once and writes the file in the background.
 */
package com.ixvitia.conductor.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.ixvitia.conductor.models.Config;
import com.ixvitia.conductor.models.TripDetails;

/**
 * The app's settings in SharedPreferences; objects are stored as JSON. The stored config survives
 * restarts, the live config holds the one in use.
 */
public class PreferenceProvider {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    /**
     * setConfigs never touches this LiveData and nothing in this class fills it from storage, so
     * it holds null until a value is posted to it.
     */
    private final MutableLiveData<Config> config = new MutableLiveData<>();

    public PreferenceProvider(Context context) {
        // One private file; every key below lives in it.
        preferences = context.getSharedPreferences("conductor", Context.MODE_PRIVATE);
    }

    /**
     * Blank until set; it ends with '/'.
     */
    public String getBaseUrl() {
        return preferences.getString("base_url", "");
    }

    public void setBaseUrl(String baseUrl) {
        preferences.edit().putString("base_url", baseUrl).apply();
    }

    public String getImeiNumber() {
        // null until an IMEI has been stored.
        return preferences.getString("imei_number", null);
    }

    public void setImeiNumber(String imeiNumber) {
        preferences.edit().putString("imei_number", imeiNumber).apply();
    }

    public Config getConfigs() {
        return read("config", Config.class);
    }

    public void setConfigs(Config configs) {
        write("config", configs);
    }

    public MutableLiveData<Config> getConfig() {
        return config;
    }

    public TripDetails getTripDetails() {
        return read("trip_details", TripDetails.class);
    }

    public void setTripDetails(TripDetails tripDetails) {
        write("trip_details", tripDetails);
    }

    public boolean isTripStarted() {
        return preferences.getBoolean("trip_started", false);
    }

    public void setTripStarted(boolean tripStarted) {
        preferences.edit().putBoolean("trip_started", tripStarted).apply();
    }

    public boolean isTripCompleted() {
        return preferences.getBoolean("trip_completed", false);
    }

    public void setTripCompleted(boolean tripCompleted) {
        preferences.edit().putBoolean("trip_completed", tripCompleted).apply();
    }

    public boolean isLocationServiceRequired() {
        return preferences.getBoolean("location_service_required", false);
    }

    public void setLocationServiceRequired(boolean required) {
        preferences.edit().putBoolean("location_service_required", required).apply();
    }

    public void saveLastKnownLocation(Location location) {
        // Only latitude and longitude are kept, narrowed to float with about 7 significant digits,
        // so e.g. 12.9715987 reads back as about 12.9716.
        write("last_known_location", new com.ixvitia.conductor.models.Location((float) location.getLatitude(), (float) location.getLongitude()));
    }

    public com.ixvitia.conductor.models.Location getLastKnownLocation() {
        return read("last_known_location", com.ixvitia.conductor.models.Location.class);
    }

    public void setFCMToken(String token) {
        preferences.edit().putString("fcm_token", token).apply();
    }

    public String getFCMToken() {
        return preferences.getString("fcm_token", null);
    }

    private <T> T read(String key, Class<T> type) {
        // A missing key gives null, and fromJson returns null for null input, so every object
        // getter returns null until first written.
        return gson.fromJson(preferences.getString(key, null), type);
    }

    private void write(String key, Object value) {
        // Writing null stores the JSON text null, which read turns back into null.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
