/*
 * Abstract BaseResponse subtype that adds an access token, a refresh token and a verified flag,
 * each with final accessors that store or return the value as given.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class AuthResponse extends BaseResponse{

    private String accessToken;
    /**
     * verified is a Boolean, so it can be null as well as true or false, and unboxing it without a
     * check throws NullPointerException.
     */
    private Boolean verified;
    private String refreshToken;

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public final Boolean getVerified() {
        return this.verified;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }
}
