/*
 * Declares a Retrofit suspend call that fetches active messages for an app version as a raw
 * string-keyed map.
 */
package uz.hyperteo.local.ar.data.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET(".local/api/messages.php?action=get_active")
    suspend fun getActiveMessages(
        @Query("app_version") appVersion: String,
        @Query("app_type") appType: String = "local"
    ): Response<Map<String, Any>>
}
