/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad server, so nothing is shown. */
package com.google.ads.mediation.admob;

/** Names the network that AdRequest extras are meant for. */
public class AdMobAdapter {
}
