/*
 * The encoding of the picture bytes passed along with ImageMetaData.
 */
package media

enum class ImageFormat {
    JPEG
}
