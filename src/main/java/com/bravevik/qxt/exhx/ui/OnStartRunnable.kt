/*
 * Loads the saved whiteboard strokes of the fragment's conversation on an IO thread and replays
 * them on the main thread. The board is cleared before the strokes are added, so repeated runs do
 * not duplicate them. The show button is revealed when strokes exist but the board is not visible.
 */
package com.bravevik.qxt.exhx.ui

import android.view.View
import android.widget.FrameLayout

import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.WhiteBoardStrokeUtils
import com.bravevik.qxt.view.WhiteBoardView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OnStartRunnable(private val fragment: ExEaseChatFragment):Runnable {

    override fun run() {
        Observable.fromCallable {
            WhiteBoardStrokeUtils.getStrokesByConversationId(fragment.conversation.conversationId())
        }.onErrorReturn { ArrayList() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list: List<WhiteBoardView.Stroke> ->
                    if (fragment.isAdded) {
                        fragment.requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).clearStrokes()
                        fragment.requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).addStrokes(list)
                        if (list.isNotEmpty() && fragment.requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).visibility != View.VISIBLE) {
                            val flShowWhiteBoard: FrameLayout = fragment.requireView().findViewById(R.id.flShowWhiteBoard)
                            flShowWhiteBoard.visibility = View.VISIBLE
                        }
                    }
                }
    }
}
