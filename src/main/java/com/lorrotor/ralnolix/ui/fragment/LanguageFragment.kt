/*
 * Shows the language list screen, with the back button routed to ActionDispatcher and list
 * selection routed to FragmentItemSelectListener. initData creates the presenter and attaches this
 * fragment as its view, then shows loading and subscribes to the language-list request. Results go
 * to LanguageLoadHandler instances.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.base.EmptyMarkerAd
import app.device.hcs.FragmentItemSelectListener
import app.device3.IndexedConsumer
import app.device3.LanguageLoadHandler
import app.device3.LanguageUpdatePresenter
import app.util2.UiConfigUtils as TitleStyler
import app.ui.adapter.MultiViewAdapter
import app.util2.ActionDispatcher
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment

class LanguageFragment : BaseMvpFragment<LanguageUpdatePresenter>(), EmptyMarkerAd {
   var presenter2: MultiViewAdapter? = null
   lateinit var lvLanguage: ListView
   lateinit var btnBack: ImageButton
   lateinit var tvTitle: TextView
   var languageList: ArrayList<Any> = ArrayList<Any>()
   override fun getLayoutId(): Int {
      return R.layout.fragment_language
   }

   override fun initView() {
      ViewUtils.setClickListener(btnBack, ActionDispatcher(this, 21))
      ViewUtils.setItemSelectListener(lvLanguage, FragmentItemSelectListener(this, 13))
   }

   override fun onResume() {
      super.onResume()
      // Re-attaches the view on every resume and re-reads the title from LocaleText, so the title
      // matches the current text table.
      presenter.setView(this)
      tvTitle.setText(LocaleText.getText(StringKey.SETTINGS_LANGUAGE))
   }

   override fun initData() {
      presenter = LanguageUpdatePresenter()
      presenter.setView(this)
      lvLanguage = requireView().findViewById<ListView>(R.id.set_language_itemListview)
      btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
      tvTitle = requireView().findViewById<TextView>(R.id.text_title)
      // TitleStyler is an import alias of UiConfigUtils, so this line and the next call the same
      // object.
      TitleStyler.applyNavigationTitleFont(tvTitle)
      UiConfigUtils.applyColorFilter(btnBack, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
      // show loading and fetch the language list, bound to the attached view's lifecycle
      val languagePresenter = presenter
      val view = languagePresenter.getView() as EmptyMarkerAd?
      if (view != null) {
         (view as BaseMvpFragment<*>).showLoading(true)
      }
      val observable = languagePresenter.anonymousClient.getLanguageList().configuration()
      // The view is never null here because setView(this) ran just above; otherwise `!!` would
      // throw.
      val attachedView = languagePresenter.getView()!!
      observable.`as`((attachedView as BaseMvpFragment<*>).bindAutoDispose())
         .subscribe(IndexedConsumer(20, LanguageLoadHandler(languagePresenter, 0)),
            IndexedConsumer(21, LanguageLoadHandler(languagePresenter, 4)))
   }

   companion object {
      const val DEFAULT_INDEX = 0
   }
}
