/*
 * Checks when the capture service is started: on app launch, after the notification permission
 * request, and at boot. Each start is gated by the notification_enabled and boot_enabled settings
 * in qc_settings. nextStartedService removes the start it returns, so null means no start has
 * happened since the last check. A separate test runs the service itself and checks its ongoing
 * foreground notification, the editor intent behind it, the channels it registers, and that the
 * notification goes away when the service is destroyed.
 */
package com.elrino.quickcapture

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity.RESULT_OK
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationTest : AppTest() {
    private val prefs get() = app.getSharedPreferences("qc_settings", 0)
    private fun startedService() = shadowOf(app).nextStartedService?.component?.className

    @Test
    fun launchStartsServiceWhetherPermissionIsGrantedOrRefused() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(CaptureService::class.java.name, startedService())

        shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With the permission denied, launch first requests it and does not start the service yet.
        assertNull(startedService())
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // Answering the request with a denial still starts the service, so a refused permission
        // does not block it.
        shadowOf(main).receiveResult(request, RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(POST_NOTIFICATIONS))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        assertEquals(CaptureService::class.java.name, startedService())

        // With notification_enabled off, launch starts no service at all.
        prefs.edit().putBoolean("notification_enabled", false).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(startedService())
    }

    @Test
    fun serviceNotificationOpensEditorAndGoesWithIt() {
        // startCommand(0, 1) passes no flags and a start id of 1.
        val controller = Robolectric.buildService(CaptureService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.notification_title), shadowOf(notification).contentTitle)
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(EditActivity::class.java.name, open.component!!.className)
        // The notification opens the editor for a new note: getLongExtra returns 0 whether note_id
        // is absent or set to 0.
        assertEquals(0L, open.getLongExtra("note_id", 0))
        assertTrue(app.getSystemService(NotificationManager::class.java).notificationChannels
            .map { it.id }.containsAll(listOf(NotificationHelper.CAPTURE_CHANNEL, "update_download")))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(1, nm.allNotifications.size)
        controller.destroy()
        assertTrue(nm.allNotifications.isEmpty())
    }

    @Test
    fun bootStartsServiceOnlyWhenBothSettingsAreOn() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // Restricting the query to the app's package confirms that exactly one receiver is
        // registered for boot completion.
        val receivers = app.packageManager.queryBroadcastReceivers(boot.setPackage(app.packageName), 0)
        assertEquals(BootReceiver::class.java.name, receivers.single().activityInfo.name)

        BootReceiver().onReceive(app, boot)
        assertEquals(CaptureService::class.java.name, startedService())
        prefs.edit().putBoolean("boot_enabled", false).commit()
        BootReceiver().onReceive(app, boot)
        assertNull(startedService())
        // Both settings must be on: with boot enabled but notifications off, nothing is started.
        prefs.edit().putBoolean("boot_enabled", true).putBoolean("notification_enabled", false).commit()
        BootReceiver().onReceive(app, boot)
        assertNull(startedService())
    }
}
