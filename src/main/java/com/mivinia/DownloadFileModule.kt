/*
 * Writes caller-supplied text, base64-decoded bytes or a copy of an existing file into the shared
 * Downloads folder and answers JavaScript through a Promise. Each public method cleans the file
 * name with sanitizeFileName and picks a MIME fallback before writing. Text and base64 input
 * become a byte array handed to saveBytesToDownloads, while the file copy streams directly and
 * repeats the same two storage branches inline. On API 29 and up a MediaStore row is inserted as
 * pending, filled, then released; below that the file is written straight into the public
 * directory. Every success resolves a map with uri, path, fileName and locationLabel.
 */
package com.mivinia

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Saves text or binary files into the system public Downloads directory.
 *
 * Android 10+ (API 29): MediaStore.Downloads.
 * Android 9 and below: Environment.DIRECTORY_DOWNLOADS.
 */
class DownloadFileModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript finds this module under the returned string, so changing it breaks callers.
     */
    override fun getName(): String = "DownloadFileModule"

    /**
     * Encodes the string as UTF-8 and saves it; a blank mimeType falls back to the Word document
     * type. This method's own catch only sees errors raised before the save helper, which settles
     * the promise itself.
     */
    @ReactMethod
    fun saveTextToDownloads(
        fileName: String,
        content: String,
        mimeType: String,
        promise: Promise,
    ) {
        try {
            val safeName = sanitizeFileName(fileName)
            val safeMime =
                mimeType.ifBlank {
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                }
            val bytes = content.toByteArray(Charsets.UTF_8)
            saveBytesToDownloads(safeName, bytes, safeMime, promise)
        } catch (e: Exception) {
            promise.reject("DOWNLOADS_SAVE_FAILED", e.message ?: "Failed to save file to Downloads", e)
        }
    }

    /** Binary payload (e.g. .docx, .pdf) encoded as base64. Whitespace is stripped before decoding. */
    @ReactMethod
    fun saveBase64ToDownloads(
        fileName: String,
        base64Content: String,
        mimeType: String,
        promise: Promise,
    ) {
        try {
            val safeName = sanitizeFileName(fileName)
            val safeMime =
                mimeType.ifBlank {
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                }
            // Strips all whitespace, line breaks included, so wrapped base64 decodes and the
            // length limit counts only real base64 characters.
            val cleaned = base64Content.replace("\\s".toRegex(), "")
            // 70,000,000 base64 characters decode to at most 52,500,000 bytes (4 characters per 3
            // bytes); checking before decoding means oversized input is rejected without building
            // the byte array.
            if (cleaned.length > MAX_BASE64_CHARS) {
                promise.reject("DOWNLOADS_FILE_TOO_LARGE", "File exceeds 50 MB limit", null)
                return
            }
            // Malformed base64 makes decode throw IllegalArgumentException, which reaches the
            // catch below as DOWNLOADS_SAVE_FAILED.
            val bytes = Base64.decode(cleaned, Base64.DEFAULT)
            saveBytesToDownloads(safeName, bytes, safeMime, promise)
        } catch (e: Exception) {
            promise.reject(
                "DOWNLOADS_SAVE_FAILED",
                e.message ?: "Failed to save binary file to Downloads",
                e,
            )
        }
    }

    /** Copy an existing file on disk into Downloads. */
    @ReactMethod
    fun saveFileToDownloads(
        sourcePath: String,
        fileName: String,
        mimeType: String,
        promise: Promise,
    ) {
        try {
            val safeName = sanitizeFileName(fileName)
            val safeMime = mimeType.ifBlank { "application/octet-stream" }
            val path = sourcePath.replace("file://", "").trim()
            val sourceFile = File(path)
            if (!sourceFile.exists() || !sourceFile.isFile) {
                promise.reject("DOWNLOADS_SOURCE_MISSING", "Source file not found: $path", null)
                return
            }
            // The limit is 55 × 1024 × 1024 = 57,671,680 bytes, checked against the source size
            // before any copy starts.
            if (sourceFile.length() > MAX_FILE_BYTES) {
                promise.reject("DOWNLOADS_FILE_TOO_LARGE", "File exceeds 50 MB limit", null)
                return
            }
            // Same MediaStore sequence as saveBytesToDownloads, but the source is streamed with
            // copyTo instead of being loaded into memory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = reactContext.contentResolver
                val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, safeName)
                    put(MediaStore.MediaColumns.MIME_TYPE, safeMime)
                    // IS_PENDING = 1 keeps the new entry hidden from other apps until the copy
                    // finishes and the flag is cleared below.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val itemUri = resolver.insert(collection, values)
                    ?: throw IllegalStateException("MediaStore insert failed for Downloads")
                // A null stream from openOutputStream is turned into an exception so the promise
                // is rejected rather than resolved for an empty entry.
                resolver.openOutputStream(itemUri)?.use { out ->
                    FileInputStream(sourceFile).use { input -> input.copyTo(out) }
                    out.flush()
                } ?: throw IllegalStateException("Could not open Downloads output stream")
                // Clearing first means the update writes only IS_PENDING and leaves the stored
                // name, type and relative path as inserted.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(itemUri, values, null, null)
                promise.resolve(
                    Arguments.createMap().apply {
                        putString("uri", itemUri.toString())
                        // On this branch the path is built from the directory name and the
                        // sanitized name rather than read back from MediaStore; the uri field
                        // carries the content URI.
                        putString("path", "${Environment.DIRECTORY_DOWNLOADS}/$safeName")
                        putString("fileName", safeName)
                        putString("locationLabel", "Downloads")
                    },
                )
                return
            }
            @Suppress("DEPRECATION")
            val downloadsDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // mkdirs is tried only when the directory is missing, and a failure aborts before any
            // file is opened.
            if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
                throw IllegalStateException("Could not create public Downloads directory")
            }
            val out = File(downloadsDir, safeName)
            FileInputStream(sourceFile).use { input ->
                FileOutputStream(out).use { output -> input.copyTo(output) }
            }
            promise.resolve(
                Arguments.createMap().apply {
                    putString("uri", out.toURI().toString())
                    putString("path", out.absolutePath)
                    putString("fileName", safeName)
                    putString("locationLabel", "Downloads")
                },
            )
        } catch (e: Exception) {
            promise.reject("DOWNLOADS_SAVE_FAILED", e.message ?: "Failed to copy file to Downloads", e)
        }
    }

    /**
     * Writes an already-built byte array and settles the promise on every path, resolving on
     * success or rejecting with DOWNLOADS_SAVE_FAILED, so callers must not touch the promise
     * afterwards.
     */
    private fun saveBytesToDownloads(
        safeName: String,
        bytes: ByteArray,
        safeMime: String,
        promise: Promise,
    ) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = reactContext.contentResolver
                val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, safeName)
                    put(MediaStore.MediaColumns.MIME_TYPE, safeMime)
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                // insert returns null when the provider refuses the row; throwing turns that into
                // a rejection.
                val itemUri = resolver.insert(collection, values)
                    ?: throw IllegalStateException("MediaStore insert failed for Downloads")

                resolver.openOutputStream(itemUri)?.use { out ->
                    out.write(bytes)
                    out.flush()
                } ?: throw IllegalStateException("Could not open Downloads output stream")

                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(itemUri, values, null, null)

                promise.resolve(
                    Arguments.createMap().apply {
                        putString("uri", itemUri.toString())
                        putString("path", "${Environment.DIRECTORY_DOWNLOADS}/$safeName")
                        putString("fileName", safeName)
                        putString("locationLabel", "Downloads")
                    }
                )
            } else {
                @Suppress("DEPRECATION")
                val downloadsDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
                    throw IllegalStateException("Could not create public Downloads directory")
                }
                val out = File(downloadsDir, safeName)
                FileOutputStream(out).use { it.write(bytes) }

                // The DATA column carries the absolute path of the file just written so the media
                // index can list it; this insert is best effort and any failure is swallowed,
                // leaving the saved file and the resolved result unchanged.
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DATA, out.absolutePath)
                    put(MediaStore.MediaColumns.MIME_TYPE, safeMime)
                    put(MediaStore.MediaColumns.DISPLAY_NAME, safeName)
                }
                try {
                    reactContext.contentResolver.insert(
                        MediaStore.Files.getContentUri("external"),
                        values,
                    )
                } catch (_: Exception) {
                    // Optional index refresh on older devices
                }

                promise.resolve(
                    Arguments.createMap().apply {
                        putString("uri", out.toURI().toString())
                        putString("path", out.absolutePath)
                        putString("fileName", safeName)
                        putString("locationLabel", "Downloads")
                    }
                )
            }
        } catch (e: Exception) {
            promise.reject("DOWNLOADS_SAVE_FAILED", e.message ?: "Failed to save file to Downloads", e)
        }
    }

    /**
     * Removes NUL characters, turns \ / : * ? " < > | into underscores, replaces each ".." with
     * "_", trims, drops leading dots and cuts to 100 characters. Example: "../a:b.txt" becomes
     * ".._a_b.txt" and then "__a_b.txt"; " .env" trims to ".env" and ends as "env". An empty
     * result becomes the default report name.
     */
    private fun sanitizeFileName(name: String): String {
        var safe = name.replace("\u0000", "")
        safe = safe.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        safe = safe.replace("..", "_").trim()
        while (safe.startsWith(".")) {
            safe = safe.removePrefix(".")
        }
        // Truncation keeps the first 100 characters, so a long name can lose its extension.
        if (safe.length > 100) {
            safe = safe.take(100)
        }
        return safe.ifEmpty { "Projects_Wing_Report.docx" }
    }

    companion object {
        /**
         * MAX_FILE_BYTES limits the copy path and MAX_BASE64_CHARS the encoded input;
         * saveTextToDownloads has no size check.
         */
        private const val MAX_FILE_BYTES = 55L * 1024 * 1024
        private const val MAX_BASE64_CHARS = 70_000_000
    }
}
