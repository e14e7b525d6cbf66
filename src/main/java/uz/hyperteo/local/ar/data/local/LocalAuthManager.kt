package uz.hyperteo.local.ar.data.local

import android.content.Context
import kotlinx.coroutines.flow.first
import uz.hyperteo.local.ar.data.local.dao.MarketDao
import uz.hyperteo.local.ar.data.local.entity.UserEntity

/**
 * The app works offline with no sign-in: the current user is the first one stored (the owner), or
 * null before any user exists.
 */
class LocalAuthManager(context: Context, private val dao: MarketDao) {
    /**
     * Reads only the first list the flow emits, then stops collecting. The last user in that list
     * is returned, and an empty table gives null.
     */
    suspend fun getCurrentUser(): UserEntity? = dao.getAllUsers().first().lastOrNull()
}
