/*
 * Shows the download layout in a plain dialog that can be cancelled by touching outside it.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import com.bravevik.qxt.R

class DownLoadApkDialog(context: Context, val callback: ((String) -> Unit)? = null) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_download_apk)
        setCanceledOnTouchOutside(true)
    }

}
