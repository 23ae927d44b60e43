/*
 * Keeps the app's device-model catalog in shared, mutable companion lists and answers lookups
 * against them. The lookups scan the lists on every call and return the first match, except
 * findColumnByCode, which returns the last. canAddChild combines the subDeviceType of each code in
 * a group with the RF mask in the main device's function JSON to decide whether a gateway accepts
 * that group. saveProductColumns stores the columns as JSON in preferences and regroups them so
 * each parent comes with its children. It then rebuilds topColumns and distributedProducts from
 * deviceModels, so deviceModels must be filled before it runs.
 */
package app.util2

import app.device2.ProductModels
import app.devices.ModelSyncHandler
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.DeviceGroup
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ProductColumn
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

class GlobalModelUtils {

    init {
        // Constructing an object puts it in the companion's instance field, so a second
        // construction replaces the first one there.
        instance = this
        // The observable is only created here; reInit() hands out the one that gets subscribed.
        Observable.create<Any>(ModelSyncHandler(this, 29))
    }

    companion object {
        @JvmField
        var instance: GlobalModelUtils? = null

        /** The companion itself, as callers reach it: GlobalModelCache.utils.findAndBindModelCode(..). */
        val utils get() = this

        /** Guards [instance] while the splash fills the model lists. */
        @JvmField val lock = Any()

        /**
         * All six aliases delegate to findAndBindModelCode, so each one also resets the found
         * model's modelCodeArray.
         */
        fun findModel(code: Int): DeviceModel? = findAndBindModelCode(code)
        fun getDeviceModel(code: Int): DeviceModel? = findAndBindModelCode(code)
        fun findModelCode(code: Int): DeviceModel? = findAndBindModelCode(code)
        fun findByCode(code: Int): DeviceModel? = findAndBindModelCode(code)
        fun findDeviceModel(code: Int): DeviceModel? = findAndBindModelCode(code)
        fun getModelByCode(code: Int): DeviceModel? = findAndBindModelCode(code)

        /**
         * Holds the regrouped list from the last saveProductColumns call, with each group's
         * columns next to each other in order of first appearance.
         */
        @JvmField
        val productColumns = ArrayList<ProductColumn>()

        /**
         * Holds the columns with an empty parentId; hasProduct is true if the column or any child
         * column has distributed models.
         */
        @JvmField
        val topColumns = ArrayList<ProductColumn>()

        /**
         * Holds the models matched to each column in productColumns order, each column's share
         * sorted with SortComparator(0).
         */
        @JvmField
        val distributedProducts = ArrayList<DeviceModel>()

        /**
         * Serves as the main catalog read by findAndBindModelCode, hasModelCode,
         * findModelByModelName and saveProductColumns.
         */
        @JvmField
        val deviceModels = ArrayList<DeviceModel>()

        @JvmField
        val secondaryModels = ArrayList<DeviceModel>()

        /**
         * Is matched against the main device's modelCode in canAddChild, and is the source of
         * names in fillModelNames.
         */
        @JvmField
        val gatewayModels = ArrayList<DeviceModel>()

        @JvmField
        val subDeviceModels = ArrayList<DeviceModel>()

        @JvmField
        val extraModels = ArrayList<DeviceModel>()

        /** The add-device lists by kind (controllers, sensors, others) that ChooseAllDeviceFragment shows. */
        @JvmField
        val ctrlDeviceModels = ArrayList<DeviceModel>()

        @JvmField
        val sensorDeviceModels = ArrayList<DeviceModel>()

        @JvmField
        val otherDeviceModels = ArrayList<DeviceModel>()

        /** The product groups as the server sent them (the models each group holds). */
        @JvmField
        val deviceGroups = ArrayList<DeviceGroup>()

        @JvmField
        val firstModelGroup = ArrayList<DeviceModel>()

        @JvmField
        val secondModelGroup = ArrayList<DeviceModel>()

        @JvmField
        val thirdModelGroup = ArrayList<DeviceModel>()

        @JvmField
        val fourthModelGroup = ArrayList<DeviceModel>()

        @JvmField
        val fifthModelGroup = ArrayList<DeviceModel>()

        @JvmField
        val sixthModelGroup = ArrayList<DeviceModel>()

        @JvmField
        val seventhModelGroup = ArrayList<DeviceModel>()

        @JvmField
        val eighthModelGroup = ArrayList<DeviceModel>()

        @JvmField
        val ninthModelGroup = ArrayList<DeviceModel>()

        /**
         * Turns each subDeviceType into a bit: 1 gives 1, 3 gives 4 and 5 gives 2. It returns true
         * only if the RF mask shares a bit with them. For example, a group whose codes map to
         * subDeviceType 3 gives flags 4. With RF 2, 2 and 4 is 0, so the answer is false. With no
         * function string, the default 7 and 4 is 4, so the answer is true.
         */
        fun canAddChild(mainDevice: MainDevice, group: DeviceModel): Boolean {
            var canAdd = false
            var subDeviceTypeFlags = 0

            // A null or empty array is replaced by the group's own code, which changes the
            // passed-in group for later calls too.
            if ((group.modelCodeArray?.size ?: 0) == 0) {
                group.modelCodeArray = intArrayOf(group.modelCode)
            }

            val modelCodes = group.modelCodeArray

            if (modelCodes != null) {
                for (i in 0 until modelCodes.size) {
                    val code: Int? = modelCodes[i]

                    if (code != null) {
                        // The lookup searches only deviceModels, so a code that is missing there
                        // adds no flag. It also overwrites the found model's modelCodeArray.
                        val mappedModel = findAndBindModelCode(code)
                        val subDeviceType = mappedModel?.subDeviceType

                        // Any other subDeviceType adds nothing, and flags of 0 make the result
                        // false whatever the RF value is.
                        if (subDeviceType != null && subDeviceType == 1) {
                            subDeviceTypeFlags = subDeviceTypeFlags or 1
                        } else {
                            if (subDeviceType != null && subDeviceType == 3) {
                                subDeviceTypeFlags = subDeviceTypeFlags or 4
                            } else if (subDeviceType != null && subDeviceType == 5) {
                                subDeviceTypeFlags = subDeviceTypeFlags or 2
                            }
                        }
                    }
                }
            }

            val filteredGatewayModels = ArrayList<DeviceModel>()
            // Only gateway entries with the same modelCode as the main device are considered.
            for (model in gatewayModels) {
                if (model.modelCode == mainDevice.modelCode) {
                    filteredGatewayModels.add(model)
                }
            }

            for (gatewayModel in filteredGatewayModels) {
                val childRange = gatewayModel.childRange
                var isInRange = false

                if (childRange != null) {
                    for (rangeCode in childRange) {
                        val codes = group.modelCodeArray
                        if (codes != null) {
                            for (code in codes) {
                                if (rangeCode == code) {
                                    isInRange = true
                                }
                            }
                        }
                        // Stops scanning childRange as soon as one of its codes is also in the
                        // group.
                        if (isInRange) break
                    }
                }

                // A gateway whose childRange shares no code with the group is skipped; if none
                // qualifies, the result stays false.
                if (!isInRange) continue

                // 7 is 1 or 2 or 4, so without an RF setting every kind of child passes the mask
                // test.
                var rfImSupportValue: Int = 7 // Default value

                val function = mainDevice.function
                // A null or empty function keeps the default. An RF of 0 also keeps 7, and
                // malformed JSON is printed and ignored.
                if (function != null && function.length != 0) {
                    try {
                        val gatewayProperty = Gson().fromJson<MainDevice.GatewayProperty>(
                            function, object : TypeToken<MainDevice.GatewayProperty>() {}.type
                        )

                        if (gatewayProperty.RF != 0) {
                            rfImSupportValue = gatewayProperty.RF
                        }
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }
                }

                if ((rfImSupportValue and subDeviceTypeFlags) > 0) {
                    canAdd = true
                }
                // Only the first gateway whose range matches decides, even when its mask test
                // fails.
                break
            }

            return canAdd
        }

        /**
         * Returns the first subDeviceModels entry whose modelCodeArray contains the code; a null
         * code or no match gives null.
         */
        fun findModelByCode(code: Int?): DeviceModel? {
            if (code == null) return null

            for (model in subDeviceModels) {
                val codes = model.modelCodeArray
                if (codes != null) {
                    for (c in codes) {
                        if (c == code) return model
                    }
                }
            }
            return null
        }

        /**
         * Searches subDeviceModels first, then extraModels, and compares code with codeName using
         * Kotlin equality.
         */
        fun findModelByCodeName(codeName: String?): DeviceModel? {
            val combinedModels = ArrayList<DeviceModel>()
            combinedModels.addAll(subDeviceModels)
            combinedModels.addAll(extraModels)

            for (model in combinedModels) {
                if (model.code == codeName) {
                    return model
                }
            }
            return null
        }

        /**
         * The inner list is only used as a test for the code being present, so this returns the
         * first extraModels entry whose array holds it.
         */
        fun findModelInExtra(code: Int?): DeviceModel? {
            for (model in extraModels) {
                val codes = model.modelCodeArray
                if (codes != null) {
                    val matchedCodes = ArrayList<Int>()
                    for (c in codes) {
                        if (c == code) {
                            matchedCodes.add(c)
                        }
                    }
                    for (c in matchedCodes) {
                        return model
                    }
                }
            }
            return null
        }

        /**
         * Turns underscores into hyphens before comparing, so "X_1" matches a model named "X-1";
         * entries with subDeviceType 4 are never returned.
         */
        fun findModelByModelName(modelName: String?): DeviceModel? {
            if (modelName == null || modelName.length == 0) return null

            val filteredModels = ArrayList<DeviceModel>()

            for (model in deviceModels) {
                if (model.subDeviceType != 4 && model.model == modelName.replace("_", "-")) {
                    filteredModels.add(model)
                }
            }

            for (model in filteredModels) {
                return model
            }
            return null
        }

        /**
         * Returns the first deviceModels entry with this modelCode and replaces its modelCodeArray
         * with a one-element array of that code, discarding any earlier array.
         */
        fun findAndBindModelCode(code: Int): DeviceModel? {
            val matchedModels = ArrayList<DeviceModel>()

            for (model in deviceModels) {
                if (model.modelCode == code) {
                    matchedModels.add(model)
                }
            }

            for (model in matchedModels) {
                model.modelCodeArray = arrayOf(model.modelCode).toIntArray()
                return model
            }
            return null
        }

        /**
         * Every match overwrites result, so with duplicate codes the last column in productColumns
         * wins.
         */
        fun findColumnByCode(code: Int?): ProductColumn? {
            if (code == null) return null
            val filteredColumns = ArrayList<ProductColumn>()

            for (column in productColumns) {
                if (column.code == code) {
                    filteredColumns.add(column)
                }
            }

            var result: ProductColumn? = null
            for (column in filteredColumns) {
                result = column
            }
            return result
        }

        fun hasModelCode(code: Int): Boolean {
            for (model in deviceModels) {
                if (model.modelCode == code) {
                    return true
                }
            }
            return false
        }

        /**
         * Checks only secondaryModels, not deviceModels.
         */
        fun hasSecondaryModelCode(code: Int): Boolean {
            for (model in secondaryModels) {
                if (model.modelCode == code) {
                    return true
                }
            }
            return false
        }

        fun saveProductColumns(list: ArrayList<ProductColumn>) {
            // Saves the incoming list as it arrived, under the key SHARE_TARGET plus
            // "_product_column", through the delegated Preference property, before it is
            // regrouped.
            var productColumn: String by Preference(Business.SHARE_TARGET + "_product_column", "")
            productColumn = Gson().toJson(list)
            // Clears the three output lists so they reflect only this call.
            productColumns.clear()
            topColumns.clear()
            distributedProducts.clear()

            // Group product columns by parent ID
            val groupedColumns = LinkedHashMap<String, ArrayList<ProductColumn>>()
            // Top-level columns are keyed by their own id and children by parentId. For example,
            // [child of p, P with id p, Q] becomes p: [child, P] and q: [Q]. A child seen before
            // its parent therefore lands ahead of it.
            for (column in list) {
                if (column.parentId.length == 0) {
                    val existingList = groupedColumns[column.id] ?: ArrayList()
                    existingList.add(column)
                    groupedColumns[column.id] = existingList
                } else {
                    val existingList = groupedColumns[column.parentId] ?: ArrayList()
                    existingList.add(column)
                    groupedColumns[column.parentId] = existingList
                }
            }

            // Flatten the grouped columns
            list.clear()
            for (key in groupedColumns.keys) {
                groupedColumns[key]?.let { list.addAll(it) }
            }

            val distributed = ArrayList<DeviceModel>()
            val topColumnMap = HashMap<Int, Boolean>()

            // Process each product column
            for (column in list) {
                val filteredModels = ArrayList<DeviceModel>()

                for (model in deviceModels) {
                    // A model belongs to the column only if hasDistribution is set and its
                    // productColumn equals the column's code.
                    if (model.hasDistribution && model.productColumn != null && model.productColumn == column.code) {
                        filteredModels.add(model)
                    }
                }

                val sortedModels = filteredModels.sortedWith(SortComparator(0))
                distributed.addAll(sortedModels)
                column.hasProduct = sortedModels.isNotEmpty()

                if (column.parentId.length == 0) {
                    topColumns.add(column)
                } else {
                    var parentColumn: ProductColumn? = null

                    // Finds the parent by id; if several candidates match, the last one is used.
                    for (candidate in list) {
                        if (candidate.id == column.parentId) {
                            parentColumn = candidate
                        }
                    }

                    // Records the parent's code once any child column has products.
                    if (parentColumn != null && column.hasProduct && topColumnMap[parentColumn.code] != true) {
                        topColumnMap[parentColumn.code] = true
                    }
                }
            }

            // Update top columns with product status
            for (topColumn in topColumns) {
                // Only sets hasProduct to true, so a top column that already has its own models
                // keeps true.
                if (topColumnMap[topColumn.code] == true) {
                    topColumn.hasProduct = true
                }
            }

            distributedProducts.addAll(distributed)
            productColumns.addAll(list)
        }

        /**
         * Synchronized on the companion, it creates an instance if there is none. It returns a new
         * Observable over ModelSyncHandler on each call, and the handler runs only when that
         * Observable is subscribed.
         */
        @Synchronized
        fun reInit(): Observable<Any> {
            if (instance == null) {
                instance = GlobalModelUtils()
            }
            Logger2.logError("GlobalModelUtils", "reInit")
            val utils = instance!!
            return Observable.create(ModelSyncHandler(utils, 29))
        }

        @JvmStatic
        fun fillModelNames() {
            val deviceModel = ProductModels.gatewayHwg007Wrf260
            val knownModels = ArrayList<DeviceModel>()
            knownModels.add(ProductModels.gatewayHwg007Wrf260)
            knownModels.add(ProductModels.gatewayHwg007Wrf1)
            knownModels.add(ProductModels.gatewayHwg0538Wrf)
            knownModels.add(ProductModels.switchHws388WrfV7)
            knownModels.add(ProductModels.sensorHis019WrfV2)
            knownModels.add(ProductModels.gatewayHwg004Wrf)
            knownModels.add(ProductModels.gatewayHwg023Wrf)
            knownModels.add(ProductModels.sensorHps551Wrf)
            knownModels.add(ProductModels.gatewayHwg009Bw)
            knownModels.add(ProductModels.gatewayHwg023WbrfV2)
            knownModels.add(ProductModels.gatewayHwg023WrfV6)
            knownModels.add(ProductModels.gatewayHwg043Wb)
            knownModels.add(ProductModels.sensorHic801W278)
            knownModels.add(ProductModels.gatewayHwg040Wlbrf)
            knownModels.add(ProductModels.thermostatHtv143Wrfe)
            knownModels.add(ProductModels.thermostatHtv143WrfeV7)
            knownModels.add(ProductModels.thermostatHtp149W)
            knownModels.add(ProductModels.thermostatHtp159W)
            knownModels.add(ProductModels.thermostatHtv124Lt)
            knownModels.add(ProductModels.switchHws578WrfV6)
            knownModels.add(ProductModels.switchHws616Wrf)
            knownModels.add(ProductModels.switchHws619WrfV3)

            // Copy the model name of each gateway onto the known model with the same codes
            val gatewayIterator: MutableIterator<DeviceModel> = gatewayModels.iterator()
            while (gatewayIterator.hasNext()) {
                val gatewayModel: DeviceModel = gatewayIterator.next()
                val knownIterator: MutableIterator<DeviceModel> = knownModels.iterator()
                while (knownIterator.hasNext()) {
                    val knownModel: DeviceModel = knownIterator.next()
                    if (gatewayModel.modelCode == knownModel.modelCode && gatewayModel.pCode == knownModel.pCode) {
                        knownModel.model = gatewayModel.model
                        break
                    }
                }
            }
        }
    }
}
