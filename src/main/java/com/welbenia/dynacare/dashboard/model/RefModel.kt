/*
 * Holds the parsed form of a JSON reference document: nested bean classes mirror the JSON objects,
 * and Gson fills their mutable properties by name. Gson builds a RefModel from the JSON and walks
 * down into the types, forms, refs and languages beans. The model has no logic; every property is
 * nullable or has a default, so callers must handle keys missing from the JSON.
 */
package com.welbenia.dynacare.dashboard.model

import com.google.gson.annotations.SerializedName

class RefModel {

    var types: TypesBean? = null
    var bookmarks: BookmarksBean? = null
    var experiments: ExperimentsBean? = null
    var forms: FormsBean? = null
    var oauth_initiate: String? = null
    var oauth_token: String? = null
    var version: String? = null
    var license: String? = null
    var refs: List<RefsBean>? = null
    var languages: List<LanguagesBean>? = null
    /**
     * The element type is not fixed, so Gson fills this with its own generic values, such as
     * strings, numbers or maps, not typed beans.
     */
    var tags: List<*>? = null

    class TypesBean {

        var article: String? = null
        var article_long: String? = null
        var mobile_article: String? = null
        var mobilequestions: String? = null
        var mobilesearch: String? = null
        var mobilevideo: String? = null
        var page: String? = null
        var poll: String? = null
        var video: String? = null
        var video_url: String? = null
    }

    class ExperimentsBean {

        /**
         * Same as tags: the list elements are left as Gson's generic values.
         */
        var draft: List<*>? = null
        var running: List<*>? = null
    }

    class FormsBean {

        var everything: EverythingBean? = null

        class EverythingBean {

            var action: String? = null
            var enctype: String? = null
            var fields: FieldsBean? = null
            var method: String? = null

            class FieldsBean {

                var after: AfterBean? = null
                var fetch: FetchBean? = null
                var fetchLinks: FetchLinksBean? = null
                var lang: LangBean? = null
                var orderings: OrderingsBean? = null
                var page: PageBean? = null
                var pageSize: PageSizeBean? = null
                var q: QBean? = null
                var ref: RefBean? = null
                var referer: RefererBean? = null

                class AfterBean {

                    var type: String? = null
                    /**
                     * Read from the JSON key "isMultiple"; it stays false when the key is absent.
                     */
                    var isMultiple = false
                }

                class FetchBean {

                    var type: String? = null
                    var isMultiple = false
                }

                class FetchLinksBean {

                    var type: String? = null
                    var isMultiple = false
                }

                class LangBean {

                    var type: String? = null
                    var isMultiple = false
                }

                class OrderingsBean {

                    var type: String? = null
                    var isMultiple = false
                }

                class PageBean {

                    var type: String? = null
                    /**
                     * The JSON key is "default", so the annotation is needed for Gson to fill a
                     * property with a different name.
                     */
                    @SerializedName("default")
                    var defaultValue: String? = null
                    var isMultiple = false
                }

                class PageSizeBean {

                    var type: String? = null
                    @SerializedName("default")
                    var defaultValue: String? = null
                    var isMultiple = false
                }

                class QBean {

                    var type: String? = null
                    var isMultiple = false
                }

                class RefBean {

                    var type: String? = null
                    var isMultiple = false
                }

                class RefererBean {

                    var type: String? = null
                    var isMultiple = false
                }
            }
        }
    }

    /**
     * Has no properties, so any content under the bookmarks key is dropped; the field is only
     * non-null when the key holds an object.
     */
    class BookmarksBean

    /**
     * Every parameter has a default, so Kotlin generates a no-arg constructor and missing keys
     * keep "" or false; an explicit JSON null still sets null.
     */
    data class RefsBean(
        var id: String? = "",
        var ref: String? = "",
        var label: String? = "",
        @SerializedName("isMasterRef") var isMasterRef: Boolean = false
    )

    data class LanguagesBean(
        var id: String? = "",
        var name: String? = ""
    )
}
