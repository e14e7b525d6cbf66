/*
 * Renders one row of a lazy product list by reading the product at the given index, building its
 * click callbacks and passing them with the product to ProductItemLocal. Each callback is kept in
 * the composer's remembered slots inside its own replace group. A callback is rebuilt only when
 * the product instance changes, or the view model or context where it captures them, so
 * recomposition otherwise reuses the same lambda objects. The dialog callbacks are given the
 * product and the matching MutableState that the caller supplies and observes.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DontMemoize
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.formatNumber

/**
 * One instance serves every index, so the dialog and scanner states it holds are shared by all
 * rows of the list.
 */
class ProductListRow(
  private val items: List<ProductEntity>,
  private val formatMoney: (Double, String) -> String,
  private val viewModel: SalesViewModelLocal,
  private val context: android.content.Context,
  private val showDeleteDialog: MutableState<ProductEntity?>,
  private val showEditDialog: MutableState<ProductEntity?>,
  private val showRestockDialog: MutableState<ProductEntity?>,
  private val showOrderDialog: MutableState<ProductEntity?>,
  private val showScanner: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
      scope: LazyItemScope,
      index: Int,
    ) {
      val composer = currentComposer
      sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
      // Records, per parameter, whether the composer saw it change: 0b0100 or 0b0010 for scope,
      // and 0b00100000 or 0b00010000 for index.
      var changed = 0
      if (changed and 0b0110 == 0) {
          changed = changed or if (composer.changed(scope)) 0b0100 else 0b0010
      }
      if (changed and 0b00110000 == 0) {
          changed = changed or if (composer.changed(index)) 0b00100000 else 0b00010000
      }
      // The body runs unless the masked bits equal 0b10010010, in which case the composer skips to
      // the group end and keeps the previous output.
      if (changed and 0b10010011 != 0b10010010) {
          if (isTraceInProgress()) {
              traceEventStart(
                  -632812321,
                  changed,
                  -1,
                  "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
              )
          }
          // Throws IndexOutOfBoundsException for an index outside items, so the list's item count
          // must match items.size.
          val item: ProductEntity = items.get(index)
          composer.startReplaceGroup(224694363)
          // Stable callback'lar - her product için
          composer.startReplaceGroup(-1239674596)
          // changedInstance compares by identity, so a new ProductEntity object with equal fields
          // still rebuilds the callback.
          val deleteChanged = composer.changedInstance(item)
          var deleteValue = composer.rememberedValue()
          // Composer.Empty means the slot holds no value yet, as on first composition, so the
          // callback is also created then.
          if (deleteChanged || deleteValue == Composer.Empty) {
            deleteValue = ShowDeleteDialogAction(item, showDeleteDialog)
            composer.updateRememberedValue(deleteValue)
          }
          val onDeleteClick = deleteValue as () -> Unit
          composer.endReplaceGroup()

          composer.startReplaceGroup(-1239672646)
          val editChanged = composer.changedInstance(item)
          var editValue = composer.rememberedValue()
          if (editChanged || editValue == Composer.Empty) {
            editValue = ShowEditDialogAction(item, showEditDialog)
            composer.updateRememberedValue(editValue)
          }
          val onEditClick = editValue as () -> Unit
          composer.endReplaceGroup()

          composer.startReplaceGroup(-1239670590)
          // The sell callback also captures the view model, so a different view model instance
          // rebuilds it as well.
          val sellChanged = composer.changedInstance(viewModel) or composer.changedInstance(item)
          var sellValue = composer.rememberedValue()
          if (sellChanged || sellValue == Composer.Empty) {
            sellValue = ProductUpdateAction(viewModel, item)
            composer.updateRememberedValue(sellValue)
          }
          val onSellClick = sellValue as () -> Unit
          composer.endReplaceGroup()

          composer.startReplaceGroup(-1239666371)
          val restockChanged = composer.changedInstance(item)
          var restockValue = composer.rememberedValue()
          if (restockChanged || restockValue == Composer.Empty) {
            restockValue = ShowRestockDialogAction(item, showRestockDialog)
            composer.updateRememberedValue(restockValue)
          }
          val onRestockClick = restockValue as () -> Unit
          composer.endReplaceGroup()

          composer.startReplaceGroup(-1239664357)
          val orderChanged = composer.changedInstance(item)
          var orderValue = composer.rememberedValue()
          if (orderChanged || orderValue == Composer.Empty) {
            orderValue = ShowOrderDialogAction(item, showOrderDialog)
            composer.updateRememberedValue(orderValue)
          }
          val onOrderClick = orderValue as () -> Unit
          composer.endReplaceGroup()

          composer.startReplaceGroup(-1239661804)
          // Context is a key because the SMS callback uses it to start an activity and to show a
          // toast.
          val contactChanged = composer.changedInstance(item) or composer.changedInstance(context)
          var contactValue = composer.rememberedValue()
          if (contactChanged || contactValue == Composer.Empty) {
            // Remembered by hand: the compiler's own remember would open a group in between
            contactValue = @DontMemoize {
              // If the supplier phone is null or blank, the click does nothing.
              if (!item.supplierPhone.isNullOrBlank()) {
                val smsIntent = android.content.Intent(android.content.Intent.ACTION_SENDTO).apply {
                  // A phone value P becomes the URI smsto:P, which addresses the SMS to that
                  // number.
                  data = android.net.Uri.parse("smsto:${item.supplierPhone}")
                  // The body uses the name, formatted quantity and unit of the item captured when
                  // this callback was remembered, so it shows the stock as of that product
                  // instance.
                  putExtra("sms_body", "${item.name} mahsulotidan ${formatNumber(item.quantity)} ${item.unit} qoldi. Iltimos, yetkazib bering.")
                }
                // startActivity throws if no app can handle SENDTO for the smsto scheme; the user is told so.
                try {
                  context.startActivity(smsIntent)
                } catch (e: android.content.ActivityNotFoundException) {
                  android.widget.Toast.makeText(context, uz.hyperteo.local.ar.R.string.no_sms_app, android.widget.Toast.LENGTH_SHORT).show()
                }
              }
            }
            composer.updateRememberedValue(contactValue)
          }
          val onContactSupplierClick = contactValue as () -> Unit
          composer.endReplaceGroup()

          composer.startReplaceGroup(-1239643020)
          var scanValue = composer.rememberedValue()
          // No key is checked, so the lambda created on first composition is kept for every later
          // recomposition.
          if (scanValue == Composer.Empty) {
            scanValue = @DontMemoize { showScanner.value = true }
            composer.updateRememberedValue(scanValue)
          }
          val onBarcodeScanClick = scanValue as () -> Unit
          composer.endReplaceGroup()

          ProductItemLocal(
            item = item,
            formatMoney = formatMoney,
            onDeleteClick = onDeleteClick,
            onEditClick = onEditClick,
            onSellClick = onSellClick,
            onRestockClick = onRestockClick,
            onOrderClick = onOrderClick,
            onContactSupplierClick = onContactSupplierClick,
            onBarcodeScanClick = onBarcodeScanClick
          )
          // Closes the group opened before the callbacks; every start must stay paired with an
          // end, in order, or the composer's slot layout no longer matches.
          composer.endReplaceGroup()
          // Ends the trace section only when one is running, mirroring the start above.
          if (isTraceInProgress()) {
            traceEventEnd()
          }
      } else {
          composer.skipToGroupEnd()
      }
    }

}
