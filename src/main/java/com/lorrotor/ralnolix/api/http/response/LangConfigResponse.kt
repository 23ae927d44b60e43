/*
 * Holds a required public LangConfig and a private one that may be null.
 */
package com.lorrotor.ralnolix.api.http.response

data class LangConfigResponse(
    val privateLang: com.lorrotor.ralnolix.api.http.response.LangConfig?,
    val publicLang: com.lorrotor.ralnolix.api.http.response.LangConfig
)
