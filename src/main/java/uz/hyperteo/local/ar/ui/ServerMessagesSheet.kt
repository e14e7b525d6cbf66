/*
 * Fetches the active server messages once when the sheet opens and shows one of four states in a
 * bottom sheet: a spinner, an error with a retry button, a "no messages" notice, or a list of
 * message cards. All state lives in remembered variables in ServerMessagesSheet. loadMessages
 * changes that state only through setter callbacks, so the same function serves both the first
 * load and the retry. Callbacks passed down with the list switch to a full-screen web page, which
 * replaces the sheet while its URL is set, or open a code dialog on top of the sheet.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.BuildConfig
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.remote.RetrofitClient

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerMessagesSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // This scope is tied to the composition, so a request still in flight is cancelled when the
    // sheet leaves the screen.
    val scope = rememberCoroutineScope()
    // These strings are resolved here because loadMessages is not composable and cannot call
    // stringResource itself.
    val messagesLoadFailed = stringResource(R.string.messages_load_failed)
    val weakInternetError = stringResource(R.string.weak_internet_error)
    var messages by remember { mutableStateOf<List<ServerMessageItem>>(emptyList()) }
    // Starts as true so the first frame shows the spinner instead of the "no messages" text before
    // the request begins.
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var isNetworkError by remember { mutableStateOf(false) }
    var showWebView by remember { mutableStateOf(false) }
    // The web page needs both values: showWebView must be true and this URL must not be blank.
    var webViewUrl by remember { mutableStateOf("") }
    var showCodeDialog by remember { mutableStateOf(false) }
    var codeDialogText by remember { mutableStateOf("") }

    // Runs once when the sheet enters composition, not on recomposition. The request is launched
    // in scope, so this effect returns at once and the request is owned by the remembered scope.
    LaunchedEffect(Unit) {
        loadMessages(scope, messagesLoadFailed, context, weakInternetError, { isLoading = it }, { error = it }, { isNetworkError = it }, { messages = it })
    }

    // The sheet is its own window, so it steps aside while the web page shows and comes back after it
    if (!(showWebView && webViewUrl.isNotBlank())) ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        ServerMessagesSheetContent(
            scope = scope,
            messagesLoadFailed = messagesLoadFailed,
            context = context,
            weakInternetError = weakInternetError,
            onLoading = { isLoading = it },
            onError = { error = it },
            onNetworkError = { isNetworkError = it },
            onMessages = { messages = it },
            onDismiss = onDismiss,
            messages = messages,
            onShowWebView = { showWebView = true; webViewUrl = it },
            onShowCode = { showCodeDialog = true; codeDialogText = it },
            isLoading = isLoading,
            error = error,
            isNetworkError = isNetworkError
        )
    }

    // This is exactly the negation of the sheet's condition, so either the sheet or the web page
    // is shown, never both.
    if (showWebView && webViewUrl.isNotBlank()) {
        WebViewScreen(
            title = stringResource(R.string.web_page),
            url = webViewUrl,
            onBack = { showWebView = false; webViewUrl = "" }
        )
    }

    // The dialog opens over the sheet, and only when there is non-blank code to show.
    if (showCodeDialog && codeDialogText.isNotBlank()) {
        CodeDialog(
            code = codeDialogText,
            onDismiss = { showCodeDialog = false; codeDialogText = "" }
        )
    }
}

/**
 * Resets the flags, requests the messages, and turns the loosely typed map body into
 * ServerMessageItem values. It reports the outcome only through the callbacks and returns before
 * the request finishes.
 */
internal fun loadMessages(
    scope: CoroutineScope,
    messagesLoadFailed: String,
    context: Context,
    weakInternetError: String,
    onLoading: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    onNetworkError: (Boolean) -> Unit,
    onMessages: (List<ServerMessageItem>) -> Unit
) {
    scope.launch {
        // Resetting error and the network flag here means a retry shows the spinner instead of the
        // old error.
        onLoading(true)
        onError(null)
        onNetworkError(false)
        try {
            // Sends the app's version name and the fixed value "local" along with the request.
            val response = RetrofitClient.apiService.getActiveMessages(BuildConfig.VERSION_NAME, "local")
            if (response.isSuccessful && response.body() != null) {
                // A non-null body that is not a map throws here, and the catch below reports it as
                // a network error.
                val body = response.body() as Map<*, *>
                // Only the Boolean true counts as success; a string "true" or the number 1 goes to
                // the else branch.
                if (body["success"] == true) {
                    val dataList = body["data"]
                    onMessages(
                        if (dataList is List<*>) {
                            // List entries that are not maps are dropped, so one bad entry does
                            // not stop the others from showing.
                            dataList.mapNotNull { item ->
                                val m = item as? Map<*, *> ?: return@mapNotNull null
                                // A message with no button list, or with something other than a
                                // list under "buttons", gets no buttons.
                                val buttonsRaw = m["buttons"] as? List<*> ?: emptyList<Any>()
                                val buttons = buttonsRaw.mapNotNull { b ->
                                    val bm = b as? Map<*, *> ?: return@mapNotNull null
                                    // A missing text or action becomes an empty string, and a
                                    // missing style becomes "primary", which draws a filled
                                    // button.
                                    MessageButton(
                                        text = bm["text"] as? String ?: "",
                                        action = bm["action"] as? String ?: "",
                                        style = bm["style"] as? String ?: "primary"
                                    )
                                }
                                // Only a Double id survives the cast: 12.0 becomes 12, while an
                                // Int, a string or a missing id becomes 0.
                                ServerMessageItem(
                                    id = (m["id"] as? Double)?.toInt() ?: 0,
                                    title = m["title"] as? String ?: "",
                                    message = m["message"] as? String ?: "",
                                    date = m["date"] as? String ?: "",
                                    priority = m["priority"] as? String ?: "normal",
                                    buttons = buttons
                                )
                            }
                        } else {
                            // A data field that is not a list counts as success with no messages,
                            // so the user sees the empty notice rather than an error.
                            emptyList()
                        }
                    )
                    onError(null)
                } else {
                    // The server's own message is preferred; if it has none, the generic
                    // load-failed text is shown.
                    onError((body["message"] as? String) ?: messagesLoadFailed)
                }
            } else {
                // Reached for a non-success HTTP status or an empty body, for example code 500
                // with its status message.
                onError(context.getString(R.string.server_response_format, response.code(), response.message()))
            }
        } catch (e: Exception) {
            // Every exception, including failed casts while parsing, is shown as the weak-internet
            // error and flagged as a network error.
            onNetworkError(true)
            onError(weakInternetError)
            Log.e("ServerMessagesSheet", "Error loading messages", e)
        } finally {
            // Runs on every path, so the spinner always clears whether the request succeeds, fails
            // or throws.
            onLoading(false)
        }
    }
}

@Composable
internal fun MessageCard(item: ServerMessageItem, onButtonClick: (String) -> Unit = {}) {
    // Both "high" and "urgent" use the error colours; any other value, including the default
    // "normal", uses the primary colour.
    val isHigh = item.priority == "high" || item.priority == "urgent"
    val priorityColor = if (isHigh) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary

    // High-priority cards get a pale error tint (the error container colour at 30% opacity)
    // instead of the plain surface colour.
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = if (isHigh) MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.3f)
            else MaterialTheme.colorScheme.surface
        )
    ) {
        MessageCardContent(item, priorityColor, onButtonClick)
    }
}

@Composable
private fun CodeDialog(code: String, onDismiss: () -> Unit) {
    // Turning off the platform's default width lets the card fill the screen width, minus its own
    // 16dp padding.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = MaterialTheme.shapes.large
        ) {
            CodeDialogContent(onDismiss, code)
        }
    }
}

// The sheet's body: the header, then the spinner, the error view with retry, or the messages
@Composable
private fun ColumnScope.ServerMessagesSheetContent(
    scope: CoroutineScope,
    messagesLoadFailed: String,
    context: Context,
    weakInternetError: String,
    onLoading: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    onNetworkError: (Boolean) -> Unit,
    onMessages: (List<ServerMessageItem>) -> Unit,
    onDismiss: () -> Unit,
    messages: List<ServerMessageItem>,
    onShowWebView: (String) -> Unit,
    onShowCode: (String) -> Unit,
    isLoading: Boolean,
    error: String?,
    isNetworkError: Boolean
) {
    // The header with the close button shows in every state, so the sheet can be closed while
    // loading or after an error.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.messages), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
        IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close)) }
    }
    when {
        // The order of these checks matters: loading wins over error, and error wins over an empty
        // list.
        isLoading -> Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator()
            Text(stringResource(R.string.loading_messages))
        }
        // Retry calls loadMessages again with the same callbacks, so it updates the same state as
        // the first load.
        error != null -> ServerMessagesErrorContent(error, isNetworkError, onDismiss) {
            loadMessages(scope, messagesLoadFailed, context, weakInternetError, onLoading, onError, onNetworkError, onMessages)
        }
        // Shown only when the last load succeeded but gave no messages, for example when data was
        // missing or not a list.
        messages.isEmpty() -> Text(stringResource(R.string.no_messages), modifier = Modifier.padding(16.dp))
        else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The list builder gets the load callbacks as well as the callbacks that open the web
            // page or the code dialog.
            serverMessagesItems(messages, scope, messagesLoadFailed, context, weakInternetError, onLoading, onError, onNetworkError, onMessages, onShowWebView, onShowCode)
        }
    }
}

// A message: the title in its priority's colour, the date, the text and one button per action
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MessageCardContent(item: ServerMessageItem, priorityColor: Color, onButtonClick: (String) -> Unit) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = priorityColor, modifier = Modifier.weight(1f))
            Text(item.date, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        MarkdownText(item.message)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the exact style "primary" draws a filled button; every other style is outlined.
            // Either way, the click passes the button's action string up.
            item.buttons.forEach { button ->
                if (button.style == "primary") Button(onClick = { onButtonClick(button.action) }) { Text(button.text) }
                else OutlinedButton(onClick = { onButtonClick(button.action) }) { Text(button.text) }
            }
        }
    }
}

// A message's code, selectable and copied to the clipboard on request
@Composable
private fun CodeDialogContent(onDismiss: () -> Unit, code: String) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.code), style = MaterialTheme.typography.titleLarge)
        // Wrapping the code in a selection container lets the user select part of it by hand
        // instead of copying all of it.
        SelectionContainer { Text(code, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.titleMedium) }
        Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) }
            // Copies the whole code as plain text and confirms with a short toast; the dialog
            // stays open afterwards.
            Button(onClick = {
                clipboard.setText(AnnotatedString(code))
                Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show()
            }) { Text(stringResource(R.string.copy)) }
        }
    }
}
