package app.image.jpeg

import app.ui.layout.LayoutCallback

import android.graphics.Bitmap
import android.graphics.ColorSpace

import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffItemSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.WaterShortageCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EventShowDialog
import com.facebook.react.devsupport.n_2
import com.haibin.calendarview.BaseWeekView
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.WeekBar
import com.haibin.calendarview.WeekViewPager
import com.qmuiteam.qmui.widget.QMUISlider

import app.ui.adapter.InputListener

import u9.CalendarDate

import executor.QueuedTask

import format.ImageType
import format.ImageTypes

import future.ResultCallback

import app.ui.AttributeCallback
import image.CloseableBitmap
import image.CloseableImage
import v5.EncodedImage
import image.ImageResult

import options.DecodeOptions

import picker.TimeSelectListener

import platform.BitmapDecoder

import pool.BitmapProvider

import reference.ImageReference

import slider.SliderListener

import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

/**
 * Roles of ObjectHolderListener moved out verbatim: library internals (Fresco bitmap pool and frame
 * decoder, haibin calendar pagers, a queued task) and the time-picker role nothing constructs. See
 * build-excluded.txt.
 */
class ObjectHolderListenerLibraryCases(var target: Any? = null) :
    FrameDecoder,
    ResultCallback<Void?>,
    BitmapProvider<Bitmap>,
    InputListener,
    TimeSelectListener,
    SliderListener
{
    // The bitmap is dropped from the tracking set before it is recycled, and it must not be used
    // after this call.
    override fun release(value: Bitmap) {
        (target as MutableSet<Bitmap>).remove(value)
        value.recycle()
    }

    // Reacts to a date picked in the month view: keeps the week view in step
    fun selectFromMonth(calendarDate: CalendarDate, isClick: Boolean) {
        val year = calendarDate.year
        val calendarView = target as CalendarView
        val delegate = calendarView.a
        val currentDate = delegate.currentDate
        // Skipped only when the date is in the current year and month while b's current item
        // differs from currentMonthItem.
        if (!(year == currentDate.year && calendarDate.month == currentDate.month && calendarView.b.currentItem != delegate.currentMonthItem)) {
            delegate.indexDate = calendarDate
            // selectedDate follows indexDate only in select mode 0 or on a click.
            if (delegate.selectMode == 0 || isClick) {
                delegate.selectedDate = calendarDate
            }
            calendarView.c.B(calendarDate, false)
            calendarView.b.C()
            val weekBar: WeekBar? = calendarView.f
            if (weekBar != null && (delegate.selectMode == 0 || isClick)) {
                weekBar.a(calendarDate, delegate.weekStart)
            }
        }
    }

    // Reacts to a date picked in the week view: moves the month pager to that month
    fun selectFromWeek(calendarDate: CalendarDate, isClick: Boolean) {
        val calendarView = target as CalendarView
        val delegate = calendarView.a
        delegate.indexDate = calendarDate
        // In other select modes, a non-click leaves selectedDate alone unless it already equals
        // this date.
        if (delegate.selectMode == 0 || isClick || calendarDate == delegate.selectedDate) {
            delegate.selectedDate = calendarDate
        }
        // indexDate was set just above, so its month is calendarDate's month. For year minYear+1,
        // month 3 and minYearMonth 1, this gives 12 + 3 - 1 = 14.
        val monthItem: Int =
            ((calendarDate.year - delegate.minYear) * 12 + delegate.indexDate.month) -
                delegate.minYearMonth
        val weekPager: WeekViewPager = calendarView.c
        // In non-zero select modes, every week child whose o lacks the selected date gets v set to
        // -1 and is redrawn.
        if (weekPager.V0.selectMode != 0) {
            var i: Int = 0
            while (i < weekPager.childCount) {
                val baseWeekView: BaseWeekView = weekPager.getChildAt(i) as BaseWeekView
                if (!baseWeekView.o.contains(baseWeekView.a.selectedDate)) {
                    baseWeekView.v = -1
                    baseWeekView.invalidate()
                }
                i++
            }
        }
        calendarView.b.y(monthItem, false)
        calendarView.b.C()
        if (calendarView.f != null && (delegate.selectMode == 0 || isClick || delegate.indexDate == delegate.selectedDate)) {
            calendarView.f.a(calendarDate, delegate.weekStart)
        }
    }

    override fun get(size: Int): Bitmap {
        // Height is half of size, rounded up, at a width of 1 pixel. Size 7 gives 1x4, which is 8
        // bytes at the 2 bytes per pixel of RGB_565, so the bitmap always holds at least size
        // bytes.
        val height: Int = Math.ceil(size / 2.0).toInt()
        val createBitmap = Bitmap.createBitmap(1, height, Bitmap.Config.RGB_565)
        (target as MutableSet<Bitmap>).add(createBitmap)
        return createBitmap
    }

    override fun decode(
        encodedImage: EncodedImage,
        length: Int,
        attributeCallback: AttributeCallback,
        options: DecodeOptions
    ): CloseableImage? {
        // Metadata is parsed before each property read, because imageType and the later size and
        // rotation fields depend on it.
        encodedImage.ensureMetadata()
        val format: ImageType = encodedImage.imageType
        val act = target as n_2
        // Always false, so colorSpace stays null and is_rounded is stored as false.
        val defaultFlag = false
        val colorSpace: ColorSpace?
        if (defaultFlag) {
            encodedImage.ensureMetadata()
            colorSpace = encodedImage.colorSpace
        } else {
            colorSpace = null
        }
        if (format === ImageTypes.JPEG) {
            val g = (act.c as BitmapDecoder).decode(
                encodedImage,
                options.bitmapConfig,
                length,
                colorSpace
            )
            val result: CloseableBitmap
            // If building the result throws, g is closed before rethrowing, so a failed decode
            // leaves no open reference.
            try {
                encodedImage.ensureMetadata()
                val rotationAngle = encodedImage.rotationAngle
                encodedImage.ensureMetadata()
                val exifOrientation = encodedImage.exifOrientation
                result = ImageResult(g, attributeCallback, rotationAngle, exifOrientation)
                if (CloseableBitmap.extraKeys.contains("is_rounded")) {
                    result.extras.put("is_rounded", defaultFlag)
                }
            } catch (e: Throwable) {
                ImageReference.closeSafely(g)
                throw e
            }
            // g is closed on the success path too, after ImageResult was built from it.
            g.close()
            return result
        } else if (format === ImageTypes.GIF) {
            encodedImage.ensureMetadata()
            // GIF needs both width and height known, that is not -1. Otherwise it is rejected with
            // ImageDecodeException.
            if (encodedImage.width != -1) {
                encodedImage.ensureMetadata()
                if (encodedImage.height != -1) {
                    return act.p(encodedImage, options)
                }
            }
            throw ImageDecodeException("image width or height is incorrect", encodedImage)
        } else if (format === ImageTypes.WEBP_ANIMATED) {
            return act.p(encodedImage, options)
        } else if (format === ImageTypes.BINARY_XML) {
            // Binary XML is handed to act.b when it is set. If act.b is null, null is returned
            // rather than throwing.
            val frameDecoder: FrameDecoder? = act.b as FrameDecoder?
            if (frameDecoder != null) {
                return frameDecoder.decode(encodedImage, length, attributeCallback, options)
            }
            return null
        } else if (format === ImageType.UNKNOWN) {
            throw ImageDecodeException("unknown image format", encodedImage)
        }
        // Every other recognised format goes through p, the same as animated WebP.
        return act.p(encodedImage, options)
    }

    // The queued task runs only on success, since onError does nothing.
    override fun onSuccess(result: Void?) {
        (this.target as QueuedTask).run()
    }

    override fun onTimeSelected(hour: Int, minute: Int) {
        val act = target as TariffItemSettingsFragment
        act.editedItem?.startHour = hour
        act.editedItem?.startMinute = minute
        // The 12-hour form is used only when is12Hour is set. If editedItem is null, the hour and
        // minute writes are skipped and the text is set to null.
        if (act.is12Hour) {
            act.tvStartTime.text = act.editedItem?.getStartTime(true)
            return
        }
        act.tvStartTime.text = act.editedItem?.getStartTime(false)
    }

    override fun onError(throwable: Throwable?) {
    }
}
// replaced in ObjectHolderListener by QMUISlider.Callback forms:
//     override fun onStartMoving(qMUISlider: QMUISlider?) {    }
//     override fun onStopMoving(qMUISlider: QMUISlider?) {    }
//     override fun onTouchDown(qMUISlider: QMUISlider?) {    }
//     override fun onProgressChange(qMUISlider: QMUISlider?, progress: Int) {
//     override fun onTouchUp(qMUISlider: QMUISlider?) {    }
