/*
 * Lazy-list item content that draws the button at the given index. It looks up that
 * MarkdownButton, builds a MarkdownButtonClick from it, and passes both to
 * MarkdownButtonComponent.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler

class MarkdownButtonItem(
    private val items: List<MarkdownButton>,
    private val uriHandler: UriHandler,
    private val onButtonClick: (MarkdownButton) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The click object is rebuilt only when the button, URI handler or callback changes.
        val onAction = remember(item, uriHandler, onButtonClick) {
            MarkdownButtonClick(item, uriHandler, onButtonClick)
        }

        MarkdownButtonComponent(item, onAction)
    }
}
