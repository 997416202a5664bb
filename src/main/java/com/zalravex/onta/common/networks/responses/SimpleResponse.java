/*
 * Concrete, so unlike most siblings it can be instantiated directly; it adds nothing to
 * BaseResponse.
 */
package com.zalravex.onta.common.networks.responses;

public class SimpleResponse extends  BaseResponse {
}
