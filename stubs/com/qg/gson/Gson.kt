// Stand-in for the account SDK's relocated copy of Gson (com.qg.gson): a type alias onto the
// served com.google.code.gson library.
package com.qg.gson

typealias Gson = com.google.gson.Gson
