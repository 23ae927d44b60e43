package contract

import app.mvp.ViewRef

/** The smart-scene tab (SpSmartFragment), the view of its scene requests. */
interface SmartSceneView : ViewRef
