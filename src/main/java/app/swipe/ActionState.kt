package app.swipe

/** A row's swipe action (text, icon, colours), under the name the adapters import. */
typealias ActionState = com.qmuiteam.qmui.recyclerView.QMUISwipeAction
