// Stand-in for the unserved com.developer.filepicker library's options: what the default-folder
// chooser sets.
package com.developer.filepicker.model

import java.io.File

object DialogConfigs {
    const val SINGLE_MODE = 0
    const val DIR_SELECT = 1
}

class DialogProperties {
    var selection_mode = DialogConfigs.SINGLE_MODE
    var selection_type = DialogConfigs.DIR_SELECT
    var extensions: Array<String>? = null
    var root = File("/")
}
