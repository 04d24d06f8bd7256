/*
 * Empty class handed to onLoginFinished beside the user data.
 */
package com.torrora.android.sdk.model

class QGUserHolder
