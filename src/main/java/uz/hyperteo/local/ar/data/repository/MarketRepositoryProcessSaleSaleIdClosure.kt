package uz.hyperteo.local.ar.data.repository

import kotlinx.coroutines.flow.firstOrNull
import uz.hyperteo.local.ar.data.local.entity.ActivityLogEntity
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.DebtorHistoryEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductTimelineEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity

// Stores a sale with its stock, timeline, debt, balance and log updates; yields the new sale id.
class MarketRepositoryProcessSaleSaleIdClosure(
    private val productId: Int,
    private val cashierId: Int,
    private val branchId: Int?,
    private val quantity: Double,
    private val finalPrice: Double,
    private val finalDiscount: Double,
    private val profit: Double,
    private val actualPaymentType: String,
    private val currency: String,
    private val condition: String,
    private val repository: MarketRepository,
    private val variant: ProductVariantEntity?,
    private val product: ProductEntity?,
    private val isWriteOff: Boolean,
    private val customerName: String?,
    private val customerPhone: String?,
    private val downPayment: Double,
    private val dueDate: Long?,
    private val installmentMonths: Int
) : suspend () -> Long {

    override suspend fun invoke(): Long {
        // The generated id is reused in the debtor row and the log, so the sale must be inserted
        // first.
        val saleId = repository.dao.insertSale(
            SaleEntity(
                productId = productId,
                cashierId = cashierId,
                branchId = branchId,
                quantity = quantity,
                priceAtSale = finalPrice,
                discountApplied = finalDiscount,
                finalAmount = finalPrice,
                profit = profit,
                paymentType = actualPaymentType,
                currency = currency,
                conditionAtSale = condition
            )
        )

        // A variant sale reduces only the variant's stock; product stock is reduced only when
        // there is no variant, and neither when both are null.
        if (variant != null) {
            repository.dao.decreaseVariantStock(variant.id, quantity)
        } else if (product != null) {
            repository.dao.decreaseStock(productId, quantity)
        }

        repository.dao.insertTimelineEvent(
            ProductTimelineEntity(
                productId = productId,
                eventType = "sold",
                description = "Sotildi: $quantity ${variant?.name ?: product?.unit ?: ""}, $finalPrice $currency",
                cashierId = cashierId
            )
        )

        // With no stored balance for this branch, a fresh one is created and written by
        // updateBalance below.
        var balance = repository.dao.getBalanceOnce(branchId) ?: BalanceEntity(branchId = branchId)

        if (isWriteOff) {
            // A write-off only adds its profit to net profit; no revenue or debt is recorded.
            balance.netProfit += profit
        } else {
            if (actualPaymentType == "debt" || actualPaymentType == "installment") {
                // A debt or installment sale without both name and phone records no debtor and
                // leaves the balance untouched apart from the sale and stock rows.
                if (customerName != null && customerPhone != null) {
                    // Down payment is clamped to the sale price, so a negative or oversized value
                    // cannot produce a negative remaining debt; e.g. price 100.0 with 150.0 down
                    // gives 100.0 down and 0.0 owed.
                    val downPay = downPayment.coerceIn(0.0, finalPrice)
                    val remainingDebt = finalPrice - downPay

                    // Only the first emission of the active-debtors flow is read; an empty or
                    // finished flow is treated as no debtors.
                    val activeDebtors = repository.dao.getAllActiveDebtors(branchId).firstOrNull() ?: emptyList()
                    // A debtor matches on case-insensitive name plus exact phone, so the same name
                    // with a different phone opens a separate debt.
                    val existingDebtor = activeDebtors.find {
                        it.customerName.equals(customerName, ignoreCase = true) &&
                        it.customerPhone == customerPhone &&
                        it.status != "paid"
                    }

                    if (existingDebtor == null) {
                        val newDebtorId = repository.dao.insertDebtor(
                            DebtorEntity(
                                saleId = saleId,
                                cashierId = cashierId,
                                branchId = branchId,
                                customerName = customerName,
                                customerPhone = customerPhone,
                                totalDebt = finalPrice,
                                remainingDebt = remainingDebt,
                                currency = currency,
                                status = if (actualPaymentType == "installment") "installment" else "pending",
                                dueDate = dueDate,
                                downPayment = downPay,
                                installmentCount = installmentMonths
                            )
                        )

                        repository.dao.insertDebtorHistory(
                            DebtorHistoryEntity(
                                debtorId = newDebtorId,
                                customerName = customerName,
                                cashierId = cashierId,
                                actionType = "debt_added",
                                amount = finalPrice,
                                oldDebt = 0.0,
                                newDebt = remainingDebt,
                                description = "Yangi qarz: ${finalPrice} $currency, Oldindan to'lov: ${downPay} $currency"
                            )
                        )
                    } else {
                        // Merging into an open debt adds this sale to both totals and sets status
                        // to "pending", even if the debtor was marked "installment".
                        val updatedDebtor = existingDebtor.copy(
                            totalDebt = existingDebtor.totalDebt + finalPrice,
                            remainingDebt = existingDebtor.remainingDebt + remainingDebt,
                            status = "pending"
                        )
                        repository.dao.updateDebtor(updatedDebtor)

                        repository.dao.insertDebtorHistory(
                            DebtorHistoryEntity(
                                debtorId = existingDebtor.localId,
                                customerName = customerName,
                                cashierId = cashierId,
                                actionType = "debt_increased",
                                amount = finalPrice,
                                oldDebt = existingDebtor.remainingDebt,
                                newDebt = updatedDebtor.remainingDebt,
                                description = "Yangi sotuv: ${finalPrice} $currency, Oldingi qarz: ${existingDebtor.remainingDebt} $currency"
                            )
                        )
                    }
                    // Only the down payment counts as recovered now; the unpaid rest goes to
                    // expected revenue until collected, so a 100.0 sale with 30.0 down adds 30.0
                    // and 70.0.
                    balance.recoveredInvestment += downPay
                    balance.expectedRevenue += remainingDebt
                }
            } else {
                // Paid sales count the full price as recovered and the profit as realized
                // immediately.
                balance.recoveredInvestment += finalPrice
                balance.netProfit += profit
            }
        }

        repository.dao.updateBalance(balance)

        repository.dao.insertLog(
            ActivityLogEntity(
                cashierId = cashierId,
                branchId = branchId,
                action = if (isWriteOff) "Hisobdan chiqarish" else "Sotuv",
                details = "ID: $saleId, Tovar: ${variant?.name ?: product?.name ?: ""}, Miqdor: $quantity, To'lov: $actualPaymentType, Valyuta: $currency"
            )
        )

        return saleId
    }
}
