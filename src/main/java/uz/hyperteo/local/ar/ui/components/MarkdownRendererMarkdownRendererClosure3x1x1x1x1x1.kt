package uz.hyperteo.local.ar.ui.components

// Click on a markdown line: hands the line's text to the renderer's callback.
class MarkdownRendererMarkdownRendererClosure3x1x1x1x1x1(
    private val onTextSelect: (String) -> Unit,
    private val text: String
) : () -> Unit {
    override fun invoke() = onTextSelect(text)
}

// A paragraph's click does the same as a bullet's.
typealias MarkdownRendererMarkdownRendererClosure3x1x1x3x1 = MarkdownRendererMarkdownRendererClosure3x1x1x1x1x1
