package app.base

/** The view of the create-home page, as the home creation callback sees it. */
interface CreateHomeView
