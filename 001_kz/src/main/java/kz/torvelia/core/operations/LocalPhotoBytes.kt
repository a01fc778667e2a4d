package kz.torvelia.core.operations

/** Байты фото вместе с типом содержимого и именем файла. */
internal data class LocalPhotoBytes(
    val bytes: ByteArray,
    val contentType: String,
    val fileName: String,
)
