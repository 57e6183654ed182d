/*
 * Contract for presenters that hold a view between attachView and detachView.
 */
package com.bravevik.qxt.ui.mvp;

public interface BasePresenter<V extends BaseView> {
	
	void attachView(V view);
	
	void detachView();
}
