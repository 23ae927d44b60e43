package launcher

import androidx.activity.result.ActivityResultLauncher

/** A launcher registered with contract.PermissionRequestContract. */
typealias PermissionLauncher = ActivityResultLauncher<Any>
