/*
 * Processes the responses of a record-data request for an HIS019WRF_V3Fragment owned by a
 * ServiceClientPresenterB. Kind 0 reads the raw ResponseBody, takes the first record from the JSON
 * "list" when "result" is 0, and passes its F14 field, divided by 10, to the fragment as the last
 * total water usage. Kind 1 and every kind above 2 only log the error; kind 2 logs, then sets the
 * usage to -1 and calls updateWaterUsage.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.GetRecordDataResponse;
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.mvp.ViewRef;
import app.util2.Logger2;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import kotlin.Unit;

public final class RecordDataHandler
        implements Function1 {
    public final int kind;
    public final ServiceClientPresenterB presenter;

    public RecordDataHandler(ServiceClientPresenterB presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0: {
                ResponseBody responseBody = (ResponseBody) p0;
                String responseBodyString;
                try {
                    // ResponseBody.string() can be read only once, so the text is captured here
                    // and every later step works on this copy.
                    responseBodyString = responseBody.string();
                } catch (IOException exception) {
                    // The IOException leaves invoke unwrapped; the throw keyword only satisfies
                    // the compiler, because sneakyThrow never returns.
                    throw sneakyThrow(exception);
                }
                // An empty body skips parsing entirely, and the method still returns Unit.
                if (responseBodyString.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(responseBodyString);
                        int result = json.getInt("result");
                        JSONArray recordList = json.getJSONArray("list");
                        // The first element is fetched before result is checked, so an empty or
                        // missing "list", or a missing "result", raises JSONException. The catch
                        // below prints it and otherwise ignores it.
                        String recordJson = recordList.get(0).toString();
                        if (result == 0) {
                            Gson mGson = new Gson();
                            Type type = new com.google.gson.reflect.TypeToken<GetRecordDataResponse>() {}.getType();
                            GetRecordDataResponse getRecordDataResponse = mGson.fromJson(recordJson, type);
                            if (getRecordDataResponse != null) {
                                String usage = getRecordDataResponse.getF14();
                                // The literal "-1" is shown as 0 rather than -0.1, because parsing
                                // "0" and dividing by 10 yields 0.0.
                                if ("-1".equals(usage)) {
                                    ViewRef mView = (ViewRef) this.presenter.view;
                                    if (mView != null) {
                                        HIS019WRF_V3Fragment fragment = (HIS019WRF_V3Fragment) mView;
                                        float totalWaterUsage = Float.parseFloat("0");
                                        totalWaterUsage = totalWaterUsage / (float) 10;
                                        fragment.setLastTotalWaterUsage(totalWaterUsage);
                                        fragment.updateWaterUsage();
                                    }
                                } else {
                                    ViewRef mView2 = (ViewRef) this.presenter.view;
                                    if (mView2 != null) {
                                        HIS019WRF_V3Fragment fragment2 = (HIS019WRF_V3Fragment) mView2;
                                        // A null F14 leaves the fragment unchanged.
                                        if (usage != null) {
                                            // The parsed figure is divided by 10, so "1234"
                                            // becomes 123.4. A non-numeric value throws
                                            // NumberFormatException, which the JSONException catch
                                            // does not handle, so it leaves invoke.
                                            float totalWaterUsage2 = Float.parseFloat(usage);
                                            totalWaterUsage2 = totalWaterUsage2 / ((float) 10);
                                            fragment2.setLastTotalWaterUsage(totalWaterUsage2);
                                            fragment2.updateWaterUsage();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
                // Every branch returns the same Unit.INSTANCE value.
                return Unit.INSTANCE;
            }
            case 1: {
                return handleError((Throwable) p0);
            }
            case 2: {
                return handleException((Throwable) p0);
            }
            default: {
                return handleException3((Throwable) p0);
            }
        }
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception need not be
        // declared. The cast is erased at runtime and the original exception object is thrown.
        throw (T) throwable;
    }

    private Object handleError(Throwable p0Throwable) {
        String LOG_MARKER = this.presenter.tag;
        if (p0Throwable instanceof ApiException) {
            Logger2 logger = Logger2.instance;
            GatewayHelper.logApiError((ApiException) p0Throwable, logger, LOG_MARKER);
        } else {
            Logger2 logger = Logger2.instance;
            GatewayHelper.logThrowable(p0Throwable, logger, LOG_MARKER);
        }
        return Unit.INSTANCE;
    }

    /**
     * Non-API errors are logged here by message only, through Logger2.logError, not with the full
     * throwable as in the other two handlers.
     */
    private Object handleException(Throwable p0Throwable) {
        String LOG_MARKER = this.presenter.tag;
        if (p0Throwable instanceof ApiException) {
            Logger2 logger = Logger2.instance;
            GatewayHelper.logApiError((ApiException) p0Throwable, logger, LOG_MARKER);
        } else {
            Object obj = p0Throwable;
            String message = ((Throwable) obj).getMessage();
            Logger2.logError(LOG_MARKER, message);
        }
        ViewRef mView = (ViewRef) this.presenter.view;
        if (mView != null) {
            HIS019WRF_V3Fragment fragment = (HIS019WRF_V3Fragment) mView;
            // -1.0f is written directly, without the division by 10 applied to parsed values.
            fragment.setLastTotalWaterUsage(-1.0f);
            fragment.updateWaterUsage();
        }
        return Unit.INSTANCE;
    }

    /**
     * Default for kinds other than 0, 1 and 2; its steps match handleError.
     */
    private Object handleException3(Throwable p0Throwable) {
        String LOG_MARKER = this.presenter.tag;
        if (p0Throwable instanceof ApiException) {
            Logger2 logger = Logger2.instance;
            GatewayHelper.logApiError((ApiException) p0Throwable, logger, LOG_MARKER);
        } else {
            Logger2 logger = Logger2.instance;
            GatewayHelper.logThrowable(p0Throwable, logger, LOG_MARKER);
        }
        return Unit.INSTANCE;
    }
}
