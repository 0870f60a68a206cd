// Stand-in for the unserved AdMob mediation adapter: only its class, which the app uses as the key
// of an ad request's network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
