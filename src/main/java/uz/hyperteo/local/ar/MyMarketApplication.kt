package uz.hyperteo.local.ar

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.data.local.AppDatabase
import uz.hyperteo.local.ar.data.remote.OfflinePageManager
import uz.hyperteo.local.ar.data.repository.MarketRepository
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.CleanupWorker
import uz.hyperteo.local.ar.utils.LocaleManager
import uz.hyperteo.local.ar.utils.NotificationHelper

class MyMarketApplication : Application(), Configuration.Provider {

    // WorkManager starts on demand from this configuration when CleanupWorker is first scheduled.
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    lateinit var database: AppDatabase
        private set

    lateinit var repository: MarketRepository
        private set

    lateinit var offlinePageManager: OfflinePageManager
        private set

    /**
     * The locale is applied here, before onCreate, so every resource lookup through the
     * application context uses the saved language from the start.
     */
    override fun attachBaseContext(base: Context) {
        // Apply the saved locale to the application context
        super.attachBaseContext(LocaleManager.applyLocale(base))
    }

    override fun onCreate() {
        super.onCreate()

        // Notification channel
        NotificationHelper.createChannel(this)

        // Copy the database from the old no-backup location if needed
        migrateDatabaseLocation(applicationContext)

        // Database
        database = buildDatabaseSafely(applicationContext, databaseFile(applicationContext))

        // Warm up the database in the background
        CoroutineScope(Dispatchers.IO).launch {
            warmUpDatabase(database)
        }

        // Expose database to interfaces using companion object
        AppDatabaseCompanion.setInstance(database)
        // The stored context lets getInstance() reopen the database after closeForRestore().
        AppDatabaseCompanion.init(applicationContext)

        // Repository (Room-backed)
        repository = MarketRepository(database.marketDao())

        // Offline Web Page manager
        offlinePageManager = OfflinePageManager(applicationContext)

        // Schedule auto-clean if enabled in preferences
        CoroutineScope(Dispatchers.IO).launch {
            val prefs = AppPreferences(this@MyMarketApplication)
            val enabled = prefs.autoCleanEnabled.first()
            if (enabled) {
                val months = prefs.autoCleanPeriodMonths.first()
                CleanupWorker.schedule(this@MyMarketApplication, months)
            }
        }
    }
}
