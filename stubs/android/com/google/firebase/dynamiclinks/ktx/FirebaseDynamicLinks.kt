/*
 * Stand-in for Firebase Dynamic Links KTX's com.google.firebase.dynamiclinks.ktx.dynamicLinks (not
 * served): hands on to the served FirebaseDynamicLinks.getInstance() of the default FirebaseApp.
 */
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
