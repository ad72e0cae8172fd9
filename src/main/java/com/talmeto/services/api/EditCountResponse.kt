package com.talmeto.services.api

/**
 * Reply to update_item_count. Nothing calls that endpoint.
 */
class EditCountResponse
