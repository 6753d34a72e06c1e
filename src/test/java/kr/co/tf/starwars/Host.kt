package kr.co.tf.starwars

import android.content.Context
import android.provider.Settings
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import stubserver.StubServer

/** What the app finds on a device and at its servers: an ANDROID_ID, and the server stand-in running. */
object Host {
    fun prepare(context: Context) {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
        // A device's startup provider (manifest) sets up WorkManager before the app runs; each test is a new device.
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(context, Configuration.Builder().build())
        StubServer.start()
    }
}
