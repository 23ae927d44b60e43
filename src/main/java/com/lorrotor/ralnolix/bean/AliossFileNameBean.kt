/*
 * Immutable record locating one stored object by bucket, domain, key and type.
 */
package com.lorrotor.ralnolix.bean

data class AliossFileNameBean(
    val bucketName: String,
    val domain: String,
    val objectKey: String,
    val ossType: String
)
