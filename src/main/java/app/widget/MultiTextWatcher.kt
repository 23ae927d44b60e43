/*
 * Validates text fields on many screens through one TextWatcher whose integer kind selects which
 * screen or view the untyped target is cast to. Only afterTextChanged does work: most kinds first
 * strip spaces from the Editable, then check the cleaned text against Android's PHONE and
 * EMAIL_ADDRESS patterns or simple length rules, and toggle button enablement, clear-button
 * visibility and error hints. Kind and target must be created as a matching pair, because the cast
 * happens on the first edit and a mismatch throws ClassCastException there. Every kind outside 0
 * to 20 falls through to a product search that builds its result list in four ordered passes.
 */
package app.widget

import app.dialog.InputDialog
import app.dialog.TariffInputDialog
import app.dialog.WaterAmountDialog
import errors.ExceptionFormatter
import app.listener.AccountType
import app.text.UiHelpers
import app.util2.EmailDomainFilter
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.RegionConfig

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ProductColumn
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpCreateRoomFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeleteAccountFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInviteMemberFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindResetPasswordFragment
import com.lorrotor.ralnolix.ui.fragment.account.ChangeBindFragment
import com.lorrotor.ralnolix.ui.fragment.account.DeleteAccountFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompletePasswordFragment
import com.lorrotor.ralnolix.ui.fragment.account.TemporaryEmailAddressFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment
import com.lorrotor.ralnolix.ui.fragment.home.InviteMemberFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrievePasswordFragment
import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView
import com.google.android.material.search.SearchView
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.math.BigDecimal

import org.json.JSONException

/**
 * Holds no state besides the target and kind given at construction, so one instance serves exactly
 * one field on one screen.
 */
class MultiTextWatcher(val target: Any, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (kind) {
        }
    }

    /**
     * The Editable is force-unwrapped with s!! in most branches, so these branches throw if the
     * framework ever passes null.
     */
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> {
            }
            7 -> {
                // Shows the dialog's clear button only while the field has text; INVISIBLE keeps
                // its layout space so the field does not shift.
                val inputDialog = target as InputDialog
                if (s!!.length > 0) {
                    inputDialog.clearButton?.visibility = View.VISIBLE
                } else {
                    inputDialog.clearButton?.visibility = View.INVISIBLE
                }
            }
            1 ->{
                val fragment = target as InviteMemberFragment
                // 删除空格
                var index = s!!.indexOf(' ')
                // Deleting a character from the Editable inside afterTextChanged calls this
                // watcher again for the shorter text, so the checks below run once per nested call
                // before the outer call continues. Each pass removes the first remaining space, so
                // the loop ends when none are left. For example, "a b c" becomes "abc" after two
                // deletions.
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }
                // When accountType is 0, either an 11-character string matching PHONE or a string
                // matching EMAIL_ADDRESS enables the invite button. Any other accountType accepts
                // email only. For example, "12345678901" passes the phone rule, while "1234567890"
                // fails it because it has 10 characters.
                fragment.btnInvited.isEnabled = if (s.length == 0) {
                    false
                } else {
                    if (fragment.accountType == 0) {
                        (android.util.Patterns.PHONE.matcher(s).matches() && s.length == 11) || android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    } else {
                        android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    }
                }

                if (s.isEmpty()) {
                    fragment.btnClearAccount.visibility = View.INVISIBLE
                } else {
                    fragment.btnClearAccount.visibility = View.VISIBLE
                }
            }
            2 ->{
                // Follows the same space stripping as the invite screen, but also manages a hint
                // for blocked email domains.
                val fragment = target as RegisterFragment
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }

                // Hides the hint first on every edit so that it stays visible only while the
                // current text is a blocked address.
                fragment.errorText?.visibility = View.GONE
                fragment.sendCodeButton.isEnabled = if (s.length == 0) {
                    false
                } else {
                    // The blocked-domain check only controls the hint. The enable value below
                    // comes from the pattern checks alone.
                    if (Patterns.EMAIL_ADDRESS.matcher(s).matches() && EmailDomainFilter.isBlockedEmail(s.toString())) {
                        fragment.errorText?.visibility = View.VISIBLE
                    }
                    // The mapping here is the reverse of the invite screen: accountType 1 means
                    // email only, and every other value accepts phone or email.
                    if (fragment.accountType == 1) {
                        android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    } else {
                        (android.util.Patterns.PHONE.matcher(s).matches() && s.length == 11) || android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    }
                }

                fragment.clearAccountButton.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
            // The password field gets space stripping and a clear button only. No strength or
            // length rule is applied here.
            3 ->{
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }
                val fragment = target as RegisterPasswordFragment
                fragment.clearPasswordButton.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
            4 ->{
                // Applies the same account rules as registration, without the blocked-domain hint.
                val fragment = target as RetrieveFragment
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }
                fragment.sendCodeButton.isEnabled = if (s.isEmpty()) {
                    false
                } else {
                    if (fragment.accountType == 1) {
                        android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    } else {
                        (android.util.Patterns.PHONE.matcher(s).matches() && s.length == 11) || android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    }
                }
                fragment.clearAccountButton.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
            // The password field on the retrieve flow gets space stripping and clear-button
            // visibility only.
            5 -> {
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }
                val fragment = target as RetrievePasswordFragment
                fragment.clearPasswordButton.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
            6 -> {
                // Reads the hidden EditText directly instead of s, and copies its text into
                // editContent, which the cells and listener below depend on.
                val verifyCodeView = target as VerifyCodeView
                verifyCodeView.editContent = verifyCodeView.editText.text.toString()
                if (verifyCodeView.inputCompleteListener != null) {
                    // Reports completion once the length reaches maxCode, and reports incompletion
                    // otherwise. Nothing is called when no listener is set.
                    if (verifyCodeView.editContent.length >= verifyCodeView.maxCode) {
                        verifyCodeView.inputCompleteListener?.onInputComplete()
                    } else {
                        verifyCodeView.inputCompleteListener?.onInputIncomplete()
                    }
                }
                // Filled cells show their character with the indicator off. The first empty cell
                // gets the selected indicator as a cursor, and later cells are blank. For example,
                // with maxCode 6 and "123", cells 0 to 2 show 1, 2 and 3, indicator 3 is selected,
                // and cells 4 and 5 are blank. At full length no indicator is selected.
                for (i in 0 until verifyCodeView.maxCode) {
                    if (i < verifyCodeView.editContent.length) {
                        verifyCodeView.codeViews[i]?.text = verifyCodeView.editContent[i].toString()
                        verifyCodeView.indicatorViews[i]?.isSelected = false
                    } else {
                        verifyCodeView.codeViews[i]?.text = ""
                        verifyCodeView.indicatorViews[i]?.isSelected = if (verifyCodeView.editContent.length < verifyCodeView.maxCode && i == verifyCodeView.editContent.length) {
                            true
                        } else {
                            false
                        }
                    }
                }
            }
            8 -> {
                // The confirm button starts enabled, and each rule below can turn it off. Empty or
                // non-numeric text makes toFloat throw, which the catch turns into a disabled
                // button.
                val tariffInputDialog = target as TariffInputDialog
                val mOngoingContext = tariffInputDialog.context
                val confirmButton = tariffInputDialog.confirmButton

                try {
                    confirmButton.isEnabled = true
                    // Any parsed value above 1677 disables confirmation, whatever its decimal
                    // part.
                    if (s!!.toString().toFloat() > 1677) {
                        confirmButton.isEnabled = false
                    } else {
                        var sql = s.toString()
                        // Whole numbers without a decimal point are accepted outright, including
                        // negative ones such as "-5".
                        if (!sql.contains(".")) {
                            confirmButton.isEnabled = true
                        } else {
                            // 去掉末尾的 0 后最多允许 4 位小数
                            val BN = sql.indexOf(".")
                            // Strips trailing zeros after the point, then counts the remaining
                            // fractional digits as Pos - BN. For example, "12.345600" trims to
                            // "12.3456", where BN is 2 and Pos is 6, giving 4 digits, which is
                            // accepted. "1.23456" gives 5 digits and is rejected. "5." gives 0
                            // digits and is accepted.
                            var Pos = sql.length - 1
                            while (Pos > BN) {
                                val TMPStr = sql.substring(Pos, Pos + 1)
                                if (TMPStr != "0") break
                                Pos--
                                sql = sql.substring(0, Pos + 1)
                                Pos = sql.length - 1
                            }
                            confirmButton.isEnabled = (Pos - BN <= 4)
                        }
                    }
                } catch (e: NumberFormatException) {
                    confirmButton.isEnabled = false
                }
                // Runs after both the try and the catch, so the text colour always follows the
                // final enabled state.
                confirmButton.setTextColor(if (confirmButton.isEnabled) mOngoingContext.getColor(R.color.white) else mOngoingContext.getColor(R.color.gray_A8A8A8))
            }
            9 -> {
                // Empty text is skipped entirely, so clearing the field never triggers clamping.
                val dialog = target as WaterAmountDialog
                val lastValueStr = s.toString()
                if (lastValueStr.isNotEmpty()) {
                    try {
                        val mHome = Business.mHome
                        // Keeps the raw float when the current home uses volume unit 0. Otherwise
                        // it rounds half-up to one decimal by going through the Float's string
                        // form, so "2.45" becomes 2.5. A null home takes the rounding path.
                        val value = if (mHome != null && mHome.volumeUnit == 0) {
                            lastValueStr.toFloat()
                        } else {
                            BigDecimal(lastValueStr.toFloat().toString()).setScale(1, BigDecimal.ROUND_HALF_UP)
                                .toFloat()
                        }
                        // Replaces over-limit input with the limit and moves the cursor to the
                        // end. The setText call re-enters this watcher with the limit value, which
                        // is not above the limit, so the recursion stops. The return skips any
                        // further handling of the outer call.
                        if (value > dialog.limitValue) {
                            dialog.inputEdit.setText(dialog.limitValue.toString())
                            dialog.inputEdit.setSelection(dialog.inputEdit.text.length)
                            return
                        } else if (value < 0) {
                            dialog.inputEdit.setText(dialog.limitRatio.toString())
                            dialog.inputEdit.setSelection(dialog.inputEdit.text.length)
                            return
                        }
                    } catch (e: NumberFormatException) {
                        // Non-numeric input is only logged, and the typed text stays unchanged.
                        e.printStackTrace()
                    }
                }
            }
            10 -> {
                val dialog = target as SpCreateRoomFragment
                // Any non-empty text enables saving. Spaces are not stripped here, so a name made
                // only of spaces still counts.
                dialog.btnSave.setEnabled(!(s == null || s.length == 0))
            }
            // Password field on the smart-plus delete screen: spaces are stripped and the clear
            // button is shown only while there is text.
            11 -> {
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }

                val fragment = target as SpDeleteAccountFragment
                fragment.btnClearPassword.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
            12 -> {
                // Uses the same invite rules as the invite screen, but this screen has no clear
                // button to update.
                val fragment = target as SpInviteMemberFragment
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }
                fragment.btnInvited.isEnabled = if (s.length == 0) {
                    false
                } else {
                    if (fragment.accountType == 0) {
                        (android.util.Patterns.PHONE.matcher(s).matches() && s.length == 11) || android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    } else {
                        android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    }
                }

            }
            13 ->{
                // This bind screen manages its own invalid-email hint, hidden first on every edit
                // like the registration hint.
                val fragment = target as BindFragment

                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }

                fragment.invalidEmailHintText?.visibility = View.GONE
                fragment.sendCodeButton.isEnabled = if (s.length == 0) {
                    false
                } else {
                    // bindType 1 accepts only an 11-character PHONE match, and every other
                    // bindType accepts only email. The blocked-domain hint is evaluated only on
                    // the email branch.
                    if (fragment.bindType == 1) {
                        (android.util.Patterns.PHONE.matcher(s).matches() && s.length == 11)
                    } else {
                        if (Patterns.EMAIL_ADDRESS.matcher(s).matches() && EmailDomainFilter.isBlockedEmail(s.toString())) {
                            fragment.invalidEmailHintText?.visibility = View.VISIBLE
                        }
                        Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    }
                }

                fragment.clearButton.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }

            14 ->{
                // The length test alone requires at least 6 characters after stripping spaces; the
                // isNotEmpty check adds nothing beyond it.
                val fragment = target as BindResetPasswordFragment
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }

                // For example, "ab cdef" strips to "abcdef", which has 6 characters and enables
                // confirmation.
                fragment.btnConfirm.isEnabled = s.isNotEmpty() && s.length > 5
                fragment.imgClean.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }

            15 ->{
                // Uses the same six-character minimum as the reset-password screen, applied to the
                // button that requests the next code.
                val fragment = target as ChangeBindFragment
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }

                fragment.btnNextCode.isEnabled = s.isNotEmpty() && s.length > 5
                fragment.imgClean.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE

            }

            // Password field on the delete-account screen: spaces are stripped and the clear
            // button is toggled, with no enable rule.
            16 -> {
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }
                val fragment = target as DeleteAccountFragment
                fragment.btnClearPassword.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }

            17 -> {
                // Here accountType is compared with the EMAIL constant. Every other type accepts
                // only an 11-character PHONE match, and there is no email fallback.
                val fragment = target as GuestCompleteFragment
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }
                fragment.btnCode.isEnabled = if (s.length == 0) {
                    false
                } else {
                    if (fragment.accountType == AccountType.EMAIL) {
                        android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()
                    } else {
                        (android.util.Patterns.PHONE.matcher(s).matches() && s.length == 11)
                    }
                }

                fragment.btnClearAccount.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }

            // Password field on the guest-completion screen: spaces are stripped and the clear
            // button is toggled.
            18 -> {
                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }
                val fragment = target as GuestCompletePasswordFragment
                fragment.btnClearPassword.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }

            19 ->{
                // Unlike the other email fields, an empty field enables saving, and only non-empty
                // text must match EMAIL_ADDRESS.
                val fragment = target as TemporaryEmailAddressFragment

                // 删除空格
                var index = s!!.indexOf(' ')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    // 查找下一个空格
                    index = s.indexOf(' ')
                }

                fragment.tvFormatError?.visibility = View.GONE

                fragment.btnSave.isEnabled = if (s.isEmpty()) {
                    true
                } else {
                    // Shows the format-error hint for blocked domains while still letting the
                    // pattern result decide whether saving is enabled.
                    if (Patterns.EMAIL_ADDRESS.matcher(s).matches() && EmailDomainFilter.isBlockedEmail(s.toString())) {
                        fragment.tvFormatError?.visibility = View.VISIBLE
                    }
                    Patterns.EMAIL_ADDRESS.matcher(s).matches()
                }

                // Uses GONE rather than INVISIBLE, so the clean icon gives up its layout space
                // when the field is empty.
                fragment.imgClean.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }

            20 -> {
                val fragment = target as AddDeviceInputCodeFragment
                // Requires at least 8 characters. Spaces are not stripped for this field and count
                // toward the length.
                fragment.btnNext.isEnabled = s!!.length >= 8
            }

            else -> {
                // Every kind not listed above ends up here, so the target must be a
                // SearchProductFragment for any such kind.
                val fragment = target as SearchProductFragment
                val tag = fragment.logTag
                val list = fragment.allProducts

                if (s!!.isNotEmpty()) {
                    fragment.btnClearContent.visibility = View.VISIBLE
                    val resultList = ArrayList<DeviceModel>()
                    // 按照 displayModel、model 和 distributionName 过滤结果
                    for (product in list) {
                        // Pass 1 matches the query case-insensitively against displayModel. It
                        // checks model only when displayModel is null or empty, and
                        // distributionName only when it is non-empty.
                        if (product.displayModel?.let { it.contains(s, true) } == true
                            || (product.displayModel.isNullOrEmpty() && product.model.let { it.contains(s, true) })
                            || (product.distributionName != null && product.distributionName!!.length > 0 && product.distributionName.toString().contains(s, true))) {
                            resultList.add(product)
                        }
                    }

                    val deviceList1 = ArrayList<DeviceModel>()
                    resultList.toCollection(deviceList1)

                    // 有父栏目的按父栏目名称匹配，否则按本栏目名称匹配
                    val deviceList2 = mutableListOf<DeviceModel>()
                    // Pass 2 adds products not matched so far whose column text contains the
                    // query. Each pass skips products already in deviceList1, so a product matched
                    // earlier is not added again, and earlier passes stay ahead in the result
                    // order.
                    for (product in list) {
                        if (product !in deviceList1) {
                            // When the found column has a parentId, the lookup is replaced by the
                            // last entry in productColumns with that id. If no entry matches,
                            // column becomes null and the text for a null code is what gets
                            // matched.
                            var column: ProductColumn? = GlobalModelCache.utils.findColumnByCode(product.productColumn)
                            if (column != null) {
                                if(column.parentId != null && column.parentId.isNotEmpty()) {
                                    val parentId = column.parentId
                                    column = null
                                    for (item in GlobalModelCache.productColumns.filter { it.id == parentId }) {
                                        column = item
                                    }
                                }
                            }
                            if (LocaleText.getProductColumnText(column?.code).contains(s, true)) {
                                deviceList2.add(product)
                            }

                        }
                    }
                    deviceList1.addAll(deviceList2)

                    // 有父栏目的再按本栏目名称匹配
                    val deviceList3 = mutableListOf<DeviceModel>()
                    for (product in list) {
                        if (product !in deviceList1) {
                            val column = GlobalModelCache.utils.findColumnByCode(product.productColumn)
                            // Pass 3 matches the product's own column text for products whose
                            // column has a parent or could not be found.
                            if (((column == null || !column.parentId.isNullOrEmpty()) && LocaleText.getProductColumnText(column?.code).contains(s, true))){
                                deviceList3.add(product)
                            }
                        }
                    }
                    deviceList1.addAll(deviceList3)

                    val deviceList4 = mutableListOf<DeviceModel>()
                    // Pass 4 matches on localized brand names, adding products that any of their
                    // brand names match.
                    for (product in list) {
                        if (product !in deviceList1) {
                            var isExist: Boolean = false
                            val productBrand = product.productBrand
                            val productBrandList = ArrayList<String>()
                            if (productBrand != null) {
                                // A comma-separated brand string is looked up one entry at a time.
                                // For example, "a,b" gives the keys product_brand_a and
                                // product_brand_b.
                                val productBrands: List<String> = productBrand.split(",")
                                if (!productBrands.isEmpty()) {
                                    for (it in productBrands) {
                                        var mTextString = ""
                                        // Lookups run in a fixed order, and each step runs only
                                        // while the name is still empty: regional private text,
                                        // then regional text, then the English private and English
                                        // tables when the language is not "en", then the raw brand
                                        // string.
                                        val globalPrivateText = RegionConfig.globalPrivateText
                                        if (globalPrivateText != null) {
                                            try {
                                                mTextString =
                                                    globalPrivateText.getString("product_brand_$it")
                                            } catch (e: JSONException) {
                                            }
                                        }
                                        if (mTextString.isEmpty()) {
                                            val globalText = RegionConfig.globalText
                                            if (globalText != null) {
                                                try {
                                                    mTextString =
                                                        globalText.getString("product_brand_$it")
                                                } catch (e: JSONException) {
                                                    // Only misses in the regional and English tables are
                                                    // logged. Misses in the private tables are ignored
                                                    // silently.
                                                    UiHelpers.logMessage(
                                                        "no such product brand:",
                                                        it,
                                                        Logger2.instance,
                                                        "getProductText"
                                                    )
                                                }
                                            }
                                        }

                                        if (mTextString.isEmpty()) {
                                            if (Business.language != "en") {
                                                val englishPrivateText = RegionConfig.englishPrivateText
                                                if (englishPrivateText != null) {
                                                    try {
                                                        mTextString =
                                                            englishPrivateText.getString("product_brand_$it")
                                                    } catch (e: JSONException) {
                                                    }
                                                }
                                            }
                                        }

                                        if (mTextString.isEmpty()) {
                                            if (Business.language != "en") {
                                                val englishText = RegionConfig.englishText
                                                if (englishText != null) {
                                                    try {
                                                        mTextString =
                                                            englishText.getString("product_brand_$it")
                                                    } catch (e: JSONException) {
                                                        UiHelpers.logMessage(
                                                            "no such product brand:",
                                                            it,
                                                            Logger2.instance,
                                                            "getEnglishProductText"
                                                        )
                                                    }
                                                } else {
                                                    // This error is logged only when the language is not
                                                    // "en", the English table is null, and no earlier
                                                    // table gave a name.
                                                    Logger2.logError("getEnglishProductText", "englishTextJson is empty")
                                                }
                                            }
                                        }

                                        // The final fallback is the raw brand code itself, so each
                                        // listed brand always contributes a non-empty name.
                                        if (mTextString.isEmpty()) {
                                            mTextString = it
                                        }
                                        productBrandList.add(mTextString)
                                    }
                                }
                            }
                            // A single brand name containing the query is enough to include the
                            // product.
                            for (item in productBrandList) {
                                if (item.contains(s, true)) {
                                    isExist = true
                                    break
                                }
                            }
                            if (isExist) {
                                deviceList4.add(product)
                            }
                        }
                    }
                    deviceList1.addAll(deviceList4)

                    // searchResults receives the combined list, while the adapter call and the
                    // visibility toggle both read filteredResults.
                    fragment.searchResults = deviceList1
                    // Mode 1 is passed for live query results, and mode 2 is passed in the
                    // empty-query branch below.
                    fragment.adapter.updateData(1, fragment.filteredResults)
                    // 更新UI显示是否有结果
                    if (fragment.filteredResults.isNotEmpty()) {
                        fragment.rvProduct.visibility = View.VISIBLE
                        fragment.emptyLayout.visibility = View.GONE
                    } else {
                        fragment.rvProduct.visibility = View.GONE
                        fragment.emptyLayout.visibility = View.VISIBLE
                    }
                } else {
                    // Clearing the query hides the clear button and empties filteredResults before
                    // the stored history is loaded.
                    fragment.btnClearContent.visibility = View.INVISIBLE
                    fragment.filteredResults.clear()

                    // 加载到内存中
                    try {
                        // The Gson TypeToken keeps the ArrayList<DeviceModel?> element type, which
                        // a plain class literal would lose to erasure.
                        val productListStr: Type = object : TypeToken<ArrayList<DeviceModel?>?>() {}.type
                        fragment.searchResults = fragment.gson.fromJson(fragment.historyStrData2, productListStr)
                    } catch (e: Exception) {
                        // On a parse failure the message and stack trace are logged, and
                        // searchResults keeps its previous value.
                        Logger2.logError(tag, "解析本地缓存搜索历史记录异常")
                        Logger2.logError(tag, ExceptionFormatter.stackTraceString(e))
                    }

                    fragment.adapter.updateData(2, fragment.filteredResults)
                    // 更新UI显示是否有结果
                    if (fragment.filteredResults.isNotEmpty()) {
                        fragment.rvProduct.visibility = View.VISIBLE
                    } else {
                        fragment.rvProduct.visibility = View.GONE
                    }
                    // The empty placeholder is always hidden here, so an empty history shows a
                    // blank area rather than the no-results layout.
                    fragment.emptyLayout.visibility = View.GONE
                }
            }
        }
    }
}
