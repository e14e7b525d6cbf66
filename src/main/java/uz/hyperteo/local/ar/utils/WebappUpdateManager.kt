/*
 * Schedules a weekly update prompt and detects changes in web-app module and config JSON by
 * comparing String.hashCode values held in one private SharedPreferences file. The prompt schedule
 * uses a last-check timestamp plus a prompted flag: shouldPromptUser reads both, and
 * updateLastCheckTime and the prompted setters write them. checkForUpdates compares incoming JSON
 * with the hashes and raw module JSON that saveCurrentState stored, so saveCurrentState must run
 * once before any change can be reported. The result names module ids that were added, removed or
 * changed, plus selected config fields.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class WebappUpdateManager(private val context: Context) {
    
    /**
     * Every key lives in this one file, including the raw cached_modules_data and
     * cached_config_data strings, so clearCache wipes the schedule and the cache together.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("webapp_updates", Context.MODE_PRIVATE)
    
    companion object {
        private const val KEY_LAST_CHECK = "last_update_check"
        private const val KEY_CACHED_MODULES = "cached_modules_hash"
        private const val KEY_CACHED_CONFIG = "cached_config_hash"
        private const val KEY_USER_PROMPTED = "user_prompted_this_week"
        private const val KEY_PENDING_UPDATE = "pending_update_available"
        // Only shouldPromptUser compares against this interval; getDaysSinceLastCheck only reports
        // the count.
        private const val CHECK_INTERVAL_DAYS = 7 // Проверяем раз в неделю
    }
    
    data class UpdateCheckResult(
        val hasUpdate: Boolean,
        val hasConfigUpdate: Boolean,
        val hasModuleUpdate: Boolean,
        val newModules: List<String>,
        val removedModules: List<String>,
        val updatedModules: List<String>,
        val configChanges: Map<String, Any>
    )
    
    data class ModuleInfo(
        val id: String,
        val title: String,
        val url: String,
        val enabled: Boolean
    )
    
    // Проверяем, прошла ли неделя с последней проверки
    fun shouldPromptUser(): Boolean {
        val lastCheck = prefs.getLong(KEY_LAST_CHECK, 0L)
        /**
         * With no stored timestamp, lastCheck is 0, so the count is days since the epoch and the
         * interval test passes. Long division truncates, so 6.9 days counts as 6. The divisor,
         * 86,400,000, fits in Int.
         */
        val daysSinceLastCheck = (System.currentTimeMillis() - lastCheck) / (1000 * 60 * 60 * 24)
        val alreadyPrompted = prefs.getBoolean(KEY_USER_PROMPTED, false)
        
        /**
         * Once setPromptedThisWeek has run, this returns false however much time passes, until
         * resetWeeklyPrompt clears the flag.
         */
        return daysSinceLastCheck >= CHECK_INTERVAL_DAYS && !alreadyPrompted
    }
    
    // Отмечаем, что пользователю уже показали уведомление на этой неделе
    fun setPromptedThisWeek() {
        prefs.edit().putBoolean(KEY_USER_PROMPTED, true).apply()
    }
    
    // Сбрасываем флаг еженедельного уведомления
    fun resetWeeklyPrompt() {
        prefs.edit().putBoolean(KEY_USER_PROMPTED, false).apply()
    }
    
    // Обновляем время последней проверки
    fun updateLastCheckTime() {
        prefs.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
    }
    
    // Получаем кэшированный хеш модулей
    fun getCachedModulesHash(): String {
        return prefs.getString(KEY_CACHED_MODULES, "") ?: ""
    }
    
    // Получаем кэшированный хеш конфигурации
    fun getCachedConfigHash(): String {
        return prefs.getString(KEY_CACHED_CONFIG, "") ?: ""
    }
    
    // Сохраняем хеш модулей
    fun cacheModulesHash(hash: String) {
        prefs.edit().putString(KEY_CACHED_MODULES, hash).apply()
    }
    
    // Сохраняем хеш конфигурации
    fun cacheConfigHash(hash: String) {
        prefs.edit().putString(KEY_CACHED_CONFIG, hash).apply()
    }
    
    // Отмечаем наличие обновления
    fun setPendingUpdate(hasUpdate: Boolean) {
        prefs.edit().putBoolean(KEY_PENDING_UPDATE, hasUpdate).apply()
    }
    
    // Проверяем, есть ли отложенное обновление
    fun getPendingUpdate(): Boolean {
        return prefs.getBoolean(KEY_PENDING_UPDATE, false)
    }
    
    // Сравниваем переданные данные с кэшированными
    suspend fun checkForUpdates(modulesJson: String, configJson: String): UpdateCheckResult = withContext(Dispatchers.IO) {
        try {
            // Any textual difference, even whitespace or key order, usually changes the hash, and
            // identical text always gives the same hash.
            val newModulesHash = modulesJson.hashCode().toString()
            val newConfigHash = configJson.hashCode().toString()
            val cachedModulesHash = getCachedModulesHash()
            val cachedConfigHash = getCachedConfigHash()
            
            // An empty cached hash, as on first run or after clearCache, reports no update. For
            // example, cached "" against new "12345" gives false.
            val hasModuleUpdate = newModulesHash != cachedModulesHash && cachedModulesHash.isNotEmpty()
            val hasConfigUpdate = newConfigHash != cachedConfigHash && cachedConfigHash.isNotEmpty()
            
            val newModules = mutableListOf<String>()
            val removedModules = mutableListOf<String>()
            val updatedModules = mutableListOf<String>()
            
            if (hasModuleUpdate) {
                // Парсим новые модули
                val newModuleInfos = parseModules(modulesJson)
                // This is the raw module JSON from saveCurrentState. If it is empty, every new id
                // counts as a new module and none as removed.
                val cachedModulesData = prefs.getString("cached_modules_data", "") ?: ""
                val cachedModuleInfos = if (cachedModulesData.isNotEmpty()) {
                    parseModules(cachedModulesData)
                } else {
                    emptyList()
                }
                
                // Находим новые, удаленные и обновленные модули
                val newModuleIds = newModuleInfos.map { it.id }.toSet()
                val cachedModuleIds = cachedModuleInfos.map { it.id }.toSet()
                
                // These are set differences. New {a,b} against cached {b,c} gives newModules [a]
                // and removedModules [c].
                newModules.addAll(newModuleIds - cachedModuleIds)
                removedModules.addAll(cachedModuleIds - newModuleIds)
                
                // Проверяем обновленные модули
                newModuleIds.intersect(cachedModuleIds).forEach { moduleId ->
                    val newModule = newModuleInfos.find { it.id == moduleId }
                    val cachedModule = cachedModuleInfos.find { it.id == moduleId }
                    // Data-class equality compares id, title, url and enabled, so a change in any
                    // one of them marks the module updated. With duplicate ids, find compares only
                    // the first match on each side.
                    if (newModule != null && cachedModule != null && newModule != cachedModule) {
                        updatedModules.add(moduleId)
                    }
                }
            }
            
            // Парсим изменения конфигурации
            val configChanges = if (hasConfigUpdate) {
                // The map holds values from the new config only, not a diff against the cached
                // config.
                parseConfigChanges(configJson)
            } else {
                emptyMap()
            }
            
            val hasAnyUpdate = hasModuleUpdate || hasConfigUpdate
            
            return@withContext UpdateCheckResult(
                hasUpdate = hasAnyUpdate,
                hasConfigUpdate = hasConfigUpdate,
                hasModuleUpdate = hasModuleUpdate,
                newModules = newModules,
                removedModules = removedModules,
                updatedModules = updatedModules,
                configChanges = configChanges
            )
            
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext UpdateCheckResult(
                hasUpdate = false,
                hasConfigUpdate = false,
                hasModuleUpdate = false,
                newModules = emptyList(),
                removedModules = emptyList(),
                updatedModules = emptyList(),
                configChanges = emptyMap()
            )
        }
    }
    
    // Сохраняем текущее состояние
    fun saveCurrentState(modulesJson: String, configJson: String) {
        // The raw JSON and its hashes are written in one edit, so the next checkForUpdates
        // compares against matching data. apply updates memory at once and writes to disk in the
        // background.
        prefs.edit()
            .putString("cached_modules_data", modulesJson)
            .putString("cached_config_data", configJson)
            .putString(KEY_CACHED_MODULES, modulesJson.hashCode().toString())
            .putString(KEY_CACHED_CONFIG, configJson.hashCode().toString())
            .apply()
    }
    
    private fun parseModules(json: String): List<ModuleInfo> {
        val modules = mutableListOf<ModuleInfo>()
        try {
            val root = JSONObject(json)
            // A missing "modules" array yields an empty list. If parsing fails partway, the
            // modules read so far are still returned, and a missing id becomes "".
            val modulesArray = root.optJSONArray("modules") ?: JSONArray()
            
            for (i in 0 until modulesArray.length()) {
                val moduleObj = modulesArray.getJSONObject(i)
                modules.add(
                    ModuleInfo(
                        id = moduleObj.optString("id", ""),
                        title = moduleObj.optString("title", ""),
                        url = moduleObj.optString("url", ""),
                        enabled = moduleObj.optBoolean("enabled", true)
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return modules
    }
    
    private fun parseConfigChanges(json: String): Map<String, Any> {
        val changes = mutableMapOf<String, Any>()
        try {
            val root = JSONObject(json)
            // A section that is absent adds no keys. A section that is present fills its keys,
            // using defaults for missing fields.
            val appInfo = root.optJSONObject("app_info")
            appInfo?.let {
                changes["version"] = it.optString("version", "")
                changes["build_number"] = it.optInt("build_number", 0)
            }
            
            val updateInfo = root.optJSONObject("update_info")
            updateInfo?.let {
                changes["has_update"] = it.optBoolean("has_update", false)
                changes["latest_version"] = it.optString("latest_version", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return changes
    }
    
    // Очищаем кэш
    fun clearCache() {
        prefs.edit().clear().apply()
    }
    
    // Получаем число дней с последней проверки
    fun getDaysSinceLastCheck(): Long {
        val lastCheck = prefs.getLong(KEY_LAST_CHECK, 0L)
        // Long.MAX_VALUE marks "never checked". shouldPromptUser instead treats a missing
        // timestamp as the epoch.
        if (lastCheck == 0L) return Long.MAX_VALUE
        return (System.currentTimeMillis() - lastCheck) / (1000 * 60 * 60 * 24)
    }
}
