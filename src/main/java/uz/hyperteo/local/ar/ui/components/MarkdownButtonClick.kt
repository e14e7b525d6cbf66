/*
 * A markdown button tap as a function object: an action of "url" first opens button.url through
 * the UriHandler, and every action then passes the button to onButtonClick.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.ui.platform.UriHandler

// Click on a markdown button.
class MarkdownButtonClick(
    private val button: MarkdownButton,
    private val uriHandler: UriHandler,
    private val onButtonClick: (MarkdownButton) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (button.action == "url") {
            uriHandler.openUri(button.url)
        }
        onButtonClick(button)
    }
}
