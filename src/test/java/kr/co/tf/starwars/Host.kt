package kr.co.tf.starwars

import android.content.Context
import android.provider.Settings
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import stubserver.StubServer

/** What the app finds on a device and at its servers: an ANDROID_ID, and the server stand-in running. */
object Host {
    fun prepare(context: Context) {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
        // A device's startup provider (manifest) sets up WorkManager before the app runs; each test is a new
        // device, so it gets a WorkManager of its own on its own application, not the JVM's first one.
        val configuration = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
        StubServer.start()
    }
}
