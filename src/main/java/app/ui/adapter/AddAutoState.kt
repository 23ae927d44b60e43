package app.ui.adapter

/** The state of one device in the automatic-add list: waiting, adding (with progress steps), added, failed. */
enum class AddAutoState {
    WAIT, ADDING, ADDING20, ADDING30, ADDING40, ADDING50, ADDING70, ADDING90, ADD_SUC, ADD_FAIL
}
