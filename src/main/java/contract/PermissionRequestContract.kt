package contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * The contract a launcher is registered with, by kind: 0 picks images from the system picker (the
 * result is a Uri), 1 asks for several permissions (a map of name to granted), any other kind
 * starts an activity for its ActivityResult.
 */
class PermissionRequestContract(val kind: Int) : ActivityResultContract<Any, Any?>() {
    @Suppress("UNCHECKED_CAST")
    private val contract = when (kind) {
        0 -> ActivityResultContracts.PickVisualMedia()
        1 -> ActivityResultContracts.RequestMultiplePermissions()
        else -> ActivityResultContracts.StartActivityForResult()
    } as ActivityResultContract<Any, Any?>

    override fun createIntent(context: Context, input: Any): Intent = contract.createIntent(context, input)

    override fun getSynchronousResult(context: Context, input: Any): SynchronousResult<Any?>? =
        contract.getSynchronousResult(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Any? = contract.parseResult(resultCode, intent)
}
