/*
 * Final subclass of BaseEntity that adds no fields or methods of its own.
 */
package com.zalravex.onta.common.models;

public final class EmptyModel extends BaseEntity{
}
