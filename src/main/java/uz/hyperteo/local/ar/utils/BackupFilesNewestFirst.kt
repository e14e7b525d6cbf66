package uz.hyperteo.local.ar.utils

import java.io.File

// Fayllarni oxirgi o'zgartirilgan vaqti bo'yicha kamayish tartibida saralaydi
class BackupFilesNewestFirst<T> : Comparator<T> {
    /**
     * Arguments are swapped so the newest file sorts first; a non-File element throws
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as File).lastModified(), (a as File).lastModified())
}
