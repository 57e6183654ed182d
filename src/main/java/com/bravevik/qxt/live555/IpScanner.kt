package com.bravevik.qxt.live555

import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 在本机所在的 /24 网段里找开着 port 端口的主机（网络摄像头的 RTSP 端口 554）
 */
class IpScanner(private val port: Int, private val callback: ScanCallback) {

    interface ScanCallback {
        fun onFound(ip: Set<String>?, hostIp: String?, port: Int)
        fun onNotFound(hostIp: String?, port: Int)
    }

    fun startScan() {
        Thread {
            val hostIp = localIp()
            if (hostIp == null) {
                callback.onNotFound(null, port)
                return@Thread
            }
            val prefix = hostIp.substring(0, hostIp.lastIndexOf('.') + 1)
            val found = java.util.Collections.synchronizedSet(LinkedHashSet<String>())
            val pool = Executors.newFixedThreadPool(32)
            for (i in 1..254) {
                val ip = prefix + i
                if (ip == hostIp) continue
                pool.execute {
                    try {
                        Socket().use { it.connect(InetSocketAddress(ip, port), 300) }
                        found.add(ip)
                    } catch (e: Exception) {
                        // 该地址没有开放此端口
                    }
                }
            }
            pool.shutdown()
            pool.awaitTermination(30, TimeUnit.SECONDS)
            if (found.isEmpty()) callback.onNotFound(hostIp, port) else callback.onFound(found.toSet(), hostIp, port)
        }.start()
    }

    private fun localIp(): String? {
        return try {
            NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
                    .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress
        } catch (e: Exception) {
            null
        }
    }
}
