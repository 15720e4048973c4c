/*
 * Loads images with Glide into ImageViews, ViewGroup backgrounds or a focus-aware
 * StateListDrawable. The state-list path runs two blocking Glide fetches on a background task. If
 * either fetch throws, it falls back to reading, or first downloading, each URL as a file in
 * filesDir, then passes the result to the callback from onPostExecute. The ImageView paths share
 * loadImageInto, which skips destroyed activities and applies placeholders and error images
 * through the same setter, so rounded views get rounded gradient layers.
 */
package com.obvovo.utils

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import androidx.annotation.DrawableRes
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lanbezo.ui.ScreenScaler
import com.obvovo.MyApp
import com.obvovo.R
import com.obvovo.common.AsyncTaskBase
import com.obvovo.http.ApiClient
import com.obvovo.view.RoundedImageView
import java.io.File
import java.io.FileInputStream

object ImageUtils {
	/**
	 * The callback receives null only when neither image could be obtained; if just one loads,
	 * that drawable is returned alone with no focus state.
	 */
	fun createStateListDrawable(normalUrl: String, focusUrl: String, w:Int, h:Int, callback: (Drawable?) -> Unit) {
		object : AsyncTaskBase<Void, Void, Drawable>() {
			override fun doInBackground(vararg params: Void?): Drawable? {
				return try {
					// submit(w, h).get() blocks until decoding finishes, which is why this runs in
					// doInBackground; an exception from either call discards both results and
					// retries both through the file path.
					val normalDrawable: Drawable = Glide.with(MyApp.instance).asDrawable().load(normalUrl).submit(w, h).get()
					val focusDrawable:Drawable = Glide.with(MyApp.instance).asDrawable().load(focusUrl).submit(w, h).get()
					combineDrawables(normalDrawable, focusDrawable)
				} catch (e: Exception) {
					e.printStackTrace()
					return combineDrawables(loadDrawableFromUrl(normalUrl), loadDrawableFromUrl(focusUrl))
				}
			}

			/**
			 * Both null gives null, exactly one non-null gives that one unchanged, and both
			 * non-null gives a selector built by the two-argument overload.
			 */
			private fun combineDrawables(nDrawable: Drawable?, fDrawable: Drawable?): Drawable? {
				if (nDrawable == null && fDrawable == null) {
					return null
				} else if (nDrawable != null && fDrawable == null) {
					return nDrawable
				} else if (nDrawable == null && fDrawable != null) {
					return fDrawable
				}
				return createStateListDrawable(nDrawable!!, fDrawable!!)
			}

			// 优先读取本地缓存文件，不存在时先下载到 filesDir
			private fun loadDrawableFromUrl(url: String): Drawable? {
				val filePath = MyApp.instance.filesDir.path
				val fileName = FileNameUtils.getFileName(url)
				val file = File(filePath, fileName)
				if (!file.exists()) {
					// A null from writeResponse makes this URL count as missing, which
					// combineDrawables then handles like a failed load.
					val cacheFile = ApiClient.holder.instance.writeResponse(
						url,
						filePath,
						fileName
					) ?: return null
					// use closes the stream once BitmapDrawable has decoded it.
					return FileInputStream(cacheFile).use { BitmapDrawable(it) }
				}
				return FileInputStream(file).use { BitmapDrawable(it) }
			}

			override fun onPostExecute(result: Drawable?) {
				super.onPostExecute(result)
				// Invoked exactly once per task, including with a null result.
				callback(result)
			}
		}.start()
	}

	/**
	 * StateListDrawable picks the first entry whose state set matches, and the empty set matches
	 * everything, so the focused entry must be added first or it would never be chosen.
	 */
	fun createStateListDrawable(normalDrawable: Drawable, focusDrawable: Drawable): Drawable {
		val selector = StateListDrawable()
		// 聚焦状态
		selector.addState(
			intArrayOf(android.R.attr.state_focused), focusDrawable
		)
		// 默认状态
		selector.addState(intArrayOf(), normalDrawable)
		return selector
	}

	/**
	 * 加载全屏图片
	 * @param v 目标ImageView
	 * @param url 图片地址
	 */
	fun setFullScreenImage(
		v: ImageView,
		url: String
	) {
		// An empty URL returns without touching the view, so its current image stays.
		if (TextUtils.isEmpty(url)) {
			return
		}
		val options =
			RequestOptions()
		options.priority(Priority.HIGH)
		// Decodes at the full screen size rather than the view's measured size.
		options.override(
			ScreenUtils.getScreenWidth(v.context),
			ScreenUtils.getScreenHeight(v.context)
		)
		loadImageInto(v, url, options)
	}

	/**
	 * 加载本地资源图片
	 * @param v 目标ImageView
	 * @param resId 图片资源id
	 */
	fun loadLocalDrawable(
		v: ImageView,
		@DrawableRes resId: Int
	) {
		Glide.with(v.context).load(resId).apply(
			RequestOptions().priority(
				Priority.HIGH
			)
		).into(v)
	}

	/**
	 * 加载图片-调用设置 view group的背景
	 * @param v 目标ViewGroup
	 * @param url 图片地址
	 */
	fun loadDrawableForViewGroup(
		v: ViewGroup,
		url: String
	) {
		val options =
			RequestOptions()
		options.priority(Priority.HIGH)
		// 显示占位图
		options.placeholder(R.drawable.back_bg)
		// 显示加载失败的图片
		options.error(R.drawable.back_bg)
		options.override(
			ScreenUtils.getScreenWidth(v.context),
			ScreenUtils.getScreenHeight(v.context)
		)
		// A ViewGroup has no image slot, so a custom target writes to its background; back_bg
		// serves as both the placeholder and the error image.
		Glide.with(v.context).asDrawable().load(url).apply(
			options
		).into(object : SimpleTarget<Drawable>() {
			override fun onLoadFailed(placeholder: Drawable?) {
				super.onLoadFailed(placeholder)
				if (placeholder != null) {
					v.background = placeholder
				}
			}

			// Reuses onLoadFailed so the placeholder goes through the same null check when loading
			// starts.
			override fun onLoadStarted(placeholder: Drawable?) {
				super.onLoadStarted(placeholder)
				onLoadFailed(placeholder)
			}

			override fun onResourceReady(
				resource: Drawable, transition: Transition<in Drawable>?
			) {
				if (resource != null) {
					v.background = resource
				}
			}
		})
	}

	/**
	 * 加载图片
	 * @param v 目标ImageView
	 * @param url 图片地址
	 */
	fun loadUrlDrawable(
		v: ImageView,
		url: String
	) {
		// 0 means no placeholder, as checked in the three-argument overload.
		loadUrlDrawable(
			v,
			url,
			0
		)
	}

	/**
	 * 加载图片 - 调用设置的ImageView 的图片
	 * @param v 目标ImageView
	 * @param url 图片地址
	 */
	fun loadUrlDrawable(
		v: ImageView,
		url: String,
		@DrawableRes placeholderResId: Int
	) {
		val options =
			RequestOptions()
		// 0 is never a valid resource id, so it marks the no-placeholder case.
		if (placeholderResId != 0) {
			options.placeholder(placeholderResId)
		}
		loadImageInto(v, url, options)
	}

	/**
	 * 公共加载逻辑
	 * @param v 目标ImageView
	 * @param url 图片地址
	 * @param options RequestOptions配置
	 */
	private fun loadImageInto(
		v: ImageView,
		url: String,
		options: RequestOptions
	) {
		// isDestroyed exists only from API 17, and Glide rejects loads started for a destroyed
		// activity, so the request is dropped instead.
		if (v.context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if ((v.context as Activity).isDestroyed) {
				return
			}
		}
		Glide.with(v.context).load(url).apply(
			options
		).into(object : SimpleTarget<Drawable>() {
			override fun onLoadFailed(placeholder: Drawable?) {
				super.onLoadFailed(placeholder)
				if (placeholder != null) {
					if (v is RoundedImageView) {
						// 圆角控件：给图层中的渐变图设置圆角
						if (placeholder is LayerDrawable) {
							// Every GradientDrawable layer gets the same scaled radius; other
							// layers, and placeholders that are not a LayerDrawable, are left
							// unchanged.
							for (i in 0 until placeholder.numberOfLayers) {
								val drawable = placeholder.getDrawable(i)
								if (drawable is GradientDrawable) {
									drawable.cornerRadius =
										ScreenScaler.scale(12).toFloat()
								}
							}
						}
						v.setSuperImageDrawable(placeholder)
					} else {
						v.setImageDrawable(placeholder)
					}
				}
			}

			override fun onLoadStarted(placeholder: Drawable?) {
				super.onLoadStarted(placeholder)
				// Shows the placeholder at start, with the same rounded-view handling used for the
				// error image.
				onLoadFailed(placeholder)
			}

			override fun onResourceReady(
				resource: Drawable, transition: Transition<in Drawable>?
			) {
				if (resource != null) {
					v.setImageDrawable(resource)
				}
			}
		})
	}
}
