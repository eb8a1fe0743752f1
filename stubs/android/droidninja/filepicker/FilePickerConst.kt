// Stand-in for Android-FilePicker's API as this app calls it; not the library.
package droidninja.filepicker

object FilePickerConst {
    /** Result extra: the picked paths, an ArrayList of String. */
    const val KEY_SELECTED_MEDIA = "SELECTED_PHOTOS"

    /** Request code pickPhoto starts the picker with. */
    const val REQUEST_CODE_PHOTO = 233
}
