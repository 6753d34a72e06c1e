// Stand-in for the Tapjoy SDK: a purchase or reward request from placement content.
package com.tapjoy;

public interface TJActionRequest {
}
