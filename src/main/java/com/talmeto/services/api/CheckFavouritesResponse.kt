package com.talmeto.services.api

/**
 * Reply to check_favorites. Nothing calls that endpoint.
 */
class CheckFavouritesResponse
