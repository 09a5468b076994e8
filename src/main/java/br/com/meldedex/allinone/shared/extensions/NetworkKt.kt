/*
 * Reports whether location or internet connectivity is available by querying system services. The
 * internet check uses network capabilities from API 23 and the older network info before that. A
 * missing service or missing network info gives false.
 */
package br.com.meldedex.allinone.shared.extensions

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

fun Context.isLocationEnabled(): Boolean {
    var gpsEnabled = false
    var networkEnabled = false
    val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // If a provider check throws, that provider counts as disabled. Location is on when either GPS
    // or the network provider is enabled.
    try {
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    } catch (ex: Exception) {
        //Empty
    }
    try {
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (ex: Exception) {
        //Empty
    }
    return gpsEnabled || networkEnabled
}

fun Context.isInternetAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        connectivityManager?.run {
            // When there is no active network or its capabilities are null, the result falls
            // through to false.
            val networkCapabilities = this.getNetworkCapabilities(activeNetwork)
            networkCapabilities?.run {
                // Only Wi-Fi, cellular and Ethernet transports count. Other transports give false.
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } ?: false
        } ?: false

    } else {
        connectivityManager?.run {
            val activeNetworkInfo = this.activeNetworkInfo
            // Before API 23 only Wi-Fi and mobile network types count.
            activeNetworkInfo?.run {
                type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE
            } ?: false
        } ?: false
    }
}
