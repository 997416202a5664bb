/*
 * Empty abstract base that most classes in this package extend; it adds no fields or methods.
 */
package com.zalravex.onta.common.models;

public abstract class BaseEntity {
}
