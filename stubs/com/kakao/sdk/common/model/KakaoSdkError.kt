// Stand-in for the Kakao SDK v2-common errors (KakaoSdkError, ClientError, ClientErrorCause).
package com.kakao.sdk.common.model

/** An error the SDK reports to its caller; a Throwable, so it travels in a Bundle as Serializable. */
sealed class KakaoSdkError(msg: String) : RuntimeException(msg)

/** An error raised on the client side, with its cause. */
class ClientError(val reason: ClientErrorCause, msg: String = reason.name) : KakaoSdkError(msg)

enum class ClientErrorCause { Cancelled, IllegalState }
