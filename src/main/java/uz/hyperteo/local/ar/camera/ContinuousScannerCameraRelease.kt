/*
 * Releases the camera when the owning composable effect ends: it reads the provider and camera
 * from shared states, switches the torch off and unbinds every use case, ignoring any exception.
 * The executor is shut down even when unbinding throws, and when no provider was ever stored
 * nothing is unbound.
 */
package uz.hyperteo.local.ar.camera

import androidx.camera.core.Camera
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.util.concurrent.ExecutorService

class ContinuousScannerCameraRelease(
  private val cameraExecutor: ExecutorService,
  private val cameraProviderRef: MutableState<ProcessCameraProvider?>,
  private val cameraRef: MutableState<Camera?>
) : DisposableEffectResult {
  override fun dispose() {
    // Turn the torch off and release the camera before stopping the analysis executor
    try {
      val provider = cameraProviderRef.value
      // A null provider means binding never completed, so there is nothing to unbind.
      if (provider != null) {
        val camera = cameraRef.value
        camera?.cameraControl?.enableTorch(false)
        provider.unbindAll()
      }
    } catch (_: Exception) {
    }
    cameraExecutor.shutdown()
  }
}
