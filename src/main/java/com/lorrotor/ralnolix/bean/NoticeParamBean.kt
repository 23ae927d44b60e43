/*
 * Holds a code, an expire value and an NID. Its toString, componentN, copy, equals and hashCode
 * are written out by hand for an open class, all over the same three fields in constructor order.
 */
package com.lorrotor.ralnolix.bean

open class NoticeParamBean(
    open var code: String,
    open var expire: Long,
    open var NID: String,
) {
    override fun toString(): String {
        val code = code
        val expire = expire
        val nid = NID
        return StringBuilder("NoticeParamBean(code=").append(code).append(", expire=").append(expire)
            .append(", NID=").append(nid).append(")").toString()
    }

    operator fun component1(): String = code

    operator fun component2(): Long = expire

    operator fun component3(): String = NID

    /**
     * copy always builds a base NoticeParamBean, whatever the receiver's runtime type.
     */
    fun copy(
        code: String = this.code,
        expire: Long = this.expire,
        NID: String = this.NID,
    ): NoticeParamBean = NoticeParamBean(code, expire, NID)

    /**
     * Equality reads code, expire and NID through their open getters, so a subclass instance can
     * equal a base one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoticeParamBean) return false
        if (code != other.code) return false
        if (expire != other.expire) return false
        if (NID != other.NID) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code?.hashCode() ?: 0
        result = 31 * result + (expire?.hashCode() ?: 0)
        result = 31 * result + (NID?.hashCode() ?: 0)
        return result
    }
}
