/*
 * Holds a single panel id, which is empty by default.
 */
package com.lorrotor.ralnolix.bean

data class ModelPanel(var id: String = "")
