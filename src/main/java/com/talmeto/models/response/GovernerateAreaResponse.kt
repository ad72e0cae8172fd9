package com.talmeto.models.response

/**
 * Gson target of Utilities.getInputStreamToString. Callers read nothing from it.
 */
class GovernerateAreaResponse
