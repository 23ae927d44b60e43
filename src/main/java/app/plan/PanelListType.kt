package app.plan

/** Which of the two panel lists a PanelAdapter shows: the chosen panels or the ones left to add. */
enum class PanelListType {
    TYPE_SELECTED,
    TYPE_UNSELECT,
}
