/*
 * Empty callback contract; ProfilePresenter implements it to receive interactor results.
 */
package com.talmeto.profile.listener

interface IProfileInteractorListener{
}
