package app.contract

/** The view of the member list page, as its presenter holds it. */
interface MemberListView : app.mvp.ViewRef
