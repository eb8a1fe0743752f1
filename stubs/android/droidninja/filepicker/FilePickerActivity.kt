// Stand-in for Android-FilePicker's API as this app calls it; not the library.
package droidninja.filepicker

import android.content.Intent
import android.os.Bundle
import com.vincent.filepicker.activity.NormalFilePickActivity
import java.io.File

/**
 * The picker FilePickerBuilder starts: the same file list as NormalFilePickActivity, in the
 * builder's theme, orientation and order, with the already selected files checked; the picked
 * paths go back under FilePickerConst.KEY_SELECTED_MEDIA.
 */
class FilePickerActivity : NormalFilePickActivity() {
    companion object {
        const val EXTRA_THEME = "theme"
        const val EXTRA_ORIENTATION = "orientation"
        const val EXTRA_SORT_BY_NAME = "sortByName"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = intent.getIntExtra(EXTRA_THEME, 0)
        if (theme != 0) setTheme(theme)
        requestedOrientation = intent.getIntExtra(EXTRA_ORIENTATION, -1)
        super.onCreate(savedInstanceState)
    }

    override fun sortFiles(found: List<File>): List<File> =
        if (intent.getBooleanExtra(EXTRA_SORT_BY_NAME, false)) found.sortedBy { it.name.lowercase() } else found

    override fun onFilesListed() {
        val selected = intent.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA) ?: return
        files.forEachIndexed { i, file -> if (file.path in selected) listView.setItemChecked(i, true) }
    }

    override fun deliver(picked: ArrayList<File>) {
        setResult(RESULT_OK, Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, ArrayList(picked.map { it.path })))
        finish()
    }
}
