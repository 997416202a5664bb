/*
 * Abstract BaseResponse subtype adding no members; it carries only the inherited status fields.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class ErrorResponse extends  BaseResponse{
}
