/*
 * Draws the scanner screen body: a camera preview filling most of the height, with an overlay on
 * top. The view factory waits for the camera provider on the main thread. It binds a preview and a
 * barcode analyzer to the lifecycle owner and writes the provider and camera into shared states
 * that cleanup and the torch button read. Each analyzed frame goes through frame validation and
 * barcode processing into one result callback, which debounces repeats and passes the parsed value
 * to onBarcodeScanned. The scan count, last code, last time and torch flag all live in
 * MutableStates owned by the caller.
 */
package uz.hyperteo.local.ar.camera

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import java.util.concurrent.ExecutorService
import uz.hyperteo.local.ar.utils.QRCodeGenerator

/**
 * Implements a composable function type, so an instance can be passed directly as column content.
 */
internal class ScannerCameraPreview(
  private val cameraExecutor: ExecutorService,
  private val context: Context,
  private val onBarcodeScanned: (String) -> Unit,
  private val lifecycleOwner: LifecycleOwner,
  private val resolvedTitle: String,
  private val onDismiss: () -> Unit,
  private val cameraProviderRef: MutableState<ProcessCameraProvider?>,
  private val isScanning: MutableState<Boolean>,
  private val showFrameWarning: MutableState<Boolean>,
  private val lastScannedBarcode: MutableState<String?>,
  private val lastScanTime: MutableState<Long>,
  private val scanCount: MutableState<Int>,
  private val cameraRef: MutableState<Camera?>,
  private val torchOn: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
      columnScope: ColumnScope
    ) {
      // What follows one decoded value (null when the frame held no code)
      val onScanResult: (String?) -> Unit = { barcode ->
        val currentTime = System.currentTimeMillis()
        // Ignore repeats of the same code and scans within 800 ms of the previous one
        if (barcode != null && isScanning.value
          && barcode != lastScannedBarcode.value
          && currentTime - lastScanTime.value > 800) {
          // Record the accepted code and time first so the next frame is judged against them.
          // Example: "A" accepted at t=1000, then "B" at 1500 is dropped (500 is not over 800) and
          // "B" at 1900 is accepted. A second "A" right after that is accepted too, because only
          // the last code is compared.
          lastScannedBarcode.value = barcode
          lastScanTime.value = currentTime
          scanCount.value = scanCount.value + 1
          vibrate(context)
          
          // The product parse has priority. The barcode parse is used only when it returns null,
          // and the raw text is passed only when both return null.
          val productName = QRCodeGenerator.parseProductQRCode(barcode)
          val barcodeValue = QRCodeGenerator.parseBarcodeQRCode(barcode)
          when {
            productName != null -> onBarcodeScanned(productName.toString())
            barcodeValue != null -> onBarcodeScanned(barcodeValue)
            else -> onBarcodeScanned(barcode)
          }
        }
      }

      // The preview takes 88% of the available height, with the overlay aligned to its top start.
      Box(
          modifier = Modifier
              .fillMaxWidth()
              .fillMaxHeight(0.88f),
          contentAlignment = Alignment.TopStart
        ) {
          // When CameraStandIn.standsIn returns true, no camera is bound and the result callback
          // is stored in CameraStandIn.scanResult instead.
          if (CameraStandIn.standsIn(context)) CameraStandIn.scanResult = onScanResult else AndroidView(
            factory = { ctx ->
              val previewView = PreviewView(ctx).apply {
                scaleType = PreviewView.ScaleType.FILL_CENTER
              }
              
              val cameraProviderFuture = ProcessCameraProvider.getInstance(ctx)
              cameraProviderFuture.addListener({
                // The listener runs on the main executor, so get() here returns an already
                // completed future.
                val cameraProvider = cameraProviderFuture.get()
                cameraProviderRef.value = cameraProvider
                
                // Clears any use cases left bound by an earlier composition. A failure here is
                // ignored so binding still proceeds.
                try {
                  cameraProvider.unbindAll()
                } catch (_: Exception) {
                }
                
                val preview = Preview.Builder().build().apply {
                  setSurfaceProvider(previewView.surfaceProvider)
                }
                
                // Only these 13 formats are decoded. A code in any other format yields no result.
                val barcodeOptions = BarcodeScannerOptions.Builder()
                  .setBarcodeFormats(
                    Barcode.FORMAT_DATA_MATRIX,
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_93,
                    Barcode.FORMAT_CODABAR,
                    Barcode.FORMAT_EAN_13,
                    Barcode.FORMAT_EAN_8,
                    Barcode.FORMAT_ITF,
                    Barcode.FORMAT_UPC_A,
                    Barcode.FORMAT_UPC_E,
                    Barcode.FORMAT_PDF417,
                    Barcode.FORMAT_AZTEC
                  )
                  .build()
                val barcodeScanner = BarcodeScanning.getClient(barcodeOptions)
                
                // While the analyzer is busy, older frames are dropped and only the newest waits.
                val imageAnalysis = ImageAnalysis.Builder()
                  .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                  .build()
                
                // Frames are analyzed on cameraExecutor. When scanning is off, each frame is
                // closed at once so the camera can deliver the next one.
                imageAnalysis.setAnalyzer(cameraExecutor) { imageProxy ->
                  if (isScanning.value) {
                    val isValidFrame = validateFrame(imageProxy)
                    // The warning shows whenever validateFrame rejects a frame, but the frame is
                    // still sent for decoding.
                    showFrameWarning.value = !isValidFrame
                    processImageProxy(barcodeScanner, imageProxy, onScanResult)
                  } else {
                    imageProxy.close()
                  }
                }
                
                val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
                try {
                  cameraProvider.unbindAll()
                  val camera = cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    cameraSelector,
                    preview,
                    imageAnalysis
                  )
                  // Stored so the torch toggle and the release classes can reach the camera
                  // control.
                  cameraRef.value = camera
                } catch (e: Exception) {
                  // If binding fails, the error is only printed and cameraRef keeps its previous
                  // value.
                  e.printStackTrace()
                }
              }, ContextCompat.getMainExecutor(ctx))
              previewView
            },
            modifier = Modifier.fillMaxSize()
          )
          
          // The torch toggle flips the state first and then sends the new value. With no bound
          // camera, only the icon state changes.
          ScannerOverlay(
            title = resolvedTitle,
            scanCount = scanCount.value,
            onDismiss = onDismiss,
            isTorchOn = torchOn.value,
            onTorchToggle = {
              torchOn.value = !torchOn.value
              cameraRef.value?.cameraControl?.enableTorch(torchOn.value)
            }
          )
        }
    }
}
