package uz.hyperteo.local.ar.ui.components

// Click on a markdown line: hands the line's text to the renderer's callback.
class MarkdownLineClick(
    private val onTextSelect: (String) -> Unit,
    private val text: String
) : () -> Unit {
    /**
     * Bullets pass their text without "- "; plain lines pass the whole line.
     */
    override fun invoke() = onTextSelect(text)
}
