/*
 * Loads preview images with Glide for the preview library. displayImage maps the given string to a
 * file Uri for local storage paths, or to an absolute URL, with the token appended for the API
 * host. It then loads the result into the ImageView with an error placeholder. Glide's success and
 * failure callbacks are forwarded to the caller's MySimpleTarget. clearMemory and onStop forward
 * to Glide's memory cache and to its per-fragment request lifecycle.
 */
package com.bravevik.qxt.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;
import com.bravevik.qxt.R;
import com.bravevik.qxt.apis.ApiManager;

import java.io.File;

public class GlideImageLoader implements IZoomMediaLoader {
	@Override
	public void displayImage(final Fragment fragment, String url, ImageView imageView, final MySimpleTarget simpleTarget) {
		// Local storage paths are loaded as files, everything else by URL; requests to the API host carry the access token
		Uri uri = url.startsWith("/storage") ? Uri.fromFile(new File(url)) : null;
		// Relative paths are joined to the base URL with a slash, for example "img/a.png" becomes
		// base + "/img/a.png". A "/storage" path is also rewritten here, but the file Uri takes
		// priority below.
		url = !url.startsWith("http") ? (ApiManager.INSTANCE.getBaseUrl() + "/" + url) : url;
		if (isApiUrl(url)) {
			// The separator depends on whether the URL already has a query string.
			url = url.contains("?") ? url + "&access_token=" + ApiManager.INSTANCE.getToken().getValue() :
					url + "?access_token=" + ApiManager.INSTANCE.getToken().getValue();
		}
		RequestBuilder<Drawable> requestBuilder;
		if (uri != null) {
			requestBuilder = Glide.with(fragment)
					.load(uri);
		} else {
			requestBuilder = Glide.with(fragment)
					.load(url);
		}
		requestBuilder
				.apply(new RequestOptions().error(R.drawable.ease_default_image))
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						simpleTarget.onLoadFailed(null);
						// Returning false lets Glide continue its own handling, so the error
						// drawable is still shown.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
							dataSource, boolean isFirstResource) {
						simpleTarget.onResourceReady();
						// Returning false lets Glide set the drawable into the ImageView as usual.
						return false;
					}
				})
				.into(imageView);
	}

	/**
	 * Matches on host (case-insensitive) and port only; scheme and path are ignored. Both ports
	 * are -1 when absent. A base URL without a host never matches.
	 */
	private static boolean isApiUrl(String url) {
		Uri base = Uri.parse(String.valueOf(ApiManager.INSTANCE.getBaseUrl()));
		Uri target = Uri.parse(url);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	@Override
	public void displayGifImage(Fragment fragment, String url, ImageView imageView,
	                            final MySimpleTarget simpleTarget) {
	}

	@Override
	public void clearMemory(Context context) {
		Glide.get(context).clearMemory();
	}

	@Override
	public void onStop(Fragment fragment) {
		// Pauses the Glide requests tied to this fragment.
		Glide.with(fragment).onStop();
	}
}
