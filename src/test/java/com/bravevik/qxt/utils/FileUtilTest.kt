package com.bravevik.qxt.utils

import android.app.Application
import java.io.File
import java.util.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileUtilTest {
    /**
     * A large file is uploaded in parts: each part but the last is exactly partLength bytes, and
     * the parts joined in order give the file back.
     */
    @Test
    fun fileListCutsFileIntoPartsThatJoinBack() {
        val data = ByteArray(25_003).also { Random(7).nextBytes(it) }
        val file = File.createTempFile("upload", ".bin").apply { writeBytes(data) }

        val parts = FileUtil.fileList("tag", file.absolutePath, 10_000)

        assertEquals(listOf(10_000L, 10_000L, 5_003L), parts.map { File(it).length() })
        assertArrayEquals(data, parts.map { File(it).readBytes() }.reduce { a, b -> a + b })
    }
}
