// Stand-in for MultiType-FilePicker's API as this app calls it; not the library.
package com.vincent.filepicker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import com.vincent.filepicker.Constant
import com.vincent.filepicker.filter.entity.NormalFile
import java.io.File

/**
 * Lists the files under external storage whose extension is one of the "Suffix" extras (all files
 * when none is given; case ignored, a leading dot allowed). With "MaxNumber" 1 a tap picks the
 * file; otherwise up to MaxNumber files are checked and OK returns them. The picked files go back
 * as RESULT_OK with a list of NormalFile under Constant.RESULT_PICK_FILE.
 */
open class NormalFilePickActivity : Activity() {
    protected val files = ArrayList<File>()
    protected lateinit var listView: ListView
    private var maxNumber = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        maxNumber = intent.getIntExtra(Constant.MAX_NUMBER, 1)
        val suffixes = (intent.getStringArrayExtra(Constant.SUFFIX) ?: emptyArray())
            .map { it.trim().removePrefix(".").lowercase() }.filter { it.isNotEmpty() }.toSet()
        listView = ListView(this)
        listView.choiceMode = if (maxNumber == 1) ListView.CHOICE_MODE_NONE else ListView.CHOICE_MODE_MULTIPLE
        listView.setOnItemClickListener { _, _, position, _ ->
            if (maxNumber == 1) {
                deliver(arrayListOf(files[position]))
            } else if (listView.checkedItemCount > maxNumber) {
                listView.setItemChecked(position, false)
            }
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        if (maxNumber != 1) {
            val ok = Button(this)
            ok.text = getString(android.R.string.ok)
            ok.setOnClickListener {
                val checked = listView.checkedItemPositions
                deliver(ArrayList(files.filterIndexed { i, _ -> checked.get(i) }))
            }
            layout.addView(ok)
        }
        setContentView(layout)
        val root = Environment.getExternalStorageDirectory()
        Thread {
            val found = root.walkTopDown().onEnter { !it.isHidden }
                .filter { it.isFile && (suffixes.isEmpty() || it.extension.lowercase() in suffixes) }.toList()
            runOnUiThread {
                if (isFinishing) return@runOnUiThread
                files.addAll(sortFiles(found))
                listView.adapter = ArrayAdapter(this,
                    if (maxNumber == 1) android.R.layout.simple_list_item_1 else android.R.layout.simple_list_item_multiple_choice,
                    files.map { it.toRelativeString(root) })
                onFilesListed()
            }
        }.start()
    }

    protected open fun sortFiles(found: List<File>): List<File> = found

    protected open fun onFilesListed() {}

    protected open fun deliver(picked: ArrayList<File>) {
        val result = ArrayList(picked.map { NormalFile(it.path) })
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(Constant.RESULT_PICK_FILE, result))
        finish()
    }
}
