package com.talmeto.models.response

/**
 * Gson target of Utilities.getGovernerateAreaFromInputStream. Callers read nothing from it.
 */
class GovernerateAreaResponse
