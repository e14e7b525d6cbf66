package uz.hyperteo.local.ar.utils

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends ESC/POS bytes to a paired Bluetooth receipt printer over its serial port (RFCOMM). */
object BluetoothPrinterManager {
    // The Serial Port Profile, which Bluetooth receipt printers offer
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** Returns null once the bytes are sent, otherwise the error text to show. */
    suspend fun print(context: Context, macAddress: String, data: ByteArray): String? = withContext(Dispatchers.IO) {
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter
            ?: return@withContext "Bu qurilmada Bluetooth yo'q"
        // Before Android 12, no runtime permission is checked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        ) return@withContext "Bluetooth uchun ruxsat berilmagan"
        if (!adapter.isEnabled) return@withContext "Bluetooth o'chirilgan"
        // The address must be upper case, such as "00:11:22:AA:BB:CC". Checking first keeps
        // getRemoteDevice from throwing on an invalid one.
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) return@withContext "Printer manzili noto'g'ri: $macAddress"
        try {
            // use closes the socket after the flush, and also when connect or write fails.
            adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP_UUID).use { socket ->
                socket.connect()
                socket.outputStream.apply {
                    write(data)
                    flush()
                }
            }
            // Only IOException becomes an error text; other exceptions reach the caller.
            null
        } catch (e: IOException) {
            "Printerga ulanib bo'lmadi: ${e.message}"
        }
    }
}
