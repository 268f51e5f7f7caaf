// Stand-in for the module's key holder. The real AES key is hidden by the code and stays hidden:
// this holds no key, so decoding the Cloud Vision key fails and the Vision path ends in an error.
package crypto

object CipherKeys {
    val aesKey = ByteArray(0)
}
