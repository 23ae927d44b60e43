/*
 * LoginInfo holds a refresh token, a token, an expiry value and a User, and writes out
 * data-class-style members by hand. The componentN functions allow destructuring in constructor
 * order, copy builds a new instance with defaults taken from the current values, and equals and
 * hashCode cover all four fields. The properties are open, so these members read through any
 * overriding accessors.
 */
package com.lorrotor.ralnolix.bean

open class LoginInfo(
    open var refreshToken: String,
    open var token: String,
    open var tokenExpired: Long,
    open var user: User
) {
    operator fun component1(): String = refreshToken

    operator fun component2(): String = token

    operator fun component3(): Long = tokenExpired

    operator fun component4(): User = user

    /**
     * This always constructs a base LoginInfo, so copying a subclass instance returns a LoginInfo,
     * not the subclass.
     */
    fun copy(
        refreshToken: String = this.refreshToken,
        token: String = this.token,
        tokenExpired: Long = this.tokenExpired,
        user: User = this.user
    ): LoginInfo = LoginInfo(refreshToken, token, tokenExpired, user)

    override fun toString(): String =
        "LoginInfo(refreshToken=$refreshToken, token=$token, tokenExpired=$tokenExpired, user=$user)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginInfo) return false

        if (refreshToken != other.refreshToken) return false
        if (token != other.token) return false
        if (tokenExpired != other.tokenExpired) return false
        if (user != other.user) return false

        return true
    }

    /**
     * Each field is folded in with a multiplier of 31, so objects that are equal under equals
     * produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = refreshToken.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + tokenExpired.hashCode()
        result = 31 * result + user.hashCode()
        return result
    }
}
