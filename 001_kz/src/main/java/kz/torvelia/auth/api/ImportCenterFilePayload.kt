/*
 * A file picked for import or written by an export: name, bytes and MIME type.
 */
package kz.torvelia.auth.api

class ImportCenterFilePayload(
    val fileName: String,
    val bytes: ByteArray,
    val mimeType: String,
)
