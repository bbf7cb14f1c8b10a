/*
 * Lists the categories of analytic event, one constant per kind.
 */
package com.welbenia.utils

enum class AnalyticEventType {
    TASK_EVENT, SELECT_EVENT, HOME_ARTICLE_SELECT, ERROR_EVENT, LAB_ORDER_DETAIL
}
