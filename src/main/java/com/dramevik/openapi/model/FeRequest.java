/*
 * Base request type whose subclasses each name their linked response class.
 */
package com.dramevik.openapi.model;

import java.beans.Transient;

public abstract class FeRequest<T extends FeResponse> {

    @Transient
    public abstract Class<T> getResponseClass();

}
