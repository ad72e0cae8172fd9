package com.talmeto.models.response

/**
 * Reply to remove_address and save_address. Callers read nothing from it.
 */
class DeleteAddressResponse
