/*
 * Holds a version string plus three non-null description texts, all mutable after construction.
 */
package com.lorrotor.ralnolix.bean

data class AgreementUpdate(

    var version: String,

    var describe:String,

    var descAname:String,

    var descPname:String,

)
