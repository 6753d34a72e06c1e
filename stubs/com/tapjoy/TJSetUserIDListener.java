// Stand-in for the Tapjoy SDK: set-user-id events.
package com.tapjoy;

public interface TJSetUserIDListener {
    default void onSetUserIDSuccess() {}

    default void onSetUserIDFailure(int error, String message) {}
}
