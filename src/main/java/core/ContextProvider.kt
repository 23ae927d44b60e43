package core

/**
 * Marks the object that provides the application context (RalnolixApp).
 */
interface ContextProvider
