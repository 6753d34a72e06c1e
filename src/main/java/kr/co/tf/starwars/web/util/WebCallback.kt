/*
 * A single-method callback taking a Boolean and a URL string; it extends Serializable.
 */
package kr.co.tf.starwars.web.util

import java.io.Serializable

fun interface WebCallback : Serializable {
    fun Url(load: Boolean, url: String)
}
