/*
 * Supplies a fixed list of menu entries for the drawer and bottom bar, plus a set of portal page
 * links, all built from one base address. Both suspend methods switch to the IO dispatcher and
 * return freshly built values, so nothing is stored between calls. Most URLs are made by appending
 * a page name to BASE_URL, and a few external addresses are written out in full.
 */
package uz.hyperteo.local.ar.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DynamicModuleManager {
    
    companion object {
        /**
         * This is a getter, so RetrofitClient.portalUrl runs again on every read and each module
         * or link URL gets the value current at that moment.
         */
        private val BASE_URL get() = RetrofitClient.portalUrl("https://app.portal.example/web/")
        
        // Asosiy modullar
        private val staticModules get() = listOf(
            DynamicModule("news_web_v2", "Yangiliklar", "Newspaper", "Yangi", "bottom_bar", "${BASE_URL}news.php"),
            DynamicModule("terms_web_v2", "Qoidalar", "Gavel", null, "drawer", "${BASE_URL}terms.php"),
            DynamicModule("privacy_web_v2", "Maxfiylik", "PrivacyTip", "Muhim", "drawer", "${BASE_URL}privacy.php"),
            DynamicModule("security_web_v2", "Xavfsizlik", "Security", null, "drawer", "${BASE_URL}security.php"),
            DynamicModule("faq_web_v2", "FAQ", "Help", "Yordam", "drawer", "${BASE_URL}faq.php"),
            DynamicModule("website_v2", "Veb-sayt", "Language", null, "drawer", "https://portal.example"),
            DynamicModule("developer_v2", "Dasturchi", "Person", null, "drawer", "https://developer.example"),
            DynamicModule("support_web_v2", "Qo'llab-quvvatlash", "SupportAgent", "24/7", "drawer", "${BASE_URL}support.php"),
            DynamicModule("bug_report_v2", "Xatolik xabar qilish", "BugReport", null, "drawer", "${BASE_URL}reportbug.php"),
            DynamicModule("rate_app_v2", "Ilovani baholash", "Star", null, "drawer", "https://play.google.com/store/apps/details?id=uz.hyperteo.local.ar"),
            DynamicModule("about_app_v2", "Ilova haqida", "Info", null, "drawer", "${BASE_URL}about.php")
        )
    }

    suspend fun fetchDynamicModules(forceRefresh: Boolean = false): List<DynamicModule> {
        // Each call returns a newly built list because staticModules is a getter, and its order is
        // the order in which the entries are declared above.
        return withContext(Dispatchers.IO) {
            // Static modullarni to'g'ridan-to'g'ri qaytaramiz
            staticModules
        }
    }
    
    // App links uchun, lekin ilova versiyasiga bog'liq emas
    suspend fun fetchAppLinks(): AppLinks {
        return withContext(Dispatchers.IO) {
            // updateCheck and offlinePage pass their own full address to RetrofitClient.portalUrl
            // instead of appending to BASE_URL, so they point outside the web folder.
            AppLinks(
                privacyPolicy = "${BASE_URL}privacy.php",
                termsOfService = "${BASE_URL}terms.php",
                security = "${BASE_URL}security.php",
                faq = "${BASE_URL}faq.php",
                aboutUs = "${BASE_URL}about.php",
                website = "https://portal.example",
                updateCheck = RetrofitClient.portalUrl("https://app.portal.example/.local/api/update_local.php"),
                bugReport = "${BASE_URL}reportbug.php",
                offlinePage = RetrofitClient.portalUrl("https://app.portal.example/.local/api/offline.php"),
            )
        }
    }
    
    fun clearCache() {
        // Static modullar uchun cache kerak emas
    }
    
    fun getCacheAge(): Long {
        // Static modullar uchun cache yoshi -1
        return -1L
    }
    
    /**
     * Holds one address per portal page, and every field is a non-null string.
     */
    data class AppLinks(
        val privacyPolicy: String,
        val termsOfService: String,
        val security: String,
        val faq: String,
        val aboutUs: String,
        val website: String,
        val updateCheck: String,
        val bugReport: String,
        val offlinePage: String

    )
}
