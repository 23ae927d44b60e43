package ui

import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.SplashActivity

/**
 * 布局变化监听器类，用于处理视图布局变化事件。
 * 该类实现了 View.OnLayoutChangeListener 接口，根据不同的 kind 值执行不同的布局调整操作。
 *
 * @param target 目标对象
 * @param kind 监听器类型标识
 */
class LayoutChangeListener(
    val target: Any,
    val kind: Int
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // kind must match target: 0 needs a PreviewView, 1 a SplashActivity, and any other value a
        // CarouselLayoutManager. A mismatch makes the cast throw ClassCastException.
        when (kind) {
            /**
             * kind 1: 处理 SplashActivity 的布局变化
             * 初始化应用程序的布局宽度和高度配置
             */
            1 -> {
                val splashActivity = target as SplashActivity

                // 布局宽度尚未配置时，用内容布局的尺寸进行配置
                if (Business.layoutWidth == 0) {
                    val contentLayout = splashActivity.contentLayout
                    val width = contentLayout.width
                    // A pass where contentLayout still has width 0 is skipped, so a later pass
                    // retries. Once set, layoutWidth is no longer 0 and the first nonzero size is
                    // kept.
                    if (width != 0) {
                        val layoutWidth = splashActivity.contentLayout.width
                        Business.layoutWidth = layoutWidth
                        Business.layoutHeight = splashActivity.contentLayout.height
                    }
                }
            }
        }
    }
}
