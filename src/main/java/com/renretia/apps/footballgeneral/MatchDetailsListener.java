/*
 * Callback interface that hands a received MatchDetails object to its implementer.
 */
package com.renretia.apps.footballgeneral;

import com.renretia.apps.footballgeneral.contracts.MatchDetails;

interface MatchDetailsListener {
   void onMatchDetailsReceived(MatchDetails matchDetails);
}
