/*
 * Coroutine body that saves the store settings form. It builds a store info record from the edited
 * fields and passes it to the view model, along with the previous currency and the current rates
 * for conversion. It then writes the minimum stock, manual exchange rates and working hours to
 * preferences. Last, it turns off the saving flag and opens the saved dialog.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import uz.hyperteo.local.ar.data.local.entity.StoreInfoEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.AppPreferences

internal class StoreSettingsSave(
    private val viewModel: SalesViewModelLocal,
    private val storeInfo: StoreInfoEntity?,
    private val appPreferences: AppPreferences,
    private val storeName: MutableState<String>,
    private val storeLocation: MutableState<String>,
    private val storeType: MutableState<String>,
    private val currency: MutableState<String>,
    private val exchangeRateUsd: State<Double>,
    private val exchangeRateRub: State<Double>,
    private val localMinStock: MutableState<String>,
    private val exchangeRateMode: State<String>,
    private val localUsd: MutableState<String>,
    private val localRub: MutableState<String>,
    private val localWorkStart: MutableState<Int>,
    private val localWorkEnd: MutableState<Int>,
    private val isSaving: MutableState<Boolean>,
    private val showSaveDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The id is fixed at 1, updatedAt is the current time and isSynced is false on every save.
        val updatedInfo = StoreInfoEntity(
            id = 1,
            storeName = storeName.value,
            location = storeLocation.value,
            storeType = storeType.value,
            currency = currency.value,
            updatedAt = System.currentTimeMillis(),
            isSynced = false
        )
        // convertFromCurrency is the currency before editing, or null when no store info was
        // loaded; both rates are read at save time.
        viewModel.updateStoreInfo(
            updatedInfo,
            convertFromCurrency = storeInfo?.currency,
            usdRate = exchangeRateUsd.value,
            rubRate = exchangeRateRub.value
        )

        // Text that does not parse, such as "" or "abc", leaves the preference unwritten; "5" is
        // stored as 5.0.
        localMinStock.value.toDoubleOrNull()?.let { appPreferences.setDefaultMinStock(it) }
        // Exchange rates are only stored when they are entered by hand
        if (exchangeRateMode.value == "manual") {
            localUsd.value.toDoubleOrNull()?.let { appPreferences.setExchangeRateUsd(it) }
            localRub.value.toDoubleOrNull()?.let { appPreferences.setExchangeRateRub(it) }
        }
        // Working hours are written as minute values taken straight from the form state.
        appPreferences.setWorkStartMinutes(localWorkStart.value)
        appPreferences.setWorkEndMinutes(localWorkEnd.value)

        // These flags change only after every write above has returned, so the saved dialog
        // appears once the save has finished.
        isSaving.value = false
        showSaveDialog.value = true
    }
}
