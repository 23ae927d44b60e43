package callbacks

import com.lorrotor.ralnolix.R

/** The attribute sets the app's custom views read from their layout attributes (R.styleable). */
object ProgressAttrs {
    @JvmField val styleable: IntArray = R.styleable.CommonProgress
    @JvmField val glowButtonAttrs: IntArray = R.styleable.GlowButton
    @JvmField val imageButtonAttrs: IntArray = R.styleable.HGImageButton
    @JvmField val MediumBoldTextView: IntArray = R.styleable.MediumBoldTextView
    @JvmField val RadiusImageView: IntArray = R.styleable.RadiusImageView
    @JvmField val SideIndexBar: IntArray = R.styleable.SideIndexBar
    @JvmField val timePicker: IntArray = R.styleable.HGTimePicker
    @JvmField val minuteDurationPicker: IntArray = R.styleable.HGMinuteDurationPicker
    @JvmField val verifyCodeViewAttrs: IntArray = R.styleable.VerifyCodeView
    @JvmField val warningTextViewAttrs: IntArray = R.styleable.WarningTextView
}
