/*
 * A Comparator whose id picks the ordering. Id 0 orders device models by getSort, id 1 orders soil
 * types by their code read as a number, and any other id orders sensor history by getHistoryTime.
 */
package app.util2;

import com.lorrotor.ralnolix.bean.SoilTypeBean;
import com.lorrotor.ralnolix.constant.ProductModel;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ SortComparator(int i) {
        this.$r8$classId = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                // compareValues places a null sort value before any non-null one.
                return kotlin.comparisons.ComparisonsKt.compareValues(((ProductModel.DeviceModel) obj).getSort(), ((ProductModel.DeviceModel) obj2).getSort());
            case 1:
                SoilTypeBean soilTypeBean = (SoilTypeBean) obj;
                // A code that does not parse as a long, null included, sorts as 0. So "07" and "7"
                // tie, and a code such as "x" ties with "0".
                Long code = 0L;
                try {
                    code = Long.valueOf(Long.parseLong(soilTypeBean.getCode()));
                } catch (NumberFormatException unused) {
                }
                SoilTypeBean soilTypeBean2 = (SoilTypeBean) obj2;
                Long code2 = 0L;
                try {
                    code2 = Long.valueOf(Long.parseLong(soilTypeBean2.getCode()));
                } catch (NumberFormatException unused2) {
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(code, code2);
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((SensorHistory) obj).getHistoryTime(), ((SensorHistory) obj2).getHistoryTime());
        }
    }
}
