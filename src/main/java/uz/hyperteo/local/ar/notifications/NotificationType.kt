/*
 * Nine notification kinds, covering stock, debts, returns, sales and recommendations.
 */
package uz.hyperteo.local.ar.notifications

enum class NotificationType {
    LOW_STOCK, DEBT_DUE_SOON, DEBT_OVERDUE, PRODUCT_RETURNED, SALES_SUMMARY,
    SALES_INSIGHT, STOCK_PREDICTION, DEBT_COLLECTION_HINT, RECOMMENDATION
}
