package app.util2

import com.lorrotor.ralnolix.bean.UiConfigBean

object UiConfigHolder {
    val tag = "t0"
    @get:JvmName("uiConfigJsonValue")
    lateinit var uiConfigJson: String
    lateinit var uiConfigBean: UiConfigBean

    // uiConfig, getUiConfig(), getConfig() and get() all give the bean RalnolixApp read from
    // assets/UIConfig.json.
    val uiConfig: UiConfigBean
        @JvmName("uiConfigValue") get() = uiConfigBean

    fun getUiConfig(): UiConfigBean = uiConfigBean

    fun getConfig(): UiConfigBean = uiConfigBean

    fun get(): UiConfigBean = uiConfigBean

    // The same JSON text, handed to the web pages and React Native screens.
    @JvmStatic
    fun getUiConfigJson(): String = uiConfigJson

    @JvmStatic
    fun getUiConfigJsonString(): String = uiConfigJson

    fun getColorByKey(colorKey: String): UiConfigBean.ColorBean {
        // colorKey must be a declared UiConfigColor field name, else NoSuchFieldException.
        val field = UiConfigBean.UiConfigColor::class.java.getDeclaredField(colorKey)
        field.isAccessible = true
        return field.get(uiConfigBean.color) as UiConfigBean.ColorBean
    }
}
