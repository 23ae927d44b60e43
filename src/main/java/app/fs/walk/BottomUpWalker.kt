/*
 * Yields root's direct children one per next call, then root itself, then null; the children are
 * listed lazily on the first call.
 */
package app.fs.walk

import java.io.File

class BottomUpWalker(rootDir: File) : FileWalker(rootDir) {

    private var rootVisited = false
    private var children: Array<File>? = null
    private var childrenFailed = false
    private var index = 0

    override fun next(): File? {
        // 首次调用时列出孩子，列出失败只标记一次
        if (!childrenFailed && children == null) {
            children = root.listFiles()
            if (children == null) {
                // A null listing is remembered, so later calls skip listFiles and go straight to
                // root.
                childrenFailed = true
            }
        }

        // 先返回孩子，最后返回自身
        val list = children
        if (list != null && index < list.size) {
            return list[index++]
        }

        if (!rootVisited) {
            rootVisited = true
            return root
        }
        return null
    }
}
