/*
 * Takes a single screenshot through a MediaProjection and saves it to the gallery. printScreen
 * creates a Handler on the calling thread, and doPrintScreen mirrors the screen into an
 * ImageReader through a virtual display. When a frame arrives, the listener copies it into a
 * Bitmap and releases the display and reader. On an io thread it then crops empty side columns,
 * writes a JPEG and registers it with MediaStore. Back on the main thread it opens
 * ScreenShotActivity with the file path.
 */
package com.bravevik.qxt.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import com.bravevik.qxt.ui.screenshot.ScreenShotActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat

object ScreenShotHelper {

    fun printScreen(
        context: Context,
        projection: MediaProjection,
        width: Int,
        height: Int,
        density: Int
    ) {
        // Handler() binds to the calling thread's Looper, so printScreen must run on a thread that
        // has one; the virtual display and the image listener both deliver their callbacks on that
        // thread.
        val handler = Handler()
        doPrintScreen(handler, context, projection, width, height, density)
    }

    private fun doPrintScreen(
        handler: Handler, context: Context,
        projection: MediaProjection,
        width: Int,
        height: Int,
        density: Int
    ) {
        // RGBA_8888 has the same byte order as Bitmap's ARGB_8888 in memory, which lets the buffer
        // be copied straight into a Bitmap; maxImages 1 is enough for a single frame.
        val imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1)
        val virtualDisplay = projection.createVirtualDisplay(
            "ScreenShot",
            width,
            height,
            density,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
            imageReader.surface,
            null,
            handler
        )
        // Captured by the listener so that only the first frame that reaches this check is saved;
        // any later frame's bitmap is just recycled.
        var screenShotFinished = false
        imageReader.setOnImageAvailableListener(
            object : ImageReader.OnImageAvailableListener {
                override fun onImageAvailable(reader: ImageReader?) {
                    // since we asynchronously capture screen. we might possible get null. we busy waiting for getting screenshot
                    var image: Image? = reader?.acquireLatestImage()
                    // Polls every 10 ms on the handler thread and blocks it until a frame is
                    // available; the loop has no limit.
                    while (image == null) {
                        SystemClock.sleep(10)
                        image = reader?.acquireLatestImage()
                    }

                    val planes = image.planes
                    val buffer = planes[0].buffer
                    val pixelStride = planes[0].pixelStride
                    val rowStride = planes[0].rowStride
                    // Rows can be wider than width * pixelStride. With width 1080, pixelStride 4
                    // and rowStride 4352, rowPadding is 4352 - 4320 = 32 bytes, so the bitmap gets
                    // 1080 + 8 = 1088 columns and each bitmap row matches one buffer row.
                    val rowPadding = rowStride - pixelStride * width

                    // create bitmap
                    val bmp = Bitmap.createBitmap(
                        width + rowPadding / pixelStride,
                        height,
                        Bitmap.Config.ARGB_8888
                    )
                    // copyPixelsFromBuffer fills the bitmap row by row; the padded width keeps
                    // rows aligned, with the padding pixels landing on the right edge.
                    bmp.copyPixelsFromBuffer(buffer)
                    if (bmp.width <= 0) {
                        Log.i("xuad", "-------------0")
                        ToastUtils.showToast("截屏失败!")
                        return
                    }
                    // Once the pixels are copied, the image, virtual display and reader are
                    // released; closing the reader stops further frames.
                    image.close()
                    virtualDisplay?.release()
                    imageReader.close()

                    if (!screenShotFinished) {
                        screenShotFinished = true
                        Observable.fromCallable {
                            // The name is built from a second-resolution timestamp plus a
                            // SecurityUtils.randomInt(100) suffix, so two captures in the same
                            // second usually get different files.
                            val fileName = FileStorageUtils.screenShotDirPath + "/img_" +
                                    SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(
                                        System.currentTimeMillis()
                                    ) + "-" + SecurityUtils.randomInt(100) + ".jpg"
                            val fos = FileOutputStream(fileName)
                            try {
                            if (bmp.width <= 0) {
                                Log.i("xuad", "-------------1")
                                ToastUtils.showToast("截屏失败!")
                                return@fromCallable null
                            }
                            // crop black
                            var cropLeft = -1
                            var cropRight = -1
                            for (i in 0 until bmp.width) {
                                for (j in 0..10){
                                    if (cropLeft == -1 && bmp.getPixel(i, j) != 0){
                                        cropLeft = i
                                    }
                                    if(cropRight == -1 && bmp.getPixel(bmp.width - 1 - i , j) != 0){
                                        cropRight = bmp.width - i
                                    }
                                }
                                if(cropLeft != -1 && cropRight != -1) break
                            }
                            Log.e("image", "crop black ${cropLeft}, ${cropRight}")
                            // If no pixel that is not 0 is found, the full width is kept.
                            if(cropLeft == -1) cropLeft = 0
                            if(cropRight == -1) cropRight = bmp.width
                            val newBmp = Bitmap.createBitmap(bmp, cropLeft, 0, cropRight - cropLeft, bmp.height)
                            bmp.recycle()
                            // Saves as a JPEG at quality 100 to the stream opened above; the
                            // finally block closes the stream even if compress throws.
                            newBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                            fos.flush()
                            newBmp.recycle()
                            } finally {
                                fos.close()
                            }
                            val file = File(fileName)
                            // Registers the written file with MediaStore and asks the media
                            // scanner to index its path, so the image shows up in the gallery.
                            MediaStore.Images.Media.insertImage(
                                context.contentResolver,
                                file.absolutePath, file.name, null
                            )
                            context.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://$fileName")
                                )
                            )
                            fileName
                        }.doOnError { throwable: Throwable ->
                            throwable.printStackTrace()
                            // Errors from writing or registering the file are logged and shown as
                            // a failure toast; ToastUtils posts to the main thread because this
                            // runs on the io thread.
                            Log.i("xuad", "-------------3")
                            ToastUtils.showToast("截屏失败!")
                        }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                    // Runs on the main thread with the saved path. NEW_TASK is
                                    // needed because the activity is started from the application
                                    // context. The empty error consumer means the error already
                                    // handled by doOnError is not rethrown.
                                    val intent = Intent(
                                        context.applicationContext,
                                        ScreenShotActivity::class.java
                                    )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.putExtra("FILE_PATH", it)
                                    context.applicationContext.startActivity(intent)
                                ToastUtils.showToast("已保存至相册")
                            }, { })
                    } else
                        bmp.recycle()
                }
        }, handler)
    }
}
