package uz.hyperteo.local.ar.ui

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import uz.hyperteo.local.ar.databaseFile
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.utils.StorageManager
import uz.hyperteo.local.ar.utils.TemplateInstallWithBackupTask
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
        context.getSharedPreferences("store_prefs", 0).edit().putString("currency", "UZS").commit()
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

    // The file picker answers with [file], then the restore is confirmed
    private fun restorePicked(scenario: ActivityScenario<MainActivityLocal>, file: File) {
        rule.onNodeWithText(text(R.string.import_file)).performClick()
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        rule.onNodeWithText(text(R.string.restore)).performClick()
    }

    // Entries of a ZIP; a null body makes a directory entry
    private fun zip(file: File, entries: List<Pair<String, ByteArray?>>) = file.also {
        ZipOutputStream(it.outputStream()).use { out ->
            entries.forEach { (name, body) -> out.putNextEntry(ZipEntry(name)); body?.let(out::write); out.closeEntry() }
        }
    }

    private fun entries(file: File): List<Pair<String, ByteArray?>> = ZipInputStream(file.inputStream()).use { z ->
        generateSequence { z.nextEntry }.map { it.name to z.readBytes() }.toList()
    }

    @Test
    fun backupRestoredFromTheListBringsBackADeletedProduct() {
        backupThenDeleteProduct().use {
            rule.onNodeWithContentDescription(text(R.string.restore)).performClick()
            rule.onNodeWithText(text(R.string.restore_warning)).assertExists()
            rule.onNodeWithText(text(R.string.restore)).performClick()
            rule.waitForText(text(R.string.restore_success))
            assertEquals(listOf("Sut"), productsNow().map { it.name })
            val prefs = StorageManager.getBackupDir(context)!!.listFiles()!!.single { it.name.startsWith("prefs_") }
            assertTrue(File(prefs, "store_prefs.xml.enc").exists())
        }
    }

    @Test
    fun backupWhoseShmDoesNotDecryptRollsBackTheLogWithTheDatabase() {
        backupThenDeleteProduct().use { scenario ->
            val made = entries(StorageManager.getBackupList(context).single())
            val damaged = zip(File(context.cacheDir, "backup_damaged.bakup"),
                made.filter { it.first != "mymarket_db-shm" } + ("mymarket_db-shm" to ByteArray(64)))
            restorePicked(scenario, damaged)
            rule.waitForText(text(R.string.restore_rolled_back, text(R.string.file_load_failed)))
            assertTrue(productsNow().isEmpty())
        }
    }

    @Test
    fun storageManagerBackupHoldsRowsStillInTheLog() = runBlocking {
        dao.insertProduct(product)
        val backup = File(StorageManager.backupDatabase(context).backupPath!!)
        val copy = File(context.cacheDir, "copy.db").apply { writeBytes(entries(backup).toMap()["database/mymarket_db"]!!) }
        SQLiteDatabase.openDatabase(copy.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT name FROM products", null).use { assertTrue(it.moveToFirst()); assertEquals("Sut", it.getString(0)) }
        }
    }

    @Test
    fun templatePacksInstallOnlyWhatThisInstallDecrypts() = runBlocking {
        val db = databaseFile(context)
        val info = "template.json" to """{"name": "Do'kon", "version": 24}""".toByteArray()
        val foreign = zip(File(context.cacheDir, "foreign.zip"), listOf(info, "database/mymarket_db" to StorageManager.encryptBytes(db.readBytes())))
        FakeAndroidKeyStore.keys.clear()
        assertFalse(StorageManager.installTemplate(context, foreign).success)

        val pack = zip(File(context.cacheDir, "pack.zip"), listOf(info, "assets/img/" to null, "assets/img/logo.png" to byteArrayOf(1, 2),
            "database/mymarket_db" to StorageManager.encryptBytes(db.readBytes())))
        val result = StorageManager.installTemplate(context, pack)
        assertTrue(result.message, result.success)
        assertEquals(2L, File(context.filesDir, "template_assets/img/logo.png").length())

        // A pack of the main file alone takes the old database's log away with it
        File(db.path + "-wal").writeBytes(byteArrayOf(1))
        val plain = zip(File(context.cacheDir, "plain.zip"), listOf(info, "mymarket_db" to db.readBytes()))
        assertTrue(withContext(Dispatchers.IO, TemplateInstallWithBackupTask(context, plain)).success)
        assertFalse(File(db.path + "-wal").exists())
    }

    @Test
    fun pickedBackupThatDoesNotDecryptIsReportedAndLeavesTheData() {
        backupThenDeleteProduct().use { scenario ->
            val backup = StorageManager.getBackupList(context).single()
            FakeAndroidKeyStore.keys.clear()
            restorePicked(scenario, backup)
            rule.waitForText(text(R.string.restore_rolled_back, text(R.string.file_load_failed)))
            assertTrue(productsNow().isEmpty())
        }
    }
}
