/*
 * Keeps process-wide lists of device models, product columns and device groups in a companion
 * object. It answers lookups over those lists by model code, product code, name and column code.
 * Creating an instance registers it and builds the stream from init; subscribing to that stream
 * renames a fixed set of known models after matching entries in mainDeviceModels.
 * saveProductColumns stores the column list and rebuilds productColumns, rootProductColumns and
 * distributedDeviceModels from allDeviceModels, so allDeviceModels must already be filled when it
 * runs. isSupportedBy matches a sub device's type bits against a gateway's RF bits.
 */
package com.lorrotor.ralnolix.utils

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.DeviceGroup
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ProductColumn
import com.lorrotor.ralnolix.constant.ProductModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import app.util2.Logger2
import app.util2.PreferenceDelegate
import io.reactivex.Observable

class GlobalModelUtils {

    /**
     * The instance is registered before init is called, so reinit can reuse it. The Observable
     * returned here is dropped, so nothing is loaded until a later init or reinit result is
     * subscribed.
     */
    init {
        sMGlobalModelUtils = this
        init()
    }

    // Builds the stream that loads the model tables; it only runs once subscribed
    fun init(): Observable<Any> {
        // Each subscription runs updateModelNames again, then emits one Unit and completes.
        return Observable.create<Any> { emitter ->
            initGlobalModel()
            emitter.onNext(Unit)
            emitter.onComplete()
        }
    }

    private fun initGlobalModel() {
        updateModelNames()
    }

    companion object {
        private var sMGlobalModelUtils: GlobalModelUtils? = null

        val mainDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val wifiDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val bluetoothDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val subDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val hubDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val sensorDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val plugDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val lightDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val remoteDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val otherDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val deviceGroups: ArrayList<DeviceGroup> = arrayListOf()

        // Models that belong to a product column, in column order
        val distributedDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        /**
         * Source list for findModelByName, findModelByModelCode, getPCodeByModelCode and for
         * distributing models into columns in saveProductColumns.
         */
        val allDeviceModels: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val addMainProducts: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val addSubProducts: ArrayList<ProductModel.DeviceModel> = arrayListOf()

        val productColumns: ArrayList<ProductColumn> = arrayListOf()

        val rootProductColumns: ArrayList<ProductColumn> = arrayListOf()

        // Checks whether the main device accepts the sub device model on one of its RF bands
        fun isSupportedBy(device: MainDevice, subModel: ProductModel.DeviceModel): Boolean {
            // A sub model without a code array is given a one-element array holding its own
            // modelCode. This changes the passed object in place.
            val subModelCodeSize = subModel.modelCodeArray?.size ?: 0
            val subModelFromMainList = if (subModelCodeSize == 0) {
                subModel.modelCodeArray = IntArray(1) { subModel.modelCode }
                subModel
            } else {
                subModel
            }
            // type becomes a bitmask: subDeviceType 1 sets 0x1, 5 sets 0x2 and 3 sets 0x4, and
            // other types add nothing. For example, codes whose models have types 1 and 3 give
            // 0x5.
            var type = 0
            val modelCodeArray = subModelFromMainList.modelCodeArray
            modelCodeArray?.forEach { modelCode ->
                when (findModelByModelCode(modelCode)?.subDeviceType) {
                    1 -> type = type or 1
                    3 -> type = type or 0x4
                    5 -> type = type or 0x2
                    else -> {
                    }
                }
            }
            // The first main model whose child range covers the sub model decides
            val mainModel = mainDeviceModels.filter { it.modelCode == device.modelCode }.firstOrNull { mainModel ->
                mainModel.childRange?.any { children ->
                    subModelFromMainList.modelCodeArray?.contains(children) == true
                } ?: false
            } ?: return false
            // RF bits come from the device's function JSON. A null or empty string, unparsable
            // JSON or an RF of 0 all fall back to 0x7, which covers every bit that type can set.
            val rf = if (!device.function.isNullOrEmpty()) {
                try {
                    val property = Gson().fromJson(device.function, object : TypeToken<MainDevice.GatewayProperty>() {}.type) as MainDevice.GatewayProperty
                    if (property.RF != 0) property.RF else 0x7
                } catch (error: JsonSyntaxException) {
                    error.printStackTrace()
                    0x7
                }
            } else {
                0x7
            }
            // The infix `and` binds tighter than `>`, so this reads as (rf and type) > 0. With rf
            // 0x2 and type 0x5 the result is false; with rf 0x7 the result is true.
            return rf and type > 0
        }

        fun findMainProductByCode(code: Int?): ProductModel.DeviceModel? {
            if (code == null) {
                return null
            }
            // Only products that have a modelCodeArray can match. The first product in list order
            // wins.
            return addMainProducts.firstOrNull { it.modelCodeArray?.contains(code) == true }
        }

        fun findProductByCode(code: String?): ProductModel.DeviceModel? {
            // Main products are searched before sub products, so a code found in both lists
            // resolves to the main product.
            val totalList = arrayListOf<ProductModel.DeviceModel>().apply {
                addAll(addMainProducts)
                addAll(addSubProducts)
            }
            return totalList.firstOrNull { it.code == code }
        }

        fun updateModelNames() {
            // Each main model looks for a known model with the same modelCode and pCode and copies
            // its display name onto it. Known models with no match keep their names, and the list
            // is rebuilt for every main model.
            mainDeviceModels.forEach { mainDevice ->
                val array = arrayListOf(
                    ProductModel.HWG007WRF_260,
                    ProductModel.HWG007WRF_1,
                    ProductModel.HWG0538WRF_256,
                    ProductModel.HWS388WRF_V7_257,
                    ProductModel.HIS019WRF_V2_264,
                    ProductModel.HWG004WRF_267,
                    ProductModel.HWG023WRF_273,
                    ProductModel.HPS551WRF_266,
                    ProductModel.HWG009BW_280,
                    ProductModel.HWG023WB_V2_289,
                    ProductModel.HWG023WRF_V6_332,
                    ProductModel.HWG043WB_338,
                    ProductModel.HIC801W_278,
                    ProductModel.HWG040WLBRF_307,
                    ProductModel.htv143wrfe311,
                    ProductModel.htp149w313,
                    ProductModel.htv124lt318,
                    ProductModel.HWS578WRF_V6_330,
                    ProductModel.HWS616WRF_331
                )
                array.find { it.modelCode == mainDevice.modelCode && it.pCode == mainDevice.pCode }?.apply {
                    model = mainDevice.model
                }
            }
        }

        fun saveProductColumns(it: ArrayList<ProductColumn>) {
            var productColumn: String by PreferenceDelegate(Business.SHARE_TARGET + "_" + "product_column", "")
            // The JSON is written before reordering, so the stored order is the caller's order.
            productColumn = Gson().toJson(it)
            productColumns.clear()
            rootProductColumns.clear()
            distributedDeviceModels.clear()
            // Keep every child column right after its parent
            var childList = arrayListOf<ProductColumn>()
            // Columns are grouped by their root id: their own id for roots, parentId for children.
            // Groups keep the order in which each key first appears. Input [child of 1, root 1,
            // root 2] becomes groups [child, root 1] and [root 2], so a root comes first only if
            // it comes first in the input.
            it.groupBy { if (it.parentId.isEmpty()) it.id else it.parentId }
                .forEach { (t, u) -> childList.addAll(u) }
            // The caller's list is refilled in place, so the caller also sees the new order.
            it.clear()
            it.addAll(childList)
            val modelList = arrayListOf<ProductModel.DeviceModel>()
            val hadProduct = hashMapOf<Int, Boolean>()
            it.forEach { column ->
                val columnModels = if (allDeviceModels.count { it.hasDistribution && it.productColumn == column.code } <= 1) {
                    allDeviceModels.filter { it.hasDistribution && it.productColumn == column.code }.toList()
                } else {
                    allDeviceModels.filter { it.hasDistribution && it.productColumn == column.code }.sortedBy { it.sort }
                }
                // Models are collected in column order. A model is added once for every column
                // carrying its code.
                modelList.addAll(columnModels)
                column.apply {
                    hasProduct = columnModels.isNotEmpty()
                    if (parentId.isEmpty()) {
                        rootProductColumns.add(column)
                    } else {
                        // Marks are recorded under the parent's code, not its id, and only when
                        // this child has its own models.
                        it.lastOrNull { it.id == parentId }?.also {
                            // update parent column hasProduct
                            if (hasProduct) {
                                if (hadProduct[it.code] != true) {
                                    hadProduct[it.code] = true
                                }
                            }
                        }
                    }
                }
            }

            // Only root columns read these marks, so a root gains hasProduct through its direct
            // children. A root is never cleared here if it already had models of its own.
            rootProductColumns.forEach {
                if (hadProduct[it.code] == true) {
                    it.hasProduct = true
                }
            }
            // The shared lists are filled only after the loop finishes.
            distributedDeviceModels.addAll(modelList)
            productColumns.addAll(it)
        }

        fun findModelByName(name: String?): ProductModel.DeviceModel? {
            if (name.isNullOrEmpty()) {
                return null
            }
            // Underscores in the name become hyphens before matching, so "A_1" finds model "A-1".
            return allDeviceModels.firstOrNull { it.model == name.replace("_", "-") }
        }

        fun findModelByModelCode(modelCode: Int): ProductModel.DeviceModel? {
            val first = allDeviceModels.firstOrNull { it.modelCode == modelCode }
            return if (first == null) null else {
                // The found model is the shared object in allDeviceModels. Its modelCodeArray is
                // replaced with just its own modelCode, which drops any longer array it had.
                first.apply {
                    modelCodeArray = arrayOf(this.modelCode).toIntArray()
                }
            }
        }

        /**
         * @return the pCode of the model, or -1 when it is unknown
         */
        fun getPCodeByModelCode(modelCode: Int): Int {
            return allDeviceModels.firstOrNull { it.modelCode == modelCode }?.pCode ?: -1
        }

        // The last column with the code wins
        fun findColumnByCode(columnCode: Int?): ProductColumn? {
            // A null code returns null without searching.
            return columnCode?.let { productColumns.lastOrNull { column -> column.code == columnCode } }
        }

        fun containsModelCode(modelCode: Int): Boolean =
            allDeviceModels.firstOrNull { it.modelCode == modelCode } != null

        fun containsSubModelCode(modelCode: Int): Boolean {
            return subDeviceModels.firstOrNull { it.modelCode == modelCode } != null
        }

        @Synchronized
        fun reinit(): Observable<Any> {
            // The method is synchronized on the companion. Constructing the instance already
            // stores it through the init block, and the Observable that is returned is a fresh one
            // from init.
            if (sMGlobalModelUtils == null) {
                sMGlobalModelUtils = GlobalModelUtils()
            }
            Logger2.logDebug("GlobalModelUtils", "reInit")
            return sMGlobalModelUtils!!.init()
        }
    }
}
