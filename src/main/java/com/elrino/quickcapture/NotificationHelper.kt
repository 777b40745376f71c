package com.elrino.quickcapture

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationHelper {
    const val CAPTURE_CHANNEL = "capture"

    /** The capture service's channel, and "update_download" for UpdateChecker's download. */
    fun createChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(NotificationChannel(CAPTURE_CHANNEL,
            context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW))
        nm.createNotificationChannel(NotificationChannel("update_download", "更新下载",
            NotificationManager.IMPORTANCE_LOW))
    }
}
