/*
 * Connects Android view translation to nodes that a TranslationHost looks up by id.
 * buildTranslationRequests turns each requested node's text into a request for the consumer.
 * applyTranslations passes each translated text back through that node's replaceWithTranslation
 * action. applyTranslationsSafely does nothing below Android S and makes sure the apply step runs
 * on the main thread.
 */
package app.translation

import android.os.Build
import android.os.Looper
import android.util.LongSparseArray
import android.view.translation.TranslationRequestValue
import android.view.translation.ViewTranslationRequest
import android.view.translation.ViewTranslationResponse
import app.dispatch8.ActionDispatcher
import layout.StringCallback
import semantics.ActionKeys
import semantics.NodeAction
import semantics.PropertyKeys
import speech.annotation.AnnotatedText
import helpers.ComparisonUtils
import java.util.function.Consumer

object TranslationHelper {
    fun buildTranslationRequests(
        autofillManagerCompat: TranslationHost,
        longs: LongArray,
        formats: IntArray,
        consumer: Consumer<ViewTranslationRequest>,
    ) {
        // Each id is narrowed with toInt for the lookup. Missing entries, entries with no node and
        // nodes with no text are skipped, so the consumer may get fewer requests than there were
        // ids.
        for (longValue in longs) {
            val stringCallback = autofillManagerCompat.nodesById().get(longValue.toInt()) as StringCallback?
            if (stringCallback != null) {
                val node = stringCallback.node
                if (node == null) {
                    continue
                } else {
                    com.facebook.react.uimanager.c_2.m()
                    // The builder takes the host view's autofillId and the node id, and it is
                    // built into the request at the consumer call.
                    val translationRequestValueBuilder = com.facebook.react.uimanager.c_2.h(
                        autofillManagerCompat.view.autofillId,
                        node.id
                    )
                    // The text property is a list that gets joined with newlines. For example,
                    // ["Hi", "there"] becomes "Hi\nthere", which is wrapped as AnnotatedText with
                    // no annotations.
                    val text = node.config.props.get(PropertyKeys.text) as List<*>?

                    text?.let {
                        val allText = ComparisonUtils.join("\n", it)
                        allText?.let {
                            val translationRequestValue = TranslationRequestValue.forText(
                                AnnotatedText(it, null, null, null)
                            )
                            com.facebook.react.uimanager.c_2.p(
                                translationRequestValueBuilder,
                                translationRequestValue
                            )
                            consumer.accept(
                                translationRequestValueBuilder.build()
                            )
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    fun applyTranslations(
        autofillManagerCompat: TranslationHost,
        translationResponses: LongSparseArray<ViewTranslationResponse>,
    ) {
        // Walks the sparse array by index. Each key is a virtual child id, narrowed to Int for the
        // node lookup.
        for (i in 0 until translationResponses.size()) {
            val virtualChildId = translationResponses.keyAt(i)
            val translatedResponse = translationResponses[virtualChildId] ?: continue
            val translationResponse = com.facebook.react.uimanager.c_2.g(translatedResponse) ?: continue
            val translatedText = translationResponse.text
            // Responses that carry no translated text are dropped without touching the node.
            if (translatedText == null) {
                continue
            } else {
                val stringCallback = autofillManagerCompat.nodesById().get(virtualChildId.toInt()) as StringCallback?
                if (stringCallback != null) {
                    val node = stringCallback.node
                    if (node != null) {
                        // The node's action, when it has one, receives the translated string as
                        // plain AnnotatedText. The action's Boolean? result is ignored.
                        val nodeAction = node.config.props.get(ActionKeys.replaceWithTranslation) as NodeAction<*>?
                        if (nodeAction != null) {
                            @Suppress("UNCHECKED_CAST")
                            val action = nodeAction.action as ((AnnotatedText) -> Boolean?)?
                            action?.invoke(
                                AnnotatedText(
                                    translatedText.toString(),
                                    null,
                                    null,
                                    null,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }

    fun applyTranslationsSafely(
        autofillManagerCompat: TranslationHost,
        translationResponses: LongSparseArray<ViewTranslationResponse>,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }
        // Translations must be applied on the main thread.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            applyTranslations(autofillManagerCompat, translationResponses)
        } else {
            // Off the main thread, the work is posted to the host view's queue instead. This call
            // then returns before any translation has been applied.
            autofillManagerCompat.view.post(ActionDispatcher(26, autofillManagerCompat, translationResponses))
        }
    }
}
