package sorting

/** Sorts a list in place with the given comparator. */
object ListSorter {
    @JvmStatic fun <T> sort(list: MutableList<T>, comparator: Comparator<in T>) = list.sortWith(comparator)
    @JvmStatic fun <T> sortWith(list: MutableList<T>, comparator: Comparator<in T>) = list.sortWith(comparator)
}
