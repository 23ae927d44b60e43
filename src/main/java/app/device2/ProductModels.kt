/*
 * Holds a fixed catalog of device model constants and answers whether a code belongs to a
 * supported, sensor or panel-capable model. The constants are built once in the object and exposed
 * again under many getter aliases that return the same instances. Only the three panel models are
 * separate copies, with panelId set to their own model code. The predicates combine fixed
 * comparisons against the constants' pCode and modelCode with lookups in GlobalModelCache, whose
 * cached model supplies panelId and defaultSubDevice. Several checks first require the code to be
 * present in that cache, so they return false until the cache holds a matching entry.
 */
package app.device2

import app.gateway.isModelCode
import app.util2.GlobalModelCache
import com.lorrotor.ralnolix.constant.ProductModel

/**
 * Every constant below is created once, when ProductModels is first accessed, and each getter
 * hands back that same instance rather than a new one.
 */
internal object ProductModels {
    /**
     * Several constants share one model name and differ only in the third constructor argument,
     * which the constant's suffix repeats. HWG007WRF_260 and HWG007WRF_1 are both "HWG007WRF",
     * with 260 and 1. HIC801W has four entries, with 278, 279, 299 and 300.
     */
    val HWG007WRF_260 = ProductModel.DeviceModel(1, 0, 260, "HWG007WRF")
    val HWG007WRF_1 = ProductModel.DeviceModel(1, 0, 1, "HWG007WRF")
    val HWG0538WRF = ProductModel.DeviceModel(1, 0, 256, "HWG0538WRF")
    val HWS388WRF_V7_257 = ProductModel.DeviceModel(1, 0, 257, "HWS388WRF-V7")
    val HWS388WRF_V13 = ProductModel.DeviceModel(1, 0, 258, "HWS388WRF-V13")
    val HIS019WRF_V2_264 = ProductModel.DeviceModel(1, 0, 264, "HIS019WRF-V2")
    val HIS019WRF_V3 = ProductModel.DeviceModel(1, 0, 304, "HIS019WRF-V3")
    val HIS019WRF_V2_308 = ProductModel.DeviceModel(1, 0, 308, "HIS019WRF-V2")
    val HPS551WRF_266 = ProductModel.DeviceModel(1, 0, 266, "HPS551WRF")
    val HWG004WRF_267 = ProductModel.DeviceModel(1, 0, 267, "HWG004WRF")
    val HWG004WRF_V2 = ProductModel.DeviceModel(1, 0, 290, "HWG004WRF-V2")
    val HWG009BW = ProductModel.DeviceModel(1, 0, 280, "HWG009BW")
    val HWG023WRF = ProductModel.DeviceModel(1, 0, 273, "HWG023WRF")
    val HWG023WBRF_V2 = ProductModel.DeviceModel(1, 0, 289, "HWG023WBRF-V2")
    val HWG023WRF_V6 = ProductModel.DeviceModel(1, 0, 332, "HWG023WRF-V6")
    val HWG043WB = ProductModel.DeviceModel(1, 0, 338, "HWG043WB")
    val HWS397WRF_V12 = ProductModel.DeviceModel(1, 0, 274, "HWS397WRF_V12")
    val HIC801W_278 = ProductModel.DeviceModel(1, 0, 278, "HIC801W")
    val HIC1200LT = ProductModel.DeviceModel(2, 1, 339, "HIC1200LT")
    val HIC1200W_350 = ProductModel.DeviceModel(1, 0, 350, "HIC1200W")
    val HTV143WRFE = ProductModel.DeviceModel(1, 0, 311, "HTV143WRFE")
    val HTV143WRFE_V7 = ProductModel.DeviceModel(1, 1, 399, "HTV143WRFE_V7")
    val HWG040WLBRF = ProductModel.DeviceModel(3, 0, 307, "HWG040WLBRF")
    val HTP149W = ProductModel.DeviceModel(1, 1, 313, "HTP149W")
    val HTP159W = ProductModel.DeviceModel(1, 1, 354, "HTP159W")
    val HTV124LT = ProductModel.DeviceModel(2, 1, 318, "HTV124LT")
    val HWS578WRF_V6 = ProductModel.DeviceModel(1, 4, 330, "HWS578WRF_V6")
    val HWS616WRF = ProductModel.DeviceModel(6, 4, 331, "HWS616WRF")
    val HWS619WRF_V3 = ProductModel.DeviceModel(1, 2, 395, "HWS619WRF_V3")
    val HTV103FRF = ProductModel.DeviceModel(31, 1, 31, "HTV103FRF")
    val HTV113FRF_V4 = ProductModel.DeviceModel(31, 1, 301, "HTV113FRF-V4")
    val HTV124B = ProductModel.DeviceModel(39, 1, 39, "HTV124B")
    val HTV210B = ProductModel.DeviceModel(41, 2, 41, "HTV210B")
    val HIC406B = ProductModel.DeviceModel(40, 4, 40, "HIC406B")
    val HTV0535FRF = ProductModel.DeviceModel(31, 1, 269, "HTV0535FRF")
    val HTV203FRF = ProductModel.DeviceModel(32, 2, 32, "HTV203FRF")
    val HTV0537FRF = ProductModel.DeviceModel(32, 2, 270, "HTV0537FRF")
    val HTV0540FRF = ProductModel.DeviceModel(37, 3, 271, "HTV0540FRF")
    val HTV0542FRF = ProductModel.DeviceModel(38, 4, 272, "HTV0542FRF")
    val HTV405FRF = ProductModel.DeviceModel(38, 4, 38, "HTV405FRF")
    val HTP115FRF = ProductModel.DeviceModel(33, 1, 33, "HTP115FRF")
    val HTP149FRF = ProductModel.DeviceModel(33, 1, 312, "HTP149FRF")
    private val HTP137FRF = ProductModel.DeviceModel(33, 1, 284, "HTP137FRF")
    val HCS003FRF = ProductModel.DeviceModel(35, 1, 35, "HCS003FRF")
    val HCC018FRF = ProductModel.DeviceModel(36, 1, 36, "HCC018FRF")
    val HWG004WRF_34 = ProductModel.DeviceModel(34, 0, 34, "HWG004WRF")
    val BZ501B = ProductModel.DeviceModel(44, 0, 44, "BZ501B")
    val BZ501FRF = ProductModel.DeviceModel(47, 0, 47, "BZ501FRF")
    val HIC1200W_355 = ProductModel.DeviceModel(255, 1, 355, "HIC1200W")
    val HIC801W_279 = ProductModel.DeviceModel(255, 1, 279, "HIC801W")
    val HIC801W_299 = ProductModel.DeviceModel(255, 1, 299, "HIC801W")
    val HIC801W_300 = ProductModel.DeviceModel(255, 1, 300, "HIC801W")
    val HCS005FRF = ProductModel.DeviceModel(71, 1, 71, "HCS005FRF")
    val HCS021FRF = ProductModel.DeviceModel(72, 1, 72, "HCS021FRF")
    val HCS024FRF_V1 = ProductModel.DeviceModel(72, 1, 295, "HCS024FRF-V1")
    val HCS026FRF = ProductModel.DeviceModel(72, 1, 317, "HCS026FRF")
    val HCS666FRF = ProductModel.DeviceModel(73, 1, 72, "HCS666FRF")
    val HCS999FRF = ProductModel.DeviceModel(75, 1, 75, "HCS999FRF")
    val HWS019WRF_V2 = ProductModel.DeviceModel(78, 1, 78, "HWS019WRF-V2")
    val HPS551WRF_79 = ProductModel.DeviceModel(79, 1, 79, "HPS551WRF")
    val HCS008FRF = ProductModel.DeviceModel(80, 1, 80, "HCS008FRF")
    val HCS048B = ProductModel.DeviceModel(80, 1, 283, "HCS048B")
    val HCS999FRF_P = ProductModel.DeviceModel(83, 1, 83, "HCS999FRF-P")
    val HCS666RFR_P = ProductModel.DeviceModel(84, 1, 84, "HCS666RFR-P")
    val HWS388WRF_V7_85 = ProductModel.DeviceModel(85, 1, 85, "HWS388WRF-V7")
    val HCS666FRF_X = ProductModel.DeviceModel(86, 1, 86, "HCS666FRF-X")
    val HCS014ARF = ProductModel.DeviceModel(86, 1, 262, "HCS014ARF")
    val HCS888ARF_V1 = ProductModel.DeviceModel(86, 1, 275, "HCS888ARF-V1")
    val HCS0600ARF = ProductModel.DeviceModel(86, 1, 320, "HCS0600ARF")
    val HCS015ARF = ProductModel.DeviceModel(86, 1, 263, "HCS015ARF")
    val HCS0528ARF = ProductModel.DeviceModel(86, 1, 268, "HCS0528ARF")
    val HCS706ARF = ProductModel.DeviceModel(86, 1, 335, "HCS706ARF")
    val HCS802ARF = ProductModel.DeviceModel(86, 1, 325, "HCS802ARF")
    val TELROVEX = ProductModel.DeviceModel(87, 1, 87, "TELROVEX")
    val HCS0530THO = ProductModel.DeviceModel(89, 1, 89, "HCS0530THO")
    val HCS027ARF = ProductModel.DeviceModel(90, 1, 90, "HCS027ARF")
    val HCS016ARF = ProductModel.DeviceModel(91, 1, 91, "HCS016ARF")
    val HCS015ARF_PLUS = ProductModel.DeviceModel(86, 1, 305, "HCS015ARFPlus")
    val HCS701B = ProductModel.DeviceModel(73, 1, 326, "HCS701B")
    private val HCS702B = ProductModel.DeviceModel(73, 1, 327, "HCS702B")
    val HCS596WB = ProductModel.DeviceModel(74, 1, 328, "HCS596WB")
    val HCS596WB_V4 = ProductModel.DeviceModel(74, 1, 371, "HCS596WB-V4")
    val HCS044FRF = ProductModel.DeviceModel(81, 1, 342, "HCS044FRF")
    val HWS616WBV1 = ProductModel.DeviceModel(6, 1, 334, "HWS616WBV1")
    val HWS616WB_V2 = ProductModel.DeviceModel(6, 1, 384, "HWS616WB-V2")
    val HWS094WB_V2 = ProductModel.DeviceModel(6, 1, 381, "HWS094WB-V2")
    val VD201 = ProductModel.DeviceModel(1001, 0, 1001, "VD201")

    // Names the callers use for the constants above (category + model).
    val sensorHcs014Arf get() = HCS014ARF
    val sensorHcs888ArfV1 get() = HCS888ARF_V1
    val sensorHcs802Arf get() = HCS802ARF
    val sensorHcs0600Arf get() = HCS0600ARF
    val sensorHcs666FrfX get() = HCS666FRF_X
    val sensorHcs015Arf get() = HCS015ARF
    val thermostatHtp159W get() = HTP159W
    val sensorHcs021Frf get() = HCS021FRF
    val gatewayHwg007Wrf260 get() = HWG007WRF_260
    val thermostatHtv124Lt get() = HTV124LT
    val thermostatHtv0540Frf get() = HTV0540FRF
    val thermostatHtv143WrfeV7 get() = HTV143WRFE_V7
    val thermostatHtv143Wrfe get() = HTV143WRFE
    val thermostatHtv0542Frf get() = HTV0542FRF
    val sensorHcs005Frf get() = HCS005FRF
    val thermostatHtv210B get() = HTV210B
    val thermostatHtv124B get() = HTV124B
    val gatewayHwg040Wlbrf get() = HWG040WLBRF
    val switchHws397WrfV12 get() = HWS397WRF_V12
    val switchHws388WrfV13 get() = HWS388WRF_V13
    val sensorHcs999Frf get() = HCS999FRF
    val sensorHcs666Frf get() = HCS666FRF
    val sensorTelroVex get() = TELROVEX
    val sensorHcs999FrfP get() = HCS999FRF_P
    val sensorHcs666RfrP get() = HCS666RFR_P
    val sensorHcs026Frf get() = HCS026FRF
    val sensorHcs024FrfV1 get() = HCS024FRF_V1
    val sensorHcs008Frf get() = HCS008FRF
    val gatewayHwg023Wrf get() = HWG023WRF
    val gatewayHwg023WbrfV2 get() = HWG023WBRF_V2
    val gatewayHwg009Bw get() = HWG009BW
    val sensorHps551Wrf get() = HPS551WRF_266
    val sensorHps551WrfAlt get() = HPS551WRF_79
    val sensorHic801W278 get() = HIC801W_278
    val sensorHcs0530Tho get() = HCS0530THO
    val sensorHcs027Arf get() = HCS027ARF
    val sensorHcs015ArfPlus get() = HCS015ARF_PLUS
    val gatewayHwg043Wb get() = HWG043WB
    val gatewayHwg004Wrf get() = HWG004WRF_267
    val gatewayHwg004Wrf34 get() = HWG004WRF_34
    val gatewayHwg004WrfV2 get() = HWG004WRF_V2
    val switchHws619WrfV3 get() = HWS619WRF_V3
    val switchHws578WrfV6 get() = HWS578WRF_V6
    val switchHws388WrfV7 get() = HWS388WRF_V7_257
    val switchHws616Wrf get() = HWS616WRF
    val sensorHcs596Wb get() = HCS596WB
    val sensorHcs016Arf get() = HCS016ARF
    val sensorHcs003Frf get() = HCS003FRF
    val panelHtp149Frf get() = HTP149FRF
    val gatewayHwg0538Wrf get() = HWG0538WRF
    val gatewayHwg007Wrf1 get() = HWG007WRF_1
    val sensorVd201 get() = VD201
    val sensorHws616WbV1 get() = HWS616WBV1
    val sensorHis019WrfV2 get() = HIS019WRF_V2_264
    val sensorHis019WrfV2Alt get() = HIS019WRF_V2_308
    val sensorHcs706Arf get() = HCS706ARF
    val sensorHcs048B get() = HCS048B
    val gatewayHwg023WrfV6 get() = HWG023WRF_V6
    val thermostatHtv405Frf get() = HTV405FRF
    val thermostatHtv0535Frf get() = HTV0535FRF
    val bz501B get() = BZ501B
    /**
     * soilSensor and sensorHcs021Frf return the same HCS021FRF object, as do flowMeter and
     * sensorHcs008Frf, so a panelId set through one alias is seen through the other.
     */
    val soilSensor get() = HCS021FRF
    val weatherStation get() = HWS019WRF_V2
    val flowMeter get() = HCS008FRF
    val PUMP get() = HTP115FRF
    val hic1200Lt get() = HIC1200LT
    val hcs044Frf get() = HCS044FRF
    /**
     * The number in each variant name matches the third constructor argument of the model it
     * returns: 334, 381 and 384.
     */
    val hcs596WbVariant334 get() = HWS616WBV1
    val hcs596WbVariant381 get() = HWS094WB_V2
    val hcs596WbVariant384 get() = HWS616WB_V2
    val hwg040Wrf get() = HWG040WLBRF
    val hcs596Wb get() = HCS596WB
    /**
     * These eight are exactly the models whose modelCode isPanelSupported compares pCode against
     * directly.
     */
    val selfTypedModel1 get() = HTV143WRFE
    val selfTypedModel2 get() = HTV143WRFE_V7
    val selfTypedModel3 get() = HTP149W
    val selfTypedModel4 get() = HTV124LT
    val selfTypedModel5 get() = HWS578WRF_V6
    val selfTypedModel6 get() = HWS616WRF
    val selfTypedModel7 get() = HWS619WRF_V3
    val selfTypedModel8 get() = HTP159W
    val weatherStationAlt get() = HWS388WRF_V7_85
    val hwg004Wrf get() = HWG004WRF_34
    val powerStation get() = HPS551WRF_79
    val multiZoneIrrigator get() = HIC801W_279
    val multiZoneIrrigatorSecond get() = HIC801W_299
    val multiZoneIrrigatorThird get() = HIC801W_300
    val hcs0528Arf get() = HCS0528ARF
    val hcs0528ArfAlt get() = HCS706ARF
    val hcs015ArfPlus get() = HCS015ARF_PLUS
    val hcs048B get() = HCS048B

    // The names RnActivity picks a React Native bundle by (its model); the panels carry their own
    // code as the panelId their models name (see isModelCode).
    private fun panelOf(model: ProductModel.DeviceModel) = model.copy().apply { panelId = model.modelCode.toString() }
    /**
     * panelOf works on a copy, so HIC1200LT itself keeps its own panelId, while gatewayPanelModel
     * gets HIC1200LT's modelCode as a string. These three values are built once at initialization
     * and are distinct objects from the constants, unlike the getters that follow.
     */
    val gatewayPanelModel = panelOf(HIC1200LT)
    val gatewayPanelAliasModel = panelOf(HIC1200W_350)
    val subPanelModel = panelOf(HIC1200W_355)
    /**
     * From here the entries are getters returning the constants themselves. sensorModel,
     * multiZoneIrrigator and sensorHic801W279 all yield the same HIC801W_279 object.
     */
    val sensorModel get() = HIC801W_279
    val sensorAliasModel get() = HIC801W_299
    val sensorVariantModel get() = HIC801W_300
    val hubModel get() = HTV143WRFE
    val hubAliasModel get() = HTV143WRFE_V7
    val controllerModel get() = HWS578WRF_V6
    val controllerAliasModel get() = HWS616WRF
    val controllerVariantModel get() = HWS619WRF_V3
    val zoneModel get() = HWS616WBV1
    val zoneAliasModel get() = HWS616WB_V2
    val zoneVariantModel get() = HWS094WB_V2
    val stationModel get() = HTP149W
    val stationAliasModel get() = HTP159W
    val relayHubModel get() = HPS551WRF_266
    val relayModel get() = HPS551WRF_79
    val linkedSubModel get() = HTV124B
    val linkedBundleModel get() = HTV124LT
    val socketModel get() = HIC406B
    val plugModel get() = HCS044FRF
    val switchModel get() = HCS027ARF
    val valveModel get() = HCS016ARF
    val pumpModel get() = HTP115FRF
    val timerModel get() = HTV103FRF
    val timerAliasModel get() = HTV203FRF
    val timerVariantModel get() = HTV0540FRF
    val timerExtraModel get() = HTV0542FRF
    val timerPlusModel get() = HTV124B
    val timerLiteModel get() = HTV210B
    val meterModel get() = BZ501B
    val meterAliasModel get() = BZ501FRF
    val moduleModel get() = HCS701B
    /**
     * This is the only public route to the private HCS702B constant.
     */
    val moduleFallbackModel get() = HCS702B
    val displayModel get() = VD201
    val lightModel get() = HCS596WB
    val lightAliasModel get() = HWS616WBV1
    val dimmerModel get() = HCS015ARF_PLUS
    val dimmerVariantModel get() = HCS706ARF

    /** The server's model for a model code, and for a group code (its code), from the model cache. */
    fun findByModelCode(code: Int): ProductModel.DeviceModel? = GlobalModelCache.utils.findAndBindModelCode(code)
    /**
     * Both lookups delegate straight to GlobalModelCache, so their results depend on what the
     * cache holds at the moment of the call.
     */
    fun findByGroupCode(code: String?): ProductModel.DeviceModel? = GlobalModelCache.utils.findModelByCodeName(code)

    // Searches a snapshot copy of the cached model list.
    fun isKnownPCode(pCode: Int): Boolean {
        // clone() returns Any, so the safe cast checks only that the copy is an ArrayList. If it
        // is not, an empty list is searched and the answer is false. A pCode counts as known when
        // any model in that list carries it.
        return (GlobalModelCache.utils.secondaryModels.clone() as? ArrayList<ProductModel.DeviceModel> ?: ArrayList()).any { it.pCode == pCode }
    }

    /**
     * Both conditions must hold. A pCode equal to HCS005FRF's or HCS021FRF's is still rejected
     * until a cached model carries it, and a cached pCode outside those two is rejected too.
     */
    fun isSensorPCode(pCode: Int): Boolean = isKnownPCode(pCode) && (pCode == HCS005FRF.pCode || pCode == HCS021FRF.pCode)

    /**
     * Extends isSensorPCode's two models with five more, so every code accepted there is accepted
     * here. The cache check runs first, and when it fails the comparisons are skipped.
     */
    fun isExtendedSensorPCode(pCode: Int): Boolean = isKnownPCode(pCode) &&
        (pCode == HCS005FRF.pCode || pCode == HCS021FRF.pCode || pCode == HCS999FRF.pCode || pCode == HCS999FRF_P.pCode || pCode == HCS666FRF.pCode || pCode == HCS666RFR_P.pCode || pCode == HCS008FRF.pCode)

    val sensorHcs044Frf: ProductModel.DeviceModel get() = HCS044FRF
    val controllerHcs0528Arf: ProductModel.DeviceModel get() = HCS0528ARF
    val thermostatHic1200Lt: ProductModel.DeviceModel get() = HIC1200LT
    val acHic406B: ProductModel.DeviceModel get() = HIC406B
    val panelHtp115Frf: ProductModel.DeviceModel get() = HTP115FRF
    val thermostatHtp149W: ProductModel.DeviceModel get() = HTP149W
    val thermostatHtv0537Frf: ProductModel.DeviceModel get() = HTV0537FRF
    val thermostatHtv103Frf: ProductModel.DeviceModel get() = HTV103FRF
    val thermostatHtv113FrfV4: ProductModel.DeviceModel get() = HTV113FRF_V4
    val thermostatHtv203Frf: ProductModel.DeviceModel get() = HTV203FRF
    val sensorHws019WrfV2: ProductModel.DeviceModel get() = HWS019WRF_V2
    val sensorHws094WbV2: ProductModel.DeviceModel get() = HWS094WB_V2
    val switchHws388WrfV7Alt: ProductModel.DeviceModel get() = HWS388WRF_V7_85

    /**
     * Builds a new ArrayList on each call, so a caller may add or remove entries without affecting
     * other callers. The elements are still the shared constants.
     */
    fun getDefaultModelList(): ArrayList<ProductModel.DeviceModel> = arrayListOf(
        HCS005FRF, HCS021FRF, HWS019WRF_V2, HCS014ARF, HCS888ARF_V1, HCS0600ARF, HCS802ARF, TELROVEX, HTV103FRF, HTV203FRF, HTP115FRF, HCS0528ARF, HCS0530THO, HTV0540FRF, HTV405FRF, HTV0542FRF
    )

    val sensorHic801W279: ProductModel.DeviceModel get() = HIC801W_279
    val sensorHic801W300: ProductModel.DeviceModel get() = HIC801W_300
    val sensorHic801W299: ProductModel.DeviceModel get() = HIC801W_299

    /**
     * with(HCS596WB) makes the bare pCode and modelCode refer to HCS596WB. code is tested against
     * the pCode values of two models and altCode against the modelCode values of five, so a match
     * on either argument alone returns true.
     */
    fun matchesModelOrCode(code: Int?, altCode: Int?): Boolean = with(HCS596WB) {
        code == pCode || code == HWS616WBV1.pCode || altCode == modelCode || altCode == HCS596WB_V4.modelCode || altCode == HWS616WB_V2.modelCode ||
            altCode == HWS616WBV1.modelCode || altCode == HWS094WB_V2.modelCode
    }

    /**
     * Two routes give true. In the first, the cached model for pCode has a panelId that one of the
     * listed models accepts through isModelCode. In the second, pCode itself equals the modelCode
     * of one of eight models, and that comparison does not use the lookup's result.
     */
    fun isPanelSupported(pCode: Int): Boolean {
        val panelId = GlobalModelCache.utils.findAndBindModelCode(pCode)?.panelId
        return HIC1200LT.isModelCode(panelId) || HCS596WB.isModelCode(panelId) || HCS596WB_V4.isModelCode(panelId) ||
            HWS616WB_V2.isModelCode(panelId) || HWS616WBV1.isModelCode(panelId) || HWS094WB_V2.isModelCode(panelId) || HWS616WB_V2.isModelCode(panelId) ||
            pCode == HTP149W.modelCode || pCode == HTP159W.modelCode || pCode == HTV143WRFE.modelCode || pCode == HTV143WRFE_V7.modelCode ||
            pCode == HTV124LT.modelCode || pCode == HWS578WRF_V6.modelCode || pCode == HWS616WRF.modelCode || pCode == HWS619WRF_V3.modelCode
    }

    /**
     * Compares only the constants' pCode values, with no cache lookup, so the result does not
     * depend on what GlobalModelCache holds.
     */
    fun isSpecialPCode(pCode: Int): Boolean = pCode == HWG007WRF_260.pCode || pCode == HWG040WLBRF.pCode || pCode == HCS596WB.pCode || pCode == HWS616WBV1.pCode

    /**
     * A null code is looked up as 0. code itself is never compared with a constant; only the
     * cached model's panelId is passed to HIC1200LT.isModelCode.
     */
    fun isHic1200LtPanel(code: Int?): Boolean = HIC1200LT.isModelCode(
        GlobalModelCache.utils.findAndBindModelCode(code ?: 0)?.panelId
    )

    /**
     * Fixed list with no cache lookup. These six are also the first six entries of
     * isSupportedModelCode's list, which accepts them only once the cache holds the code.
     */
    fun isKnownModelCode(code: Int?): Boolean = listOf(HWG007WRF_260, HWG007WRF_1, HWG0538WRF, HWS388WRF_V7_257, HIS019WRF_V2_264, HWG004WRF_267).any { it.modelCode == code }

    /**
     * Accepts a panelId matching either HIC1200W entry, the one built with 350 or the one built
     * with 355. As in isHic1200LtPanel, a null code is looked up as 0.
     */
    fun isHic1200WPanel(code: Int?): Boolean {
        val panelId = GlobalModelCache.utils.findAndBindModelCode(code ?: 0)?.panelId
        return HIC1200W_350.isModelCode(panelId) || HIC1200W_355.isModelCode(panelId)
    }

    /**
     * The checks run in order and the first one that decides wins: a cache miss returns false, a
     * match in the fixed list returns true, then the cached model's panelId is tested, then its
     * default sub-devices. For example, a code equal to HWG009BW's modelCode returns true only if
     * hasModelCode reports it, and otherwise returns false before the list is consulted.
     */
    fun isSupportedModelCode(pCode: Int): Boolean {
        if (!GlobalModelCache.utils.hasModelCode(pCode)) {
            return false
        }
        // A code matching one of these modelCode values is accepted without reading the cached
        // model's panelId or sub-devices.
        if (listOf(HWG007WRF_260, HWG007WRF_1, HWG0538WRF, HWS388WRF_V7_257, HIS019WRF_V2_264, HWG004WRF_267, HWG009BW, HWG023WBRF_V2,
                HWG023WRF_V6, HWG043WB, HWG023WRF, HPS551WRF_266, HIC801W_278, HWG040WLBRF, HTV143WRFE, HTV143WRFE_V7, HTP149W, HTP159W,
                HTV124LT, HCS596WB, HCS596WB_V4, HWS616WB_V2, HWS578WRF_V6, HWS616WBV1, HWS094WB_V2, HWS616WB_V2, HWS616WRF, HWS619WRF_V3)
                .any { it.modelCode == pCode }) {
            return true
        }
        // The lookup happens only after the fixed list misses. model may be null here, and then
        // defaultSubDevice is null and the final branch yields false.
        val model = GlobalModelCache.utils.findAndBindModelCode(pCode)
        val panelId = model?.panelId
        return if (HIC1200LT.isModelCode(panelId) || HIC1200W_350.isModelCode(panelId)) {
            true
        } else {
            // A gateway with exactly one default sub-device counts if that sub-device is a supported type
            val defaultSubDevice = model?.defaultSubDevice
            // let is used rather than ?.let, so a null first entry passes null into the
            // comparisons. A list of two entries returns false even when both are of accepted
            // types. The seven accepted values are the modelCode values of the constants named in
            // the comparisons.
            defaultSubDevice != null && defaultSubDevice.size == 1 &&
                defaultSubDevice[0]?.modelCode.let { value ->
                    value == HWS019WRF_V2.modelCode || value == HWS388WRF_V7_85.modelCode || value == HWG004WRF_34.modelCode ||
                        value == HPS551WRF_79.modelCode || value == HIC801W_279.modelCode || value == HIC801W_299.modelCode ||
                        value == HIC801W_300.modelCode
                }
        }
    }
}
