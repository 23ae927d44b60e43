package ui

import android.view.View
import androidx.camera.view.PreviewView
import app.splash.SwitchRunnable
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.google.android.material.carousel.CarouselLayoutManager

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
        when (kind) {
            /**
             * kind 0: 处理 PreviewView 的布局变化
             * 当预览视图的宽度或高度发生变化时，触发 PreviewView 的内部更新方法
             */
            0 -> {
                val previewView = target as PreviewView
                val p = PreviewView.p

                // Only a size change counts here. Moving left 0→10 and right 100→110 keeps the
                // width at 100 and does nothing.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    previewView.b()
                    previewView.a(true)
                }
            }

            /**
             * 其他 kind: 处理 CarouselLayoutManager 的布局变化
             * 当视图的位置或大小发生变化时，向视图投递一个任务
             */
            else -> {
                val carouselLayoutManager = target as CarouselLayoutManager

                // Any edge change counts here, even a pure move. The task is posted, so it runs
                // after this layout pass.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    v.post(SwitchRunnable(carouselLayoutManager, 10))
                }
            }
        }
    }
}
