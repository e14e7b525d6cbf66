package uz.hyperteo.local.ar.core.database

// The app's Room database, under the name StorageManager uses for it
typealias AppDatabase = uz.hyperteo.local.ar.data.local.AppDatabase
