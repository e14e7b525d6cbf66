package uz.hyperteo.local.ar.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import kotlinx.coroutines.CoroutineScope

/**
 * LazyColumn item rendering for server messages list.
 */
internal fun LazyListScope.serverMessagesItems(
    messages: List<ServerMessageItem>,
    scope: CoroutineScope,
    messagesLoadFailed: String,
    context: Context,
    weakInternetError: String,
    onLoading: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    onNetworkError: (Boolean) -> Unit,
    onMessages: (List<ServerMessageItem>) -> Unit,
    onShowWebView: (String) -> Unit,
    onShowCode: (String) -> Unit,
) {
    items(messages.size) { index ->
        val message = messages[index]
        MessageCard(
            item = message,
            onButtonClick = { buttonId ->
                when {
                    // The id prefix names the action and the rest is its payload.
                    buttonId.startsWith("link:") -> onShowWebView(buttonId.removePrefix("link:"))
                    buttonId.startsWith("code:") -> onShowCode(buttonId.removePrefix("code:"))
                    // Reloads the whole list; ids matching no branch do nothing.
                    buttonId == "refresh_messages" -> {
                        loadMessages(scope, messagesLoadFailed, context, weakInternetError, onLoading, onError, onNetworkError, onMessages)
                    }
                }
            }
        )
    }
}
