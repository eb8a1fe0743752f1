// Stand-in for Android-FilePicker's API as this app calls it; not the library.
package droidninja.filepicker

import android.content.Intent
import androidx.fragment.app.Fragment
import com.vincent.filepicker.Constant
import droidninja.filepicker.models.sort.SortingTypes

/**
 * Collects what the picker lists (images, videos, files with the given extensions) and starts
 * FilePickerActivity; the picked paths come back to onActivityResult under
 * FilePickerConst.REQUEST_CODE_PHOTO, as FilePickerConst.KEY_SELECTED_MEDIA. The picker has no
 * camera tile, so enableCameraSupport and setCameraPlaceholder change nothing.
 */
class FilePickerBuilder private constructor() {
    private var maxCount = 9
    private var selectedFiles = ArrayList<String>()
    private var videos = false
    private var images = true
    private val fileTypes = ArrayList<String>()
    private var theme = 0
    private var orientation = -1
    private var sortByName = false

    companion object {
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()
    }

    fun setMaxCount(maxCount: Int) = apply { this.maxCount = maxCount }

    fun setSelectedFiles(selectedFiles: ArrayList<String>) = apply { this.selectedFiles = selectedFiles }

    fun enableVideoPicker(enabled: Boolean) = apply { videos = enabled }

    fun enableImagePicker(enabled: Boolean) = apply { images = enabled }

    fun enableCameraSupport(enabled: Boolean) = this

    fun setCameraPlaceholder(drawable: Int) = this

    fun addFileSupport(title: String, extensions: Array<String>) = apply { fileTypes.addAll(extensions) }

    fun setActivityTheme(theme: Int) = apply { this.theme = theme }

    fun withOrientation(orientation: Int) = apply { this.orientation = orientation }

    fun sortDocumentsBy(type: SortingTypes) = apply { sortByName = type == SortingTypes.name }

    fun pickPhoto(fragment: Fragment, requestCode: Int = FilePickerConst.REQUEST_CODE_PHOTO) {
        val suffixes = ArrayList(fileTypes)
        if (images) suffixes.addAll(listOf("jpg", "jpeg", "png", "gif", "bmp", "webp"))
        if (videos) suffixes.addAll(listOf("mp4", "3gp", "mkv", "webm"))
        val intent = Intent(fragment.requireContext(), FilePickerActivity::class.java)
            .putExtra(Constant.MAX_NUMBER, maxCount)
            .putExtra(Constant.SUFFIX, suffixes.toTypedArray())
            .putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, selectedFiles)
            .putExtra(FilePickerActivity.EXTRA_THEME, theme)
            .putExtra(FilePickerActivity.EXTRA_ORIENTATION, orientation)
            .putExtra(FilePickerActivity.EXTRA_SORT_BY_NAME, sortByName)
        fragment.startActivityForResult(intent, requestCode)
    }
}
