/*
 * Contract for MVP views, which need only supply an Android Context.
 */
package com.bravevik.qxt.ui.mvp;

import android.content.Context;

public interface BaseView {

	Context getContext();
}
