package uz.hyperteo.local.ar.data.remote

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The portal's Retrofit services. Gson reads the untyped message maps, so their numbers arrive as Double.
 */
object RetrofitClient {
    private const val BASE_URL = "https://app.portal.example/"

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * [url] as the app reaches it: unchanged, unless the setting `portal.base` (a system property, e.g.
     * `http://127.0.0.1:8765/` for the stand-in in stubs/) is set; then its scheme and host are that base's.
     * The one place that reads the setting; every portal URL of the app goes through it.
     */
    fun portalUrl(url: String): String {
        val base = System.getProperty("portal.base") ?: return url
        return base.trimEnd('/') + "/" + url.substringAfter("://").substringAfter('/', "")
    }

    private fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(portalUrl(BASE_URL))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    // Built on each use, so a changed setting applies to the next request
    val apiService: ApiService get() = retrofit().create(ApiService::class.java)
    val transferApi: TransferApi get() = retrofit().create(TransferApi::class.java)
}
