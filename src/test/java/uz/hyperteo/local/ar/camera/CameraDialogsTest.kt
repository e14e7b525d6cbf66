/*
 * Tests the sales, variant and products scanners and the product photo dialog end to end. Each
 * test seeds products straight into the app's DAO, starts as a returning user, opens a tab and a
 * dialog, then feeds codes or capture results through the hooks that CameraStandIn exposes while a
 * dialog is open. Results are checked in the database and on screen, and a null scanResult shows
 * that the camera was released. When the shots property is set, the topmost dialog window is saved
 * as a PNG in that directory.
 */
package uz.hyperteo.local.ar.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import uz.hyperteo.local.ar.MainActivityLocal
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.ProductBarcodeEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.waitForText

/**
 * The scanners and the photo dialog opened from their buttons. Robolectric has no camera, so the
 * dialogs run on CameraStandIn, and a code or a photo is handed to the open dialog's own callback.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CameraDialogsTest {
    /**
     * An empty rule: startOnMain launches the activity, and its scenario is kept for closing.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The real application object, so this DAO is the one the launched activity reads and writes.
     */
    private val app = ApplicationProvider.getApplicationContext<MyMarketApplication>()
    private val dao = app.repository.dao
    private var scenario: ActivityScenario<MainActivityLocal>? = null

    /**
     * CAMERA is granted before each test, so the app's permission check passes.
     */
    @Before
    fun allowCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    @After
    fun closeScenario() {
        // Ends the activity the test started; scenario stays null when a test fails before open.
        scenario?.close()
    }

    /**
     * tab is a string resource id; the tab is found by its label.
     */
    private fun open(tab: Int) {
        scenario = rule.startOnMain()
        rule.onNodeWithText(text(tab)).performClick()
    }

    /**
     * Idles the main looper before each check, because results handed back from other threads run
     * there; the check may call suspend DAO functions.
     */
    private fun waitFor(condition: suspend () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { condition() } }

    // The dialog on top is a window of its own
    private fun shot(name: String) {
        // Lets Compose settle first, so the picture shows the latest state.
        rule.waitForIdle()
        val path = System.getProperty("shots")?.let { dir -> "$dir/$name.png" } ?: return
        // Of the dialogs still showing, the last one is the one on top.
        val view = ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun scan(raw: String) {
        // the scanner takes a code 800 ms after the one before
        Thread.sleep(850)
        // scanResult is the open scanner's callback; the !! fails the test when no scanner is
        // open.
        CameraStandIn.scanResult!!(raw)
        rule.waitForIdle()
    }

    private fun closeScanner() {
        // The last close button is the scanner's, above any close button on the screen below it.
        rule.onAllNodesWithContentDescription(text(R.string.close)).onLast().performClick()
        rule.waitForIdle()
        assertNull("the camera is released", CameraStandIn.scanResult)
    }

    /**
     * Seeds a product with purchase price 1000, sale price 3000 and ten in stock.
     */
    private fun addProduct(id: Int, name: String, hasVariants: Boolean = false) = runBlocking {
        dao.insertProduct(ProductEntity(id = id, name = name, barcode = null, purchasePrice = 1000.0, salePrice = 3000.0,
            quantity = 10.0, category = null, createdAt = 0, updatedAt = 0, hasVariants = hasVariants))
    }

    @Test
    fun salesScannerPutsKnownCodesInTheCartAndOtherTextInTheSearch() {
        addProduct(1, "Non")
        addProduct(2, "Olma")
        // Only Non gets the code 4780001, through the product barcodes table.
        runBlocking { dao.insertProductBarcodes(listOf(ProductBarcodeEntity(productId = 1, barcode = "4780001"))) }
        open(R.string.sales)
        rule.waitForText("Olma")
        // the search field's scanner icon, the only button in the field while it is empty
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasSetTextAction())).onFirst().performClick()
        rule.waitForText(text(R.string.point_camera_at_barcode))

        // A known barcode raises the scan count to 1.
        scan("4780001")
        rule.waitForText(text(R.string.scanning_count, 1))
        shot("scanner-sales")
        // the app's product QR names the product: the search finds it by name
        scan("ID:2|NAME:Olma|BARCODE:|SALE:3000")
        scan("4780001")
        // Four scans in all: Non is scanned twice, and the unknown code 0000000 goes to the search
        // field.
        scan("0000000")
        rule.waitForText(text(R.string.scanning_count, 4))
        closeScanner()

        // The unknown code stays in the search field after the scanner closes.
        rule.onNode(hasSetTextAction() and hasText("0000000")).assertExists()
        rule.onNodeWithText(text(R.string.pay)).performClick()
        rule.onNodeWithText("Tasdiqlash", substring = true).performClick()
        // The sale is written on another thread; waitFor idles the main looper until it is stored.
        waitFor { dao.getAllSalesOnce().isNotEmpty() }
        val sale = runBlocking { dao.getAllSalesOnce() }.single()
        // One sale of product 1 with quantity 2.0: both scans of its barcode add to the cart,
        // while Olma's QR only searches.
        assertEquals(1 to 2.0, sale.productId to sale.quantity)
    }

    @Test
    fun variantScannerGivesTheVariantTheScannedBarcode() {
        addProduct(1, "Cola", hasVariants = true)
        // The variant starts without a barcode.
        runBlocking { dao.insertVariants(listOf(ProductVariantEntity(productId = 1, name = "0.5L", purchasePrice = 3000.0, salePrice = 5000.0, quantity = 20.0))) }
        open(R.string.sales)
        rule.waitForText("0.5L")
        rule.onNodeWithContentDescription(text(R.string.add_barcode)).performClick()
        rule.waitForText(text(R.string.scan_variant_barcode_title))
        shot("scanner-variant")

        // For a payload with a BARCODE field, parseBarcodeQRCode gives the code alone, 4780042.
        scan("BARCODE:4780042")
        // first() reads the current list of the variants Flow; it must hold one variant with the
        // new code.
        waitFor { dao.getVariantsForProduct(1).first().single().barcode == "4780042" }
        // one code closes it
        rule.onAllNodesWithText(text(R.string.scan_variant_barcode_title)).assertCountEquals(0)
        // Closing released the camera, so the hook is cleared.
        assertNull(CameraStandIn.scanResult)
    }

    @Test
    fun productsScannerSearchesTheScannedCode() {
        addProduct(1, "Non")
        addProduct(2, "Olma")
        // Here the barcode sits on the product row itself, not in the barcodes table.
        runBlocking { dao.updateProduct(dao.getProductById(1)!!.copy(barcode = "4780001")) }
        open(R.string.products)
        rule.waitForText("Olma")
        rule.onAllNodesWithContentDescription(text(R.string.barcode_scan)).onFirst().performClick()
        rule.waitForText(text(R.string.point_camera_at_barcode))

        scan("4780001")
        // One scan closes the scanner and filters the list down to Non, so Olma disappears.
        rule.onAllNodesWithText(text(R.string.point_camera_at_barcode)).assertCountEquals(0)
        rule.onAllNodesWithText("Olma").assertCountEquals(0)
        rule.onNode(hasText("Non")).assertExists()
    }

    @Test
    // Wider than Robolectric's 320dp, a dialog with a text field never gets idle (robolectric#8460)
    @Config(qualifiers = "h891dp")
    fun aCapturedPhotoBecomesTheProductsUprightSquareImage() {
        open(R.string.products)
        rule.onNodeWithContentDescription(text(R.string.add_product)).performClick()
        rule.onNodeWithText(text(R.string.name)).performTextInput("Olma")
        rule.onNodeWithText(text(R.string.add_photo)).performClick()
        rule.onNodeWithContentDescription(text(R.string.camera)).performClick()
        shot("camera-capture")

        // CameraX answers on its own thread; a failed shot leaves the dialog open with a toast
        val (photoFile, saved) = CameraStandIn.capture!!
        // The failure arrives on a separate thread, and onCameraThread joins it before the check.
        onCameraThread { saved.onError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "failed", null)) }
        // The error toast appears while the camera dialog stays open.
        waitFor { ShadowToast.getTextOfLatestToast() == text(R.string.camera_error) }
        rule.onNodeWithContentDescription(text(R.string.camera)).assertExists()

        // a landscape shot, red left and blue right, taken with the phone upright (EXIF 90°)
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // The 400 by 300 frame is red for x 0 to 200 and blue to its right.
        Canvas(bitmap).apply {
            drawColor(Color.BLUE)
            drawRect(0f, 0f, 200f, 300f, Paint().apply { color = Color.RED })
        }
        // The JPEG goes into the file the capture was told to save to.
        photoFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Orientation 90 means the image must turn a quarter clockwise to stand upright, which
        // moves its left side to the top.
        ExifInterface(photoFile).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        onCameraThread { saved.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(photoFile))) }
        // The camera dialog closing shows that the saved photo was taken over.
        waitFor { rule.onAllNodesWithContentDescription(text(R.string.camera)).fetchSemanticsNodes().isEmpty() }
        shot("product-photo")
        rule.onNodeWithText(text(R.string.save)).performClick()

        waitFor { dao.getAllProductsOnce().any { it.name == "Olma" } }
        // imageUri is a file URI; its path is opened and decoded.
        val image = File(Uri.parse(runBlocking { dao.getAllProductsOnce() }.single().imageUri).path!!).inputStream().use(BitmapFactory::decodeStream)
        // Turned upright, the shot is 300 wide and 400 tall, and the stored image must be a 300 by
        // 300 square.
        assertEquals(300 to 300, image.width to image.height)
        // turned upright, the red half is on top
        val top = image.getPixel(150, 40)
        // The sample points sit well inside the top and the bottom of the square, away from its
        // middle.
        val bottom = image.getPixel(150, 260)
        assertTrue(Color.red(top) > Color.blue(top) && Color.blue(bottom) > Color.red(bottom))
    }

    /**
     * Runs the block on a new thread and waits for it to finish, so the callback has run before
     * the test goes on.
     */
    private fun onCameraThread(block: () -> Unit) = Thread(block).apply { start(); join() }
}
