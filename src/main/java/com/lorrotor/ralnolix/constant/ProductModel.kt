/*
 * Holds a fixed catalogue of DeviceModel instances, each built from a pCode, portNum, modelCode
 * and model string, and answers yes/no questions about model codes and pCodes against hard-coded
 * subsets of that catalogue. Several checks go beyond the constants. They look up a bound model
 * through GlobalModelUtils.findAndBindModelCode and inspect its panelId or defaultSubDevice, or
 * read GlobalModelUtils.secondaryModels to see whether a pCode is known. DeviceModel carries many
 * mutable display and configuration fields, but equality, hashing, toString and Parcel transfer
 * use only the four constructor values. The constants are single shared instances, so a change to
 * one of their mutable fields is seen by every caller holding it.
 */
package com.lorrotor.ralnolix.constant

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.http.response.DefaultSubDevice
import com.lorrotor.ralnolix.api.http.response.RecDeviceDpModel
import app.util2.GlobalModelUtils

object ProductModel {

    /**
     * Arguments go in constructor order: pCode, portNum, modelCode, model. Two constants may share
     * a model string or a pCode and still be unequal, since equals compares all four values.
     */
    @JvmStatic
    val HWG007WRF_260 = DeviceModel(1, 0, 260, "HWG007WRF")
    @JvmStatic
    val HWG007WRF_1 = DeviceModel(1, 0, 1, "HWG007WRF")
    @JvmStatic
    val HWG0538WRF_256 = DeviceModel(1, 0, 256, "HWG0538WRF")
    @JvmStatic
    val HWS388WRF_V7_257 = DeviceModel(1, 0, 257, "HWS388WRF-V7")

    @JvmStatic
    val HWS388WRF_V13_258 = DeviceModel(1, 0, 258, "HWS388WRF-V13")
    @JvmStatic
    val HIS019WRF_V2_264 = DeviceModel(1, 0, 264, "HIS019WRF-V2")
    @JvmStatic
    val HIS019WRF_V3_304 = DeviceModel(1, 0, 304, "HIS019WRF-V3")
    @JvmStatic
    val HIS019WRF_V2_308 = DeviceModel(1, 0, 308, "HIS019WRF-V2")

    @JvmStatic
    val HPS551WRF_266 = DeviceModel(1, 0, 266, "HPS551WRF")
    @JvmStatic
    val HWG004WRF_267 = DeviceModel(1, 0, 267, "HWG004WRF")
    @JvmStatic
    val HWG004WRF_V2_290 = DeviceModel(1, 0, 290, "HWG004WRF-V2")
    @JvmStatic
    val HWG009BW_280 = DeviceModel(1, 0, 280, "HWG009BW")

    @JvmStatic
    val HWG023WRF_273 = DeviceModel(1, 0, 273, "HWG023WRF")
    @JvmStatic
    val HWG023WB_V2_289 = DeviceModel(1, 0, 289, "HWG023WBRF-V2")
    @JvmStatic
    val HWG023WRF_V6_332 = DeviceModel(1, 0, 332, "HWG023WRF-V6")
    @JvmStatic
    val HWG043WB_338 = DeviceModel(1, 0, 338, "HWG043WB")

    @JvmStatic
    val HWS397WRF_V12_274 = DeviceModel(1, 0, 274, "HWS397WRF_V12")
    @JvmStatic
    val HIC801W_278 = DeviceModel(1, 0, 278, "HIC801W")
    /**
     * The modelCode of this entry, turned into the string "339", is what isSpecialPanelModel,
     * isHic1200Panel and isSupportedSubDevice compare with a looked-up model's panelId.
     */
    @JvmStatic
    val HIC1200LT_339 = DeviceModel(2, 1, 339, "HIC1200LT")
    @JvmStatic
    val HTV143WRFE_2P_311 = DeviceModel(1, 0, 311, "HTV143WRFE")
    @JvmStatic
    val HWG040WLBRF_307 = DeviceModel(3, 0, 307, "HWG040WLBRF")
    @JvmStatic
    val HTP149W_313 = DeviceModel(1, 1, 313, "HTP149W")
    @JvmStatic
    val HTV124LT_318 = DeviceModel(2, 1, 318, "HTV124LT")
    @JvmStatic
    val HWS578WRF_V6_330 = DeviceModel(1, 4, 330, "HWS578WRF_V6")
    @JvmStatic
    val HWS616WRF_331 = DeviceModel(6, 4, 331, "HWS616WRF")


    @JvmStatic
    val HTV103FRF_31 = DeviceModel(31, 1, 31, "HTV103FRF")
    @JvmStatic
    val HTV113FRF_V4_301 = DeviceModel(31, 1, 301, "HTV113FRF-V4")
    @JvmStatic
    val HTV124B_39 = DeviceModel(39, 1, 39, "HTV124B")
    @JvmStatic
    val HTV210B_41 = DeviceModel(41, 2, 41, "HTV210B")
    @JvmStatic
    val HIC406B_40 = DeviceModel(40, 4, 40, "HIC406B")

    @JvmStatic
    val HTV0535FRF_269 = DeviceModel(31, 1, 269, "HTV0535FRF")


    @JvmStatic
    val HTV203FRF_32 = DeviceModel(32, 2, 32, "HTV203FRF")
    @JvmStatic
    val HTV0537FRF_270 = DeviceModel(32, 2, 270, "HTV0537FRF")
    @JvmStatic
    val HTV0540FRF_271 = DeviceModel(37, 3, 271, "HTV0540FRF")
    @JvmStatic
    val HTV0542FRF_272 = DeviceModel(38, 4, 272, "HTV0542FRF")
    @JvmStatic
    val HTV405FRF_38 = DeviceModel(38, 4, 38, "HTV405FRF")


    @JvmStatic
    val HTP115FRF_33 = DeviceModel(33, 1, 33, "HTP115FRF")
    @JvmStatic
    val HTP137FRF_284 = DeviceModel(33, 1, 284, "HTP137FRF")
    @JvmStatic
    val HTP149FRF_312 = DeviceModel(33, 1, 312, "HTP149FRF")




    @JvmStatic
    val HCS003FRF_35 = DeviceModel(35, 1, 35, "HCS003FRF")
    @JvmStatic
    val HCC018FRF_36 = DeviceModel(36, 1, 36, "HCC018FRF")
    @JvmStatic
    val HWG004WRF_34 = DeviceModel(34, 0, 34, "HWG004WRF")
    /**
     * HIC801W_278, _279, _299 and _300 share one model string but differ in pCode or modelCode, so
     * they are four unequal DeviceModel values. The last three are among the default sub-device
     * codes accepted by isSupportedSubDevice.
     */
    @JvmStatic
    val HIC801W_279 = DeviceModel(255, 1, 279, "HIC801W")
    @JvmStatic
    val HIC801W_299 = DeviceModel(255, 1, 299, "HIC801W")
    @JvmStatic
    val HIC801W_300 = DeviceModel(255, 1, 300, "HIC801W")
    @JvmStatic
    val HCS005FRF_71 = DeviceModel(71, 1, 71, "HCS005FRF")
    @JvmStatic
    val HCS021FRF_72 = DeviceModel(72, 1, 72, "HCS021FRF")
    @JvmStatic
    val HCS024FRF_V1_295 = DeviceModel(72, 1, 295, "HCS024FRF-V1")
    @JvmStatic
    val HCS026FRF_317 = DeviceModel(72, 1, 317, "HCS026FRF")
    /**
     * This entry has pCode 73 and modelCode 72, so it shares modelCode 72 with HCS021FRF_72, and a
     * lookup by modelCode alone cannot tell the two apart. isExtendedPCode reads its pCode, which
     * adds 73 to that set.
     */
    @JvmStatic
    val HCS666FRF_72 = DeviceModel(73, 1, 72, "HCS666FRF")
    @JvmStatic
    val HCS999FRF_75 = DeviceModel(75, 1, 75, "HCS999FRF")
    @JvmStatic
    val HWS019WRFV2_78 = DeviceModel(78, 1, 78, "HWS019WRF-V2")
    @JvmStatic
    val HPS551WRF_79 = DeviceModel(79, 1, 79, "HPS551WRF")
    @JvmStatic
    val HCS008FRF_80 = DeviceModel(80, 1, 80, "HCS008FRF")
    @JvmStatic
    val HCS048B_283 = DeviceModel(80, 1, 283, "HCS048B")
    @JvmStatic
    val HCS999FRFP_83 = DeviceModel(83, 1, 83, "HCS999FRF-P")
    @JvmStatic
    val HCS666RFRP_84 = DeviceModel(84, 1, 84, "HCS666RFR-P")
    @JvmStatic
    val HWS388WRFV7_85 = DeviceModel(85, 1, 85, "HWS388WRF-V7")
    @JvmStatic
    val HCS666FRFX_86 = DeviceModel(86, 1, 86, "HCS666FRF-X")
    @JvmStatic
    val HCS014ARF_262 = DeviceModel(86, 1, 262, "HCS014ARF")
    @JvmStatic
    val HCS0600ARF_320 = DeviceModel(86, 1, 320, "HCS0600ARF")
    @JvmStatic
    val HCS015ARF_263 = DeviceModel(86, 1, 263, "HCS015ARF")
    @JvmStatic
    val HCS0528ARF_268 = DeviceModel(86, 1, 268, "HCS0528ARF")
    @JvmStatic
    val HCS706ARF_335 = DeviceModel(86, 1, 335, "HCS706ARF")
    @JvmStatic
    val HCS802ARF_325 = DeviceModel(86, 1, 325, "HCS802ARF")
    @JvmStatic
    val TELROVEX_87 = DeviceModel(87, 1, 87, "TELROVEX")
    @JvmStatic
    val HCS0530THO_89 = DeviceModel(89, 1, 89, "HCS0530THO")
    @JvmStatic
    val HCS027ARF_90 = DeviceModel(90, 1, 90, "HCS027ARF")
    @JvmStatic
    val HCS016ARF_91 = DeviceModel(91, 1, 91, "HCS016ARF")
    @JvmStatic
    val HCS015ARF_PLUS_305 = DeviceModel(86, 1, 305, "HCS015ARFPlus")
    @JvmStatic
    val HCS701B_326 = DeviceModel(73, 1, 326, "HCS701B")
    @JvmStatic
    val HCS702B_327 = DeviceModel(73, 1, 327, "HCS702B")
    @JvmStatic
    val HCS596WB_328 = DeviceModel(74, 1, 328, "HCS596WB")
    @JvmStatic
    val HCS044FRF_342 = DeviceModel(81, 1, 342, "HCS044FRF")


    @JvmStatic
    val VD201_1001 = DeviceModel(1001, 0, 1001, "VD201")


    @JvmStatic
    fun getModelList(): ArrayList<DeviceModel> {
        val list = ArrayList<DeviceModel>()
        list.add(HCS005FRF_71)
        list.add(HCS021FRF_72)
        list.add(HWS019WRFV2_78)
        list.add(HCS014ARF_262)
        list.add(HCS0600ARF_320)
        list.add(HCS802ARF_325)
        list.add(TELROVEX_87)
        list.add(HTV103FRF_31)
        list.add(HTV203FRF_32)
        list.add(HTP115FRF_33)
        list.add(HCS0528ARF_268)
        list.add(HCS706ARF_335)
        list.add(HCS0530THO_89)
        list.add(HTV0540FRF_271)
        list.add(HTV405FRF_38)
        list.add(HTV0542FRF_272)

        return list

    }


    @JvmStatic
    fun isSpecialPanelModel(modelCode: Int): Boolean {
        // The lookup result's panelId is compared as a string. If no model is bound, panelId is
        // null and equals gives false rather than throwing.
        var result = HIC1200LT_339.modelCode.toString().equals(GlobalModelUtils.findAndBindModelCode(modelCode)?.panelId)
        // The first result matters only through this condition. The method returns true when the
        // panel matched or when modelCode is one of six fixed codes. For example, 313 returns true
        // whatever the lookup gave, while a code outside the six whose panelId is not "339"
        // returns false.
        if (!result && modelCode != HTP149W_313.modelCode && modelCode != HTV143WRFE_2P_311.modelCode
            && modelCode != HTV124LT_318.modelCode
            && modelCode != HCS596WB_328.modelCode && modelCode != HWS578WRF_V6_330.modelCode && modelCode != HWS616WRF_331.modelCode
        ) {
            result = false
        } else {
            result = true
        }
        return result
    }

    @JvmStatic
    fun isHic1200Panel(modelCode: Int?): Boolean {
        // A null modelCode is looked up as 0, so the result then depends on what is bound to code
        // 0.
        var model = GlobalModelUtils.findAndBindModelCode(modelCode ?: 0)
        return HIC1200LT_339.modelCode.toString().equals(model?.panelId)
    }


    @JvmStatic
    fun isDefaultModel(modelCode: Int?): Boolean {
        // Six shared constants. A null modelCode never equals an Int, so the loop falls through
        // and returns false.
        val defaultModels = arrayOf(
            HWG007WRF_260,
            HWG007WRF_1,
            HWG0538WRF_256,
            HWS388WRF_V7_257,
            HIS019WRF_V2_264,
            HWG004WRF_267
        )
        for (model in defaultModels) {
            if (model.modelCode == modelCode) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isSupportedSubDevice(modelCode: Int): Boolean {
        // Codes unknown to GlobalModelUtils are rejected before any list is checked, even codes
        // that appear in matchMode below.
        if (!GlobalModelUtils.hasModelCode(modelCode)) {
            return false
        } else {
            // The list is rebuilt on every call. It holds the six default models of isDefaultModel
            // plus fourteen more, and a modelCode match on any of them returns at once.
            val matchMode = ArrayList<DeviceModel>()
            matchMode.add(HWG007WRF_260)
            matchMode.add(HWG007WRF_1)
            matchMode.add(HWG0538WRF_256)
            matchMode.add(HWS388WRF_V7_257)
            matchMode.add(HIS019WRF_V2_264)
            matchMode.add(HWG004WRF_267)
            matchMode.add(HWG009BW_280)
            matchMode.add(HWG023WB_V2_289)
            matchMode.add(HWG023WRF_V6_332)
            matchMode.add(HWG043WB_338)
            matchMode.add(HWG023WRF_273)
            matchMode.add(HPS551WRF_266)
            matchMode.add(HIC801W_278)
            matchMode.add(HWG040WLBRF_307)
            matchMode.add(HTV143WRFE_2P_311)
            matchMode.add(HTP149W_313)
            matchMode.add(HTV124LT_318)
            matchMode.add(HCS596WB_328)
            matchMode.add(HWS578WRF_V6_330)
            matchMode.add(HWS616WRF_331)
            for (model in matchMode) {
                if (model.modelCode == modelCode) {
                    return true
                }
            }
            // Only codes outside the fixed list reach this lookup. A bound model whose panelId is
            // "339" is accepted; otherwise its defaultSubDevice decides.
            val model = GlobalModelUtils.findAndBindModelCode(modelCode)
            val panelId = model?.panelId
            if (HIC1200LT_339.modelCode.toString().equals(panelId)) {
                return true
            } else {
                val defaultSubModel = model?.defaultSubDevice
                // Exactly one default sub-device is required, so a null list, an empty one, or two
                // or more entries give false. With one entry whose modelCode is 279, the code
                // matches HIC801W_279 and the result is true. A null entry yields a null code,
                // which matches none.
                return if (defaultSubModel != null && defaultSubModel.size == 1) {
                    val code = defaultSubModel[0]?.modelCode
                    code == HWS019WRFV2_78.modelCode || code == HWS388WRFV7_85.modelCode || code == HWG004WRF_34.modelCode
                            || code == HPS551WRF_79.modelCode || code == HIC801W_279.modelCode || code == HIC801W_299.modelCode || code == HIC801W_300.modelCode
                } else
                    false
            }
        }

    }


    @JvmStatic
    fun isKnownPCode(pCode: Int): Boolean {
        // iterate over a copy so the shared list is not read while it changes
        val models = (GlobalModelUtils.secondaryModels.clone() as? ArrayList<*>) ?: ArrayList<DeviceModel>()
        // If the clone is not an ArrayList, the as? cast gives null and the empty fallback makes
        // the method return false. Each element is force-cast to DeviceModel, so an element of
        // another type throws ClassCastException. The first match returns true.
        for (model1 in models) {
            if ((model1 as DeviceModel).pCode == pCode) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isStandardPCode(pCode: Int): Boolean {
        // Only pCodes already present in GlobalModelUtils.secondaryModels can pass. The standard
        // set is then pCode 71 or 72.
        if (!isKnownPCode(pCode)) {
            return false
        } else {
            return pCode == HCS005FRF_71.pCode || pCode == HCS021FRF_72.pCode
        }
    }

    @JvmStatic
    fun isExtendedPCode(pCode: Int): Boolean {
        // Uses the same gate as isStandardPCode, then checks a wider set read from seven
        // constants' pCodes: 71, 72, 75, 83, 73, 84 and 80. HCS666FRF_72 contributes 73, not 72,
        // so 72 is covered only through HCS021FRF_72.
        if (!isKnownPCode(pCode)) {
            return false
        } else {
            return pCode == HCS005FRF_71.pCode || pCode == HCS021FRF_72.pCode || pCode == HCS999FRF_75.pCode || pCode == HCS999FRFP_83.pCode || pCode == HCS666FRF_72.pCode || pCode == HCS666RFRP_84.pCode || pCode == HCS008FRF_80.pCode
        }
    }


    /**
     * These read-only properties return the very constants above, so any mutable field set through
     * one is seen through the other.
     */
    @JvmStatic
    val htv0542frf272: DeviceModel
        get() = HTV0542FRF_272

    @JvmStatic
    val htv103frf31: DeviceModel
        get() = HTV103FRF_31

    @JvmStatic
    val htv113frfv4301: DeviceModel
        get() = HTV113FRF_V4_301


    @JvmStatic
    val htv124b39: DeviceModel
        get() = HTV124B_39

    @JvmStatic
    val htv124lt318: DeviceModel
        get() = HTV124LT_318

    @JvmStatic
    val htv143wrfe311: DeviceModel
        get() = HTV143WRFE_2P_311


    @JvmStatic
    val htv203frf32: DeviceModel
        get() = HTV203FRF_32

    @JvmStatic
    val htv210b41: DeviceModel
        get() = HTV210B_41

    @JvmStatic
    val hwg004wrf34: DeviceModel
        get() = HWG004WRF_34

    @JvmStatic
    val hws019wrfv278: DeviceModel
        get() = HWS019WRFV2_78

    @JvmStatic
    val hws388wrfv785: DeviceModel
        get() = HWS388WRFV7_85


    @JvmStatic
    val hic801w279: DeviceModel
        get() = HIC801W_279

    @JvmStatic
    val hic801w300: DeviceModel
        get() = HIC801W_300

    @JvmStatic
    val hic801w299: DeviceModel
        get() = HIC801W_299

    @JvmStatic
    fun isPanelPCode(pCode: Int): Boolean {
        // Unlike the other pCode checks, this one does not consult isKnownPCode. It matches the
        // pCodes of four constants, which are 1, 3, 74 and 6. Because many constants share pCode
        // 1, all of those count as panels by this test.
        return pCode == HWG007WRF_260.pCode || pCode == HWG040WLBRF_307.pCode ||

                pCode == HCS596WB_328.pCode || pCode ==HWS616WRF_331.pCode
    }

    @JvmStatic
    val hcs003frf35: DeviceModel
        get() = HCS003FRF_35

    @JvmStatic
    val telrovex87: DeviceModel
        get() = TELROVEX_87

    @JvmStatic
    val hcs014arf262: DeviceModel
        get() = HCS014ARF_262

    @JvmStatic
    val hcs015arf263: DeviceModel
        get() = HCS015ARF_263

    @JvmStatic
    val hcs015arfplus305: DeviceModel
        get() = HCS015ARF_PLUS_305

    @JvmStatic
    val hcs016arf91: DeviceModel
        get() = HCS016ARF_91
    @JvmStatic
    val hcs027arf90: DeviceModel
        get() = HCS027ARF_90
    @JvmStatic
    val hcs044frf342: DeviceModel
        get() = HCS044FRF_342

    @JvmStatic
    val hcs0528arf268: DeviceModel
        get() = HCS0528ARF_268

    @JvmStatic
    val hcs0600arf320: DeviceModel
        get() = HCS0600ARF_320

    @JvmStatic
    val hcs596wb328: DeviceModel
        get() = HCS596WB_328

    @JvmStatic
    val hcs666frf72: DeviceModel
        get() = HCS666FRF_72

    @JvmStatic
    val hcs666rfrp84: DeviceModel
        get() = HCS666RFRP_84

    @JvmStatic
    val hcs701b326: DeviceModel
        get() = HCS701B_326

    @JvmStatic
    val hcs802arf325: DeviceModel
        get() = HCS802ARF_325
    @JvmStatic
    val hcs999frf75: DeviceModel
        get() = HCS999FRF_75
    @JvmStatic
    val hcs999frfp83: DeviceModel
        get() = HCS999FRFP_83

    @JvmStatic
    val hic1200lt339: DeviceModel
        get() = HIC1200LT_339

    @JvmStatic
    val hic406b40: DeviceModel
        get() = HIC406B_40

    @JvmStatic
    val htp115frf33: DeviceModel
        get() = HTP115FRF_33

    @JvmStatic
    val htp149frf312: DeviceModel
        get() = HTP149FRF_312

    @JvmStatic
    val htp149w313: DeviceModel
        get() = HTP149W_313


    @JvmStatic
    val htv0537frf270: DeviceModel
        get() = HTV0537FRF_270

    @JvmStatic
    val htv0540frf271: DeviceModel
        get() = HTV0540FRF_271

    /**
     * The data class's generated copy and componentN functions cover only the four constructor
     * values. Fields declared in the body are set after construction and are left out of equality,
     * hashing, toString and parceling.
     */
    @SuppressLint("ParcelCreator")
    data class DeviceModel(
        val pCode: Int, val portNum: Int, val modelCode: Int, var model: String
    ) :
        Parcelable {
        var productColumn: Int? = null
        var productBrand: String? = null
        var childRange: ArrayList<Int>? = null

        /**
         * Body fields start at these defaults on every new instance, including ones made by copy()
         * or read back from a Parcel.
         */
        var ptype = ""
        /**
         * The setter still stores into the backing field, but this getter never reads it.
         * smallImage, smallImage1 and bigImage all return realImage, so assigning them has no
         * visible effect on reads.
         */
        var smallImage = ""
            get() {
                return realImage
            }
        var smallImage1 = ""
            get() {
                return realImage
            }
        var bigImage = ""
            get() {
                return realImage
            }
        var exImage = ""
        var realImage = ""
        /**
         * When its own value is null or empty, this falls back to smallImage, and so to realImage.
         * For example, with offlineImage "" and realImage "a.png", the getter yields "a.png".
         */
        var offlineImage: String? = ""
            get() {
                return if (field.isNullOrEmpty()) smallImage else field
            }

        var code: String? = ""
        var addImage: String? = ""
        var panelId: String? = ""

        var isMainDevice = false
        var accessoryFlag = false
        var displayModel: String? = ""
        var defaultSubDevice: ArrayList<DefaultSubDevice>? = null
        var supportSmart: Int = 7
        var hasDistribution = false
        var distributionName: String? = null
        var modelCodeArray: IntArray? = null

        var dpList: ArrayList<RecDeviceDpModel>? = null
        var subDeviceType = 0
        var sort: Int = -1
        /** 1 marks a model still in test; the add-device list shows a badge for it. */
        var test: Int = 0

        /**
         * Joins the array with commas and no spaces, placing a comma only between elements. [3, 7,
         * 9] gives "3,7,9", a single element gives just that number, and a null or empty array
         * gives "".
         */
        fun getModelCodeArrayStr(): String {
            var result = ""
            modelCodeArray?.let {
                for (i in it.indices) {
                    result += it[i]
                    if (i < it.size - 1) {
                        result += ','
                    }
                }
            }
            return result
        }

        /**
         * Lists only the four constructor values, the same ones equals compares.
         */
        override fun toString(): String {
            return "DeviceModel(pCode=$pCode, portNum=$portNum, modelCode=$modelCode, model=$model)"
        }


        override fun describeContents(): Int = 0

        /**
         * Identity rests on the four constructor values alone. Two instances with equal pCode,
         * portNum, modelCode and model are equal even if panelId, images or other body fields
         * differ.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeviceModel) return false

            if (pCode != other.pCode) return false
            if (portNum != other.portNum) return false
            if (modelCode != other.modelCode) return false
            if (model != other.model) return false

            return true
        }

        /**
         * Mixes the same four values as equals with multiplier 31, so equal instances hash alike.
         * Since model is a var, the hash follows its current value.
         */
        override fun hashCode(): Int {
            var h = pCode
            h = 31 * h + portNum
            h = 31 * h + modelCode
            h = 31 * h + model.hashCode()
            return h

        }

        /**
         * Writes the four constructor values in a fixed order, which createFromParcel must read
         * back in the same order. No body field is written, so panelId, images and the rest return
         * to their defaults after a Parcel round trip.
         */
        override fun writeToParcel(out: Parcel, flag: Int) {
            out.writeInt(this.pCode)
            out.writeInt(this.portNum)
            out.writeInt(this.modelCode)
            out.writeString(this.model)
        }

        /**
         * Named CREATOR so the Parcelable machinery finds it as the static creator field; it also
         * serves as the companion of DeviceModel.
         */
        companion object CREATOR : Parcelable.Creator<DeviceModel> {
            override fun createFromParcel(parcel: Parcel): DeviceModel {
                // Reads three ints and then a string, in writeToParcel order. The !! throws
                // NullPointerException if the string slot holds null.
                return DeviceModel(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!
                )
            }

            /**
             * Returns an array of nulls of the requested size, for the framework to fill.
             */
            override fun newArray(size: Int): Array<DeviceModel?> {
                return arrayOfNulls(size)
            }
        }


    }
}
