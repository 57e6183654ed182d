package com.bravevik.qxt.live555

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log

object NetworkUtils {

    private var pendingCallback: ConnectivityManager.NetworkCallback? = null

    private fun cancelPending(connectivityMgr: ConnectivityManager) {
        val callback = synchronized(this) { pendingCallback.also { pendingCallback = null } }
        callback?.let { connectivityMgr.unregisterNetworkCallback(it) }
    }

    //main api

    fun preferTypeMobile(context: Context) {
        // Below API 21 the process binding is left unchanged.
        if (android.os.Build.VERSION.SDK_INT < 21) {return;}
        val connectivityMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cancelPending(connectivityMgr)

        if (android.os.Build.VERSION.SDK_INT >= 28) {
            val requestNetwork = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()
            // Unregisters after the first matching network, so the process is bound only once;
            // with no cellular network the request stays pending until the next preference call.
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    synchronized(this@NetworkUtils) {
                        if (pendingCallback !== this) return
                        pendingCallback = null
                    }
                    doBindNetwork(network, connectivityMgr);
                    connectivityMgr.unregisterNetworkCallback(this);
                }
            }
            synchronized(this@NetworkUtils) { pendingCallback = networkCallback }
            connectivityMgr.requestNetwork(requestNetwork, networkCallback)
        } else {
            // On API 21 to 27 every mobile network is bound in turn, so the last one in
            // allNetworks wins.
            val allNetworks = connectivityMgr.allNetworks
            for (networkItem in allNetworks) {
                val networkInfo = connectivityMgr.getNetworkInfo(networkItem)
                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    doBindNetwork(networkItem, connectivityMgr)
                }
            }
        }
    }


    fun preferTypeWifi(context: Context) {
        if (android.os.Build.VERSION.SDK_INT < 21) {return;}
        val connectivityMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cancelPending(connectivityMgr)

        if (android.os.Build.VERSION.SDK_INT >= 28) {
            val requestNetwork = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    synchronized(this@NetworkUtils) {
                        if (pendingCallback !== this) return
                        pendingCallback = null
                    }
                    doBindNetwork(network, connectivityMgr);
                    connectivityMgr.unregisterNetworkCallback(this);
                }
            }
            synchronized(this@NetworkUtils) { pendingCallback = networkCallback }
            connectivityMgr.requestNetwork(requestNetwork, networkCallback)
        } else {
            val allNetworks = connectivityMgr.allNetworks
            for (networkItem in allNetworks) {
                val networkInfo = connectivityMgr.getNetworkInfo(networkItem)
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    doBindNetwork(networkItem, connectivityMgr)
                }
            }
        }
    }


    fun prefereNetworkAuto(context: Context) {
        if (android.os.Build.VERSION.SDK_INT < 21) {return;}
        val connectivityMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cancelPending(connectivityMgr)
        // A null network clears the binding and returns to the system default.
        doBindNetwork(null, connectivityMgr)
    }

    internal fun doBindNetwork(network: Network?, connectivityMgr: ConnectivityManager) {
        network?.run {
            val networkInfo = connectivityMgr.getNetworkInfo(network)
            Log.e("network", "network userName ${networkInfo.typeName}")
        }
        // bindProcessToNetwork exists from API 23; setProcessDefaultNetwork covers 21 and 22.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            connectivityMgr.bindProcessToNetwork(network);
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }
}
