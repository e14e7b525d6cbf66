package uz.hyperteo.local.ar.data.remote

import android.content.Context

/**
 * Holds the application context for the offline web page shown when a web module cannot load.
 */
class OfflinePageManager(private val context: Context)
