/*
 * Empty abstract base for models such as ImageModel; it holds no state.
 */
package com.zalravex.onta.android.model;

public abstract class Model {

    public Model() {

    }
}
