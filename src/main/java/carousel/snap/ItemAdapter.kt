package carousel.snap

import androidx.recyclerview.widget.RecyclerView

/** Base of the app's list adapters: a RecyclerView adapter over plain view holders. */
abstract class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
