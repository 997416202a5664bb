package com.zalravex.onta.common.networks.responses;

/**
 * Has no members of its own and carries only the inherited status, message and detail.
 */
public abstract class PagedResponse extends  BaseResponse{
}
