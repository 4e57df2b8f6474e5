/*
 * Tests the three save calls of DownloadFileModule, each through a Settled promise that records
 * the resolved map or the reject code. Saved entries are read back through the content resolver,
 * as bytes or as one MediaStore column. The last test lowers SDK_INT to 28 and expects plain files
 * in the public Downloads directory.
 */
package com.mivinia

import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.facebook.react.bridge.Promise
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DownloadFileModuleTest {

  /** Records how a call settled. */
  class Settled : Promise {
    /**
     * Stays null when the call rejects, so result!! then fails the test.
     */
    var result: Map<*, *>? = null
    var code: String? = null

    override fun resolve(value: Any?) {
      result = value as Map<*, *>
    }

    override fun reject(code: String, message: String?, throwable: Throwable?) {
      this.code = code
    }
  }

  private val activity = launchMainActivity()
  private val module = activity.nativeModule("DownloadFileModule") as DownloadFileModule

  /**
   * The tests read the result right after this returns, so they expect the module to settle before
   * returning.
   */
  private fun call(save: (Promise) -> Unit) = Settled().also(save)

  private fun bytesAt(uri: Any?) =
      activity.contentResolver.openInputStream(Uri.parse(uri as String))!!.use { it.readBytes() }

  /**
   * Reads only the named column of the first row, for example IS_PENDING as "0".
   */
  private fun column(uri: Any?, name: String) =
      activity.contentResolver.query(Uri.parse(uri as String), arrayOf(name), null, null, null)!!
          .use { it.moveToFirst(); it.getString(0) }

  private fun tempFile(bytes: ByteArray) =
      File.createTempFile("source", ".bin").apply { writeBytes(bytes); deleteOnExit() }

  @Test
  fun savesUtf8TextIntoDownloads() {
    val saved = call { module.saveTextToDownloads("notes.txt", "Grüße", "text/plain", it) }.result!!
    assertArrayEquals("Grüße".toByteArray(Charsets.UTF_8), bytesAt(saved["uri"]))
    assertTrue((saved["uri"] as String).startsWith("content://"))
    assertEquals("Download/notes.txt", saved["path"])
    assertEquals("notes.txt", saved["fileName"])
    assertEquals("Downloads", saved["locationLabel"])
    // "0" shows the entry was published rather than left pending.
    assertEquals("0", column(saved["uri"], MediaStore.MediaColumns.IS_PENDING))
  }

  @Test
  fun savesDecodedBase64WithLineBreaks() {
    // The input holds CRLF and LF breaks, and the expected bytes show that decoding skips them.
    val saved = call { module.saveBase64ToDownloads("a.bin", "AAEC\r\n/w==\n", "application/pdf", it) }
    assertArrayEquals(byteArrayOf(0, 1, 2, -1), bytesAt(saved.result!!["uri"]))
  }

  @Test
  fun copiesAFileGivenAsFileUri() {
    val source = tempFile(byteArrayOf(9, 8, 7))
    val saved = call { module.saveFileToDownloads("file://${source.path}", "c.bin", "", it) }
    assertArrayEquals(byteArrayOf(9, 8, 7), bytesAt(saved.result!!["uri"]))
  }

  @Test
  fun sanitizesFileNames() {
    fun savedName(name: String) = call { module.saveTextToDownloads(name, "x", "text/plain", it) }.result!!["fileName"]
    // Path parts come back flattened into one name, a leading dot is dropped, and blank or
    // dot-only names get the default. The 154-character name is cut to 100, which also drops .txt.
    assertEquals("__a_b.txt", savedName("../a/b.txt"))
    assertEquals("report", savedName(".report"))
    assertEquals("Projects_Wing_Report.docx", savedName("  "))
    assertEquals("Projects_Wing_Report.docx", savedName("."))
    assertEquals("n".repeat(100), savedName("n".repeat(150) + ".txt"))
  }

  @Test
  fun blankMimeTypesFallBack() {
    val docx = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    // A space-only MIME type counts as blank like "": text and Base64 fall back to the Word type,
    // and a copy falls back to application/octet-stream.
    val text = call { module.saveTextToDownloads("t", "x", " ", it) }.result!!
    val base64 = call { module.saveBase64ToDownloads("b", "AA==", "", it) }.result!!
    val file = call { module.saveFileToDownloads(tempFile(byteArrayOf(1)).path, "f", "", it) }.result!!
    assertEquals(docx, column(text["uri"], MediaStore.MediaColumns.MIME_TYPE))
    assertEquals(docx, column(base64["uri"], MediaStore.MediaColumns.MIME_TYPE))
    assertEquals("application/octet-stream", column(file["uri"], MediaStore.MediaColumns.MIME_TYPE))
  }

  @Test
  fun refusesOversizedOrMalformedBase64() {
    // 70,000,004 is a multiple of 4 and every character is valid Base64, so only the size can
    // cause the rejection. "A@@=" instead holds characters outside the Base64 alphabet.
    val tooLong = "A".repeat(70_000_004)
    assertEquals("DOWNLOADS_FILE_TOO_LARGE", call { module.saveBase64ToDownloads("a", tooLong, "", it) }.code)
    assertEquals("DOWNLOADS_SAVE_FAILED", call { module.saveBase64ToDownloads("a", "A@@=", "", it) }.code)
  }

  @Test
  fun refusesMissingDirectoryOrOversizedSources() {
    val dir = File(System.getProperty("java.io.tmpdir"))
    // setLength sets the file to 55 MiB plus one byte without writing that data.
    val large = tempFile(byteArrayOf()).apply { RandomAccessFile(this, "rw").use { it.setLength(55L * 1024 * 1024 + 1) } }
    assertEquals("DOWNLOADS_SOURCE_MISSING", call { module.saveFileToDownloads("/no/such/file", "m", "", it) }.code)
    // An existing directory gets the same code as a missing path.
    assertEquals("DOWNLOADS_SOURCE_MISSING", call { module.saveFileToDownloads(dir.path, "d", "", it) }.code)
    assertEquals("DOWNLOADS_FILE_TOO_LARGE", call { module.saveFileToDownloads(large.path, "l", "", it) }.code)
  }

  @Test
  fun android9WritesRealFilesInPublicDownloads() {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
    val text = call { module.saveTextToDownloads("old.txt", "hi", "text/plain", it) }.result!!
    val copy = call { module.saveFileToDownloads(tempFile(byteArrayOf(5)).path, "old.bin", "", it) }.result!!
    val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    assertEquals(File(downloads, "old.txt").absolutePath, text["path"])
    assertEquals("hi", File(downloads, "old.txt").readText())
    assertEquals(File(downloads, "old.bin").toURI().toString(), copy["uri"])
    assertArrayEquals(byteArrayOf(5), File(copy["path"] as String).readBytes())
  }
}
