package kr.co.tf.starwars.response;

import java.io.Serializable;

/**
 * Passed to the observer in place of the request object when a request fails, so update() can
 * tell a failure by its type.
 */
public class Response_Error extends Response_BASE implements Serializable {
}
