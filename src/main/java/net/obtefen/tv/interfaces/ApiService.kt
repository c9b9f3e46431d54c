package net.obtefen.tv.interfaces

/** The panel's Retrofit service; no screen calls an endpoint through it yet. */
interface ApiService
