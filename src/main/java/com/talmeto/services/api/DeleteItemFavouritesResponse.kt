package com.talmeto.services.api

/**
 * Reply to delete_item_favorites. Callers read nothing from it.
 */
class DeleteItemFavouritesResponse
