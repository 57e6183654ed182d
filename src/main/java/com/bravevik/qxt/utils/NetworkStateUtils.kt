/*
 * Classifies the active network as none, Wi-Fi, Ethernet, a cellular generation or unknown.
 * getNetworkType picks its path by API level. Before Marshmallow it reads the NetworkInfo type,
 * and from Marshmallow on it reads NetworkCapabilities transports. Both paths hand cellular
 * networks to getMobileNetworkType, which maps the telephony subtype. isCellular builds on that
 * result, while isNetworkConnected only checks availability, and NetworkType carries a display
 * label for each case.
 */
package com.bravevik.qxt.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager

object NetworkStateUtils {

    fun getNetworkType(context: Context): NetworkType {
        // A missing connectivity service throws TypeCastException instead of returning a result.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: throw TypeCastException("null cannot be cast to non-null type android.net.ConnectivityManager")

        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val activeNetworkInfo = manager.activeNetworkInfo
            getNetTypeOnLowerThanMarshmallow(activeNetworkInfo)
        } else {
            getNetTypeOnMashmallowOrHigher(manager)
        }
    }

    fun isCellular(context: Context): Boolean {
        // Wi-Fi, Ethernet, unknown and no network all count as not cellular.
        return when (getNetworkType(context)) {
            NetworkType.NETWORK_2G, NetworkType.NETWORK_3G, NetworkType.NETWORK_4G, NetworkType.NETWORK_MOBILE_OTHERS -> true
            else -> false
        }
    }

    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: throw TypeCastException("null cannot be cast to non-null type android.net.ConnectivityManager")

        val networkInfo = cm.activeNetworkInfo
        // Reports the active network's isAvailable flag, and false when there is no active
        // network.
        if (networkInfo != null) {
            return networkInfo.isAvailable
        }
        return false
    }

    private fun getNetTypeOnLowerThanMarshmallow(networkInfo: NetworkInfo?): NetworkType {
        var netType = NetworkType.NETWORK_NO
        // An absent or unavailable network stays NETWORK_NO. Types other than Wi-Fi, mobile and
        // Ethernet, such as Bluetooth or VPN, become NETWORK_UNKNOWN.
        if (networkInfo != null && networkInfo.isAvailable) {
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> netType = NetworkType.NETWORK_WIFI
                ConnectivityManager.TYPE_MOBILE -> netType = getMobileNetworkType(networkInfo)
                ConnectivityManager.TYPE_ETHERNET -> netType = NetworkType.NETWORK_ETHERNET
                else -> netType = NetworkType.NETWORK_UNKNOWN
            }

        }

        return netType
    }

    private fun getNetTypeOnMashmallowOrHigher(cm: ConnectivityManager): NetworkType {
        val activeNetwork = cm.activeNetwork
        // A null active network yields null capabilities and so NETWORK_NO. Transports are checked
        // in the order Wi-Fi, cellular, Ethernet, so a network reporting several is classed by the
        // first one that matches.
        val nc = cm.getNetworkCapabilities(activeNetwork) ?: return NetworkType.NETWORK_NO
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.NETWORK_WIFI
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            // Capabilities do not carry the radio generation, so the subtype still comes from
            // NetworkInfo. If that is null, the result is NETWORK_UNKNOWN.
            val networkInfo = cm.getNetworkInfo(activeNetwork)
            return if (networkInfo != null) getMobileNetworkType(networkInfo) else NetworkType.NETWORK_UNKNOWN
        }
        return if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            NetworkType.NETWORK_ETHERNET
        } else NetworkType.NETWORK_UNKNOWN
    }

    private fun getMobileNetworkType(networkInfo: NetworkInfo): NetworkType {
        when (networkInfo.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> return NetworkType.NETWORK_2G
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_TD_SCDMA, TelephonyManager.NETWORK_TYPE_EVDO_B -> return NetworkType.NETWORK_3G
            // IWLAN is grouped with LTE here, so it reports 4G.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> return NetworkType.NETWORK_4G
            else -> {
                // Subtypes outside the lists fall back to the subtype name. The three named 3G
                // standards give NETWORK_3G, and anything else, including a null name, gives
                // NETWORK_MOBILE_OTHERS.
                val subtypeName = networkInfo.subtypeName
                return if (subtypeName != null && (subtypeName == "TD-SCDMA" || subtypeName == "WCDMA" || subtypeName == "CDMA2000")) {
                    NetworkType.NETWORK_3G
                } else {
                    NetworkType.NETWORK_MOBILE_OTHERS
                }
            }
        }
    }

    enum class NetworkType(val desc: String) {
        NETWORK_NO("No network"),
        NETWORK_4G("4G"),
        NETWORK_3G("3G"),
        NETWORK_2G("2G"),
        NETWORK_MOBILE_OTHERS("Mobile"),
        NETWORK_WIFI("Wifi"),
        NETWORK_ETHERNET("Ethernet"),
        NETWORK_UNKNOWN("Unknown")
    }
}
