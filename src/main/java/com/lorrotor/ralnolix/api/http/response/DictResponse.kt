/*
 * Bundles four dictionary lists (currency, soil type, smart weather, product column) and moves
 * them through an Android Parcel by hand. writeToParcel emits each list as an Int count followed
 * by its items, in a fixed order. CREATOR.createFromParcel reads the lists back in exactly that
 * order, so reordering either side breaks the other.
 */
package com.lorrotor.ralnolix.api.http.response

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.bean.CurrencyBean
import com.lorrotor.ralnolix.bean.ProductColumn
import com.lorrotor.ralnolix.bean.SmartWeatherBean
import com.lorrotor.ralnolix.bean.SoilTypeBean
import java.util.ArrayList

data class DictResponse(
    val currency: ArrayList<CurrencyBean>,
    val soilType: ArrayList<SoilTypeBean>,
    val smartWeather: ArrayList<SmartWeatherBean>,
    val productColumn: ArrayList<ProductColumn>
) : Parcelable {

    // Each list is written as its size followed by its items
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The size goes first so that the reader knows how many items to consume before the next
        // list begins.
        dest.writeInt(currency.size)
        for (item in currency) {
            item.writeToParcel(dest, flags)
        }
        dest.writeInt(soilType.size)
        for (item in soilType) {
            item.writeToParcel(dest, flags)
        }
        dest.writeInt(smartWeather.size)
        for (item in smartWeather) {
            item.writeToParcel(dest, flags)
        }
        dest.writeInt(productColumn.size)
        for (item in productColumn) {
            item.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DictResponse> {
            override fun createFromParcel(source: Parcel): DictResponse {
                // 货币
                val currencyCount = source.readInt()
                // The count read just before this line sets the initial capacity; a count of zero
                // gives an empty list and no item reads.
                val currency = ArrayList<CurrencyBean>(currencyCount)
                repeat(currencyCount) {
                    currency.add(CurrencyBean.CREATOR.createFromParcel(source))
                }
                val soilTypeCount = source.readInt()
                val soilType = ArrayList<SoilTypeBean>(soilTypeCount)
                repeat(soilTypeCount) {
                    soilType.add(SoilTypeBean.CREATOR.createFromParcel(source))
                }
                val smartWeatherCount = source.readInt()
                val smartWeather = ArrayList<SmartWeatherBean>(smartWeatherCount)
                repeat(smartWeatherCount) {
                    smartWeather.add(SmartWeatherBean.CREATOR.createFromParcel(source))
                }
                val productColumnCount = source.readInt()
                val productColumn = ArrayList<ProductColumn>(productColumnCount)
                repeat(productColumnCount) {
                    // parcelableCreator finds ProductColumn's creator at run time instead of
                    // naming a CREATOR field directly.
                    productColumn.add(parcelableCreator<ProductColumn>().createFromParcel(source))
                }
                return DictResponse(currency, soilType, smartWeather, productColumn)
            }

            // Used for typed arrays; every slot starts null.
            override fun newArray(size: Int): Array<DictResponse?> = arrayOfNulls(size)
        }
    }
}
