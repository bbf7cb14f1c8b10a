/*
 * Row types whose class alone chooses the article layout in ArticleDetailAdapter; CategoryText
 * also carries a minutes count.
 */
package com.welbenia.dynacare.dashboard.insight

class ArticleDataWrapper {
    open class BaseText {
        var text: String? = null
    }

    class CategoryText : BaseText() {
        var mins:Int = 0
    }

    class TitleText : BaseText()

    class BodyText : BaseText()

    class Bottom
}
