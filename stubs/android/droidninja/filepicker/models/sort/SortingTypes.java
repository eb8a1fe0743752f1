// Stand-in for Android-FilePicker's API as this app calls it; not the library.
package droidninja.filepicker.models.sort;

/** How the picker orders the files it lists: by file name, or as found on storage. */
public enum SortingTypes {
    name, none
}
