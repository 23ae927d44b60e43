/*
 * Shows a list of modules as a horizontal strip with left and right arrows, and shows the details
 * of one tapped module in a panel below it. setData hands the list to ModuleAdapter and sizes the
 * strip. The arrow clicks and the scroll listener share adapter.currentIndex and adapter.lastIndex
 * to decide where to scroll. A tap calls bindModule, which inflates a layout chosen by the
 * module's pCode into contentLayout and fills it from the panels that Business looks up. A
 * background RefreshThread asks refreshHandler every five seconds to redraw the adapter, and it
 * runs only while the view is attached.
 */
package com.lorrotor.ralnolix.ui.widget.ModuleView

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.f_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.o_2
import androidx.recyclerview.widget.x_2

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.constant.ProductModel
import com.lorrotor.ralnolix.R

import textbind.TextBinder
import app.text.StringUtils
import moduleview.ModuleAdapter
import app.view.setOnClick
import textspan.HighlightSpan
import language.DateFormatHelper
import app.util2.StringKey
import language.StringManager
import textconcat.StringAppender
import numberpad.NumberPadder

import java.math.BigDecimal

/**
 * A LinearLayout that inflates R.layout.view_module into itself. It owns the strip's adapter and
 * scroll state and the detail panel for the selected module.
 */
class ModuleView : LinearLayout {

    /**
     * Set by each bindModule call. setTextColor uses it to draw the same module again in a new
     * color.
     */
    var currentModule: ModuleBean? = null
    /**
     * Replaced as a whole by setData. The adapter gets this initial empty list in init and gets
     * each later list in setData.
     */
    var modules = ArrayList<ModuleBean>()
    /**
     * Lets the global layout listener scroll to DEFAULT_INDEX only on the first layout pass, even
     * though the listener stays registered.
     */
    var initialized = false
    /**
     * When false, the scroll listener ignores every scroll state change, so the arrows and the
     * indices stay as they are.
     */
    var scrollEnabled = true

    /**
     * Applied to the name, the divider and every value and title view that bindModule fills. Its
     * value changes only through setTextColor.
     */
    private var textColor: Int = context.getColor(R.color.white)

    companion object {
        const val DEFAULT_INDEX = 0

        // Applies the span to every run of text that is not a number, sign, HH/LL marker or colon
        fun buildStyledText(text: String): SpannableStringBuilder {
            // The builder holds the original text. The spans are placed by index from formatted,
            // which works because each replacement below keeps the text length the same.
            val builder = SpannableStringBuilder()
            var formatted = text
            builder.append(text)
            // Digits, '.', '-', 'HH', 'LL' and ':' count as the value part. Every other run of
            // characters, such as a unit, gets the span.
            val shouldEmphasize = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-", "HH", "LL", ":")
            for (emphasized in shouldEmphasize) {
                // The replacement has one '@' per character, so for 'HH' it is '@@'. Every index
                // in formatted therefore points to the same character in text.
                val replace = buildString {
                    for (i in emphasized.indices) {
                        append('@')
                    }
                }
                // Example: '23.5°C' becomes '@@@@°C', so one span covers indices 4 to 6. '--%'
                // becomes '@@%', so only '%' is spanned.
                formatted = formatted.replace(emphasized, replace)
            }

            // Walks formatted once. It skips masked characters and, at each unmasked character,
            // finds the end of that unmasked run.
            var startIndex = 0
            while (startIndex < formatted.length) {
                if (formatted[startIndex] == '@') {
                    startIndex += 1
                    continue
                }
                var endIndex = startIndex + 1
                while (endIndex < formatted.length && formatted[endIndex] != '@') {
                    endIndex += 1
                }
                // The span covers [startIndex, endIndex). Because endIndex stops at the next '@'
                // or at the end, runs that sit next to each other never overlap.
                builder.setSpan(
                    HighlightSpan(),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startIndex = endIndex
            }
            return builder
        }
    }

    /**
     * Only this constructor exists, and it passes null attributes and style 0. Android needs a
     * (Context, AttributeSet) constructor to inflate a view from XML, so this view is created in
     * code.
     */
    constructor(context: Context) : super(context, null, 0)

    /**
     * The pCode whose layout is now in contentLayout. It starts at -1, so the first bindModule
     * always inflates a layout unless a module's pCode is also -1.
     */
    var lastPCode = -1

    /**
     * The full width of the strip when it shows five items. The value is rounded down to a
     * multiple of five. Example: 1080 px gives 1080*0.85/5 = 183.6, which becomes 183, so
     * itemWidth is 915. setData then divides it by 5 with no remainder.
     */
    var itemWidth = 0

    /**
     * Kotlin runs this block before the later property initializers and before the second init
     * block, so itemWidth is ready before setData can be called.
     */
    init {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        // Reads the size of the whole default display through WindowManager, not the width of this
        // view, so the result does not depend on layout.
        wm.defaultDisplay.getMetrics(displayMetrics)
        // Room for five modules on 85% of the screen width
        itemWidth = ((displayMetrics.widthPixels * 0.85 / 5).toInt()) * 5
    }

    /**
     * Handler() with no argument binds to the Looper of the thread that builds the view. The
     * adapter is therefore redrawn on that thread and never on RefreshThread. Only message code 1
     * does anything.
     */
    val refreshHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1)
                adapter.notifyDataSetChanged()
        }
    }

    /**
     * Null while detached. This initializer must stay above the second init block: Kotlin runs
     * initializers in declaration order, so if it were placed after the block it would overwrite
     * the thread started there with null.
     */
    private var refreshThread: RefreshThread? = null


    /**
     * All the lateinit views and helpers are assigned in the init block below. They must not be
     * read from code that runs earlier in construction.
     */
    lateinit var moduleRecycler: RecyclerView
    lateinit var leftArrow: ImageView
    lateinit var rightArrow: ImageView
    lateinit var nameView: TextView
    lateinit var contentLayout: RelativeLayout
    lateinit var dividerView: View
    lateinit var adapter: ModuleAdapter
    lateinit var layoutManager: LinearLayoutManager

    init {
        // With attachToRoot true, the layout's children are added to this LinearLayout. The
        // returned view is this view, so the lookups below search its subtree.
        val layout = LayoutInflater.from(context).inflate(R.layout.view_module, this, true)
        moduleRecycler = layout.findViewById(R.id.rvModule)
        leftArrow = layout.findViewById(R.id.ivLeft)
        rightArrow = layout.findViewById(R.id.ivRight)
        nameView = layout.findViewById(R.id.tvName)
        contentLayout = layout.findViewById(R.id.contentView)
        dividerView = layout.findViewById(R.id.line)

        // The adapter starts with the empty modules list. Items appear only after setData replaces
        // adapter.modules and calls notifyDataSetChanged.
        adapter = ModuleAdapter(context, modules)
        // Horizontal and not reversed, so position 0 is at the left. findFirstVisibleItemPosition,
        // which the arrows and the scroll listener use, counts from the left.
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        moduleRecycler.layoutManager = layoutManager
        val snapHelper: x_2 = o_2()
        snapHelper.a(moduleRecycler)
        moduleRecycler.adapter = adapter
        // The refresh loop starts with each ModuleView instance and posts a message every five
        // seconds until it is interrupted. It is interrupted on detach and started again on attach.
        refreshThread = RefreshThread().also { it.start() }

        // Both arrows get this fixed grey tint. setTextColor does not change it.
        leftArrow.setColorFilter(context.getColor(R.color.color_7f8080))
        rightArrow.setColorFilter(context.getColor(R.color.color_7f8080))

        // Steps one item back. If the first visible item is already the last position, it steps
        // back three. Example: with 8 modules and item 7 first visible, currentIndex goes from 7
        // to 4. Setting lastIndex above currentIndex tells the idle handler that the move went
        // backward.
        leftArrow.setOnClick {
            val first = layoutManager.findFirstVisibleItemPosition()
            if (first == adapter.modules.size - 1) {
                adapter.currentIndex -= 3
                adapter.lastIndex = first
            } else {
                adapter.currentIndex -= 1
                adapter.lastIndex = layoutManager.findFirstVisibleItemPosition()
            }
            // Keeps the index from going below 0 after a step of 1 or 3.
            if (adapter.currentIndex <= 0)
                adapter.currentIndex = 0

            moduleRecycler.smoothScrollToPosition(adapter.currentIndex)
        }

        // Steps one item forward and stops at the last position. lastIndex is the first visible
        // item before the scroll starts, which the idle handler compares against.
        rightArrow.setOnClick {
            adapter.currentIndex += 1

            if (adapter.currentIndex >= adapter.modules.size)
                adapter.currentIndex = adapter.modules.size - 1

            adapter.lastIndex = layoutManager.findFirstVisibleItemPosition()
            moduleRecycler.smoothScrollToPosition(adapter.currentIndex)
        }

        // Keeps currentIndex and the left arrow in line with what the user sees. Drags and arrow
        // scrolls both end in the IDLE case, which corrects the index and snaps the list to it.
        moduleRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (scrollEnabled) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            // Lists of five or fewer items fit in itemWidth, so they are left
                            // alone. Their left arrow keeps whatever visibility it had.
                            if (adapter.modules.size <= 5)
                                return
                            // The left arrow is hidden only when the leftmost item is visible.
                            // This handler never changes the right arrow.
                            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                                leftArrow.visibility = View.INVISIBLE
                            } else {
                                leftArrow.visibility = View.VISIBLE
                            }

                            // The value is -1 when no item is laid out. Returning here keeps -1
                            // out of the indices.
                            if (layoutManager.findFirstVisibleItemPosition() == -1)
                                return

                            // A backward move (lastIndex > currentIndex) sets the index one past
                            // the first visible item. A forward move sets it to the first visible
                            // item. If the two are equal, the index does not change. Example: from
                            // first visible 2, the right arrow sets currentIndex 3, and idle at
                            // first visible 3 keeps 3.
                            if (adapter.lastIndex > adapter.currentIndex) {
                                val next = layoutManager.findFirstVisibleItemPosition()
                                adapter.currentIndex = next + 1
                            } else if (adapter.lastIndex < adapter.currentIndex) {
                                adapter.currentIndex = layoutManager.findFirstVisibleItemPosition()
                            }
                            // This becomes the new baseline for the next move, and the scroll
                            // without animation makes the list rest exactly on currentIndex.
                            adapter.lastIndex = layoutManager.findFirstVisibleItemPosition()
                            moduleRecycler.scrollToPosition(adapter.currentIndex)
                        }
                        // A drag records where it started, so the IDLE and SETTLING cases can tell
                        // which way it went.
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            adapter.lastIndex = layoutManager.findFirstVisibleItemPosition()
                        }
                        RecyclerView.SCROLL_STATE_SETTLING -> {
                            // When the list moved back by at least one item from a baseline above
                            // 3, the index is moved forward by 2. Example: lastIndex 5 and
                            // currentIndex 4 give currentIndex 6.
                            if (adapter.lastIndex - adapter.currentIndex >= 1 && adapter.lastIndex > 3) {
                                adapter.currentIndex += 2
                            }
                            // isSmoothScrolling is true during arrow-driven
                            // smoothScrollToPosition. Only other settling scrolls, such as flings,
                            // jump straight to the first visible item.
                            if (!layoutManager.isSmoothScrolling)
                                moduleRecycler.scrollToPosition(layoutManager.findFirstVisibleItemPosition())
                        }
                    }
                }
            }
        })

        // The listener is called on every layout pass of the recycler. The initialized flag limits
        // the scroll to position 0 to the first pass.
        moduleRecycler.viewTreeObserver.addOnGlobalLayoutListener {
            if (!initialized) {
                initialized = true
                moduleRecycler.scrollToPosition(DEFAULT_INDEX)
            }
        }

        // The listener gets an adapter position and binds the module at that position in the
        // adapter's current list.
        adapter.setItemClickListener{
            bindModule(adapter.modules[it])
        }
        adapter.setItemLongClickListener {

        }
    }

    /**
     * Fills the detail panel for one module. It inflates a layout only when the pCode changes,
     * then looks up the main and module panels and fills the views of that layout. The second when
     * must pick the same layout group as the first, or findViewById returns null.
     */
    fun bindModule(module: ModuleBean) {
        currentModule = module
        // The display name and linkedPositionName are appended one after the other with no
        // separator.
        nameView.text = StringBuilder().append(module.panel?.getDisplayName(true)).append(module.panel?.linkedPositionName).toString()
        nameView.setTextColor(textColor)
        dividerView.setBackgroundColor(textColor)
        // When the same pCode is bound again, for example from setTextColor, the existing views
        // are kept and only their values and colors are set again. Any visibility left by an
        // earlier call also stays.
        synchronized(lastpCode@ lastPCode) {
            if (lastPCode != module.pCode) {
                contentLayout.removeAllViews()
                // pCodes that are unknown, and known pCodes with no case below, both get
                // view_module_unknown.
                when {
                    ProductModel.isKnownPCode(module.pCode) -> {
                        when (module.pCode) {
                            ProductModel.hcs666frfx86.pCode,
                            ProductModel.hcs005frf71.pCode,
                            -> {
                                LayoutInflater.from(context)
                                    .inflate(R.layout.view_module_666x, contentLayout, true)
                            }

                            ProductModel.hcs008frf80.pCode,
                            ProductModel.telrovex87.pCode,
                            -> {
                                LayoutInflater.from(context)
                                    .inflate(R.layout.view_module_common, contentLayout, true)
                            }

                            ProductModel.htv103frf31.pCode,
                            ProductModel.htv203frf32.pCode,
                            -> {
                                LayoutInflater.from(context)
                                    .inflate(R.layout.view_module_103, contentLayout, true)
                            }

                            ProductModel.htp115frf33.pCode -> {
                                LayoutInflater.from(context)
                                    .inflate(R.layout.view_module_115, contentLayout, true)
                            }

                            else -> {
                                LayoutInflater.from(context)
                                    .inflate(R.layout.view_module_unknown, contentLayout, true)
                            }
                        }
                    }

                    else -> {
                        LayoutInflater.from(context)
                            .inflate(R.layout.view_module_unknown, contentLayout, true)
                    }
                }
                // Recorded only after a layout has been inflated, so the next bind of the same
                // product type reuses it.
                lastPCode = module.pCode
            }
        }

        // The root of the layout inflated above. Every branch below searches for its views from
        // this root.
        val itemView = contentLayout.getChildAt(0)

        // Either panel may be null. Every branch that reads values treats a null panel or isTakeOn
        // false as offline. The module panel is found by mid, addr and port, with DEFAULT_INDEX 0
        // as the last argument.
        val mainPanel = Business.getMainDevicePanel(Business.deviceList, module.mid)
        val modulePanel = Business.getSubDevicePanel(
            Business.deviceList,
            module.mid,
            module.addr,
            module.port, DEFAULT_INDEX
        )


        // Both codes that share view_module_common are handled separately here, because they show
        // different titles and units in the same four TextViews.
        when {
            ProductModel.isKnownPCode(module.pCode) -> {
                when (module.pCode) {
                    ProductModel.hcs666frfx86.pCode,
                    ProductModel.hcs005frf71.pCode,
                    -> {
                        val tvValue1 = itemView.findViewById<TextView>(R.id.tvValue1)
                        val tvValue2 = itemView.findViewById<TextView>(R.id.tvValue2)
                        tvValue1.setTextColor(textColor)
                        tvValue2.setTextColor(textColor)

                        // Business.mHome must be set here, otherwise !! throws
                        // NullPointerException. The same holds for the other branches that use
                        // mHome!!.
                        val home = Business.mHome!!
                        // temperatureUnit 0 picks the Celsius label. Any other value picks
                        // Fahrenheit.
                        val unit = if (home.temperatureUnit == 0) {
                            StringManager.get(StringKey.UNIT_TEMPERATURE_CELSIUS)
                        } else {
                            StringManager.get(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                        }

                        if (mainPanel != null && mainPanel.isTakeOn && modulePanel != null && modulePanel.isTakeOn) {
                            // Three exact sentinel values put '--', 'HH' or 'LL' in place of the
                            // number. Any other reading goes through BigDecimal built from the
                            // Float's string, so 23.5f becomes 23.5 and not its binary expansion,
                            // and then through StringUtils.formatDecimal.
                            val temperatureStr = if (modulePanel.displayTemperature == 5000.0f) {
                                (f_2.n("--", unit))
                            } else if (modulePanel.displayTemperature == 32767.0f) {
                                (f_2.n("HH", unit))
                            } else if (modulePanel.displayTemperature == -32768.0f) {
                                (f_2.n("LL", unit))
                            } else {
                                (f_2.n(
                                        StringUtils.formatDecimal(
                                                BigDecimal(
                                                        modulePanel.displayTemperature.toString()
                                                ), 1,
                                                4,
                                                "BigDecimal(subPanel.disp\u2026             ).toString()",
                                        ),
                                        unit
                                    )
                                    )
                            }
                            // A humidity of -1 shows '--%'. Any other value goes through
                            // StringAppender.appendTo with '%'.
                            val humidityString = if (modulePanel.humidity != -1) {
                                (StringAppender.appendTo(modulePanel, StringBuilder(), '%'))
                            } else {
                                ("--%")
                            }
                            tvValue1.setText(
                                buildStyledText(temperatureStr),
                                TextView.BufferType.SPANNABLE
                            )
                            tvValue2.setText(
                                buildStyledText(humidityString),
                                TextView.BufferType.SPANNABLE
                            )
                        } else {
                            // When either panel is offline, both lines show placeholders, and
                            // buildStyledText still styles the unit.
                            tvValue1.setText(
                                buildStyledText("--" + unit),
                                TextView.BufferType.SPANNABLE
                            )
                            tvValue2.setText(
                                buildStyledText("--%"),
                                TextView.BufferType.SPANNABLE
                            )
                        }
                    }

                    // Volume readings: volumeUnit 0 picks litres and any other value picks
                    // gallons. The title texts are set on every bind because this layout is shared
                    // with the rainfall branch.
                    ProductModel.hcs008frf80.pCode -> {
                        val tvValue1Title = itemView.findViewById<TextView>(R.id.tvValue1Title)
                        val tvValue1 = itemView.findViewById<TextView>(R.id.tvValue1)
                        val tvValue2Title = itemView.findViewById<TextView>(R.id.tvValue2Title)
                        val tvValue2 = itemView.findViewById<TextView>(R.id.tvValue2)
                        tvValue1Title.setTextColor(textColor)
                        tvValue1.setTextColor(textColor)
                        tvValue2Title.setTextColor(textColor)
                        tvValue2.setTextColor(textColor)

                        val home = Business.mHome!!
                        val unit = if (home.volumeUnit == 0)  StringManager.get(StringKey.UNIT_CAPACITY_L) else StringManager.get(
                            StringKey.UNIT_CAPACITY_GAL
                        )

                        TextBinder.bind(StringManager, StringKey.DEVICE_TODAY_WATER_USAGE, tvValue1Title)

                        tvValue2Title.text = StringManager.get(StringKey.COMMON_TOTAL)

                        if (mainPanel != null && mainPanel.isTakeOn && modulePanel != null &&
                            modulePanel.isTakeOn
                        ) {
                            tvValue1.setText(
                                buildStyledText(
                                    if (modulePanel.todayWaterUsage == -1.0f) {
                                        f_2.n("--", unit)
                                    } else {
                                        modulePanel.todayWaterUsage.toString() + unit
                                    }
                                ),
                                TextView.BufferType.SPANNABLE
                            )
                            tvValue2.setText(
                                buildStyledText(
                                    if (modulePanel.totalWaterUsage == -1.0f) {
                                        f_2.n("--", unit)
                                    } else {
                                        modulePanel.totalWaterUsage.toString() + unit
                                    }
                                ),
                                TextView.BufferType.SPANNABLE
                            )
                        } else {
                            tvValue1.setText(buildStyledText("--$unit"), TextView.BufferType.SPANNABLE)
                            tvValue2.setText(buildStyledText("--$unit"), TextView.BufferType.SPANNABLE)
                        }
                    }

                    // Rainfall over 24 hours and over 7 days: lengthUnit 0 picks millimetres and
                    // any other value picks inches. The values are shown as they are, with no
                    // sentinel check.
                    ProductModel.telrovex87.pCode -> {
                        val tvValue1Title = itemView.findViewById<TextView>(R.id.tvValue1Title)
                        val tvValue1 = itemView.findViewById<TextView>(R.id.tvValue1)
                        val tvValue2Title = itemView.findViewById<TextView>(R.id.tvValue2Title)
                        val tvValue2 = itemView.findViewById<TextView>(R.id.tvValue2)
                        tvValue1Title.setTextColor(textColor)
                        tvValue1.setTextColor(textColor)
                        tvValue2Title.setTextColor(textColor)
                        tvValue2.setTextColor(textColor)

                        TextBinder.bind(StringManager, StringKey.DEVICE_24_HOUR_ACCUMULATED, tvValue1Title)

                        tvValue2Title.text = StringManager.get(StringKey.DEVICE_7_DAY_ACCUMULATED)

                        val home = Business.mHome!!
                        val unit =
                            if (home.lengthUnit == 0) StringManager.get(StringKey.UNIT_LENGTH_MM) else StringManager.get(
                                StringKey.UNIT_LENGTH_INCH
                            )

                        if (mainPanel != null && mainPanel.isTakeOn && modulePanel != null &&
                            modulePanel.isTakeOn
                        ) {
                            tvValue1.setText(
                                buildStyledText(modulePanel.oneDayRainfall.toString() + unit),
                                TextView.BufferType.SPANNABLE
                            )
                            tvValue2.setText(
                                buildStyledText(modulePanel.sevenDayRainfall.toString() + unit),
                                TextView.BufferType.SPANNABLE
                            )
                        } else {
                            tvValue1.setText(buildStyledText("--$unit"), TextView.BufferType.SPANNABLE)
                            tvValue2.setText(buildStyledText("--$unit"), TextView.BufferType.SPANNABLE)
                        }
                    }

                    // Status priority: a leak or bat 3 is checked first, even when offline. Next
                    // comes offline, and then workMode. The safe calls let a null panel fall
                    // through to the offline case.
                    ProductModel.htv103frf31.pCode,
                    ProductModel.htv203frf32.pCode,
                    -> {
                        val llStatus = itemView.findViewById<LinearLayout>(R.id.llStatus)
                        val ivStatus = itemView.findViewById<ImageView>(R.id.ivStatus)
                        val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
                        val llDate = itemView.findViewById<LinearLayout>(R.id.llDate)
                        val tvValue1Title = itemView.findViewById<TextView>(R.id.tvValue1Title)
                        val tvValue1 = itemView.findViewById<TextView>(R.id.tvValue1)
                        val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
                        val tvValue2Title = itemView.findViewById<TextView>(R.id.tvValue2Title)
                        val tvValue2 = itemView.findViewById<TextView>(R.id.tvValue2)

                        ivStatus.setColorFilter(textColor)
                        tvStatus.setTextColor(textColor)
                        tvValue1Title.setTextColor(textColor)
                        tvValue1.setTextColor(textColor)
                        tvDate.setTextColor(textColor)
                        tvValue2Title.setTextColor(textColor)
                        tvValue2.setTextColor(textColor)

                        val mainOffline = mainPanel == null || !mainPanel.isTakeOn
                        val subOffline =
                            mainOffline || modulePanel == null || !modulePanel.isTakeOn

                        if (modulePanel?.isWaterLeak == true || modulePanel?.bat == 3) {
                            llDate.visibility = View.GONE
                            llStatus.visibility = View.VISIBLE
                            ivStatus.visibility = View.GONE
                            // modulePanel is non-null here because the condition above held
                            // through one of its safe calls.
                            if (modulePanel!!.isWaterLeak) {
                                TextBinder.bind(StringManager, StringKey.STATUS_LEAKING, tvStatus)
                            } else if (modulePanel.bat == 3) {
                                TextBinder.bind(StringManager, StringKey.STATUS_LOW_POWER, tvStatus)
                            }

                        } else if (subOffline) {
                            llStatus.visibility = View.VISIBLE
                            llDate.visibility = View.GONE
                            ivStatus.visibility = View.VISIBLE
                            ivStatus.setImageResource(R.mipmap.img_subdevice_off)
                            TextBinder.bind(StringManager, StringKey.STATUS_OFFLINE, tvStatus)

                        } else {
                            // Modes 1 and 2 show the watering status, and mode 0 shows the next
                            // plan. Any other mode changes nothing, so a reused layout keeps the
                            // visibility and text from the previous bind.
                            when (modulePanel!!.workMode) {
                                1, 2 -> {
                                    llDate.visibility = View.GONE
                                    llStatus.visibility = View.VISIBLE
                                    ivStatus.visibility = View.VISIBLE
                                    ivStatus.setImageResource(R.mipmap.img_working)
                                    TextBinder.bind(StringManager, StringKey.STATUS_WATERING, tvStatus)
                                }
                                0 -> {
                                    // The id must split on '_' into at least two parts, with an
                                    // integer second part. Otherwise the index or toInt throws.
                                    val oid = modulePanel.id.split("_")
                                    val subDevice = Business.getSubDevice(oid[0], oid[1].toInt())
                                    val time = subDevice?.getPortNextPlanTime(modulePanel.port) ?: ""
                                    // Only a 16-character time is sliced. The slices read the year
                                    // at [0,4), month [5,7), day [8,10), hour [11,13) and minute
                                    // [14,16), so the separators at 4, 7, 10 and 13 are skipped.
                                    if (time.isEmpty() || time.length != 16) {
                                        llDate.visibility = View.GONE
                                        llStatus.visibility = View.VISIBLE
                                        ivStatus.visibility = View.VISIBLE
                                        ivStatus.setImageResource(R.mipmap.img_subdevice_no_work)
                                        TextBinder.bind(StringManager, StringKey.STATUS_ONLINE, tvStatus)
                                    } else {
                                        llDate.visibility = View.VISIBLE
                                        llStatus.visibility = View.GONE
                                        tvValue1Title.text = StringManager.get(StringKey.NEXT_PLAN_TIME)
                                        val yearStr = time.substring(0, 4)
                                        val monthStr = time.substring(5, 7)
                                        val dayStr = time.substring(8, 10)
                                        var hourStr = time.substring(11, 13)
                                        val minuteStr = time.substring(14, 16)

                                        // The date pattern comes from mHome.dateFormat and may be
                                        // null. Its literal 'yyyy', 'MM' and 'dd' tokens are
                                        // replaced by plain string substitution.
                                        tvDate.text =  DateFormatHelper.formatFor(
                                            Business.mHome?.dateFormat
                                        )
                                            .format.replace("yyyy", yearStr).replace("MM", monthStr)
                                            .replace("dd", dayStr)

                                        val home = Business.mHome!!
                                        // timeUnit 1 means 12-hour time. Hour 0 becomes '12' with
                                        // the morning label, hour 12 stays '12' with the afternoon
                                        // label, and hour 13 becomes 1 and goes through
                                        // NumberPadder.pad with '0'.
                                        if (home.timeUnit == 1) {
                                            val hour = hourStr.toInt()
                                            val amPm = if (hour < 12) {
                                                StringManager.get(StringKey.DAY_MORNING)
                                            } else {
                                                StringManager.get(StringKey.DAY_AFTERNOON)
                                            }
                                            hourStr = run {
                                                if (hour < 12) {
                                                    if (hour == 0) {
                                                        "12"
                                                    } else if (hour < 10) {
                                                        NumberPadder.pad('0', hour)
                                                    } else {
                                                        hour.toString()
                                                    }
                                                } else {
                                                    val displayHour = if (hour == 12) {
                                                        12
                                                    } else {
                                                        hour - 12
                                                    }
                                                    if (displayHour < 10) {
                                                        NumberPadder.pad('0', displayHour)
                                                    } else {
                                                        displayHour.toString()
                                                    }
                                                }
                                            }
                                            tvValue1.setText(
                                                buildStyledText("$hourStr:$minuteStr$amPm"),
                                                TextView.BufferType.SPANNABLE
                                            )
                                        } else {
                                            tvValue1.setText(
                                                buildStyledText("$hourStr:$minuteStr"),
                                                TextView.BufferType.SPANNABLE
                                            )
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }

                        // Holds Business.mHome. Its volumeUnit chooses unit2, the volume label for
                        // the last water usage.
                        val unit = Business.mHome!!
                        // This line runs for every status above, including alarms. The value shows
                        // '--' only when offline.
                        val waterConsumption =
                            if (subOffline) "--" else modulePanel!!.lastWaterCons
                        val unit2 =
                            if (unit.volumeUnit == 0) StringManager.get(StringKey.UNIT_CAPACITY_L)
                            else StringManager.get(StringKey.UNIT_CAPACITY_GAL)
                        tvValue2.setText(
                            buildStyledText(waterConsumption.toString() + unit2),
                            TextView.BufferType.SPANNABLE
                        )
                        // The title is set through NumberPadder.bindWithSeparator with the given
                        // separator strings on every bind, because the view is reused.
                        NumberPadder.bindWithSeparator(
                            StringManager,
                            StringKey.DEVICE_LAST_WATER_USAGE,
                            "\n", "",
                            tvValue2Title
                        )
                    }

                    // Like the branch above, but a water shortage takes the place of a leak, and
                    // only workMode 1 counts as watering. In mode 0 the status row and the date
                    // row are both visible. This layout has no second value line.
                    ProductModel.htp115frf33.pCode -> {
                        val llStatus = itemView.findViewById<LinearLayout>(R.id.llStatus)
                        val ivStatus = itemView.findViewById<ImageView>(R.id.ivStatus)
                        val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
                        val llDate = itemView.findViewById<LinearLayout>(R.id.llDate)
                        val tvValue1Title = itemView.findViewById<TextView>(R.id.tvValue1Title)
                        val tvValue1 = itemView.findViewById<TextView>(R.id.tvValue1)
                        val tvDate = itemView.findViewById<TextView>(R.id.tvDate)

                        ivStatus.setColorFilter(textColor)
                        tvStatus.setTextColor(textColor)
                        tvValue1Title.setTextColor(textColor)
                        tvValue1.setTextColor(textColor)
                        tvDate.setTextColor(textColor)

                        val mainOffline = mainPanel == null || !mainPanel.isTakeOn
                        val subOffline =
                            mainOffline || modulePanel == null || !modulePanel.isTakeOn

                        if (modulePanel?.isWaterShortage == true || modulePanel?.bat == 3) {
                            llDate.visibility = View.GONE
                            llStatus.visibility = View.VISIBLE
                            ivStatus.visibility = View.GONE
                            if (modulePanel!!.isWaterShortage) {
                                TextBinder.bind(StringManager, StringKey.STATUS_WATER_SHORTAGE, tvStatus)
                            } else if (modulePanel.bat == 3) {
                                TextBinder.bind(StringManager, StringKey.STATUS_LOW_POWER, tvStatus)
                            }

                        } else if (subOffline) {
                            llStatus.visibility = View.VISIBLE
                            llDate.visibility = View.GONE
                            ivStatus.visibility = View.VISIBLE
                            ivStatus.setImageResource(R.mipmap.img_subdevice_off)
                            TextBinder.bind(StringManager, StringKey.STATUS_OFFLINE, tvStatus)

                        } else {
                            when (modulePanel!!.workMode) {
                                1 -> {
                                    llDate.visibility = View.GONE
                                    llStatus.visibility = View.VISIBLE
                                    ivStatus.visibility = View.VISIBLE
                                    ivStatus.setImageResource(R.mipmap.img_working)
                                    TextBinder.bind(StringManager, StringKey.STATUS_WATERING, tvStatus)
                                }
                                0 -> {
                                    val oid = modulePanel.id.split("_")
                                    val subDevice = Business.getSubDevice(oid[0], oid[1].toInt())
                                    val time = subDevice?.getPortNextPlanTime(modulePanel.port) ?: ""

                                    llDate.visibility = View.VISIBLE
                                    llStatus.visibility = View.VISIBLE
                                    ivStatus.visibility = View.VISIBLE
                                    ivStatus.setImageResource(R.mipmap.img_subdevice_no_work)
                                    TextBinder.bind(StringManager, StringKey.STATUS_ONLINE, tvStatus)

                                    tvValue1Title.text = StringManager.get(StringKey.NEXT_PLAN_TIME)
                                    // Without a usable 16-character time, the value shows the
                                    // DEVICE_BAT_NONE text and the date is cleared, so a reused
                                    // layout shows no old date.
                                    if (time.isEmpty() || time.length != 16) {
                                        tvValue1.text = StringManager.get(StringKey.DEVICE_BAT_NONE)
                                        tvDate.text = ("")
                                    } else {
                                        val yearStr = time.substring(0, 4)
                                        val monthStr = time.substring(5, 7)
                                        val dayStr = time.substring(8, 10)
                                        val hourStr = time.substring(11, 13)
                                        val minuteStr = time.substring(14, 16)
                                        val dateStr =  DateFormatHelper.formatFor(Business.mHome?.dateFormat).format.replace("yyyy", yearStr)
                                            .replace("MM", monthStr).replace("dd", dayStr)
                                        tvDate.text = (dateStr)
                                        val home = Business.mHome!!
                                        // Same 12-hour conversion as the branch above, stored in
                                        // ampmHourStr so that hourStr keeps the 24-hour value for
                                        // the else path.
                                        if (home.timeUnit == 1) {
                                            val hour = hourStr.toInt()
                                            val ampm = if (hour < 12) {
                                                StringManager.get(StringKey.DAY_MORNING)
                                            } else {
                                                StringManager.get(StringKey.DAY_AFTERNOON)
                                            }

                                            val ampmHourStr = run {
                                                if (hour < 12) {
                                                    if (hour == 0) {
                                                        "12"
                                                    } else if (hour < 10) {
                                                        NumberPadder.pad('0', hour)
                                                    } else {
                                                        hour.toString()
                                                    }
                                                } else {
                                                    if (hour == 12) {
                                                        "12"
                                                    } else {
                                                        val ampmHour = hour - 12
                                                        if (ampmHour < 10) {
                                                            NumberPadder.pad('0', ampmHour)
                                                        } else {
                                                            ampmHour.toString()
                                                        }
                                                    }
                                                }
                                            }
                                            tvValue1.setText(
                                                buildStyledText("$ampmHourStr:$minuteStr$ampm"),
                                                TextView.BufferType.SPANNABLE
                                            )
                                        } else {
                                            tvValue1.setText(
                                                buildStyledText("$hourStr:$minuteStr"),
                                                TextView.BufferType.SPANNABLE
                                            )
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }
                    }

                    else -> { }
                }
            }

            else -> {
                // Unknown products only get their two value views colored. Their text stays as the
                // layout defines it.
                val tvValue1 = itemView.findViewById<TextView>(R.id.tvValue1)
                val tvValue2 = itemView.findViewById<TextView>(R.id.tvValue2)
                tvValue1.setTextColor(textColor)
                tvValue2.setTextColor(textColor)
            }
        }
    }

    /**
     * Replaces the list, clamps both adapter indices to the new size and redraws. The view's
     * visibility switches only between VISIBLE and GONE, so an INVISIBLE view stays INVISIBLE.
     */
    fun setData(modules: ArrayList<ModuleBean>) {
        this.modules = modules
        if (visibility == View.VISIBLE && modules.isEmpty()) {
            visibility = View.GONE
        } else if (visibility == View.GONE && modules.isNotEmpty()) {
            visibility = View.VISIBLE
        }
        adapter.modules = this.modules

        // On an empty list the indices are not clamped, because size - 1 would be -1.
        if (adapter.modules.isNotEmpty()) {
            if (adapter.lastIndex > adapter.modules.size - 1)
                adapter.lastIndex = adapter.modules.size - 1

            if (adapter.currentIndex > adapter.modules.size - 1)
                adapter.currentIndex = adapter.modules.size - 1
        }
        adapter.notifyDataSetChanged()
        val moduleCount = modules.size

        // One to four modules get itemWidth / 5 each. Example: itemWidth 915 with 3 modules gives
        // 183*3 = 549. Zero or five or more modules use the full itemWidth.
        if (itemWidth != 0) {
            if (moduleCount < 5 && moduleCount != 0) {
                val params = moduleRecycler.layoutParams
                params.width = (itemWidth / 5) * moduleCount
                moduleRecycler.layoutParams = params
            } else {
                val params = moduleRecycler.layoutParams
                params.width = itemWidth
                moduleRecycler.layoutParams = params
            }
        }
    }

    /**
     * Rebinds the current module with the new color. Because its pCode is unchanged, the existing
     * layout is reused.
     */
    fun setTextColor(color: Int) {
        textColor = color
        currentModule?.let {
            bindModule(it)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The thread started in init is still set at the first attach, so only a reattach after
        // onDetachedFromWindow starts a new loop.
        if (refreshThread == null) {
            refreshThread = RefreshThread().also { it.start() }
        }
    }

    /**
     * Stops the loop and removes any queued code-1 message, so a message sent just before detach
     * does not redraw the adapter afterwards.
     */
    override fun onDetachedFromWindow() {
        refreshThread?.interrupt()
        refreshThread = null
        refreshHandler.removeMessages(1)
        super.onDetachedFromWindow()
    }

    /**
     * An inner class, so it calls this view's refreshHandler. It sleeps five seconds, then sends
     * message 1, and repeats until stopped.
     */
    inner class RefreshThread : Thread() {
        var stopped = false
        override fun run() {
            while (!stopped) {
                try {
                    sleep(5000)
                } catch (e: InterruptedException) {
                    // An interrupt during sleep ends the loop before it sends another message.
                    stopped = true
                    break
                }
                refreshHandler.sendEmptyMessage(1)
            }
        }

        /**
         * Sets stopped as well, so an interrupt that arrives while the thread is not sleeping
         * still ends the loop at the next check of while (!stopped).
         */
        override fun interrupt() {
            super.interrupt()
            stopped = true
        }
    }
}
