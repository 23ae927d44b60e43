package app.home

/** What ColorDiyView reports a picked colour to (the colour dialog's callback). */
interface ColorChangeListener
