/*
 * Shows a text document full-screen, picking a title and a renderer from a content-type string,
 * and lets json, xml and markdown text be edited in a modal dialog. ContentViewerScreen keeps the
 * displayed text in its own state, seeded once from the content argument. The renderers, the
 * top-bar save button and the dialog all read that state. Saving from the dialog first writes the
 * new text into that state, then closes the dialog, then passes the text to the caller's onSave.
 * ContentEditDialog holds its own draft, so typing changes nothing on screen until the dialog's
 * save is pressed.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Универсальный вьюер контента для динамических элементов
 * Поддерживает различные форматы: текст, markdown, JSON, XML
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContentViewerScreen(
    content: String,
    contentType: String = "markdown",
    onDismiss: () -> Unit,
    onLinkClick: (String) -> Unit = {},
    onSave: (String) -> Unit = {},
    onExternalLink: (String) -> Unit = {}
) {
    // Decides whether the edit dialog is composed. The edit icon and the json and xml renderers'
    // edit callbacks set it; dismissing or saving the dialog clears it.
    val showEditDialog = remember { mutableStateOf(false) }
    // The text that every renderer shows and every save sends. remember has no key here, so it is
    // computed once: if the caller later passes a different content while this screen stays
    // composed, the old text keeps showing.
    val editedContent = remember { mutableStateOf(content) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = when (contentType) {
                            "markdown" -> "Просмотр Markdown"
                            "json" -> "Просмотр JSON"
                            "xml" -> "Просмотр XML"
                            "html" -> "Просмотр HTML"
                            "txt" -> "Просмотр текста"
                            else -> "Просмотр контента"
                        }
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    // Кнопка редактирования для редактируемого контента
                    if (contentType in listOf("json", "xml", "markdown")) {
                        // Only json, xml and markdown offer editing. For "txt", "html" or any
                        // other type, nothing opens the dialog, so the text stays the original
                        // content even though it can still be saved from the bar.
                        IconButton(onClick = { showEditDialog.value = true }) {
                            Icon(Icons.Default.Edit, contentDescription = "Редактировать")
                        }
                    }
                    // Кнопка сохранения
                    IconButton(onClick = { onSave(editedContent.value) }) {
                        // The save icon appears for every type and sends editedContent, which
                        // equals the content argument until a dialog save replaces it.
                        Icon(Icons.Default.Save, contentDescription = "Сохранить")
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // The title covers six types but the body handles only three. For example, contentType
            // "html" gets the HTML title yet falls to the else branch and is shown as raw text in
            // a card.
            when (contentType) {
                "markdown" -> {
                    // The renderer opens a "url" button's link itself, so buttons are not passed
                    // on to `onExternalLink` too. `onLinkClick` is never used on this screen.
                    MarkdownRenderer(
                        markdown = editedContent.value,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                "json" -> {
                    // The renderer's save hands the caller the text it shows, `editedContent`.
                    JsonRenderer(
                        jsonString = editedContent.value,
                        modifier = Modifier.fillMaxSize(),
                        onEdit = { showEditDialog.value = true },
                        onSave = onSave,
                        onExternalLink = onExternalLink
                    )
                }
                "xml" -> {
                    // Wired like the JSON branch: its edit callback opens the same dialog, and its
                    // save goes straight to the caller's onSave without touching editedContent.
                    XmlRenderer(
                        xmlString = editedContent.value,
                        modifier = Modifier.fillMaxSize(),
                        onEdit = { showEditDialog.value = true },
                        onSave = onSave,
                        onExternalLink = onExternalLink
                    )
                }
                else -> {
                    // The fallback puts the whole text in a single lazy item, so it is laid out as
                    // one Text inside one card, not line by line.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp)
                    ) {
                        item {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = MaterialTheme.shapes.medium
                            ) {
                                Text(
                                    text = editedContent.value,
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier.padding(16.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Диалог редактирования
    if (showEditDialog.value) {
        // The dialog is seeded from the current editedContent. Because this if removes it from
        // composition on close, each opening starts a fresh draft and a cancelled draft is lost.
        ContentEditDialog(
            content = editedContent.value,
            contentType = contentType,
            onDismiss = { showEditDialog.value = false },
            onSave = { newContent ->
                editedContent.value = newContent
                showEditDialog.value = false
                onSave(newContent)
            }
        )
    }
}

/**
 * Диалог редактирования контента
 */
@Composable
private fun ContentEditDialog(
    content: String,
    contentType: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit
) {
    // The draft is remembered without a key, so content is read only when the dialog enters
    // composition; changes to content while it is open are not picked up.
    val editedContent = remember { mutableStateOf(content) }

    // usePlatformDefaultWidth = false lets the card span the window width less its 16dp padding. A
    // back press or outside tap calls onDismiss just like Cancel.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = MaterialTheme.shapes.extraLarge
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text(
                    text = when (contentType) {
                        "json" -> "Редактирование JSON"
                        "xml" -> "Редактирование XML"
                        "markdown" -> "Редактирование Markdown"
                        else -> "Редактирование контента"
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )

                // heightIn comes before fillMaxHeight, so the field takes 70% of the available
                // height but never less than 200dp: with 600dp available it gets 420dp, and with
                // 250dp it gets 200dp instead of 175dp.
                OutlinedTextField(
                    value = editedContent.value,
                    onValueChange = { editedContent.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 200.dp)
                        .fillMaxHeight(0.7f),
                    label = { Text("Контент") },
                    shape = MaterialTheme.shapes.medium,
                    textStyle = if (contentType in listOf("json", "xml")) {
                        // JSON and XML get a small monospace font so indentation lines up;
                        // markdown and other types use the regular body style.
                        MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                    } else {
                        MaterialTheme.typography.bodyMedium
                    }
                )

                // Both buttons have weight 1f, so they split the row equally after the 8dp gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Отмена")
                    }
                    // Only passes the draft up; the caller's onSave is what stores the text,
                    // closes the dialog and forwards it.
                    Button(
                        onClick = { onSave(editedContent.value) },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Сохранить")
                    }
                }
            }
        }
    }
}
