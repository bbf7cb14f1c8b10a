/*
 * Models one result entry whose identity is its id, plus a nested DataBean with the content fields
 * that can travel through an Android Parcel. ResultsBean itself is not Parcelable; only DataBean
 * is. DataBean's protected Parcel constructor reads its values in exactly the order writeToParcel
 * writes them, so the two must change together. The CREATOR in DataBean's companion is how the
 * platform rebuilds instances, and it hands straight off to that constructor.
 */
package com.welbenia.dynacare.dashboard.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class ResultsBean {
    var id: String? = null
    var type: String? = null
    var slugs: List<String>? = null
    var lang: String? = null
    var first_publication_date: String? = null
    var last_publication_date: String? = null
    var data: DataBean? = null
    var href: String? = null
    var answered: Boolean = false
    var isViewed: Boolean = false

    /**
     * Equality depends only on id. Two results with the same id are equal even if answered,
     * isViewed or data differ, and two results with null ids are also equal. Because of the exact
     * class check, a subclass instance never equals a plain ResultsBean.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val result = other as ResultsBean

        return id == result.id
    }

    /**
     * Hashes only id, which keeps it consistent with equals, so equal results fall into the same
     * hash bucket.
     */
    override fun hashCode(): Int {
        return Objects.hash(id)
    }

    open class DataBean : Parcelable {
        var title: String? = null
        var category_type: String? = null
        var content_tags: String? = null
        var indexing_tags: String? = null
        var behavioural_tags: String? = null
        var graphic_type: String? = null
        var image: ImageBean? = null
        var play_length: Int = 0
        var video_url: VideoUrlBean? = null
        var aspect_ratio: String? = null
        var brand_logo: ImageBean? = null
        var read_length: Int = 0
        var body_1: ArrayList<ArticleBodyBean>? = null
        var body_2: ArrayList<ArticleBodyBean>? = null
        var feedback: String? = null
        var header_brand_logo: ImageBean? = null
        var footer_brand_logo: ImageBean? = null
        var body_image: BodyImageBean? = null
        var header_image: HeaderImageBean? = null
        var question: String? = null
        var answer_1: String? = null
        var answer_2: String? = null
        var answer_3: String? = null
        var default_answer: String? = null

        /**
         * A Parcel stores no field names, only positions. Any field added, removed or reordered
         * here must be mirrored at the same position in writeToParcel, or every later read gets
         * misaligned data.
         */
        protected constructor(`in`: Parcel) {
            title = `in`.readString()
            category_type = `in`.readString()
            content_tags = `in`.readString()
            indexing_tags = `in`.readString()
            behavioural_tags = `in`.readString()
            // Each nested bean is read with its own class loader. A null written by
            // writeParcelable comes back as null, which is why the cast is nullable.
            image = `in`.readParcelable<Parcelable>(ImageBean::class.java.classLoader) as ImageBean?
            play_length = `in`.readInt()
            video_url = `in`.readParcelable<Parcelable>(VideoUrlBean::class.java.classLoader) as VideoUrlBean?
            aspect_ratio = `in`.readString()
            brand_logo = `in`.readParcelable<Parcelable>(ImageBean::class.java.classLoader) as ImageBean?
            read_length = `in`.readInt()
            // createTypedArrayList returns null when writeTypedList was given null, so each body
            // list keeps its nullness across the round trip.
            body_1 = `in`.createTypedArrayList(ArticleBodyBean.CREATOR)
            body_2 = `in`.createTypedArrayList(ArticleBodyBean.CREATOR)
            header_brand_logo = `in`.readParcelable<Parcelable>(ImageBean::class.java.classLoader) as ImageBean?
            footer_brand_logo = `in`.readParcelable<Parcelable>(ImageBean::class.java.classLoader) as ImageBean?
            body_image = `in`.readParcelable<Parcelable>(BodyImageBean::class.java.classLoader) as BodyImageBean?
            header_image = `in`.readParcelable<Parcelable>(HeaderImageBean::class.java.classLoader) as HeaderImageBean?
            question = `in`.readString()
            answer_1 = `in`.readString()
            answer_2 = `in`.readString()
            answer_3 = `in`.readString()
            default_answer = `in`.readString()
        }

        /**
         * Builds an empty DataBean in code, with every reference null and both lengths 0.
         */
        constructor()
        /**
         * Returns 0, declaring no special contents such as file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The flags are passed on to each nested Parcelable so they are flattened under the same
         * conditions.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(category_type)
            dest.writeString(content_tags)
            dest.writeString(indexing_tags)
            dest.writeString(behavioural_tags)
            dest.writeParcelable(image, flags)
            dest.writeInt(play_length)
            dest.writeParcelable(video_url, flags)
            dest.writeString(aspect_ratio)
            dest.writeParcelable(brand_logo, flags)
            dest.writeInt(read_length)
            dest.writeTypedList(body_1)
            dest.writeTypedList(body_2)
            dest.writeParcelable(header_brand_logo, flags)
            dest.writeParcelable(footer_brand_logo, flags)
            dest.writeParcelable(body_image, flags)
            dest.writeParcelable(header_image, flags)
            dest.writeString(question)
            dest.writeString(answer_1)
            dest.writeString(answer_2)
            dest.writeString(answer_3)
            dest.writeString(default_answer)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DataBean> = object : Parcelable.Creator<DataBean> {
                override fun createFromParcel(`in`: Parcel): DataBean {
                    return DataBean(`in`)
                }

                override fun newArray(size: Int): Array<DataBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
