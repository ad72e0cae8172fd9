package com.talmeto.services.api

/**
 * Reply to change_language. Callers read nothing from it.
 */
class UserLanguageChangeReponse
