package carousel.snap

import androidx.recyclerview.widget.RecyclerView

/** The plain list adapter the app's adapters extend: a RecyclerView.Adapter over any ViewHolder. */
typealias ItemAdapter = RecyclerView.Adapter<RecyclerView.ViewHolder>
