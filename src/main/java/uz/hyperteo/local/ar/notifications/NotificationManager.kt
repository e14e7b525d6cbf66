/*
 * Turns product, sale and debtor records into in-app alerts and keeps them in one in-memory list
 * for as long as this instance lives. Each check or generate method builds candidate notifications
 * with text from string resources. It skips any candidate that matches an entry already stored,
 * matching by type plus an id, a count or a 24-hour window. It then appends the rest to the shared
 * list and returns only the new ones. getActiveNotifications is the only place entries older than
 * seven days are pruned, so until it runs, the dedupe checks in the other methods still see those
 * older entries.
 */
package uz.hyperteo.local.ar.notifications

import android.content.Context
import kotlin.math.abs
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity

class NotificationManager(private val context: Context) {

    /**
     * The only state in the class. Every check and generate method reads it to find duplicates and
     * then appends to it.
     */
    private val notifications = mutableListOf<Notification>()
    
    /**
     * Reports products whose quantity is above zero and at most the threshold, so zero stock is
     * left out. With the default 5.0, quantity 2.0 gets URGENT and 3.5 gets HIGH.
     */
    fun checkLowStock(products: List<ProductEntity>, minStockThreshold: Double = 5.0): List<Notification> {
        val lowStockNotifications = mutableListOf<Notification>()

        products.forEach { product ->
            if (product.quantity <= minStockThreshold && product.quantity > 0) {
                val notification = Notification(
                    type = NotificationType.LOW_STOCK,
                    title = context.getString(R.string.notif_low_stock_title),
                    message = context.getString(R.string.notif_low_stock_message, product.name, product.quantity, product.unit),
                    priority = if (product.quantity <= 2.0) NotificationPriority.URGENT else NotificationPriority.HIGH,
                    data = mapOf(
                        "productId" to product.id,
                        "productName" to product.name,
                        "quantity" to product.quantity
                    )
                )
                
                // Check if this notification already exists
                val existingNotification = notifications.find { 
                    it.type == NotificationType.LOW_STOCK && 
                    it.data["productId"] == product.id 
                }
                
                // The match is made against the stored list only and has no time window. A product
                // already flagged is not flagged again until its entry is dismissed, cleared or
                // pruned after seven days.
                if (existingNotification == null) {
                    lowStockNotifications.add(notification)
                }
            }
        }

        // Entries are stored only after the loop, so the returned list and the store gain exactly
        // the same entries.
        notifications.addAll(lowStockNotifications)
        return lowStockNotifications
    }

    fun checkDebtReminders(debtors: List<DebtorEntity>): List<Notification> {
        val debtNotifications = mutableListOf<Notification>()
        val currentTime = System.currentTimeMillis()
        
        // Debtors marked "paid" or without a due date produce nothing.
        debtors.forEach { debtor ->
            if (debtor.status == "paid" || debtor.dueDate == null) return@forEach
            
            // Long division by 86,400,000 ms truncates toward zero. A due date 2.5 days ahead
            // gives 2, and one 12 hours past gives 0, so a debt counts as overdue only once it is
            // at least a full day late.
            val daysUntilDue = (debtor.dueDate!! - currentTime) / (1000 * 60 * 60 * 24)
            
            when {
                // abs turns the negative count into days late for the message, so -4 becomes 4.
                daysUntilDue < 0 -> {
                    // Overdue debt
                    val notification = Notification(
                        type = NotificationType.DEBT_OVERDUE,
                        title = context.getString(R.string.notif_debt_overdue_title),
                        message = context.getString(R.string.notif_debt_overdue_message, debtor.customerName, abs(daysUntilDue), debtor.remainingDebt),
                        priority = NotificationPriority.URGENT,
                        data = mapOf(
                            "debtorId" to debtor.localId,
                            "customerName" to debtor.customerName,
                            "remainingDebt" to debtor.remainingDebt
                        )
                    )
                    
                    val existing = notifications.find { 
                        it.type == NotificationType.DEBT_OVERDUE && 
                        it.data["debtorId"] == debtor.localId 
                    }
                    // Dedupe is per type, so a debtor already holding a due-soon entry can still
                    // get an overdue entry later.
                    if (existing == null) debtNotifications.add(notification)
                }
                // Values above 3 fall through the when without any notification.
                daysUntilDue in 0..3 -> {
                    // Due within 3 days
                    val notification = Notification(
                        type = NotificationType.DEBT_DUE_SOON,
                        title = context.getString(R.string.notif_debt_due_soon_title),
                        message = context.getString(R.string.notif_debt_due_soon_message, debtor.customerName, daysUntilDue, debtor.remainingDebt),
                        priority = NotificationPriority.HIGH,
                        data = mapOf(
                            "debtorId" to debtor.localId,
                            "customerName" to debtor.customerName,
                            "remainingDebt" to debtor.remainingDebt,
                            "daysUntilDue" to daysUntilDue
                        )
                    )
                    
                    val existing = notifications.find { 
                        it.type == NotificationType.DEBT_DUE_SOON && 
                        it.data["debtorId"] == debtor.localId 
                    }
                    if (existing == null) debtNotifications.add(notification)
                }
            }
        }
        
        notifications.addAll(debtNotifications)
        return debtNotifications
    }

    /**
     * Returns a new list sorted newest first, so reordering or holding the result does not touch
     * the store.
     */
    fun getActiveNotifications(): List<Notification> {
        // Filter out old notifications (older than 7 days)
        val weekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000)
        // The 7-day span is 604,800,000 ms, which fits in Int before it is subtracted from the
        // Long clock. This is the only pruning step in the class.
        notifications.removeIf { it.timestamp < weekAgo }
        
        // Newest first
        return notifications.sortedByDescending { it.timestamp }
    }

    /**
     * Removes every stored entry with that id. An unknown id changes nothing.
     */
    fun dismissNotification(notificationId: String) {
        notifications.removeIf { it.id == notificationId }
    }

    fun clearAll() {
        notifications.clear()
    }

    /**
     * Counts the store as it stands, without the seven-day pruning, so it can be larger than the
     * size of getActiveNotifications().
     */
    fun getNotificationCount(): Int {
        return notifications.size
    }
    
    /**
     * Generate a sales summary insight from the given sales
     */
    fun generateSalesInsights(sales: List<SaleEntity>): List<Notification> {
        val insights = mutableListOf<Notification>()
        
        // Returning early keeps average() from running on an empty list, where it would give NaN.
        if (sales.isEmpty()) return insights
        
        // Calculate total sales
        val totalSales = sales.sumOf { it.totalPrice }
        
        // Calculate average sale value
        val avgSale = sales.map { it.totalPrice }.average()
        
        // Find top selling products using quantity
        val topProducts = sales.groupBy { it.productId }
            .mapValues { sales -> sales.value.sumOf { it.quantity } }
            .entries
            .sortedByDescending { it.value }
            .take(3)
        
        // Generate insight notification
        if (totalSales > 0) {
            // topProducts ranks product ids by summed quantity and keeps at most three. Only the
            // first key, an id rather than a name, goes into the message, while the data map
            // carries all of them.
            val insight = Notification(
                type = NotificationType.SALES_INSIGHT,
                title = context.getString(R.string.notif_sales_insight_title),
                message = context.getString(R.string.notif_sales_insight_message, 
                    formatMoney(totalSales), formatMoney(avgSale), topProducts.firstOrNull()?.key ?: context.getString(R.string.notif_none)),
                priority = NotificationPriority.MEDIUM,
                data = mapOf(
                    "totalSales" to totalSales,
                    "avgSale" to avgSale,
                    "topProducts" to topProducts.map { it.key }
                ),
                actionable = true,
                actionType = "view_analytics"
            )
            
            // Any sales insight from the last 24 hours (86,400,000 ms) blocks a new one whatever
            // its figures, so at most one is stored per day.
            val existing = notifications.find { 
                it.type == NotificationType.SALES_INSIGHT && 
                it.timestamp > System.currentTimeMillis() - (24 * 60 * 60 * 1000) 
            }
            if (existing == null) insights.add(insight)
        }
        
        // Empty when totalSales is zero or less, or when a recent insight already exists.
        notifications.addAll(insights)
        return insights
    }
    
    /**
     * Predict stock needs and generate replenishment recommendations
     */
    fun predictStockNeeds(products: List<ProductEntity>, salesHistory: List<SaleEntity>): List<Notification> {
        val predictions = mutableListOf<Notification>()
        
        products.forEach { product ->
            // Calculate average daily sales for this product
            val productSales = salesHistory.filter { it.productId == product.id }
            val totalQuantity = productSales.sumOf { it.quantity }
            // The divisor is fixed at 30, so the history is treated as a 30-day window whatever
            // span it covers. For example, 60 units sold gives 2.0 per day.
            val avgDailySales = totalQuantity / 30.0
            
            // Calculate days until stockout
            val daysUntilStockout = if (avgDailySales > 0) product.quantity / avgDailySales else Double.MAX_VALUE
            
            // Continuing the example, stock 10 lasts 5 days and gets MEDIUM, and stock 6 lasts 3
            // days and gets HIGH. Products with no sales get Double.MAX_VALUE and products with
            // zero or negative stock get 0 or less, so both are skipped.
            if (daysUntilStockout <= 7 && daysUntilStockout > 0) {
                val notification = Notification(
                    type = NotificationType.STOCK_PREDICTION,
                    title = context.getString(R.string.notif_stock_prediction_title),
                    message = context.getString(R.string.notif_stock_prediction_message, daysUntilStockout, product.name, String.format("%.2f", avgDailySales)),
                    priority = if (daysUntilStockout <= 3) NotificationPriority.HIGH else NotificationPriority.MEDIUM,
                    data = mapOf(
                        "productId" to product.id,
                        "productName" to product.name,
                        "daysUntilEmpty" to daysUntilStockout,
                        "dailyAvg" to avgDailySales
                    ),
                    actionable = true,
                    actionType = "reorder_product"
                )
                
                // A repeat for the same product is blocked only within 24 hours, so a product
                // still running low is predicted again on a later day.
                val existing = notifications.find { 
                    it.type == NotificationType.STOCK_PREDICTION && 
                    it.data["productId"] == product.id &&
                    it.timestamp > System.currentTimeMillis() - (24 * 60 * 60 * 1000)
                }
                if (existing == null) predictions.add(notification)
            }
        }
        
        notifications.addAll(predictions)
        return predictions
    }
    
    /**
     * Summarize overdue debts into a collection hint
     */
    fun generateDebtCollectionHints(debtors: List<DebtorEntity>): List<Notification> {
        val hints = mutableListOf<Notification>()
        
        // Filter overdue debts
        val overdueDebtors = debtors.filter { 
            // Unlike checkDebtReminders, any moment past the due date counts here, not only a full
            // day.
            it.status != "paid" && 
            it.dueDate != null && 
            it.dueDate!! < System.currentTimeMillis() 
        }.sortedByDescending { it.remainingDebt }
        
        // Sorting by remaining debt in descending order makes first() the largest debtor, who is
        // named in both the message and the data.
        if (overdueDebtors.isNotEmpty()) {
            val totalOverdue = overdueDebtors.sumOf { it.remainingDebt }
            
            val hint = Notification(
                type = NotificationType.DEBT_COLLECTION_HINT,
                title = context.getString(R.string.notif_debt_collection_hint_title),
                message = context.getString(R.string.notif_debt_collection_hint_message, overdueDebtors.size, formatMoney(totalOverdue), overdueDebtors.first().customerName),
                priority = NotificationPriority.HIGH,
                data = mapOf(
                    "totalOverdue" to totalOverdue,
                    "overdueCount" to overdueDebtors.size,
                    "topDebtor" to overdueDebtors.first().customerName
                ),
                actionable = true,
                actionType = "contact_debtors"
            )
            
            // Allows one hint per 24 hours across all debtors, regardless of which debtors are
            // overdue now.
            val existing = notifications.find { 
                it.type == NotificationType.DEBT_COLLECTION_HINT && 
                it.timestamp > System.currentTimeMillis() - (24 * 60 * 60 * 1000)
            }
            if (existing == null) hints.add(hint)
        }
        
        notifications.addAll(hints)
        return hints
    }
    
    /**
     * Generate business recommendations based on current data
     */
    fun generateRecommendations(
        products: List<ProductEntity>, 
        sales: List<SaleEntity>
    ): List<Notification> {
        val recommendations = mutableListOf<Notification>()
        
        // Analyze stock distribution
        val lowStockProducts = products.filter { it.quantity <= 5 }
        val highStockProducts = products.filter { it.quantity > 100 }
        
        // This low-stock cut uses quantity at most 5, so it includes zero and negative quantities,
        // unlike checkLowStock. It needs at least three such products.
        if (lowStockProducts.size >= 3) {
            val rec = Notification(
                type = NotificationType.RECOMMENDATION,
                title = context.getString(R.string.notif_recommendation_restock_title),
                message = context.getString(R.string.notif_recommendation_restock_message, lowStockProducts.size),
                priority = NotificationPriority.MEDIUM,
                data = mapOf(
                    "lowStockCount" to lowStockProducts.size,
                    "products" to lowStockProducts.map { it.name }
                ),
                actionable = true,
                actionType = "reorder_products"
            )
            
            // Restock and promotion entries share a type but are told apart by their data key. A
            // repeat is blocked only when the same count was stored in the last 24 hours, so a
            // change from 3 to 4 low products yields a new entry the same day.
            val existing = notifications.find { 
                it.type == NotificationType.RECOMMENDATION && 
                it.data["lowStockCount"] == lowStockProducts.size &&
                it.timestamp > System.currentTimeMillis() - (24 * 60 * 60 * 1000)
            }
            if (existing == null) recommendations.add(rec)
        }
        
        // Needs at least two products with quantity above 100.
        if (highStockProducts.size >= 2) {
            val rec = Notification(
                type = NotificationType.RECOMMENDATION,
                title = context.getString(R.string.notif_recommendation_promo_title),
                message = context.getString(R.string.notif_recommendation_promo_message, highStockProducts.size),
                priority = NotificationPriority.LOW,
                data = mapOf(
                    "highStockCount" to highStockProducts.size,
                    "products" to highStockProducts.map { it.name }
                ),
                actionable = true,
                actionType = "create_promotion"
            )
            
            val existing = notifications.find { 
                it.type == NotificationType.RECOMMENDATION && 
                it.data["highStockCount"] == highStockProducts.size &&
                it.timestamp > System.currentTimeMillis() - (24 * 60 * 60 * 1000)
            }
            if (existing == null) recommendations.add(rec)
        }
        
        // One call can return both the restock and the promotion entry.
        notifications.addAll(recommendations)
        return recommendations
    }
    
    /**
     * String.format without a locale uses the device default, so 1234.5 gives "1234.50" or
     * "1234,50" depending on it.
     */
    private fun formatMoney(amount: Double): String {
        return String.format("%.2f", amount)
    }
}
