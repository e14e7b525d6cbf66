/*
 * Renders one dynamic module as a single ListItem, used as card content through its composable
 * ColumnScope function type. The headline comes from SettingsWebModuleHeadline built from the same
 * module, and the leading icon is looked up in the supplied map by the module's id.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import uz.hyperteo.local.ar.data.remote.DynamicModule

// Содержимое карточки модуля: ListItem с иконкой модуля (или иконкой-ссылкой по умолчанию)
internal class SettingsWebModuleCardContent(
    private val module: DynamicModule,
    private val moduleIconMap: Map<String, ImageVector>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(elevatedCard: ColumnScope) {
        // A missing id falls back to Icons.Default.Link: with a map holding only "a", module "b"
        // shows the link icon. The trailing slot stays empty.
        ListItem(
            headlineContent = SettingsWebModuleHeadline(module),
            leadingContent = {
                Icon(
                    moduleIconMap[module.id] ?: Icons.Default.Link,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            },
            trailingContent = {}
        )
    }
}
