package uz.hyperteo.local.ar.data.repository

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.firstOrNull
import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.data.local.entity.ActivityLogEntity
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.DebtorHistoryEntity
import uz.hyperteo.local.ar.data.local.entity.ProductTimelineEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity

internal class MarketRepositoryProcessCartSaleClosure2(
    private val cart: List<CartItem>,
    private val repository: MarketRepository,
    private val isDebtOrInstallment: Boolean,
    private val paymentType: String,
    private val cashierId: Int,
    private val branchId: Int?,
    private val lastCurrency: AtomicReference<String?>,
    private val debtTotal: AtomicReference<Double?>,
    private val totalDebtProfit: AtomicReference<Double?>,
    private val productsSold: AtomicReference<Double?>,
    private val totalRevenue: AtomicReference<Double?>,
    private val totalProfit: AtomicReference<Double?>,
    private val manualDiscount: Double,
    private val customerName: String?,
    private val customerPhone: String?,
    private val downPayment: Double,
    private val dueDate: Long?,
    private val installmentMonths: Int
) : suspend () -> Unit {

    override suspend fun invoke() {
        var soldCount = 0
        var successfulNetProfit = 0.0
        var lastSaleId = 0L

        for (item in cart) {
            val product = repository.dao.getProductById(item.productId)
            val variant = when {
                item.variantId != null -> repository.dao.getVariantById(item.variantId)
                // A match by variant name is tried only for products flagged as having variants.
                // It reads only the first emission of the variant flow.
                item.variantName != null && product?.hasVariants == true ->
                    repository.dao.getVariantsForProduct(item.productId).firstOrNull()
                        ?.firstOrNull { it.name == item.variantName }
                else -> null
            }

            // A failed check throws partway through the cart. Sales and stock changes already
            // written for earlier items are not undone here.
            check(product != null || variant != null) { "Tovar topilmadi: ${item.productName}" }
            check(item.quantity > 0) { "Miqdor noto'g'ri: ${item.productName}" }

            val availableQuantity = when {
                variant != null -> variant.quantity
                product != null -> product.quantity
                else -> 0.0
            }
            val packSize = product?.packSize ?: 0
            val soldInPackPiece = item.isPackPiece && product != null && packSize > 0
            // Dona bilan sotilganda zaxira va tannarx paket ulushida hisoblanadi.
            val stockFactor = if (soldInPackPiece) 1.0 / packSize else 1.0
            val displayStock = if (soldInPackPiece) availableQuantity * packSize else availableQuantity
            // Stock is kept in packs. When an item is sold by the piece, the limit is packs times
            // packSize, so 3 packs of 10 allow up to 30 pieces.
            check(item.quantity <= displayStock) { "Zaxira yetarli emas: ${item.productName}" }

            val normalTotal = item.unitPrice * item.quantity
            // For piece sales, cost is prorated per pack. A purchase price of 50 per pack with 4
            // pieces sold gives 50 * 4 * 0.1 = 20.
            val actualCost = (variant?.purchasePrice ?: product?.purchasePrice ?: 0.0) * item.quantity * stockFactor
            val isNonSellable = item.condition == "brak" || item.condition == "yaroqsiz"
            // Debt and installment sales always use the full list price and ignore any discounted
            // total. A discounted total counts only when it is above zero.
            val actualTotal = when {
                isNonSellable -> 0.0
                isDebtOrInstallment -> normalTotal
                item.discountedTotalPrice > 0 -> item.discountedTotalPrice
                else -> normalTotal
            }
            val itemDiscount = if (isNonSellable || isDebtOrInstallment) 0.0 else item.discount
            val actualProfit = actualTotal - actualCost
            val saleType = if (isNonSellable) "write-off" else paymentType

            lastSaleId = repository.dao.insertSale(
                SaleEntity(
                    productId = item.productId,
                    cashierId = cashierId,
                    branchId = branchId,
                    quantity = item.quantity,
                    originalPrice = actualTotal,
                    discount = itemDiscount,
                    finalPrice = actualTotal,
                    profit = actualProfit,
                    type = saleType,
                    currency = item.currency,
                    condition = item.condition
                )
            )
            lastCurrency.set(item.currency)
            soldCount++

            if (variant != null) repository.dao.decreaseVariantStock(variant.id, item.quantity)
            else repository.dao.decreaseStock(item.productId, item.quantity * stockFactor)

            repository.dao.insertTimelineEvent(
                ProductTimelineEntity(
                    productId = item.productId,
                    eventType = "sold",
                    description = "Sotildi: ${item.quantity} ${variant?.name ?: item.unit}, $actualTotal ${item.currency}",
                    userId = cashierId
                )
            )

            // Write-offs have a total of 0, so their profit is the negative cost. Only this loss
            // reaches netProfit, and it does not touch revenue or the sold count.
            if (isNonSellable) {
                successfulNetProfit += actualProfit
            } else if (isDebtOrInstallment) {
                // The shared totals must be non-null before invoke, or the !! throws. They are
                // accumulated across the cart and read back after the loop.
                debtTotal.set(debtTotal.get()!! + actualTotal)
                totalDebtProfit.set(totalDebtProfit.get()!! + actualProfit)
                productsSold.set(productsSold.get()!! + item.quantity)
            } else {
                totalRevenue.set(totalRevenue.get()!! + actualTotal)
                totalProfit.set(totalProfit.get()!! + actualProfit)
                productsSold.set(productsSold.get()!! + item.quantity)
            }
        }

        // When a branch has no balance row yet, a fresh one is built and then updated with this
        // cart's amounts.
        val balance = repository.dao.getBalanceOnce(branchId) ?: BalanceEntity(branchId = branchId)
        val manualDiscountApplied = if (isDebtOrInstallment) {
            0.0
        } else {
            // The cart-level discount is clamped to the cash revenue collected so far. With no
            // cash revenue it becomes 0, and it can never push revenue below zero.
            manualDiscount.coerceIn(0.0, totalRevenue.get()!!)
        }
        totalRevenue.set(totalRevenue.get()!! - manualDiscountApplied)
        // The discount comes straight out of profit as well as revenue, because cost is unchanged.
        totalProfit.set(totalProfit.get()!! - manualDiscountApplied)

        balance.netProfit += successfulNetProfit + totalProfit.get()!!
        balance.recoveredInvestment += totalRevenue.get()!!

        if (isDebtOrInstallment && debtTotal.get()!! > 0.0) {
            when {
                // Without both name and phone, no debtor record is made. The whole debt is
                // expected, and downPayment is ignored.
                customerName == null || customerPhone == null -> {
                    balance.expectedRevenue += debtTotal.get()!!
                }
                else -> {
                    // The down payment is clamped to the debt. A payment of 120 on a debt of 100
                    // records 100 paid and 0 remaining.
                    val initialPayment = downPayment.coerceIn(0.0, debtTotal.get()!!)
                    val remainingDebt = debtTotal.get()!! - initialPayment
                    val combinedProductDesc = cart.joinToString(", ") {
                        "${it.productName} (${it.quantity} ${it.unit})"
                    }
                    // Only the first emission of the active-debtor flow is searched. The name
                    // match ignores case, but the phone must match exactly.
                    val existingDebtor = (repository.dao.getAllActiveDebtors(branchId)
                        .firstOrNull() ?: emptyList())
                        .firstOrNull {
                            it.customerName.equals(customerName, ignoreCase = true) &&
                                it.customerPhone == customerPhone &&
                                it.status != "paid"
                        }
                    if (existingDebtor == null) {
                        val debtorId = repository.dao.insertDebtor(
                            DebtorEntity(
                                saleId = lastSaleId,
                                cashierId = cashierId,
                                branchId = branchId,
                                customerName = customerName,
                                customerPhone = customerPhone,
                                totalDebt = debtTotal.get()!!,
                                remainingDebt = remainingDebt,
                                currency = lastCurrency.get(),
                                status = if (paymentType == "installment") "installment" else "pending",
                                dueDate = dueDate,
                                downPayment = initialPayment,
                                installmentMonths = installmentMonths
                            )
                        )
                        repository.dao.insertDebtorHistory(
                            DebtorHistoryEntity(
                                debtorLocalId = debtorId,
                                debtorName = customerName,
                                actionType = "debt_added",
                                amount = debtTotal.get()!!,
                                debtBefore = 0.0,
                                debtAfter = remainingDebt,
                                note = "Mahsulotlar: $combinedProductDesc. " +
                                    "Summa: ${debtTotal.get()} ${lastCurrency.get()} " +
                                    "(To'landi: $initialPayment ${lastCurrency.get()})",
                                performedBy = cashierId
                            )
                        )
                    } else {
                        // Bir mijozga bir qarzdorlik: takroriy sotuv alohida qarzdor yaratmaydi.
                        val updatedDebtor = existingDebtor.copy(
                            totalDebt = existingDebtor.totalDebt + debtTotal.get()!!,
                            remainingDebt = existingDebtor.remainingDebt + remainingDebt,
                            status = "pending"
                        )
                        repository.dao.updateDebtor(updatedDebtor)
                        repository.dao.insertDebtorHistory(
                            DebtorHistoryEntity(
                                debtorLocalId = existingDebtor.localId,
                                debtorName = customerName,
                                actionType = "debt_increased",
                                amount = debtTotal.get()!!,
                                debtBefore = existingDebtor.remainingDebt,
                                debtAfter = updatedDebtor.remainingDebt,
                                note = "Mahsulotlar: $combinedProductDesc. " +
                                    "Summa: ${debtTotal.get()} ${lastCurrency.get()}",
                                performedBy = cashierId
                            )
                        )
                    }
                    // Only the part paid now counts as recovered. The rest is held as expected
                    // revenue until it is collected.
                    balance.recoveredInvestment += initialPayment
                    balance.expectedRevenue += remainingDebt
                }
            }
        }

        repository.dao.updateBalance(balance)
        repository.dao.insertLog(
            ActivityLogEntity(
                userId = cashierId,
                branchId = branchId,
                action = "Sotuv",
                description = "Savat: $soldCount mahsulot, To'lov: $paymentType, Summa: ${totalRevenue.get()}, Valyuta: ${lastCurrency.get()}"
            )
        )
    }
}
