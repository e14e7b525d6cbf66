package uz.hyperteo.local.ar.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.AppDatabaseCompanion
import uz.hyperteo.local.ar.MainActivityLocal
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.context
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.utils.StorageManager
import uz.hyperteo.local.ar.waitForText

/** PROFILE → Backup: a backup made here restores here; one that does not decrypt is refused. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "uz-w411dp-h891dp-xxhdpi")
class BackupScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val dao = (context as MyMarketApplication).repository.dao
    private val product = ProductEntity(id = 5, name = "Sut", barcode = null, purchasePrice = 7000.0, salePrice = 9000.0,
        quantity = 3.0, category = null, createdAt = 0, updatedAt = 0)

    @Before
    fun keystore() = FakeAndroidKeyStore.install()

    private fun backupThenDeleteProduct(): ActivityScenario<MainActivityLocal> = rule.startOnMain().also { scenario ->
        runBlocking { dao.insertProduct(product) }
        rule.onNodeWithText(text(R.string.profile)).performClick()
        rule.onNodeWithText(text(R.string.backup_restore_title)).performClick()
        rule.onNodeWithText(text(R.string.no_backups)).assertExists()
        rule.onAllNodesWithText(text(R.string.create_backup)).onLast().performClick()
        rule.waitForText(text(R.string.backup_success))
        rule.onNodeWithText(text(R.string.ok)).performClick()
        rule.waitForText(".bakup")
        scenario.onActivity { rule.waitForIdle(); screenshot(it, System.getProperty("shots")?.let { d -> "$d/backup.png" }) }
        runBlocking { dao.deleteProduct(product) }
    }

    private fun productsNow() = runBlocking { AppDatabaseCompanion.getInstance().marketDao().getAllProductsOnce() }

    @Test
    fun backupRestoredFromTheListBringsBackADeletedProduct() {
        backupThenDeleteProduct().use {
            rule.onNodeWithContentDescription(text(R.string.restore)).performClick()
            rule.onNodeWithText(text(R.string.restore_warning)).assertExists()
            rule.onNodeWithText(text(R.string.restore)).performClick()
            rule.waitForText(text(R.string.restore_success))
            assertEquals(listOf("Sut"), productsNow().map { it.name })
        }
    }

    @Test
    fun pickedBackupThatDoesNotDecryptIsReportedAndLeavesTheData() {
        backupThenDeleteProduct().use { scenario ->
            val backup = StorageManager.getBackupList(context).single()
            FakeAndroidKeyStore.keys.clear()
            rule.onNodeWithText(text(R.string.import_file)).performClick()
            scenario.onActivity {
                val request = shadowOf(it).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(backup)))
            }
            rule.onNodeWithText(text(R.string.restore)).performClick()
            rule.waitForText(text(R.string.restore_rolled_back, text(R.string.file_load_failed)))
            assertTrue(productsNow().isEmpty())
        }
    }
}
