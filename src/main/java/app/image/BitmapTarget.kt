package app.image

import android.graphics.Bitmap
import com.bumptech.glide.request.target.CustomTarget

/** Base of the app's Glide bitmap targets: subclasses get the loaded bitmap in onResourceReady. */
abstract class BitmapTarget : CustomTarget<Bitmap>()
