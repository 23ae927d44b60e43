/*
 * Weather results as QueryWeatherInfo, both when loaded and when updated, plus an error code
 * string and a no-argument refresh.
 */
package app.base;

import com.lorrotor.ralnolix.bean.QueryWeatherInfo;

import app.mvp.ViewRef;

/**
 * 天气事件回调。
 */
public interface WeatherCallback extends ViewRef {
    void onWeatherLoaded(QueryWeatherInfo info);
    void onWeatherUpdated(QueryWeatherInfo info);
    void onWeatherError(String code);
    void onWeatherRefresh();
}
