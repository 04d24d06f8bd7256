// Stand-in for the account SDK's relocated copy of greenrobot EventBus (com.qg.eventbus):
// type aliases onto the served org.greenrobot:eventbus library.
package com.qg.eventbus

typealias EventBus = org.greenrobot.eventbus.EventBus
typealias Subscribe = org.greenrobot.eventbus.Subscribe
typealias ThreadMode = org.greenrobot.eventbus.ThreadMode
