package app.base

import app.mvp.ViewRef

/** The country picker page (the view its presenter hands the loaded country list to). */
interface CountryListView : ViewRef
