/*
 * Abstract BaseResponse subtype adding no members beyond the inherited status, message and detail.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class TokenResponse extends BaseResponse{
}
