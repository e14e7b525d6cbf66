package uz.hyperteo.local.ar.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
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
    messagesState: MutableState<List<ServerMessageItem>>,
    webViewUrlState: MutableState<String?>,
    showWebViewState: MutableState<Boolean>,
    codeContentState: MutableState<String?>,
    showCodeDialogState: MutableState<Boolean>,
    isLoadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    isNetworkErrorState: MutableState<Boolean>,
) {
    // The count comes from messages but each row reads messagesState.value, so both lists must be
    // the same size or the index goes out of range.
    items(messages.size) { index ->
        val message = messagesState.value[index]
        MessageCard(
            message = message,
            onLinkClick = { buttonId ->
                when {
                    // The id prefix names the action and the rest is its payload; the payload is
                    // stored before the show flag is raised.
                    buttonId.startsWith("link:") -> {
                        webViewUrlState.value = buttonId.removePrefix("link:")
                        showWebViewState.value = true
                    }
                    buttonId.startsWith("code:") -> {
                        codeContentState.value = buttonId.removePrefix("code:")
                        showCodeDialogState.value = true
                    }
                    // Reloads the whole list into messagesState; ids matching no branch do
                    // nothing.
                    buttonId == "refresh_messages" -> {
                        loadMessages(
                            scope = scope,
                            fallbackError = messagesLoadFailed,
                            context = context,
                            networkErrorMessage = weakInternetError,
                            isLoadingState = isLoadingState,
                            errorState = errorState,
                            isNetworkErrorState = isNetworkErrorState,
                            messagesState = messagesState
                        )
                    }
                }
            }
        )
    }
}
