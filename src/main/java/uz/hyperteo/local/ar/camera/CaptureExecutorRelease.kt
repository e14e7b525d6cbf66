package uz.hyperteo.local.ar.camera

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

/**
 * Disposable effect result that shuts down the camera executor on leave composition.
 */
class CaptureExecutorRelease(
    private val cameraExecutor: ExecutorService
) : DisposableEffectResult {
    /**
     * Shutdown lets tasks already submitted finish but refuses new ones, so the executor cannot be
     * reused after leaving composition.
     */
    override fun dispose() = cameraExecutor.shutdown()
}
