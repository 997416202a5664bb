/*
 * Abstract BaseResponse subtype adding no members of its own beyond inherited status fields.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class  FileResponse extends  BaseResponse{
}
