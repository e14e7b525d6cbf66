package uz.hyperteo.local.ar

/** Set while StorageManager reads a backup's metadata or a template's database. */
object TempTokenHolder {
    @Volatile
    var isTemplateContext = false
        private set

    fun setTemplateContext() {
        isTemplateContext = true
    }

    fun clearTemplateContext() {
        isTemplateContext = false
    }
}
