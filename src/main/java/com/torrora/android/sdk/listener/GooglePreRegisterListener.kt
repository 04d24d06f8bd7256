package com.torrora.android.sdk.listener

interface GooglePreRegisterListener
