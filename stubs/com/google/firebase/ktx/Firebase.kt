// Stand-in for the Firebase Kotlin extensions (com.google.firebase.ktx.Firebase): the receiver of
// the per-product extension properties, such as Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
