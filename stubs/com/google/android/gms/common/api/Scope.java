// A plain stand-in for Play services' Scope (not on the class path): one OAuth scope that the sign-in stand-ins grant.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public final class Scope {

    private final String scopeUri;

    public Scope(@NonNull String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @NonNull
    public String getScopeUri() {
        return scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).scopeUri.equals(scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }
}
