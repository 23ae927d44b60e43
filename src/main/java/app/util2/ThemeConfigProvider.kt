package app.util2

import com.lorrotor.ralnolix.bean.UiConfigBean

object ThemeConfigProvider {
    val tag = "t0"
    lateinit var uiConfigJson: String
    lateinit var uiConfigBean: UiConfigBean

    fun getColorByKey(colorKey: String): UiConfigBean.ColorBean {
        // colorKey must be a declared UiConfigColor field name, else NoSuchFieldException.
        val field = UiConfigBean.UiConfigColor::class.java.getDeclaredField(colorKey)
        field.isAccessible = true
        return field.get(uiConfigBean.color) as UiConfigBean.ColorBean
    }
}
