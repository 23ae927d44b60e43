/*
 * Immutable holder for temporary access credentials plus the bucket, endpoint, region and
 * expiration they apply to.
 */
package com.lorrotor.ralnolix.bean

data class AliTokenBean(
    val accessKeyId: String,
    val accessKeySecret: String,
    val bucket: String,
    val endPoint: String,
    val expiration: Long,
    val regionId: String,
    val securityToken: String
)
