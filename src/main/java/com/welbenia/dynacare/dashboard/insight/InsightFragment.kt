/*
 * Shows one dashboard article. A ResultsBean.DataBean arrives in the fragment arguments,
 * organizeData flattens it into an ordered list of mixed row objects, and ArticleDetailAdapter
 * draws each row by its class in a vertical RecyclerView. After that, a scroll listener watches
 * for the last row becoming visible.
 */
package com.welbenia.dynacare.dashboard.insight

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.ResultsBean
import com.welbenia.utils.BaseFragment
import kotlinx.android.synthetic.main.activity_article_detail.*

class InsightFragment : BaseFragment() {
    // Assigned in organizeData and set to "" when the bean has no title. Reading it before
    // onViewCreated runs throws.
    private lateinit var mTitle: String
    private var totalItemCount = 0
    private var lastVisibleItem: Int = 0
    // Becomes true the first time the last row is seen and stays true from then on.
    private var isHit = false
    companion object {
         /**
          * Readable from outside so callers can build the arguments; only this companion can
          * reassign it.
          */
         var DATA_KEY = "insightData"
             private set
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_article_detail,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold a parcelable ResultsBean.DataBean under DATA_KEY. If they do
        // not, !! throws and the fragment fails here.
        val dataBean = arguments?.getParcelable<ResultsBean.DataBean>(DATA_KEY)!!
        val data = organizeData(dataBean)
        val adapter = ArticleDetailAdapter()

        val layoutManager = LinearLayoutManager(context)
        rv_article.layoutManager = layoutManager
        rv_article.adapter = adapter
        adapter.setData(data)
        // Must run after the layout manager is set, because trackEvent casts and dereferences it.
        trackEvent(rv_article)
    }

    // Builds the rows in this order: header image if present, category, title, each element of
    // body_1, the body image if its url is non-empty, each element of body_2, the brand logo if
    // its url has length above 0, then a Bottom marker. For example, no header, two body_1
    // paragraphs, no body image, an empty body_2 and a logo with a url give six rows: category,
    // title, paragraph, paragraph, logo, bottom.
    private fun organizeData(dataBean: ResultsBean.DataBean): ArrayList<Any> {
        val data = ArrayList<Any>()

        val headImg = dataBean.header_image
        val type = dataBean.category_type
        val category = ArticleDataWrapper.CategoryText()
        category.text = type
        category.mins = dataBean.read_length
        mTitle = dataBean.title ?: ""
        val title = ArticleDataWrapper.TitleText()
        title.text = mTitle
        val content = dataBean.body_1
        val bodyImg = dataBean.body_image
        val content2 = dataBean.body_2
        val brandLogo = dataBean.footer_brand_logo

        headImg?.let {
            data.add(it)
        }
        data.add(category)
        data.add(title)
        content?.let {
            data.addAll(it)
        }
        if (!TextUtils.isEmpty(bodyImg?.url) && bodyImg != null) data.add(bodyImg)
        content2?.let {
            data.addAll(it)
        }
        if (brandLogo != null && (brandLogo.url?.length ?: 0) > 0) {
            data.add(brandLogo)
        }

        // Always appended, so the list has at least three rows: category, title and bottom.
        data.add(ArticleDataWrapper.Bottom())

        return data
    }

    private fun trackEvent(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The layout manager is always present here, because onViewCreated sets it before
                // trackEvent runs.
                totalItemCount = layoutManager!!.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // 判断到底
                if (totalItemCount == lastVisibleItem + 1) {
                    if (!isHit) {
                        isHit = true
                    }
                }
            }
        })
    }

    override fun getPageStringKey(): String {
        // A fixed key returned to BaseFragment, the same for every article shown.
        return "dashboard_articles"
    }
}
