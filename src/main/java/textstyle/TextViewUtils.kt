package textstyle

/** The text and icon styles imported under this name are app.util3.ViewUtils's. */
typealias TextViewUtils = app.util3.ViewUtils
