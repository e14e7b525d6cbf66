package uz.hyperteo.local.ar.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Moving all data to another device under a key: the key is made for a phone number, the data uploaded under it,
 * and its status (pending, uploaded, downloaded, expired) read back. Paths are relative to the portal base.
 */
interface TransferApi {
    @POST(".local/api/transfer.php?action=generate")
    suspend fun generate(@Body request: TransferGenerateRequest): Response<TransferResponse>

    @POST(".local/api/transfer.php?action=upload")
    suspend fun upload(@Body request: TransferUploadRequest): Response<TransferResponse>

    @GET(".local/api/transfer.php?action=status")
    suspend fun status(@Query("transfer_key") key: String): Response<TransferResponse>
}
