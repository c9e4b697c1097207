/*
 * Stand-in for Firebase KTX's com.google.firebase.ktx.Firebase (the KTX artifact with this object is
 * not served for the Firebase version in use): the receiver that the product extensions such as
 * Firebase.dynamicLinks hang on.
 */
package com.google.firebase.ktx

object Firebase
