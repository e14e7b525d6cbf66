/*
 * Under Robolectric, with a plain Application in place of the app's own, checks that the package
 * name, a pinned resource id and the strings it resolves to, one of them formatted with an
 * argument, match the shipped resources.
 */
package uz.hyperteo.local.ar

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun resourcesResolveThroughTheShippedRIds() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("uz.hyperteo.local.ar", context.packageName)
        // The id is pinned, so a change in the generated resource ids fails this test.
        assertEquals(2131624010, R.string.app_name)
        assertEquals("MyMarket", context.getString(R.string.app_name))
        assertEquals("Xatolik: x", context.getString(R.string.error_with_message, "x"))
    }
}
