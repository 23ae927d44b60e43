package contract

import app.mvp.ViewRef

/** The smart speaker list page (the view of the presenter holding the speaker-list client). */
interface SmartSpeakerListView : ViewRef
