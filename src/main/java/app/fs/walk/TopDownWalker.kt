/*
 * Yields root on the first next call, then its direct children in listing order, then null.
 */
package app.fs.walk

import java.io.File

class TopDownWalker(rootDir: File) : FileWalker(rootDir) {

    private var rootVisited = false
    private var children: Array<File>? = null
    private var index = 0

    override fun next(): File? {
        // 先返回当前root
        if (!rootVisited) {
            rootVisited = true
            return root
        }

        val list = children
        if (list != null && index >= list.size) {
            return null
        }

        if (list == null) { // 首次列出孩子
            children = root.listFiles()
            if (children.isNullOrEmpty()) {
                // When listFiles returns null, children stays null, so each later call lists again
                // and returns null.
                return null  // 没有孩子时直接结束
            }
        }

        return children!![index++]
    }
}
